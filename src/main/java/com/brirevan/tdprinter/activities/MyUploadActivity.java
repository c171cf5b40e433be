/*
 * Shows the signed-in user's uploaded models as a paged list. Pulling down refreshes it, and
 * pushing up or scrolling to the bottom appends the next page. loadModels builds the request URL
 * and hands each OkHttp reply or failure to the handler as a Message, where what picks the branch
 * (3 list page, 4 favorite result, 5 failure) and arg1 says whether to append (1) or replace (0).
 * The handler rewrites models, which the adapter also holds, then tells the adapter what changed
 * and stops the header and footer spinners. initViews must run before bindListeners and the first
 * load, since the handler and listeners use the views it looks up.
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
import com.brirevan.tdprinter.base.BaseActivity;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.model.PrintFileInfo;
import com.brirevan.tdprinter.net.HttpUtil;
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
 * 我的上传页面
 * 
 */
public class MyUploadActivity extends BaseActivity implements ViewItemListener, View.OnClickListener {
	private LinearLayout backLayout;
	private SuperSwipeRefreshLayout refreshLayout;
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
	 * Page rows in display order, cleared on a replace and appended to on a load-more; the adapter
	 * is given this same list.
	 */
	private List<PrintFileInfo> models;
	private RelativeLayout emptyView;
	private TextView emptyText;
	private TextView reloadButton;
	/**
	 * Static, so it outlives the activity instance and is shared by later instances in the
	 * process; passed to every loadModels call and never assigned in this class.
	 */
	private static String modelName = "";
	/**
	 * Set when a scroll listener sends a next-page request, and cleared after a load-more page or
	 * a failure is handled; onScrolled sends no request while it is set.
	 */
	private static boolean isLoadingMore;
	/**
	 * Last page number reported by the server; every load-more request asks for currentPage + 1.
	 */
	private static int currentPage = 1;
	/**
	 * Row index of the last item click, read when a favorite reply arrives to check that row.
	 */
	private static int selectedPosition;
	/**
	 * False until the first onResume, whose load onCreate has already started; after that, each
	 * resume reloads page 1 so changes made on other screens show up.
	 */
	private static boolean needRefresh;

