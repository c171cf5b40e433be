/*
 * Static HTTP helpers that share two process-wide clients: an AsyncHttpClient with a 30-second
 * connect timeout for cancellable GETs, and an OkHttpClient with 40-second connect, read and write
 * timeouts for form, multipart and locale-tagged GET requests. Relative paths are prefixed with
 * getBaseUrl. Every OkHttp method adds a locale value (zh_CN when the country code contains CN,
 * en_US otherwise) and enqueues the call, so the Callback runs asynchronously.
 */
package com.brirevan.tdprinter.net;

import android.content.Context;
import android.util.Log;

import com.brirevan.tdprinter.AppContext;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.concurrent.TimeUnit;

public class HttpUtil {

    private static AsyncHttpClient client = new AsyncHttpClient();

    private static OkHttpClient okClient;

    static {
        client.setConnectTimeout(30000);
        okClient = new OkHttpClient();
        // OkHttpClient settings cannot be changed in place, so the timeouts are applied to a
        // builder derived from it and okClient is replaced by the built result.
        OkHttpClient.Builder builder = okClient.newBuilder();

        builder.connectTimeout(40L, TimeUnit.SECONDS);
        builder.readTimeout(40L, TimeUnit.SECONDS);
        builder.writeTimeout(40L, TimeUnit.SECONDS);
        okClient = builder.build();
    }

    private static String resolveUrl(String url) {
        // Logs the full URL at info level before returning it.
        Log.i("绝对路径", getBaseUrl() + url);
        return getBaseUrl() + url;
    }

    /**
     * The cloud's base address: system property "tdprinter.cloud", read on every call.
     */
    public static String getBaseUrl() {
        // Because the property is read on each call, setting it redirects later requests without
        // rebuilding the clients.
        return System.getProperty("tdprinter.cloud", "https://www.print-service.example");
    }

    public static void cancelRequests(Context activity) {
        // Passing true allows requests already running to be interrupted.
        client.cancelRequests(activity, true);
    }

    public static void postForm(Context activity, FormBody.Builder reqBodyBuilder, String url, Callback handler) {
        boolean isZh = activity.getResources().getConfiguration().locale.getCountry().contains("CN");
        // The locale field is added to the caller's own builder, so that builder is changed by
        // this call.
        reqBodyBuilder.add("locale", isZh ? "zh_CN" : "en_US");
        FormBody formBody = reqBodyBuilder.build();
        Request.Builder requestBuilder;
        // Any URL containing "http" is used unchanged; anything else is treated as a path and
        // prefixed, e.g. "/api/list" becomes getBaseUrl() + "/api/list".
        if (url.contains("http")) {
            requestBuilder = new Request.Builder();
        } else {
            requestBuilder = new Request.Builder();
            url = resolveUrl(url);
        }
        requestBuilder.url(url); //设置url
        requestBuilder.post(formBody);

        Request request = requestBuilder.build();
        okClient.newCall(request).enqueue(handler);

    }

    public static void postMultipart(Context context, MultipartBody.Builder reqBodyBuilder, String url, Callback handler) {
        Request.Builder requestBuilder;
        boolean isZh = context.getResources().getConfiguration().locale.getCountry().contains("CN");
        // FORM makes the body multipart/form-data, so each part is sent as a named form field.
        reqBodyBuilder.setType(MultipartBody.FORM);
        reqBodyBuilder.addFormDataPart("locale", isZh ? "zh_CN" : "en_US");
        MultipartBody multipartBody = reqBodyBuilder.build();

        if (url.contains("http")) {
            requestBuilder = new Request.Builder();
        } else {
            requestBuilder = new Request.Builder();
            url = resolveUrl(url);
        }
        requestBuilder.url(url); //设置url
        requestBuilder.post(multipartBody);

        Request request = requestBuilder.build();
        okClient.newCall(request).enqueue(handler);
    }

    public static void get(Context activity, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        try {
            // Cancels this context's pending requests before issuing the new one, and again if
            // issuing throws; the exception is then swallowed, not passed to the caller or the
            // handler.
            cancelRequests(activity);
            client.get(resolveUrl(url), params, handler);
        } catch (Exception ex) {
            cancelRequests(activity);
        }
    }

    // 添加当地语言语参数
    public static void getWithLocale(String uurl, final Callback handler) {
        // The separator keeps an existing query intact: "list?id=3" becomes
        // "list?id=3&locale=en_US" and "list" becomes "list?locale=en_US".
        String append = uurl.contains("?") ? "&" : "?";
        // The locale is read from the application-wide AppContext instance, which is why this
        // method needs no Context parameter.
        boolean isZh = AppContext.getInstance().getResources().getConfiguration().locale.getCountry().contains("CN");
        uurl += append + (isZh ? "locale=zh_CN" : "locale=en_US");

        Request.Builder requestBuilder;
        if (uurl.contains("http")) {
            requestBuilder = new Request.Builder();
        } else {
            requestBuilder = new Request.Builder();
            uurl = resolveUrl(uurl);
        }
        requestBuilder.url(uurl);

        Request request = requestBuilder.build();
        okClient.newCall(request).enqueue(handler);
    }

    /**
     * Like getWithLocale, except that the caller chooses the locale instead of it being read from
     * the device configuration.
     */
    public static void getWithLocaleFlag(String uurl, boolean isZh, final Callback handler) {
        String append = uurl.contains("?") ? "&" : "?";
        uurl += append + (isZh ? "locale=zh_CN" : "locale=en_US");

        Request.Builder requestBuilder;
        if (uurl.contains("http")) {
            requestBuilder = new Request.Builder();
        } else {
            requestBuilder = new Request.Builder();
            uurl = resolveUrl(uurl);
        }
        requestBuilder.url(uurl);

        Request request = requestBuilder.build();
        okClient.newCall(request).enqueue(handler);
    }
}
