/*
 * Shows a paged, pull-to-refresh list of printable models fetched from the server, with a category
 * popup, an order popup, a search entry and a collect toggle on each item. Every request goes
 * through loadModels, which builds a query URL and hands the OkHttp response to messageHandler as
 * a Message whose what code picks the parsing branch on the main thread: 1 for model pages, 2 for
 * the category tree, 4 for collect results and 5 for failures. Paging, the chosen order, the order
 * index and several popup flags live in static fields, so they outlive one activity instance until
 * onDestroy resets some of them. onCreate runs initViews, setListeners and initData in that order,
 * because the header and footer views and orderValueMap must exist before the first request
 * returns.
 */
package com.brirevan.tdprinter.activities;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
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
import com.brirevan.tdprinter.base.BaseActivity;
import com.brirevan.tdprinter.common.StatusListener;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.model.FileNode;
import com.brirevan.tdprinter.model.PrintFileInfo;
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.receiver.NetBroadcastReceiver;
import com.brirevan.tdprinter.util.FileUtils;
import com.brirevan.tdprinter.util.NetworkUtils;
import com.brirevan.tdprinter.views.ClassificationPopupWindow;
import com.brirevan.tdprinter.views.ModelOrderPopupWindow;
import com.brirevan.tdprinter.views.SuperSwipeRefreshLayout;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模型库主界面
 */

public class ModelLibraryActivity extends BaseActivity implements View.OnClickListener, NetBroadcastReceiver.NetworkChangeListener, StatusListener, ViewItemListener {

    private LinearLayout backButton;    //返回按钮
    private RelativeLayout searchButton;    //搜索按钮

    private LinearLayout classifyButton;    //分类按钮
    private TextView classifyLabel; //分类标签
    private ImageView classifyArrow;    //分类箭头

    private LinearLayout orderButton;   //排序按钮
    /**
     * Static, so the open state is shared by every instance of this activity; onClick flips it
     * each time the order button is pressed, and the popup's dismiss listener clears it.
     */
    private static boolean orderPopupOpen = false; //排序弹窗窗口展开状态
    /**
     * Holds the visible order label, not the server value; loadModels turns it into the orderType
     * parameter through orderValueMap.
     */
    private static String currentOrder;    //当前选中的排序
    private TextView orderLabel;    //排序标签
    private ImageView orderArrow;   //排序箭头

    private RecyclerView recyclerView; //模型内容

    private List<PrintFileInfo> modelList; //模型列表数据
    private ModelClassificationDetailAdapter modelAdapter;  //模型列表适配器

    private List<FileNode> classificationList;  //模型分类数据(树结构)

    private SuperSwipeRefreshLayout refreshLayout;  //下拉刷新
    private LinearLayoutManager layoutManager;  //内容列表管理器

    private ProgressBar headerProgress; //刷新进度条
    private TextView headerText;    //刷新提示
    private ImageView headerArrow;  //刷新箭头

    private ProgressBar footerProgress; //加载更多进度条
    private TextView footerText;    //加载更多提示文本
    private ImageView footerArrow;  //加载更多箭头

    private RelativeLayout emptyLayout; //无数据布局
    private TextView emptyText; //无数据提示文本
    private TextView retryButton;   //重试按钮

    /**
     * Set from the "page" field of each successful list response; every load-more request asks for
     * currentPage + 1, and refreshes ask for page 1.
     */
    private static int currentPage = 1;    //当前列表页码
    /**
     * Set on every item click so the collect response (what == 4) knows which modelList entry to
     * flip.
     */
    private static int clickedPosition; //当前点击的位置
    private RelativeLayout networkBanner = null;    //断网提示条

    /**
     * Index into orderNameList that is handed to the order popup as the preselected row; onDestroy
     * resets it to 0.
     */
    private static int selectedTypeIndex = 0;
    /**
     * An empty string means no category filter, and requests then use code 1; any other value is
     * sent as a type id with code 3.
     */
    private String currentTypeId;
    private static boolean topCategoryOnly = false; //是否只筛选出一级分类
    /**
     * Guards against starting a second load-more while one is pending; it is cleared when a
     * load-more page arrives, on request failure and on JSON errors.
     */
    private static boolean loadingMore = false; //是否正在加载更多

    /**
     * Set to true by initData and to false by onStop.
     */
    private static boolean firstLoad; //是否第一次加载

