package com.brirevan.tdprinter.nettmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.camera.CameraManager;
import com.brirevan.tdprinter.scan.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;

// temporary check by helper "net" (deleted after the run)
@RunWith(RobolectricTestRunner.class)
public class NetScanTmpTest {
    @Test
    public void scan() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        Intent intent = new Intent().putExtra("from_page", 4);
        CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class, intent).create().start().resume().get();
        a.surfaceCreated(((SurfaceView) a.findViewById(R.id.preview_view)).getHolder());
        CameraManager cm = (CameraManager) get(a, "cameraManager");
        Camera camera = (Camera) get(cm, "camera");
        Point size = (Point) get(cm, "previewSize");
        System.out.println("preview " + size + " frame " + cm.getFramingRect() + " inPreview " + cm.getFramingRectInPreview());
        int w = size.x, h = size.y;
        byte[] nv21 = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 255);
        for (int i = w * h; i < nv21.length; i++) nv21[i] = (byte) 128;
        BitMatrix m = new QRCodeWriter().encode("SN12345678", BarcodeFormat.QR_CODE, 120, 120);
        int ox = (w - 120) / 2, oy = (h - 120) / 2;
        for (int y = 0; y < 120; y++) for (int x = 0; x < 120; x++) if (m.get(x, y)) nv21[(oy + y) * w + ox + x] = 0;
        try {
            System.out.println("direct: " + new com.google.zxing.MultiFormatReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(cm.buildLuminanceSource(nv21, w, h)))).getText());
        } catch (Exception e) { System.out.println("direct failed " + e); }
        System.out.println("previewing " + shadowOf(camera).isPreviewing() + " handler " + get(a, "decodeHandler"));
        shadowOf(camera).invokePreviewCallback(nv21);
        for (int i = 0; i < 100 && !a.isFinishing(); i++) {
            SystemClock.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("finishing " + a.isFinishing());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("SN12345678", shadowOf(a).getResultIntent().getStringExtra("SerialNo"));
    }

    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
