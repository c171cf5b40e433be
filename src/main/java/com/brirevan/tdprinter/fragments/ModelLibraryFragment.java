/*
 * Shows a pull-to-refresh list of printable models that can be filtered by a two-level category
 * chosen in a popup, with a favorite toggle on each row and a banner that tracks network state.
 * Every list request goes through fetchModels. Its OkHttp callbacks run off the UI thread and post
 * a Message to resultHandler, where msg.what names the reply kind: 1 recommended models, 2
 * category tree, 3 models of one category, 4 favorite toggle, 5 failure. The handler refills the
 * shared models and modelTypes lists and pushes models into the adapter. currentCategory picks the
 * endpoint: when it contains the "all" string the recommended list is loaded, otherwise paged
 * category models. The static loaded flag is set in onActivityCreated and cleared in onStop, so
 * onResume refetches only after the fragment has been stopped.
 */
package com.brirevan.tdprinter.fragments;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.brirevan.tdprinter.activities.ModelDetailsActivity;
import com.brirevan.tdprinter.activities.SearchActivity;
import com.brirevan.tdprinter.adapter.ModelClassificationDetailAdapter;
import com.brirevan.tdprinter.common.StatusListener;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.model.FileNode;
import com.brirevan.tdprinter.model.PrintFileInfo;
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.receiver.NetBroadcastReceiver;
import com.brirevan.tdprinter.util.NetworkUtils;
import com.brirevan.tdprinter.views.ClassificationPopupWindow;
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

/**
 * Acts as click listener for its own views, as network-change listener, as the adapter's row-click
 * listener (ViewItemListener) and as the category popup's selection listener (StatusListener).
 * Static fields such as page, selectedPosition, loaded and firstLevel are shared by every instance
 * of this fragment.
 */
public class ModelLibraryFragment extends Fragment implements View.OnClickListener, NetBroadcastReceiver.NetworkChangeListener,ViewItemListener, StatusListener {
	/* 下拉筛选条 */
    private RelativeLayout filterBar;
	/* 分类布局 */
    private LinearLayout categoryLayout;
	/* 分类名称 */
    private TextView categoryNameView;
	/* 分类箭头 */
    private ImageView categoryArrow;
	/* 二级分类 */
    private TextView subCategoryView;
	/* 布局 */
    private View rootView;
	/* 上啦加载布局 */
    private SuperSwipeRefreshLayout refreshLayout;
	/* 模型数据 */
    private List<PrintFileInfo> models;
	/* 模型类别 */
    private List<FileNode> modelTypes;
	/* 搜索 */
    private RelativeLayout searchLayout;
	/**
	 * Holds the setting_button view found inside notice_banner. It is shown while the network is
	 * down, and clicks on it open the system settings.
	 */
	private RelativeLayout networkBanner = null;
	NetBroadcastReceiver netReceiver;
	/* 适配器 */
    private ModelClassificationDetailAdapter adapter;
	/* 底部布局 */
    private ProgressBar footerProgress;
	private ImageView footerArrow;
    private TextView footerText;
	/* 头部布局 */
    private ProgressBar headerProgress;
	private ImageView headerArrow;
    private TextView headerText;
	/* 模型信息recyclerview */
    private RecyclerView recyclerView;
	/* recyclerview布局 */
    private LinearLayoutManager layoutManager;
	/* 当前页 */
    private static int page = 1;
	/* 网络错误处理 */
    private RelativeLayout emptyLayout;

    private TextView emptyText;

    private TextView retryButton;
	/* 按钮点击的位置 */
    private static int selectedPosition;
	
	/* 是否需要重新获取数据 */
    private static boolean loaded;
	
	/**
	 * Either a category id from the popup or the localized "all" text. Every reload checks whether
	 * it contains the "all" string to choose between the recommended and the per-category request.
	 */
	private String currentCategory;
	
	/**
	 * Tells fetchModels whether currentCategory is a first-level id (firstModelTypeId) or a
	 * second-level id (secondModelTypeId).
	 */
	private static boolean firstLevel;

