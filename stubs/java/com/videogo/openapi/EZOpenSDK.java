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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the EZVIZ Open SDK entry point (com.videogo.openapi.EZOpenSDK): one instance, made
 * by initLib with the application and its app key. It plays the account on the EZVIZ cloud: an
 * access token set by openLoginPage() (no page to show: it logs in and sends the OAuth broadcast)
 * and cleared by logout(); the devices added to the account (one camera each), kept in the
 * application's preferences like the token. Behind it the platform: the cameras that exist, each with
 * its verify code and online state (seeded from standin/ezviz-cameras.txt), joined by those that
 * register through the Wi-Fi set-up.
 */
public class EZOpenSDK {
    private static final String TAG = "EZOpenSDK";
    public static final String OAUTH_SUCCESS_ACTION = "com.videogo.action.OAUTH_SUCCESS_ACTION";

    static final int ERROR_TOKEN_INVALID = 110002;
    static final int ERROR_DEVICE_NOT_EXIST = 120002;
    static final int ERROR_VERIFY_CODE = 120010;
    static final int ERROR_DEVICE_ADDED = 120020;
    static final int ERROR_DEVICE_OFFLINE = 120029;
    static final int ERROR_NOT_LOGGED_IN = 400902;

    private static final String PREFS = "ezviz_open_sdk";

    private static EZOpenSDK instance;

    /** The cameras on the platform by serial; the platform outlives the app. */
    private static final Map<String, Camera> PLATFORM = seedPlatform();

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
        Camera camera = platformCamera(deviceSerial);
        if (devices.containsKey(deviceSerial)) {
            throw new BaseException("device already added", ERROR_DEVICE_ADDED);
        }
        if (TextUtils.isEmpty(verifyCode)) {
            throw new BaseException("verify code required", ERROR_VERIFY_CODE);
        }
        if (camera.verifyCode == null) {
            camera.verifyCode = verifyCode; // first added since it registered through the Wi-Fi set-up
        } else if (!camera.verifyCode.equals(verifyCode)) {
            throw new BaseException("wrong verify code", ERROR_VERIFY_CODE);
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
     * Switches the picture encryption of a device; turning it off needs the device's verify code,
     * turning it on none.
     */
    public synchronized boolean setDeviceEncryptStatus(String deviceSerial, String verifyCode, boolean encrypt)
            throws BaseException {
        checkToken(ERROR_TOKEN_INVALID);
        Device device = heldDevice(deviceSerial);
        if (!encrypt && !device.verifyCode.equals(verifyCode)) {
            throw new BaseException("wrong verify code", ERROR_VERIFY_CODE);
        }
        device.encrypt = encrypt;
        save();
        return true;
    }

    /**
     * A camera of the platform that is online and not on the account is found; an offline one
     * answers 120029, one already on the account 120020, a serial the platform does not know 120002.
     */
    public synchronized EZProbeDeviceInfo probeDeviceInfo(String deviceSerial) throws BaseException {
        checkToken(ERROR_NOT_LOGGED_IN);
        new LocalValidate().localValidatSerialNo(deviceSerial);
        if (!platformCamera(deviceSerial).online) {
            throw new BaseException("device offline", ERROR_DEVICE_OFFLINE);
        }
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
     * Sends the Wi-Fi name and password to the device and reports CONNECTING, CONNECTED (the device
     * is on the Wi-Fi) and PLATFORM_REGISTED (it registered with the platform, online) on the SDK's
     * thread. stopConfigWiFi before CONNECTED ends it; after that the device registers anyway.
     */
    public synchronized boolean startConfigWifi(Context context, String deviceSerial, String ssid, String password,
                                                EZOpenSDKListener.EZStartConfigWifiCallback callback) {
        if (callback == null || TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password)) {
            return false;
        }
        try {
            new LocalValidate().localValidatSerialNo(deviceSerial);
        } catch (BaseException e) {
            return false;
        }
        stopConfigWiFi();
        configTask = new ConfigWifiTask(deviceSerial, ssid, callback);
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
        private final String ssid;
        private final EZOpenSDKListener.EZStartConfigWifiCallback callback;
        volatile boolean sending = true;

        ConfigWifiTask(String deviceSerial, String ssid, EZOpenSDKListener.EZStartConfigWifiCallback callback) {
            super("EZConfigWifi-" + deviceSerial);
            this.deviceSerial = deviceSerial;
            this.ssid = ssid;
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
                PLATFORM.computeIfAbsent(deviceSerial, serial -> new Camera(null, false)).online = true;
                Log.i(TAG, deviceSerial + " registered from Wi-Fi " + ssid);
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

    private static Map<String, Camera> seedPlatform() {
        Map<String, Camera> cameras = new ConcurrentHashMap<String, Camera>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                EZOpenSDK.class.getResourceAsStream("/standin/ezviz-cameras.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length == 3 && !parts[0].startsWith("#")) {
                    cameras.put(parts[0], new Camera(parts[1], "online".equals(parts[2])));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("standin/ezviz-cameras.txt unreadable", e);
        }
        return cameras;
    }

    /** The camera the platform knows by this serial; 120002 (not found) for one it does not know. */
    private static Camera platformCamera(String deviceSerial) throws BaseException {
        Camera camera = PLATFORM.get(deviceSerial);
        if (camera == null) {
            throw new BaseException("device not found", ERROR_DEVICE_NOT_EXIST);
        }
        return camera;
    }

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
            Camera camera = PLATFORM.get(serial);
            return new EZDeviceInfo(serial, name, camera != null && camera.online ? 1 : 2, encrypt ? 1 : 0, cameras);
        }
    }

    /** A camera of the platform: its verify code (null until first added after a Wi-Fi set-up) and state. */
    private static class Camera {
        volatile String verifyCode;
        volatile boolean online;

        Camera(String verifyCode, boolean online) {
            this.verifyCode = verifyCode;
            this.online = online;
        }
    }
}
