/*
 * Configuration dialog built on flyco's BaseDialog. onCreateView inflates a white layout with
 * rounded corners, sets it to 96% of the screen width and adds a 200 ms zoom-in. setUiBeforShow
 * then hides the top and bottom sections according to two flags.
 */
package com.brirevan.tdprinter.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.brirevan.tdprinter.R;
import com.flyco.animation.BaseAnimatorSet;
import com.flyco.animation.ZoomEnter.ZoomInEnter;
import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;

public class CustomConfigDialog extends BaseDialog<CustomConfigDialog> {
    private LinearLayout topSection;
    private LinearLayout bottomSection;
    private Context context;
    private View contentView;
    /**
     * Both flags start false, so by default the top section is shown and the bottom section is
     * hidden.
     */
    private boolean hideTopSection;
    private boolean showBottomSection;

    @Override
    public View onCreateView() {
        widthScale(0.96f);
        BaseAnimatorSet bas_in = new ZoomInEnter();
        bas_in.duration(200L);
        showAnim(bas_in);
        contentView = View.inflate(context, R.layout.item_custom_config_dialog, null);
        // White background with 2 dp rounded corners.
        contentView.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#ffffff"), dp2px(2)));
        return contentView;
    }

    @Override
    public void setUiBeforShow() {
        //找顶部
        topSection = contentView.findViewById(R.id.customConfigDialogTop);
        //底部
        bottomSection = contentView.findViewById(R.id.customConfigDialogBottom);
        // contentView was set in onCreateView, which must therefore have run before the sections
        // are looked up here.
        if (hideTopSection) {
            topSection.setVisibility(View.GONE);
        }

        if (!showBottomSection) {
            bottomSection.setVisibility(View.GONE);
        }

    }

    protected CustomConfigDialog(Context context) {
        super(context);
        this.context = context;
    }
}