    /**
     * Builds the request path from type: 1 is recommended models and 2 is the category tree, and
     * both carry only the optional userId. Any other type lists models with page, rows and a
     * category filter. Example: logged-in user "u7", type 3, page 2, rows 10, category "c5",
     * firstLevel false gives "/mobile/listmodels?userId=u7&page=2&rows=10&secondModelTypeId=c5".
     * Without a user it gives "/mobile/listmodels?page=2&rows=10&secondModelTypeId=c5".
     */
    private void fetchModels(int type, int page, int rows, String categoryId, final boolean loadMore, boolean firstLevel) {
        String userParam = "";
        String params = "";
        /* 如果已经登陆 */
        if (AppContext.currentUser != null && AppContext.currentUser.getTitle().length() > 0) {
            // Once userParam opens the query with "?", params has to continue it with "&". Without
            // a user, params opens the query itself.
            userParam = "?userId=" + AppContext.currentUser.getTitle();
            params = "&page=" + page;
        } else {
            params = "?page=" + page;
        }
        params += "&rows=" + rows;
		// params is built for every type but only appended for type 3, so the null categoryId
		// passed with types 1 and 2 never reaches a URL.
		params += firstLevel ? "&firstModelTypeId="+categoryId :"&secondModelTypeId="+categoryId;
        String url = "";
        /* 获取推送的模型 */
        if(type == 1){
            url = "/mobile/listrecommendmodels" + userParam;
		/* 获取模型库分类 */
        }else if(type == 2){
        	url = "/mobile/listmodellibrary" + userParam;
		/* 根据分类获取模型 */
        }else{
        	url = "/mobile/listmodels" + userParam + params;
        }
        HttpUtil.getWithLocale(url, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on the HTTP client's worker thread, so the body is only read here. All
                // UI work is handed to resultHandler, which was created without a Looper argument
                // and so runs on the thread that built the fragment.
                String content = response.body().string();
                Message msg = new Message();
                msg.obj = content;
                // Only types 1 to 3 set what. Any other type would leave it at 0, which no handler
                // case matches.
                if(type == 1){
                    msg.what = 1;
                }else if(type == 2){
                	msg.what = 2;
                }else if(type == 3){
                	msg.what = 3;
                }
                // arg1 defaults to 0. A value of 1 tells case 3 to append the page instead of
                // clearing the list first.
                if(loadMore){
                    msg.arg1 = 1;
                }
                resultHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Failures carry an empty body and what 5. Case 5 never parses obj, so the empty
                // string is harmless.
                Message msg = new Message();
                msg.obj = "";
                msg.what = 5;
                resultHandler.sendMessage(msg);
            }
        });
    }
	
    /**
     * 更新emptyview
     * @param count
     */
    private void updateEmptyView(int count){
        // Resets the empty panel to the "no config" text with the retry button hidden. A positive
        // count shows the list, and 0 shows the panel instead.
        retryButton.setVisibility(View.GONE);
        emptyText.setText(this.getResources().getString(R.string.no_config));
        if(count > 0){
            refreshLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }else{
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies every network reply on the handler's thread, dispatching on msg.what.
     */
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            // A reply that comes after the screen is left has no activity to show it in.
            if (!isAdded()) return;
            try {
                // Any JSONException, for example a missing key, ends the current case at once. The
                // work already done stays, and later steps such as notifying the adapter are
                // skipped; the exception is only printed below.
                String result = msg.obj.toString();
				/* 请求的类型 */
                int requestType = msg.what;
                Log.i("请求结果",msg.obj.toString());
                Log.i("arg1", msg.arg1+"");
                JSONObject resultJson;
                JSONArray dataList;
                JSONObject item;
                switch (requestType){
                    case 1:
                        // Recommended results replace the whole list. The clear happens before
                        // success is checked.
                        if(models.size() > 0)
                        {
                            models.clear();
                        }
                        resultJson = new JSONObject(result);
                        if(resultJson.getBoolean("success")){
                            finishRefresh();
                            finishLoadMore();
                            dataList = resultJson.getJSONArray("rows");
                            if(dataList.length() > 0){
                                updateEmptyView(dataList.length());
                                for (int i=0;i<dataList.length();i++){
                                    item = dataList.getJSONObject(i);
                                    // Every row must contain all of these keys. The first row
                                    // lacking one throws, so that row and all later ones are not
                                    // added.
                                    models.add(new PrintFileInfo(item.getString("id"),item.getString("name"),item.getString("smallImagePath"),item.getString("collectionCount"),item.getString("downloadCount"),null,null,item.getString("description"),item.getBoolean("isCollected"),item.getString("createTime"),null,item.getString("modelStatus"),item.getString("userId"),item.getString("username"),item.getString("userAvatar")));
                                }
                            }else{
                                updateEmptyView(dataList.length());
                            }
                        }else{
                            finishRefresh();
                            finishLoadMore();
                        }
                        // Hands the adapter the same list object it already shows, then redraws
                        // it.
                        adapter.setItems(models);
                        adapter.notifyDataSetChanged();
                        break;
					/* 获取模型库中模型类别 */
					case 2:
						// Turns each top-level type into a FileNode whose children start with an
						// "all" entry carrying the parent's own id. Example:
						// {id:"7",name:"Toys",children:[{id:"71",name:"Cars"}]} becomes "Toys"/"7"
						// with children ["all"/"7", "Cars"/"71"]. The list is only cleared when
						// success is true, so a failed reply keeps the old tree.
						resultJson = new JSONObject(result);
						int i;
						if(resultJson.getBoolean("success")){
                            if(modelTypes.size() > 0){
                                modelTypes.clear();
                            }
                            JSONObject items = resultJson.getJSONObject("rows");
                            dataList = items.getJSONArray("modelTypes");
                            if(dataList.length() > 0){
                                for (i=0;i<dataList.length();i++){
                                    item = dataList.getJSONObject(i);
                                    FileNode firstLevelChild = new FileNode(getResources().getString(R.string.all_choice),item.getString("id"),null);
                                    Log.i("全部的选项", item.getString("id"));
                                    JSONArray children = item.getJSONArray("children");
                                    List<FileNode> secondChildren = new ArrayList<FileNode>();
                                    secondChildren.add(firstLevelChild);
                                    if(children.length() > 0){
                                        for (int j=0;j<children.length();j++){
                                            JSONObject child = children.getJSONObject(j);
                                            FileNode child1 = new FileNode(child.getString("name"),child.getString("id"),null);
                                            secondChildren.add(child1);
                                        }
                                    }
                                    FileNode node = new FileNode(item.getString("name"),item.getString("id"),secondChildren);
                                    modelTypes.add(node);
                                }
                            }
                        }
						break;
					/* 获取模型摘要 */
                    case 3:
                        // arg1 0 marks a fresh fetch (refresh, category change, retry, favorite
                        // reload), so the old rows are dropped. arg1 1 marks load-more, so the
                        // rows are appended.
                        resultJson = new JSONObject(result);
                        if(resultJson.getBoolean("success")){
                            /* 是否是下拉刷新 */
                            if(msg.arg1 == 0){
                                /* 删除之前的已有的元素 */
                                if(models.size() > 0){
                                    models.clear();
                                }
                            }

                            finishRefresh();
                            finishLoadMore();
                            // The page number comes from the reply, so the next load-more asks for
                            // the page after the one the server reports.
                            page = resultJson.getInt("page");
                            dataList = resultJson.getJSONArray("rows");
                            if(dataList.length() > 0){
                                updateEmptyView(dataList.length());
                                for (i=0;i<dataList.length();i++){
                                    item = dataList.getJSONObject(i);
                                    models.add(new PrintFileInfo(item.getString("id"),item.getString("name"),item.getString("smallImagePath"),item.getString("collectionCount"),item.getString("downloadCount"),null,null,item.getString("description"),item.getBoolean("isCollected"),item.getString("createTime"),null,item.getString("modelStatus"),item.getString("userId"),item.getString("username"),item.getString("userAvatar")));
                                }
                            }else{
                                // An empty page during load-more only shows a "no more data" toast
                                // and keeps the current rows. An empty fresh fetch shows the empty
                                // panel.
                                if(msg.arg1 == 1)
                                    Toast.makeText(getActivity(),getResources().getString(R.string.no_more_data),Toast.LENGTH_SHORT).show();
                                else
                                    updateEmptyView(dataList.length());
                            }
                        }else{
                            finishRefresh();
                            finishLoadMore();
                        }
                        adapter.setItems(models);
                        adapter.notifyDataSetChanged();

                        break;
					/* 收藏和取消收藏 */
                    case 4:
                        // Handles the favorite reply for the row at selectedPosition, which
                        // onStringClick stored before sending. On success the row's isDirectory
                        // flag is inverted, then the current view is reloaded from page 1 or from
                        // the recommended list, and that reply replaces models.
                        resultJson = new JSONObject(result);
                        if(resultJson.getBoolean("success")){
                            if(models.get(selectedPosition).isDirectory()){
                                models.get(selectedPosition).setDirectory(false);
                                Toast.makeText(getActivity(),getResources().getString(R.string.directory_favorite),Toast.LENGTH_SHORT).show();
                                if(currentCategory.contains(getActivity().getString(R.string.all))){
                                    fetchModels(1,0,0,null,false,firstLevel);
                                }else{
                                    fetchModels(3,1,10,currentCategory,false,firstLevel);
                                }
                            }else{
                                models.get(selectedPosition).setDirectory(true);
                                Toast.makeText(getActivity(),getResources().getString(R.string.directory_favorite),Toast.LENGTH_SHORT).show();
                                if(currentCategory.contains(getActivity().getString(R.string.all))){
                                    fetchModels(1,0,0,null,false,firstLevel);
                                }else{
                                    fetchModels(3,1,10,currentCategory,false,firstLevel);
                                }
                            }
                        }else{
                            Toast.makeText(getActivity(),getResources().getString(R.string.directory_favorite_error),Toast.LENGTH_SHORT).show();
                        }
                        break;
					// Shared by failed list requests and failed favorite requests.
					case 5:
						finishRefresh();
				        finishLoadMore();
						Toast.makeText(getActivity(), getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
						// updateEmptyView resets the text and hides the retry button, so the error
						// text and the visible retry button must be set after this call. Rows
						// already shown stay.
						updateEmptyView(models.size());
				        emptyText.setText(getResources().getString(R.string.get_data_error));
				        retryButton.setVisibility(View.VISIBLE);
                        break;
				}
			} catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
	
	/**
     * 上啦加载完成，底部ui更新
     */
    private void finishLoadMore() {
        // Puts the footer back to its arrow state and ends the load-more gesture. Every list reply
        // calls it, even if no load-more was running.
        footerArrow.setVisibility(View.VISIBLE);
        footerProgress.setVisibility(View.GONE);
        refreshLayout.setLoadMore(false);
    }

    /**
     * 下拉刷新完成，顶部ui更新
     */
    private void finishRefresh() {
        // Ends the pull gesture and hides the header spinner. The header arrow is shown again by
        // onPullEnable on the next pull.
        refreshLayout.setRefreshing(false);
        headerProgress.setVisibility(View.GONE);
    }
	
	/**
     * 生成底部视图
     */
    private View createFooterView() {
        // Inflates the footer without a parent and stores its child views in fields. The load-more
        // listener uses those fields, so this has to run before bindListeners.
        View v = LayoutInflater.from(refreshLayout.getContext())
                .inflate(R.layout.progress_layout_footer, null);
        footerProgress = (ProgressBar) v.findViewById(R.id.progressbar);
        footerArrow = (ImageView) v.findViewById(R.id.pull_icon);
        footerText =  (TextView) v.findViewById(R.id.state_tv);
        footerProgress.setVisibility(View.GONE);
        footerArrow.setVisibility(View.VISIBLE);
        footerArrow.setImageResource(R.drawable.down_arrow_);
        footerText.setText(R.string.push_to_load);
        return v;
    }

    /**
     * 生成顶部视图
     */
    private View createHeaderView() {
        // Like the footer, this fills headerProgress, headerText and headerArrow, which the pull
        // listener and finishRefresh rely on.
        View v = LayoutInflater.from(refreshLayout.getContext())
                .inflate(R.layout.progress_layout_header, null);
        headerProgress = (ProgressBar) v.findViewById(R.id.loading_progress);
        headerText = (TextView) v.findViewById(R.id.loading_text);
        headerText.setText(R.string.down_to_refresh);
        headerArrow = (ImageView) v.findViewById(R.id.down_arrow);
        headerArrow.setVisibility(View.VISIBLE);
        headerArrow.setImageResource(R.drawable.down_arrow_);
        headerProgress.setVisibility(View.GONE);
        return v;
    }
	@Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.category_layout: {
				Log.i("是否点击","yes");
                // The popup receives the same modelTypes list that case 2 fills. If the tree reply
                // has not arrived yet, the popup gets an empty list.
                final ClassificationPopupWindow popupWindow = new ClassificationPopupWindow(getActivity(), modelTypes, "");
				popupWindow.setListener(this);
				/* 设置背景半透明 */
				WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
				// Dims the host window to half opacity while the popup is open. The dismiss
				// listener restores it to 1.0.
				params.alpha = Float.valueOf("0.5");
				/* 设置alpha属性，必须设置,设置窗体透明度 */
				getActivity().getWindow().setAttributes(params);
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
						/* 设置背景透明 */
						WindowManager.LayoutParams params = getActivity()
                                .getWindow().getAttributes();
						params.alpha = 1.0f;
						getActivity().getWindow().setAttributes(params);
						/* 点击收起工具 重新赋值 */
                        categoryNameView.setText(AppContext.parentDirName);
						subCategoryView.setText(AppContext.childDirName);
                        ObjectAnimator ratationUp = ObjectAnimator.ofFloat(categoryArrow, "rotation",
								180f, 0f).setDuration(500);
						/* 箭头动画 */
						ratationUp.start();
                        AppContext.classifyPopupShowing = false;
					}
				});
				/* 工具现实的位置 */
				popupWindow.showAt(filterBar);
					// AppContext.classifyPopupShowing is static, so it stays in step with the
					// arrow only as long as this code and the dismiss listener are the ones that
					// set it.
					ObjectAnimator ratation;
					// AppContext.classifyPopupShowing decides the arrow direction. The dismiss listener
					// resets it to false.
					if (!AppContext.classifyPopupShowing) {
						ratation = ObjectAnimator.ofFloat(categoryArrow, "rotation", 0f,
                                    180f).setDuration(500);
						ratation.start();
						AppContext.classifyPopupShowing = true;
					} else {
						ratation = ObjectAnimator.ofFloat(categoryArrow, "rotation", 180f,
                                0f).setDuration(500);
						ratation.start();
						AppContext.classifyPopupShowing = false;
					}
				} break;
            case R.id.search_layout: {
					/* 查找按钮 */
                Intent intent = new Intent(getActivity(), SearchActivity.class);
					startActivity(intent);
                } break;
            // Hides the retry button and shows "fetching". The reply's updateEmptyView then
            // replaces this text, or case 5 puts the error text back.
            case R.id.retry_button:
                /* 刷新数据 */
                retryButton.setVisibility(View.GONE);
                emptyText.setText(getResources().getString(R.string.fetching_data));
                if (currentCategory.contains(getActivity().getString(R.string.all))) {
                    fetchModels(1, 0, 0, null, false,firstLevel);
                } else {
                    fetchModels(3, 1, 10, currentCategory, false,firstLevel);
                }
                break;
            // This is the id of networkBanner, which onCreateView registers with this listener.
            case R.id.setting_button:
                openNetworkSettings();
                break;
		}
    }
	
	/**
	 * 初始化列表数据
	 */
	private void initLists(){
	    // The lists are created only once per instance. Recreating the view keeps the loaded rows
	    // and the same list objects that the adapter and the popup refer to.
	    if(models == null){
	        models = new ArrayList<PrintFileInfo>();
        }
        if(modelTypes == null){
	        modelTypes = new ArrayList<FileNode>();
        }
    }

    /**
	 * 初始化视图
	 */
	private void initViews(){
        // Starts in the "all" state, so the first list load uses the recommended endpoint.
        currentCategory = getResources().getString(R.string.all);
	    filterBar = (RelativeLayout) rootView.findViewById(R.id.filter_bar);
		categoryLayout = (LinearLayout) rootView.findViewById(R.id.category_layout);
		categoryNameView = (TextView) rootView.findViewById(R.id.category_name);
        categoryArrow = (ImageView) rootView.findViewById(R.id.category_arrow);
		subCategoryView = (TextView) rootView.findViewById(R.id.sub_category_name);
		searchLayout = (RelativeLayout) rootView.findViewById(R.id.search_layout);
		refreshLayout = (SuperSwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh_layout);
		refreshLayout.setHeaderView(createHeaderView());
		refreshLayout.setFooterView(createFooterView());
		refreshLayout.setTargetScrollWithLayout(true);
		recyclerView = (RecyclerView)rootView.findViewById(R.id.cirleview);
		emptyLayout = (RelativeLayout)rootView.findViewById(R.id.empty_layout);
		// The empty panel starts hidden until a reply decides whether the list or the panel is
		// shown.
		emptyLayout.setVisibility(View.GONE);
		emptyText = (TextView)  rootView.findViewById(R.id.empty_text);
		retryButton = (TextView)  rootView.findViewById(R.id.retry_button);
	}
	
		/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		/* 绑定监听器 */
	    categoryLayout.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
        retryButton.setOnClickListener(this);
		// A pull reloads from scratch with loadMore false, either the recommended list or page 1
		// of the category.
		refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

			@Override
			public void onPullEnable(boolean canRefresh) {
				headerText.setText(canRefresh ? 2131624264 : R.string.down_to_refresh);
				headerArrow.setVisibility(View.VISIBLE);
				headerArrow.setRotation(canRefresh ? 180 : 0);
			}

			@Override
			public void onRefresh() {
				headerText.setText(2131624198);
				headerArrow.setVisibility(View.GONE);
				headerProgress.setVisibility(View.VISIBLE);
				if(currentCategory.contains(getActivity().getString(R.string.all))){
				    fetchModels(1,0,0,null,false,firstLevel);
                }else{
                    fetchModels(3,1,10,currentCategory,false,firstLevel);
                }
			}

			@Override
			public void onPullDistance(int y) {
			}
		});
		// Under "all", load-more refetches the recommended list with loadMore false, so the list
		// is replaced rather than extended. Under a category it requests page + 1 and appends.
		refreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {

			@Override
			public void onLoadMore() {
                footerText.setText(R.string.pulling);
				footerArrow.setVisibility(View.GONE);
                footerProgress.setVisibility(View.VISIBLE);
                if(currentCategory.contains(getActivity().getString(R.string.all))){
                    fetchModels(1,0,0,null,false,firstLevel);
                }else{
                    fetchModels(3,page + 1,10,currentCategory,true,firstLevel);
                }
			}

			@Override
			public void onPushDistance(int y) {
			}

			@Override
			public void onPushEnable(boolean canPullToLoadMore) {
				footerText.setText(canPullToLoadMore ? 2131624265 : 2131624426);
				footerArrow.setVisibility(View.VISIBLE);
				footerArrow.setRotation(canPullToLoadMore ? 0 : 180);
			}
		});
	}

    /**
     * On API levels above HONEYCOMB_MR2 this opens the main settings screen; on older ones it
     * opens the wireless settings.
     */
    private void openNetworkSettings(){
        Intent intent = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            intent = new Intent(Settings.ACTION_SETTINGS);
        } else {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        }
        startActivity(intent);
    }

    /**
     * Whole-object row clicks need no handling here; rows report through onStringClick.
     */
    @Override
    public void onObjectClick(View v, Object path, int position) {

    }

	/**
	 * 每个item子控件点击事件
	 *
	 * @param v
	 */

	@Override
	public void onStringClick(View v, String id, int position) {
        // Stored statically so the favorite reply (case 4) knows which row to update, even though
        // the reply arrives later on the handler.
        selectedPosition = position;
	    int i = v.getId();
	    Intent intent;
	    // A tap on the row background opens the details screen for that model id.
	    if (i == R.id.listitem_model_classification_background) {
		    intent = new Intent(getActivity(), ModelDetailsActivity.class);
	        intent.putExtra("modelId",id);
	        startActivity(intent);
	    } else if (i == R.id.listitem_model_classification_favorite) {
            Log.i("点击了收藏", "yes");
            // Favoriting needs a logged-in user with a non-empty title; otherwise only a login
            // hint is shown.
            if(AppContext.currentUser == null || AppContext.currentUser.getTitle().isEmpty()){
                Toast.makeText(getActivity(),getResources().getString(R.string.please_login),Toast.LENGTH_SHORT).show();
            }else{
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("userId",AppContext.currentUser.getTitle());
                builder.add("modelId",id);
                // Posts userId and modelId. The reply comes back as what 4, and a failure comes
                // back as what 5.
                HttpUtil.postForm(getActivity(), builder, "/mobile/operatecollection", new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        Message msg = new Message();
                        msg.obj = result;
                        msg.what = 4;
                        resultHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Message msg = new Message();
                        msg.obj = "";
                        msg.what = 5;
                        resultHandler.sendMessage(msg);
                    }
                });
            }
        }
	}

	/**
	 * 分类弹窗选择分类后的回调
	 *
	 * @param status
	 */
	@Override
	public void onStatusChanged(String status,String path,boolean firstLevel) {
		 // status is either a category id or a string containing "all". It becomes
		 // currentCategory, so later refreshes, load-more, retries and resumes follow the new
		 // choice.
		 Log.i("二级分类id",status);
		 currentCategory = status;
         // Writes the static field through this, so the level is shared with every other instance.
         this.firstLevel = firstLevel;
		 if(status.contains(getActivity().getString(R.string.all))){
             fetchModels(1,0,0,null,false,firstLevel);
         }else{
             fetchModels(3,1,10,status,false,firstLevel);
         }
	}


	@Override
	public void onDisconnected() {
        Log.i("网络发生变化", "networkClose");
        // Called by NetBroadcastReceiver when connectivity drops; it only toggles the banner and
        // fetches nothing.
        networkBanner.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnected() {
        Log.i("网络发生变化", "networkOpen");
        networkBanner.setVisibility(View.GONE);
	}
	
	@Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so recyclerView and the lists already exist. The adapter is
        // built around the same models list the handler fills.
        adapter = new ModelClassificationDetailAdapter(getActivity(), models);
        adapter.setItemClickListener(this);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Both requests run at once and can answer in any order, because each reply carries its
        // own what.
        fetchModels(1,0,0,null,false,firstLevel);
        fetchModels(2,0,0,null,false,firstLevel);
        // Marks the data as loaded so the onResume that follows this first start does not fetch
        // again.
        loaded = true;
	}
	
	@Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.modellibrary, container, false);
        initViews();
        bindListeners();
        initLists();
		// Looks up setting_button inside notice_banner and keeps it as the banner view that is
		// shown or hidden.
		networkBanner = (RelativeLayout) rootView.findViewById(R.id.notice_banner).findViewById(R.id.setting_button);
		networkBanner.setOnClickListener(this);
		netReceiver = new NetBroadcastReceiver();
	    /* 向NetBroadcastReceiver类注册接口 */
		NetBroadcastReceiver.addListener(this);
		netReceiver.registerListener(this);
		// Sets the banner's starting state, since the receiver only reports later changes.
		if(NetworkUtils.isNetworkAvailable(getActivity())){
			networkBanner.setVisibility(View.GONE);
		}else{
			networkBanner.setVisibility(View.VISIBLE);
		}
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops network callbacks from touching this fragment's views once they are destroyed.
		NetBroadcastReceiver.removeListener(this);
	}

	@Override
	public void onResume() {
	    super.onResume();
	    // loaded is false only after onStop, so returning to the fragment reloads the category
	    // tree and the current list. The first resume after onActivityCreated skips this.
	    if(!loaded){
			fetchModels(2,0,0,null,false,firstLevel);
            if(currentCategory.contains(getActivity().getString(R.string.all))){
                fetchModels(1,0,0,null,false,firstLevel);
            }else{
                fetchModels(3,1,10,currentCategory,false,firstLevel);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the static flag makes the next onResume fetch fresh data.
        loaded = false;
    }
}
