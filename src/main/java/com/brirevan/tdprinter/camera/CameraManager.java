package com.brirevan.tdprinter.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 扫码相机
 * The back camera of the QR scanner: opens it and shows its preview in the SurfaceHolder, keeps
 * the framing rectangle that the viewfinder draws and the decoder reads, and hands one preview
 * frame at a time to whoever asks. The front light follows the scanner's "preferences_front_light"
 * setting each time the camera is opened.
 */
public final class CameraManager {

    private static final int MIN_FRAME_SIZE = 240;
    private static final int MAX_FRAME_SIZE = 900;

    private final Context context;
    private final Point screenSize = new Point();
    private Camera camera;
    private Point previewSize;
    // The preview is turned by 90 or 270 degrees on screen, so its width runs along the screen's
    // height.
    private boolean rotated;
    private boolean previewing;
    private Rect framingRect;
    private Rect framingRectInPreview;

    public CameraManager(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(screenSize);
    }

    /**
     * Opens the camera on the first call and shows its preview in the holder; the preview itself
     * starts with startPreview.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No back camera");
            }
            configure();
        }
        camera.setPreviewDisplay(holder);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
            framingRectInPreview = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
            String focusMode = camera.getParameters().getFocusMode();
            if (Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode)) {
                camera.autoFocus(null);
            }
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to the handler as message what, with the frame's bytes (NV21) as
     * obj and its width and height as arg1 and arg2.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    handler.obtainMessage(what, previewSize.x, previewSize.y, data).sendToTarget();
                }
            });
        }
    }

    /**
     * The square in the middle of the screen to hold the code in, in screen pixels: five eighths
     * of the screen's short side, kept between 240 and 900 px.
     */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            int side = Math.min(screenSize.x, screenSize.y) * 5 / 8;
            side = Math.max(MIN_FRAME_SIZE, Math.min(MAX_FRAME_SIZE, side));
            setFrame(side, side);
        }
        return framingRect;
    }

    /**
     * A framing rectangle of the given size in screen pixels, centred, no larger than the screen.
     */
    public synchronized void setManualFramingRect(int width, int height) {
        setFrame(Math.min(width, screenSize.x), Math.min(height, screenSize.y));
        framingRectInPreview = null;
    }

    /**
     * The framing rectangle in the coordinates of the preview frames.
     */
    public synchronized Rect getFramingRectInPreview() {
        if (framingRectInPreview == null && previewSize != null) {
            Rect frame = getFramingRect();
            int screenAlongPreviewX = rotated ? screenSize.y : screenSize.x;
            int screenAlongPreviewY = rotated ? screenSize.x : screenSize.y;
            int frameAlongPreviewX = rotated ? frame.height() : frame.width();
            int frameAlongPreviewY = rotated ? frame.width() : frame.height();
            int width = frameAlongPreviewX * previewSize.x / screenAlongPreviewX;
            int height = frameAlongPreviewY * previewSize.y / screenAlongPreviewY;
            int left = (previewSize.x - width) / 2;
            int top = (previewSize.y - height) / 2;
            framingRectInPreview = new Rect(left, top, left + width, top + height);
        }
        return framingRectInPreview;
    }

    /**
     * The part of a preview frame inside the framing rectangle, for the decoder.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        if (rect == null) {
            return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        }
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
    }

    private void setFrame(int width, int height) {
        int left = (screenSize.x - width) / 2;
        int top = (screenSize.y - height) / 2;
        framingRect = new Rect(left, top, left + width, top + height);
    }

    private void configure() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        Camera.getCameraInfo(cameraId, info);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int displayDegrees;
        switch (display.getRotation()) {
            case Surface.ROTATION_90:
                displayDegrees = 90;
                break;
            case Surface.ROTATION_180:
                displayDegrees = 180;
                break;
            case Surface.ROTATION_270:
                displayDegrees = 270;
                break;
            default:
                displayDegrees = 0;
                break;
        }
        int orientation = (info.orientation - displayDegrees + 360) % 360;
        camera.setDisplayOrientation(orientation);
        rotated = orientation % 180 != 0;

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = choosePreviewSize(parameters);
        parameters.setPreviewSize(size.width, size.height);
        previewSize = new Point(size.width, size.height);

        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null) {
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }

        boolean frontLight = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preferences_front_light", false);
        List<String> flashModes = parameters.getSupportedFlashModes();
        String flashMode = frontLight ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (flashModes != null && flashModes.contains(flashMode)) {
            parameters.setFlashMode(flashMode);
        }
        camera.setParameters(parameters);
    }

    /**
     * The supported preview size whose shape is closest to the screen's, the largest of those
     * that are not bigger than the screen.
     */
    private Camera.Size choosePreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size best = parameters.getPreviewSize();
        if (sizes == null || sizes.isEmpty()) {
            return best;
        }
        int screenLong = Math.max(screenSize.x, screenSize.y);
        int screenShort = Math.min(screenSize.x, screenSize.y);
        float screenRatio = (float) screenLong / screenShort;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int sizeLong = Math.max(size.width, size.height);
            int sizeShort = Math.min(size.width, size.height);
            if (sizeLong > screenLong || sizeShort > screenShort) {
                continue;
            }
            float diff = Math.abs((float) sizeLong / sizeShort - screenRatio);
            if (diff < bestDiff - 0.01f || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }
}
