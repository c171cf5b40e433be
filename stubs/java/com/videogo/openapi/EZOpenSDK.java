// Stand-in for the EZVIZ Open SDK entry point (com.videogo.openapi.EZOpenSDK).
package com.videogo.openapi;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZProbeDeviceInfo;
import com.videogo.util.LocalValidate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the EZVIZ Open SDK entry point (com.videogo.openapi.EZOpenSDK): one instance, made
 * by initLib with the application and its app key. It plays the account on the EZVIZ cloud: an
 * access token set by openLoginPage() (no page to show: it logs in and sends the OAuth broadcast)
 * and cleared by logout(); the devices added to the account (one camera each, online), kept in
 * the application's preferences like the token.
 */
public class EZOpenSDK {
    private static final String TAG = "EZOpenSDK";
    public static final String OAUTH_SUCCESS_ACTION = "com.videogo.action.OAUTH_SUCCESS_ACTION";

    static final int ERROR_TOKEN_INVALID = 110002;
    static final int ERROR_DEVICE_NOT_EXIST = 120002;
    static final int ERROR_VERIFY_CODE = 120010;
    static final int ERROR_DEVICE_ADDED = 120020;
    static final int ERROR_NOT_LOGGED_IN = 400902;

    private static final String PREFS = "ezviz_open_sdk";

    private static EZOpenSDK instance;

    protected final Application application;
    protected final String appKey;

    private String accessToken;
    private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
    private ConfigWifiTask configTask;

    protected EZOpenSDK(Application application, String appKey) {
        this.application = application;
        this.appKey = appKey;
        load();
    }

    /**
     * A new application (a new start of the app) gets a new SDK, which reads the stored account.
     */
    public static void initLib(Application application, String appKey) {
        if (instance == null || instance.application != application) {
            instance = new EZOpenSDK(application, appKey);
        }
    }

    public static EZOpenSDK getInstance() {
        return instance;
    }

    // ---- account ----

    public synchronized EZAccessToken getEZAccessToken() {
        return new EZAccessToken(accessToken);
    }

    public void openLoginPage() {
        synchronized (this) {
            accessToken = UUID.randomUUID().toString().replace("-", "");
            save();
        }
        Log.i(TAG, "logged in");
        if (application != null) {
            Intent intent = new Intent(OAUTH_SUCCESS_ACTION);
            intent.setPackage(application.getPackageName());
            application.sendBroadcast(intent);
        }
    }

    public synchronized void logout() {
        accessToken = null;
        save();
    }

    // ---- devices of the account ----

    public synchronized List<EZDeviceInfo> getDeviceList(int pageIndex, int pageSize) throws BaseException {
        checkToken(ERROR_TOKEN_INVALID);
        List<EZDeviceInfo> list = new ArrayList<EZDeviceInfo>();
        int index = 0;
        for (Device device : devices.values()) {
            if (index >= pageIndex * pageSize && index < (pageIndex + 1) * pageSize) {
                list.add(device.toInfo());
            }
            index++;
        }
        return list;
    }

    public synchronized EZDeviceInfo getDeviceInfo(String deviceSerial) throws BaseException {
        checkToken(ERROR_TOKEN_INVALID);
        return heldDevice(deviceSerial).toInfo();
    }

    public synchronized boolean addDevice(String deviceSerial, String verifyCode) throws BaseException {
        checkToken(ERROR_NOT_LOGGED_IN);
        new LocalValidate().localValidatSerialNo(deviceSerial);
        if (devices.containsKey(deviceSerial)) {
            throw new BaseException("device already added", ERROR_DEVICE_ADDED);
        }
        if (TextUtils.isEmpty(verifyCode)) {
            throw new BaseException("verify code required", ERROR_VERIFY_CODE);
        }
        devices.put(deviceSerial, new Device(deviceSerial, verifyCode, false));
        save();
        return true;
    }

    public synchronized boolean deleteDevice(String deviceSerial) throws BaseException {
        checkToken(ERROR_TOKEN_INVALID);
        heldDevice(deviceSerial);
        devices.remove(deviceSerial);
        save();
        return true;
    }

    /**
     * Switches the picture encryption of a device; the code must be the device's verify code.
     */
    public synchronized boolean setDeviceEncryptStatus(String deviceSerial, String verifyCode, boolean encrypt)
            throws BaseException {
        checkToken(ERROR_TOKEN_INVALID);
        Device device = heldDevice(deviceSerial);
        if (!device.verifyCode.equals(verifyCode)) {
            throw new BaseException("wrong verify code", ERROR_VERIFY_CODE);
        }
        device.encrypt = encrypt;
        save();
        return true;
    }

    /**
     * A device with a valid serial is online; one already on the account answers 120020.
     */
    public synchronized EZProbeDeviceInfo probeDeviceInfo(String deviceSerial) throws BaseException {
        checkToken(ERROR_NOT_LOGGED_IN);
        new LocalValidate().localValidatSerialNo(deviceSerial);
        if (devices.containsKey(deviceSerial)) {
            throw new BaseException("device already added", ERROR_DEVICE_ADDED);
        }
        return new EZProbeDeviceInfo(deviceSerial);
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(this, deviceSerial, cameraNo);
    }

