/*
 * Shows one feature topic and a paged list of its models, fetched from the server in either the
 * latest or the most-collected order. onCreate sets up views, then listeners, then data; initData
 * reads the topic from the intent and requests page one. List requests from loadModels and the
 * collect toggle run in OkHttp callbacks that only post Messages to the handler. The handler
 * parses the JSON into modelList, resets the pull-to-refresh and load-more indicators, and
 * switches between the list and the empty/retry layout. The page and orderType fields are shared
 * by the refresh, load-more, tab and retry paths, and each path sets them before calling
 * loadModels.
 */
package com.brirevan.tdprinter.activities;

import android.content.Intent;
import android.graphics.Color;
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
import com.brirevan.tdprinter.base.BaseActivity;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.model.FeatureTopic;
import com.brirevan.tdprinter.model.PrintFileInfo;
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.util.FileUtils;
import com.brirevan.tdprinter.views.SuperSwipeRefreshLayout;

import de.hdodenhof.circleimageview.CircleImageView;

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

public class TopicDetailAcitivty extends BaseActivity implements View.OnClickListener, ViewItemListener {
    //  控件
    private ImageView backButton;
    private CircleImageView topicImage;
    private TextView titleText;
    private TextView summaryText;
    private TextView detailText;

    //  分类
    private LinearLayout latestTab;
    private ImageView latestIcon;
    private TextView latestLabel;
    private LinearLayout hotTab;
    private ImageView hotIcon;
    private TextView hotLabel;

    //  适配器
    private ModelClassificationDetailAdapter adapter;
    //  布局
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    /**
     * The header and footer child views come from createHeaderView and createFooterView, not from
     * the activity layout; the two reset methods depend on these fields being set.
     */
    private ProgressBar headerProgress;
    private TextView headerText;
    private ImageView headerArrow;
    private ProgressBar footerProgress;
    private TextView footerText;
    private ImageView footerArrow;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private TextView retryButton;

    //  数据
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * Maps the localized tab labels to the order keys sent to the server, "latest" and
     * "atmostcollected"; every lookup uses the current resource strings as keys.
     */
    private Map<String, String> orderTypeMap;
    /**
     * One list shared with the adapter: first-page responses clear and refill it, and load-more
     * responses append to it.
     */
    private List<PrintFileInfo> modelList;
    private FeatureTopic topicDetail;

    /**
     * Server order key sent as orderType; it is set from orderTypeMap in initData and on tab
     * clicks.
     */
    private String orderType;
    /**
     * Page counter for list requests; refresh, tab and retry reset it to 1, load-more adds 1
     * before requesting, and each successful response overwrites it with the server's page.
     */
    private int page;

    /**
     * Static, so it is shared by every instance of this activity; the collect response indexes
     * modelList with it, so it must still match the clicked row when that response arrives.
     */
    private static int selectedPosition;

