// Stand-in for okhttputils' entry point (com.zhy.http.okhttp.OkHttpUtils).
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;

import okhttp3.OkHttpClient;

/**
 * Stand-in for okhttputils' entry point (com.zhy.http.okhttp.OkHttpUtils): GET requests through
 * one okhttp3 client, their callbacks delivered on the main thread.
 */
public class OkHttpUtils {
    private static OkHttpUtils instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public void runOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
