/*
 * Custom spinner that draws four bitmaps chasing each other around a small square and redraws
 * itself continuously. onMeasure fixes the center point and a minimum size that keeps every bitmap
 * inside the view. onDraw derives the current position from wall-clock time since startTime, and
 * onVisibilityChanged resets that start so the cycle restarts whenever the view is shown.
 */
package com.brirevan.tdprinter.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brirevan.tdprinter.R;
import com.videogo.util.Utils;

public class LoadingView extends View {
    private Bitmap[] frames = new Bitmap[4];
    private int halfSize;
    private int padding;// dp = 15
    private Paint paint;
    private long startTime;
    /**
     * One full cycle lasts 2400 ms, split into four steps of 600 ms.
     */
    private long duration = 1200 * 2;
    private int centerX;
    private int centerY;

    public LoadingView(Context context) {
        this(context,null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        frames[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.frame_00);
        frames[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.frame_01);
        frames[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.frame_02);
        frames[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.frame_03);


        // Every frame is positioned using the first frame's half width.
        halfSize = frames[0].getWidth()/2;
        paint = new Paint();
        paint.setAntiAlias(true);

        padding = Utils.dip2px(context,15);
        // Bitmap centers move at most padding/2 from the center on each axis, so padding plus one
        // bitmap width keeps the outermost position on screen; for example 40 px frames and a 45
        // px padding give 85.
        int minLength = halfSize*2 + padding;
        setMinimumHeight(minLength);
        setMinimumWidth(minLength);

        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        long currentTime = System.currentTimeMillis();
        // p runs from 0 up to but not including 4: with 900 ms elapsed, 900*4/2400 = 1.5, which is
        // step 1, halfway through.
        float p = (float) (((currentTime - startTime) % duration)*4)/duration;
        int progress = (int) p;
        // The whole arrangement turns a quarter turn for each completed step.
        canvas.rotate(90*progress,centerX,centerY);

        // Within a step each center slides from centerX - padding/2 to centerX + padding/2 along
        // the square's top edge; at p = 1.5 it sits exactly at centerX.
        float x = padding*(p - progress) + centerX - padding/2;
        float y =  centerY - padding/2;
        for (int i = 0; i < 4; i++) {
            canvas.save();
            // Cancels the accumulated canvas rotation (90*progress plus 90*i) around the bitmap's
            // own center, so every frame stays upright while its position rotates.
            canvas.rotate(-90*progress - 90*i,x,y);
            canvas.drawBitmap(frames[i],x-halfSize,y-halfSize,paint);
            canvas.restore();
            // Moves the next frame onto the next side of the square.
            canvas.rotate(90,centerX,centerY);
        }

        canvas.restore();
        // Requesting another draw from inside onDraw keeps the animation running for as long as
        // the view is drawn.
        invalidate();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int minLength = halfSize*2 + padding;
        int width, height;

        // EXACTLY is enlarged to the minimum when smaller; AT_MOST and UNSPECIFIED both take just
        // the minimum.
        if (widthMode == MeasureSpec.EXACTLY) {
            //精准值
            width = Math.max(widthSize, minLength);
        } else if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED){
            width = minLength;
        } else {
            width = widthSize;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = Math.max(heightSize, minLength);
        } else if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED){
            height = minLength;
        } else {
            height = heightSize;
        }

        super.onMeasure(MeasureSpec.makeMeasureSpec(width,widthMode),MeasureSpec.makeMeasureSpec(height,heightMode));
        // onDraw rotates around these, so they are only valid after a measure pass.
        centerX = getMeasuredWidth()/2;
        centerY = getMeasuredHeight()/2;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Restarting the clock makes the animation begin again from step 0 each time the view
        // becomes visible.
        if (visibility == VISIBLE) {
            startTime = System.currentTimeMillis();
        }
    }
}
