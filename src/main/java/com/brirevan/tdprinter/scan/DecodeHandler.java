package com.brirevan.tdprinter.scan;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫码解码
 * Runs one scan on the main thread's side: it starts the camera preview and asks for one frame at a
 * time, which its own decode thread reads with zxing's MultiFormatReader. A frame holding a code
 * comes back as R.id.decode_succeeded and goes to CaptureActivity.handleDecode; a frame without
 * one comes back as R.id.decode_failed and the next frame is asked for. After a success no more
 * frames are asked for; stop() ends the decode thread and the preview.
 */
public final class DecodeHandler extends Handler {

    private static final String BARCODE_BITMAP = "barcode_bitmap";

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread;
    private final Handler decoder;
    private boolean scanning;

    public DecodeHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats, String characterSet,
                         CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;

        final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            // The serials of printers and cameras come as QR codes, or as the barcodes of serial
            // labels.
            decodeFormats = EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }

        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decoder = new Handler(decodeThread.getLooper()) {
            private final MultiFormatReader reader = new MultiFormatReader();

            {
                reader.setHints(hints);
            }

            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.decode) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                } else if (message.what == R.id.quit) {
                    Looper.myLooper().quit();
                }
            }

            private void decode(byte[] data, int width, int height) {
                PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
                Result result = null;
                try {
                    result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                } catch (ReaderException e) {
                    // no code in this frame
                } finally {
                    reader.reset();
                }
                if (result != null) {
                    Message found = Message.obtain(DecodeHandler.this, R.id.decode_succeeded, result);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(BARCODE_BITMAP, toBitmap(source));
                    found.setData(bundle);
                    found.sendToTarget();
                } else {
                    Message.obtain(DecodeHandler.this, R.id.decode_failed).sendToTarget();
                }
            }
        };

        scanning = true;
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(decoder, R.id.decode);
    }

    private static Bitmap toBitmap(PlanarYUVLuminanceSource source) {
        int width = source.getThumbnailWidth();
        int height = source.getThumbnailHeight();
        return Bitmap.createBitmap(source.renderThumbnail(), 0, width, width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode_succeeded) {
            scanning = false;
            Bitmap barcode = message.peekData() == null ? null : (Bitmap) message.peekData().getParcelable(BARCODE_BITMAP);
            activity.handleDecode(((Result) message.obj).getText(), barcode);
        } else if (message.what == R.id.decode_failed) {
            if (scanning) {
                cameraManager.requestPreviewFrame(decoder, R.id.decode);
            }
        }
    }

    /**
     * Ends the scan: the preview stops, the decode thread finishes the frame it holds and quits,
     * and results still on their way are dropped.
     */
    public void stop() {
        scanning = false;
        cameraManager.stopPreview();
        Message.obtain(decoder, R.id.quit).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // the thread ends on its own
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }
}