    /**
     * Does the UI side of every network result, since the callbacks only post here. Codes: 1 is a
     * list response (arg1 1 for load-more), 2 is a list failure, 4 is a collect response and 5 is
     * a collect failure.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // updateListState(0) runs first because it hides retry and sets the no-data text;
                // the two lines after it override both to show the retry state.
                case 5:
                    resetRefreshState();
                    resetLoadMoreState();
                    Toast.makeText(TopicDetailAcitivty.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    updateListState(0);
                    emptyText.setText(getResources().getString(R.string.click_to_retry));
                    retryButton.setVisibility(View.VISIBLE);
                    break;

                case 4:
                    String model = msg.obj.toString();
                    try {
                        JSONObject responseJson = new JSONObject(model);

                        // On success the item's directory flag is flipped and page one is reloaded
                        // in the current order; as a non-load-more request, that reload clears and
                        // rebuilds modelList.
                        if (responseJson.getBoolean("success")) {
                            //  收藏成功/取消收藏成功，修改列表信息，刷新列表，给出Toast提示信息。
                            if (modelList.get(selectedPosition).isDirectory()) {
                                modelList.get(selectedPosition).setDirectory(false);
                                Toast.makeText(TopicDetailAcitivty.this, getResources().getString(R.string.collect_success), Toast.LENGTH_SHORT).show();
                                loadModels(1, 10, orderType, false);
                            } else {
                                modelList.get(selectedPosition).setDirectory(true);
                                Toast.makeText(TopicDetailAcitivty.this, getResources().getString(R.string.collect_success), Toast.LENGTH_SHORT).show();
                                loadModels(1, 10, orderType, false);
                            }
                        } else {
                            // A false success leaves both the list and the item's flag unchanged.
                            Toast.makeText(TopicDetailAcitivty.this, getResources().getString(R.string.collect_failed), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // A failed list request hides the whole list and offers retry, whether it came
                // from a refresh, a tab change or a load-more.
                case 2:
                    resetRefreshState();
                    resetLoadMoreState();
                    // 显示网络错误页面
                    emptyLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    // 修改文本
                    emptyText.setText(getResources().getString(R.string.click_to_retry));
                    // 显示重试按钮
                    retryButton.setVisibility(View.VISIBLE);
                    Toast.makeText(TopicDetailAcitivty.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    break;

                case 1:
                    //  请求成功，解析数据并显示。
                    String result = msg.obj.toString();
                    Log.i("专题数据", result);
                    // arg1 0 marks a first-page request, so old rows are cleared before parsing;
                    // because this happens before the JSON is read, a first-page response that
                    // fails to parse leaves the list empty.
                    if (msg.arg1 == 0) {
                        if (modelList.size() > 0) {
                            modelList.clear();
                        }
                    }
                    try {
                        //解码
                        String realResult = FileUtils.normalizeJson(result);
                        JSONObject responseJson = new JSONObject(realResult);
                        if (responseJson.getBoolean("success")) {
                            resetRefreshState();
                            resetLoadMoreState();
                            // The server's page replaces the local counter, so the next load-more
                            // adds 1 to what the server reported.
                            page = responseJson.getInt("page");
                            //  更新信息
                            JSONArray array = responseJson.getJSONArray("rows");
                            // A non-empty batch makes the list visible. A missing key in any row
                            // throws JSONException, which lands in the catch below, and the rows
                            // added before it are kept.
                            if (array.length() > 0) {
                                updateListState(array.length());
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject item = array.getJSONObject(i);
                                    modelList.add(new PrintFileInfo(item.getString("id"), item.getString("name"), item.getString("smallImagePath"),
                                            item.getString("collectionCount"), item.getString("downloadCount"), null, null, item.getString("description"), item.getBoolean("isCollected"),
                                            item.getString("createTime"), null, item.getString("modelStatus"),
                                            item.getString("userId"), item.getString("username"), item.getString("userAvatar")));
                                }
                            } else {
                                // Empty rows on a load-more keep the existing list and only show a
                                // toast; empty rows on a first-page request switch to the empty
                                // layout.
                                if (msg.arg1 == 1) {
                                    //  弹框提示，已经没数据了
                                    Toast.makeText(TopicDetailAcitivty.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                                } else {
                                    updateListState(array.length());
                                }
                            }
                        } else {
                            // A false success only stops the indicators; the list is then redrawn
                            // as it stands, which is empty after a first-page request.
                            resetRefreshState();
                            resetLoadMoreState();
                        }
                        // setItems receives the same modelList that was passed to the adapter's
                        // constructor, and notifyDataSetChanged redraws it.
                        adapter.setItems(modelList);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        // Parsing failed: both indicators are stopped so the user can pull again,
                        // and the list redraws whatever modelList holds.
                        e.printStackTrace();
                        resetRefreshState();
                        resetLoadMoreState();
                        adapter.setItems(modelList);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    //  请求专题下的模型列表
    private void loadModels(final int queryPage, final int rows, final String orderType, final boolean isLoadMore) {
        // The query is built by concatenation. For example, page 2, rows 10, order latest, user u
        // and feature f give
        // "/mobile/listmodelsbyfeature?page=2&rows=10&orderType=latest&userId=u&featureId=f" after
        // the base URL.
        String str = "?page=" + queryPage;
        String str_rows = "&rows=" + rows;
        String oType = "&orderType=" + orderType;
        String userId = "";
        // userId is sent only when a current user exists and its title is non-empty; otherwise the
        // parameter is left out.
        if (AppContext.currentUser != null) {
            if (AppContext.currentUser.getTitle().length() > 0) {
                userId = "&userId=" + AppContext.currentUser.getTitle();
            }
        }
        // Requires topicDetail, so initData must set it before the first call.
        String fId = "&featureId=" + topicDetail.getId();
        Log.i("是否请求", HttpUtil.getBaseUrl() + "/mobile/listmodelsbyfeature" + str + str_rows + oType + userId + fId);
        HttpUtil.getWithLocale(HttpUtil.getBaseUrl() + "/mobile/listmodelsbyfeature" + str + str_rows + oType + userId + fId,
                new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Message message = new Message();
                        message.obj = result;
                        message.what = 1;
                        // isLoadMore travels as arg1 so the handler knows whether to append to
                        // modelList or replace it.
                        if (isLoadMore) {
                            message.arg1 = 1;
                        }
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(Call call, IOException e1) {
                        // Any transport failure becomes code 2, the full-screen retry state.
                        handler.sendEmptyMessage(2);
                    }
                });
    }

    //  分类选中状态
    private void updateTabs(int status) {
        // 1 selects the latest tab and 2 the most-collected tab. The selected tab turns green,
        // rgb(0, 170, 136), and the other turns black; any other value changes nothing.
        switch (status) {
            case 1:
                latestIcon.setImageResource(R.mipmap.goodtab_selected);
                latestLabel.setTextColor(Color.rgb(0, 170, 136));
                hotIcon.setImageResource(R.mipmap.goodtab_normal);
                hotLabel.setTextColor(Color.rgb(0, 0, 0));
                break;
            case 2:
                latestIcon.setImageResource(R.mipmap.goodtab_normal);
                latestLabel.setTextColor(Color.rgb(0, 0, 0));
                hotIcon.setImageResource(R.mipmap.goodtab_selected);
                hotLabel.setTextColor(Color.rgb(0, 170, 136));
                break;
            default:
                break;
        }
    }

    //  加载列表数据显示状态
    private void updateListState(int size) {
        // Always hides retry and restores the no-data text first; callers that want the retry
        // state must set it after this call.
        retryButton.setVisibility(View.GONE);
        emptyText.setText(getResources().getString(R.string.no_data));
        // A size above 0 shows the list, and 0 shows the empty layout.
        if (size > 0) {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            swipeRefreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    //  上拉加载
    private View createFooterView() {
        // Keeps the footer's spinner, arrow and text in fields that resetLoadMoreState and the
        // push listener update later; the footer starts in its idle state with the arrow shown and
        // no spinner.
        View footerView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_swipe_footer, null);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.footer_pb_view);
        footerArrow = (ImageView) footerView.findViewById(R.id.footer_image_view);
        footerText = (TextView) footerView.findViewById(R.id.footer_text_view);

        footerProgress.setVisibility(View.GONE);
        footerArrow.setVisibility(View.VISIBLE);
        footerArrow.setImageResource(R.drawable.down_arrow_small);
        footerText.setText(R.string.pull_to_load_more);
        return footerView;
    }

    //  下拉刷新
    private View createHeaderView() {
        // Keeps the header's spinner, text and arrow in fields that resetRefreshState and the pull
        // listener update later; the header starts with the arrow shown and the spinner hidden.
        View headerView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_swipe_header, null);
        headerProgress = (ProgressBar) headerView.findViewById(R.id.pb_view);
        headerText = (TextView) headerView.findViewById(R.id.text_view);
        headerText.setText(R.string.pull_to_refresh);
        headerArrow = (ImageView) headerView.findViewById(R.id.image_view);
        headerArrow.setVisibility(View.VISIBLE);
        headerArrow.setImageResource(R.drawable.down_arrow_small);
        headerProgress.setVisibility(View.GONE);
        return headerView;
    }

    /**
     * Ends a pull-to-refresh by stopping the layout's refreshing state and hiding the header
     * spinner; it is called on each list response and on both failure codes.
     */
    private void resetRefreshState() {
        swipeRefreshLayout.setRefreshing(false);
        headerProgress.setVisibility(View.GONE);
    }

