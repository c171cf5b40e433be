/*
 * Shows the current user's print history as a paged list, with pull-to-refresh, load-more paging
 * and batch deletion. loadPage and the other network calls post their raw JSON replies to the
 * shared handler, which parses rows into the items list and updates the adapter and the empty or
 * retry view. A full reload replaces the list, and an append adds the next page. Tapping rows in
 * select mode sets each row's finished flag, which is used as the "marked" flag. deleteSelected
 * sends the marked rows to the server, and a successful reply removes those rows locally.
 */
package com.brirevan.tdprinter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.brirevan.tdprinter.adapter.PrintHisAdapter;
import com.brirevan.tdprinter.model.PrintFileInfo;
import com.brirevan.tdprinter.model.PrintHistory;
import com.brirevan.tdprinter.base.BaseActivity;
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.common.ViewItemClickListener;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.views.SuperSwipeRefreshLayout;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for its own views and as both the click and long-click
 * listener of the adapter. Its adapter row callbacks land in onItemClick and onStringClick.
 */
public class PrintHisActivity extends BaseActivity implements View.OnClickListener, ViewItemListener, ViewItemClickListener {
    private LinearLayout backLayout;
    private LinearLayout bottomBar;
    private TextView selectAllText;
    private ImageView deleteIcon;

    private SuperSwipeRefreshLayout refreshLayout;
    private ProgressBar headerProgress;
    private TextView headerText;
    private ImageView headerArrow;

    private ProgressBar footerProgress;
    private TextView footerText;
    private ImageView footerArrow;

    private RecyclerView recyclerView;

    private PrintHisAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list shared with the adapter. Each handler update calls adapter.setItems with this
     * same instance before notifying.
     */
    private List<PrintHistory> items;
    /**
     * Ids collected from marked rows just before a delete request, then joined by joinSelectedIds
     * into the form's comma-separated "ids" value.
     */
    private List<String> selectedIds;

    /**
     * Being static, these four values are shared by every instance of this activity and outlive
     * it. For example, currentPage and resumed carry over to a later instance.
     */
    private static boolean loadingMore;
    private static int currentPage = 1;//当前页
    private static int selectedPosition;
    /**
     * False until the first onResume. It stops that first resume from reloading, because onCreate
     * has already requested page one.
     */
    private static boolean resumed;


    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private TextView retryText;