	/**
	 * Built with no looper argument while the activity is constructed, so its messages are handled
	 * on the UI thread, where views and models may be changed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every sender in this class sets obj, using an empty string on failure, so it is not
			// null here.
			String response = msg.obj.toString();// 接收msg传递过来的参数
			// 1 for a load-more page, and 0 (the Message default) for a first page or a refresh.
			int arg=msg.arg1;
			Log.i("请求结果", msg.obj.toString());
			Log.i("arg1",""+arg);
			switch (msg.what) {
			case 3:// 处理我的上传
				// A replace drops the old rows before the new page is parsed.
				if(arg==0&&models.size()>0){
					models.clear();
				}
				try {
					int dataTotal=0;
					int addedDataLength=0;
					JSONObject jsonObj1 = new JSONObject(response);
					if (jsonObj1.getBoolean("success")) {
						stopRefresh();// 停止刷新
						stopLoadMore();
						// The server's page number becomes the base for the next load-more.
						currentPage=jsonObj1.getInt("page");
						JSONArray array = jsonObj1.getJSONArray("rows");
						addedDataLength=array.length();
						// total is the row count across all pages; it is compared with
						// models.size() below to tell whether more pages remain.
						dataTotal=jsonObj1.getInt("total");
						if (array.length() > 0) {// 有数据
							updateEmptyState(array.length());
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObj = array.getJSONObject(i);
								// Every field uses a throwing getter. One missing key ends
								// parsing, the rows already added stay in models, and the catch
								// below updates the adapter.
								models.add(new PrintFileInfo(jsonObj.getString("id"), jsonObj.getString("name"), jsonObj.getString("smallImagePath"), jsonObj.getString("collectionCount"), jsonObj.getString("downloadCount"), null, null, jsonObj.getString("description"),jsonObj.getBoolean("isCollected"), jsonObj.getString("createTime"), null, jsonObj.getString("modelStatus"),
										jsonObj.getString("userId"), jsonObj.getString("username"), jsonObj.getString("userAvatar")));
							}
						} else {// 无数据
							// An empty load-more page means the end was reached, so the rows stay
							// and only a toast is shown; an empty first page shows the empty view.
							if(arg==1){
								Toast.makeText(MyUploadActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
							}else{
								updateEmptyState(0);
							}
							
						}
					} else {
						// A refused list is shown as a failed load.
						sendMessage(obtainMessage(5, ""));
					}
					adapter.setItems(models);
					// The footer marks the end of the list. It is shown once every row the server
					// counts is loaded, as with 20 of total 20. At 10 of 20 it is hidden, so the
					// scroll listener may request page 2.
					adapter.setShowFooter(models.size() == dataTotal);
					Log.i("是否还有",models.size() == dataTotal ? "no" : "yes");
					// A replace rebinds the whole list and returns here.
					if(arg==0){
						adapter.notifyDataSetChanged();
						return;
					}
					if(addedDataLength>0){
						// The row before the first new row is rebound and the new rows are
						// inserted. With 20 rows after adding 10, row 9 is rebound and rows 10 to
						// 19 are inserted. With nothing added, only the last row is touched.
						adapter.notifyItemChanged(models.size() - addedDataLength - 1);
						adapter.notifyItemRangeInserted(models.size() - addedDataLength, addedDataLength);
					}else{
						adapter.notifyItemRangeChanged(models.size() - addedDataLength - 1, 1);
					}
					
					isLoadingMore=false;
				} catch (JSONException e) {
					e.printStackTrace();
					adapter.notifyDataSetChanged();
					sendMessage(obtainMessage(5, ""));// an unreadable list is shown as a failed load, which ends the spinners
				}
				break;
			case 4:// 处理添加收藏结果

				try {
					JSONObject collectionObj = new JSONObject(response);
					if (collectionObj.getBoolean("success")) {// 操作成功
						String tip = null;
						//更新模型列表
						if (models.get(selectedPosition).isDirectory()) {// 操作的是文件夹
							tip=getResources().getString(R.string.favorite_operate_success);
							Toast.makeText(MyUploadActivity.this, tip, Toast.LENGTH_SHORT).show();
							loadModels(3, 1, 10, modelName,false);// 操作收藏成功，重新加载模型列表
						} else {// 操作的是模型
							tip=getResources().getString(R.string.favorite_operate_success);
							Toast.makeText(MyUploadActivity.this, tip, Toast.LENGTH_SHORT).show();
							loadModels(3, 1, 10, modelName,false);// 操作收藏成功，重新加载模型列表
						}
					} else {
						Toast.makeText(MyUploadActivity.this, getResources().getString(R.string.favorite_operate_fail), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 5:// 加载失败
				stopRefresh();// 停止刷新
				stopLoadMore();
				isLoadingMore=false;
				Toast.makeText(MyUploadActivity.this, getResources().getString(R.string.load_failure), Toast.LENGTH_SHORT).show();
				// updateEmptyState resets the hint text and hides the reload button, so the
				// failure text and the button are set after it. Rows already shown stay.
				updateEmptyState(models.size());
				emptyText.setText(getResources().getString(R.string.load_failure_hint));
				reloadButton.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Builds a relative URL, fetches it through HttpUtil.getWithLocale and receives the reply as a
	 * handler message. tag picks the endpoint, and only tag 3 carries page and row parameters.
	 * Without a user title, page starts the query: page 1 of 10 gives
	 * /mobile/listmobileuploadedmodels?page=1&rows=10. With a title, the query begins with userId
	 * and page follows with &.
	 */
	private void loadModels(int tag, int pageIndex, int pageSize, String modelName,final boolean isAdding) {
		String path = null;
		String url = null;
		String authority = "";
		String param = null;
		String pageNO = null;
		String rows = null;
		if (AppContext.currentUser != null && AppContext.currentUser.getTitle().length()>0) {
			//已登录
			authority="?userId="+AppContext.currentUser.getTitle();
			pageNO="&page="+pageIndex;
		} else {
			// 未登录
			pageNO="?page="+pageIndex;	
		}
		rows="&rows="+pageSize;
		param="&modelName="+modelName;
		if(tag==1){//TAG=1，表示推荐模型
	        path = "/mobile/listrecommendmodels";
	        url=path+authority;
		}else if(tag==2){//TAG=2,表示模型库
			path = "/mobile/listmodellibrary";
			url=path+authority;
		}else{//我的上传
			path = "/mobile/listmobileuploadedmodels";
			url=path+authority+pageNO+rows;
		}
		// The callbacks only package the reply into a Message; all view work happens in the
		// handler.
		HttpUtil.getWithLocale(url, new Callback() {
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// 得到服务器返回的具体内容
				String responseData = response.body().string();
				// 将以上获取的数据通过消息传递给界面，传递数据我们选择handler 对象
				Message message = new Message();
				message.obj = responseData;
				if (tag == 1) {// 处理推荐模型
					message.what = 1;
				} else if (tag == 2) {// 处理模型库
					message.what = 2;
				} else if (tag == 3) {// 处理我的上传
					message.what = 3;
				} 
				// arg1 stays 0 otherwise, which the handler reads as a replace.
				if(isAdding){
					message.arg1=1;
				}
				handler.sendMessage(message);
			}

			@Override
			public void onFailure(Call call, IOException e) {
				Message message = new Message();
				message.obj = "";
				// A failure ends both spinners and shows the retry state, whether the request was
				// a refresh or a load-more.
				message.what = 5;// 加载失败
				handler.sendMessage(message);
			}
		});
	}
	
	/**
	 * 检查RecyclerView是否滚动到底部
	 * @param recyclerView
	 */
	public static boolean isAtBottom(RecyclerView recyclerView) {
		// True once the visible extent plus the scroll offset reaches the content range: range
		// 2000, extent 800 and offset 1200 give 2000 >= 2000. A list shorter than the view counts
		// as at the bottom too.
		if(recyclerView==null)return false;
        return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange();
    }
	
	private void updateEmptyState(int dataSize) {
		// The reload button and hint are reset first, so callers that want the failure state set
		// it afterwards.
		reloadButton.setVisibility(View.GONE);
		emptyText.setText(getResources().getString(R.string.my_upoad_empty));
		if (dataSize > 0) {
			refreshLayout.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			refreshLayout.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * 上拉加载更多尾部
	 * 
	 * @return
	 */
	private View createFooterView() {
		// Stores the footer's child views in fields that stopLoadMore and the push listener change
		// later, so this must run before either of them.
		View view = LayoutInflater.from(refreshLayout.getContext()).inflate(R.layout.classification_list_footer, null);
		footerProgress = (ProgressBar) view.findViewById(R.id.load_footer_progressbar);
		footerArrow = (ImageView) view.findViewById(R.id.load_footer_arrow);
		footerText = (TextView) view.findViewById(R.id.load_footer_text);
		footerProgress.setVisibility(View.GONE);
		footerArrow.setVisibility(View.VISIBLE);
		footerArrow.setImageResource(R.mipmap.ic_load_more);
		footerText.setText(R.string.load_more_hint);
		return view;
	}

	/**
	 * 下拉刷新头部
	 * 
	 * @return
	 */
	private View createHeaderView() {
		// Stores the header's child views in fields that stopRefresh and the pull listener change
		// later.
		View view = LayoutInflater.from(refreshLayout.getContext()).inflate(R.layout.classification_list_header, null);
		headerProgress = (ProgressBar) view.findViewById(R.id.header_progress);
		headerText = (TextView) view.findViewById(R.id.header_text);
		headerText.setText(R.string.header_text);
		headerArrow = (ImageView) view.findViewById(R.id.header_arrow);
		headerArrow.setVisibility(View.VISIBLE);
		headerArrow.setImageResource(R.mipmap.ic_load_more);
		headerProgress.setVisibility(View.GONE);
		return view;
	}
	
	/**
	 * 停止刷新
	 */
	private void stopRefresh() {
		refreshLayout.setRefreshing(false);
		headerProgress.setVisibility(View.GONE);
	}
	
	/**
	 * 停止加载更多
	 */
	private void stopLoadMore() {
		footerArrow.setVisibility(View.VISIBLE);
		footerProgress.setVisibility(View.GONE);
		refreshLayout.setLoadMore(false);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// The list is created once and afterwards only cleared or appended to, because the adapter
		// holds this same object.
		if (models == null) {
			models = new ArrayList<PrintFileInfo>();
		}
		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		emptyView = (RelativeLayout) findViewById(R.id.empty_layout);
		emptyView.setVisibility(View.GONE);
		emptyText = (TextView) findViewById(R.id.empty_text);
		reloadButton = (TextView) findViewById(R.id.reload_button);
		refreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.swipe_layout);
		refreshLayout.setHeaderView(createHeaderView());
		refreshLayout.setFooterView(createFooterView());
		// 设置滚动时，列表是否随背景滚动
		refreshLayout.setTargetScrollWithLayout(true);
		recyclerView = (RecyclerView) findViewById(R.id.classification_list);
		adapter = new ModelClassificationDetailAdapter(this, models);
		adapter.setSimpleImage(true);
		adapter.setItemClickListener(this);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);

	}

	/**
	 * 监听事件
	 */
	private void bindListeners() {
		backLayout.setOnClickListener(this);
		reloadButton.setOnClickListener(this);
		refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

			@Override
			public void onPullEnable(boolean canRefresh) {
				// canRefresh means releasing now would refresh; the arrow turns 180 degrees to
				// show it.
				headerText.setText(canRefresh ? R.string.refresh_hint : R.string.header_text);
				headerArrow.setVisibility(View.VISIBLE);
				headerArrow.setRotation(canRefresh ? 180 : 0);
			}

			@Override
			public void onPullDistance(int progress) {
				
			}

			@Override
			public void onRefresh() {
				headerText.setText(R.string.refreshing);
				headerArrow.setVisibility(View.GONE);
				headerProgress.setVisibility(View.VISIBLE);
				// A refresh reloads page 1 and replaces the rows.
				loadModels(3, 1, 10, modelName,false);
			}

		});

		refreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
			@Override
			public void onPushEnable(boolean canLoadMore) {
				footerText.setText(canLoadMore ? R.string.load_more : R.string.load_footer_text);
				footerArrow.setVisibility(View.VISIBLE);
				// The arrow turns 180 degrees while releasing would not load more.
				footerArrow.setRotation(canLoadMore ? 0 : 180);
			}
			
			@Override
			public void onPushDistance(int progress) {
				
			}

			@Override
			public void onLoadMore() {
				footerText.setText(R.string.loading);
				footerArrow.setVisibility(View.GONE);
				footerProgress.setVisibility(View.VISIBLE);
				// Asks for the page after the last one the server reported and appends it.
				loadModels(3, currentPage+1, 10, modelName,true);
			}
		});
		
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging at the bottom while rows remain (the end-of-list footer is off)
                // requests the next page.
                if (!adapter.isShowFooter() && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if(isAtBottom(recyclerView)){
                    	isLoadingMore=true;
                    	adapter.setShowFooter(false);
                    	// Rebinds the last row so the end of the list is redrawn before the page
                    	// arrives.
                    	adapter.notifyItemChanged(models.size()-1);
               		    loadModels(3, currentPage+1, 10, modelName,true);
                    }
                }
            }
            
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy != 0 ignores passes without movement, and isLoadingMore stops repeat requests
                // while one is in flight.
                if(isAtBottom(recyclerView)&&!isLoadingMore&&dy!=0){
                	Log.i("是否滚动", "yes");
                	isLoadingMore=true;
                	loadModels(3, currentPage+1, 10, modelName,true);
                }
            }
        });
		
	}
	
	@Override
	public void onObjectClick(View view, Object data, int position) {
		
	}

	@Override
	public void onStringClick(View view, String data, int position) {
		// Stored so that a favorite reply, which arrives later, knows which row was acted on.
		selectedPosition=position;
		switch (view.getId()) {
		case R.id.listitem_model_classification_background:// 查看模型详情
			Intent modelDetailsIntent = new Intent(this, ModelDetailsActivity.class);
			modelDetailsIntent.putExtra("modelId", data);
			startActivity(modelDetailsIntent);
			break;
		case R.id.listitem_model_classification_favorite:// 收藏
			// Only models whose status contains PASSED may be favorited; NOTPASS and WAITINGCHECK
			// get a toast, and any other status does nothing. The request uses the current user's
			// title, so a signed-in user is assumed.
			if (models.get(position).getStatus().contains("PASSED")) {
				FormBody.Builder addCollectionParams = new FormBody.Builder();
				addCollectionParams.add("userId", AppContext.currentUser.getTitle());
				addCollectionParams.add("modelId", data);
				HttpUtil.postForm(this, addCollectionParams, "/mobile/operatecollection", new Callback() {

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						// 得到服务器返回的具体内容
						String responseData = response.body().string();
						// 将以上获取的数据通过消息传递给界面，传递数据我们选择handler 对象
						Message message = new Message();
						message.obj = responseData;
						message.what = 4;// 添加收藏
						handler.sendMessage(message);
					}

					@Override
					public void onFailure(Call call, IOException e) {

					}
				});
			} else if(models.get(position).getStatus().contains("NOTPASS")){
				Toast.makeText(MyUploadActivity.this, "该模型审核未通过，不能进行收藏操作", Toast.LENGTH_SHORT).show();
			}else if(models.get(position).getStatus().contains("WAITINGCHECK")){
				Toast.makeText(MyUploadActivity.this, "该模型审核正在等待审核，暂时无法进行收藏操作", Toast.LENGTH_SHORT).show();
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.back_layout:// 返回
			MyUploadActivity.this.finish();
			break;
		case R.id.reload_button:// 重新加载
			// Shows the loading hint in the empty view while page 1 is fetched again; the reply
			// either fills the list or brings back the failure state.
			reloadButton.setVisibility(View.GONE);
			emptyText.setText(getResources().getString(R.string.loading_data));
			loadModels(3, 1, 10, modelName,false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_upload);
		// Views first, then listeners, then the first page, because the handler and listeners use
		// the fields initViews fills.
		initViews();
		bindListeners();
		loadModels(3, 1, 10, modelName,false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(needRefresh){
			loadModels(3, 1, 10, modelName,false);
		}
		needRefresh=true;		
	}
}
