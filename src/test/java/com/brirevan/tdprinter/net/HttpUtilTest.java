/*
 * Checks how HttpUtil builds requests against a loopback JDK HttpServer. Before each test the
 * server starts on a free port, its address goes into the tdprinter.cloud system property, and
 * both are cleared afterward. The server's handler records the method and URI, the Content-Type
 * and the body, then replies with a fixed success JSON. The shared callback stores the reply or
 * the failure text and releases the latch that awaitReply waits on. Each test sends one request
 * through a different HttpUtil entry point and compares what the server recorded, including the
 * locale taken from the configured qualifiers.
 */
package com.brirevan.tdprinter.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.Response;

/** HttpUtil against a loopback cloud: the locale goes with every request, URLs resolve against tdprinter.cloud. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    private HttpServer server;
    /** "METHOD uri", the Content-Type and the body of the last request the server got. */
    private volatile String request;
    private volatile String contentType;
    private volatile String body;
    /**
     * A count of one fits the single request per test. JUnit builds a new instance for each test,
     * so the latch starts fresh every time.
     */
    private final CountDownLatch replied = new CountDownLatch(1);
    private volatile String reply;

    private final Callback callback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // A failure is stored as text so that awaitReply's equality check fails with the
            // exception in view rather than timing out.
            reply = "failed: " + e;
            replied.countDown();
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            reply = response.body().string();
            replied.countDown();
        }
    };

    @Before
    public void startCloud() throws IOException {
        // Port 0 lets the system pick a free port. A backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The fields the handler writes are volatile because it runs on the server's thread,
            // not the test thread.
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            request = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            byte[] out = "{\"success\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // HttpUtil resolves its URLs against this property. The post test builds its URL from
        // getBaseUrl, and the request still reaches this server.
        System.setProperty("tdprinter.cloud", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopCloud() {
        System.clearProperty("tdprinter.cloud");
        server.stop(0);
    }

    private void awaitReply() throws InterruptedException {
        // The wait is bounded at ten seconds. A false await fails with the message instead of
        // hanging the run.
        assertTrue("no reply within 10 s", replied.await(10, TimeUnit.SECONDS));
        assertEquals("{\"success\":true}", reply);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void getResolvesRelativePathAndAddsChineseLocale() throws Exception {
        // Under the zh-rCN qualifier, the relative path is resolved against the base URL, and
        // locale=zh_CN is appended to the existing query with &.
        HttpUtil.getWithLocale("/mobile/listfeatures?page=1", callback);

        awaitReply();
        assertEquals("GET /mobile/listfeatures?page=1&locale=zh_CN", request);
    }

    @Test
    public void postToCloudHostSendsFormWithEnglishLocale() throws Exception {
        FormBody.Builder builder = new FormBody.Builder().add("userId", "7");
        // With no qualifier, Robolectric's default locale gives en_US, added as the last form
        // field.
        HttpUtil.postForm(RuntimeEnvironment.getApplication(), builder,
                HttpUtil.getBaseUrl() + "/mobile/operatecollection", callback);

        awaitReply();
        assertEquals("POST /mobile/operatecollection", request);
        assertEquals("userId=7&locale=en_US", body);
    }

    @Test
    public void multipartIsSentAsFormData() throws Exception {
        MultipartBody.Builder builder = new MultipartBody.Builder().addFormDataPart("userId", "7");
        HttpUtil.postMultipart(RuntimeEnvironment.getApplication(), builder, "/mobile/updateavatar", callback);

        awaitReply();
        assertEquals("POST /mobile/updateavatar", request);
        // The Content-Type carries a boundary after the type, so only the prefix is compared. The
        // locale is checked as a part name and a value in the raw body.
        assertTrue(contentType, contentType.startsWith("multipart/form-data"));
        assertTrue(body, body.contains("name=\"locale\"") && body.contains("en_US"));
    }
}
