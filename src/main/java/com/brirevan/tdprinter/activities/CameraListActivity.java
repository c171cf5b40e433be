/*
 * Lists the cameras of the account signed in to EZOpenSDK and returns the serial of the tapped one
 * to the caller as the defaultSn extra with RESULT_OK. Each onResume calls loadCameras, which
 * reads the SDK access token and, when it is non-empty, starts a DeviceListTask. The task reports
 * back through onDevicesLoaded, which swaps in the new list and lets showCameraList choose between
 * the list and the empty layout; pull-to-refresh starts the same task. Without an initialized SDK
 * or a token, the empty layout offers login. Tapping it requests READ_PHONE_STATE when needed
 * (codes 20 and 21), then calls AppContext.initEzSdk and opens the login page, or opens
 * AddCamActivity when a token already exists.
 */
package com.brirevan.tdprinter.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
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
import com.brirevan.tdprinter.adapter.CamListApater;
import com.brirevan.tdprinter.base.BaseActivity;
import com.brirevan.tdprinter.common.DeviceListTask;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.util.EzLoginLauncher;
import com.brirevan.tdprinter.util.PermissionUtils;
import com.brirevan.tdprinter.views.SuperSwipeRefreshLayout;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class CameraListActivity extends BaseActivity implements ViewItemListener, DeviceListTask.DeviceListListener {

	private RelativeLayout rootLayout;
	private RelativeLayout backButton;
	private TextView titleText;
	private RelativeLayout rightActionLayout;
	private ProgressBar loadingProgress;
	private LinearLayout loadingLayout;
	private TextView loadingText;
	private RelativeLayout emptyLayout;
	private LinearLayout addCameraLayout;
	private ImageView emptyIcon;
	private TextView emptyText;
	private SuperSwipeRefreshLayout refreshLayout;
	private TextView headerText;
	private ProgressBar headerProgressBar;
	private ImageView headerArrow;

	private LinearLayoutManager layoutManager;

	private RecyclerView cameraRecyclerView;
	private CamListApater cameraAdapter;
	
	/**
	 * Replaced wholesale by onDevicesLoaded rather than appended to, so each load shows exactly
	 * the task's result.
	 */
	private List<EZDeviceInfo> cameraList = new ArrayList<EZDeviceInfo>();

	private static final String[] phoneStatePermissions = {Manifest.permission.READ_PHONE_STATE};
	private String accessToken;
	/**
	 * Recomputed from the SDK before each decision, since logging in happens in another screen and
	 * the token can change between resumes.
	 */
	private boolean hasToken = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cam_list);
		
		findViews();
		bindListeners();
		setupList();
	}

	private void findViews() {
		rootLayout = findViewById(R.id.root_layout);

		backButton = findViewById(R.id.title_back_layout);
		titleText = findViewById(R.id.title_text);
		rightActionLayout = findViewById(R.id.action_right_layout);

		loadingProgress = findViewById(R.id.loading_progress);
		loadingLayout = findViewById(R.id.loading_layout);
		loadingText = findViewById(R.id.loading_text);

		refreshLayout = findViewById(R.id.cam_refresh);
		cameraRecyclerView = findViewById(R.id.cam_list);

		emptyLayout = findViewById(R.id.empty_layout);
		addCameraLayout = findViewById(R.id.add_camera_layout);
		emptyIcon = findViewById(R.id.empty_icon);
		emptyText = findViewById(R.id.empty_text);
	}

	private void setupList() {
		// init
		rootLayout.setBackgroundColor(getResources().getColor(R.color.light_grey));
		titleText.setText(R.string.network_status);

		rightActionLayout.setVisibility(View.GONE);

		layoutManager = new LinearLayoutManager(this);
		cameraAdapter = new CamListApater(this, cameraList);
		cameraAdapter.setOnItemClickListener(this);

		cameraRecyclerView.setLayoutManager(layoutManager);
		cameraRecyclerView.setAdapter(cameraAdapter);

		// The SDK instance is queried only after AppContext reports it initialized.
		if (AppContext.ezSdkInitialized) {
			hasToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken() != null
					&& EZOpenSDK.getInstance().getEZAccessToken().getAccessToken().length() != 0;

		}
	}

	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		// 刷新
		refreshLayout.setHeaderView(createHeaderView());
		// Used with the header from createHeaderView; the header fields it sets are updated by the
		// pull callbacks below.
		refreshLayout.setTargetScrollWithLayout(true);
		refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
			@Override
			public void onRefresh() {
				// The header switches to its loading state until showCameraList calls
				// stopRefreshing.
				headerText.setText(R.string.data_loading);
				headerArrow.setVisibility(View.GONE);
				headerProgressBar.setVisibility(View.VISIBLE);
				loadingProgress.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				new DeviceListTask(CameraListActivity.this, CameraListActivity.this).execute();
			}

			@Override
			public void onPullEnable(boolean canRefresh) {
				// canRefresh means the pull is far enough: the text changes to release to refresh
				// and the arrow turns 180 degrees to point up.
				headerText.setText(canRefresh ? R.string.release_to_refresh : R.string.pull_to_refresh);
				headerArrow.setVisibility(View.VISIBLE);
				headerArrow.setRotation(canRefresh ? 180 : 0);
			}

			@Override
			public void onPullDistance(int distance) {
			}
		});

		// The empty layout acts as both add-camera and login button; which one depends on SDK
		// state and token.
		addCameraLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppContext.ezSdkInitialized) {
					accessToken = EZOpenSDK.getInstance()
							.getEZAccessToken()
							.getAccessToken();
					hasToken = accessToken != null && accessToken.length() != 0;

					if (hasToken) {
						Intent intentAddCam = new Intent(CameraListActivity.this, AddCamActivity.class);
						startActivity(intentAddCam);
					} else {
						EzLoginLauncher.openLoginPage2(CameraListActivity.this);
					}

				} else {
					// Before Android 6.0 the phone state permission is granted at install, so
					// execution falls through to SDK init and login.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0
						Log.i("CameraList", "access");
						if (ContextCompat.checkSelfPermission(CameraListActivity.this,
								PermissionUtils.PHONE_STATE[0])
								!= PackageManager.PERMISSION_GRANTED) {
							PermissionUtils.showPermissionDialog(CameraListActivity.this,
									20,
									PermissionUtils.PHONE_STATE,
									CameraListActivity.this.getString(R.string.need_phone_state_permission),
									CameraListActivity.this.getString(R.string.phone_state_permission_disabled));
							// SDK init and login wait for onRequestPermissionsResult (code 20) or,
							// after a permanent denial, onActivityResult (code 21).
							return;
						}
					}
					AppContext.initEzSdk();
					EzLoginLauncher.openLoginPage2(CameraListActivity.this);
				}

			}
		});

	}

	private View createHeaderView() {
		View headerView = LayoutInflater.from(refreshLayout.getContext())
				.inflate(R.layout.swipe_refresh_header, null);
		headerProgressBar = headerView.findViewById(R.id.pull_to_refresh_progress);
		headerText = headerView.findViewById(R.id.pull_to_refresh_text);
		headerText.setText(R.string.pull_to_refresh);
		headerArrow = headerView.findViewById(R.id.pull_to_refresh_image);
		headerArrow.setVisibility(View.VISIBLE);
		headerArrow.setImageResource(R.drawable.pulltorefresh_down);
		headerProgressBar.setVisibility(View.GONE);
		return headerView;
	}

	private void loadCameras() {
		if (AppContext.ezSdkInitialized) {
			// This logs the hasToken value from the previous check; it is refreshed just below.
			Log.i("CameraListFragment", hasToken ? "token存在" : "token为空");
			accessToken = EZOpenSDK.getInstance()
					.getEZAccessToken()
					.getAccessToken();

			hasToken = accessToken != null && accessToken.length() != 0;

			// Only with a token does loading begin; the task's result arrives in onDevicesLoaded.
			if (hasToken) {
				Log.i("CameraListFragment", "token loaded");
				loadingProgress.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.VISIBLE);
				new DeviceListTask(CameraListActivity.this, CameraListActivity.this).execute();
				return;
			}
		}

		// 未登录
		loadingProgress.setVisibility(View.GONE);
		// Reached when the SDK is uninitialized or the token is empty, so the empty layout shows
		// the login prompt.
		loadingLayout.setVisibility(View.VISIBLE);
		refreshLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		emptyIcon.setImageResource(R.mipmap.ic_camera_default);
		emptyText.setText(R.string.empty_camera_login);
	}

	private void showCameraList() {
		// reset views
		loadingText.setVisibility(View.GONE);
		stopRefreshing();
		loadingProgress.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);

		// A non-empty list is handed to the adapter and redrawn; an empty one shows the no-camera
		// layout instead.
		if (cameraList.size() > 0) {
			Log.i("有打印机", cameraRecyclerView.isShown() ? "yes" : "no");
			emptyLayout.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.VISIBLE);
			cameraAdapter.setDevices(cameraList);
			cameraAdapter.notifyDataSetChanged();
		} else {
			Log.i("没有打印机", "yes");
			refreshLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			emptyIcon.setImageResource(R.mipmap.ic_camera_default_small);
			emptyText.setText(R.string.empty_cameralist);
		}
	}

	private void stopRefreshing() {
		refreshLayout.setRefreshing(false);
		// The header spinner is hidden by hand because the refresh callback made it visible.
		headerProgressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		loadCameras();
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 21 returns from the settings screen; a still-missing permission reopens the
		// settings dialog, while a granted one goes straight to SDK init and login.
		if (requestCode == 21 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this,
					PermissionUtils.PHONE_STATE[0])
					!= PackageManager.PERMISSION_GRANTED) {
				PermissionUtils.showSettingsDialog(this,
						21,
						getString(R.string.phone_state_permission_setting_title),
						getString(R.string.phone_state_permission_setting_message));
			} else {
				Toast.makeText(this, this.getResources().getString(R.string.got_permissions), Toast.LENGTH_SHORT).show();
				AppContext.initEzSdk();
				EzLoginLauncher.openLoginPage2(this);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.i("CameraList", requestCode + "access");
		// An empty grantResults means the request was cancelled, which is why the check comes
		// before reading index 0.
		if (requestCode == 20 && grantResults.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				if (!shouldShowRequestPermissionRationale(permissions[0])) {
					PermissionUtils.showSettingsDialog(this,
							21,
							getString(R.string.phone_state_permission_setting_title),
							getString(R.string.phone_state_permission_setting_message));
				}
			} else {
				Toast.makeText(this, getResources().getString(R.string.got_permissions), Toast.LENGTH_SHORT).show();
				AppContext.initEzSdk();
				EzLoginLauncher.openLoginPage2(this);
			}
		}
	}

	@Override
	public void onStringClick(View view, String item, int position) {

	}

	@Override
	public void onObjectClick(View view, Object item, int position) {
		if (item != null) {
			Intent intent = new Intent();
			// The adapter reports EZDeviceInfo objects; a null item does nothing and leaves the
			// activity open.
			intent.putExtra("defaultSn", ((EZDeviceInfo) item).getDeviceSerial());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onDevicesLoaded(List<EZDeviceInfo> deviceList) {
		// The task's list replaces the current one and is then passed to the adapter by
		// showCameraList.
		cameraList = deviceList;
		showCameraList();
	}


}