    /**
     * Built with the no-argument Handler constructor, so it runs on the thread that creates the
     * activity. OkHttp callbacks arrive on other threads and send their results here for all view
     * and list changes. what=1 is a page reply, 2 a network failure, 3 a collection reply, 4 a
     * delete reply and 5 a delete failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String result = msg.obj.toString();
                    Log.i("result", result);
                    // arg1 is 0 for a full reload that replaces the list and 1 for an appended
                    // page. loadPage maps its boolean argument to this value.
                    int refreshType = msg.arg1;
                    // A full reload clears the old rows before parsing and leaves select mode, so
                    // no marked row survives a reload.
                    if (refreshType == 0) {
                        if (items.size() > 0) {
                            items.clear();
                        }

                        adapter.setSelectMode(false);
                        bottomBar.setVisibility(View.GONE);
                    }
                    try {
                        int size = 0;
                        int total = 0;
                        JSONObject object = new JSONObject(result);
                        // The reply must hold success, page, rows and total. A missing key throws
                        // JSONException and falls into the catch, which only resets the loading
                        // state.
                        if (object.getBoolean("success")) {
                            stopRefreshing();
                            stopLoadMore();
                            // The server's own page number becomes the base for the next load-more
                            // request, which asks for currentPage + 1.
                            currentPage = object.getInt("page");
                            JSONArray array = object.getJSONArray("rows");
                            size = array.length();
                            total = object.getInt("total");
                            // Each row object is copied into a PrintFileInfo using the setters
                            // below, in the key-to-setter pairs shown. It is then wrapped in a
                            // PrintHistory that starts unmarked (false).
                            if (array.length() > 0) {
                                refreshLayout.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object1 = array.getJSONObject(i);
                                    PrintFileInfo printFileInfo = new PrintFileInfo();
                                    printFileInfo.setPath(object1.getString("collectionCount"));
                                    printFileInfo.setId(object1.getString("id"));
                                    printFileInfo.setDirectory(object1.getBoolean("isCollected"));
                                    printFileInfo.setFileName(object1.getString("name"));
                                    printFileInfo.setOwner(object1.getString("userAvatar"));
                                    printFileInfo.setExtension(object1.getString("username"));
                                    printFileInfo.setTitle(object1.getString("smallImagePath"));
                                    PrintHistory printHistory = new PrintHistory(object1.getString("printHistoryId"),
                                            object1.getString("printTime"),
                                            TextUtils.isEmpty(object1.getString("printSpendTime")) ? "" : object1.getString("printSpendTime"),
                                            printFileInfo, false);
                                    items.add(printHistory);
                                }
                            } else {
                                // An empty page during an append only means there are no more
                                // rows, so the list stays visible. Only an empty reload switches
                                // to the "no history" view.
                                if (refreshType != 1) {
                                    refreshLayout.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    showEmpty();
                                }
                            }
                        } else {
                            stopRefreshing();
                            stopLoadMore();
                            // On a server-side failure, only a full reload replaces the list with
                            // the error text and the retry link. A failed append leaves the loaded
                            // rows as they are.
                            if (refreshType == 0) {
                                refreshLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                                emptyText.setText(getResources().getString(R.string.get_data_failure));
                                retryText.setVisibility(View.VISIBLE);
                            }
                        }
                        adapter.setItems(items);
                        // The footer flag is set when the list holds exactly total rows. For
                        // example, with total 25, it stays false after pages of 10 and 20 rows and
                        // becomes true at 25.
                        adapter.setFooterEnabled(items.size() == total);
                        Log.i("是否还有", items.size() == total ? "no" : "yes");
                        if (refreshType == 0) {
                            adapter.notifyDataSetChanged();
                        } else {
                            if (size > 0) {
                                // New rows start at items.size() - size and span size rows. For
                                // example, 20 items after appending 10 gives start 10 and count
                                // 10. An empty page refreshes only the single row at items.size()
                                // - 1.
                                adapter.notifyItemRangeInserted(items.size() - size, size);
                            } else {
                                adapter.notifyItemRangeChanged(items.size() - size - 1, 1);
                            }

                            // Only the append path clears loadingMore here, which re-opens the
                            // load-more guards in bindListeners.
                            loadingMore = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadingMore = false;
                        stopRefreshing();
                        stopLoadMore();
                    }
                    break;
                // A network failure on any request replaces the list with the error text and retry
                // link. That includes the collection request from onStringClick.
                case 2:
                    loadingMore = false;
                    stopRefreshing();
                    stopLoadMore();
                    emptyLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    emptyText.setText(getResources().getString(R.string.get_data_failure));
                    retryText.setVisibility(View.VISIBLE);
                    Toast.makeText(PrintHisActivity.this, getResources().getString(R.string.network_error6), Toast.LENGTH_SHORT).show();
                    break;
                // Reply to the collection request. On success it shows a toast and reloads page
                // one as a full reload (arg1 0).
                case 3:
                    String result2 = msg.obj.toString();
                    try {
                        JSONObject object = new JSONObject(result2);
                        boolean result1 = object.getBoolean("success");
                        if (result1) {
                            Toast.makeText(PrintHisActivity.this, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                            loadPage(false, 1);
                        } else {
                            Toast.makeText(PrintHisActivity.this, getResources().getString(R.string.delete_failure), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Reply to deleteSelected. On success, rows still marked are removed locally
                // rather than reloading from the server.
                case 4:
                    String result1 = msg.obj.toString();
                    try {
                        JSONObject object = new JSONObject(result1);
                        boolean res = object.getBoolean("success");

                        if (res) {
                            // The i-- re-checks the same index after a removal shifts later rows
                            // down. For example, with [A*, B*, C], A is removed at i=0, i returns
                            // to 0, B is removed, and C stays.
                            for (int i = 0; i < items.size(); i++) {
                                if (items.get(i).isFinished()) {
                                    items.remove(i);
                                    i--;
                                }
                            }
                            // The ids just deleted are dropped; deleteSelected also empties the
                            // list before collecting the marked rows.
                            if (selectedIds.size() > 0) {
                                selectedIds.clear();
                            }
                            adapter.setItems(items);
                            adapter.setSelectMode(false);
                            adapter.notifyDataSetChanged();
                            bottomBar.setVisibility(View.GONE);
                        }
                        Toast.makeText(PrintHisActivity.this, res ? getResources().getString(R.string.delete_success) : getResources().getString(R.string.delete_failure), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // A transport failure on delete only shows a toast. The marks and select mode
                // stay, so the delete can be sent again.
                case 5:
                    Toast.makeText(PrintHisActivity.this, getResources().getString(R.string.delete_failure), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Requests one page of 10 rows for the user id taken from AppContext.currentUser.getTitle().
     * Passing refresh=true appends the page, and false replaces the list, as the what=1 handler
     * reads from arg1.
     */
    private void loadPage(final boolean refresh, int page) {
        String url = "/mobile/listuserprinthis?userId=" + AppContext.currentUser.getTitle() + "&page=" + page + "&rows=10";
        HttpUtil.getWithLocale(url, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Message message = new Message();
                message.obj = result;
                message.what = 1;
                message.arg1 = refresh ? 1 : 0;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(2);
            }
        });
    }


    /**
     * True when the visible extent plus the scroll offset reaches the total scroll range. For
     * example, with range 1000 and extent 400, an offset of 600 counts as bottom and 599 does not.
     * It returns false for a null view.
     */
    public static boolean isAtBottom(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }

        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Inflates the load-more footer and stores its progress, arrow and text views in fields.
     * stopLoadMore and the push listener later change those views. It needs refreshLayout assigned
     * first for its context.
     */
    private View createFooterView() {
        View footerView = LayoutInflater.from(refreshLayout.getContext()).inflate(R.layout.pull_to_load_footer, null);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.footerProgress);
        footerArrow = (ImageView) footerView.findViewById(R.id.footerArrow);
        footerText = (TextView) footerView.findViewById(R.id.footerText);
        footerProgress.setVisibility(View.GONE);
        footerArrow.setVisibility(View.VISIBLE);
        footerArrow.setImageResource(R.mipmap.arrow);
        footerText.setText(R.string.push_to_load_more_tip);
        return footerView;
    }

    /**
     * Inflates the pull-to-refresh header the same way, keeping the views that stopRefreshing and
     * the pull listener update.
     */
    private View createHeaderView() {
        View headerView = LayoutInflater.from(refreshLayout.getContext()).inflate(R.layout.pull_to_refresh_header, null);
        headerProgress = (ProgressBar) headerView.findViewById(R.id.headerProgress);
        headerText = (TextView) headerView.findViewById(R.id.headerText);
        headerText.setText(R.string.pull_to_refresh);
        headerArrow = (ImageView) headerView.findViewById(R.id.headerArrow);
        headerArrow.setVisibility(View.VISIBLE);
        headerArrow.setImageResource(R.mipmap.arrow);
        headerProgress.setVisibility(View.GONE);
        return headerView;
    }

    /**
     * Appends each id with a trailing comma, then cuts off the last character. For example, ["a",
     * "b"] becomes "a,b,", then "a,b".
     */
    private String joinSelectedIds() {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < selectedIds.size(); i++) {
            stringBuffer.append(selectedIds.get(i) + ",");
        }

        String result = stringBuffer.toString().substring(0, stringBuffer.toString().length() - 1);
        return result;
    }

    /**
     * Ends a pull-to-refresh. Every page reply and every failure path calls this together with
     * stopLoadMore, because either gesture may be running.
     */
    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
        headerProgress.setVisibility(View.GONE);
    }

    private void stopLoadMore() {
        footerArrow.setVisibility(View.VISIBLE);
        footerProgress.setVisibility(View.GONE);
        refreshLayout.setLoadMore(false);
    }

    /**
     * Must run before findViews, which gives the RecyclerView this layout manager and adapter. The
     * lists are created only once, so a second call keeps the rows.
     */
    private void initAdapter() {
        if (items == null) {
            items = new ArrayList<PrintHistory>();
        }

        if (selectedIds == null) {
            selectedIds = new ArrayList<String>();
        }

        layoutManager = new LinearLayoutManager(this);
        adapter = new PrintHisAdapter(this, items);
        adapter.setClickListener(this);
        adapter.setLongClickListener(this);
    }

    /**
     * Wires three load paths: the pull header reloads page one, while a footer push and two scroll
     * conditions each request currentPage + 1 as an append.
     */
    private void bindListeners() {
        backLayout.setOnClickListener(this);
        retryText.setOnClickListener(this);
        bottomBar.setOnClickListener(this);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onPullEnable(boolean canRefresh) {
                // Past the release threshold, the header text changes and the arrow flips 180
                // degrees. Below it, the arrow points back at 0.
                headerText.setText(canRefresh ? R.string.release_to_refresh : R.string.pull_to_refresh);
                headerArrow.setVisibility(View.VISIBLE);
                headerArrow.setRotation(canRefresh ? 180 : 0);
            }

            @Override
            public void onRefresh() {
                headerText.setText(R.string.refreshing);
                headerArrow.setVisibility(View.GONE);
                headerProgress.setVisibility(View.VISIBLE);
                loadPage(false, 1);
            }
        });


        refreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onPushDistance(int distance) {

            }

            @Override
            public void onPushEnable(boolean canLoadMore) {
                footerText.setText(canLoadMore ? R.string.release_to_load_more : R.string.push_to_load_more);
                footerArrow.setVisibility(View.VISIBLE);
                // The footer arrow turns the opposite way to the header: 0 degrees once release
                // will load, 180 before that.
                footerArrow.setRotation(canLoadMore ? 0 : 180);
            }

            @Override
            public void onLoadMore() {
                footerText.setText(R.string.loading_more);
                footerArrow.setVisibility(View.GONE);
                footerProgress.setVisibility(View.VISIBLE);
                // The footer views switch to loading on every push, but a request goes out only
                // when none is pending. Otherwise, a repeated push would ask for the same page
                // twice.
                if (!loadingMore) {
                    loadingMore = true;
                    loadPage(true, currentPage + 1);
                }
            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When the footer flag is set, the start of a drag at the bottom clears that flag,
                // refreshes the last row and requests the next page.
                if (adapter.isFooterEnabled() && (newState == RecyclerView.SCROLL_STATE_DRAGGING)) {
                    if (isAtBottom(recyclerView)) {
                        loadingMore = true;
                        adapter.setFooterEnabled(false);
                        adapter.notifyItemChanged(items.size() - 1);
                        loadPage(true, currentPage + 1);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A scroll that moves (dy not zero) and reaches the bottom requests the next page,
                // unless an append is already pending.
                if (isAtBottom(recyclerView)) {
                    if (!loadingMore && dy != 0) {
                        Log.i("是否滚动", "yes");
                        loadingMore = true;
                        loadPage(true, currentPage + 1);
                    }
                }

            }
        });
    }

    /**
     * Assigns refreshLayout before the header and footer are created, since both inflate with its
     * context. Attaches the adapter and layout manager built by initAdapter.
     */
    private void findViews() {
        refreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setHeaderView(createHeaderView());
        refreshLayout.setFooterView(createFooterView());
        refreshLayout.setTargetScrollWithLayout(true);

        bottomBar = (LinearLayout) findViewById(R.id.bottomBar);
        selectAllText = (TextView) findViewById(R.id.selectAllText);
        deleteIcon = (ImageView) findViewById(R.id.deleteIcon);
        bottomBar.setVisibility(View.GONE);

        emptyLayout = (RelativeLayout) findViewById(R.id.emptyLayout);
        emptyLayout.setVisibility(View.GONE);
        emptyText = (TextView) findViewById(R.id.emptyText);
        retryText = (TextView) findViewById(R.id.retryText);

        backLayout = (LinearLayout) findViewById(R.id.backLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Collects getPath() of every marked row into selectedIds and posts them with the user id. The
     * reply goes to the handler as what=4, and a transport failure as what=5.
     */
    private void deleteSelected() {
        selectedIds.clear();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isFinished()) {
                selectedIds.add(items.get(i).getPath());
            }
        }
        Log.i("要删除的历史", joinSelectedIds());
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId", AppContext.currentUser.getTitle());
        builder.add("ids", joinSelectedIds());
        HttpUtil.postForm(this, builder, "/mobile/removeprinthistory", new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Message message = new Message();
                message.obj = res;
                message.what = 4;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(5);
            }
        });
    }

    /**
     * Empty-but-successful state: shows the "no history" text and hides retry, since there is
     * nothing to retry.
     */
    private void showEmpty() {
        emptyText.setText(getResources().getString(R.string.nohistory));
        retryText.setVisibility(View.GONE);
    }

    @Override
    public void onObjectClick(View view, Object data, int position) {

    }

    /**
     * The bottom bar is both the cancel and the delete button. Which one it acts as depends on
     * whether selectAllText or deleteIcon is showing, and onStringClick keeps that in step with
     * the number of marked rows.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backLayout:
                finish();
                break;
            case R.id.bottomBar:
                // With nothing marked, a tap clears every row's mark, hides the bar and leaves
                // select mode.
                if (selectAllText.getVisibility() == View.VISIBLE) {
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setFinished(false);
                    }
                    bottomBar.setVisibility(View.GONE);
                    adapter.setItems(items);
                    adapter.setSelectMode(false);
                    adapter.notifyDataSetChanged();

                } else {
                    deleteSelected();
                }

                break;
            case R.id.retryText:
                retryText.setVisibility(View.GONE);
                emptyText.setText(getResources().getString(R.string.loading));
                loadPage(false, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Outside select mode, this only shows the bottom bar in its nothing-marked form. It does not
     * change the adapter's select mode here.
     */
    @Override
    public void onItemClick(View view, String data, int position) {
        if (!adapter.isSelectMode()) {
            bottomBar.setVisibility(View.VISIBLE);
            selectAllText.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.GONE);
        }
    }

    /**
     * In select mode, a tap toggles the tapped row's mark. Otherwise, the tapped child view
     * chooses between the collection request and opening the model details.
     */
    @Override
    public void onStringClick(View view, String data, int position) {
        selectedPosition = position;
        if (adapter.isSelectMode()) {
            if (items.get(selectedPosition).isFinished()) {
                items.get(selectedPosition).setFinished(false);
            } else {
                items.get(selectedPosition).setFinished(true);
            }
            adapter.setItems(items);
            // Only the tapped row is refreshed, with a payload object rather than a full rebind of
            // the list.
            adapter.notifyItemChanged(position, "aaa");

            int selected = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isFinished()) {
                    selected++;
                }
            }

            // Recounts the marks after every toggle. One or more marked rows shows the delete
            // icon, and zero shows selectAllText, which turns the bar into a cancel button.
            if (selected > 0) {
                selectAllText.setVisibility(View.GONE);
                deleteIcon.setVisibility(View.VISIBLE);
            } else {
                selectAllText.setVisibility(View.VISIBLE);
                deleteIcon.setVisibility(View.GONE);
            }


        } else {
            switch (view.getId()) {
                case R.id.image_check:
                    // Posts the tapped model id with the user id. The reply is handled as what=3
                    // and a transport failure as what=2.
                    final FormBody.Builder builder = new FormBody.Builder();
                    builder.add("userId", AppContext.currentUser.getTitle());
                    builder.add("modelId", data);
                    HttpUtil.postForm(this, builder, "/mobile/operatecollection", new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String result = response.body().string();
                            Message message = new Message();
                            message.obj = result;
                            message.what = 3;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            handler.sendEmptyMessage(2);
                        }
                    });
                    break;
                case R.id.childView:
                    Intent intent = new Intent(PrintHisActivity.this, ModelDetailsActivity.class);
                    intent.putExtra("modelId", data);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Order matters: initAdapter builds what findViews attaches, and bindListeners needs the views
     * that findViews found. Page one is requested last as a full reload.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_history_activity);
        initAdapter();
        findViews();
        bindListeners();
        loadPage(false, 1);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Every resume after the first reloads page one as a full reload, for example after
        // returning from the model details screen.
        if (resumed) {
            loadPage(false, 1);
        }

        resumed = true;
    }
}
