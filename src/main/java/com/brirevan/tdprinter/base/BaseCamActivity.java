/*
 * Shows a live camera stream from the EZ Open SDK beside printer controls, and lets the user
 * switch, add or log in to cameras. onCreate runs initData, which reads the intent extras, parses
 * the stream URL into playParams and registers a screen-off receiver; it then runs findViews and
 * setListeners. onResume checks the device state, the phone-state permission and the SDK access
 * token. It then either starts playback or fetches the device by camSerial through DeviceInfoTask.
 * The player posts progress, finish and fail messages to handleMessage, which drives the loading,
 * success and failure screens. realPlayStatus is shared by all these paths and decides whether
 * each one stops, restarts or skips playback.
 */
package com.brirevan.tdprinter.base;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.AddCamActivity;
import com.brirevan.tdprinter.model.PrintOptions;
import com.brirevan.tdprinter.model.PrinterInfo;
import com.brirevan.tdprinter.common.LogoutTask;
import com.brirevan.tdprinter.common.ScreenOrientationHelper;
import com.brirevan.tdprinter.db.LanPrinterDao;
import com.brirevan.tdprinter.db.NetPrinterDao;
import com.brirevan.tdprinter.generator.bean.LanPrinter;
import com.brirevan.tdprinter.generator.bean.NetPrinter;
import com.brirevan.tdprinter.util.CameraInfoUtils;
import com.brirevan.tdprinter.util.EzLoginLauncher;
import com.brirevan.tdprinter.util.NameInputDialog;
import com.brirevan.tdprinter.util.PermissionUtils;
import com.brirevan.tdprinter.util.ValueCache;
import com.brirevan.tdprinter.views.LoadingTextView;
import com.brirevan.tdprinter.views.SwitchCamPopupWindow;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LocalInfo;
import com.videogo.util.LogUtil;
import com.videogo.util.Utils;
import com.videogo.widget.CheckTextButton;

import java.util.Random;

/**
 * The activity is its own click listener for every button, its own Handler.Callback for player
 * messages, and its own surface callback so the player always gets the current surface. It also
 * receives the verify code typed into NameInputDialog. Hosts add buttons through addControlView
 * and set printer data through the public setters.
 */