    /**
     * Ends a load-more: the arrow returns in place of the spinner, and setLoadMore(false) releases
     * the footer.
     */
    private void resetLoadMoreState() {
        footerArrow.setVisibility(View.VISIBLE);
        footerProgress.setVisibility(View.GONE);
        swipeRefreshLayout.setLoadMore(false);
    }

    //  初始化
    private void initData() {
        // The launching intent must carry a FeatureTopic under "topicDetail", because every
        // following line dereferences topicDetail.
        if (getIntent().getSerializableExtra("topicDetail") != null) {
            topicDetail = (FeatureTopic) getIntent().getSerializableExtra("topicDetail");
        }
        // A path containing "http" is used as it is; otherwise it is prefixed with the base URL,
        // so "/img/a.png" becomes the base URL followed by "/img/a.png".
        if (topicDetail.getImagePath().contains("http")) {
            AppContext.getImageLoader().displayImage(topicDetail.getImagePath(), topicImage);
        } else {
            AppContext.getImageLoader().displayImage(HttpUtil.getBaseUrl() + topicDetail.getImagePath(), topicImage);
        }
        titleText.setText(topicDetail.getName());
        // The summary line shows the topic's creation time.
        summaryText.setText(topicDetail.getCreateTime());
        detailText.setText(topicDetail.getIntro());
        // Built once; its keys are localized labels, so lookups must use the same resource
        // strings.
        if (null == orderTypeMap) {
            orderTypeMap = new HashMap<>();
            orderTypeMap.put(getResources().getString(R.string.order_latest), "latest");
            orderTypeMap.put(getResources().getString(R.string.order_most_collected), "atmostcollected");
        }
        if (null == modelList) {
            modelList = new ArrayList<>();
        }
        page = 1;
        orderType = orderTypeMap.get(getResources().getString(R.string.order_latest));
        // The adapter gets this activity as its item listener, so row clicks arrive in
        // onStringClick.
        adapter = new ModelClassificationDetailAdapter(this, modelList);
        adapter.setItemClickListener(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // First request: page 1 with 10 rows and not load-more, so the handler replaces the list.
        loadModels(page, 10, orderType, false);
    }

    //  初始化控件
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_tdm_detail_back);
        topicImage = (CircleImageView) findViewById(R.id.iv_td_detail_image);
        titleText = (TextView) findViewById(R.id.tv_topic_detail_title);
        summaryText = (TextView) findViewById(R.id.tv_topic_detail_summary);
        detailText = (TextView) findViewById(R.id.tv_topic_detail_intro);

