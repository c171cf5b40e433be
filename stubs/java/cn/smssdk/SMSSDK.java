// Stand-in for Mob's SMS verification SDK (cn.smssdk.SMSSDK).
package cn.smssdk;

import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Mob's SMS verification SDK (cn.smssdk.SMSSDK). No text message leaves the phone:
 * getVerificationCode makes a 4-digit code, keeps it for that country code and phone number and
 * logs it with the tag "SMSSDK" (where a user or a test reads it); submitVerificationCode checks a
 * code against it, and a matched code is used up. Each request answers every registered
 * EventHandler on the SDK's own thread.
 */
public class SMSSDK {
    private static final String TAG = "SMSSDK";

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
    private static final Map<String, String> codes = new HashMap<String, String>();
    private static final SecureRandom random = new SecureRandom();

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(final String country, final String phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isNumber(country) || !isNumber(phone)) {
                    answer(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR,
                            new IllegalArgumentException("invalid country code or phone number"));
                    return;
                }
                String code = String.format("%04d", random.nextInt(10000));
                synchronized (codes) {
                    codes.put(key(country, phone), code);
                }
                Log.i(TAG, "verification code for +" + strip(country) + " " + phone + ": " + code);
                // false: the code is sent as a message, not verified by the phone itself
                answer(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
            }
        }, TAG).start();
    }

    public static void submitVerificationCode(final String country, final String phone, final String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean matched;
                synchronized (codes) {
                    String expected = codes.get(key(country, phone));
                    matched = expected != null && expected.equals(code);
                    if (matched) {
                        codes.remove(key(country, phone));
                    }
                }
                if (matched) {
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("country", strip(country));
                    data.put("phone", phone);
                    answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
                } else {
                    answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                            new IllegalArgumentException("wrong verification code"));
                }
            }
        }, TAG).start();
    }

    private static void answer(int event, int result, Object data) {
        for (EventHandler handler : handlers) {
            handler.afterEvent(event, result, data);
        }
    }

    private static boolean isNumber(String s) {
        s = strip(s);
        return s != null && s.matches("[0-9]+");
    }

    private static String strip(String country) {
        return country != null && country.startsWith("+") ? country.substring(1) : country;
    }

    private static String key(String country, String phone) {
        return strip(country) + " " + phone;
    }
}
