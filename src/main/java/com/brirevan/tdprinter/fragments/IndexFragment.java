/*
 * Runs the app's home screen, which shows a rotating banner of recommended models, one featured
 * topic, four top-user slots and links to other screens. onResume sends two requests that run side
 * by side: one for the topic and user list, one for the recommended models. Their callbacks only
 * pass the raw body or an error code to a Handler, and all view updates and JSON parsing happen in
 * handleMessage. The static loadError and loading flags and the hasData field are shared by both
 * replies. updateLoadState reads them to choose between the spinning loading view, the failure
 * view and the content.
 */
package com.brirevan.tdprinter.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.MenufactoryRecommandActivity;
import com.brirevan.tdprinter.activities.ModelDetailsActivity;
import com.brirevan.tdprinter.activities.ModelLibraryActivity;
import com.brirevan.tdprinter.activities.SearchActivity;
import com.brirevan.tdprinter.activities.TopicActivity;
import com.brirevan.tdprinter.activities.TopicDetailAcitivty;
import com.brirevan.tdprinter.activities.UserInfoActivity;
import com.brirevan.tdprinter.activities.UserRankActivity;
import com.brirevan.tdprinter.adapter.RecommandImageAdapter;
import com.brirevan.tdprinter.model.PrintFileInfo;
import com.brirevan.tdprinter.model.FeatureTopic;
import com.brirevan.tdprinter.model.Book;
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.views.AutoLoopViewPager;
import com.brirevan.tdprinter.views.LinePageIndicator;
import com.brirevan.tdprinter.views.SuperSwipeRefreshLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class IndexFragment extends Fragment implements View.OnClickListener, ViewItemListener {

    private View rootView;

    /**
     * UI组件
     */
    private TextView searchButton;
    private RelativeLayout loadingLayout;
    private LinearLayout contentLayout;

    // 顶部下拉刷新组件
    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar headerProgress;
    private TextView headerText;
    private ImageView headerArrow;

    // 轮播
    public AutoLoopViewPager bannerPager;
    private LinePageIndicator pageIndicator;

    // 专题
    private RelativeLayout featuredTopicLayout;
    private ImageView topicImage;
    private TextView topicTitle;
    private TextView topicIntro;

    // 跳转入口
    private RelativeLayout modelLibraryLayout;
    private RelativeLayout rankLayout;
    private RelativeLayout topicLayout;
    private RelativeLayout factoryLayout;

    // 排行榜
    private RelativeLayout star1Layout;
    private RelativeLayout star2Layout;
    private RelativeLayout star3Layout;
    private RelativeLayout star4Layout;
    private CircleImageView star1Avatar;
    private CircleImageView star2Avatar;
    private CircleImageView star3Avatar;
    private CircleImageView star4Avatar;
    private TextView star1Name;
    private TextView star2Name;
    private TextView star3Name;
    private TextView star4Name;

    private ImageView loadingImage;
    private TextView loadingText;

    /**
     * Replaced with a new adapter on each successful recommend reply, so the banner always shows
     * the list from the latest reply.
     */
    private RecommandImageAdapter recommendAdapter;

    /**
     * Created empty in initData and refilled in place by each recommend reply, so the adapter sees
     * whatever the last reply held.
     */
    private List<PrintFileInfo> recommendModels;
    /**
     * Index i holds the user shown in slot i+1, and onClick reads the same index. It is cleared
     * before each refill, so its size is the number of rows in the last successful reply.
     */
    private List<Book> modelStars;
    /**
     * Stays null until the first topic reply parses, and onClick ignores taps on the topic card
     * until then.
     */
    private FeatureTopic featureTopic;

    /**
     * This and the next two flags are static, so every IndexFragment instance shares them and they
     * keep their values after the fragment's views are rebuilt.
     */
    private static boolean featureLoading = false;
    private static boolean recommendLoading = false;
    /**
     * Set by whichever request fails last or succeeds last, not per request. A later success
     * clears an earlier failure.
     */
    private static boolean loadError = false;
    /**
     * Per instance, and false again after initData, so each new view first shows the loading
     * layout.
     */
    private boolean hasData;

    // 获取为用户相关的推荐
    private String userQuery;

    /**
     * Views must be looked up before listeners are bound, and the lists must exist before onResume
     * fires the requests whose replies fill them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_index, container, false);
        findViews();
        bindListeners();
        initData();
        return rootView;
    }

    /**
     * Runs from onCreateView, which comes before onResume, so both lists exist before any reply
     * reaches the handler.
     */
    private void initData() {
        recommendModels = new ArrayList<>();
        modelStars = new ArrayList<>();

        hasData = false;
        startLoadingAnimation();
    }

    private void findViews() {
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loadingLayout);
        loadingImage = (ImageView) rootView.findViewById(R.id.loadingImage);
        loadingText = (TextView) rootView.findViewById(R.id.loadingText);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.contentLayout);
        searchButton = (TextView) rootView.findViewById(R.id.searchButton);

        swipeRefreshLayout = (SuperSwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // createHeaderView reads swipeRefreshLayout's context, so it must run after that field is
        // assigned. It also sets the header fields that the pull listener uses.
        View headerView = createHeaderView();
        swipeRefreshLayout.setHeaderView(headerView);
        swipeRefreshLayout.setTargetScrollWithLayout(true);

        bannerPager = (AutoLoopViewPager) rootView.findViewById(R.id.bannerPager);
        pageIndicator = (LinePageIndicator) rootView.findViewById(R.id.pageIndicator);

        featuredTopicLayout = (RelativeLayout) rootView.findViewById(R.id.featuredTopicLayout);
        topicImage = (ImageView) rootView.findViewById(R.id.topicImage);
        topicTitle = (TextView) rootView.findViewById(R.id.topicTitle);
        topicIntro = (TextView) rootView.findViewById(R.id.topicIntro);

        modelLibraryLayout = (RelativeLayout) rootView.findViewById(R.id.modelLibraryLayout);
        rankLayout = (RelativeLayout) rootView.findViewById(R.id.rankLayout);
        topicLayout = (RelativeLayout) rootView.findViewById(R.id.topicLayout);
        factoryLayout = (RelativeLayout) rootView.findViewById(R.id.factoryLayout);

        star1Layout = (RelativeLayout) rootView.findViewById(R.id.star1Layout);
        star2Layout = (RelativeLayout) rootView.findViewById(R.id.star2Layout);
        star3Layout = (RelativeLayout) rootView.findViewById(R.id.star3Layout);
        star4Layout = (RelativeLayout) rootView.findViewById(R.id.star4Layout);

        star1Avatar = (CircleImageView) rootView.findViewById(R.id.star1Avatar);
        star2Avatar = (CircleImageView) rootView.findViewById(R.id.star2Avatar);
        star3Avatar = (CircleImageView) rootView.findViewById(R.id.star3Avatar);
        star4Avatar = (CircleImageView) rootView.findViewById(R.id.star4Avatar);

        star1Name = (TextView) rootView.findViewById(R.id.star1Name);
        star2Name = (TextView) rootView.findViewById(R.id.star2Name);
        star3Name = (TextView) rootView.findViewById(R.id.star3Name);
        star4Name = (TextView) rootView.findViewById(R.id.star4Name);
    }

    /**
     * Every tap goes to onClick, which tells the views apart by id. The loading image and text are
     * included so that tapping them retries after a failure.
     */
    private void bindListeners() {
        searchButton.setOnClickListener(this);
        loadingImage.setOnClickListener(this);
        loadingText.setOnClickListener(this);
        modelLibraryLayout.setOnClickListener(this);
        rankLayout.setOnClickListener(this);
        topicLayout.setOnClickListener(this);
        factoryLayout.setOnClickListener(this);
        featuredTopicLayout.setOnClickListener(this);
        star1Layout.setOnClickListener(this);
        star2Layout.setOnClickListener(this);
        star3Layout.setOnClickListener(this);
        star4Layout.setOnClickListener(this);

        // A pull moves the header through two states. While dragging, onPullEnable flips the arrow
        // and text at the refresh threshold. On release, onRefresh swaps the arrow for the
        // progress bar and sends both requests again.
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                headerText.setText(R.string.refreshing);
                headerArrow.setVisibility(View.GONE);
                headerProgress.setVisibility(View.VISIBLE);
                requestFeature();
                requestRecommend();
            }

            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onPullEnable(boolean canRefresh) {
                // The arrow turns 180 degrees once the pull is far enough to refresh and returns
                // to 0 if the user pulls back.
                headerText.setText(canRefresh ? R.string.release_refresh : R.string.pull_refresh);
                headerArrow.setVisibility(View.VISIBLE);
                headerArrow.setRotation(canRefresh ? 180 : 0);
            }
        });
    }

    /**
     * intent is always non-null when startActivity runs, because every branch that leaves it null
     * returns first.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.featuredTopicLayout:    // 进入专题详情页
                // The topic detail page receives the parsed FeatureTopic object itself under the
                // "topicDetail" key. Before the first topic reply it is null, and the tap does
                // nothing.
                if (featureTopic != null) {
                    intent = new Intent(getActivity(), TopicDetailAcitivty.class);
                    intent.putExtra("topicDetail", featureTopic);
                    break;
                }
                // Reached only when featureTopic is null. Returning here skips startActivity.
                return;
            case R.id.star1Layout:    // 进入第一个模型达人的资料页
                if (modelStars.size() < 1) return; // fewer stars came than there are places
                intent = new Intent(getActivity(), UserInfoActivity.class);
                intent.putExtra("userInfo", modelStars.get(0));
                break;
            case R.id.star2Layout:
                if (modelStars.size() < 2) return; // fewer stars came than there are places
                intent = new Intent(getActivity(), UserInfoActivity.class);
                intent.putExtra("userInfo", modelStars.get(1));
                break;
            case R.id.star3Layout:
                if (modelStars.size() < 3) return; // fewer stars came than there are places
                intent = new Intent(getActivity(), UserInfoActivity.class);
                intent.putExtra("userInfo", modelStars.get(2));
                break;
            case R.id.star4Layout:
                if (modelStars.size() < 4) return; // fewer stars came than there are places
                intent = new Intent(getActivity(), UserInfoActivity.class);
                intent.putExtra("userInfo", modelStars.get(3));
                break;
            case R.id.searchButton:    // 进入搜索页
                intent = new Intent(getActivity(), SearchActivity.class);
                break;
            case R.id.modelLibraryLayout:    // 进入所有作品页
                intent = new Intent(getActivity(), ModelLibraryActivity.class);
                break;
            case R.id.rankLayout:    // 进入打印达人页
                intent = new Intent(getActivity(), UserRankActivity.class);
                break;
            case R.id.topicLayout:    // 进入专题页
                intent = new Intent(getActivity(), TopicActivity.class);
                break;
            case R.id.factoryLayout:
                // With a printer count of zero, only a toast is shown and no page opens.
                if (AppContext.printerCount != 0) {    // 进入工场推荐页
                    intent = new Intent(getActivity(), MenufactoryRecommandActivity.class);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.message_no_pf),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            // Tapping the loading view retries only while loadError is set. It returns so that no
            // page opens.
            case R.id.loadingImage:
            case R.id.loadingText:
                retryLoad();
                return;
            // Any other id set to use this listener does nothing here.
            default:
                return;
        }
        startActivity(intent);
    }

    /**
     * 下拉刷新控件的头部
     */
    private View createHeaderView() {
        // The header is inflated without a parent so the refresh layout can attach it. It starts
        // in the idle state: arrow shown pointing down, progress hidden, pull-to-refresh text.
        View headerView = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.layout_head, null);
        headerProgress = (ProgressBar) headerView.findViewById(R.id.pb_view);
        headerText = (TextView) headerView.findViewById(R.id.text_view);
        headerText.setText(R.string.pull_refresh);
        headerArrow = (ImageView) headerView.findViewById(R.id.image_view);
        headerArrow.setVisibility(View.VISIBLE);
        headerArrow.setImageResource(R.drawable.down_arrow);
        headerProgress.setVisibility(View.GONE);

        return headerView;
    }

    /**
     * 请求热门推荐模型
     */
    private void requestRecommend() {
        // Marks this request as in progress, so updateLoadState will not show the failure view
        // while it is still pending.
        recommendLoading = true;
        // userQuery is either empty or a query string beginning with "?userId=", set in onResume.
        // For example, a user title of 42 gives /mobile/listrecommendmodels?userId=42.
        HttpUtil.getWithLocale("/mobile/listrecommendmodels" + userQuery, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body as one string and does not check the HTTP status. A body
                // that is not the expected JSON fails later in handleMessage and turns into
                // message 3.
                String returnedData = response.body().string();
                Message msg = new Message();
                msg.obj = returnedData;
                msg.what = 2;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Sets the shared flags before posting message 3, so updateLoadState sees them
                // when that message is handled.
                loadError = true;
                recommendLoading = false;
                handler.sendEmptyMessage(3);
            }
        });
    }

    /**
     * 请求专题列表和模型达人列表
     */
    private void requestFeature() {
        Log.i("是否请求专题", "yes");
        // Cleared only on failure or on an unreadable reply. Message 1 is handled separately from
        // message 2, so either reply can arrive first.
        featureLoading = true;
        // Unlike requestRecommend, this path is prefixed with HttpUtil.getBaseUrl() here and
        // carries no user query.
        HttpUtil.getWithLocale(HttpUtil.getBaseUrl() + "/mobile/listlastestfeatureandmodelstars",
                new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String returnedData = response.body().string();
                        Log.i("模型达人和专题", returnedData);
                        Message msg = new Message();
                        msg.obj = returnedData;
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        loadError = true;
                        featureLoading = false;
                        handler.sendEmptyMessage(3);
                    }
                });
    }

    /**
     * Only hides the spinner and progress bar. The header text and arrow are reset on the next
     * pull by onPullEnable.
     */
    private void stopRefresh() {
        swipeRefreshLayout.setRefreshing(false);
        headerProgress.setVisibility(View.GONE);
    }

    // UI线程相关
    private Handler handler = new Handler() {
        // The Handler is built with no looper argument, so it uses the looper of the thread that
        // constructs the fragment. That lets these view updates run off the network callback's
        // thread.
        @Override
        public void handleMessage(Message msg) {
            // A reply that comes after the screen is left has no activity to show it in.
            if (!isAdded()) return;
            // 1 is a topic reply, 2 is a recommend reply and 3 is any failure. Messages 1 and 2
            // carry the raw body in obj, and 3 carries nothing.
            switch (msg.what) {
                // 专题列表和模型达人列表请求完成的回调
                case 1: {
                    // A getString or getInt on a missing key throws JSONException, which the catch
                    // turns into message 3. Fields already filled before the throw, such as
                    // featureTopic, keep their new values.
                    String responseData = msg.obj.toString();   // 获取返回数据
                    try {
                        JSONObject object = new JSONObject(responseData);
                        if (object.getBoolean("success")) {
                            loadError = false;
                            featureLoading = true;

                            // The topic card is filled before the user list, so a broken
                            // modelStars array still leaves the new topic on screen.
                            JSONObject features = object.getJSONObject("featureInfo");
                            featureTopic = new FeatureTopic(features.getString("createTime"),
                                    features.getString("id"),
                                    features.getString("image"),
                                    features.getString("intro"),
                                    features.getInt("modelsCount"),
                                    features.getString("name"));
                            // Any path containing "http" is used as it is. Any other path is
                            // treated as relative and joined to the base URL. The same rule
                            // applies to avatars below.
                            if (featureTopic.getImagePath().contains("http")) {
                                AppContext.getImageLoader().displayImage(featureTopic.getImagePath(), topicImage);
                            } else {
                                AppContext.getImageLoader().displayImage(HttpUtil.getBaseUrl() + featureTopic.getImagePath(), topicImage);
                            }
                            // Text longer than 20 characters is cut to its first 20 characters
                            // plus "...". For example, a 25-character name becomes 23 characters
                            // on screen.
                            topicTitle.setText(featureTopic.getName().length() > 20 ? featureTopic.getName().substring(0, 20) + "..." : featureTopic.getName());
                            topicIntro.setText(featureTopic.getIntro().length() > 20 ? featureTopic.getIntro().substring(0, 20) + "..." : featureTopic.getIntro());

                            // Cleared before the loop so that indices restart at 0 and match the
                            // slot numbers onClick uses.
                            if (modelStars.size() > 0) {
                                modelStars.clear();
                            }
                            JSONArray stars = object.getJSONArray("modelStars");
                            for (int i = 0; i < stars.length(); i++) {
                                JSONObject star = stars.getJSONObject(i);
                                // Rows 0 to 3 fill the four slots in order, the same indices
                                // onClick uses; rows beyond the fourth are not shown.
                                if (i == 0) {
                                    Book one = new Book(star.getString("id"), star.getString("username"),
                                            star.getString("cnName"), null, null, star.getString("gender"), star.getString("smallAvator"), star.getString("bigAvator"), null, null,
                                            star.getInt("count")); // star只任命了部分域
                                    modelStars.add(one);
                                    // The value read back through getCategory is used as the
                                    // avatar path. Empty means no avatar, and the default image is
                                    // shown.
                                    if (one.getCategory().contains("http")) {
                                        AppContext.getImageLoader().displayImage(one.getCategory(), star1Avatar);
                                    } else if (one.getCategory().length() == 0) {
                                        star1Avatar.setImageResource(R.mipmap.default_avatar);
                                    } else {
                                        AppContext.getImageLoader().displayImage(HttpUtil.getBaseUrl() + one.getCategory(), star1Avatar);
                                    }
                                    // Names up to 8 characters show in full. Longer ones keep 5
                                    // characters plus "...", so a 9-character name shows as 8
                                    // characters.
                                    star1Name.setText(one.getPublisher().length() > 8 ? one.getPublisher().substring(0, 5) + "..." : one.getPublisher());
                                } else if (i == 1) {
                                    Book two = new Book(star.getString("id"), star.getString("username"),
                                            star.getString("cnName"), null, null, star.getString("gender"), star.getString("smallAvator"), star.getString("bigAvator"), null, null,
                                            star.getInt("count")); // star只任命了部分域
                                    modelStars.add(two);
                                    if (two.getCategory().contains("http")) {
                                        AppContext.getImageLoader().displayImage(two.getCategory(), star2Avatar);
                                    } else if (two.getCategory().length() == 0) {
                                        star2Avatar.setImageResource(R.mipmap.default_avatar);
                                    } else {
                                        AppContext.getImageLoader().displayImage(HttpUtil.getBaseUrl() + two.getCategory(), star2Avatar);
                                    }
                                    star2Name.setText(two.getPublisher().length() > 8 ? two.getPublisher().substring(0, 5) + "..." : two.getPublisher());
                                } else if (i == 2) {
                                    Book three = new Book(star.getString("id"), star.getString("username"),
                                            star.getString("cnName"), null, null, star.getString("gender"), star.getString("smallAvator"), star.getString("bigAvator"), null, null,
                                            star.getInt("count")); // star只任命了部分域
                                    modelStars.add(three);
                                    if (three.getCategory().contains("http")) {
                                        AppContext.getImageLoader().displayImage(three.getCategory(), star3Avatar);
                                    } else if (three.getCategory().length() == 0) {
                                        star3Avatar.setImageResource(R.mipmap.default_avatar);
                                    } else {
                                        AppContext.getImageLoader().displayImage(HttpUtil.getBaseUrl() + three.getCategory(), star3Avatar);
                                    }
                                    star3Name.setText(three.getPublisher().length() > 8 ? three.getPublisher().substring(0, 5) + "..." : three.getPublisher());
                                } else if (i == 3) {
                                    Book four = new Book(star.getString("id"), star.getString("username"),
                                            star.getString("cnName"), null, null, star.getString("gender"), star.getString("smallAvator"), star.getString("bigAvator"), null, null,
                                            star.getInt("count")); // star只任命了部分域
                                    modelStars.add(four);
                                    if (four.getCategory().contains("http")) {
                                        AppContext.getImageLoader().displayImage(four.getCategory(), star4Avatar);
                                    } else if (four.getCategory().length() == 0) {
                                        star4Avatar.setImageResource(R.mipmap.default_avatar);
                                    } else {
                                        AppContext.getImageLoader().displayImage(HttpUtil.getBaseUrl() + four.getCategory(), star4Avatar);
                                    }
                                    star4Name.setText(four.getPublisher().length() > 8 ? four.getPublisher().substring(0, 5) + "..." : four.getPublisher());
                                }
                            }

                            // Only this case and case 3 end the pull-refresh spinner. A recommend
                            // reply alone leaves it running.
                            stopRefresh();
                            updateLoadState();
                        } else {
                            // 请求未成功
                            loadError = true;
                            // Clears this request's loading flag before posting message 3, so
                            // updateLoadState can show the failure view once the other request is
                            // done too.
                            featureLoading = false;
                            handler.sendEmptyMessage(3);
                        }
                    } catch (JSONException e) {
                        // Same path as an unsuccessful reply: the shared flags are set, then
                        // message 3 is queued. It runs after this message finishes.
                        e.printStackTrace();
                        loadError = true;
                        featureLoading = false;
                        handler.sendEmptyMessage(3);
                    }
                }
                break;
                // 热门推荐模型请求完成的回调
                case 2: {
                    String responseData = msg.obj.toString();   // 获取返回数据
                    try {
                        // Same flow as case 1 for the recommended models. The whole "rows" array
                        // is read, with no cap on count.
                        JSONObject object = new JSONObject(responseData);
                        if (object.getBoolean("success")) {
                            loadError = false;
                            recommendLoading = true;
                            // Clearing before refilling keeps one copy of each row, even when the
                            // same reply arrives twice after a refresh.
                            if (recommendModels.size() > 0) {
                                recommendModels.clear();
                            }
                            // An empty "rows" array leaves the list empty, and the banner gets an
                            // adapter with no pages.
                            JSONArray models = object.getJSONArray("rows");
                            if (models.length() > 0) {
                                for (int i = 0; i < models.length(); i++) {
                                    JSONObject model = models.getJSONObject(i);
                                    // Fields passed as null are not part of this reply.
                                    // isCollected is read as a boolean, and the other values as
                                    // strings.
                                    recommendModels.add(new PrintFileInfo(model.getString("id"),
                                            model.getString("name"),
                                            model.getString("smallImagePath"),
                                            model.getString("collectionCount"),
                                            model.getString("downloadCount"),
                                            null, null,
                                            model.getString("description"),
                                            model.getBoolean("isCollected"),
                                            model.getString("createTime"),
                                            null, model.getString("modelStatus"), model.getString("userId"),
                                            model.getString("username"),
                                            model.getString("userAvatar")));
                                }
                            }
                            // Runs before the banner is rebuilt, so the content layout is already
                            // visible when the adapter is set.
                            updateLoadState();
                            // A new adapter is built on every success rather than notifying the
                            // old one. This fragment is set as its click target, which leads to
                            // onStringClick.
                            recommendAdapter = new RecommandImageAdapter(getActivity(), recommendModels);
                            recommendAdapter.setClickListener(IndexFragment.this);
                            bannerPager.setAdapter(recommendAdapter);
                            // The auto loop interval is 5000, and the loop starts right after.
                            // onPause stops it, and the next recommend reply starts it again.
                            bannerPager.setInterval(5000);
                            // 开始轮播
                            bannerPager.startAutoLoop();

                            // The indicator is attached after the adapter is set, so it reads the
                            // new page count.
                            pageIndicator.setViewPager(bannerPager);
                        } else {
                            // 请求未成功
                            loadError = true;
                            recommendLoading = false;
                            handler.sendEmptyMessage(3);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadError = true;
                        recommendLoading = false;
                        handler.sendEmptyMessage(3);
                    }
                }
                break;
                case 3: {
                    // Ends any pull refresh and re-runs the load-state check with the flags that
                    // the failing path just set.
                    stopRefresh();
                    updateLoadState();
                    // Reached on network failure, on a response whose success field is false and
                    // on one that cannot be read; all show the same timeout toast.
                    Toast.makeText(getActivity(), getResources().getString(R.string.time_out), Toast.LENGTH_SHORT).show();
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * 重新加载，显示动画
     */
    private void retryLoad() {
        // After a success this does nothing, so repeated taps on the loading view cannot start
        // extra requests.
        if (loadError) {
            loadingImage.setImageResource(R.mipmap.loading);
            loadingText.setText(getResources().getString(R.string.loading_data));
            startLoadingAnimation();
            requestFeature();
            requestRecommend();
        }
    }

    /**
     * updateLoadState方法用于更新当前应处于的大布局
     * 在各IO访问回调中调用，运行逻辑较难理解
     */
    private void updateLoadState() {
        // Before any data has arrived, the first call with loadError clear switches to the
        // content. For example, if the recommend reply succeeds first, the content shows at once,
        // even while the topic request is still pending.
        if (!hasData) {
            // After the switch, hasData stays true for this view, so later failures only toast and
            // never bring back the loading layout.
            if (!loadError) {
                Log.i("是否能获取到数据", "no");
                hasData = true; // 下一次再进入update意味着已经拿到了数据
                loadingImage.clearAnimation();
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);  // 先不管存不存在数据,决定于后续加载
            } else {
                // 即没有获取到数据
                hasData = false;
                // The failure view needs both requests finished. For example, if the topic request
                // fails while the recommend request is pending, the spinner keeps going until the
                // recommend request also ends.
                if (!recommendLoading && !featureLoading) {
                    loadingImage.clearAnimation();
                    loadingImage.setImageResource(R.drawable.loading_failed);
                    loadingText.setText(getResources().getString(R.string.error) + getResources().getString(R.string.reload));
                }
            }
        } else {
            // 拿到了数据
            Log.i("是否能获取到数据", "yes");
            // Every call after the first success only re-applies the content visibility.
            loadingLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            Log.i("是否正在显示", contentLayout.getVisibility() == View.VISIBLE ? "YES" : "NO");
        }
    }

    private void startLoadingAnimation() {
        // Rotates the loading image a full turn about its own centre, pivot 0.5 by 0.5 of its
        // size.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // One turn per 1000 ms, repeating until updateLoadState clears the animation on success or
        // failure.
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(1000);
        loadingImage.setAnimation(rotate);
    }

    // Listener
    @Override
    public void onStringClick(View view, String tag, int position) {
        // Called by the banner adapter. The tag string is sent to the details page as "modelId",
        // and position is not used.
        Intent intent = new Intent(getActivity(), ModelDetailsActivity.class);
        intent.putExtra("modelId", tag);
        startActivity(intent);
    }

    /**
     * The adapter's object-click path does nothing on this screen.
     */
    @Override
    public void onObjectClick(View view, Object tag, int position) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the banner timer while the screen is hidden.
        bannerPager.stopAutoLoop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Computed on every resume, so signing in or out between visits changes the next recommend
        // request.
        Book user = AppContext.currentUser;
        // A user with an empty title gets the same unfiltered query as no user at all.
        userQuery =
                (user != null && user.getTitle().length() > 0 ?
                        "?userId=" + AppContext.currentUser.getTitle() : "");

        // 重新发送请求
        requestFeature();
        // Both requests are sent on every resume, not only on the first, so returning to this
        // screen always reloads the topic, the users and the banner.
        requestRecommend();
    }
}
