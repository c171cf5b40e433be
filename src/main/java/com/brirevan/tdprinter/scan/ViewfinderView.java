/*
 * Draws the scan overlay on every frame from the CameraManager's framing rectangle. Four mask
 * bands cover the area outside the rectangle, eight short bars form its corner brackets, and a 4
 * px laser bar steps down inside it. Nothing is drawn until setCameraManager supplies a manager.
 * After that, each draw schedules the next one for the rectangle's area, so the laser keeps moving
 * without the caller asking.
 */
package com.brirevan.tdprinter.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.camera.CameraManager;

/**
 * 扫码取景框
 * Lies over the camera preview: dims everything outside the camera manager's framing rectangle,
 * marks the rectangle's corners and sweeps a line down it while the scan runs.
 */
public final class ViewfinderView extends View {

    /**
     * Milliseconds between redraws of the framing area, which is roughly 33 redraws a second.
     */
    private static final long ANIMATION_DELAY = 30L;
    /**
     * Pixels the laser moves down on each redraw.
     */
    private static final int LASER_STEP = 6;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor;
    private final int frameColor;
    private final int laserColor;
    private CameraManager cameraManager;
    /**
     * Distance of the laser below frame.top; it is kept across draws so the line advances.
     */
    private int laserOffset;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskColor = getResources().getColor(R.color.viewfinder_mask);
        frameColor = getResources().getColor(R.color.viewfinder_frame);
        laserColor = getResources().getColor(R.color.viewfinder_laser);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no manager there is no rectangle and no redraw is scheduled, so the animation
        // starts only once a manager is set.
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        int width = getWidth();
        int height = getHeight();

        paint.setColor(maskColor);
        // The top and bottom bands span the full width and the side bands only run from frame.top
        // to frame.bottom, so no part of the mask is painted twice.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        // For example, a 480 px wide frame gets 60 px long brackets, each 6 px thick.
        int corner = frame.width() / 8;
        int thickness = 6;
        paint.setColor(frameColor);
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thickness, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thickness, frame.top + corner, paint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thickness, paint);
        canvas.drawRect(frame.right - thickness, frame.top, frame.right, frame.top + corner, paint);
        canvas.drawRect(frame.left, frame.bottom - thickness, frame.left + corner, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thickness, frame.bottom, paint);
        canvas.drawRect(frame.right - corner, frame.bottom - thickness, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thickness, frame.bottom - corner, frame.right, frame.bottom, paint);

        // The offset wraps within the frame height minus the 4 px bar. For a 300 px frame the
        // modulus is 296, so offsets go 6, 12 … 294, then 300 % 296 = 4. The Math.max(1, …) keeps
        // the modulus from reaching zero on tiny frames.
        laserOffset = (laserOffset + LASER_STEP) % Math.max(1, frame.height() - 4);
        paint.setColor(laserColor);
        // The bar is inset by the bracket thickness so it does not paint over the side brackets.
        canvas.drawRect(frame.left + thickness, frame.top + laserOffset, frame.right - thickness, frame.top + laserOffset + 4, paint);

        // Only the frame's area is invalidated, because the mask outside it does not change
        // between frames.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