    /**
     * Created on the thread that builds the activity, so handleMessage runs on the main thread and
     * may touch views; the OkHttp callbacks post here instead of updating the UI themselves.
     */
    private Handler messageHandler = new Handler() {    //处理异步消息

        @Override
        public void handleMessage(Message msg) {

            // Message.arg1 defaults to 0, and loadModels sets it to 1 only for load-more requests,
            // so 0 means refresh and 1 means append.
            int addItemCount = msg.arg1;    //是否为加载更多

            try {

                switch (msg.what) {

                    case 1: //下拉刷新或加载更多

                        String jsonString = msg.obj.toString();

                        // A refresh replaces the whole list, so old rows are dropped before
                        // parsing; a load-more keeps them and appends.
                        if (addItemCount == 0 && modelList.size() > 0) {
                            modelList.clear();
                        }

                        // The raw text is passed through FileUtils.normalizeJson before parsing,
                        // unlike the category and collect branches, which parse the text as it
                        // arrives.
                        JSONObject jsonObject = new JSONObject(FileUtils.normalizeJson(jsonString));
                        boolean success = jsonObject.getBoolean("success");
                        int totalItem = 0;
                        int itemCount = 0;

                        if (success) {

                            //刷新完成
                            finishRefresh();
                            finishLoadMore();

                            // Stores the page the server actually returned, so the next load-more
                            // asks for the page after it.
                            currentPage = jsonObject.getInt("page");

                            JSONArray rowsArray = jsonObject.getJSONArray("rows");
                            itemCount = rowsArray.length(); //当前数组对象长度(10或10以内)
                            totalItem = jsonObject.getInt("total");

                            // A non-empty page always shows the list; an empty page shows the
                            // empty layout only on refresh, so a load-more that returns nothing
                            // leaves the existing list on screen.
                            if (rowsArray.length() > 0) {
                                updateListVisibility(rowsArray.length());

                                for (int index = 0; index < rowsArray.length(); index++) {
                                    JSONObject jsonModel = rowsArray.getJSONObject(index);
                                    // Each row must carry all of these keys; a missing key throws
                                    // JSONException and lands in the catch block below, which
                                    // stops both spinners.
                                    PrintFileInfo model = new PrintFileInfo(jsonModel.getString("id"),
                                            jsonModel.getString("name"),
                                            jsonModel.getString("smallImagePath"),
                                            jsonModel.getString("collectionCount"),
                                            jsonModel.getString("downloadCount"),
                                            null,
                                            null,
                                            jsonModel.getString("description"),
                                            jsonModel.getBoolean("isCollected"),
                                            jsonModel.getString("createTime"),
                                            null,
                                            jsonModel.getString("modelStatus"),
                                            jsonModel.getString("userId"),
                                            jsonModel.getString("username"),
                                            jsonModel.getString("userAvatar"));
                                    modelList.add(model);
                                }
                            } else {
                                if (addItemCount != 1) {
                                    updateListVisibility(rowsArray.length());
                                }
                            }

                        } else {
                            //刷新完成
                            finishRefresh();
                            finishLoadMore();
                        }

                        // totalItem stays 0 when success is false, so the footer flag below is
                        // then true only if the list is also empty.
                        modelAdapter.setItems(modelList);
                        // The footer flag turns true once every row the server reports is loaded;
                        // for example, with total 23 it becomes true after pages of 10, 10 and 3
                        // bring the list to 23. The scroll listener reads this flag and stops
                        // asking for more pages.
                        modelAdapter.setShowFooter(modelList.size() == totalItem);

                        String isLoadedAll = modelList.size() == totalItem?"no":"yes";
                        Log.i("是否还有",isLoadedAll);
                        // A refresh redraws everything; an append notifies only the changed range
                        // so the list keeps its scroll position.
                        if (addItemCount == 0) {
                            //下拉刷新完成之后刷新列表
                            modelAdapter.notifyDataSetChanged();
                        } else {
                            if (itemCount > 0) {
                                // Example: 10 rows already shown and a page of 10 arrives, so the
                                // size is 20; item 9, the old last row, is marked changed and
                                // positions 10 to 19 are reported as inserted.
                                modelAdapter.notifyItemChanged(modelList.size() - itemCount - 1);
                                modelAdapter.notifyItemRangeInserted(modelList.size() - itemCount, itemCount);
                            } else {
                                // With itemCount 0 this becomes notifyItemRangeChanged(size - 1,
                                // 1), which redraws only the current last row.
                                modelAdapter.notifyItemRangeChanged(modelList.size() - itemCount - 1, 1);
                            }

                            // Cleared only on the append path, so another load-more can start once
                            // this page is shown.
                            loadingMore = false;

                        }

                        break;

                    case 2: //模型分类

                        String jsonString1 = msg.obj.toString();
                        Log.i("模型分类", jsonString1);

                        JSONObject jsonObject1 = new JSONObject(jsonString1);
                        boolean success1 = jsonObject1.getBoolean("success");

                        if (success1) {
                            // The tree is rebuilt from scratch on each successful response, so
                            // repeated loads do not duplicate categories.
                            if (classificationList.size() > 0) {
                                classificationList.clear();
                            }

                            JSONObject rowsObject = jsonObject1.getJSONObject("rows");
                            JSONArray modelTypesArray = rowsObject.getJSONArray("modelTypes");

                            if (modelTypesArray.length() > 0) {

                                //默认显示全部分类
                                FileNode allMenu = new FileNode(getResources().getString(R.string.label_model_all), null, null);
                                classificationList.add(allMenu);

                                for (int i = 0; i < modelTypesArray.length(); i++) {

                                    JSONObject typeObject = modelTypesArray.getJSONObject(i);
                                    // Every top-level category gets a leading "all" child that
                                    // carries the parent's own id, so picking it filters by the
                                    // whole top-level type.
                                    FileNode noChild = new FileNode(getResources().getString(R.string.label_all), typeObject.getString("id"), null);
                                    Log.i("全部的选项", typeObject.getString("id"));

                                    JSONArray childrenArray = typeObject.getJSONArray("children");
                                    List<FileNode> childrenList = new ArrayList<>();    //所有的二级类型
                                    childrenList.add(noChild);
                                    if (childrenArray.length() > 0) {

                                        for (int j = 0; j < childrenArray.length(); j++) {
                                            JSONObject childObject = childrenArray.getJSONObject(j);
                                            FileNode fileNode = null;   //二级列表
                                            // The locale is read for each child so the node label
                                            // follows the device country: a country code
                                            // containing "CN" uses "name", and any other uses
                                            // "enName".
                                            Locale locale = getResources().getConfiguration().locale;
                                            String country = locale.getCountry();
                                            if (country.contains("CN")) {
                                                //是中国大陆显示中文
                                                fileNode = new FileNode(childObject.getString("name"), childObject.getString("id"), null);
                                            } else {
                                                //其它国家显示英文
                                                fileNode = new FileNode(childObject.getString("enName"), childObject.getString("id"), null);
                                            }
                                            childrenList.add(fileNode);
                                        }

                                    }

                                    FileNode fileNode = null;
                                    // The top-level label follows the same country rule as its
                                    // children; the node keeps its child list, which always holds
                                    // at least the leading "all" entry.
                                    Locale locale = getResources().getConfiguration().locale;
                                    String country = locale.getCountry();
                                    if (country.contains("CN")) {
                                        //是中国大陆显示中文
                                        fileNode = new FileNode(typeObject.getString("name"), typeObject.getString("id"), childrenList);
                                    } else {
                                        //其它国家显示英文
                                        fileNode = new FileNode(typeObject.getString("enName"), typeObject.getString("id"), childrenList);
                                    }

                                    classificationList.add(fileNode);

                                }
                            }
                        }

                        break;

                    case 4: //收藏或取消收藏

                        String jsonString2 = msg.obj.toString();
                        JSONObject jsonObject2 = new JSONObject(jsonString2);
                        boolean success2 = jsonObject2.getBoolean("success");

                        if (success2) {

                            // The clicked entry's isDirectory flag is flipped in place; both
                            // branches show the same success toast.
                            if (modelList.get(clickedPosition).isDirectory()) {
                                modelList.get(clickedPosition).setDirectory(false);
                                Toast.makeText(ModelLibraryActivity.this, getResources().getString(R.string.toast_operate_collected_success), Toast.LENGTH_SHORT).show();
                            } else {
                                modelList.get(clickedPosition).setDirectory(true);
                                Toast.makeText(ModelLibraryActivity.this, getResources().getString(R.string.toast_operate_collected_success), Toast.LENGTH_SHORT).show();
                            }

                            //收藏完成,刷新当前列表
                            if (currentTypeId.length() == 0) {
                                loadModels(1, 1, 10, currentTypeId, false, topCategoryOnly, currentOrder);
                            } else {
                                loadModels(3, 1, 10, currentTypeId, false, topCategoryOnly, currentOrder);
                            }


                        } else {
                            Toast.makeText(ModelLibraryActivity.this, getResources().getString(R.string.toast_operate_collected_fail), Toast.LENGTH_SHORT).show();
                        }

                        break;

                    // Shared by every network failure; it stops both spinners and clears the
                    // load-more guard so the user can try again.
                    case 5: //请求失败

                        //刷新完成
                        finishRefresh();
                        finishLoadMore();

                        Toast.makeText(ModelLibraryActivity.this, getResources().getString(R.string.toast_request_fail), Toast.LENGTH_SHORT).show();
                        loadingMore = false;
                        // The no-network text and retry button appear only when nothing is shown
                        // yet; updateListVisibility resets that text first, so this order of calls
                        // matters.
                        if (modelList.isEmpty()) {
                            updateListVisibility(0);
                            emptyText.setText(getResources().getString(R.string.label_no_network));
                            retryButton.setVisibility(View.VISIBLE);
                        }
                        break;

                    default:
                        break;
                }
            } catch (JSONException e) {
                // Any malformed response lands here, resetting the same state as a failure so the
                // spinners and the load-more guard do not stay stuck.
                e.printStackTrace();
                finishRefresh();
                finishLoadMore();
                loadingMore = false;
                modelAdapter.notifyDataSetChanged();
                Toast.makeText(ModelLibraryActivity.this, getResources().getString(R.string.toast_request_fail), Toast.LENGTH_SHORT).show();
            }


        }

    };