public class BaseCamActivity extends FragmentActivity
		implements View.OnClickListener, Handler.Callback, SurfaceHolder.Callback,
		NameInputDialog.OnNameConfirmListener {
	/**
	 * Toggled by the close_full_screen button; while true the bottom bar is visible.
	 */
	private boolean panelVisible = true;
	/**
	 * Holds a Configuration.orientation value: 1 is portrait and 2 is landscape. It starts as
	 * portrait and is updated only in onConfigurationChanged.
	 */
	private int orientation = 1;
	/**
	 * SDK singleton that stores the screen size and navigation-bar height. It stays null until the
	 * SDK is initialized, and updatePlayViewLayout does nothing while it is null.
	 */
	private LocalInfo localInfo = null;
	private RelativeLayout topLayout;
	private LinearLayout titleBar;
	private LinearLayout bottomLayout;
	private LinearLayout buttonBar;
	private RelativeLayout controlPanel;
	private RelativeLayout playBarLayout;
	private RelativeLayout playLayout;
	private RelativeLayout talkLayout;
	private RelativeLayout talkOnLayout;
	private RelativeLayout talkOffLayout;
	private RelativeLayout closeLayout;
	private RelativeLayout switchLayout;
	private RelativeLayout rightLayout;
	private RelativeLayout fullscreenLayout;
	private RelativeLayout addCamLayout;
	private RelativeLayout loadingLayout;
	private ImageView modeIcon;
	private ImageView playIcon;
	private ImageView switchImage;
	private ImageView backImage;
	private TextView errorText;
	private TextView cameraNameText;
	private TextView talkOffText;
	private TextView titleText;
	private LoadingTextView loadingText;
	/**
	 * View the camera-switch popup is anchored to when toggled.
	 */
	private View anchorView;
	private SurfaceView surfaceView;
	/**
	 * Replaced in surfaceCreated and cleared in surfaceDestroyed, so startRealPlay hands the
	 * player whatever surface currently exists.
	 */
	private SurfaceHolder surfaceHolder = null;
	private CheckTextButton talkButton;
	/**
	 * Released in onStop and nulled in onDestroy.
	 */
	private ScreenOrientationHelper orientationHelper;
	/**
	 * Checked in onResume; playback is not attempted while the first entry is not granted.
	 */
	private static String[] requiredPermissions = {Manifest.permission.READ_PHONE_STATE};
	/**
	 * Request code for the permission dialog; onRequestPermissionsResult acts only on this code.
	 */
	private static final int REQUEST_CHECK_PERMISSION=20;
	/**
	 * Request code for the app-settings screen; onActivityResult re-checks the permission when it
	 * returns.
	 */
	private static final int REQUEST_APP_SETTINGS=21;
	// 0 idle, 1 starting, 2 stopped, 3 playing, 4 stopped in background
	private int realPlayStatus = 0;
	/**
	 * While non-zero, setOrientation returns before touching the orientation helper.
	 */
	private int forceOrientation = 0;
	/**
	 * Filled once, on the first global layout of the top bar.
	 */
	private Rect visibleFrame = null;
	/**
	 * Stream URL from the intent. Besides being parsed, it makes onStop stop playback even when
	 * cameraInfo is null.
	 */
	private String rtspUrl = null;
	private PrintOptions playParams = null;
	/**
	 * Registered in initData only when an intent exists. exitActivity or onDestroy, whichever runs
	 * first, unregisters it and nulls the field, so it is unregistered only once.
	 */
	private ScreenOffReceiver screenOffReceiver = null;
	/**
	 * Created lazily in startRealPlay for the current camera. It is released and nulled in
	 * onDeviceChanged so the next start builds one for the new device.
	 */
	private EZPlayer player = null;
	public EZDeviceInfo deviceInfo = null;
	public EZCameraInfo cameraInfo = null;
	/**
	 * Height-to-width ratio passed to Utils.getPlayViewLp. 0.5625 is 9/16, so a 1080 px wide view
	 * gets 607 px of height.
	 */
	private float playRatio = 0.5625F;
	/**
	 * Created in initData and given to the player, which posts the MSG_ codes below to it. It is
	 * nulled in onDestroy.
	 */
	private Handler handler = null;
	/**
	 * handleMessage maps 100, 125, 126 and 127 to loading percentages of 20, 40, 60 and 80.
	 */
	private static final int MSG_PLAY_UI_UPDATE = 100;
	private static final int MSG_PLAY_UI_UPDATE1 = 125;
	private static final int MSG_PLAY_UI_UPDATE2 = 126;
	private static final int MSG_PLAY_UI_UPDATE3 = 127;
	private static final int MSG_PLAY_FINISH = 102;
	private static final int MSG_PLAY_FAIL = 103;
	private String accessToken;
	/**
	 * Set by the talk_fullscreen_layout button and cleared by talk_on_layout. In portrait it picks
	 * the button-bar height and which bottom layouts are visible.
	 */
	private boolean isOnTalk = false;
	private boolean hasToken = false;
	/**
	 * Incremented when AddCamActivity returns RESULT_OK for request 1.
	 */
	private int camCount;
	private String printerSerial;
	/**
	 * Read by the switch popup whenever printerKind is not "net_printer". Its id is read without a
	 * null check, so setLanPrinterRecord must be called before a camera is chosen there.
	 */
	private PrinterInfo lanPrinterRecord;
	/**
	 * Exactly "net_printer" selects NetPrinterDao; any other value, including null, selects
	 * LanPrinterDao.
	 */
	private String printerKind;
	/**
	 * Used by onResume to fetch device info when the intent supplied no device or camera.
	 */
	private String camSerial;
	OnPlayLayoutListener playLayoutListener;
	private OnBackPressedListener backListener;
	private OnOrientationChangedListener orientationChangedListener;
	private SwitchCamPopupWindow switchCamPopup;

	/**
	 * Runs on MSG_PLAY_FINISH. It marks the status as playing (3) before relayout, because
	 * updatePlayViewLayout and updateOrientation both branch on that status.
	 */
	private void handlePlaySuccess(Message msg) {
		LogUtil.d("BaseCamActivity", "handlePlaySuccess");

		this.realPlayStatus = 3;
		this.playRatio = 0.5625F;

		updatePlayViewLayout();
		showPlaySuccessUI();
	}

	/**
	 * A null obj leaves errorCode at 0, which falls to the default branch of updateRealPlayFailUI
	 * and shows the generic error tip. Playback is stopped first, so status is 2 before the
	 * failure UI is chosen.
	 */
	private void handlePlayFail(Object obj) {
		int errorCode = 0;
		if (obj != null) {
			ErrorInfo errorInfo = (ErrorInfo) obj;
			errorCode = errorInfo.errorCode;
			LogUtil.debugLog("BaseCamActivity",
					"handlePlayFail:" + errorInfo.errorCode);
		}
		stopRealPlay();
		updateRealPlayFailUI(errorCode);
	}

	private class ScreenOffReceiver extends BroadcastReceiver {
		private ScreenOffReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter also delivers USER_PRESENT, but only SCREEN_OFF acts. After stopRealPlay
			// sets 2, the status is overwritten with 4, which is one of the states onResume
			// restarts from.
			if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())
					&& BaseCamActivity.this.realPlayStatus != 2) {

				BaseCamActivity.this.stopRealPlay();
				BaseCamActivity.this.realPlayStatus = 4;
			}
		}
	}

	/**
	 * Switches between a normal window and full screen. The flags are changed on the window's
	 * current attributes, so unrelated flags are kept.
	 */
	private void setFullScreen(boolean on) {
		if (on) {
			WindowManager.LayoutParams params = getWindow()
					.getAttributes();
			// OR adds the full-screen bit without clearing any other bit.
			params.flags = (WindowManager.LayoutParams.FLAG_FULLSCREEN | params.flags);
			getWindow().setAttributes(params);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams params = getWindow()
					.getAttributes();
			// AND with the complement clears only the full-screen bit.
			params.flags = (params.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(params);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	/**
	 * The popup is built once with the orientation given; later calls only toggle it.
	 * updatePlayViewLayout drops a closed popup, so the next call rebuilds it for the current
	 * orientation.
	 */
	private void showSwitchCamPopup(int orientation) {
		if (this.switchCamPopup == null) {
			this.switchCamPopup = new SwitchCamPopupWindow(this, orientation);
			this.switchCamPopup
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							// Acts only when a device was selected and it is a different object
							// from the current deviceInfo. The selected serial is saved as the
							// printer's default camera, then onDeviceChanged switches the stream.
							// onDeviceChanged clears the selection afterwards, so a later dismiss
							// without a pick changes nothing.
							if (BaseCamActivity.this.switchCamPopup
									.getSelectedDevice() != null) {
								EZDeviceInfo selectDevice = BaseCamActivity.this.switchCamPopup
										.getSelectedDevice();
								if (selectDevice != BaseCamActivity.this.deviceInfo) {
									// Network printers are keyed by printerSerial: an existing row
									// gets the new default camera, otherwise a new row is inserted
									// with the printer id and camera serial.
									if ("net_printer".equals(BaseCamActivity.this.printerKind)) {
										NetPrinterDao mDao = new NetPrinterDao(
												BaseCamActivity.this);
										NetPrinter net = mDao
												.findByPrinterId(BaseCamActivity.this.printerSerial);
										if (net != null) {
											net.setDefaultCamSerial(BaseCamActivity.this.switchCamPopup
													.getSelectedDevice()
													.getDeviceSerial());
											mDao.update(net);
										} else {
											net = new NetPrinter();
											net.setPrinterId(BaseCamActivity.this.printerSerial);
											net.setDefaultCamSerial(BaseCamActivity.this.switchCamPopup
													.getSelectedDevice()
													.getDeviceSerial());
											mDao.insert(net);
										}

									} else {
										// LAN printers are keyed by lanPrinterRecord.id. An
										// existing row is updated; otherwise the in-memory record
										// takes the new serial and is added as a new row.
										LanPrinterDao mDao = new LanPrinterDao(
												BaseCamActivity.this);
										LanPrinter lan = mDao
												.findById(BaseCamActivity.this.lanPrinterRecord.id);
										if (lan != null) {
											lan.setDefaultCamSerial(BaseCamActivity.this.switchCamPopup
													.getSelectedDevice()
													.getDeviceSerial());
											mDao.updatePrinter(
													BaseCamActivity.this.lanPrinterRecord.id,
													lan);
										} else {
											BaseCamActivity.this.lanPrinterRecord.defaultCamSn = BaseCamActivity.this.switchCamPopup
													.getSelectedDevice()
													.getDeviceSerial();
											mDao.addPrinter(BaseCamActivity.this.lanPrinterRecord);
										}
									}
									BaseCamActivity.this
											.onDeviceChanged(BaseCamActivity.this.switchCamPopup
													.getSelectedDevice());
								}
							}
						}
					});
		}
		this.switchCamPopup.toggle(this.anchorView);
	}

	/**
	 * Value 4 calls lockLandscape on the helper and any other value unlocks it. Both are skipped
	 * while forceOrientation is non-zero.
	 */
	private void setOrientation(int orientation) {
		Log.i("方向改变", "ScreenOrientationHelper" + orientation);
		if (this.forceOrientation != 0) {
			LogUtil.debugLog("BaseCamActivity", "setOrientation mForceOrientation:"
					+ this.forceOrientation);
			return;
		}
		if (orientation == 4) {
			this.orientationHelper.lockLandscape();
		} else {
			this.orientationHelper.unlock();
		}
	}

	/**
	 * Tags the loading layout with the progress value and shows it, then fakes movement after 500
	 * ms. For example, progress 40 shows "40%"; if no newer progress has replaced the tag by then,
	 * it shows 40 plus a random 0 to 19, so "40%" up to "59%".
	 */
	private void showLoadingProgress(final int progress) {
		this.loadingLayout.setTag(Integer.valueOf(progress));
		this.loadingText.setText(progress + "%");

		this.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (BaseCamActivity.this.loadingText != null) {
					Integer idx = (Integer) BaseCamActivity.this.loadingLayout
							.getTag();
					// The tag check skips the random bump once a later progress value has been
					// shown.
					if ((idx != null) && (idx == progress)) {
						Random rand = new Random();
						int nextInt = rand.nextInt(20);
						BaseCamActivity.this.loadingText.setText(progress + nextInt + "%");
					}
				}
			}
		}, 500L);
	}

	/**
	 * Stops playback unless already stopped and unregisters the receiver before finishing, so
	 * onDestroy finds nothing left to unregister.
	 */
	private void exitActivity() {
		if (this.realPlayStatus != 2) {
			stopRealPlay();
		}
		if (this.screenOffReceiver != null) {
			unregisterReceiver(this.screenOffReceiver);
			this.screenOffReceiver = null;
		}
		finish();
	}

	/**
	 * Maps a player error code to a message. An empty message shows the stopped UI and any other
	 * shows the failure screen.
	 */
	private void updateRealPlayFailUI(int errorCode) {
		LogUtil.i("BaseCamActivity",
				"updateRealPlayFailUI: errorCode:" + errorCode);
		String showStr = null;
		switch (errorCode) {
			// These two codes leave showStr null, so only the stopped UI is shown.
			case 101011:
			case 120005:
				break;

			// Drops the stored verify code for this device and asks for a new one. confirm stores
			// the answer and restarts playback. cameraInfo must be non-null here.
			case 400035:
			case 400036:
				ValueCache.getInstance().put(this.cameraInfo.getDeviceSerial(),
						null);
				NameInputDialog
						.createNameInputDialog(this, this)
						.show();
				break;

			case 400034:
				showStr = getString(2131624438);
				break;
			case 400903:
				showStr = getString(2131624169);
				break;
			case 380045:
				showStr = getString(2131624447);
				break;

			// Marks the camera as not shared before showing its message.
			case 400901:
				if (this.cameraInfo != null) {
					this.cameraInfo.setIsShared(0);
				}
				showStr = getString(2131624439);
				break;

			// Opens the login flow and returns without changing the play screen.
			case 400902:
				EzLoginLauncher.startLogin(this);
				return;
			default:
				showStr = Utils.getErrorTip(this,
						2131624440, errorCode);
		}
		if (TextUtils.isEmpty(showStr)) {
			showStopUI();
		} else {
			showFailScreen(showStr);
		}
	}

	/**
	 * Copies query values from the stream URL into playParams. An empty or null URL leaves every
	 * field at its default.
	 */
	private void parseSchemeUrl() {
		if (TextUtils.isEmpty(this.rtspUrl)) {
			return;
		}
		String rtsp = this.rtspUrl.replaceFirst("&", "?");
		Uri uri = Uri.parse(rtsp);
		// Each integer is parsed in its own try. A missing parameter gives null,
		// Integer.parseInt(null) throws NumberFormatException, and only that field keeps its
		// default.
		try {
			this.playParams.copies = Integer.parseInt(uri
					.getQueryParameter("squareid"));
		} catch (NumberFormatException localNumberFormatException1) {
			localNumberFormatException1.printStackTrace();
		}
		try {
			// channelno is read from the unchanged URL through Utils.getUrlValue rather than from
			// the parsed Uri.
			this.playParams.quality = Integer.parseInt(Utils.getUrlValue(
					this.rtspUrl, "channelno=", "&"));
		} catch (NumberFormatException localNumberFormatException2) {
			localNumberFormatException2.printStackTrace();
		}
		this.playParams.printerName = uri.getQueryParameter("cameraname");
		try {
			this.playParams.pageCount = Integer.parseInt(uri
					.getQueryParameter("soundtype"));
		} catch (NumberFormatException localNumberFormatException3) {
			localNumberFormatException3.printStackTrace();
		}
		this.playParams.fileName = uri.getQueryParameter("md5Serial");
		// A non-empty md5Serial "abc" becomes server address + "abc_mobile.jpeg". An empty or
		// absent value, or any value read before the SDK is initialized, stays as it is.
		if (!TextUtils.isEmpty(this.playParams.fileName) && (this.localInfo != null)) {
			this.playParams.fileName = (this.localInfo.getServAddr()
					+ this.playParams.fileName + "_mobile.jpeg");
		}
	}

	/**
	 * When the SDK is ready, records whether an access token exists and stores the screen size in
	 * localInfo. It then builds the handler and playParams and reads the intent.
	 */
	private void initData() {
		if (AppContext.ezSdkInitialized) {
			this.hasToken = ((EZOpenSDK.getInstance().getEZAccessToken()
							.getAccessToken() != null) && (EZOpenSDK
					.getInstance().getEZAccessToken().getAccessToken().length() != 0));
			this.localInfo = LocalInfo.getInstance();
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			Log.i("mLocalInfo", this.localInfo == null ? "mLocalInfo is null"
					: "mLocalInfo is not null");
			Log.i("metric", "metric is not null");
			this.localInfo.setScreenWidthHeight(metric.widthPixels,
					metric.heightPixels);
			float phoneDensity = getResources().getDisplayMetrics().density;
			// For example, density 3.0 gives ceil(75.0) = 75 px and density 2.75 gives ceil(68.75)
			// = 69 px.
			int navigationBarHeight = (int) Math.ceil(25.0F * phoneDensity);

			this.localInfo.setNavigationBarHeight(navigationBarHeight);
		}
		// Created whether or not the SDK is ready. startRealPlay and showLoadingProgress both use
		// it.
		this.handler = new Handler(this);

		this.playParams = new PrintOptions();
		Intent intent = getIntent();
		if (intent != null) {
			this.cameraInfo = ((EZCameraInfo) intent
					.getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO"));
			this.deviceInfo = ((EZDeviceInfo) intent
					.getParcelableExtra("com.videogo.EXTRA_DEVICE_INFO"));
			// Defaults to 0 when the extra is absent.
			this.camCount = intent.getIntExtra("camCount", 0);
			this.rtspUrl = intent.getStringExtra("com.videogo.EXTRA_RTSP_URL");
			LogUtil.debugLog("BaseCamActivity", "rtspUrl:" + this.rtspUrl);
			this.screenOffReceiver = new ScreenOffReceiver();
			IntentFilter filter = new IntentFilter();
			filter
					.addAction("android.intent.action.USER_PRESENT");
			filter.addAction("android.intent.action.SCREEN_OFF");
			registerReceiver(this.screenOffReceiver, filter);
			// Runs after localInfo is set, so a non-empty md5Serial can get the server-address
			// prefix.
			parseSchemeUrl();
		}
	}

	private void findLoadingViews() {
		this.loadingLayout = ((RelativeLayout) findViewById(R.id.loading_bg_layout));

		this.errorText = ((TextView) findViewById(R.id.error_text));

		this.loadingText = ((LoadingTextView) findViewById(R.id.loading_text));
	}

	/**
	 * Relayouts and updates orientation before showing the message. It sets the same play icon
	 * that stopRealPlay sets.
	 */
	private void showFailScreen(String tipMessage) {
		Log.i("方向改变", "失败画面");
		updatePlayViewLayout();
		updateOrientation();

		showErrorText(tipMessage);

		this.playIcon.setImageResource(2131492887);
	}

	/**
	 * The listener stays attached, but only the first layout pass captures the visible frame;
	 * later passes see a non-null rect and skip.
	 */
	private void setupLayoutListener() {
		this.topLayout = ((RelativeLayout) findViewById(R.id.rl_top_bar));
		this.topLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (BaseCamActivity.this.visibleFrame == null) {
							BaseCamActivity.this.visibleFrame = new Rect();
							BaseCamActivity.this
									.getWindow()
									.getDecorView()
									.getWindowVisibleDisplayFrame(
											BaseCamActivity.this.visibleFrame);
						}
					}
				});
	}

	/**
	 * Binds views, wires the surface callback and creates the orientation helper. playParams must
	 * already exist, which initData ensures.
	 */
	private void findViews() {
		this.switchLayout = ((RelativeLayout) findViewById(R.id.switch_layout));
		this.titleBar = ((LinearLayout) findViewById(R.id.title_bar));
		this.titleText = ((TextView) findViewById(R.id.erro));
		this.buttonBar = ((LinearLayout) findViewById(R.id.button_bar_layout));
		this.talkOnLayout = ((RelativeLayout) findViewById(R.id.talk_on_layout));

		this.modeIcon = ((ImageView) findViewById(R.id.mode_icon));
		this.talkOffText = ((TextView) findViewById(R.id.talk_off_text));
		this.talkOffLayout = ((RelativeLayout) findViewById(R.id.talk_off_layout));

		this.talkLayout = ((RelativeLayout) findViewById(R.id.talk_layout));
		this.talkLayout.setVisibility(View.GONE);
		this.topLayout = ((RelativeLayout) findViewById(R.id.rl_top_bar));
		this.closeLayout = ((RelativeLayout) findViewById(R.id.close_full_screen));
		this.bottomLayout = ((LinearLayout) findViewById(R.id.ll_bottom_bar));
		this.controlPanel = ((RelativeLayout) findViewById(R.id.control_panel));
		this.playBarLayout = ((RelativeLayout) findViewById(R.id.play_bar_layout));
		this.rightLayout = ((RelativeLayout) findViewById(R.id.rl_rightview));
		this.backImage = ((ImageView) findViewById(R.id.back_bit));
		this.switchImage = ((ImageView) findViewById(R.id.choose_camera));
		this.rightLayout.setVisibility(View.VISIBLE);
		this.anchorView = findViewById(R.id.tdcamera_bottom);
		this.cameraNameText = ((TextView) findViewById(R.id.camera_name_text));
		// A camera name taken from the URL wins over the one in cameraInfo. With neither, the
		// layout's own text remains.
		if (!TextUtils.isEmpty(this.playParams.printerName)) {
			this.cameraNameText.setText(this.playParams.printerName);
		} else if (this.cameraInfo != null) {
			this.cameraNameText.setText(this.cameraInfo.getCameraName());
		}
		this.addCamLayout = ((RelativeLayout) findViewById(R.id.ll_add_cam));
		this.playIcon = ((ImageView) findViewById(R.id.play_icon));
		this.playLayout = ((RelativeLayout) findViewById(R.id.play_layout));
		// Keeps the display on for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setupLayoutListener();

		this.surfaceView = ((SurfaceView) findViewById(R.id.realplay_sv));
		this.surfaceHolder = this.surfaceView.getHolder();
		// Registering here lets surfaceCreated attach the surface to a player that already exists.
		this.surfaceHolder.addCallback(this);

		findLoadingViews();

		this.talkButton = ((CheckTextButton) findViewById(R.id.talk_btn));
		// The helper is built around the talk button, whose background onConfigurationChanged
		// swaps per orientation.
		this.orientationHelper = new ScreenOrientationHelper(this,
				this.talkButton, null);

		this.fullscreenLayout = ((RelativeLayout) findViewById(R.id.talk_fullscreen_layout));
	}

	/**
	 * Every listener goes to onClick, which dispatches on the view id.
	 */
	private void setListeners() {
		this.titleBar.setOnClickListener(this);
		this.talkOffLayout.setOnClickListener(this);
		this.closeLayout.setOnClickListener(this);
		this.addCamLayout.setOnClickListener(this);
		this.playIcon.setOnClickListener(this);
		this.playLayout.setOnClickListener(this);
		this.fullscreenLayout.setOnClickListener(this);
		this.talkOnLayout.setOnClickListener(this);
		this.switchImage.setOnClickListener(this);
		this.backImage.setOnClickListener(this);
	}

	/**
	 * Resizes the views first, then applies full screen or portrait window flags.
	 */
	private void refreshOrientation() {
		updatePlayViewLayout();
		handleOrientationChange();
	}

	private void hideLoadingViews() {
		// INVISIBLE keeps the layout's space, while the two texts are removed from layout.
		this.loadingLayout.setVisibility(View.INVISIBLE);
		this.errorText.setVisibility(View.GONE);
		this.loadingText.setVisibility(View.GONE);
	}

	private void showLoadingViews() {
		showLoading();
	}

	/**
	 * Shows the loading layout without text or error, after orientation and size updates.
	 */
	private void showStopUI() {
		Log.i("方向改变", "停止画面");
		Log.i("setRealPlayStopUI", "停止画面");
		updateOrientation();
		updatePlayViewLayout();
		showPlayingUI();
	}

	private void showPlaySuccessUI() {
		Log.i("方向改变", "成功画面");
		updateOrientation();
		hideLoadingViews();

		this.playIcon.setImageResource(2131493004);
	}

	/**
	 * Does nothing once localInfo exists or while the SDK is not initialized. It returns early if
	 * the SDK still yields no instance.
	 */
	private void ensureLocalInfo() {
		if ((this.localInfo != null) || !AppContext.ezSdkInitialized) {
			return;
		}
		this.localInfo = LocalInfo.getInstance();
		if (this.localInfo == null) {
			return;
		}
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		this.localInfo.setScreenWidthHeight(metric.widthPixels, metric.heightPixels);
		float phoneDensity = getResources().getDisplayMetrics().density;
		this.localInfo.setNavigationBarHeight((int) Math.ceil(25.0F * phoneDensity));
	}

	/**
	 * Works out the player and button-bar sizes from the screen size stored in localInfo, and
	 * does nothing while localInfo cannot be set up yet.
	 */
	private void updatePlayViewLayout() {
		ensureLocalInfo();
		if (this.localInfo == null) {
			return;
		}

		// In portrait the navigation-bar height is subtracted. For example, 1080x1920 at density 3
		// gives 1920 - 75 = 1845; landscape uses the full 1920.
		int width = this.localInfo.getScreenWidth();
		int height;
		if (this.orientation == 1) {
			height = this.localInfo.getScreenHeight()
					- this.localInfo.getNavigationBarHeight();
		} else {
			height = this.localInfo.getScreenHeight();
		}
		// Integer truncation: 1080 * 0.5625 = 607.5 becomes 607.
		int defaultHeight = (int) (this.localInfo.getScreenWidth() * 0.5625F);

		RelativeLayout.LayoutParams contentLp = Utils.getPlayViewLp(
				this.playRatio, this.orientation, width, defaultHeight, width,
				height);

		RelativeLayout.LayoutParams fullPlayLp = new RelativeLayout.LayoutParams(
				-1, contentLp.height);

		// The video surface and the loading overlay share one size, so the overlay covers the
		// video exactly.
		RelativeLayout.LayoutParams tempLp = new RelativeLayout.LayoutParams(
				contentLp.width, contentLp.height);
		this.surfaceView.setLayoutParams(tempLp);
		this.loadingLayout.setLayoutParams(tempLp);

		// playBarLayout.getHeight() is 0 until the first layout pass, so an early call gives the
		// panel the full video height.
		LinearLayout.LayoutParams controlPanelLp = new LinearLayout.LayoutParams(
				contentLp.width, contentLp.height - this.playBarLayout.getHeight());

		this.controlPanel.setLayoutParams(controlPanelLp);

		RelativeLayout.LayoutParams tempLp1;
		if (this.orientation == 1) {
			if (this.isOnTalk) {
				AppContext.setStatusBarColor(this, 2131034153);

				// On the talk screen, the button bar takes the whole usable height plus 15 px and
				// the switch layout is shown.
				tempLp1 = new RelativeLayout.LayoutParams(contentLp.width, height + 15);
				this.switchLayout.setVisibility(View.VISIBLE);
			} else {
				AppContext.setStatusBarColor(this, 2131034273);

				// Otherwise the bar fills the space under the video plus 5 px. For example, a 1845
				// px height with a 607 px video gives 1845 - 607 + 5 = 1243.
				tempLp1 = new RelativeLayout.LayoutParams(contentLp.width, height
						- contentLp.height + 5);
				this.switchLayout.setVisibility(View.GONE);
			}
			// The listener and the bottom-button refresh run only in portrait.
			if (this.playLayoutListener != null) {
				this.playLayoutListener.onPlayLayoutChanged(this.isOnTalk);
			}
			updateBottomButtons();
			Log.i("方向改变", "setRealPlaySvLayoutHight2" + height);
		} else {
			// In landscape the button bar gets zero height and the video takes the screen.
			tempLp1 = new RelativeLayout.LayoutParams(contentLp.width, 0);
			Log.i("方向改变", "setRealPlaySvLayoutHight1" + height);
		}

		// 12 is RelativeLayout.ALIGN_PARENT_BOTTOM, which pins the bar to the bottom edge.
		tempLp1.addRule(12);
		this.buttonBar.setLayoutParams(tempLp1);

		// The popup was created for the old orientation, so it is dropped and rebuilt on next use;
		// an open one is kept until it is dismissed.
		if ((this.switchCamPopup != null) && !this.switchCamPopup.isShowing()) {
			this.switchCamPopup = null;
		}
		Log.i("方向改变", "setRealPlaySvLayoutHight1" + height);
		Log.i("方向改变", "setRealPlaySvLayoutHight2" + contentLp.height);
	}

	private void showLoading() {
		this.loadingLayout.setVisibility(View.VISIBLE);
		this.errorText.setVisibility(View.GONE);
		this.loadingText.setVisibility(View.VISIBLE);
	}

	/**
	 * The talk and talk-off layouts are shown alternately: the talk screen shows the talk-off
	 * layout without its text.
	 */
	private void updateBottomButtons() {
		if (this.isOnTalk) {
			this.talkLayout.setVisibility(View.GONE);
			this.talkOffLayout.setVisibility(View.VISIBLE);
			this.talkOffText.setVisibility(View.GONE);
		} else {
			this.talkLayout.setVisibility(View.VISIBLE);
			this.talkOffLayout.setVisibility(View.GONE);
			this.talkOffText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns at once while starting (1) or playing (3). With no network it returns without
	 * changing status or UI.
	 */
	private void startRealPlay() {
		LogUtil.debugLog("BaseCamActivity", "startRealPlay");
		if ((this.realPlayStatus == 1) || (this.realPlayStatus == 3)) {
			return;
		}
		Boolean isNetworkAvailable = ConnectionDetector.isNetworkAvailable(this);
		if (!isNetworkAvailable) {
			return;
		}
		this.realPlayStatus = 1;
		showLoadingViews();

		if (this.cameraInfo != null) {
			// An existing player is reused; only onDeviceChanged releases it, so a new one is
			// built just after a device switch.
			if (this.player == null) {
				this.player = AppContext
						.getOpenSDK().createPlayer(
								this.cameraInfo.getDeviceSerial(),
								this.cameraInfo.getCameraNo());
			}
			// Failure paths set status 2, so a tap on the play icon can try again.
			if (null == this.player) {
				this.realPlayStatus = 2;
				hideLoadingViews();
				return;
			}
			if (null == this.deviceInfo) {
				this.realPlayStatus = 2;
				hideLoadingViews();
				return;
			}
			// Encrypted devices get the verify code cached in ValueCache under the device serial;
			// confirm fills that cache.
			if (this.deviceInfo.getIsEncrypt() == 1) {
				this.player.setPlayVerifyCode(ValueCache.getInstance().get(
						this.cameraInfo.getDeviceSerial()));
			}
			// The handler and surface are attached before starting, so the progress messages and
			// the video have somewhere to go.
			this.player.setHandler(this.handler);
			this.player.setSurfaceHold(this.surfaceHolder);
			this.player.startRealPlay();
		}
		showLoadingProgress(0);
	}

	/**
	 * Sets status 2 even when no player exists, then shows the play icon.
	 */
	private void stopRealPlay() {
		LogUtil.debugLog("BaseCamActivity", "stopRealPlay");
		this.realPlayStatus = 2;
		if (this.player != null) {
			this.player.stopRealPlay();
		}
		this.playIcon.setImageResource(2131492887);
	}

	private void handleOrientationChange() {
		if (this.orientation == 1) {
			setFullScreen(false);
			updateOrientation();
		} else {
			setFullScreen(true);
		}
	}

	/**
	 * Passes 4 while playing or when not in portrait, otherwise 1. For example, stopped in
	 * portrait gives 1 and unlocks the helper, and playing in portrait gives 4 and calls
	 * lockLandscape.
	 */
	private void updateOrientation() {
		Log.i("方向改变", "updateOrientation mIsOnTalkfalse");
		if ((this.realPlayStatus == 3) || (this.orientation != 1)) {
			setOrientation(4);
		} else
			setOrientation(1);
	}

	public void setLanPrinterRecord(PrinterInfo printerInfo) {
		lanPrinterRecord = printerInfo;
	}

	public void setPlayLayoutListener(OnPlayLayoutListener playLayoutListener) {
		this.playLayoutListener = playLayoutListener;
	}

	public void setOnBackListener(OnBackPressedListener backListener) {
		this.backListener = backListener;
	}

	public void setOnOrientationChangedListener(OnOrientationChangedListener orientationChangedListener) {
		this.orientationChangedListener = orientationChangedListener;
	}

	/**
	 * Null input is ignored. The camera is taken as index 0 of the device and the player is
	 * released, so startRealPlay builds a new one for the new serial. The popup's selection is
	 * then cleared so its dismiss handler does not switch again.
	 */
	public void onDeviceChanged(EZDeviceInfo deviceInfo) {
		if (deviceInfo != null) {
			this.deviceInfo = deviceInfo;
			this.cameraInfo = CameraInfoUtils.getCameraInfo(deviceInfo, 0);
			this.cameraNameText.setText(this.deviceInfo.getDeviceName());
			if (this.realPlayStatus != 2) {
				stopRealPlay();
			}
			if (this.player != null) {
				this.player.release();
				this.player = null;
			}
			startRealPlay();
			if (this.switchCamPopup != null) {
				this.switchCamPopup
						.setSelectedDevice((EZDeviceInfo) null);
			}
		}
	}

	/**
	 * Appends the inflated layout to the button bar, so it must be called after onCreate has found
	 * that bar.
	 */
	public void addControlView(int layoutId) {
		View rootView = View.inflate(this, layoutId, null);
		this.buttonBar.addView(rootView);
	}

	public void setCamCount(int camCount) {
		this.camCount = camCount;
	}

	/**
	 * Stores the typed code for the current device. Playback restarts only if a player already
	 * exists.
	 */
	@Override
	public void confirm(String password) {
		ValueCache.getInstance().put(this.cameraInfo
				.getDeviceSerial(), password);
		if (this.player != null)
			startRealPlay();
	}

	public int getCamCount() {
		return this.camCount;
	}

	/**
	 * modeIcon is set by findViews, so this must run after onCreate. A null or empty serial picks
	 * the second icon.
	 */
	public void setCamSerial(String camSerial) {
		this.camSerial = camSerial;
		if ((camSerial != null) && (camSerial.length() > 0))
			this.modeIcon.setImageResource(2131492999);
		else
			this.modeIcon.setImageResource(2131492970);
	}

	public void showPlayingUI() {
		this.loadingLayout.setVisibility(View.VISIBLE);
		this.errorText.setVisibility(View.GONE);
		this.loadingText.setVisibility(View.GONE);
	}

	/**
	 * Shows the loading layout with only the error text visible.
	 */
	public void showErrorText(String errorStr) {
		this.loadingLayout.setVisibility(View.VISIBLE);
		this.errorText.setVisibility(View.VISIBLE);
		this.errorText.setText(errorStr);
		this.loadingText.setVisibility(View.GONE);
	}

	public void setPrinterSerial(String printerSerial) {
		this.printerSerial = printerSerial;
	}

	/**
	 * Writes the same text to the title and to the talk-off label.
	 */
	public void setTitle(String title) {
		titleText.setText(title);
		talkOffText.setText(title);
	}

	public void setPrinterKind(String printerKind) {
		this.printerKind = printerKind;
	}

	/**
	 * A successful AddCamActivity result (request 1, RESULT_OK is -1, with data) counts the new
	 * camera and reloads an open popup. Returning from settings with the permission still missing
	 * reopens the settings dialog; otherwise a toast is shown.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == 1) && (resultCode == -1) && (data != null)) {
			this.camCount += 1;
			if ((this.switchCamPopup != null)
					&& (this.switchCamPopup.isShowing())) {
				this.switchCamPopup.loadDevices();
			}
		}
		if ((requestCode == REQUEST_APP_SETTINGS) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
			if (ContextCompat.checkSelfPermission(this, PermissionUtils.PHONE_STATE[0]) != 0) {
				PermissionUtils.showSettingsDialog(this, REQUEST_APP_SETTINGS, getString(2131624340), getString(2131624339));
			} else {
				Toast.makeText(this, getResources().getString(2131623964), Toast.LENGTH_SHORT).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * An open popup is closed first. In landscape the screen returns to portrait. Only in portrait
	 * does the back listener run and the activity exit.
	 */
	@Override
	public void onBackPressed() {
		if ((this.switchCamPopup != null) && (this.switchCamPopup.isShowing())) {
			this.switchCamPopup.dismiss();
			return;
		}
		if (getResources().getConfiguration().orientation != 1) {
			this.orientationHelper.restorePortrait();
		} else {
			if (this.backListener != null) {
				this.backListener.onBack();
			}
			exitActivity();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			// Finishes without stopping here; onStop stops playback as the activity goes away.
			case R.id.title_bar:
				if (this.backListener != null) {
					this.backListener.onBack();
				}
				finish();
				break;
			case R.id.choose_camera:
				showSwitchCamPopup(this.orientation);
				break;

			// While not stopped, landscape only returns to portrait and does not finish. In
			// portrait the back listener runs and playback stops before finishing. An already
			// stopped stream finishes directly.
			case R.id.ll_add_cam:
				if (this.realPlayStatus != 2) {
					if (getResources().getConfiguration().orientation != 1) {
						this.orientationHelper.restorePortrait();
						return;
					} else {
						if (this.backListener != null) {
							this.backListener.onBack();
						}
						stopRealPlay();
					}
				}
				finish();
				break;

			case R.id.close_full_screen:
				Log.i("xianshixianshi", "aaaaa");
				if (this.panelVisible) {
					this.bottomLayout.setVisibility(View.GONE);
				} else {
					this.bottomLayout.setVisibility(View.VISIBLE);
				}
				this.panelVisible = (!this.panelVisible);
				break;

			// Any status other than 2, including idle and background-stopped, counts as running
			// and is stopped.
			case R.id.play_icon:
				if (this.realPlayStatus != 2) {
					stopRealPlay();
					updateOrientation();
				} else {
					startRealPlay();
				}
				break;

			// Leaves the talk screen and restarts a stopped stream. The popup path runs only while
			// status is still 0, after the permission, SDK, screen-size and token checks; without
			// a token it opens login instead.
			case R.id.talk_on_layout:
				this.isOnTalk = false;
				if (this.realPlayStatus == 2) {
					startRealPlay();
				}
				if ((this.realPlayStatus == 0) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
					if (ContextCompat.checkSelfPermission(this, PermissionUtils.PHONE_STATE[0]) != 0) {
						PermissionUtils.showPermissionDialog(this, REQUEST_CHECK_PERMISSION, PermissionUtils.PHONE_STATE, getString(2131624338), getString(2131624337));
					} else {
						if (!AppContext.ezSdkInitialized) {
							AppContext.initEzSdk();
						}
						if (localInfo == null) {
							localInfo = LocalInfo.getInstance();
							DisplayMetrics metric = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(metric);
							Log.i("mLocalInfo", localInfo == null ? "mLocalInfo is null" : "mLocalInfo is not null");
							Log.i("metric", "metric is not null");
							localInfo.setScreenWidthHeight(metric.widthPixels, metric.heightPixels);
							float phoneDensity = getResources().getDisplayMetrics().density;
							int navigationBarHeight = (int) Math.ceil(25.0F * phoneDensity);
							localInfo.setNavigationBarHeight(navigationBarHeight);
						}
						accessToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
						hasToken = ((accessToken != null) && (accessToken.length() != 0));
						if (hasToken) {
							showSwitchCamPopup(orientation);
						} else {
							EzLoginLauncher.startLogin(this);
						}
					}
				}
				break;

			// Same permission, SDK and token gate as above, but a present token opens
			// AddCamActivity under request 1, which onActivityResult counts.
			case R.id.back_bit:
			case R.id.talk_off_layout:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (ContextCompat.checkSelfPermission(this, PermissionUtils.PHONE_STATE[0]) != 0) {
						PermissionUtils.showPermissionDialog(this, REQUEST_CHECK_PERMISSION, PermissionUtils.PHONE_STATE, getString(2131624338), getString(2131624337));
					} else {
						if (!AppContext.ezSdkInitialized) {
							AppContext.initEzSdk();
						}
						if (localInfo == null) {
							localInfo = LocalInfo.getInstance();
							DisplayMetrics metric = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(metric);
							Log.i("mLocalInfo", localInfo == null ? "mLocalInfo is null" : "mLocalInfo is not null");
							Log.i("metric", "metric is not null");
							localInfo.setScreenWidthHeight(metric.widthPixels, metric.heightPixels);
							float phoneDensity = getResources().getDisplayMetrics().density;
							int navigationBarHeight = (int) Math.ceil(25.0F * phoneDensity);
							localInfo.setNavigationBarHeight(navigationBarHeight);
						}
						accessToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
						hasToken = ((accessToken != null) && (accessToken.length() != 0));
						if (hasToken) {
							startActivityForResult(new Intent(this, AddCamActivity.class), 1);
						} else {
							EzLoginLauncher.startLogin(this);
						}
					}
				}
				break;

			// Enters the talk screen. A running stream is stopped, after returning to portrait if
			// needed, and the relayout gives the button bar its tall size.
			case R.id.talk_fullscreen_layout:
				this.isOnTalk = true;

				if (this.realPlayStatus != 2) {
					if (getResources().getConfiguration().orientation != 1) {
						this.orientationHelper.restorePortrait();
					}
					stopRealPlay();
					updateOrientation();
				}

				updatePlayViewLayout();
				break;
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		this.orientation = newConfig.orientation;

		// 2 is landscape; the talk button's background is chosen to match.
		if (this.orientation == 2) {
			this.talkButton.setBackgroundResource(2131493024);
		} else {
			this.talkButton.setBackgroundResource(2131492925);
		}

		// Dismissed here so that refreshOrientation, which keeps an open popup, drops it and the
		// next use builds it for the new orientation.
		if ((this.switchCamPopup != null) && (this.switchCamPopup.isShowing())) {
			this.switchCamPopup.dismiss();
		}

		if (this.orientationChangedListener != null) {
			this.orientationChangedListener.onOrientationChanged();
		}
		Log.i("方向改变", "onConfigurationChanged" + this.orientation);

		// Runs before super so the views are resized for the new orientation value just stored.
		refreshOrientation();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131361820);

		// initData must run first: findViews reads playParams.printerName and cameraInfo, and
		// setListeners needs the views it finds.
		initData();
		findViews();
		setListeners();
	}

	/**
	 * Clears the shared cached data and releases the player. The receiver is unregistered here
	 * only if exitActivity has not already done it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppContext.cachedData.clear();
		if (this.player != null) {
			this.player.release();
		}
		this.handler = null;

		if (this.screenOffReceiver != null) {
			unregisterReceiver(this.screenOffReceiver);
			this.screenOffReceiver = null;
		}

		this.orientationHelper = null;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if ((requestCode == REQUEST_CHECK_PERMISSION) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				&& (grantResults.length > 0)) {
			if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				// A denial with no rationale to show means the system will not ask again, so the
				// user is sent to the settings dialog instead. Toast duration 0 is LENGTH_SHORT.
				if (!shouldShowRequestPermissionRationale(permissions[0])) {
					PermissionUtils.showSettingsDialog(this, REQUEST_APP_SETTINGS, getString(2131624340), getString(2131624339));
				}
			} else {
				Toast.makeText(this, getResources().getString(
						2131623964), 0).show();
			}
		}
	}

	/**
	 * Returns at once in landscape. Otherwise it shows the failure screen for a device whose
	 * status is not 1, or, on API 23 and above, starts playback or fetches the device once
	 * permission and token are present.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (this.orientation == 2) {
			return;
		}
		this.surfaceView.setVisibility(View.VISIBLE);
		LogUtil.infoLog("BaseCamActivity", "onResume real play status:"
				+ this.realPlayStatus);

		// Any device status other than 1 stops the stream and shows the failure message and toast.
		if ((this.cameraInfo != null) && (this.deviceInfo != null) && (this.deviceInfo.getStatus() != 1)) {
			if (this.realPlayStatus != 2) {
				stopRealPlay();
			}
			showFailScreen(getString(2131624439));
			Toast.makeText(this, getString(2131624440),
					Toast.LENGTH_SHORT).show();
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ContextCompat.checkSelfPermission(this, requiredPermissions[0]) != 0) {
					Toast.makeText(this, getString(2131624338), Toast.LENGTH_SHORT).show();
					return;
				}
				if (!AppContext.ezSdkInitialized) {
					AppContext.initEzSdk();
				}
				accessToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
				hasToken = ((accessToken != null) && (accessToken.length() != 0));

				if (hasToken) {
					if ((this.deviceInfo != null) && (this.cameraInfo != null)) {
						// Restarts only from idle or background states, so a stream that is
						// starting or already playing is not restarted.
						if ((this.realPlayStatus == 0)
								|| (this.realPlayStatus == 4)
								|| (this.realPlayStatus == 5)) {
							startRealPlay();
						}
					} else if ((this.camSerial != null)
							&& (this.camSerial.length() > 0))
						new DeviceInfoTask(this.camSerial)
								.execute(new Void[0]);
				}
			}
		}
	}

	/**
	 * Fetches device info for one serial off the main thread and applies it on the main thread. An
	 * SDK failure is kept as an error code instead of a result.
	 */
	private class DeviceInfoTask extends AsyncTask<Void, Void, EZDeviceInfo> {
		private String deviceSerial;
		private int errorCode = 0;

		public DeviceInfoTask(String deviceSerial) {
			this.deviceSerial = deviceSerial;
		}

		@Override
		protected EZDeviceInfo doInBackground(Void[] params) {
			EZDeviceInfo result = null;
			// Skips the network call when the activity is already finishing.
			if (BaseCamActivity.this.isFinishing()) {
				return null;
			}
			try {
				result = AppContext.getOpenSDK().getDeviceInfo(this.deviceSerial);
			} catch (BaseException e) {
				ErrorInfo errorInfo = (ErrorInfo) e.getObject();
				this.errorCode = errorInfo.errorCode;
			}
			return result;
		}

		/**
		 * Codes 110002 and 110003 open the login page; 400902 and every other code run LogoutTask.
		 */
		protected void handleError(int code) {
			switch (code) {
				case 110002:
				case 110003:
					EzLoginLauncher.openLoginPage2(BaseCamActivity.this);
					break;
				case 400902:
					new LogoutTask(BaseCamActivity.this).execute(new Void[0]);
					break;
				default:
					new LogoutTask(BaseCamActivity.this).execute(new Void[0]);
			}
		}

		@Override
		protected void onPostExecute(EZDeviceInfo result) {
			super.onPostExecute(result);
			Log.i("当前线程", Thread.currentThread().getName());
			if (BaseCamActivity.this.isFinishing()) {
				return;
			}
			// A fetched device gets localInfo set up if needed and then becomes the current device
			// through onDeviceChanged.
			if (result != null) {
				if (BaseCamActivity.this.localInfo == null) {
					BaseCamActivity.this.localInfo = LocalInfo.getInstance();
					DisplayMetrics metric = new DisplayMetrics();
					BaseCamActivity.this.getWindowManager().getDefaultDisplay()
							.getMetrics(metric);
					Log.i("mLocalInfo", BaseCamActivity.this.localInfo == null ? "mLocalInfo is null" : "mLocalInfo is not null");
					Log.i("metric", "metric is not null");
					BaseCamActivity.this.localInfo.setScreenWidthHeight(metric.widthPixels,
							metric.heightPixels);
					float phoneDensity = BaseCamActivity.this.getResources().getDisplayMetrics().density;
					int navigationBarHeight = (int) Math.ceil(25.0F * phoneDensity);
					BaseCamActivity.this.localInfo.setNavigationBarHeight(navigationBarHeight);
				}
				BaseCamActivity.this.onDeviceChanged(result);
			}
			// Runs even after a result was applied. A null result with code 0 does nothing.
			if (this.errorCode != 0)
				handleError(this.errorCode);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Releases the orientation helper. Without a camera and without a stream URL there is nothing
	 * to stop.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (this.orientationHelper != null) {
			this.orientationHelper.release();
		}

		if ((this.cameraInfo == null) && (this.rtspUrl == null)) {
			return;
		}

		if (this.realPlayStatus != 2) {
			stopRealPlay();
			// Overwrites the 2 set by stopRealPlay with 4 so onResume restarts playback.
			this.realPlayStatus = 4;
			updateOrientation();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * The holder is kept so a player created later receives it in startRealPlay.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (this.player != null) {
			this.player.setSurfaceHold(holder);
		}

		this.surfaceHolder = holder;
	}

	/**
	 * Detaches the surface from the player before the holder is dropped.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (this.player != null) {
			this.player.setSurfaceHold((SurfaceHolder) null);
		}

		this.surfaceHolder = null;
	}

	/**
	 * Every branch returns false; only the listed codes trigger any UI work.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_PLAY_UI_UPDATE:
			case MSG_PLAY_UI_UPDATE1:
			case MSG_PLAY_UI_UPDATE2:
			case MSG_PLAY_UI_UPDATE3:
				int index = 0;
				switch (msg.what) {
					case MSG_PLAY_UI_UPDATE:
						index = 20;
						break;
					case MSG_PLAY_UI_UPDATE1:
						index = 40;
						break;
					case MSG_PLAY_UI_UPDATE2:
						index = 60;
						break;
					case MSG_PLAY_UI_UPDATE3:
						index = 80;
						break;

					default:
						index = 0;
				}

				showLoadingProgress(index);
				break;
			case MSG_PLAY_FINISH:
				handlePlaySuccess(msg);
				break;
			case MSG_PLAY_FAIL:
				Log.i("方向改变", "播放失败11");
				handlePlayFail(msg.obj);
				break;
			default:
				return false;
		}
		return false;
	}

	public interface OnBackPressedListener {
		void onBack();
	}

	public interface OnOrientationChangedListener {
		void onOrientationChanged();
	}

	public interface OnPlayLayoutListener {
		void onPlayLayoutChanged(boolean isOnTalk);
	}
}
