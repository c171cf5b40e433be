/*
 * Drives a full-screen, three-page popup that adds a camera by serial number and verify code. Page
 * 0 probes the device on the cloud, page 1 collects Wi-Fi credentials, and page 2 runs the SDK
 * Wi-Fi configuration and then adds the device. Network calls run on background threads and report
 * back through MessageHandler messages or runOnUiThread, so views are updated on the UI thread.
 * uiState selects what the primary and action buttons do, and stage is 0 while page 2 is working
 * and holds an error status after a failure. A 55-second one-shot timer bounds each configuration
 * phase, and failures that end the flow put a hint on the owning AddCamActivity and dismiss the
 * popup.
 */
package com.brirevan.tdprinter.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.AddCamActivity;
import com.brirevan.tdprinter.adapter.StlSettingParamsPagerAdapter;
import com.brirevan.tdprinter.util.EzLoginLauncher;
import com.hikvision.wifi.configuration.BaseUtil;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDKListener;
import com.videogo.openapi.bean.EZProbeDeviceInfo;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LocalInfo;
import com.videogo.util.LocalValidate;
import com.videogo.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 添加摄像头进度
 */
public class AddCamProcessPopupWindow extends PopupWindow implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private static final String TAG = "AddCamProcess";

	private View contentView;

	// add cam
	private static final int ADD_CAM_STATUS_NONE = 100;
	/**
	 * Values of uiState, which onClick reads to decide what the primary and action buttons do.
	 * ADD_CAM_STATUS_OFF_TWO and ADD_CAM_STATUS_NONE_TWO are also passed to showWifiConfig to pick
	 * which section of the Wi-Fi page is shown.
	 */
	private static final int ADD_CAM_STATUS_FOUND = 101;
	private static final int ADD_CAM_STATUS_ADDED = 102;
	private static final int ADD_CAM_STATUS_ERROR = 103;
	private static final int ADD_CAM_STATUS_OFF = 104;
	private static final int ADD_CAM_STATUS_OFF_TWO = 105;
	private static final int ADD_CAM_STATUS_NONE_TWO = 106;

	/**
	 * Pager indices; they match the order in which initViews adds the search, Wi-Fi and status
	 * pages to pageViews.
	 */
	private static final int CURRENT_PAGE_FIRST = 0;
	private static final int CURRENT_PAGE_SECOND = 1;
	private static final int CURRENT_PAGE_THIRD = 2;

	// config status
	private static final int STATUS_REGISTED = 200;
	/**
	 * Statuses for the third page. updateStatus handles the first four; the error ones go to
	 * showErrorMessage and are kept in stage so retryFromError knows where to restart.
	 */
	private static final int STATUS_REGISTING = 201;
	private static final int STATUS_GETTED = 202;
	private static final int STATUS_ADDED = 203;
	private static final int STATUS_ERROR_WIFI = 1000;
	private static final int STATUS_ERROR_NOT_REGIST = 1001;
	private static final int STATUS_ERROR_CAM = 1002;

	// handler messages
	private static final int HANDLE_QUERY_CAMERA_FAIL = 0;
	/**
	 * msg.what values posted by worker threads and dispatched by MessageHandler.handleMessage; the
	 * fail messages carry the SDK error code in arg1.
	 */
	private static final int HANDLE_QUERY_CAMERA_SUCCESS = 1;
	private static final int HANDLE_LOCAL_VALIDATE_SERIALNO_FAIL = 8;
	private static final int HANDLE_LOCAL_VALIDATE_CAMERA_PSW_FAIL = 9;
	private static final int HANDLE_ADD_CAMERA_SUCCESS = 10;
	private static final int HANDLE_ADD_CAMERA_FAIL = 12;

	// view pager
	private int currentPage;
	private StlSettingParamsPagerAdapter pagerAdapter;
	private NoScrollViewpager pager;
	private ImageView indicatorImage;
	private LinearLayout backLayout;
	List<View> pageViews;
	private View searchPage;
	private View wifiPage;
	private View statusPage;

	// search
	private TextView primaryButton;
	private ProgressBar searchProgress;
	private RelativeLayout resultLayout;
	private ImageView searchIcon;
	private TextView searchTitle;
	private TextView deviceNameText;
	private TextView secondaryButton;
	private ProgressBar bottomProgress;

	// wifi setting
	private LinearLayout ssidLayout;
	private TextView wifiNextButton;
	private TextView wifiSettingsButton;

	private LinearLayout wifiHintLayout;

	private EditText ssidEdit;
	private EditText passwordEdit;
	private TextView errorText;
	/**
	 * Set once the SDK reports that the device joined Wi-Fi, so repeated reports in the same run
	 * are ignored; startConfigFlow clears it.
	 */
	private boolean wifiConnected;

	// config
	private ImageView statusIcon;
	private TextView statusText;
	private ProgressBar statusProgress;
	private TextView actionButton;
	private TextView retryButton;
	private TextView cancelButton;
	private TextView backButton;

	private Activity activity;
	private String serialNo, verifyCode;
	private String ssid, wifiPassword;

	/**
	 * 0 while the status page is in progress, because updateStatus and resetProgressViews clear
	 * it; showErrorMessage stores the error status here. onDismiss, btn_retry and previousPage
	 * check it to tell a running flow from a failed one.
	 */
	private int stage = 0;
	/**
	 * Number of addDevice attempts addDeviceWithRetry makes before it reports failure.
	 */
	private static int addRetryLimit = 3;
	private int uiState;
	/**
	 * Reset to 0 when configuration starts and handed to showErrorMessage when a timeout ends in
	 * failure.
	 */
	private int lastErrorCode = 0;
	/**
	 * Guards STATUS_GETTED against being entered twice, since both the platform callback and the
	 * timeout probe can trigger it.
	 */
	private boolean platConnected = false;
	private boolean platRegistered = false;// 是否从服务器那里得到设备信息
	/**
	 * Lets the timeout failure choose between the not-registered error and the Wi-Fi error.
	 */
	private boolean wifiFound = false;

	private AnimationDrawable statusAnimation;
	/**
	 * At most one task is pending, because startOvertimeTimer cancels the previous timer before
	 * scheduling.
	 */
	private Timer overtimeTimer;

	private LocalValidate localValidator = null;
	private MessageHandler messageHandler = null;
	/**
	 * Written on worker threads by probeDevice and searchCameraBySN, and read on the UI thread by
	 * handleQuerySuccess and the timeout tasks.
	 */
	private EZProbeDeviceInfo probeInfo = null;

	/**
	 * Sizes the popup to the whole display and makes it focusable. Helpers must exist before
	 * anything posts messages, and views must be found before bindListeners attaches to them, so
	 * the three calls at the end keep this order.
	 */
	public AddCamProcessPopupWindow(Activity context, String serialNo,
			String verifyCode) {
		super(context);
		activity = context;
		this.serialNo = serialNo;
		this.verifyCode = verifyCode;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater
				.inflate(R.layout.activity_add_cam_process, null);
		this.setContentView(contentView);

		int w = activity.getWindowManager().getDefaultDisplay().getWidth();
		int h = activity.getWindowManager().getDefaultDisplay().getHeight();
		this.setWidth(w);
		this.setHeight(h);
		this.setTouchable(true);
		this.setFocusable(true);
		this.update();
		this.setAnimationStyle(R.style.dialog);
		this.setBackgroundDrawable(activity.getResources().getDrawable(
				R.drawable.actionsheet_background));

		// 初始化助手
		initHelpers();
		initViews();
		bindListeners();
	}

	/**
	 * 停止配置
	 */
	private synchronized void stopConfigWifi() {
		// The SDK stop runs on its own thread, so this method returns before it completes and the
		// second log line can appear before the timing log.
		new Thread(new Runnable() {// 在新线程中停止配置
					@Override
					public void run() {
						long t = System.currentTimeMillis();
						AppContext.getOpenSDK().stopConfigWiFi();
						LogUtil.debugLog(TAG,
								"stopBonjourOnThread .cost time = "
										+ (System.currentTimeMillis() - t)
										+ "ms");
					}
				}).start();
		LogUtil.debugLog(TAG,
				"stopBonjourOnThread ..................");
	}

	/**
	 * Replaces any pending timer with a new one that runs task once on the UI thread after mills
	 * milliseconds; cancelling the old timer first drops an earlier phase's pending timeout.
	 */
	private void startOvertimeTimer(long mills, final Runnable task) {
		LogUtil.i(TAG, "Enter startOvertimeTimer: " + task);
		if (overtimeTimer != null) {
			LogUtil.i(TAG, " overTimeTimer.cancel: "
					+ overtimeTimer);
			overtimeTimer.cancel();
			overtimeTimer = null;
		}

		overtimeTimer = new Timer();
		overtimeTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				LogUtil.debugLog(TAG, "startOvertimeTimer");
				activity.runOnUiThread(task);
			}
		}, mills);
		LogUtil.i(TAG, " startOvertimeTimer: timer:"
				+ overtimeTimer + " runnable:" + task);
	}

	/**
	 * Moves the status page to a configuration step and starts that step's work; stage is cleared
	 * because every step handled here is a non-error state. STATUS_REGISTED returns early since it
	 * has already set its hint, and unknown values return without touching the hint.
	 */
	private void updateStatus(int status) {
		stage = 0;
		switch (status) {
		case STATUS_REGISTED:
			actionButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			retryButton.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
			statusProgress.setVisibility(View.VISIBLE);
			updateHint(status);
			lastErrorCode = 0;
			statusIcon.setVisibility(View.VISIBLE);
			statusIcon.setImageResource(R.drawable.tp_link_smart_camera_press);
			statusAnimation = (AnimationDrawable) statusIcon.getDrawable();
			statusAnimation.start();
			// Starts SDK Wi-Fi configuration together with its 55-second timeout.
			startConfigFlow();
			return;
		case STATUS_REGISTING: // STATUS_REGISTING 注册中，WiFi信息配置中
			LogUtil.i(TAG, "change status to REGISTING");
			actionButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			retryButton.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
			statusProgress.setVisibility(View.VISIBLE);
			// The device has joined Wi-Fi, so the configuration timer is replaced by a new
			// 55-second wait for platform registration.
			cancelOvertimeTimer();

			LogUtil.i(TAG, "in STATUS_REGISTING: startOvertimeTimer");
			startOvertimeTimer(55000, new Runnable() {

				@Override
				public void run() {
					// On timeout, SDK configuration is stopped and the device is probed on the
					// cloud instead of waiting further for the callback.
					AppContext.getOpenSDK().stopConfigWiFi();
					final Runnable successTask = new Runnable() {

						@Override
						public void run() {
							// The platform callback may already have moved the flow on.
							if (platConnected) {
								return;
							}
							platConnected = true;
							updateStatus(STATUS_GETTED);
							LogUtil.debugLog(
									TAG,
									"STATUS_REGISTING 超时从服务器获取设备信息成功");
						}
					};

					final Runnable failTask = new Runnable() {

						@Override
						public void run() {
							LogUtil.debugLog(TAG,
									"超时从服务器获取设备信息失败");
							showErrorMessage(
									STATUS_ERROR_NOT_REGIST,
									lastErrorCode);
						}
					};

					new Thread(new Runnable() {
						@Override
						public void run() {
							LogUtil.i(
									TAG,
									"in change status STATUS_REGISTING, begin probeDeviceInfo");
							int errCode = probeDevice();
							LogUtil.i(
									TAG,
									"in change status STATUS_REGISTING, got probeDeviceInfo");

							// A probe that returns device info, or error 120021, counts as
							// reachable and moves on to adding; any other result shows the
							// not-registered error.
							if (errCode == 0 && probeInfo != null) {
								LogUtil.i(TAG,
										"in change status STATUS_REGISTING, probeDeviceInfo success, "
												+ probeInfo);
								activity.runOnUiThread(successTask);
							} else if (errCode == 120021) {
								LogUtil.i(TAG,
										"in change status STATUS_REGISTING,  probeDeviceInfo error:ERROR_WEB_DIVICE_ONLINE_NOT_ADD");
								activity.runOnUiThread(successTask);
							} else {
								LogUtil.i(
										TAG,
										"in change status STATUS_REGISTING, probeDeviceInfo camera not online");
								activity.runOnUiThread(failTask);
							}
						}
					}).start();
				}
			});

			statusIcon.setImageResource(R.drawable.tp_link_smart_camera_registing);
			statusAnimation = (AnimationDrawable) statusIcon.getDrawable();
			statusAnimation.start();
			break;
		case STATUS_GETTED: // 配置完成
			statusIcon.setImageResource(R.drawable.tp_lin_smart_set);
			statusAnimation = (AnimationDrawable) statusIcon.getDrawable();
			statusAnimation.start();
			actionButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			retryButton.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
			statusProgress.setVisibility(View.VISIBLE);
			LogUtil.debugLog(TAG, "服务器获取设备信息成功");
			// Adding runs on a worker thread; its outcome comes back as HANDLE_ADD_CAMERA_SUCCESS
			// or HANDLE_ADD_CAMERA_FAIL.
			addDeviceWithVerifyCode();
			break;
		// Reached from showRegisterSuccess, which has already set uiState to ADDED, so the action
		// button shown here finishes the activity through onClick.
		case STATUS_ADDED: // 已添加
			cancelButton.setVisibility(View.GONE);
			retryButton.setVisibility(View.GONE);
			statusProgress.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
			actionButton.setVisibility(View.VISIBLE);
			statusText
					.setText(activity.getString(R.string.common_string_success));
			actionButton.setText(activity
					.getString(R.string.common_string_success));
			statusIcon.setImageResource(R.mipmap.tp_smart_set_sucess);
			break;
		default:
			return;
		}
		updateHint(status);
	}

	/**
	 * Puts the status page into an error state: uiState becomes ERROR so the action button calls
	 * retryFromError, and stage records status for it. Listed error codes map to specific string
	 * resources; other positive codes go through getErrorMessage, and zero or negative codes show
	 * the generic pre-fail text.
	 */
	private void showErrorMessage(int status, int errorCode) {
		uiState = ADD_CAM_STATUS_ERROR;
		stage = status;
		// On the third page the retry and action buttons are shown before the switch, so every
		// error status gets both.
		if (currentPage == CURRENT_PAGE_THIRD) {
			retryButton.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.VISIBLE);
			actionButton
					.setText(activity.getString(R.string.string_return_landing));

			statusProgress.setVisibility(View.GONE);
			switch (status) {
			case STATUS_ERROR_WIFI:
				updateHint(status);
				statusIcon.setImageResource(R.mipmap.tp_smart_set_fail);
				statusText
						.setText(activity.getString(R.string.addcam_error_wifi));
				break;
			case STATUS_ERROR_CAM:
				updateHint(status);
				statusIcon.setImageResource(R.mipmap.tp_lin_smart_set_err_wifi);
				if (errorCode == 102004) {
					statusText.setText(activity
							.getString(R.string.addcam_pre_fail)
							+ "("
							+ activity
									.getString(R.string.addcam_wrong_password)
							+ ")");
				} else if (errorCode == 120029) {
					statusText.setText(activity
							.getString(R.string.addcam_error_cam)
							+ "("
							+ activity.getString(R.string.addcam_device_limit)
							+ ")");
				} else if (errorCode == 102002) {
					statusText.setText(activity
							.getString(R.string.addcam_error_cam)
							+ "("
							+ activity.getString(R.string.device_is_not_active)
							+ ")");
				} else if (errorCode == 102003) {
					statusText.setText(activity.getString(R.string.no_device));
				} else if (errorCode == 105002) {
					statusText.setText(activity
							.getString(R.string.addcam_error_cam)
							+ "("
							+ activity.getString(R.string.operation_timeout)
							+ ")");
				} else if (errorCode == 120002) {
					statusText.setText(activity.getString(R.string.device_offline_new));
				} else if (errorCode == 105001) {
					statusText
							.setText(activity.getString(R.string.device_pwd_error));
				} else if (errorCode == 120023) {
					statusText.setText(activity.getString(R.string.auth_cam_timeout));
				} else {
					// Example: code 5 with a string resource named error_code_5 shows that text;
					// without one it shows the pre-fail text followed by (5).
					if (errorCode > 0) {
						statusText.setText(getErrorMessage(
								R.string.addcam_pre_fail, errorCode));
					} else {
						statusText.setText(R.string.addcam_pre_fail);
					}
				}
				break;
			case STATUS_ERROR_NOT_REGIST:
				updateHint(status);
				statusIcon.setImageResource(R.mipmap.icon_nodevice);
				statusText.setText(activity.getString(R.string.cam_not_added));
				break;
			}
		} else {
			// Off the third page the buttons are set per status, and for some codes the action
			// button is hidden again right after being shown.
			switch (status) {
			case STATUS_ERROR_WIFI:
				updateHint(status);
				actionButton.setVisibility(View.VISIBLE);
				actionButton.setText(activity
						.getString(R.string.string_return_landing));
				retryButton.setVisibility(View.VISIBLE);
				statusIcon.setImageResource(R.mipmap.tp_smart_set_fail);
				statusText
						.setText(activity.getString(R.string.addcam_error_wifi));
				break;
			case STATUS_ERROR_CAM:
				updateHint(status);
				actionButton.setVisibility(View.VISIBLE);
				actionButton.setText(activity
						.getString(R.string.string_return_landing));
				retryButton.setVisibility(View.VISIBLE);
				statusIcon.setImageResource(R.mipmap.tp_lin_smart_set_err_wifi);
				if (errorCode == 102004) {
					statusText.setText(activity
							.getString(R.string.addcam_pre_fail));
				} else if (errorCode == 120029) {
					statusText.setText(activity
							.getString(R.string.addcam_error_cam)
							+ "("
							+ activity.getString(R.string.addcam_device_limit)
							+ ")");
					actionButton.setVisibility(View.GONE);
					retryButton.setVisibility(View.VISIBLE);
				} else if (errorCode == 102002) {
					statusText.setText(activity
							.getString(R.string.addcam_error_cam)
							+ "("
							+ activity.getString(R.string.device_is_not_active)
							+ ")");
					actionButton.setVisibility(View.GONE);
					retryButton.setVisibility(View.VISIBLE);
				} else if (errorCode == 102003) {
					statusText.setText(activity.getString(R.string.no_device));
				} else if (errorCode == 105002) {
					statusText.setText(activity
							.getString(R.string.addcam_error_cam)
							+ "("
							+ activity.getString(R.string.operation_timeout)
							+ ")");
				} else if (errorCode == 120002) {
					statusText.setText(activity.getString(R.string.device_offline_new));
				} else if (errorCode == 105001) {
					statusText
							.setText(activity.getString(R.string.device_pwd_error));
					actionButton.setVisibility(View.GONE);
					retryButton.setVisibility(View.VISIBLE);
				} else if (errorCode == 120023) {
					statusText.setText(activity.getString(R.string.auth_cam_timeout));
				} else {
					if (errorCode > 0) {
						statusText.setText(getErrorMessage(
								R.string.addcam_pre_fail, errorCode));
					} else {
						statusText.setText(R.string.addcam_pre_fail);
					}
				}
				break;
			case STATUS_ERROR_NOT_REGIST:
				updateHint(status);
				actionButton.setVisibility(View.VISIBLE);
				actionButton.setText(activity
						.getString(R.string.string_return_landing));
				retryButton.setVisibility(View.VISIBLE);
				statusIcon.setImageResource(R.mipmap.icon_nodevice);
				statusText.setText(activity.getString(R.string.cam_not_added));
				break;
			}
		}
	}

	/**
	 * Routes an add failure by page. On the status page every code becomes a STATUS_ERROR_CAM
	 * screen; on the search page the bottom spinner stops and the code picks a failure text, a
	 * dismiss with hint, or a re-login.
	 */
	private void handleAddCameraFail(int errorCode) {
		if (currentPage == CURRENT_PAGE_THIRD) {
			if (errorCode == 120010) {
				LogUtil.debugLog(TAG, "添加摄像头 失败 验证码错误 = "
						+ errorCode);
			}
			showErrorMessage(STATUS_ERROR_CAM, errorCode);
		} else {
			bottomProgress.setVisibility(View.GONE);
			switch (errorCode) {
			case 102003:
				showProbeFailed(R.string.fail_to_validate_code);
				break;
			case 102009:
				showProbeFailed(R.string.device_add_released);
				break;
			case 105002:
				showErrorAndDismiss(R.string.add_operation_timeout, errorCode);
				break;
			case 120002:
				showProbeFailed(R.string.device_offline);
				break;
			// These codes close the popup and open the login flow.
			case 120004:
			case 400902:
				dismiss();
				EzLoginLauncher.startLogin(activity);
				break;
			case 120006:
				showProbeFailed(R.string.common_net);
				break;
			// Only logged; the search page stays as it is apart from the hidden spinner.
			case 120010:
				LogUtil.debugLog(TAG, "添加摄像头 失败 验证码错误 = "
						+ errorCode);
				break;
			case 150000:
				showProbeFailed(R.string.operation_fail);
				break;
			default:
				showProbeFailed(R.string.operation_fail);
				LogUtil.errorLog(TAG,
						"handleAddCameraFail->unkown error, errCode:"
								+ errorCode);
				break;
			}
		}
	}

	/**
	 * Sends what and arg1 to MessageHandler, which runs handleMessage on the looper of the thread
	 * that created it in initHelpers; worker threads use this to reach the views.
	 */
	private void postMessageWithArg(int what, int arg) {
		if (messageHandler != null) {
			Message message = Message.obtain();
			message.what = what;
			message.arg1 = arg;
			messageHandler.sendMessage(message);
		} else {
			LogUtil.errorLog(TAG,
					"sendMessage-> mMsgHandler object is null");
		}
	}

	/**
	 * Sets a hint on the owning activity, which must be an AddCamActivity for the cast to work,
	 * then closes the popup.
	 */
	private void handleLocalValidateCameraPswFail(int errorCode) {
		switch (errorCode) {
		case 410029:
			((AddCamActivity) activity)
					.setHintText(R.string.err_camera_psw_length);
			break;
		default:
			((AddCamActivity) activity).setHintText(R.string.local_validate_error);
			LogUtil.errorLog(TAG,
					"handleLocalValidateCameraPswFail-> unkown error, errCode:"
							+ errorCode);
			break;
		}
		this.dismiss();
	}

	/**
	 * Hands the hint resource to AddCamActivity and closes the popup.
	 */
	private void showErrorAndDismiss(int pwdHint, int errCode) {
		((AddCamActivity) activity).setHintText(pwdHint);
		this.dismiss();
	}

	/**
	 * Same pattern as the password case: a code-specific hint for known codes, a generic one
	 * otherwise, then the popup closes.
	 */
	private void handleLocalValidateSerialNoFail(int errorCode) {
		switch (errorCode) {
		case 410026:
			((AddCamActivity) activity)
					.setHintText(R.string.err_serial_no_length);
			break;
		case 410030:
			((AddCamActivity) activity)
					.setHintText(R.string.err_serial_no_format);
			break;
		default:
			((AddCamActivity) activity).setHintText(R.string.err_serial_no_validate);
			LogUtil.errorLog(TAG,
					"handleLocalValidateSerialNoFail-> unkown error, errCode:"
							+ errorCode);
			break;
		}
		this.dismiss();
	}

	/**
	 * 处理查询摄像头失败
	 * 
	 * @param errorCode
	 *            错误码
	 */
	private void handleQueryCameraFail(int errorCode) {
		// Sorts probe error codes into outcomes. 101014 leaves the search page as it is; some
		// codes show the not-added state, whose primary button leads to Wi-Fi setup; some show the
		// offline state; login errors dismiss and open login; the rest dismiss with a hint, and
		// unknown codes are also logged.
		switch (errorCode) {
		case 101014:
			break;
		case 102003:
		case 120002:
		case 120023:
			showNotAddedState();
			break;
		case 102020:
		case 102030:
			showErrorAndDismiss(R.string.query_camera_fail, 0);
			break;
		case 120004:
			showErrorAndDismiss(R.string.login_error_for_check_status, errorCode);
			EzLoginLauncher.startLogin(activity);
			break;
		case 120006:
		case 400002:
			showErrorAndDismiss(R.string.network_anomaly_message, 0);
			break;
		case 120020:
		case 120022:
		case 120024:
		case 120029:
			showOfflineState();
			break;
		case 150000:
			showErrorAndDismiss(R.string.add_fail, 0);
			break;
		case 400902:
			dismiss();
			EzLoginLauncher.startLogin(activity);
			break;
		default:
			showErrorAndDismiss(R.string.refresh_error_1, errorCode);
			LogUtil.errorLog(TAG,
					"handleQueryCameraFail-> unkown error, errCode:"
							+ errorCode);
			break;
		}
	}

	/**
	 * Single addDevice attempt, used from the search page once the device was found; the outcome
	 * arrives through MessageHandler. Without a network it shows the failure on the search page
	 * and starts no thread.
	 */
	private void addCamera() {
		if (!ConnectionDetector.isNetworkAvailable(activity)) {
			showProbeFailed(R.string.common_net);
			return;
		}

		new Thread() {
			@Override
			public void run() {
				try {
					AppContext.getOpenSDK().addDevice(serialNo, verifyCode);
					postMessage(HANDLE_ADD_CAMERA_SUCCESS);
				} catch (BaseException e) {
					// The SDK attaches an ErrorInfo to its exception, and its errorCode travels to
					// the handler in arg1.
					ErrorInfo error = (ErrorInfo) e.getObject();
					LogUtil.debugLog(TAG, error.toString());
					postMessageWithArg(HANDLE_ADD_CAMERA_FAIL,
							error.errorCode);
					LogUtil.errorLog(TAG, "add camera fail");
				}
			}
		}.start();
	}

	/**
	 * Like postMessageWithArg, but sends no argument.
	 */
	private void postMessage(int what) {
		if (messageHandler != null) {
			Message msg = Message.obtain();
			msg.what = what;
			messageHandler.sendMessage(msg);
		} else {
			LogUtil.errorLog(TAG,
					"sendMessage-> mMsgHandler object is null");
		}
	}

	/**
	 * 添加摄像头
	 */
	public void addDeviceWithVerifyCode() {
		LogUtil.debugLog(TAG, "添加摄像头");
		addDeviceWithRetry();
	}

	// 加入摄像头
	private void addDeviceWithRetry() {
		// Adds the device with up to addRetryLimit attempts on a worker thread. Without a network
		// it shows an error directly and sets stage to STATUS_ERROR_CAM, so the action button
		// retries through retryFromError.
		if (!ConnectionDetector.isNetworkAvailable(activity)) {
			statusText.setText(R.string.common_net);
			actionButton.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.VISIBLE);
			statusProgress.setVisibility(View.GONE);
			actionButton
					.setText(activity.getString(R.string.string_return_landing));
			uiState = ADD_CAM_STATUS_ERROR;
			stage = STATUS_ERROR_CAM;
			return;
		}

		new Thread() {
			@Override
			public void run() {
				// Example with a limit of 3: fail, fail, succeed posts one success message; three
				// failures post one fail message carrying the third error code, and the earlier
				// codes are only logged.
				int count = addRetryLimit;
				while (count > 0) {
					try {
						AppContext.getOpenSDK().addDevice(serialNo, verifyCode);
						postMessage(HANDLE_ADD_CAMERA_SUCCESS);
						break;
					} catch (BaseException e) {
						e.printStackTrace();
						ErrorInfo errorInfo = (ErrorInfo) e.getObject();
						LogUtil.debugLog(TAG, errorInfo.toString());
						LogUtil.infoLog(TAG, "" + e);

						count--;

						if (count <= 0) {
							postMessageWithArg(HANDLE_ADD_CAMERA_FAIL,
									errorInfo.errorCode);
							break;
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Shows a failure on the search page and sets uiState to ERROR, so the relabelled primary
	 * button runs searchCameraBySN again.
	 */
	private void showProbeFailed(int str) {
		uiState = ADD_CAM_STATUS_ERROR;
		searchProgress.setVisibility(View.GONE);

		resultLayout.setVisibility(View.VISIBLE);

		deviceNameText.setText(serialNo);
		searchTitle.setText(activity.getString(str));
		secondaryButton.setVisibility(View.GONE);
		primaryButton.setText(activity
				.getString(R.string.string_return_landing));
	}

	/**
	 * Stops a pending timeout task; nothing happens if no timer has been started.
	 */
	private void cancelOvertimeTimer() {
		LogUtil.i(TAG, "Enter cancelOvertimeTimer: ");
		if (overtimeTimer != null) {
			LogUtil.i(TAG, " cancelOvertimeTimer: "
					+ overtimeTimer);
			overtimeTimer.cancel();
		}
	}

	/**
	 * Chooses the Wi-Fi page section: OFF_TWO shows the SSID and password fields, with the SSID
	 * prefilled from the phone's current network via BaseUtil, and NONE_TWO shows the waiting hint
	 * instead.
	 */
	private void showWifiConfig(int status) {
		switch (status) {
		case ADD_CAM_STATUS_OFF_TWO:
			ssidLayout.setVisibility(View.VISIBLE);
			wifiHintLayout.setVisibility(View.GONE);
			ssidEdit.setText(BaseUtil.getWifiSSID(activity));
			break;
		case ADD_CAM_STATUS_NONE_TWO:
			ssidLayout.setVisibility(View.GONE);
			wifiHintLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void startAddFlow() {
		updateStatus(STATUS_REGISTED);
	}

	/**
	 * 更新文本信息
	 */
	private void updateHint(int status) {
		// Sets the status text for in-progress steps and hides the progress bar for terminal ones.
		if (STATUS_REGISTED == status) {
			statusText.setText(activity.getString(R.string.action_hint));
		} else if (STATUS_REGISTING == status) {
			statusText.setText(R.string.action_hint_1);
			statusText.setText(activity.getString(R.string.action_hint_2));
		} else if (STATUS_GETTED == status) {
			statusText.setText(activity.getString(R.string.action_hint_3));
			statusText.setText(activity.getString(R.string.action_hint_4));
		} else if (STATUS_ADDED == status
				|| STATUS_ERROR_WIFI == status
				|| STATUS_ERROR_NOT_REGIST == status
				|| STATUS_ERROR_CAM == status) {
			statusProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Marks the add as done; with uiState ADDED, both the primary and the action button finish the
	 * activity with the serial number. The current page decides whether the status page or the
	 * search page shows the success.
	 */
	private void showRegisterSuccess() {
		uiState = ADD_CAM_STATUS_ADDED;
		if (currentPage == CURRENT_PAGE_THIRD) {
			updateStatus(STATUS_ADDED);
		} else {
			bottomProgress.setVisibility(View.GONE);

			resultLayout.setVisibility(View.VISIBLE);
			searchProgress.setVisibility(View.GONE);
			primaryButton.setVisibility(View.VISIBLE);
			primaryButton.setText(activity
					.getString(R.string.common_string_done));
			searchIcon.setImageResource(R.mipmap.tp_smart_sucess);
			searchTitle.setVisibility(View.VISIBLE);
			searchTitle.setText(activity
					.getString(R.string.common_string_success));
			secondaryButton.setVisibility(View.GONE);
		}
	}

	private void handleQuerySuccess() {
		// Shows the add button only when the probe stored a device; a null result leaves the
		// search spinner running.
		if (probeInfo != null) {
			LogUtil.infoLog(TAG, "handleQueryCameraSuccess, msg:");
			showAddButton();
		}
	}
	
	/**
	 * 获取当前的页面
	 */
	public int getCurrentPage(){
		return currentPage;
	}

	/**
	 * 初始化views
	 */
	private void initViews() {
		// The three pages are inflated separately and their views are looked up within each page,
		// then added to the pager in the order the CURRENT_PAGE_* constants assume.
		backLayout = (LinearLayout) contentView
				.findViewById(R.id.layout_addcam_back);
		indicatorImage = (ImageView) contentView.findViewById(R.id.iv_addcam_indicator);
		// 找到各个页面
		searchPage = View.inflate(activity, R.layout.addcam_searching, null);
		wifiPage = View.inflate(activity, R.layout.addcam_wifi, null);
		statusPage = View.inflate(activity, R.layout.addcam_configuring, null);

		// 设置搜索页面
		searchIcon = (ImageView) searchPage.findViewById(R.id.res_icon);
		searchTitle = (TextView) searchPage.findViewById(R.id.search_title);
		primaryButton = (TextView) searchPage
				.findViewById(R.id.primary_button);
		resultLayout = (RelativeLayout) searchPage
				.findViewById(R.id.result_layout);
		searchProgress = (ProgressBar) searchPage
				.findViewById(R.id.progress_img);
		deviceNameText = (TextView) searchPage.findViewById(R.id.device_name);
		secondaryButton = (TextView) searchPage.findViewById(R.id.tv_wificonfig);
		bottomProgress = (ProgressBar) searchPage
				.findViewById(R.id.search_progress);
		// Starts the search page in its searching look, with the result area and buttons hidden.
		resetSearchPage();

		// 设置wifi页面
		ssidLayout = (LinearLayout) wifiPage
				.findViewById(R.id.layout_edit_ssid);
		ssidEdit = (EditText) wifiPage.findViewById(R.id.edit_ssid);
		passwordEdit = (EditText) wifiPage.findViewById(R.id.edit_ssid_pwd);
		wifiNextButton = (TextView) wifiPage
				.findViewById(R.id.tv_wifi_next_step);
		wifiHintLayout = (LinearLayout) wifiPage.findViewById(R.id.waitwifi);
		wifiSettingsButton = (TextView) wifiPage.findViewById(R.id.tv_wifi_set);

		errorText = (TextView) wifiPage.findViewById(R.id.error_info);
		// INVISIBLE keeps the error line's space, so the layout does not shift when it appears.
		errorText.setVisibility(View.INVISIBLE);

		// 配置流程
		statusIcon = (ImageView) statusPage.findViewById(R.id.statusIcon);
		statusText = (TextView) statusPage.findViewById(R.id.hint);
		statusProgress = (ProgressBar) statusPage.findViewById(R.id.progress);
		actionButton = (TextView) statusPage.findViewById(R.id.btn_action);
		retryButton = (TextView) statusPage.findViewById(R.id.btn_retry);
		cancelButton = (TextView) statusPage.findViewById(R.id.btn_cancel);
		backButton = (TextView) statusPage.findViewById(R.id.btn_back);

		// 把三个页面放入ViewPager中
		pageViews = new ArrayList<View>();
		pageViews.add(searchPage);
		pageViews.add(wifiPage);
		pageViews.add(statusPage);
		pager = (NoScrollViewpager) contentView
				.findViewById(R.id.operatePanelPager);
		pagerAdapter = new StlSettingParamsPagerAdapter(activity, pageViews);
		pager.setAdapter(pagerAdapter);

	}

	private void initHelpers() {
		// The handler is created here, on the constructing thread, so posts from worker threads
		// are handled there. The LocalInfo instance is fetched but its result is not stored.
		localValidator = new LocalValidate();
		messageHandler = new MessageHandler();
		LocalInfo.getInstance();
	}

	private void resetProgressViews() {
		// Clears buttons left over from a previous error and shows the spinner before a new
		// configuration run; stage 0 marks the flow as running.
		cancelButton.setVisibility(View.GONE);
		actionButton.setVisibility(View.GONE);
		retryButton.setVisibility(View.GONE);
		stage = 0;
		statusProgress.setVisibility(View.VISIBLE);
		statusText.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.GONE);
	}

	private void resetSearchPage() {
		resultLayout.setVisibility(View.GONE);
		searchProgress.setVisibility(View.VISIBLE);
		secondaryButton.setVisibility(View.GONE);
		searchTitle.setText(activity.getString(R.string.cam_get_info));
		primaryButton.setVisibility(View.GONE);
		bottomProgress.setVisibility(View.GONE);
	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		backLayout.setOnClickListener(this);
		pager.addOnPageChangeListener(this);
		primaryButton.setOnClickListener(this);
		wifiSettingsButton.setOnClickListener(this);// tv_wifi_set
		wifiNextButton.setOnClickListener(this);// tv_wifi_next_step
		secondaryButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		// On any dismissal, the keep-screen-on flag added by submitWifiConfig is cleared. If the
		// popup closes on the status page while the flow is running, the timeout is cancelled and
		// SDK configuration is stopped, so no work continues after the popup is gone.
		this.setOnDismissListener(new OnDismissListener() {
			      @Override
			       public void onDismiss() {
			            // 隐藏后的操作...
			    	  activity.getWindow().clearFlags(
			    			  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			    	  if(currentPage == 2 && stage == 0){
			    		  Log.i("tanchu","dafadfdfadsf");
			    		  cancelOvertimeTimer();
			    		  stopConfigWifi();
			    	  }
			       }
			   });
	}

	/**
	 * 从服务器获取该设备信息
	 */
	private int probeDevice() {
		// Blocking cloud lookup for the serial number, run on worker threads. It returns 0 with
		// probeInfo set, the SDK error code when the call throws, or 1 when the SDK returns null
		// without throwing; callers also check probeInfo.
		try {
			probeInfo = AppContext.getOpenSDK().probeDeviceInfo(
					serialNo);
			if (probeInfo != null) {
				return 0;
			}
		} catch (BaseException e) {
			e.printStackTrace();
			ErrorInfo errorInfo = (ErrorInfo) e.getObject();
			LogUtil.debugLog(TAG, errorInfo.toString());
			LogUtil.infoLog(TAG, "" + e);
			return errorInfo.errorCode;
		}
		return 1;
	}

	private void retryFromError() {
		// Restarts from the step that failed. A Wi-Fi error reruns the whole configuration with
		// the saved ssid and password, while a not-registered or add error skips straight to
		// adding the device again; any other stage value does nothing.
		switch (stage) {
		case STATUS_ERROR_WIFI:
			updateStatus(STATUS_REGISTED);
			break;
		case STATUS_ERROR_NOT_REGIST:
		case STATUS_ERROR_CAM:
			updateStatus(STATUS_GETTED);
			break;
		}
	}

	private void showAddButton() {
		// Device found on the cloud; the primary button now adds it.
		uiState = ADD_CAM_STATUS_FOUND;
		LogUtil.infoLog(TAG, "enter showAddButton");
		primaryButton.setVisibility(View.VISIBLE);
		primaryButton.setText(activity.getString(R.string.common_string_add));
		searchProgress.setVisibility(View.GONE);
		deviceNameText.setText(serialNo);
		searchTitle.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
		searchIcon.setImageResource(R.mipmap.tp_smart_sucess);
	}

	private void showOfflineState() {
		// Offline state; with uiState OFF, the primary button labelled retry dismisses the popup.
		uiState = ADD_CAM_STATUS_OFF;
		primaryButton.setVisibility(View.VISIBLE);
		primaryButton.setText(R.string.retry);
		searchProgress.setVisibility(View.GONE);
		deviceNameText.setText(serialNo);
		searchTitle.setText(R.string.device_offline_hint);
		resultLayout.setVisibility(View.VISIBLE);
		searchIcon.setImageResource(R.mipmap.tp_smart_faliure);
	}

	private void showWifiConfigPrompt() {
		// Offered after the not-added state: the primary button opens the Wi-Fi page with its
		// fields, and the secondary button (tv_wificonfig) opens it with the hint section.
		uiState = ADD_CAM_STATUS_OFF_TWO;
		primaryButton.setVisibility(View.VISIBLE);
		primaryButton.setText(activity
				.getString(R.string.addcam_by_sn_button_add));
		secondaryButton.setVisibility(View.VISIBLE);
		secondaryButton.setText(activity.getString(R.string.power_off_wifi_no));
		searchTitle.setVisibility(View.VISIBLE);
		searchTitle.setText(R.string.sn_not_fount_hint);
		searchIcon.setImageResource(R.mipmap.tp_smart_faliure);
		deviceNameText.setText(serialNo);
		searchProgress.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
	}

	private void showSearching() {
		searchProgress.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);
		searchTitle.setText(R.string.cam_get_info);
		primaryButton.setVisibility(View.GONE);
	}

	private void showNotAddedState() {
		// Device not found; the primary button then leads to showWifiConfigPrompt.
		uiState = ADD_CAM_STATUS_NONE;
		primaryButton.setVisibility(View.VISIBLE);
		primaryButton.setText(activity.getString(R.string.sn_not_found_retry));
		secondaryButton.setVisibility(View.GONE);
		searchTitle.setVisibility(View.VISIBLE);
		searchTitle.setText(R.string.sn_not_fount_hint);
		searchIcon.setImageResource(R.mipmap.tp_smart_faliure);
		deviceNameText.setText(serialNo);
		searchProgress.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
	}

	protected int getErrorCodeResource(int errorCode) {
		// Looks up a string resource named error_code_ followed by the code; getIdentifier returns
		// 0 when no such resource exists.
		return activity.getResources().getIdentifier(
				"error_code_" + errorCode, "string",
				activity.getPackageName());
	}

	protected String getErrorMessage(int msgCode, int errorCode) {
		StringBuffer buffer = new StringBuffer();
		// An errorCode of 0 skips the lookup and returns only the msgCode text.
		if (errorCode != 0) {
			int resId = getErrorCodeResource(errorCode);
			if (resId != 0) {
				buffer.append(activity.getString(resId));
			} else {
				buffer.append(activity.getString(msgCode));
				buffer.append(" (");
				buffer.append(errorCode);
				buffer.append(")");
			}
		} else {
			buffer.append(activity.getString(msgCode));
		}
		return buffer.toString();
	}
	
	/**
	 * 开始添加摄像头
	 */
	public void startAddCamera(){
		addCamera();
	}

	/**
	 * 显示或隐藏弹窗
	 */
	public void togglePopup(View parent) {
		if (!isShowing()) {
			// Anchored below parent with no offset.
			showAsDropDown(parent, 0, 0);
		} else {
			dismiss();
		}
	}

	private void startConfigFlow() {
		// Clears the per-run flags, arms a 55-second timeout, and starts SDK Wi-Fi configuration
		// with the entered ssid and password; progress then arrives through wifiConfigCallback.
		wifiConnected = false;
		platConnected = false;
		wifiFound = false;

		LogUtil.i(TAG, "in start: startOvertimeTimer");
		startOvertimeTimer(55000, new Runnable() {

			@Override
			public void run() {
				final Runnable successTask = new Runnable() {

					@Override
					public void run() {
						if (platConnected) {
							return;
						}
						platConnected = true;
						updateStatus(STATUS_GETTED);
						LogUtil.debugLog(TAG,
								"start 超时从服务器获取设备信息成功");
					}
				};

				final Runnable failTask = new Runnable() {

					@Override
					public void run() {
						LogUtil.debugLog(TAG, "超时从服务器获取设备信息失败");
						// If the device never reported joining Wi-Fi, the Wi-Fi error is shown;
						// otherwise the not-registered error is shown.
						showErrorMessage(
								wifiFound ? STATUS_ERROR_NOT_REGIST
										: STATUS_ERROR_WIFI,
								lastErrorCode);
					}
				};

				new Thread(new Runnable() {
					@Override
					public void run() {
						LogUtil.i(TAG,
								"in start, begin probeDeviceInfo");
						int errCode = probeDevice();
						LogUtil.i(TAG,
								"in start, got probeDeviceInfo");

						if (errCode == 0 && probeInfo != null) {
							LogUtil.i(TAG,
									"in start, probeDeviceInfo success,"
											+ probeInfo);
							activity.runOnUiThread(successTask);
						} else if (errCode == 120021) {
							LogUtil.i(TAG,
									"in start, probeDeviceInfo error:ERROR_WEB_DIVICE_ONLINE_NOT_ADD");
							activity.runOnUiThread(successTask);
						} else {
							LogUtil.i(TAG,
									"in start, probeDeviceInfo camera not online");
							activity.runOnUiThread(failTask);
						}
					}
				}).start();
			}
		});
		// Stops any earlier configuration run so the new start does not overlap it.
		AppContext.getOpenSDK().stopConfigWiFi();

		AppContext
				.getOpenSDK()
				.startConfigWifi(activity, serialNo, ssid, wifiPassword,
						wifiConfigCallback);
	}

	private void submitWifiConfig() {
		// Validates the Wi-Fi page and moves to the status page to start configuration. The phone
		// must be on Wi-Fi and both fields must be non-empty, so an empty password is rejected
		// too; errors appear in errorText and the user stays on the page.
		ssid = ssidEdit.getText().toString();
		wifiPassword = passwordEdit.getText().toString();
		errorText.setVisibility(View.INVISIBLE);

		// 3 为 WiFi 连接
		if (ConnectionDetector.getConnectionType(activity) != 3) {
			errorText.setVisibility(View.VISIBLE);
			errorText.setText(activity.getString(R.string.common_wifi));
			return;
		}

		if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(wifiPassword)) {
			errorText.setVisibility(View.VISIBLE);
			errorText.setText(activity.getString(R.string.no_wifi_pwd));
			return;
		}

		pager.setCurrentItem(2, true);
		// Keeps the screen on during configuration; onDismiss clears the flag.
		activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		resetProgressViews();
		startAddFlow();
	}

	/**
	 * Receives SDK configuration progress and replays it on the UI thread. Inside, stage is the
	 * callback's parameter, which hides the field of the same name.
	 */
	EZOpenSDKListener.EZStartConfigWifiCallback wifiConfigCallback = new EZOpenSDKListener.EZStartConfigWifiCallback() {

		@Override
		public void onStartConfigWifiCallback(final EZConstants.EZWifiConfigStatus stage) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Connecting reports are ignored. Joined-Wi-Fi moves to STATUS_REGISTING and
					// platform-registered moves to STATUS_GETTED, each at most once per run
					// because of the wifiConnected and platConnected flags.
					if (stage != EZConstants.EZWifiConfigStatus.DEVICE_WIFI_CONNECTING) {
						if (stage == EZConstants.EZWifiConfigStatus.DEVICE_WIFI_CONNECTED) {
							if (wifiConnected) {
								LogUtil.i(
										TAG,
										"defiveFindHandler: receiver WIFI while isWifiConnected is true");
								return;
							}
							LogUtil.debugLog(TAG,
									"接收到设备连接上WIFI  " + serialNo);
							wifiFound = true;

							wifiConnected = true;

							stopConfigWifi();

							updateStatus(STATUS_REGISTING);
						} else if (stage == EZConstants.EZWifiConfigStatus.DEVICE_PLATFORM_REGISTED) {
							LogUtil.debugLog(TAG,
									"接收到设备连接上PLAT信息 " + serialNo);
							if (platConnected) {
								LogUtil.i(TAG,
										"defiveFindHandler: receiver PLAT while isPlatConnected is true");
								return;
							}
							platRegistered = true;
							platConnected = true;

							// Registration arrived before the timeout, so the pending probe is
							// dropped.
							cancelOvertimeTimer();

							updateStatus(STATUS_GETTED);
						}
					}
				}
			});

		}
	};

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// currentPage follows the pager through this callback, including setCurrentItem calls, and
		// many branches elsewhere compare against it. The third page reuses the second indicator
		// image.
		currentPage = position;
		switch (currentPage) {
		case CURRENT_PAGE_FIRST:
			indicatorImage.setImageResource(R.mipmap.progress_one);
			break;
		case CURRENT_PAGE_SECOND:
			indicatorImage.setImageResource(R.mipmap.progress_two);
			break;
		case CURRENT_PAGE_THIRD:
			indicatorImage.setImageResource(R.mipmap.progress_two);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// All buttons share this handler; primary_button and btn_action are interpreted according
		// to uiState.
		switch (v.getId()) {
		case R.id.layout_addcam_back:
			// On later pages, back steps back, or on a running status page reveals the cancel,
			// back and retry buttons; on the first page it closes the popup.
			if(currentPage > CURRENT_PAGE_FIRST)
				previousPage();
			else
				dismiss();
			break;
		case R.id.primary_button:
			switch (uiState) {
			case ADD_CAM_STATUS_NONE:
				showWifiConfigPrompt();
				break;
			case ADD_CAM_STATUS_FOUND:
				bottomProgress.setVisibility(View.VISIBLE);
				startAddCamera();
				break;
			case ADD_CAM_STATUS_ADDED:
				dismiss();
				((AddCamActivity) activity).finishWithDeviceInfo(serialNo);
				break;
			// After a failed search or add, the primary button searches again.
			case ADD_CAM_STATUS_ERROR:
				searchCameraBySN();
				break;
			case ADD_CAM_STATUS_OFF:
				dismiss();
				break;
			case ADD_CAM_STATUS_OFF_TWO:
				//改变vp页面
				pager.setCurrentItem(1, true);
				showWifiConfig(ADD_CAM_STATUS_OFF_TWO);
				break;
			}
			break;
		case R.id.tv_wifi_set:
			showWifiConfig(ADD_CAM_STATUS_OFF_TWO);
			break;
		case R.id.tv_wifi_next_step:
			submitWifiConfig();
			break;
		case R.id.tv_wificonfig:
			Log.i("AddCamProcess","tv_wificonfig");
			pager.setCurrentItem(1, true);
			showWifiConfig(ADD_CAM_STATUS_NONE_TWO);
			break;
		case R.id.btn_action:
			switch (uiState) {
			case ADD_CAM_STATUS_ADDED:
				dismiss();
				((AddCamActivity) activity).finishWithDeviceInfo(serialNo);
				break;
			case ADD_CAM_STATUS_ERROR:
				retryFromError();
				break;
			}
			break;
		case R.id.btn_retry:
			// While the flow is running, retry only hides the buttons that previousPage revealed,
			// so the flow carries on; after an error it returns to the Wi-Fi page.
			if (stage == 0) {
				cancelButton.setVisibility(View.GONE);
				retryButton.setVisibility(View.GONE);
				actionButton.setVisibility(View.GONE);
				backButton.setVisibility(View.GONE);
			} else {
				pager.setCurrentItem(currentPage-1, true);
			}
			break;
		case R.id.btn_back:
			// Abandons a running configuration before returning to the Wi-Fi page.
			cancelOvertimeTimer();
			stopConfigWifi();
			pager.setCurrentItem(currentPage-1, true);
			
			break;
		}
	}

	/**
	 * 返回上一步，更新UI
	 */
	public void previousPage(){
		// On a running status page, back does not leave at once; it shows the cancel, back and
		// retry buttons for the user to choose. Elsewhere it moves one page back.
		if (currentPage == CURRENT_PAGE_THIRD && stage == 0) {
			cancelButton.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.VISIBLE);
		}else{
			pager.setCurrentItem(currentPage-1, true);
		}
	}
	
	/**
	 * 通过sn搜索摄像头
	 */
	public void searchCameraBySN() {
		// Validates the serial number locally, then probes it on a worker thread; results reach
		// handleQuerySuccess or handleQueryCameraFail through MessageHandler. A local validation
		// failure is posted too, so its handler dismisses the popup with a hint.
		try {
			localValidator.localValidatSerialNo(serialNo);
		} catch (BaseException e) {
			postMessageWithArg(
					HANDLE_LOCAL_VALIDATE_SERIALNO_FAIL,
					e.getErrorCode());
			LogUtil.errorLog(TAG,
					"searchCameraBySN-> local validate serial no fail, errCode:"
							+ e.getErrorCode());
			return;
		}

		if (!ConnectionDetector.isNetworkAvailable(activity)) {
			showErrorAndDismiss(R.string.network_anomaly_message, 0);
		} else {
			showSearching();

			new Thread() {
				@Override
				public void run() {
					try {
						probeInfo = AppContext.getOpenSDK()
								.probeDeviceInfo(serialNo);
						// Success is posted even if probeInfo is null; handleQuerySuccess checks
						// it.
						postMessage(HANDLE_QUERY_CAMERA_SUCCESS);
						LogUtil.infoLog(TAG, "getCameraInfo success");
					} catch (BaseException e) {
						ErrorInfo error = (ErrorInfo) e.getObject();
						LogUtil.debugLog(TAG, error.toString());
						postMessageWithArg(
								HANDLE_QUERY_CAMERA_FAIL,
								error.errorCode);
						LogUtil.infoLog(TAG,
								"probeDeviceInfo fail :" + error);
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	
	/**
	 * Runs on the looper of the thread that created it, turning worker-thread messages into view
	 * updates.
	 */
	@SuppressLint("HandlerLeak")
	class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_ADD_CAMERA_FAIL:
				handleAddCameraFail(msg.arg1);
				break;
			case HANDLE_ADD_CAMERA_SUCCESS:
				showRegisterSuccess();
				break;
			case HANDLE_QUERY_CAMERA_FAIL:
				handleQueryCameraFail(msg.arg1);
				break;
			case HANDLE_QUERY_CAMERA_SUCCESS:
				handleQuerySuccess();
				break;
			case HANDLE_LOCAL_VALIDATE_SERIALNO_FAIL:
				handleLocalValidateSerialNoFail(msg.arg1);
				break;
			case HANDLE_LOCAL_VALIDATE_CAMERA_PSW_FAIL:
				handleLocalValidateCameraPswFail(msg.arg1);
				break;
			default:
				break;
			}
		}
	}
}
