/*
 * Shows a paged, sortable list of manufacturer-recommended models fetched from the server, with
 * pull-to-refresh, push or scroll-to-load-more, a sort popup and a per-item collect toggle. Each
 * network callback wraps its result in a Message for the main-thread handler, which parses the
 * JSON, updates the shared models list and tells the adapter what changed. In these messages
 * what=1 is a list page (arg1 1 for an append, 0 for a fresh list), 4 is a collect reply and 5 is
 * a failure. onCreate must run bindViews, bindListeners and setupRecyclerView before the first
 * request, because the request and its reply use the views, the order map and the adapter those
 * steps build. Paging state (currentPage, loadingMore) and sort state sit in fields shared by the
 * scroll listeners, the popup callback and the handler.
 */
package com.brirevan.tdprinter.activities;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.adapter.ModelClassificationDetailAdapter;
import com.brirevan.tdprinter.model.PrintFileInfo;
import com.brirevan.tdprinter.model.FileNode;
import com.brirevan.tdprinter.base.BaseActivity;
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.common.StatusListener;
import com.brirevan.tdprinter.util.FileUtils;
import com.brirevan.tdprinter.util.NetworkUtils;
import com.brirevan.tdprinter.receiver.NetBroadcastReceiver;
import com.brirevan.tdprinter.views.ModelOrderPopupWindow;
import com.brirevan.tdprinter.views.SuperSwipeRefreshLayout;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 厂商推荐页面
 *
 */

public class MenufactoryRecommandActivity extends BaseActivity implements View.OnClickListener, NetBroadcastReceiver.NetworkChangeListener,StatusListener,ViewItemListener {
    private LinearLayout backLayout;//返回上一个页面
    private LinearLayout orderLayout;//排序选项
    private TextView orderLabel;//排序文字
    private ImageView orderArrow;//排序箭头
    private RecyclerView recyclerView;//列表
    private LinearLayoutManager layoutManager;//列表布局管理器
    private ModelClassificationDetailAdapter adapter;
    private SuperSwipeRefreshLayout swipeRefreshLayout;//刷新控件
    //刷新的headerView
    private ProgressBar headerProgress;
    private TextView headerText;
    private ImageView headerArrow;
    //加载更多的footerView
    private ProgressBar footerProgress;
    private TextView footerText;
    private ImageView footerArrow;
    private RelativeLayout emptyLayout;//占位控件
    private TextView emptyText;
    private TextView retryButton;//重试按钮

