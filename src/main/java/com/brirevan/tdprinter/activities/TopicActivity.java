/*
 * Shows a paged list of feature topics fetched over HTTP, with two sort tabs, pull-to-refresh,
 * push-to-load-more, an empty or failure view with a retry button, and a banner shown while the
 * network is down. onCreate binds views, then attaches listeners, then starts the first load, and
 * each step needs the fields set by the one before it. loadTopics builds the query URL and its
 * callback posts the raw body or a failure to the handler, which parses the JSON, replaces or
 * appends to the shared topics list, and resets the refresh and load-more indicators. The page and
 * orderType fields are shared state: gestures, tab clicks and retry set them before each request,
 * and a successful response overwrites page with the server's value.
 */
package com.brirevan.tdprinter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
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

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.adapter.TopicListAdapter;
import com.brirevan.tdprinter.model.FeatureTopic;
import com.brirevan.tdprinter.base.BaseActivity;
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.receiver.NetBroadcastReceiver;
import com.brirevan.tdprinter.util.NetworkUtils;
import com.brirevan.tdprinter.views.SuperSwipeRefreshLayout;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicActivity extends BaseActivity implements View.OnClickListener,NetBroadcastReceiver.NetworkChangeListener,ViewItemListener {

    private LinearLayout backLayout;

    //顶部网络中断提示
    private RelativeLayout networkBanner = null;

    //网络监听
    NetBroadcastReceiver netReceiver;

    //跳转到系统设置
    private void openNetworkSettings() {
        // Devices above API level 13 open the general settings screen; older ones open the
        // wireless settings screen.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            Intent goSetting = new Intent(Settings.ACTION_SETTINGS);
            startActivity(goSetting);
        } else {
            Intent goSetting = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            startActivity(goSetting);
        }
    }

    //专题排列方式切换
    private TextView latestText; //最新专题
    private TextView modelCountText; //热门专题
    private ImageView latestIcon;
    private ImageView modelCountIcon;
    /**
     * Position 1 highlights the latest tab and 2 the model-count tab, each time resetting the
     * other to black; any other value changes nothing. The colours are ARGB ints with full alpha.
     */
    private void switchTab(int position) {
        int black = 0xFF000000;//黑色
        int highlight = 0xFF00AA88;//高亮色

        switch (position) {
            case 1:
                latestText.setTextColor(highlight);
                latestIcon.setImageResource(R.mipmap.topic_tab_selected);

                modelCountText.setTextColor(black);
                modelCountIcon.setImageResource(R.mipmap.topic_tab_normal);
                break;
            case 2:
                latestText.setTextColor(black);
                latestIcon.setImageResource(R.mipmap.topic_tab_normal);

                modelCountText.setTextColor(highlight);
                modelCountIcon.setImageResource(R.mipmap.topic_tab_selected);
                break;
        }
    }

    private LinearLayout latestTab; //最新专题
    private LinearLayout modelCountTab;
    /**
     * Holds the server sort key sent as orderType. It is first set in initData and is never null
     * after that, which the equals checks in onClick rely on.
     */
    private String orderType; //latest、modelCount
    /**
     * Maps each tab's label string to its sort key, so the key is looked up by the label resource
     * text rather than stored directly.
     */
    private Map<String,String> orderTypes;

    //列表数据
    private RecyclerView recyclerView;
    private TopicListAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * The same list instance is given to the adapter, and the handler clears and fills it in
     * place.
     */
    private List<FeatureTopic> topics;
    /**
     * The page of the most recent request. Load-more increments it before sending, and a
     * successful response replaces it with the page the server reports.
     */
    private int page;

    //数据为空显示
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private TextView retryButton;

    //下拉和上拉加载
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar headerProgress;
    private TextView headerText;
    private ImageView headerArrow;
    private ProgressBar footerProgress;
    private TextView footerText;
    private ImageView footerArrow;

    /**
     * Needs swipeRefreshLayout to be bound first, because it inflates against that view's context.
     * It stores the footer's subviews in fields that the load-more listener and stopLoadMore use
     * later.
     */
    private View createFooterView(){
        View footView = LayoutInflater.from(swipeRefreshLayout.getContext())
             .inflate(R.layout.item_footer, null);
        footerProgress = (ProgressBar) footView.findViewById(R.id.footer_progressbar);
        footerArrow = (ImageView) footView.findViewById(R.id.footer_arrow);
        footerText = (TextView) footView.findViewById(R.id.footer_text);
        footerProgress.setVisibility(View.GONE);
        footerArrow.setVisibility(View.VISIBLE);
        footerArrow.setImageResource(R.drawable.arrow_up);
        footerText.setText(R.string.loading_more_text);
        return footView;
    }

    /**
     * Like the footer, this must run after swipeRefreshLayout is bound. It stores the header's
     * subviews in fields that the pull listener and stopRefresh change later.
     */
    private View createHeaderView(){
        View headView = LayoutInflater.from(swipeRefreshLayout.getContext())
             .inflate(R.layout.item_header, null);
        headerProgress = (ProgressBar)headView.findViewById(R.id.progressbar);
        headerText = (TextView)headView.findViewById(R.id.text);
        headerText.setText(R.string.pull_more_text);
        headerArrow = (ImageView)headView.findViewById(R.id.arrow);
        headerArrow.setVisibility(View.VISIBLE);
        headerArrow.setImageResource(R.drawable.arrow_up);
        headerProgress.setVisibility(View.GONE);
        return headView;
    }

    // 停止刷新和加载更多
    private void stopRefresh() {
        // Only the spinner is hidden here; the header text and arrow are set again by onPullEnable
        // on the next pull.
        swipeRefreshLayout.setRefreshing(false);
        headerProgress.setVisibility(View.GONE);
    }

    /**
     * Puts the arrow back in place of the spinner, undoing what onLoadMore showed.
     */
    private void stopLoadMore() {
        footerArrow.setVisibility(View.VISIBLE);
        footerProgress.setVisibility(View.GONE);
        swipeRefreshLayout.setLoadMore(false);
    }

    //更新数据为空时的样式
    private void updateEmptyState(int itemCount) {
        retryButton.setVisibility(View.GONE);
        emptyText.setText(getResources().getString(R.string.empty_topic_text));

        if (itemCount > 0) {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            swipeRefreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run after initViews, since it attaches the adapter to recyclerView. topics and
     * orderTypes are created only if still null. The first request asks for page 1, 10 rows, the
     * "latest" key, and is not a load-more.
     */
    private void initData() {
        topics = topics == null? new ArrayList<FeatureTopic>()
                :topics;

        if (orderTypes == null) {
            orderTypes = new HashMap<String,String>();
            orderTypes.put(getResources().getString(R.string.topic_switch_text1),"latest");
            orderTypes.put(getResources().getString(R.string.topic_switch_text2),"modelCount");
        }

        layoutManager = new LinearLayoutManager(this);
        adapter = new TopicListAdapter(this, topics);
        adapter.setItemClickListener(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        page = 1;
        orderType = orderTypes.get(TopicActivity.this.getResources()
                .getString(R.string.topic_switch_text1));
        loadTopics(page, 10, orderType, false);
    }

    /**
     * The disconnect banner is found inside the title container. The banner's starting visibility
     * comes from the current connectivity, and the two receiver callbacks keep it updated after
     * that.
     */
    private void initViews() {
        networkBanner = (RelativeLayout) findViewById(R.id.layout_title_containter)
                .findViewById(R.id.banner_network_disconnect);

        netReceiver = new NetBroadcastReceiver();
        // This static registration is undone by removeListener in onDestroy.
        NetBroadcastReceiver.addListener(this);
        netReceiver.registerListener(this);

        boolean networkAvailable = NetworkUtils.isNetworkAvailable(this);
        if(networkAvailable) {
            networkBanner.setVisibility(View.GONE);
        } else {
            networkBanner.setVisibility(View.VISIBLE);
        }

        backLayout = (LinearLayout) findViewById(R.id.layout_back_button);
        recyclerView = (RecyclerView) findViewById(R.id.list_topics);

        latestTab = (LinearLayout) findViewById(R.id.tab_latest);
        latestIcon = (ImageView) findViewById(R.id.topic_switch_icon1);
        latestText = (TextView) findViewById(R.id.topic_switch_text1);
        modelCountTab = (LinearLayout) findViewById(R.id.tab_model_count);
        modelCountIcon = (ImageView) findViewById(R.id.topic_switch_icon2);
        modelCountText = (TextView) findViewById(R.id.topic_switch_text2);

        //下拉刷新和加载更多
        swipeRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.layout_swipe_refresh);
        // Both views are created only after swipeRefreshLayout is assigned above, since their
        // factory methods read its context.
        swipeRefreshLayout.setHeaderView(createHeaderView());//添加下拉刷新头部样式
        swipeRefreshLayout.setFooterView(createFooterView());//添加上拉加载更多尾部样式
        swipeRefreshLayout.setTargetScrollWithLayout(true);

        emptyLayout = (RelativeLayout) findViewById(R.id.layout_empty);
        emptyLayout.setVisibility(View.GONE);
        emptyText = (TextView) findViewById(R.id.empty_text);
        retryButton = (TextView) findViewById(R.id.retry_button);
    }

    private void initListeners() {
        backLayout.setOnClickListener(this);
        networkBanner.setOnClickListener(this);
        latestTab.setOnClickListener(this);
        modelCountTab.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                headerText.setText(R.string.refreshing_text);
                headerArrow.setVisibility(View.GONE);
                headerProgress.setVisibility(View.VISIBLE);

                // A refresh restarts at page 1 and passes isLoadMore false, so the handler clears
                // the list before adding the new rows.
                page = 1;
                loadTopics(page, 10, orderType, false);
            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onPullEnable(boolean canRefresh) {
                // When a release would trigger a refresh, the text asks the user to let go and the
                // arrow turns 180 degrees; otherwise it points the default way.
                headerText.setText(canRefresh ? R.string.lessen_text : R.string.pull_more_text);
                headerArrow.setVisibility(View.VISIBLE);
                headerArrow.setRotation(canRefresh ? 180 : 0);
            }
        });

        swipeRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                footerText.setText(R.string.loading_text);
                footerArrow.setVisibility(View.GONE);
                footerProgress.setVisibility(View.VISIBLE);

                // The page is incremented before the request; for example, after page 2 this asks
                // for page 3 and appends the results.
                page += 1;
                loadTopics(page, 10, orderType, true);
            }

            @Override
            public void onPushDistance(int distance) {

            }

            @Override
            public void onPushEnable(boolean canLoadMore) {
                footerText.setText(canLoadMore ? R.string.lessen_to_load_text : R.string.push_more_text);
                footerArrow.setVisibility(View.VISIBLE);
                // The footer arrow turns the opposite way to the header arrow: 0 degrees when
                // release would load more, 180 otherwise.
                footerArrow.setRotation(canLoadMore ? 0 : 180);
            }
        });
    }

    @Override
    public void onStringClick(View view, String position,int id) {

        // The id argument is used as the index into topics, and position is only logged. The
        // chosen FeatureTopic travels as the "topicDetail" extra, which needs it to be
        // Serializable or Parcelable.
        Intent intent = new Intent(this, TopicDetailAcitivty.class);
        Log.i("专题id",position);
        intent.putExtra("topicDetail", topics.get(id));
        startActivity(intent);
    }

    @Override
    public void onObjectClick(View view, Object position,int id) {


    }

    /**
     * Takes two message kinds: what 1 carries the response body, with arg1 set to 1 for a
     * load-more, and what 2 means the request failed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            boolean isLoadMore = false;

            // arg1 defaults to 0, so any message without the flag is treated as a fresh load.
            if (msg.arg1 == 1) {
                isLoadMore = true;
            }

            switch (msg.what){
                case 1:
                    String info = msg.obj.toString();

                    try {
                        JSONObject json = new JSONObject(info);
                        boolean success = json.getBoolean("success");

                        if(success){
                            // Only a fresh load (refresh, tab switch, retry or the first load)
                            // empties the list; a load-more appends to it.
                            if(!isLoadMore && topics.size() > 0)
                            {
                                topics.clear();
                            }

                            stopRefresh();
                            stopLoadMore();

                            JSONArray data = json.getJSONArray("rows");
                            // The server's page value replaces the local counter, so the next
                            // load-more continues from the page the server reports.
                            page = json.getInt("page");

                            if (data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jb = data.getJSONObject(i);

                                    // Each row must have all six keys. A missing key throws a
                                    // JSONException and goes to the catch, and rows added before
                                    // that one stay in the list.
                                    FeatureTopic topic = new FeatureTopic(jb.getString("createTime"),
                                            jb.getString("id"),
                                            jb.getString("image"),
                                            jb.getString("intro"),
                                            jb.getInt("modelsCount"),
                                            jb.getString("name"));
                                    topics.add(topic);
                                }
                                // 有数据时恢复列表显示
                                updateEmptyState(data.length());
                            } else {
                                // An empty page from a load-more means nothing is left, so the
                                // current list stays and a toast says so. An empty fresh load
                                // shows the empty layout.
                                if (isLoadMore) {
                                    Toast.makeText(TopicActivity.this,
                                            getResources().getString(R.string.loadall_topic_text),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    updateEmptyState(data.length());
                                }
                            }
                        } else {
                            // When success is false, the indicators stop and the list keeps its
                            // current contents.
                            stopRefresh();
                            stopLoadMore();
                        }

                        // The adapter gets the same list again, then redraws every row.
                        adapter.setTopics(topics);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        // The adapter is still notified, so rows added before the parse error show
                        // up.
                        e.printStackTrace();
                        stopRefresh();
                        stopLoadMore();
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // A failed request replaces the list with the failure text and a retry button,
                // whatever kind of load it was.
                case 2:
                    stopRefresh();
                    stopLoadMore();

                    emptyLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    emptyText.setText(getResources().getString(R.string.loading_failed_text));
                    retryButton.setVisibility(View.VISIBLE);

                    Toast toast = Toast.makeText(TopicActivity.this,
                     getResources().getString(R.string.network_error_text),Toast.LENGTH_SHORT);
                    toast.show();
                    break;
            }
        }
    };

    /*
    * 请求专题列表
    * */
    private void loadTopics(int page, int rows, String orderType, final boolean isLoadMore) {
        // For example, page 2, rows 10 and orderType modelCount give base +
        // "/mobile/listfeatures?page=2&rows=10&orderType=modelCount". The values are appended
        // without URL-encoding.
        String url = HttpUtil.getBaseUrl() + "/mobile/listfeatures";
        String pageArg = "?page=" + page;
        String rowArg = "&rows=" + rows;
        String orderTypeArg = "&orderType=" + orderType;
        url = url + pageArg + rowArg + orderTypeArg;

        //发送http请求
        HttpUtil.getWithLocale(url, new Callback() {
            @Override
            public void onResponse(Call call, Response response ) throws IOException {
                // The body is read here and handed to the handler rather than used to change views
                // in this callback, so all UI changes happen in handleMessage.
                String result = response.body().string();
                Message message = new Message();
                message.obj = result;
                message.what = 1;

                if (isLoadMore) {
                    message.arg1 = 1;
                }

                handler.sendMessage(message);
            }

            @Override
            public void onFailure(Call call, final IOException e) {
                // The failure message carries no body and no load-more flag.
                handler.sendEmptyMessage(2);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back_button:
                finish();
                break;
            case R.id.banner_network_disconnect:
                openNetworkSettings();
                break;
            case R.id.tab_latest:
                String latest = orderTypes.get(TopicActivity.this.getResources()
                        .getString(R.string.topic_switch_text1));

                // A request goes out only when the order actually changes, and it restarts at page
                // 1. switchTab runs either way, so clicking the tab that is already active only
                // restyles it.
                if(!orderType.equals(latest))
                {
                    orderType = orderTypes.get(TopicActivity.this.getResources()
                            .getString(R.string.topic_switch_text1));
                    page = 1;
                    loadTopics(page, 10, orderType, false);
                }

                switchTab(1);
                break;
            case R.id.tab_model_count:
                String modelCount = orderTypes.get(TopicActivity.this.getResources()
                        .getString(R.string.topic_switch_text2));

                // Same rule as the latest tab: tapping the active tab sends no request.
                if(!orderType.equals(modelCount))
                {
                    orderType = orderTypes.get(TopicActivity.this.getResources()
                            .getString(R.string.topic_switch_text2));
                    page = 1;
                    loadTopics(page, 10, orderType, false);
                }

                switchTab(2);
                break;
            case R.id.retry_button:
                retryButton.setVisibility(View.GONE);
                emptyText.setText(getResources().getString(R.string.loading_tip_text));
                // A retry starts again from page 1 as a fresh load, since the failure view
                // has replaced the list.
                page = 1;
                loadTopics(page, 10, orderType, false);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);

        initViews();
        initListeners();
        initData();
    }

    //网络状态回调
    @Override
    public void onDisconnected() {
        // While visible, the banner is clickable and opens the system settings through onClick.
        networkBanner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConnected() {
        networkBanner.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the static registration made in initViews, so the receiver stops calling this
        // activity after it is destroyed.
        NetBroadcastReceiver.removeListener(this);
    }
}
