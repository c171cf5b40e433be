// Stand-in for FlycoDialog's dialog base (com.flyco.dialog.widget.base.BaseDialog).
package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.flyco.animation.BaseAnimatorSet;

/**
 * Stand-in for FlycoDialog's dialog base (com.flyco.dialog.widget.base.BaseDialog): the subclass
 * builds its view in onCreateView and binds it in setUiBeforShow; the dialog is shown without a
 * title at widthScale of the screen width, playing the show animation on each show.
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {
    private float widthScale = 1f;
    private BaseAnimatorSet showAnim;
    private View contentView;

    public BaseDialog(Context context) {
        super(context);
    }

    public abstract View onCreateView();

    public abstract void setUiBeforShow();

    @SuppressWarnings("unchecked")
    public T widthScale(float widthScale) {
        this.widthScale = widthScale;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T showAnim(BaseAnimatorSet showAnim) {
        this.showAnim = showAnim;
        return (T) this;
    }

    public int dp2px(float dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = onCreateView();
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int width = (int) (metrics.widthPixels * widthScale);
        setContentView(contentView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setUiBeforShow();
        if (showAnim != null) {
            showAnim.playOn(contentView);
        }
    }
}
