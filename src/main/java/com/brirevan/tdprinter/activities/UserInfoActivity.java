/*
 * Shows another user's profile header and a paged list of that user's uploaded models, which it
 * fetches from the server. onCreate binds the views and builds the pull-refresh header and footer,
 * installs the listeners, reads the user record from the intent, and then requests page 1. Every
 * HTTP callback turns its result into a Message for the handler, which parses the JSON, replaces
 * or extends the shared models list, and toggles the list, empty and progress views. currentPage
 * and loadingMore are shared by the scroll listeners, the push listener and the handler.
 * setupUserInfo must run after bindViews, because it uses the views, and before any loadModels
 * call, because that reads userInfo.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.brirevan.tdprinter.util.FileUtils;
import com.brirevan.tdprinter.views.SuperSwipeRefreshLayout;

import de.hdodenhof.circleimageview.CircleImageView;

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

/**
 * Serves as the click listener for the back and reload buttons and as the item listener the
 * adapter calls for row and favorite clicks.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener, ViewItemListener {

    private ImageView backButton;
    private CircleImageView avatarView;
    private TextView nameText;
    private RelativeLayout genderLayout;
    private ImageView genderIcon;
    private TextView modelCountText;
    private RecyclerView recyclerView;
    /**
     * Created in setupUserInfo over the models list. Its showFooter flag marks that every row is
     * loaded: the handler sets it when models.size() equals total, and the drag listener stops
     * paging while it is set.
     */
    private ModelClassificationDetailAdapter adapter;
    private LinearLayoutManager layoutManager;

    private SuperSwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar headerProgress;
    private TextView headerText;
    private ImageView headerArrow;
    private ProgressBar footerProgress;
    private TextView footerText;
    private ImageView footerArrow;

    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private TextView reloadButton;

    /**
     * The user shown. The code reads getTitle as the id sent as otherUserId, getCategory as the
     * avatar path, getPublisher or getAuthor as the name, getLanguage as the gender text and
     * getPages as the model count.
     */
    private Book userInfo;// 用户信息
    private List<PrintFileInfo> models;// 列表数据
    /**
     * Set from the reply's "page" field on success. onLoadMore increments it before requesting,
     * while both scroll listeners ask for currentPage + 1 and leave it unchanged.
     */
    private int currentPage;// 当前页
    /**
     * The item whose favorite was clicked. It is read when the collection reply (what 4) arrives.
     */
    private PrintFileInfo clickedModel;// 被点击收藏的item
    /**
     * Belongs to this instance. It blocks onScrolled from sending another page request
     * until a load-more reply or failure clears it.
     */
    private boolean loadingMore;// 是否正在加载更多

    /**
     * Receives every network result on the thread that created this Handler, the main thread here,
     * so views can be touched. what: 1 = list page body, 2 = list request failed, 4 = collection
     * toggle body, 5 = collection request failed. For what 1 and 2, arg1 is 1 for a load-more page
     * and 0 for a first page or refresh.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Messages built with new Message() keep the default arg1 of 0, so anything not marked
            // as load-more counts as a first page or refresh. For what 4 and 5, arg1 is not read.
            int loadMore = msg.arg1;
            int msgWhat = msg.what;
            switch (msgWhat){
                case 1:
                    String s = msg.obj.toString();
                    Log.i("专题数据", s);
                    // 当前刷新或者第一次加载时，先清空models
                    if(loadMore == 0 && models.size() > 0) models.clear();
                    try {
                        JSONObject jsonObject = new JSONObject(FileUtils.normalizeJson(s));
                        boolean success = jsonObject.getBoolean("success");
                        int total = 0;
                        int rows = 0;
                        // When success is false, total and rows stay 0, so the footer flag set
                        // below is true only if models is empty.
                        if(success){
                            stopRefreshing();
                            stopLoadMore();
                            // Later page requests continue from the page the server reports, not
                            // from the page that was asked for.
                            currentPage = jsonObject.getInt("page");
                            JSONArray array = jsonObject.getJSONArray("rows");
                            rows = array.length();
                            total = jsonObject.getInt("total");
                            if(array.length() > 0){
                                updateEmptyState(array.length());
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    // Every key read here must be present. A missing one throws
                                    // JSONException, which skips the rest of the try block; the
                                    // catch below still updates the adapter.
                                    PrintFileInfo model = new PrintFileInfo(object.getString("id"),
                                            object.getString("name"),
                                            object.getString("smallImagePath"),
                                            object.getString("collectionCount"),
                                            object.getString("downloadCount"),
                                            null, null,
                                            object.getString("description"),
                                            object.getBoolean("isCollected"),
                                            object.getString("createTime"),
                                            null,
                                            object.getString("modelStatus"),
                                            object.getString("userId"),
                                            object.getString("username"),
                                            object.getString("userAvatar"));
                                    models.add(model);
                                }
                            }else {
                                // An empty load-more page leaves the current list on screen. An
                                // empty first page or refresh swaps in the empty layout with the
                                // no-more-data text.
                                if(loadMore != 1){
                                    updateEmptyState(array.length());
                                }
                            }
                        }else {
                            stopRefreshing();
                            stopLoadMore();
                        }
                        adapter.setItems(models);
                        // Example: total 25 with 25 items held sets the footer flag, and no
                        // further pages are requested by dragging.
                        adapter.setShowFooter(models.size() == total);
                        Log.i("是否还有", models.size() == total ? "no" : "yes");
                        // 首页要notifyDataSetChanged，其余页发notifyItemRangeInserted
                        if(loadMore == 0){
                            adapter.notifyDataSetChanged();// 刷新
                        }else {
                            if(rows > 0){
                                // The previous last item is rebound, so it drops its load-more
                                // bar, and the new rows are announced as inserted after it.
                                // Example: 10 old items and 10 new rows give size 20, so item 9 is
                                // rebound and items 10 to 19 are inserted. With no new rows, only
                                // the last item is rebound.
                                adapter.notifyItemChanged(models.size() - rows - 1);
                                adapter.notifyItemRangeInserted(models.size() - rows, rows);// 加载更多
                            }else {
                                // rows is 0 in this branch, so the index is models.size() - 1, the
                                // last item, which is rebound to update its footer.
                                adapter.notifyItemRangeChanged(models.size() - rows - 1, 1);
                            }
                            // Cleared on the load-more path.
                            loadingMore = false;// 加载完成标志
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that fails to parse still ends both progress indicators and
                        // redraws whatever models now holds.
                        stopRefreshing();
                        stopLoadMore();
                        adapter.notifyDataSetChanged();
                        if(loadMore == 1) loadingMore = false;
                    }
                    break;
                case 2:
                    // This handles the network failure of a list request.
                    stopRefreshing();
                    stopLoadMore();
                    // A failed load-more keeps the list and only unblocks paging. A failed first
                    // page or refresh hides the list and offers the reload button.
                    if(loadMore == 1){
                        loadingMore = false;
                    }else{
                        emptyLayout.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                        emptyText.setText(getResources().getString(R.string.empty_data));
                        reloadButton.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(UserInfoActivity.this, getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    String s1 = msg.obj.toString();
                    try {
                        // Unlike what 1, this body is parsed as-is, without
                        // FileUtils.normalizeJson.
                        JSONObject object = new JSONObject(s1);
                        if(object.getBoolean("success")) {
                            // Flips the flag on the item saved in clickedModel, then reloads page
                            // 1 as a refresh. That reload clears and replaces models.
                            if (clickedModel.isDirectory()) {
                                clickedModel.setDirectory(false);
                                Toast.makeText(UserInfoActivity.this, getResources().getString(R.string.operate_succeed), Toast.LENGTH_SHORT).show();
                            } else {
                                clickedModel.setDirectory(true);
                                Toast.makeText(UserInfoActivity.this, getResources().getString(R.string.operate_succeed), Toast.LENGTH_SHORT).show();
                            }
                            // The refresh requests page 1 with 10 rows and loadMore false, so the
                            // what-1 reply clears models and calls notifyDataSetChanged.
                            loadModels(1, 10, false);
                        }else {
                            Toast.makeText(UserInfoActivity.this, getResources().getString(R.string.operate_failure), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case 5:
                    // This handles the failure of a favorite request. If the list is still empty,
                    // the empty layout is shown with the reload button.
                    stopLoadMore();
                    Toast.makeText(UserInfoActivity.this, getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    if(models.isEmpty()){
                        // updateEmptyState hides the reload button and sets the no-more-data text,
                        // so the next two lines must come after it to overwrite both.
                        updateEmptyState(0);
                        emptyText.setText(getResources().getString(R.string.empty_data));
                        reloadButton.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    // 根据列表不同状态更新显示（数据为空或者非空）
    private void updateEmptyState(int size) {
        // Both branches reset the reload button and the text. Callers that want the reload option
        // set it again afterwards.
        reloadButton.setVisibility(View.GONE);
        emptyText.setText(getResources().getString(R.string.no_more_data));
        if (size > 0) {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }else{
            swipeRefreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    // 判断是否滚动到底部
    public static boolean isAtBottom(RecyclerView target) {
        // A null view counts as not at the bottom.
        if (target == null) return false;
        // Example: extent 800 plus offset 1200 equals range 2000, so the view is at the bottom.
        // Content shorter than the view, with offset 0 and extent at least the range, also counts
        // as at the bottom.
        return target.computeVerticalScrollExtent() + target.computeVerticalScrollOffset() >= target.computeVerticalScrollRange();
    }


    /**
     * The footer widgets are stored in fields that the push listener and stopLoadMore change
     * later. swipeRefreshLayout must already be assigned, since its context inflates the layout.
     */
    private View createFooterView() {
        View view = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.item_footer_view,
                null);
        footerProgress = (ProgressBar) view.findViewById(R.id.footer_progress);
        footerArrow = (ImageView) view.findViewById(R.id.footer_arrow);
        footerText = (TextView) view.findViewById(R.id.footer_text);
        footerProgress.setVisibility(View.GONE);
        footerArrow.setVisibility(View.VISIBLE);
        footerArrow.setImageResource(R.drawable.m_down_icon);
        footerText.setText(R.string.pull_to_load_more);
        return view;
    }

    /**
     * This stores the header widgets for the pull listener and stopRefreshing. It also needs
     * swipeRefreshLayout to be assigned first.
     */
    private View createHeaderView() {
        View view = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(R.layout.item_header_view,
                null);
        headerProgress = (ProgressBar) view.findViewById(R.id.header_progress);
        headerText = (TextView) view.findViewById(R.id.header_text);
        headerText.setText(R.string.pull_to_refresh);
        headerArrow = (ImageView) view.findViewById(R.id.header_arrow);
        headerArrow.setVisibility(View.VISIBLE);
        headerArrow.setImageResource(R.drawable.m_down_icon);
        headerProgress.setVisibility(View.GONE);
        return view;
    }

    /**
     * Every list reply path calls this to end the pull-refresh state and hide the header spinner.
     */
    private void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
        headerProgress.setVisibility(View.GONE);
    }

    /**
     * This ends the push-to-load state and puts the footer arrow back in place of the spinner.
     */
    private void stopLoadMore() {
        footerArrow.setVisibility(View.VISIBLE);
        footerProgress.setVisibility(View.GONE);
        swipeRefreshLayout.setLoadMore(false);
    }

    // 设置用户的基本信息
    private void setupUserInfo() {
        // The user record comes from the "userInfo" serializable extra. When it is absent,
        // userInfo keeps its previous value.
        if(getIntent().getSerializableExtra("userInfo") != null){
            userInfo = (Book) getIntent().getSerializableExtra("userInfo");
        }
        // The avatar is chosen by the path: one containing "http" is loaded as given, an empty one
        // shows the default icon, and any other path is prefixed with HttpUtil's base URL.
        if(userInfo.getCategory().contains("http")){
            AppContext.getImageLoader().displayImage(userInfo.getCategory(), avatarView);
        }else{
            if(userInfo.getCategory().length() == 0){
                avatarView.setImageResource(R.mipmap.common_user_icon);
            }else{
                AppContext.getImageLoader().displayImage(HttpUtil.getBaseUrl() + userInfo.getCategory(), avatarView);
            }
        }
        // When the publisher text is empty, the author text is shown as the name.
        if(userInfo.getPublisher().length() != 0) nameText.setText(userInfo.getPublisher());
        else nameText.setText(userInfo.getAuthor());
        if(userInfo.getLanguage().length() != 0){
            genderLayout.setVisibility(View.VISIBLE);
            // Any non-empty gender text containing "男" gets the boy styling. Every other non-empty
            // value gets the girl styling.
            if(userInfo.getLanguage().contains("男")){// 男
                genderLayout.setBackground(getResources().getDrawable(R.drawable.boy_bg));
                genderIcon.setImageResource(R.mipmap.m_gender_boy);
            }else{// 女
                genderLayout.setBackground(getResources().getDrawable(R.drawable.girl_bg));
                genderIcon.setImageResource(R.mipmap.m_gender_girl);
            }
        }else{
            genderLayout.setVisibility(View.GONE);
        }
        // The count is getPages followed by the model_unit string.
        modelCountText.setText(userInfo.getPages() + getString(R.string.model_unit));
        // models初始化
        if(models == null) models = new ArrayList<>();
        // The first load in onCreate reads this value, so it asks for page 1.
        currentPage = 1;
        // adapter
        adapter = new ModelClassificationDetailAdapter(UserInfoActivity.this, models);
        adapter.setItemClickListener(UserInfoActivity.this);
        layoutManager = new LinearLayoutManager(UserInfoActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // 列表滚动监听
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {// 监听在滚动时加载更多数据
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs only while rows remain (the end-of-list footer is off) and the user drags at
                // the bottom. The last item is rebound before the next page is requested.
                if (!adapter.isShowFooter() && !loadingMore && (newState == RecyclerView.SCROLL_STATE_DRAGGING) && isAtBottom(recyclerView)) {
                    loadingMore = true;
                    adapter.setShowFooter(false);
                    adapter.notifyItemChanged(models.size() - 1);
                    // currentPage itself is not advanced here. The reply's "page" field sets it.
                    loadModels(currentPage + 1, 10, true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isAtBottom(recyclerView) && !loadingMore && dy != 0) {// 当内容不满一页不让加载更多
                    Log.i("是否滚动", "yes");
                    // loadingMore is set here too, so further scroll events wait for the reply.
                    loadingMore = true;
                    loadModels(currentPage + 1, 10, true);
                }
            }
        });
    }

    /**
     * The header and footer are created here, before setListeners, because the listeners and the
     * stop methods use the widget fields they fill. The empty layout starts hidden.
     */
    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.back_btn);
        avatarView = (CircleImageView) findViewById(R.id.avatar_iv);
        nameText = (TextView) findViewById(R.id.name_tv);
        genderLayout = (RelativeLayout) findViewById(R.id.gender_layout);
        genderIcon = (ImageView) findViewById(R.id.gender_icon);
        modelCountText = (TextView) findViewById(R.id.model_count_tv);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // swipeRefreshLayout
        swipeRefreshLayout = (SuperSwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setFooterView(createFooterView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);

        emptyLayout = (RelativeLayout) findViewById(R.id.empty_tip_layout);
        emptyLayout.setVisibility(View.GONE);
        emptyText = (TextView) findViewById(R.id.empty_text);
        reloadButton = (TextView) findViewById(R.id.reload_btn);
    }

    /**
     * The pull listener drives refresh and the push listener drives load-more. Each only updates
     * its header or footer widgets and then calls loadModels.
     */
    private void setListeners() {
        backButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        // swipeRefreshLayout listener
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullEnable(boolean isRefreshEnable) {
                // The arrow turns 180 degrees and the text changes when releasing would start a
                // refresh.
                headerText.setText(isRefreshEnable ? R.string.release_to_refresh : R.string.pull_to_refresh);
                headerArrow.setVisibility(View.VISIBLE);
                headerArrow.setRotation(isRefreshEnable? 180 : 0);
            }

            @Override
            public void onPullDistance(int i) {}

            @Override
            public void onRefresh() {
                // 开始刷新
                headerText.setText(R.string.refresh);
                headerArrow.setVisibility(View.GONE);
                headerProgress.setVisibility(View.VISIBLE);
                // 刷新的时候拿到第一页的数据
                currentPage = 1;
                loadModels(currentPage, 10, false);
            }
        });
        swipeRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onPushEnable(boolean isLoadMoreEnable) {
                // The footer arrow points the other way, 0 degrees when releasing would load and
                // 180 otherwise.
                footerText.setText(isLoadMoreEnable ? R.string.release_to_load_more : R.string.push_to_load_more);
                footerArrow.setVisibility(View.VISIBLE);
                footerArrow.setRotation(isLoadMoreEnable? 0 : 180);
            }

            @Override
            public void onPushDistance(int i) {}

            @Override
            public void onLoadMore() {
                // 开始加载
                footerText.setText(R.string.loading);
                footerArrow.setVisibility(View.GONE);
                footerProgress.setVisibility(View.VISIBLE);
                // Unlike the scroll paths, this path advances currentPage before the request. The
                // handler then overwrites it with the server's page.
                currentPage += 1;
                loadModels(currentPage, 10, true);
            }
        });
    }

    // 拉取列表数据
    public void loadModels(int currentPage, int rows, final boolean loadMore) {
        // The query is built as ?page=N&rows=M, then &userId=... for a signed-in viewer, then
        // &otherUserId=... for the profile owner. Example: page 2 with 10 rows gives
        // ?page=2&rows=10 followed by the id parameters.
        String pageParam = "?page=" + currentPage;
        String rowsParam = "&rows=" + rows;
        String uid = "";
        // userId is added only when the current user's title is non-empty, the same test
        // onStringClick uses to require login.
        if(AppContext.currentUser.getTitle().length() != 0){
            uid = "&userId=" + AppContext.currentUser.getTitle();
        }
        String otherUserId = "&otherUserId=" + userInfo.getTitle();
        // The logged URL leaves out otherUserId, so it differs from the URL actually requested.
        Log.i("是否请求", HttpUtil.getBaseUrl() + "/mobile/listotherusersuploadedmodels" + pageParam + rowsParam + uid);
        HttpUtil.getWithLocale(HttpUtil.getBaseUrl() + "/mobile/listotherusersuploadedmodels" + pageParam + rowsParam + uid + otherUserId, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and posted as what 1 whatever the HTTP status is, so the
                // handler's JSON parsing decides the outcome.
                String s = response.body().string();
                Message message = new Message();
                message.obj = s;
                message.what = 1;
                if(loadMore) message.arg1 = 1;
                // Results go through the handler so that all view and list changes happen on the
                // handler's thread.
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // arg1 follows the what-1 convention, so the handler can tell a failed page load
                // from a failed first load.
                handler.sendMessage(handler.obtainMessage(2, loadMore ? 1 : 0, 0));
            }
        });
    }

    @Override
    public void onObjectClick(View v, Object obj, int position) {

    }

    @Override
    public void onStringClick(View v, String str, int position) {
        // The favorite branch keeps the clicked item for the what-4 reply.
        switch (v.getId()){
            // A row tap opens the details screen, passing the adapter's string as "modelId".
            case R.id.listitem_model_classification_background:
                Intent intent = new Intent(UserInfoActivity.this, ModelDetailsActivity.class);
                intent.putExtra("modelId", str);
                startActivity(intent);
                break;
            case R.id.listitem_model_classification_favorite:
                Log.i("点击了收藏", "yes");
                // An empty user title is treated as not logged in and only shows the login hint.
                if(AppContext.currentUser.getTitle().isEmpty()){
                    Toast.makeText(UserInfoActivity.this, getResources().getString(R.string.login_tip), Toast.LENGTH_SHORT).show();
                }else{
                    // The adapter's position indexes models directly. The item is kept so the
                    // what-4 reply can flip its flag.
                    clickedModel = models.get(position);
                    FormBody.Builder b = new FormBody.Builder();
                    b.add("userId", AppContext.currentUser.getTitle());
                    b.add("modelId", str);
                    // This posts userId and modelId as a form to /mobile/operatecollection. The
                    // reply arrives as what 4, or what 5 on failure.
                    HttpUtil.postForm(UserInfoActivity.this, b, "/mobile/operatecollection", new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String s = response.body().string();
                            Message message = new Message();
                            message.obj = s;
                            message.what = 4;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            Message message = new Message();
                            // Case 5 never reads obj, so the empty string only fills the field.
                            message.obj = "";
                            message.what = 5;
                            handler.sendMessage(message);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.reload_btn:
                // Reload hides its own button, shows the loading text and requests page 1 as a
                // refresh, so the what-1 or what-2 reply restores the views.
                reloadButton.setVisibility(View.GONE);
                emptyText.setText(getResources().getString(R.string.loading_data));
                currentPage = 1;
                loadModels(currentPage, 10, false);
                break;
        }
    }

    /**
     * The order is fixed: views and header and footer first, then the listeners that use them,
     * then userInfo and the adapter, and only then the first page request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        bindViews();
        setListeners();
        setupUserInfo();
        // 拉取数据
        loadModels(currentPage, 10, false);
    }
}
