package com.brirevan.tdprinter.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * 不规则形状按钮
 * An ImageButton shaped like its image (the wedges of the move pad): a touch counts only where
 * the image is not transparent, and elsewhere goes on to the view below, so buttons whose boxes
 * overlap each get their own taps.
 */
public class IrRegularImageButton extends ImageButton {

    public IrRegularImageButton(Context context) {
        super(context);
    }

    public IrRegularImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isTransparentAt(event.getX(), event.getY())) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    private boolean isTransparentAt(float x, float y) {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable) || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // view point -> drawable point -> bitmap pixel
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] point = {x - getPaddingLeft(), y - getPaddingTop()};
        inverse.mapPoints(point);
        int px = (int) (point[0] * bitmap.getWidth() / drawable.getIntrinsicWidth());
        int py = (int) (point[1] * bitmap.getHeight() / drawable.getIntrinsicHeight());
        if (px < 0 || py < 0 || px >= bitmap.getWidth() || py >= bitmap.getHeight()) {
            return true;
        }
        return Color.alpha(bitmap.getPixel(px, py)) == 0;
    }
}
