package app.hcnet;

import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;

import org.junit.Test;

import java.net.InetAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The example of app.hcnet: it does the host's part for HcNetStreamClient (the EZVIZ stream layer loads it
 * as an IClient) against the device of the Hikvision stand-in, in this process. It initialises the SDK
 * through HcSdkHelper, logs in, creates the client with its HcStreamParam and a callback, runs the live
 * preview for a second counting the bytes that arrive, stops it, then plays back a two-second time range to
 * its end, and prints what came back. Run it with {@code mvn -B test -Dtest=HcNetStreamExample}.
 */
public class HcNetStreamExample {

    @Test
    public void previewThenPlayback() throws InterruptedException {
        HcSdkHelper helper = HcSdkHelper.getInstance();
        NET_DVR_DEVICEINFO_V30 device = new NET_DVR_DEVICEINFO_V30();
        String address = InetAddress.getLoopbackAddress().getHostAddress();
        int userId = helper.getSdk().NET_DVR_Login_V30(address, 8000, "admin", "hik12345", device);
        System.out.println("login " + address + ":8000 -> user id " + userId + ", channels " + device.byStartChan
                + " to " + (device.byStartChan + device.byChanNum - 1));

        HcStreamParam param = new HcStreamParam();
        param.userId = userId;
        param.channel = device.byStartChan;
        param.linkMode = 1;
        param.voiceChannel = 1;
        HcNetStreamClient client = new HcNetStreamClient(param);
        AtomicInteger packets = new AtomicInteger();
        AtomicLong bytes = new AtomicLong();
        CountDownLatch playbackEnd = new CountDownLatch(1);
        System.out.println("setCallback -> " + client.setCallback((type, data, length) -> {
            if (type == 100) {
                playbackEnd.countDown();
            } else {
                packets.incrementAndGet();
                bytes.addAndGet(length);
            }
        }));

        System.out.println("startPreview -> " + client.startPreview());
        Thread.sleep(1000);
        System.out.println("stopPreview -> " + client.stopPreview());
        System.out.println("preview: " + packets + " packets, " + bytes + " bytes received");

        long start = System.nanoTime();
        System.out.println("startPlayback 2024-05-01 10:00:00 to 10:00:02 -> "
                + client.startPlayback("20240501T100000Z", "20240501T100002Z", null));
        boolean ended = playbackEnd.await(10, TimeUnit.SECONDS);
        System.out.println("playback: " + (ended ? "end (100) reported after "
                + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) + " ms" : "no end in 10 s"));
        System.out.println("stopPlayback -> " + client.stopPlayback());
    }
}
