// Stand-in for okhttputils' request handle (com.zhy.http.okhttp.request.RequestCall).
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for okhttputils' request handle (com.zhy.http.okhttp.request.RequestCall): execute runs
 * the request on okhttp3's threads and saves the body through the FileCallBack; cancel stops it,
 * after which only onError (the cancellation) is reported.
 */
public class RequestCall {
    private final Request request;
    /**
     * Every callback gets id 0 in this stub, whereas okhttputils passes the id set on the request
     * builder.
     */
    private final int id = 0;
    private Call call;

    public RequestCall(Request request) {
        this.request = request;
    }

    /**
     * Unlike okhttputils, this stub never calls onBefore or onAfter on the callback, and judges
     * success by isSuccessful instead of the callback's validateReponse.
     */
    public void execute(final FileCallBack callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        synchronized (this) {
            call = utils.getOkHttpClient().newCall(request);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                fail(utils, callback, call, e);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        fail(utils, callback, call, new IOException("Canceled"));
                        return;
                    }
                    if (!response.isSuccessful()) {
                        fail(utils, callback, call, new IOException("request failed, response code " + response.code()));
                        return;
                    }
                    final File file = callback.saveFile(response, id);
                    utils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(file, id);
                        }
                    });
                } catch (final Exception e) {
                    fail(utils, callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    public synchronized void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    private void fail(OkHttpUtils utils, final FileCallBack callback, final Call call, final Exception e) {
        utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }
}
