package com.brirevan.tdprinter.net;

import android.content.Context;
import android.util.Log;

import com.brirevan.tdprinter.AppContext;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import f.f_2;
import f.p;
import f.v;
import f.w;
import f.z;

import java.util.concurrent.TimeUnit;

public class HttpUtil {

    private static AsyncHttpClient client = new AsyncHttpClient();

    private static w okClient;

    static {
        // The value is in milliseconds, so 30000 is 30 s. It applies only to the client used by
        // get.
        client.setConnectTimeout(30000);
        okClient = new w();
        w.b_2 builder = okClient.o();

        builder.a(40L, TimeUnit.SECONDS);
        builder.b(40L, TimeUnit.SECONDS);
        builder.c(40L, TimeUnit.SECONDS);
        builder.a();
    }

    /**
     * No separator is added, so relative paths must start with "/". Every resolved URL is logged
     * at info level.
     */
    private static String resolveUrl(String url) {
        Log.i("绝对路径", "https://www.print-service.example" + url);
        return "https://www.print-service.example" + url;
    }

    public static void cancelRequests(Context activity) {
        client.cancelRequests(activity, true);
    }

    public static void postForm(Context activity, p.b_2 reqBodyBuilder, String url, f_2 handler) {
        // Chinese is chosen only when the country contains "CN"; zh_TW, for example, gets en_US.
        // The field must be added before the body is built.
        boolean isZh = activity.getResources().getConfiguration().locale.getCountry().contains("CN");
        reqBodyBuilder.a("locale", isZh ? "zh_CN" : "en_US");
        p formBody = reqBodyBuilder.a();
        z.b_2 requestBuilder;
        // Any URL containing "http" anywhere is sent unchanged. All other URLs get the base host
        // prefixed.
        if (url.contains("http")) {
            requestBuilder = new z.b_2();
        } else {
            requestBuilder = new z.b_2();
            url = resolveUrl(url);
        }
        requestBuilder.b(url); //设置url
        requestBuilder.a(formBody);

        z request = requestBuilder.a();
        okClient.a(request).a(handler);

    }

    public static void postMultipart(Context context, v.a_2 reqBodyBuilder, String url, f_2 handler) {
        z.b_2 requestBuilder;
        boolean isZh = context.getResources().getConfiguration().locale.getCountry().contains("CN");
        reqBodyBuilder.a("locale", isZh ? "zh_CN" : "en_US");
        v multipartBody = reqBodyBuilder.a();

        if (url.contains("http")) {
            requestBuilder = new z.b_2();
        } else {
            requestBuilder = new z.b_2();
            url = resolveUrl(url);
        }
        requestBuilder.b(url); //设置url
        requestBuilder.a(multipartBody);

        z request = requestBuilder.a();
        okClient.a(request).a(handler);
    }

    public static void get(Context activity, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        try {
            // Cancels pending requests tied to this Context first. An exception only triggers
            // another cancel and goes no further.
            cancelRequests(activity);
            // Unlike the other methods, this one always prefixes the base host.
            client.get(resolveUrl(url), params, handler);
        } catch (Exception ex) {
            cancelRequests(activity);
        }
    }

    // 添加当地语言语参数
    public static void getWithLocale(String uurl, final f_2 handler) {
        // For example, "/list" becomes "/list?locale=en_US" and "/list?p=1" becomes
        // "/list?p=1&locale=en_US". The locale is appended before any prefixing.
        String append = uurl.contains("?") ? "&" : "?";
        boolean isZh = AppContext.getInstance().getResources().getConfiguration().locale.getCountry().contains("CN");
        uurl += append + (isZh ? "locale=zh_CN" : "locale=en_US");

        z.b_2 requestBuilder;
        if (uurl.contains("http")) {
            requestBuilder = new z.b_2();
        } else {
            requestBuilder = new z.b_2();
            uurl = resolveUrl(uurl);
        }
        requestBuilder.b(uurl);

        z request = requestBuilder.a();
        okClient.a(request).a(handler);
    }

    /**
     * The caller picks the language instead of the device locale.
     */
    public static void getWithLocaleFlag(String uurl, boolean isZh, final f_2 handler) {
        String append = uurl.contains("?") ? "&" : "?";
        uurl += append + (isZh ? "locale=zh_CN" : "locale=en_US");

        z.b_2 requestBuilder;
        if (uurl.contains("http")) {
            requestBuilder = new z.b_2();
        } else {
            requestBuilder = new z.b_2();
            uurl = resolveUrl(uurl);
        }
        requestBuilder.b(uurl);

        z request = requestBuilder.a();
        okClient.a(request).a(handler);
    }
}
