package com.brirevan.tdprinter.views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.common.ViewItemListener;

/**
 * Offers the two values of one LAN printer parameter below an anchor view: target 0 the nozzle
 * count ("1" or "2"), target 1 the working state (heated bed or fan). A tap reports the value's
 * text and its index (0 or 1) through ViewItemListener.onStringClick and closes the window.
 */
public class LanPrinterParmasWindow extends PopupWindow implements View.OnClickListener {

    private ViewItemListener paramsListener;

    public LanPrinterParmasWindow(Activity context, int target) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_lan_printer_parmas_dialog, null);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);

        TextView titleText = (TextView) contentView.findViewById(R.id.tv_lan_printer_params_title);
        TextView value1Text = (TextView) contentView.findViewById(R.id.tv_lan_printer_params_value1);
        TextView value2Text = (TextView) contentView.findViewById(R.id.tv_lan_printer_params_value2);
        if (target == 0) {
            titleText.setText(R.string.lan_nozzle_count);
            value1Text.setText("1");
            value2Text.setText("2");
        } else {
            titleText.setText(R.string.lan_work_state);
            value1Text.setText(R.string.heated_bed);
            value2Text.setText(R.string.fan);
        }
        value1Text.setOnClickListener(this);
        value2Text.setOnClickListener(this);
    }

    public void setParamsListener(ViewItemListener paramsListener) {
        this.paramsListener = paramsListener;
    }

    /**
     * Shows the window below the anchor, or closes it when it is showing.
     */
    public void toggle(View anchor) {
        if (!isShowing()) {
            showAsDropDown(anchor);
        } else {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (paramsListener != null) {
            paramsListener.onStringClick(v, ((TextView) v).getText().toString(),
                    v.getId() == R.id.tv_lan_printer_params_value1 ? 0 : 1);
        }
        dismiss();
    }
}