    //判断recyclerView是否滑到底部
    public static boolean isAtBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;

        // True once the visible extent plus the scrolled offset reaches the full content height;
        // for example, extent 800 plus offset 1200 against range 2000 counts as the bottom. A null
        // view counts as not at the bottom.
        return recyclerView.computeVerticalScrollExtent() +
                recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange();
    }

    /**
     * Shows the list for a positive count and the empty layout for zero, and always hides the
     * retry button and restores the no-data text; callers that want the no-network state must
     * override the text afterwards.
     */
    private void updateListVisibility(int dataLength) {

        retryButton.setVisibility(View.GONE);
        emptyText.setText(getResources().getString(R.string.label_no_data));

        if (dataLength > 0) {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the load-more footer and keeps its progress bar, arrow and text in fields that
     * finishLoadMore and the push listener use later, so it must run before any request completes.
     */
    private View createFooterView() {
        View footerView = LayoutInflater.from(refreshLayout.getContext()).inflate(R.layout.layout_loading_more, null);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.progress_bottom);
        footerArrow = (ImageView) footerView.findViewById(R.id.arrow_bottom);
        footerText = (TextView) footerView.findViewById(R.id.text_loading_more);

        footerProgress.setVisibility(View.GONE);
        footerArrow.setVisibility(View.VISIBLE);
        footerArrow.setImageResource(R.drawable.layer_arrow_refresh);
        footerText.setText(R.string.label_pull_up);

        return footerView;
    }

    /**
     * Inflates the pull-to-refresh header and keeps its progress bar, text and arrow in fields
     * that finishRefresh and the pull listener use later.
     */
    private View createHeaderView() {
        View headerView = LayoutInflater.from(refreshLayout.getContext()).inflate(R.layout.layout_refresh_header, null);
        headerProgress = (ProgressBar) headerView.findViewById(R.id.refresh_header_progress_bar);
        headerText = (TextView) headerView.findViewById(R.id.refresh_header_text_view);
        headerText.setText(R.string.label_pull_down);
        headerArrow = (ImageView) headerView.findViewById(R.id.refresh_header_arrow_image_view);
        headerArrow.setVisibility(View.VISIBLE);
        headerArrow.setImageResource(R.drawable.layer_arrow_refresh);
        headerProgress.setVisibility(View.GONE);

        return headerView;
    }

    private void openNetworkSettings() {
        Intent intent;
        // Devices newer than HONEYCOMB_MR2 open the general settings screen; older ones open the
        // wireless settings screen.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            intent = new Intent(Settings.ACTION_SETTINGS);
        } else {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        }
        startActivity(intent);
    }

    /**
     * Ends the pull-to-refresh animation and hides the header spinner; it is called after every
     * response, refresh or not.
     */
    private void finishRefresh() {
        refreshLayout.setRefreshing(false);
        headerProgress.setVisibility(View.GONE);
    }

    /**
     * Restores the footer to its idle arrow state and ends the layout's load-more mode.
     */
    private void finishLoadMore() {
        footerArrow.setVisibility(View.VISIBLE);
        footerProgress.setVisibility(View.GONE);
        refreshLayout.setLoadMore(false);
    }

    /**
     * Maps each localized order label to the value the server expects for orderType, so loadModels
     * can only build the order parameter after this map exists.
     */
    private Map<String, String> orderValueMap; //排序类型映射
    /**
     * Row order here sets the indexes that selectedTypeIndex refers to: latest is 0, most
     * collected is 1 and most downloaded is 2.
     */
    private List<String> orderNameList; //排序名字列表

    /**
     * Builds the order tables and data lists once, wires the adapter, fires the first list and
     * category requests, and installs the scroll listener that drives automatic paging.
     */
    private void initData() {

        //初始化排序的名字和值
        if (orderValueMap == null) {
            orderValueMap = new HashMap<>();
            orderValueMap.put(getResources().getString(R.string.order_latest), "latest");
            orderValueMap.put(getResources().getString(R.string.order_most_collected), "atmostcollected");
            orderValueMap.put(getResources().getString(R.string.order_most_downloaded), "atmostdownload");
        }

        if (orderNameList == null) {
            orderNameList = new ArrayList<>();
            orderNameList.add(getResources().getString(R.string.order_latest));
            orderNameList.add(getResources().getString(R.string.order_most_collected));
            orderNameList.add(getResources().getString(R.string.order_most_downloaded));
        }

        // Every new instance starts with the latest order, whatever value the static field kept
        // from before.
        currentOrder = getResources().getString(R.string.order_latest);

        //初始化数据源
        if (modelList == null) {
            modelList = new ArrayList<>();
        }

        if (classificationList == null) {
            classificationList = new ArrayList<>();
        }

        // AppContext.childDirName holds the classify label shown after the category popup closes;
        // it starts as "all models".
        AppContext.childDirName = getResources().getString(R.string.label_model_all);

        // The adapter is given the same list object that the handler clears and fills, so setItems
        // and the notify calls act on shared data.
        modelAdapter = new ModelClassificationDetailAdapter(this, modelList);
        modelAdapter.setItemClickListener(this);

        //初始化内容列表
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(modelAdapter);

        //加载模型列表
        loadModels(1, 1, 10, "", false, topCategoryOnly, currentOrder);

        //加载分类列表
        loadModels(2, 0, 0, "", false, topCategoryOnly, currentOrder);

        // Set after the two requests, which take their type id from their own argument rather than
        // from this field.
        currentTypeId = "";

        firstLoad = true;

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Drag-to-bottom paging runs only while more rows remain (the footer flag is
                // false) and no load-more is pending.
                if (!modelAdapter.isShowFooter() && !loadingMore) {
                    //判断是否滑动到底部
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING && isAtBottom(recyclerView)) {
                        loadingMore = true;
                        modelAdapter.setShowFooter(false);
                        // Redraws the last row before the next page is requested with code 3.
                        modelAdapter.notifyItemChanged(modelList.size() - 1);

                        loadModels(3, currentPage + 1, 10, currentTypeId, true, topCategoryOnly, currentOrder);
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //判断是否滑动到底部
                if (isAtBottom(recyclerView)) {

                    //防止多次滑动
                    if (loadingMore || dy == 0) return;
                    loadingMore = true;

                    // With no category chosen, the next page uses the unfiltered code 1 endpoint;
                    // otherwise the filtered code 3 endpoint is used below.
                    if (currentTypeId.length() == 0) {
                        loadModels(1, currentPage + 1, 10, currentTypeId, true, topCategoryOnly, currentOrder);
                        return;
                    }

                    Log.i("是否滚动", dy == 0 ? "no" : "yes");

                    loadModels(3, currentPage + 1, 10, currentTypeId, true, topCategoryOnly, currentOrder);
                }

            }
        });

    }

    /**
     * Looks up the views in the content layout; the header and footer are created here, before
     * setListeners, because the pull and push callbacks write into their text and arrow fields.
     */
    private void initViews() {

        backButton = (LinearLayout) findViewById(R.id.btn_back);
        // The view with id btn_collect is the search entry, as its handling in onClick shows.
        searchButton = (RelativeLayout) findViewById(R.id.btn_collect);

        classifyButton = (LinearLayout) findViewById(R.id.btn_classify);
        classifyLabel = (TextView) findViewById(R.id.tv_classify);
        classifyArrow = (ImageView) findViewById(R.id.siv_classify);

        orderButton = (LinearLayout) findViewById(R.id.btn_order);
        orderLabel = (TextView) findViewById(R.id.tv_order);
        orderArrow = (ImageView) findViewById(R.id.siv_order);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        refreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        refreshLayout.setHeaderView(createHeaderView());    //添加刷新头部
        refreshLayout.setFooterView(createFooterView());    //添加加载更多尾部

        // Passed true to setTargetScrollWithLayout of the custom refresh layout.
        refreshLayout.setTargetScrollWithLayout(true);

        emptyLayout = (RelativeLayout) findViewById(R.id.layout_no_data);
        emptyLayout.setVisibility(View.GONE);
        emptyText = (TextView) findViewById(R.id.tv_no_data);
        retryButton = (TextView) findViewById(R.id.btn_retry);

    }

    private void setListeners() {

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        classifyButton.setOnClickListener(this);
        orderButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        // Pulling down and releasing reloads page 1 with the current category and order; the
        // response arrives with arg1 0 and replaces the list.
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

            @Override
            public void onRefresh() {

                //加载数据
                headerText.setText(R.string.label_loading);
                headerArrow.setVisibility(View.GONE);
                headerProgress.setVisibility(View.VISIBLE);

                if (currentTypeId.length() == 0) {
                    loadModels(1, 1, 10, currentTypeId, false, topCategoryOnly, currentOrder);
                } else {
                    loadModels(3, 1, 10, currentTypeId, false, topCategoryOnly, currentOrder);
                }

            }

            @Override
            public void onPullEnable(boolean isPulledFar) {
                // Past the trigger distance the arrow turns 180 degrees and the text changes to
                // release-to-refresh.
                headerText.setText(isPulledFar ? R.string.label_release_refresh : R.string.label_pull_down);
                headerArrow.setVisibility(View.VISIBLE);
                headerArrow.setRotation(isPulledFar ? 180 : 0);
            }

            @Override
            public void onPullDistance(int dy) {

            }

        });

        // Pushing up at the end asks for currentPage + 1 with arg1 1, so the handler appends rows
        // instead of replacing them.
        refreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {

                footerText.setText(R.string.label_loading_more);
                footerArrow.setVisibility(View.GONE);
                footerProgress.setVisibility(View.VISIBLE);

                if (currentTypeId.length() == 0) {
                    loadModels(1, currentPage + 1, 10, currentTypeId, true, topCategoryOnly, currentOrder);
                } else {
                    loadModels(3, currentPage + 1, 10, currentTypeId, true, topCategoryOnly, currentOrder);
                }

            }

            @Override
            public void onPushEnable(boolean isPulledFar) {
                footerText.setText(isPulledFar ? R.string.label_release_load_more : R.string.label_pull_load_more);
                footerArrow.setVisibility(View.VISIBLE);
                // The footer arrow uses the opposite rotation to the header: 0 when pushed far
                // enough and 180 otherwise.
                footerArrow.setRotation(isPulledFar ? 0 : 180);
            }

            @Override
            public void onPushDistance(int dy) {

            }
        });

    }

    @Override
    public void onObjectClick(View view, Object object, int position) {

    }

    /**
     * Receives item clicks from the adapter, where string is the model id; the clicked view's id
     * decides between toggling the collect state and opening the detail screen.
     */
    @Override
    public void onStringClick(View view, String string, int position) {

        clickedPosition = position;

        switch (view.getId()) {

            case R.id.listitem_model_classification_favorite:

                Log.i("点击了收藏", "yes");

                // An empty title on the current user is treated as not logged in, and no request
                // is sent.
                if (AppContext.currentUser.getTitle().isEmpty()) {

                    Toast.makeText(ModelLibraryActivity.this, getResources().getString(R.string.toast_collect_not_login), Toast.LENGTH_SHORT).show();

                } else {

                    FormBody.Builder formBuilder = new FormBody.Builder();
                    formBuilder.add("userId", AppContext.currentUser.getTitle())
                            .add("modelId", string);

                    // The server answer comes back on a background thread and is posted as what 4,
                    // or as what 5 on failure, so the toast and list reload happen on the main
                    // thread.
                    HttpUtil.postForm(this, formBuilder, "/mobile/operatecollection", new Callback() {

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {

                            String jsonString = response.body().string();
                            Message message = new Message();
                            message.obj = jsonString;
                            message.what = 4;
                            messageHandler.sendMessage(message);
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            Message message = new Message();
                            message.obj = "";
                            message.what = 5;
                            messageHandler.sendMessage(message);
                        }
                    });

                }

                break;

            case R.id.listitem_model_classification_background:

                // Opens the detail screen for the tapped model, passing its id as the "modelId"
                // extra.
                Intent intent = new Intent(this, ModelDetailsActivity.class);
                intent.putExtra("modelId", string);
                startActivity(intent);

                break;

        }

    }

    /**
     * Receives a selection from a popup: typeName is stored as the current order label and its
     * first matching position in orderNameList becomes the preselected order index, while typeId
     * and the top-level flag become the new filter. The list then reloads from page 1.
     */
    @Override
    public void onStatusChanged(String typeId, String typeName, boolean isTopCategory) {

        Log.i("id和类型", typeId + typeName);

        for (int index = 0; index < orderNameList.size(); index++) {
            // Matching uses contains, so the first order label that includes typeName wins; if
            // none matches, selectedTypeIndex keeps its old value.
            if (orderNameList.get(index).contains(typeName)) {
                selectedTypeIndex = index;
                break;
            }
        }

        currentTypeId = typeId;
        currentOrder = typeName;
        topCategoryOnly = isTopCategory;
        if (currentTypeId.length() == 0) {
            loadModels(1, 1, 10, typeId, false, topCategoryOnly, currentOrder);
        } else {
            loadModels(3, 1, 10, typeId, false, topCategoryOnly, currentOrder);
        }
    }

    /**
     * Called by NetBroadcastReceiver when connectivity drops; the banner stays until onConnected
     * hides it.
     */
    @Override
    public void onDisconnected() {
        networkBanner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnected() {
        networkBanner.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_collect:  //搜索按钮

                startActivity(new Intent(ModelLibraryActivity.this, SearchActivity.class));

                break;

            case R.id.btn_classify: //分类按钮

                // A new popup is built on each click from the current category tree, which is
                // empty until the what 2 response has arrived.
                ClassificationPopupWindow classifyWindow = new ClassificationPopupWindow(this, classificationList, currentOrder);
                classifyWindow.setListener(this);

                //设置背景
                WindowManager.LayoutParams params1 = getWindow().getAttributes();
                // Dims the whole window to half opacity while the popup is open; the dismiss
                // listener sets alpha back to 1.
                params1.alpha = 0.5f;
                getWindow().setAttributes(params1);
                classifyWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        //背景色恢复
                        WindowManager.LayoutParams params1 = getWindow().getAttributes();
                        params1.alpha = 1f;
                        getWindow().setAttributes(params1);
                        // The label is read from AppContext.childDirName when the popup closes, so
                        // the popup must update that value for the new name to appear.
                        classifyLabel.setText(AppContext.childDirName);
                        ObjectAnimator.ofFloat(classifyArrow, "rotation", 180f, 0f).setDuration(500).start();
                        AppContext.classifyPopupShowing = false;
                    }
                });
                classifyWindow.showAt(classifyButton);
                // AppContext.classifyPopupShowing is a global flag, so the arrow direction depends
                // on its value as well as on this click.
                if (!AppContext.classifyPopupShowing) {
                    ObjectAnimator.ofFloat(classifyArrow, "rotation", 0f, 180f).setDuration(500).start();
                    AppContext.classifyPopupShowing = true;
                } else {
                    ObjectAnimator.ofFloat(classifyArrow, "rotation", 180f, 0f).setDuration(500).start();
                    AppContext.classifyPopupShowing = false;
                }
                break;

            case R.id.btn_order:    //排序按钮

                // The popup receives the order labels, the preselected index and the current
                // filter, and reports the choice back through onStatusChanged.
                ModelOrderPopupWindow orderWindow = new ModelOrderPopupWindow(this, orderNameList, selectedTypeIndex, currentTypeId, topCategoryOnly);
                orderWindow.setListener(this);

                //设置背景
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 0.5f;
                getWindow().setAttributes(params);
                orderWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        //背景色恢复
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        params.alpha = 1f;
                        getWindow().setAttributes(params);
                        // The label shows currentOrder, which onStatusChanged sets to the chosen
                        // name before the popup closes.
                        orderLabel.setText(currentOrder);
                        ObjectAnimator.ofFloat(orderArrow, "rotation", 180f, 0f).setDuration(500).start();
                        orderPopupOpen = false;
                    }
                });
                orderWindow.toggle(classifyButton);
                // The arrow turns up on opening and back down on a second press; orderPopupOpen
                // tracks which of the two to play.
                if (!orderPopupOpen) {
                    ObjectAnimator.ofFloat(orderArrow, "rotation", 0f, 180f).setDuration(500).start();
                    orderPopupOpen = true;
                } else {
                    ObjectAnimator.ofFloat(orderArrow, "rotation", 180f, 0f).setDuration(500).start();
                    orderPopupOpen = false;
                }
                break;

            case R.id.btn_retry:

                // Shows the reloading text while page 1 is requested again, choosing code 1
                // without a category and code 3 with one.
                retryButton.setVisibility(View.GONE);
                emptyText.setText(getResources().getString(R.string.label_reloading));
                int requestCode = 3;
                if (currentTypeId.length() == 0) {
                    requestCode = 1;
                }
                loadModels(requestCode, 1, 10, currentTypeId, false, topCategoryOnly, currentOrder);
                break;

            case R.id.tv_net_setting:
                openNetworkSettings();
                break;

            default:
                break;


        }
    }

    /**
     * Wires the layout, the network banner and the receiver, then builds the views, listeners and
     * data in the order the handler depends on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_model_library);

        // The banner is looked up inside the layout_banner container, so the container must hold a
        // view with id tv_net_setting.
        networkBanner = (RelativeLayout) findViewById(R.id.layout_banner).findViewById(R.id.tv_net_setting);

        netReceiver = new NetBroadcastReceiver();
        // Registers this activity with both the static listener list and the receiver instance;
        // onDestroy removes it from the static list.
        NetBroadcastReceiver.addListener(this);
        netReceiver.registerListener(this);

        // Sets the banner for the state at startup; later changes arrive through onConnected and
        // onDisconnected.
        if (NetworkUtils.isNetworkAvailable(this)) {
            networkBanner.setVisibility(View.GONE);
        } else {
            networkBanner.setVisibility(View.VISIBLE);
        }

        initViews();
        setListeners();
        initData();

        if (!firstLoad) {

            loadModels(2, 0, 0, "", false, topCategoryOnly, currentOrder);

            int requestCode = 3;
            String typeId;
            boolean isTopLevel;
            String order = currentOrder;   //默认最新

            if (currentTypeId.length() == 0) {
                requestCode = 1;
                typeId = "";
                isTopLevel = topCategoryOnly;

            } else {
                typeId = currentTypeId;
                isTopLevel = topCategoryOnly;
            }
            // Restores the saved filter: code 1 with an empty type id when no category is chosen,
            // otherwise code 3 with the saved id and top-level flag.
            loadModels(requestCode, 1, 10, typeId, false, isTopLevel, order);
        } else {

            currentOrder = getResources().getString(R.string.order_latest);
        }

    }


    private NetBroadcastReceiver netReceiver;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks that the activity has been in the background at least once.
        firstLoad = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets shared AppContext state and the static order fields so the next instance starts
        // from "latest" at index 0, and removes this activity from the receiver's static list.
        AppContext.loadedCount = 0;
        AppContext.totalCount = 0;
        AppContext.childDirName = getString(R.string.label_all_printer);
        currentOrder = getResources().getString(R.string.order_latest);
        selectedTypeIndex = 0;
        NetBroadcastReceiver.removeListener(this);
    }

    /**
     * 加载模型列表
     *
     * @param requestCode        加载最新或收藏最多的模型为1,获取模型分类为2,按分类加载模型为3
     * @param currentPage        请求的页码
     * @param rowsForEverypage   每页返回的数据条数
     * @param modelTypeId        筛选模型的类型(参数为空时请求所有模型)
     * @param loadMore           是否加载更多
     * @param isFirstLevelCatrgory 是否是一级模型分类
     */
    private void loadModels(final int requestCode, int currentPage, int rowsForEverypage, String modelTypeId,
                            final boolean loadMore, boolean isFirstLevelCatrgory, String orderType) {

        // Assembles the query string by hand: the first parameter takes "?" and later ones take
        // "&". Example: a user id U, page 2, 10 rows, second-level type T and the latest order
        // give "?userId=U&page=2&rows=10&secondModelTypeId=T&orderType=latest".
        String userId = "";
        String pageString = "";
        String rowsString = "";
        String modelTypeString = "";
        String orderString = "";

        // Without a logged-in user the page becomes the first parameter, so the query starts with
        // "?page=".
        if (AppContext.currentUser != null && AppContext.currentUser.getTitle().length() > 0) {
            userId = "?userId=" + AppContext.currentUser.getTitle();
            pageString = "&page=" + currentPage;
        } else {
            pageString = "?page=" + currentPage;
        }

        rowsString = "&rows=" + rowsForEverypage;

        // A top-level filter always adds firstModelTypeId, even with an empty id; a second-level
        // id is added only when it is non-empty, so an empty id means no type filter.
        if (isFirstLevelCatrgory) {
            modelTypeString = "&firstModelTypeId=" + modelTypeId;
        } else {
            if (modelTypeId.length() != 0) {
                modelTypeString = "&secondModelTypeId=" + modelTypeId;
            }
        }

        // The order value comes from looking up the currentOrder field's label in orderValueMap.
        orderString = "&orderType=" + orderValueMap.get(currentOrder);

        String url = "";

        if (requestCode == 1) {

            url = "/mobile/listlatestormostcollectionmodels" + userId + pageString + rowsString + modelTypeString + orderString;

        } else if (requestCode == 2) {

            // The category request carries only the user id, so without a user it has no query
            // string at all.
            url = "/mobile/listmodellibrary" + userId;

        } else {

            url = "/mobile/listmodels" + userId + pageString + rowsString + modelTypeString + orderString;

        }

        // The callback runs on an OkHttp worker thread, so it only reads the body and posts a
        // Message; all parsing and view updates happen in messageHandler.
        HttpUtil.getWithLocale(url, new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String jsonString = response.body().string();

                Message message = new Message();
                message.obj = jsonString;

                // Codes 1 and 3 both map to what 1, so every model list response is parsed by the
                // same branch.
                if (requestCode == 1 || requestCode == 3) {
                    message.what = 1;
                } else if (requestCode == 2) {
                    message.what = 2;
                } else if (requestCode == 3) {
                    message.what = 3;
                }

                // arg1 stays at its default of 0 for refreshes, which tells the handler to clear
                // the list before adding rows.
                if (loadMore) {
                    message.arg1 = 1;   //标记为加载更多
                }

                messageHandler.sendMessage(message);
            }

            @Override
            public void onFailure(Call call, IOException e) {

                // Any transport failure is posted as what 5 with an empty body, whichever request
                // code started it.
                Message message = new Message();
                message.obj = "";
                message.what = 5;
                messageHandler.sendMessage(message);
            }
        });

    }

}
