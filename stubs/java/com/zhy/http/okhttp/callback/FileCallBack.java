// Stand-in for okhttputils' download callback (com.zhy.http.okhttp.callback.FileCallBack).
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for okhttputils' download callback (com.zhy.http.okhttp.callback.FileCallBack): writes
 * the response body to destFileDir/destFileName, reporting progress (0..1 of the total bytes) on
 * the main thread as it goes, then the file or the error.
 */
public abstract class FileCallBack {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(File response, int id);

    public void inProgress(float progress, long total, int id) {
    }

    /**
     * Runs on okhttp3's thread; progress is reported each time the whole percent changes.
     */
    public File saveFile(Response response, final int id) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("empty response");
        }
        final long total = body.contentLength();
        File dir = new File(destFileDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, destFileName);
        InputStream in = body.byteStream();
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            long sum = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                sum += n;
                if (total > 0) {
                    final float progress = sum * 1.0f / total;
                    int percent = (int) (progress * 100);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        OkHttpUtils.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                inProgress(progress, total, id);
                            }
                        });
                    }
                }
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
        return file;
    }
}
