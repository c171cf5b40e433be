/*
 * Compound loading indicator that inflates a layout whose root must be a LinearLayout holding a
 * LoadingView and a TextView, then styles that pair from XML attributes. The constructor reads the
 * attributes, attaches the inflated view and passes orientation, gravity, color, size and text to
 * the children. setTextStyle can later move the text below or beside the spinner, or hide it.
 */
package com.brirevan.tdprinter.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirevan.tdprinter.R;

public class LoadingTextView extends FrameLayout {
    private int margin;
    private LinearLayout  layout;
    private TextView textView;

    public LoadingTextView(Context context) {
        this(context,null);
    }

    public LoadingTextView(Context context, AttributeSet attrs) {
        this(context, attrs ,0);
    }

    public LoadingTextView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by their index within the LoadingTextView styleable, falling back to
        // the text_tip_grs_d style, so the indices must follow the declared attribute order.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LoadingTextView, defStyleAttr, R.style.text_tip_grs_d);
        // Default 1 is LinearLayout.VERTICAL, so without the attribute the text sits under the
        // spinner; -1 hides it, as handled in setTextStyle.
        int orientation = array.getInt(5,1);
        int gravity = array.getInt(1, Gravity.CENTER);
        ColorStateList textColor = array.getColorStateList(2);
        int textSizePixel = array.getDimensionPixelOffset(4, 15);
        // Kept in a field because setTextStyle reapplies it whenever the orientation changes.
        margin = array.getDimensionPixelOffset(3, 0);
        CharSequence text = array.getText(0);
        array.recycle();

        // Inflated without attaching so the root can be added explicitly; the cast below fails
        // unless the layout's root is a LinearLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_loading_text, this, false);
        addView(view);

        layout = (LinearLayout) view;
        LoadingView loadingView = (LoadingView) view.findViewById(R.id.loadingView);
        textView = (TextView) view.findViewById(R.id.textView);

        setTextStyle(orientation);
        layout.setGravity(gravity);
        textView.setTextColor(textColor);
        // The size was read as a pixel offset, so it is applied in raw pixels rather than sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePixel);
        setText(text);
    }

    public void setText(int resId){
        textView.setText(resId);
    }

    public void setText(CharSequence text){
        textView.setText(text);
    }

    public void setTextStyle(int orientation){
        if( orientation == -1 ){
            textView.setVisibility(GONE);
        } else {
            // Margins are rewritten only when the orientation actually changes; vertical puts the
            // gap above the text, horizontal puts it to the text's left.
            if( orientation != layout.getOrientation()){
                layout.setOrientation(orientation);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
                if( orientation ==  1 ){
                    params.leftMargin = 0;
                    params.topMargin = margin;
                } else {
                    params.leftMargin = margin;
                    params.topMargin = 0;
                }

            }
            // Any value other than -1 makes the text visible again after an earlier hide.
            textView.setVisibility(VISIBLE);
        }
    }
}
