/*
 * Lists the current user's collected models page by page in a RecyclerView inside a
 * pull-to-refresh, push-to-load layout, and lets the user uncollect a model or open its details.
 * Each load goes through fetchModels, whose OkHttp callback runs off the main thread and posts the
 * raw body to handler. The handler parses it on the main thread, updates modelList and the
 * adapter, and ends the spinners. Refresh, retry and resume request page 1 and replace the list,
 * while push, scroll or a bottom drag request currentPage + 1 and append. initViews must run
 * before initListeners and the first fetch, because both use the views it looks up.
 */
package com.brirevan.tdprinter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.adapter.ModelClassificationDetailAdapter;
import com.brirevan.tdprinter.model.PrintFileInfo;
import com.brirevan.tdprinter.base.BaseActivity;
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.views.SuperSwipeRefreshLayout;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonCollectionActivity extends BaseActivity implements View.OnClickListener, ViewItemListener {

    /**
     * These fields are static, so every instance of this screen shares them and they outlive it.
     * currentPage is the last page number the server reported, and the next append asks for
     * currentPage + 1.
     */
    private static int currentPage = 1;
    private static String searchKeyword = "";
    /**
     * Lets onResume skip the reload right after onCreate's own fetch.
     */
    private static boolean hasLoaded = false;
    /**
     * Holds the row whose collection button was tapped, so case 4 can update that row when the
     * reply arrives later.
     */
    private static int clickedPosition = 0;
    /**
     * Stops onScrolled from starting another append while one is still in flight.
     */
    private static boolean isLoadingMore = false;

    private LinearLayout backLayout;
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar headerProgress;
    private TextView headerText;
    private ImageView headerArrow;
    private ProgressBar footerProgress;
    private TextView footerText;
    private ImageView footerArrow;
    private RecyclerView recyclerView;
    private ModelClassificationDetailAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * The adapter is built with this same list instance, and refreshes clear and refill it rather
     * than replace it.
     */
    private List<PrintFileInfo> modelList;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private TextView retryButton;

    /**
     * Builds the request path and starts an asynchronous GET, and the result comes back only
     * through handler. For type 3, with a user title of 42, page 2 and rows 10, the path is
     * /mobile/listcollectedmodels?userId=42&page=2&rows=10. With no user or an empty title, page
     * becomes the first query parameter: ?page=2&rows=10. isLoadMore only marks the reply so the
     * handler appends instead of replacing.
     */
    private void fetchModels(int type, int page, int rows, String modelName, boolean isLoadMore) {

        String param1 = "";
        String param2 = "";
        String param3 = "";
        String param4 = "";

        if (AppContext.currentUser != null && AppContext.currentUser.getTitle().length() > 0) {
            param1 = "?userId=" + AppContext.currentUser.getTitle();
            param2 = "&page=" + page;
        } else {
            param2 = "?page=" + page;
        }
        param3 = "&rows=" + rows;
        param4 = "&modelName=" + modelName;
        String requestUrl = "";
        if (type == 1) {
            requestUrl = "/mobile/listrecommendmodels" + param1;
        } else if (type == 2) {
            requestUrl = "/mobile/listmodellibrary" + param1;
        } else {
            requestUrl = "/mobile/listcollectedmodels" + param1 + param2 + param3;
        }

        HttpUtil.getWithLocale(requestUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // obj must not be null, because handleMessage calls toString on it first.
                Message msg = new Message();
                msg.obj = "";
                msg.what = 5;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the network thread because an OkHttp body can be read
                // only once, and views may be touched only on the main thread, so the text goes to
                // the handler.
                String postData = response.body().string();
                Message msg = new Message();
                msg.obj = postData;
                // what mirrors the request type, so only type 3 replies reach the list case.
                if (type == 1) {
                    msg.what = 1;
                }
                if (type == 2) {
                    msg.what = 2;
                }
                if (type == 3) {
                    msg.what = 3;
                }
                // arg1 set to 1 means append to the list, and the default 0 means replace it.
                if (isLoadMore) {
                    msg.arg1 = 1;
                }
                handler.sendMessage(msg);
            }
        });
    }

    // what: 3 收藏列表结果, 4 收藏操作结果, 5 请求失败
    private Handler handler = new Handler() {
        // Runs on the main thread, because the no-argument Handler binds to the looper of the
        // thread that constructs the activity. All view and list updates from network replies
        // happen here.
        @Override
        public void handleMessage(Message msg) {
            String result = msg.obj.toString();
            int arg1 = msg.arg1;
            Log.i("请求结果", msg.obj.toString());
            Log.i("arg1", arg1 + "");
            switch (msg.what) {
                case 3:
                    // A refresh or retry reply replaces everything, so the old rows are removed
                    // before the new ones are added.
                    if (arg1 == 0) {
                        if (modelList.size() > 0) {
                            modelList.clear();
                        }
                    }
                    int currentRows = 0;
                    int totalRows = 0;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // When success is false, rows and total stay 0, the list is still given to
                        // the adapter below and the failure case 5 follows.
                        boolean isSuccess = jsonObject.getBoolean("success");
                        if (isSuccess) {
                            finishRefresh();
                            finishLoadMore();
                            // The page number the server returns, not the one requested, becomes
                            // the base for the next append.
                            currentPage = jsonObject.getInt("page");
                            JSONArray jsonArray = jsonObject.getJSONArray("rows");
                            currentRows = jsonArray.length();
                            totalRows = jsonObject.getInt("total");
                            if (jsonArray.length() > 0) {
                                updateEmptyState(jsonArray.length());
                                for (int index = 0; index < jsonArray.length(); index++) {
                                    JSONObject item = jsonArray.getJSONObject(index);
                                    // Fields that the list reply does not carry are passed as
                                    // null.
                                    PrintFileInfo model = new PrintFileInfo(item.getString("id"), item.getString("name"),
                                            item.getString("smallImagePath"), item.getString("collectionCount"),
                                            item.getString("downloadCount"), null, null, item.getString("description"),
                                            item.getBoolean("isCollected"),item.getString("createTime"),
                                            null,item.getString("modelStatus"),
                                            item.getString("userId"),item.getString("username"),item.getString("userAvatar"));
                                    modelList.add(model);
                                }
                            } else {
                                // An empty page on an append keeps the rows already shown. Only an
                                // empty replacing load switches to the empty layout.
                                if (arg1 != 1) {
                                    updateEmptyState(0);
                                }
                            }
                        } else {
                            // A refused list is shown as a failed load.
                            sendMessage(obtainMessage(5, ""));
                        }
                        adapter.setItems(modelList);
                        // True once every row is loaded, e.g. total 23 after three pages of 10, 10
                        // and 3. Until then, a drag at the bottom starts another load in
                        // onScrollStateChanged.
                        adapter.setShowFooter(modelList.size() == totalRows);
                        Log.i("是否还有", "" + (modelList.size() == totalRows ? "no" : "yes"));
                        if (arg1 == 0) {
                            adapter.notifyDataSetChanged();
                        } else {
                            // On an append, 10 old rows plus 3 new ones give a size of 13: row 9,
                            // the former last row, is rebound and rows 10 to 12 are inserted. With
                            // no new rows and a size of 10, only row 9, the last one, is rebound.
                            if (currentRows > 0) {
                                adapter.notifyItemChanged(modelList.size() - currentRows - 1);
                                adapter.notifyItemRangeInserted(modelList.size() - currentRows, currentRows);
                            } else {
                                adapter.notifyItemRangeChanged(modelList.size() - currentRows - 1, 1);
                            }
                            // Clears the flag set when a bottom drag or scroll started a load, so
                            // onScrolled can trigger loads again.
                            isLoadingMore = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        adapter.notifyDataSetChanged();
                        // An unreadable list is shown as a failed load, which ends the spinners.
                        sendMessage(obtainMessage(5, ""));
                    }
                    break;
                case 4:
                    // 取消收藏
                    try {
                        boolean isSuccess = new JSONObject(result).getBoolean("success");
                        // On success the tapped row is marked as not collected, and page 1 is
                        // fetched again to replace the list.
                        if (isSuccess) {
                            modelList.get(clickedPosition).setDirectory(false);
                            Toast.makeText(PersonCollectionActivity.this, getString(R.string.cancel_collection_success), Toast.LENGTH_SHORT).show();
                            fetchModels(3, 1, 10, searchKeyword, false);
                        } else {
                            Toast.makeText(PersonCollectionActivity.this, getString(R.string.load_fail), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:
                    // Both spinners are stopped, because a failure can end either a refresh or an
                    // append.
                    finishRefresh();
                    finishLoadMore();
                    isLoadingMore = false;
                    Toast.makeText(PersonCollectionActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    // updateEmptyState resets the message and hides retry, so the error text and
                    // retry button must be set after it. Rows already shown stay.
                    updateEmptyState(modelList.size());
                    emptyText.setText(getString(R.string.network_error_tip));
                    retryButton.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns true when the visible extent plus the scroll offset reaches the total range. With a
     * range of 2000 and an extent of 800, an offset of 1200 gives 2000 >= 2000. A null view counts
     * as not at the bottom.
     */
    public static boolean isScrolledToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }
        return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange();
    }

    /**
     * Resets the empty text and hides retry. It then shows the list when rows is above zero, and
     * the empty layout otherwise.
     */
    private void updateEmptyState(int rows) {
        retryButton.setVisibility(View.GONE);
        emptyText.setText(getResources().getString(R.string.empty_message));
        if (rows > 0) {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            swipeRefreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The footer is inflated without a parent and handed to setFooterView. Its child views are
     * kept in fields so that finishLoadMore and the push listener can change them.
     */
    private View createFooterView() {
        View footerView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.sf_layout_footer, null);
        footerProgress = footerView.findViewById(R.id.footer_progress);
        footerArrow = footerView.findViewById(R.id.footer_arrow);
        footerText = footerView.findViewById(R.id.footer_text);
        footerProgress.setVisibility(View.GONE);
        footerArrow.setVisibility(View.VISIBLE);
        footerArrow.setImageResource(R.drawable.sf_refresh_arrow_up);
        footerText.setText(R.string.push_to_load_more);
        return footerView;
    }

    /**
     * As with the footer, the children are stored in fields for finishRefresh and the pull
     * listener. The arrow starts visible and the progress bar hidden.
     */
    private View createHeaderView() {
        View headerView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.sf_layout_header, null);
        headerProgress = headerView.findViewById(R.id.progress);
        headerText = headerView.findViewById(R.id.tv_text);
        headerText.setText(R.string.pull_to_refresh);
        headerArrow = headerView.findViewById(R.id.iv_arrow);
        headerArrow.setVisibility(View.VISIBLE);
        headerArrow.setImageResource(R.drawable.sf_refresh_arrow_up);
        headerProgress.setVisibility(View.GONE);
        return headerView;
    }

    /**
     * Called from both the list reply and the failure case, so the header spinner stops either
     * way.
     */
    private void finishRefresh() {
        swipeRefreshLayout.setRefreshing(false);
        headerProgress.setVisibility(View.GONE);
    }

    /**
     * Restores the idle footer: the arrow is shown again, the progress bar is hidden and the push
     * state ends.
     */
    private void finishLoadMore() {
        footerArrow.setVisibility(View.VISIBLE);
        footerProgress.setVisibility(View.GONE);
        swipeRefreshLayout.setLoadMore(false);
    }

    private void initViews() {
        // Keeps an existing list if initViews runs again, so the adapter and the handler keep
        // sharing one instance.
        if (modelList == null) {
            modelList = new ArrayList<>();
        }
        backLayout = findViewById(R.id.ll_back);
        emptyLayout = findViewById(R.id.layout_empty);
        emptyLayout.setVisibility(View.GONE);
        emptyText = findViewById(R.id.tv_empty);
        retryButton = findViewById(R.id.tv_retry);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setFooterView(createFooterView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);
        recyclerView = findViewById(R.id.rv_models);
        adapter = new ModelClassificationDetailAdapter(this, modelList);
        adapter.setItemClickListener(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void initListeners() {
        backLayout.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullEnable(boolean pulling) {
                // When pulling is true, the hint switches to release_to_refresh and the arrow
                // turns 180 degrees.
                headerText.setText(pulling ? R.string.release_to_refresh : R.string.pull_to_refresh);
                headerArrow.setVisibility(View.VISIBLE);
                headerArrow.setRotation(pulling ? 180 : 0);
            }

            @Override
            public void onPullDistance(int targetY) {

            }

            @Override
            public void onRefresh() {
                headerText.setText(R.string.refreshing);
                headerArrow.setVisibility(View.GONE);
                headerProgress.setVisibility(View.VISIBLE);
                // Requests page 1 without the append mark, so the reply replaces the list.
                fetchModels(3, 1, 10, searchKeyword, false);
            }
        });

        swipeRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onPushEnable(boolean pushing) {
                footerText.setText(pushing ? R.string.release_to_load_more : R.string.pull_to_load_more);
                footerArrow.setVisibility(View.VISIBLE);
                // The footer arrow turns the opposite way to the header: 0 degrees while pushing
                // and 180 otherwise.
                footerArrow.setRotation(pushing ? 0 : 180);
            }

            @Override
            public void onLoadMore() {
                footerText.setText(R.string.loading_more);
                footerArrow.setVisibility(View.GONE);
                footerProgress.setVisibility(View.VISIBLE);
                // Appends the page after the last one the server reported.
                fetchModels(3, currentPage + 1, 10, searchKeyword, true);
            }

            @Override
            public void onPushDistance(int targetY) {

            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy != 0 skips the zero-delta callbacks that RecyclerView sends after a layout
                // pass, so a short list that already fits does not start loads without the user
                // scrolling.
                if (isScrolledToBottom(recyclerView) && !isLoadingMore && dy != 0) {
                    Log.i("是否滚动", "yes");
                    // The flag is set before the request, so later scroll events are ignored until
                    // the handler clears it.
                    isLoadingMore = true;
                    fetchModels(3, currentPage + 1, 10, searchKeyword, true);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging at the bottom while rows remain (the end-of-list footer is off) loads
                // the next page. The flag is set before the request, so scrolls do not fire
                // duplicate loads.
                if (!adapter.isShowFooter() && newState == RecyclerView.SCROLL_STATE_DRAGGING && isScrolledToBottom(recyclerView)) {
                    isLoadingMore = true;
                    adapter.setShowFooter(false);
                    adapter.notifyItemChanged(modelList.size() - 1);
                    fetchModels(3, currentPage + 1, 10, searchKeyword, true);
                }
            }
        });
    }

    @Override
    public void onObjectClick(View v, Object obj, int position) {
    }

    @Override
    public void onStringClick(View v, String modelId, int position) {
        clickedPosition = position;
        switch (v.getId()) {
            case R.id.listitem_model_classification_favorite:
                // 取消收藏
                FormBody.Builder formBuilder = new FormBody.Builder();
                formBuilder.add("userId", AppContext.currentUser.getTitle());
                formBuilder.add("modelId", modelId);
                // The reply goes to the handler as what 4.
                HttpUtil.postForm(this, formBuilder, "/mobile/operatecollection", new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String postData = response.body().string();
                        Message msg = new Message();
                        msg.obj = postData;
                        msg.what = 4;
                        handler.sendMessage(msg);
                    }
                });
                break;
            case R.id.listitem_model_classification_background:
                // 进入模型详情
                Intent toModelDetailsIntent = new Intent(this, ModelDetailsActivity.class);
                // ModelDetailsActivity receives the id under the key modelId.
                toModelDetailsIntent.putExtra("modelId",modelId);
                startActivity(toModelDetailsIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_retry:
                // Shows the loading text in the empty layout while page 1 is fetched again. The
                // reply then replaces that text through updateEmptyState.
                retryButton.setVisibility(View.GONE);
                emptyText.setText(getString(R.string.loading_tip));
                fetchModels(3, 1, 10, searchKeyword, false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_collection);
        initViews();
        initListeners();
        // First load: page 1, 10 rows, replacing the list.
        fetchModels(3, 1, 10, searchKeyword, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // hasLoaded starts false, so the first resume skips the reload that onCreate already
        // started. Because the field is static, it stays true once set, and later resumes, such as
        // returning from model details, reload page 1.
        if (hasLoaded) {
            fetchModels(3, 1, 10, searchKeyword, false);
        }
        hasLoaded = true;
    }
}