    // ---- Wi-Fi configuration ----

    /**
     * Sends the Wi-Fi settings to the device and reports CONNECTING, CONNECTED (the device is on
     * the Wi-Fi) and PLATFORM_REGISTED (it registered with the cloud) on the SDK's thread.
     * stopConfigWiFi before CONNECTED ends it; after that the device registers anyway.
     */
    public synchronized boolean startConfigWifi(Context context, String deviceSerial, String ssid, String password,
                                                EZOpenSDKListener.EZStartConfigWifiCallback callback) {
        if (callback == null || TextUtils.isEmpty(ssid)) {
            return false;
        }
        try {
            new LocalValidate().localValidatSerialNo(deviceSerial);
        } catch (BaseException e) {
            return false;
        }
        stopConfigWiFi();
        configTask = new ConfigWifiTask(deviceSerial, callback);
        configTask.start();
        return true;
    }

    public synchronized void stopConfigWiFi() {
        if (configTask != null) {
            configTask.sending = false;
            configTask = null;
        }
    }

    private static class ConfigWifiTask extends Thread {
        private final String deviceSerial;
        private final EZOpenSDKListener.EZStartConfigWifiCallback callback;
        volatile boolean sending = true;

        ConfigWifiTask(String deviceSerial, EZOpenSDKListener.EZStartConfigWifiCallback callback) {
            super("EZConfigWifi-" + deviceSerial);
            this.deviceSerial = deviceSerial;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(500);
                if (!sending) {
                    return;
                }
                callback.onStartConfigWifiCallback(EZConstants.EZWifiConfigStatus.DEVICE_WIFI_CONNECTING);
                Thread.sleep(1000);
                if (!sending) {
                    return;
                }
                callback.onStartConfigWifiCallback(EZConstants.EZWifiConfigStatus.DEVICE_WIFI_CONNECTED);
                Thread.sleep(1000);
                callback.onStartConfigWifiCallback(EZConstants.EZWifiConfigStatus.DEVICE_PLATFORM_REGISTED);
            } catch (InterruptedException ignored) {
            }
        }
    }

    // ---- for the player ----

    synchronized boolean isLoggedIn() {
        return !TextUtils.isEmpty(accessToken);
    }

    /**
     * 0 when the camera can play with this code, else the error the player reports.
     */
    synchronized int checkPlay(String deviceSerial, int cameraNo, String verifyCode) {
        if (!isLoggedIn()) {
            return ERROR_NOT_LOGGED_IN;
        }
        Device device = devices.get(deviceSerial);
        if (device == null || cameraNo != 1) {
            return EZPlayer.ERROR_DEVICE_NOT_EXIST;
        }
        if (device.encrypt) {
            if (TextUtils.isEmpty(verifyCode)) {
                return EZPlayer.ERROR_VERIFY_CODE_NEEDED;
            }
            if (!device.verifyCode.equals(verifyCode)) {
                return EZPlayer.ERROR_VERIFY_CODE_WRONG;
            }
        }
        return 0;
    }

    // ---- state ----

    private void checkToken(int errorCode) throws BaseException {
        if (!isLoggedIn()) {
            throw new BaseException("not logged in", errorCode);
        }
    }

    private Device heldDevice(String deviceSerial) throws BaseException {
        Device device = devices.get(deviceSerial);
        if (device == null) {
            throw new BaseException("device not on this account", ERROR_DEVICE_NOT_EXIST);
        }
        return device;
    }

    private void load() {
        if (application == null) {
            return;
        }
        SharedPreferences prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        accessToken = prefs.getString("accessToken", null);
        try {
            JSONArray array = new JSONArray(prefs.getString("devices", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Device device = new Device(o.getString("serial"), o.getString("verifyCode"), o.getBoolean("encrypt"));
                devices.put(device.serial, device);
            }
        } catch (JSONException e) {
            Log.w(TAG, "stored devices unreadable", e);
        }
    }

    private void save() {
        if (application == null) {
            return;
        }
        JSONArray array = new JSONArray();
        try {
            for (Device device : devices.values()) {
                array.put(new JSONObject().put("serial", device.serial).put("verifyCode", device.verifyCode)
                        .put("encrypt", device.encrypt));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        application.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("accessToken", accessToken)
                .putString("devices", array.toString())
                .apply();
    }

    private static class Device {
        final String serial;
        final String verifyCode;
        boolean encrypt;

        Device(String serial, String verifyCode, boolean encrypt) {
            this.serial = serial;
            this.verifyCode = verifyCode;
            this.encrypt = encrypt;
        }

        EZDeviceInfo toInfo() {
            String name = "Camera " + serial;
            List<EZCameraInfo> cameras = Collections.singletonList(new EZCameraInfo(serial, 1, name));
            return new EZDeviceInfo(serial, name, 1, encrypt ? 1 : 0, cameras);
        }
    }
}