        latestTab = (LinearLayout) findViewById(R.id.ll_latest_tab);
        latestIcon = (ImageView) findViewById(R.id.iv_latest);
        latestLabel = (TextView) findViewById(R.id.tv_latest);
        hotTab = (LinearLayout) findViewById(R.id.ll_hot_tab);
        hotIcon = (ImageView) findViewById(R.id.iv_hot);
        hotLabel = (TextView) findViewById(R.id.tv_hot);

        recyclerView = (RecyclerView) findViewById(R.id.rv_topic_models);
        swipeRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // The header and footer are inflated here, before initData starts any request, because the
        // handler's reset methods use their child views.
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setFooterView(createFooterView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);

        emptyLayout = (RelativeLayout) findViewById(R.id.rl_first_in_hint);
        // The empty/retry layout starts hidden until a result chooses between it and the list.
        emptyLayout.setVisibility(View.GONE);
        emptyText = (TextView) findViewById(R.id.tv_hint_text);
        retryButton = (TextView) findViewById(R.id.tv_retry_button);
    }

    /**
     * One onClick handles the tabs, back and retry, dispatching by view id.
     */
    private void initListeners() {
        latestTab.setOnClickListener(this);
        hotTab.setOnClickListener(this);
        backButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                headerText.setText(R.string.refreshing);
                headerArrow.setVisibility(View.GONE);
                headerProgress.setVisibility(View.VISIBLE);
                // A pull refresh always restarts at page 1 in the current order.
                page = 1;
                loadModels(page, 10, orderType, false);
            }

            @Override
            public void onPullDistance(int progress) {

            }

            @Override
            public void onPullEnable(boolean enable) {
                headerText.setText(enable ? R.string.release_to_refresh : R.string.pull_to_refresh);
                headerArrow.setVisibility(View.VISIBLE);
                // The arrow flips 180 degrees once releasing would trigger a refresh.
                headerArrow.setRotation(enable ? 180 : 0);
            }
        });
        swipeRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                footerText.setText(R.string.loading);
                footerArrow.setVisibility(View.GONE);
                footerProgress.setVisibility(View.VISIBLE);
                // The page advances before the request. The handler later replaces it with the
                // server's value, and a failed request leaves the advanced value in place.
                page += 1;
                loadModels(page, 10, orderType, true);
            }

            @Override
            public void onPushDistance(int progress) {

            }

            @Override
            public void onPushEnable(boolean enable) {
                footerText.setText(enable ? R.string.release_to_load_more : R.string.push_to_load_more);
                footerArrow.setVisibility(View.VISIBLE);
                // The footer arrow uses the opposite rotation to the header: 0 when releasing
                // would load, 180 otherwise.
                footerArrow.setRotation(enable ? 0 : 180);
            }
        });
    }

    //  列表点击
    @Override
    public void onObjectClick(View view, Object o, int position) {
    }

    //  点击查看详情，收藏
    @Override
    public void onStringClick(View view, String modelId, int position) {
        // Records the clicked row for the collect response, which reads modelList at this index.
        selectedPosition = position;
        switch (view.getId()) {
            // The collect toggle needs a logged-in user, which is judged by a non-empty title.
            case R.id.listitem_model_classification_favorite:
                Log.i("点击了收藏", AppContext.currentUser.getTitle());
                if (AppContext.currentUser.getTitle().isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.not_logged_in), Toast.LENGTH_SHORT).show();
                } else {
                    FormBody.Builder builder = new FormBody.Builder();
                    builder.add("userId", AppContext.currentUser.getTitle());
                    builder.add("modelId", modelId);
                    // person carries the current time in milliseconds as a string.
                    builder.add("person", System.currentTimeMillis() + "");
                    // Success posts code 4 with the body and failure posts code 5; both are
                    // handled by the handler.
                    HttpUtil.postForm(this, builder, "/mobile/operatecollection", new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String result = response.body().string();
                            Message message = new Message();
                            message.obj = result;
                            message.what = 4;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            Message message = new Message();
                            message.obj = "";
                            message.what = 5;
                            handler.sendMessage(message);
                        }
                    });
                }

                break;

            // Tapping a row's background opens the model details screen for that model id.
            case R.id.listitem_model_classification_background:
                Intent intent = new Intent(TopicDetailAcitivty.this, ModelDetailsActivity.class);
                intent.putExtra("modelId", modelId);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_tdm_detail_back:
                this.finish();
                break;

            case R.id.ll_latest_tab:
                // The list reloads only when the order actually changes, but the tab highlight is
                // updated either way.
                if (!orderType.equals(orderTypeMap.get(getResources().getString(R.string.order_latest)))) {
                    orderType = orderTypeMap.get(getResources().getString(R.string.order_latest));
                    page = 1;
                    loadModels(page, 10, orderType, false);
                }
                updateTabs(1);
                break;

            case R.id.ll_hot_tab:
                if (!orderType.equals(orderTypeMap.get(getResources().getString(R.string.order_most_collected)))) {
                    orderType = orderTypeMap.get(getResources().getString(R.string.order_most_collected));
                    page = 1;
                    loadModels(page, 10, orderType, false);
                }
                updateTabs(2);
                break;

            case R.id.tv_retry_button:
                // Retry hides the button and shows the loading text; the empty layout stays until
                // a response with rows calls updateListState.
                retryButton.setVisibility(View.GONE);
                emptyText.setText(getResources().getString(R.string.loading_data));
                page = 1;
                loadModels(page, 10, orderType, false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views first, then listeners that use them, then initData, whose
        // request results touch both.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_models_detail);
        initViews();
        initListeners();
        initData();
    }

}
