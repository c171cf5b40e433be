/*
 * Searches models by keyword and shows the results as a paged list inside a layout that refreshes
 * on pull-down and loads more on push-up. Typing stores the keyword and shows the search button;
 * tapping it or pulling down fetches page 1, and pushing up fetches the page after the last one
 * the server reported. fetchModels builds a query URL and, from the HTTP callback, posts the body
 * to resultHandler tagged with a type code and a load-more flag. The handler acts only on type 3:
 * it clears the list for fresh loads, appends parsed rows and stores the server's page. page and
 * keyword are static, so every instance shares them and they outlive a finished activity.
 */
package com.brirevan.tdprinter.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.adapter.ModelClassificationDetailAdapter;
import com.brirevan.tdprinter.model.Book;
import com.brirevan.tdprinter.model.PrintFileInfo;
import com.brirevan.tdprinter.base.BaseActivity;
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.views.SuperSwipeRefreshLayout;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener, TextWatcher, ViewItemListener {

    private LinearLayout backLayout, searchButton;
    private EditText searchInput;
    private RecyclerView recyclerView;
    private ModelClassificationDetailAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Handed to the adapter in initViews; the handler mutates this list and then passes it to
     * setItems and notifies the adapter.
     */
    private List<PrintFileInfo> models;
    private ImageView clearButton, footerArrow, headerArrow;
    private TextView keywordText, emptyText, footerText, headerText;
    private ProgressBar headerProgress, footerProgress;
    private SuperSwipeRefreshLayout refreshLayout;
    /**
     * The page number the last successful reply reported; load-more requests page + 1.
     */
    private static int page = 1;
    /**
     * Updated on every text change and read by the search button, pull-down refresh and load-more,
     * so all three use the current input.
     */
    private static String keyword = "";

    /**
     * Inflated with the refresh layout's context; it keeps the footer's child views in fields so
     * the push listener and finishLoadMore can update them. It starts in the idle state, with an
     * up arrow and the pull-up prompt.
     */
    private View createFooterView() {
        View view = LayoutInflater.from(refreshLayout.getContext()).inflate(R.layout.layout_footer_view, null);
        footerProgress = (ProgressBar) view.findViewById(R.id.progressbar_footer);
        footerArrow = (ImageView) view.findViewById(R.id.imageview_footer_arrow);
        footerText = (TextView) view.findViewById(R.id.textview_footer);
        footerProgress.setVisibility(View.GONE);
        footerArrow.setVisibility(View.VISIBLE);
        footerArrow.setImageResource(R.drawable.icon_more_arrow_up);
        footerText.setText(R.string.pull_up_load_more);
        return view;
    }

    /**
     * Keeps the header's child views in fields for the pull listener and finishRefresh; it starts
     * with the arrow shown and the spinner hidden.
     */
    private View createHeaderView() {
        View view = LayoutInflater.from(refreshLayout.getContext()).inflate(R.layout.layout_header_view, null);
        headerProgress = (ProgressBar) view.findViewById(R.id.progressbar_header);
        headerText = (TextView) view.findViewById(R.id.textview_header);
        headerText.setText(R.string.drop_down_refresh);
        headerArrow = (ImageView) view.findViewById(R.id.imageview_header_arrow);
        headerArrow.setVisibility(View.VISIBLE);
        headerArrow.setImageResource(R.drawable.icon_more_arrow_up);
        headerProgress.setVisibility(View.GONE);
        return view;
    }

    /**
     * Stops the refresh animation and hides the spinner; the header text and arrow are set again
     * by onPullEnable on the next pull.
     */
    private void finishRefresh() {
        refreshLayout.setRefreshing(false);
        headerProgress.setVisibility(View.GONE);
    }

    /**
     * Resets both header and footer, because a failed reply carries no sign of whether a refresh
     * or a load-more started it.
     */
    private void loadFailed() {
        finishRefresh();
        finishLoadMore();
        Toast.makeText(this, getString(R.string.load_failure), Toast.LENGTH_SHORT).show();
    }

    private void finishLoadMore() {
        footerArrow.setVisibility(View.VISIBLE);
        footerProgress.setVisibility(View.GONE);
        refreshLayout.setLoadMore(false);
    }

    /**
     * Builds the path plus query string. Example: user title "42", pageIndex 2, pageSize 10,
     * modelName "a b" gives "/mobile/listsearchresult?userId=42&page=2&rows=10&modelName=a%20b";
     * with no user it gives "/mobile/listsearchresult?page=2&rows=10&modelName=a%20b". Types 1 and
     * 2 add only the user parameter.
     */
    private void fetchModels(int modelType, int pageIndex, int pageSize, String modelName, boolean isPush) {
        Book userInfo = AppContext.currentUser;
        String userStr, page, rows, name;
        // the first query parameter starts with '?', the following ones with '&'
        if (userInfo != null && userInfo.getTitle().length() > 0) {
            userStr = "?userId=" + AppContext.currentUser.getTitle();
            page = "&page=" + pageIndex;
        } else {
            page = "?page=" + pageIndex;
            userStr = "";
        }
        rows = "&rows=" + pageSize;
        // Uri.encode percent-encodes the keyword, so spaces, '&' or '=' typed by the user cannot
        // split the query.
        name = "&modelName=" + Uri.encode(modelName);
        String url;
        if (modelType == 1) {
            url = "/mobile/listrecommendmodels" + userStr;
        } else if (modelType == 2) {
            url = "/mobile/listmodellibrary" + userStr;
        } else {
            url = "/mobile/listsearchresult" + userStr + page + rows + name;
        }
        // A final copy lets the anonymous callback read the type.
        final int type = modelType;
        HttpUtil.getWithLocale(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // An empty body is no list, so the handler shows it as a failed load.
                Message message = new Message();
                message.obj = "";
                // Tagged 3 so it reaches the branch of the handler that reports errors; arg1 stays
                // 0.
                message.what = 3;
                resultHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                Message message = new Message();
                message.obj = str;
                // The message code mirrors the request type; any other type leaves it at 0, which
                // the handler ignores.
                if (type == 1) {
                    message.what = 1;
                } else if (type == 2) {
                    message.what = 2;
                } else if (type == 3) {
                    message.what = 3;
                }
                // arg1 = 1 marks a load-more reply, so the handler appends to the list instead of
                // clearing it.
                if (isPush)
                    message.arg1 = 1;
                resultHandler.sendMessage(message);
            }
        });
    }

    private void initViews() {
        // Created only once, so the list the adapter holds is not replaced if this method runs
        // again.
        if (models == null) models = new ArrayList<>();
        backLayout = (LinearLayout) findViewById(/*返回按钮*/R.id.linearlayout_list_search_back);
        searchInput = (EditText) findViewById(/*搜索内容输入框*/R.id.edittext_list_search_input);
        clearButton = (ImageView) findViewById(/*清除搜索内容按钮*/R.id.imageview_list_search_clear);
        searchButton = (LinearLayout) findViewById(/*执行搜索按钮*/R.id.linearlayout_list_search);
        keywordText = (TextView) findViewById(/*关键字文本视图*/R.id.textview_list_search_keyword);
        emptyText = (TextView) findViewById(/*搜索结果为空文本*/R.id.textview_list_search_empty);
        refreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.swiperefreshlayout_search);
        // Header and footer are inflated here, before bindListeners registers listeners that use
        // their child views.
        refreshLayout.setHeaderView(createHeaderView());
        refreshLayout.setFooterView(createFooterView());
        refreshLayout.setTargetScrollWithLayout(true);
        recyclerView = (RecyclerView) findViewById(/*搜索结果视图列表*/R.id.recyclerview_list_search);
        adapter = new ModelClassificationDetailAdapter(this, models);
        adapter.setItemClickListener(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The search field takes focus as soon as the screen opens.
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
    }

    private void bindListeners() {
        backLayout.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchInput.addTextChangedListener(this);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onPullEnable(boolean push) {
                // push is true once the pull passes the point where release triggers a refresh;
                // the text switches to the release prompt and the arrow turns 180 degrees.
                headerText.setText(push ? R.string.release_refresh : R.string.drop_down_refresh);
                headerArrow.setVisibility(View.VISIBLE);
                headerArrow.setRotation(push ? 180 : 0);
            }

            @Override
            public void onRefresh() {
                headerText.setText(R.string.refreshing);
                headerArrow.setVisibility(View.GONE);
                headerProgress.setVisibility(View.VISIBLE);
                // A refresh always reloads page 1 with the current keyword as a non-push request,
                // so the handler replaces the list.
                fetchModels(3, 1, 10, keyword, false);
            }
        });
        refreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                footerText.setText(R.string.loading_data);
                footerArrow.setVisibility(View.GONE);
                footerProgress.setVisibility(View.VISIBLE);
                // Example: after a reply that reported page 2, this requests page 3 and the new
                // rows are appended.
                fetchModels(3, page + 1, 10, keyword, true);
            }

            @Override
            public void onPushDistance(int distance) {

            }

            @Override
            public void onPushEnable(boolean push) {
                footerText.setText(push ? R.string.release_load_more : R.string.drag_load_more);
                footerArrow.setVisibility(View.VISIBLE);
                // The footer arrow turns opposite to the header's: 0 degrees when release will
                // load and 180 before that.
                footerArrow.setRotation(push ? 0 : 180);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case /*返回按钮*/R.id.linearlayout_list_search_back:
                finish();
                break;
            case /*清除搜索内容按钮*/R.id.imageview_list_search_clear:
                searchInput.setText("");
                break;
            case /*执行搜索按钮*/R.id.linearlayout_list_search:
                // The list is shown right away, before the reply arrives, and the search button is
                // hidden until the text changes again.
                fetchModels(3, 1, 10, keyword, false);
                searchButton.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_search);
        initViews();
        bindListeners();
    }

    /**
     * Each edit saves the keyword and hides the results and the empty notice, so the previous
     * results stay hidden until a new search is made. The search and clear buttons appear only
     * while the text is not empty.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        keywordText.setText(charSequence.toString());
        keyword = charSequence.toString();
        if (!TextUtils.isEmpty(charSequence.toString())) {
            searchButton.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.VISIBLE);
        } else {
            searchButton.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
        }
        refreshLayout.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onObjectClick(View v, Object obj, int position) {

    }

    @Override
    public void onStringClick(View v, String str, int position) {
        // The string the adapter reports for the clicked item is passed on as the "modelId" extra.
        startActivity(new Intent(this, ModelDetailsActivity.class).putExtra("modelId", str));
    }

    /**
     * Only code 3 is processed. On "success" a fresh load (arg1 0) clears the old list, both
     * indicators are reset and page takes the server's value. Each row becomes a PrintFileInfo; a
     * missing field throws JSONException and goes to loadFailed, keeping the rows already added.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String requestResult = msg.obj.toString();
            int type = msg.arg1;
            Log.i("请求结果", msg.obj.toString());
            Log.i("arg1", type + "");
            if (msg.what == 3) {
                try {
                    JSONObject jsonObject = new JSONObject(requestResult);
                    if (jsonObject.getBoolean("success")) {
                        if ((type == 0) && models.size() > 0) {
                            models.clear();
                        }
                        finishRefresh();
                        finishLoadMore();
                        page = jsonObject.getInt("page");
                        JSONArray jsonArray = jsonObject.getJSONArray("rows");
                        // An empty page on load-more shows a "no data" toast and keeps the list;
                        // on a fresh load it hides the list and shows the empty notice, as for a
                        // keyword with no matches.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                models.add(new PrintFileInfo(jsonObject.getString("id"), jsonObject.getString("name"), jsonObject.getString("smallImagePath"),
                                        jsonObject.getString("collectionCount"), jsonObject.getString("downloadCount"), null, null,
                                        jsonObject.getString("description"), jsonObject.getBoolean("isCollected"),
                                        jsonObject.getString("createTime"), null, jsonObject.getString("modelStatus"),
                                        jsonObject.getString("userId"), jsonObject.getString("username"), jsonObject.getString("userAvatar")));
                            }
                        } else {
                            if (type == 1) {
                                Toast.makeText(SearchActivity.this, getResources().getString(R.string.not_data), Toast.LENGTH_SHORT).show();
                            } else {
                                refreshLayout.setVisibility(View.GONE);
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // The adapter is still refreshed below with the current list after a
                        // failure.
                        loadFailed();
                    }
                    adapter.setItems(models);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadFailed();
                }
            }
        }
    };
}