    /**
     * Static, so it is shared by every instance and outlives the activity. onStatusChanged sets
     * it, the sort popup receives it, and onDestroy resets it to 0.
     */
    private static int orderIndex;//排序位置
    /**
     * Set by onStringClick before the collect request is sent, and read by the what=4 branch to
     * find the row to flip.
     */
    private static int clickedPosition;//点击的位置
    private static boolean orderDescending = false;//排序是否逆序
    /**
     * Holds a display label, not a server key. requestModels translates it through orderTypes, and
     * onDestroy resets it to the menu_order label.
     */
    private static String currentOrder;//当前排序
    /**
     * Decides which way the arrow animates on the next sort click. The popup's dismiss listener
     * clears it.
     */
    private static boolean orderPopupShown = false;//排序弹框是否已经弹出
    private Map<String, String> orderTypes;//排序方式
    private List<String> orderNames;//排序名称
    //网络状态
    NetBroadcastReceiver networkReceiver;//网络状态监听器
    private RelativeLayout networkErrorLayout = null;
    //数据
    private String categoryId;//类型id
    private List<FileNode> categories;//分类列表
    /**
     * This same list instance is handed to the adapter in setupRecyclerView. The handler clears it
     * or appends to it, then notifies the adapter.
     */
    private List<PrintFileInfo> models;//数据列表
    /**
     * Guards against issuing a second next-page request while one is in flight. Both scroll
     * listeners set it, and the handler clears it on append replies, failures and parse errors.
     */
    private static boolean loadingMore = false;
    /**
     * Starts at 1 and is then overwritten with the page number the server reports. Load-more
     * requests ask for currentPage + 1.
     */
    private int currentPage = 1;
    //消息处理器
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int more = msg.arg1;
            int status = msg.what;
            String data;
            switch (status) {
                case 1:
                    data = msg.obj.toString();
                    //如果解析到了数据并且返回的是新的列表，则清空当前列表
                    if (more == 0) {
                        if (models.size() > 0) {
                            models.clear();
                        }
                    }
                    //解析数据
                    try {
                        // Only the list response goes through FileUtils.normalizeJson. The category and
                        // collect responses are parsed as received.
                        data = FileUtils.normalizeJson(data);
                        JSONObject jsonObject = new JSONObject(data);
                        int total = 0;
                        int rowsLength = 0;
                        if (jsonObject.getBoolean("success")) {
                            hideRefreshing();
                            hideLoadingMore();
                            //当前页数
                            currentPage = jsonObject.getInt("page");
                            JSONArray jsArray = jsonObject.getJSONArray("rows");
                            rowsLength = jsArray.length();
                            total = jsonObject.getInt("total");
                            if (jsArray.length() > 0) {
                                updateEmptyView(jsArray.length());
                                for (int i = 0; i < jsArray.length(); i++) {
                                    JSONObject json = jsArray.getJSONObject(i);
                                    models.add(new PrintFileInfo(json.getString("id"), json.getString("name"),
                                            json.getString(
                                                    "smallImagePath"), json.getString("collectionCount"), json.getString
                                            ("downloadCount"), null, null, json.getString("description"), json.getBoolean
                                            ("isCollected"), json.getString("createTime"), null,
                                            json.getString("modelStatus"), json.getString("userId"), json.getString
                                            ("username"), json.getString("userAvatar")));
                                }
                            } else {
                                // An empty appended page keeps the existing rows on screen. Only
                                // an empty fresh list switches to the placeholder.
                                if (more != 1) {
                                    updateEmptyView(jsArray.length());
                                }
                            }
                        } else {
                            hideRefreshing();
                            hideLoadingMore();
                        }
                        adapter.setItems(models);
                        //已加载的条数是否与总条数相等
                        adapter.setShowFooter(models.size() == total);
                        Log.i("是否还有", models.size() == total ? "no" : "yes");
                        //每次请求完数据后更新数据-刷新只需要局部刷新当前新添加的数据
                        if (more == 0) {
                            adapter.notifyDataSetChanged();
                        } else {
                            if (rowsLength > 0) {
                                // For example, with 10 rows already shown and 10 appended, the
                                // size is 20: row 9 (the old last row) is redrawn and rows 10 to
                                // 19 are inserted.
                                adapter.notifyItemChanged(models.size() - rowsLength - 1);
                                adapter.notifyItemRangeInserted(models.size() - rowsLength, rowsLength);
                            } else {
                                // With rowsLength 0 this works out to index size-1, so only the
                                // current last row is redrawn.
                                adapter.notifyItemRangeChanged(models.size() - rowsLength - 1, 1);
                            }
                            // An appending reply clears this flag, as do failed or unparsable
                            // replies. onScrolled checks it before asking for another page.
                            loadingMore = false;//标记是否正在异步加载数据
                        }
                    } catch (JSONException e) {
                        // Any missing key or malformed body lands here. Indicators are hidden and
                        // loadingMore is cleared so that paging can be tried again.
                        e.printStackTrace();
                        hideRefreshing();
                        hideLoadingMore();
                        adapter.notifyDataSetChanged();
                        loadingMore = false;
                    }
                    break;

                case 5:
                    //停止刷新和加载动画
                    hideRefreshing();
                    hideLoadingMore();
                    loadingMore = false;
                    Toast.makeText(MenufactoryRecommandActivity.this, getResources().getString(R.string
                            .toast_network_check), Toast
                            .LENGTH_SHORT).show();
                    //如果没有数据就显示列表的占位页
                    updateEmptyView(0);
                    emptyText.setText(getResources().getString(R.string.text_load_network_error));
                    retryButton.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    data = msg.obj.toString();
                    Log.i("模型分类", data);
                    //解析数据
                    try {
                        // Builds a two-level category tree from rows.modelTypes. The list is
                        // cleared only on success, so a failed reply keeps the previous tree.
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.getBoolean("success")) {
                            if (categories.size() > 0) {
                                categories.clear();
                            }
                            //生成树形目录列表
                            JSONArray jsArray = jsonObject.getJSONObject("rows").getJSONArray("modelTypes");
                            if (jsArray.length() > 0) {
                                //一级目录固定的全部选项
                                FileNode fileNode_one = new FileNode(MenufactoryRecommandActivity.this.getResources()
                                        .getString(R.string.type_model_all), null, null);
                                categories.add(fileNode_one);
                                for (int i = 0; i < jsArray.length(); i++) {
                                    //一级目录
                                    JSONObject json = jsArray.getJSONObject(i);
                                    //二级目录全部的选项
                                    FileNode fileNode_two_all = new FileNode(MenufactoryRecommandActivity.this
                                            .getResources()
                                            .getString(R.string.type_second_all), json
                                            .getString("id"), null);
                                    Log.i("全部的选项", json.getString("id"));
                                    JSONArray childrenArray = json.getJSONArray("children");
                                    List<FileNode> fileNodeList_two = new ArrayList<>();
                                    fileNodeList_two.add(fileNode_two_all);
                                    if (childrenArray.length() > 0) {
                                        for (int m = 0; m < childrenArray.length(); m++) {
                                            JSONObject childJson = childrenArray.getJSONObject(m);
                                            //二级目录选中状态
                                            FileNode fileNode = new FileNode(childJson.getString("name"), childJson
                                                    .getString("id"), null);
                                            fileNodeList_two.add(fileNode);
                                        }
                                    }
                                    FileNode data_one = new FileNode(json.getString("name"), json.getString("id"),
                                            fileNodeList_two);
                                    categories.add(data_one);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 4:
                    data = msg.obj.toString();
                    //解析数据
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.getBoolean("success")) {
                            //收藏或取消收藏成功我们只需要将当前项的收藏状态变成取反，并刷新这一项列表的数据
                            boolean isCollect = models.get(clickedPosition).isDirectory();
                            if (isCollect) {
                                models.get(clickedPosition).setDirectory(false);
                                Toast.makeText(MenufactoryRecommandActivity.this, getResources().getString(R.string
                                        .common_toast_already_collect), Toast
                                        .LENGTH_SHORT).show();
                                //更新列表
                                currentPage = 1;
                                // The reload is a fresh request, so when page 1 arrives the
                                // handler clears models, and the flip just made is replaced by the
                                // server's data.
                                requestModels(currentPage, 10, false, currentOrder);
                            } else {
                                models.get(clickedPosition).setDirectory(true);
                                Toast.makeText(MenufactoryRecommandActivity.this, getResources().getString(R.string
                                        .common_toast_already_collect), Toast
                                        .LENGTH_SHORT).show();
                                //更新列表
                                currentPage = 1;
                                requestModels(currentPage, 10, false, currentOrder);
                            }
                        } else {
                            // The server's success field decides the outcome. A false value only
                            // shows a toast and leaves the row unchanged.
                            Toast.makeText(MenufactoryRecommandActivity.this, getResources().getString(R.string
                                    .common_toast_unvalidate_id), Toast
                                    .LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    /**
     * 执行网络请求
     *
     * @param page
     * @param rows
     * @param isLoadMore
     * @param currentOrder
     */
    private void requestModels(final int page, int rows, final boolean isLoadMore, String currentOrder) {
        //服务器接口
        String queryId = "?userId=" + AppContext.currentUser.getTitle();
        String pageIndex = "&page=" + page;
        String pageNumber = "&rows=" + rows;
        // The sort key is looked up from the static currentOrder field. A label that is not one of
        // the three keys gives a null lookup, which string concatenation writes as "null".
        String orderType = "&orderType=" + orderTypes.get(MenufactoryRecommandActivity.currentOrder);
        String orderCondition = "/mobile/listmanufacturerrecommendmodels" + queryId + pageIndex +
                pageNumber + orderType;
        HttpUtil.getWithLocale(orderCondition, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A transport failure becomes what=5, which stops the animations and shows the
                // retry placeholder.
                Message message = new Message();
                message.obj = "";
                message.what = 5;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // The body is read to a String on the callback's thread, so the handler only has
                // to parse text.
                final String responseText = response.body().string();
                Message msg = new Message();
                msg.obj = responseText;
                msg.what = 1;
                // arg1 tells the handler whether to append (1) or replace the list (0).
                if (isLoadMore) {
                    msg.arg1 = 1;
                } else {
                    msg.arg1 = 0;
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 判断是否到了底部
     *
     * @param recyclerView
     * @return
     */
    public static boolean isAtBottom(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }
        // The list is at the bottom when the visible extent plus the scroll offset reaches the
        // total range. For example, 800 + 1200 >= 2000 is true. A null view counts as not at the
        // bottom.
        return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView
                .computeVerticalScrollRange();
    }

    /**
     * 更新占位控件的显示
     */
    private void updateEmptyView(int length) {
        //每次隐藏重试页面，设置正在加载的文字
        retryButton.setVisibility(View.GONE);
        // Every call first resets the placeholder to its loading state. Callers that want the
        // error state override it afterwards.
        emptyText.setText(getResources().getString(R.string.text_load_now));
        if (length > 0) {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            swipeRefreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 创建加载更多的 footer view
     */
    private View createFooterView() {
        // Uses the swipe layout's context, so swipeRefreshLayout must be bound before this runs.
        // It inflates with no parent because the swipe layout attaches the view itself.
        View footerView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.footer_moudle_item,
                null);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.footer_progress);
        footerArrow = (ImageView) footerView.findViewById(R.id.footer_pb_view);
        footerText = (TextView) footerView.findViewById(R.id.footer_text_view);

        // Starts in the idle state: arrow shown, spinner hidden. hideLoadingMore returns it to
        // this state.
        footerProgress.setVisibility(View.GONE);
        footerArrow.setVisibility(View.VISIBLE);
        footerArrow.setImageResource(R.mipmap.refresh_arrow_icon_black);
        footerText.setText(R.string.pull_up_to_load_more_text);
        return footerView;
    }

    /**
     * 创建header view
     *
     * @return
     */
    private View createHeaderView() {
        View headerView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.header_moudle_item,
                null);
        // The header fields assigned here are used later by the refresh listener and by
        // hideRefreshing.
        headerProgress = (ProgressBar) headerView.findViewById(R.id.header_progress);
        headerText = (TextView) headerView.findViewById(R.id.header_text_view);
        headerText.setText(R.string.pull_to_refresh_text);
        headerArrow = (ImageView) headerView.findViewById(R.id.header_pb_view);
        headerArrow.setVisibility(View.VISIBLE);
        headerArrow.setImageResource(R.mipmap.refresh_arrow_icon_black);
        headerProgress.setVisibility(View.GONE);
        return headerView;
    }

    /**
     * 跳转到网络设置页面
     */
    private void openNetworkSettings() {
        // Above API 13 this opens the general settings screen; on older releases it opens the
        // wireless settings screen.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            //调用系统设置界面
            startActivity(new Intent("android.settings.SETTINGS"));
        } else {
            startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
        }
    }

    /**
     * 更新上拉刷新下拉加载的状态
     */
    private void hideRefreshing() {
        // Called on every list reply and failure. It relies on the header view created in
        // bindViews.
        swipeRefreshLayout.setRefreshing(false);
        headerProgress.setVisibility(View.GONE);
    }

    private void hideLoadingMore() {
        // Puts the footer back to its idle look and tells the swipe layout that the load has
        // finished.
        footerArrow.setVisibility(View.VISIBLE);
        footerProgress.setVisibility(View.GONE);
        swipeRefreshLayout.setLoadMore(false);
    }


    /**
     * 配置列表
     */
    private void setupRecyclerView() {
        // Maps the three localized menu labels to the server's orderType values. It is built once
        // per instance, because the null check skips it when the map already exists.
        if (orderTypes == null) {
            orderTypes = new HashMap<String, String>();
            orderTypes.put(MenufactoryRecommandActivity.this.getResources().getString(R.string
                    .menu_order), "latest");
            orderTypes.put(MenufactoryRecommandActivity.this.getResources().getString(R.string
                    .menu_popular), "atmostcollected");
            orderTypes.put(MenufactoryRecommandActivity.this.getResources().getString(R.string
                    .menu_favorite), "atmostdownload");
        }

        if (orderNames == null) {
            // The order of this list is the index space shared by orderIndex and the sort popup,
            // and it matches the three keys above.
            orderNames = new ArrayList<>();
            orderNames.add(MenufactoryRecommandActivity.this.getResources().getString(R.string
                    .menu_order));
            orderNames.add(MenufactoryRecommandActivity.this.getResources().getString(R.string
                    .menu_popular));
            orderNames.add(MenufactoryRecommandActivity.this.getResources().getString(R.string
                    .menu_favorite));
        }
        // Every setup starts on the latest-first label, whatever a previous instance left in the
        // static field.
        currentOrder = MenufactoryRecommandActivity.this.getResources().getString(R.string.menu_order);
        //初始化列表数据
        if (models == null) {
            models = new ArrayList<>();
        }
        if (categories == null) {
            categories = new ArrayList<>();
        }
        //英文：level1
        AppContext.childDirName = getResources().getString(R.string.type_model_all);
        //列表适配器
        adapter = new ModelClassificationDetailAdapter(this, models);
        //监听列表的item点击事件
        adapter.setItemClickListener(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        categoryId = "";
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fetches the next page when the user starts dragging at the bottom, provided the
                // footer does not mark the list as complete and no request is pending.
                if (!adapter.isShowFooter() && !loadingMore && newState == RecyclerView.SCROLL_STATE_DRAGGING
                        && isAtBottom(recyclerView)) {
                    loadingMore = true;
                    adapter.setShowFooter(false);
                    // Redraws the last row so that the adapter can show its footer state before
                    // the reply arrives.
                    adapter.notifyItemChanged(models.size() - 1);
                    requestModels(currentPage + 1, 10, true, currentOrder);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires during actual movement (dy != 0) at the bottom. The loadingMore check
                // keeps this and onScrollStateChanged from both requesting the same page.
                if (isAtBottom(recyclerView) && !loadingMore && dy != 0) {
                    Log.i("是否滚动", "yes");
                    loadingMore = true;
                    requestModels(currentPage + 1, 10, true, currentOrder);
                }
            }
        });
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        backLayout = (LinearLayout) findViewById(R.id.back_layout);//返回按钮
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title_layout);//title,暂不处理
        orderLayout = (LinearLayout) findViewById(R.id.order_layout);//排序选项
        orderLabel = (TextView) findViewById(R.id.order_label);//排序文字
        orderArrow = (ImageView) findViewById(R.id.order_arrow);//排序箭头
        recyclerView = (RecyclerView) findViewById(R.id.content_recycler_view);//RecyclerView
        swipeRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);//刷新控件
        //初始化刷新控件
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setFooterView(createFooterView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);

        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);//占位页
        // The placeholder starts hidden. updateEmptyView decides its visibility once the first
        // reply or failure arrives.
        emptyLayout.setVisibility(View.GONE);
        emptyText = (TextView) findViewById(R.id.empty_text);//占位页的文字
        retryButton = (TextView) findViewById(R.id.retry_button);//重试按钮
    }

    /**
     * 监听事件
     */
    private void bindListeners() {
        backLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        // A pull always reloads page 1 as a fresh list (isLoadMore false), so the handler clears
        // the rows first.
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                headerText.setText(R.string.loading_more_text);
                headerArrow.setVisibility(View.GONE);
                headerProgress.setVisibility(View.VISIBLE);
                requestModels(1, 10, false, currentOrder);
            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onPullEnable(boolean pullReadyToRefresh) {
                headerText.setText(pullReadyToRefresh ? R.string.release_to_refresh_text : R.string
                        .pull_to_refresh_text);
                headerArrow.setVisibility(View.VISIBLE);
                // The arrow flips to 180 degrees once the pull is far enough to refresh, and
                // returns to 0 otherwise.
                headerArrow.setRotation(pullReadyToRefresh ? 180 : 0);
            }
        });
        swipeRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                footerText.setText(R.string.loading_text);
                footerArrow.setVisibility(View.GONE);
                footerProgress.setVisibility(View.VISIBLE);
                // A push asks for the page after the last one the server reported, as an append.
                requestModels(currentPage + 1, 10, true, currentOrder);
            }

            @Override
            public void onPushDistance(int distance) {

            }

            @Override
            public void onPushEnable(boolean pushReadyToLoad) {
                footerText.setText(pushReadyToLoad ? R.string.release_to_load_more_text : R.string
                        .pull_to_load_more_text);
                footerArrow.setVisibility(View.VISIBLE);
                // The footer arrow uses the opposite rotation from the header: 0 when ready to
                // load, 180 while still pushing.
                footerArrow.setRotation(pushReadyToLoad ? 0 : 180);
            }
        });
    }

    @Override
    public void onObjectClick(View view, Object model, int position) {

    }

    @Override
    public void onStringClick(View view, final String id, int position) {
        // Recorded before the switch so that the what=4 reply can find which row was toggled.
        clickedPosition = position;
        //通过view的id获取当前点击的控件
        switch (view.getId()) {
            case R.id.listitem_model_classification_background:
                //点击查看详情
                Intent intent = new Intent(MenufactoryRecommandActivity.this, ModelDetailsActivity.class);
                intent.putExtra("modelId", id);
                startActivity(intent);
                break;
            case R.id.listitem_model_classification_favorite:
                Log.i("点击了收藏", "yes");
                // An empty title is treated as no signed-in user: only a toast is shown and no
                // request is sent.
                if (AppContext.currentUser.getTitle().isEmpty()) {
                    Toast.makeText(MenufactoryRecommandActivity.this, getResources().getString(R.string
                            .dialog_message_login_notes), Toast.LENGTH_SHORT).show();
                } else {
                    FormBody.Builder form = new FormBody.Builder();
                    form.add("userId", AppContext.currentUser.getTitle());
                    form.add("modelId", id);
                    HttpUtil.postForm(MenufactoryRecommandActivity.this, form, "/mobile/operatecollection", new
                            Callback() {
                                @Override
                                public void onFailure(Call call, final IOException e) {
                                    Message msg = new Message();
                                    msg.obj = "";
                                    // A failure here reuses what=5, the same path as a failed list
                                    // load, so the list placeholder and retry button also appear.
                                    msg.what = 5;
                                    handler.sendMessage(msg);
                                }

                                @Override
                                public void onResponse(final Call call, final Response response) throws IOException {
                                    final String responseText = response.body().string();
                                    Message msg = new Message();
                                    msg.obj = responseText;
                                    msg.what = 4;
                                    handler.sendMessage(msg);
                                }
                            });
                }
                break;
        }
    }


    @Override
    public void onClick(View v) {
        //通过view的id获取当前点击的控件
        switch (v.getId()) {
            //点击返回按钮
            case R.id.back_layout:
                finish();
                break;
            //点击了排序
            case R.id.order_layout:
                // A new popup is built on every click, seeded with the current order index,
                // category id and sort direction. Its choices come back through onStatusChanged.
                ModelOrderPopupWindow mPopup = new ModelOrderPopupWindow(MenufactoryRecommandActivity.this,
                        orderNames, orderIndex, categoryId, orderDescending);
                mPopup.setListener(MenufactoryRecommandActivity.this);
                //设置窗口背景颜色变暗
                final WindowManager.LayoutParams lp = getWindow().getAttributes();
                // The window is dimmed while the popup is open. The dismiss listener below
                // restores alpha 1.0.
                lp.alpha = 0.5f;//0.0f-1.0f
                getWindow().setAttributes(lp);
                //监听弹框引起的显示改变
                mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        //恢复窗口背景颜色
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1.0f;//0.0f-1.0f
                        getWindow().setAttributes(lp);
                        //菜单关闭
                        orderLabel.setText(currentOrder);
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(orderArrow, "rotation", 180, 0);
                        objectAnimator.setDuration(500);
                        objectAnimator.start();
                        //通过变量排序弹框是否已经弹出
                        orderPopupShown = false;
                    }
                });
                mPopup.toggle(orderLayout);
                ObjectAnimator objectAnimator;
                // The arrow direction follows orderPopupShown, so the arrow opens on the first
                // click and closes on a second click that toggles the popup shut.
                if (!orderPopupShown) {
                    objectAnimator = ObjectAnimator.ofFloat(orderArrow, "rotation", 0, 180);
                    objectAnimator.setDuration(500);
                    objectAnimator.start();
                    orderPopupShown = true;
                } else {
                    objectAnimator = ObjectAnimator.ofFloat(orderArrow, "rotation", 180, 0);
                    objectAnimator.setDuration(500);
                    objectAnimator.start();
                    orderPopupShown = false;
                }
                break;
            //点击了断开连接的网络控件
            case R.id.network_check_button:
                openNetworkSettings();
                break;
            //重试列表获取数据
            case R.id.retry_button:
                // A retry always reloads from page 1 as a fresh list.
                currentPage = 1;
                retryButton.setVisibility(View.GONE);
                emptyText.setText(getResources().getString(R.string.text_list_need_to_network));
                requestModels(currentPage, 10, false, currentOrder);
                break;
        }
    }

    /**
     * 当断开连接后会调用
     */
    @Override
    public void onDisconnected() {
        networkErrorLayout.setVisibility(View.VISIBLE);
    }


    /**
     * 当网络连接上后会调用
     */
    @Override
    public void onConnected() {
        networkErrorLayout.setVisibility(View.GONE);
    }

    @Override
    public void onStatusChanged(String id, String status, boolean isSort) {
        Log.i("id和类型", id + status);
        //循环遍历筛选项，匹配当前选中的筛选项，并回传相应的index
        for (int i = 0; i < orderNames.size(); i++) {
            // The first name that contains the chosen status wins. If none matches, orderIndex
            // keeps its previous value.
            if (orderNames.get(i).contains(status)) {
                orderIndex = i;
                break;
            }
        }
        categoryId = id;
        // Because requestModels reads the static field, storing the status here is what changes
        // the orderType of the next request.
        currentOrder = status;
        orderDescending = isSort;
        //当选中项改变则重新请求数据
        requestModels(1, 10, false, currentOrder);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manufacturer_recommand);
        //初始化网络ui
        networkErrorLayout = (RelativeLayout) findViewById(R.id.recommand_container).findViewById(R.id
                .network_check_button);
        // The listener is added both through the static addListener and on this receiver instance.
        // onDestroy undoes only the static call.
        networkReceiver = new NetBroadcastReceiver();
        NetBroadcastReceiver.addListener(this);
        networkReceiver.registerListener(this);
        //一开始根据网络状态隐藏或显示网络错误页面
        if (NetworkUtils.isNetworkAvailable(this)) {
            networkErrorLayout.setVisibility(View.GONE);
        } else {
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
        // This order matters: views first, then listeners that use them, then the adapter and
        // order map, and only then the first request, which needs currentOrder and orderTypes.
        bindViews();
        bindListeners();
        setupRecyclerView();
        //服务器请求列表数据
        requestModels(currentPage, 10, false, currentOrder);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //还原默认的数据
        currentOrder = getResources().getString(R.string.menu_order);
        orderIndex = 0;
        // This undoes the addListener call made in onCreate, so network changes no longer reach
        // this finished activity.
        NetBroadcastReceiver.removeListener(this);
    }

    @Override
    protected void onResume() {
        // Only defers to the superclass. The list is not reloaded on return from the detail
        // screen.
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


}
