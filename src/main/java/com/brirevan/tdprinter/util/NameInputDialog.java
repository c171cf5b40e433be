/*
 * Builds, but does not show, a dialog that asks for a name of up to 16 characters and passes a
 * non-empty entry to the caller's listener. The layout is built in code as a vertical LinearLayout
 * holding an empty title TextView, the EditText and a prompt TextView, and the dialog's heading
 * comes from resources. Three outcomes all show the same cancellation toast: the Cancel-labelled
 * button, a back press or outside touch, and confirming an empty field. Only a non-empty confirm
 * reaches OnNameConfirmListener.confirm, and the caller must call show() on the returned
 * AlertDialog.
 */
package com.brirevan.tdprinter.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.R;
import com.videogo.util.Utils;

public class NameInputDialog {


    /**
     * The same context builds every view and the AlertDialog.Builder, so it must be one that can
     * host a dialog. The listener is not checked for null, so a null listener only fails when a
     * non-empty name is confirmed.
     */
    public static AlertDialog createNameInputDialog(final Context context,
                                                    final OnNameConfirmListener listener) {
        FrameLayout.LayoutParams frameLayoutParams;
        LinearLayout.LayoutParams layoutParams;

        LinearLayout layout = new LinearLayout(context);
        frameLayoutParams = new FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(frameLayoutParams);
        TextView title = new TextView(context);
        layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.leftMargin = Utils.dip2px(context, 10);
        layoutParams.rightMargin = Utils.dip2px(context, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.rgb(0, 0, 0));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        layout.addView(title, layoutParams);

        final EditText editText = new EditText(context);
        // LengthFilter truncates typed or pasted text at 16 characters, so confirm never receives
        // a longer name.
        InputFilter[] filters = {new InputFilter.LengthFilter(16)};
        editText.setFilters(filters);
        layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = Utils.dip2px(context, 10);
        layoutParams.rightMargin = Utils.dip2px(context, 10);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        editText.setSingleLine(true);
        // The password variation masks the characters on screen, but getText() on confirm still
        // returns the plain typed text.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(editText, layoutParams);

        TextView tips = new TextView(context);
        layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.leftMargin = Utils.dip2px(context, 10);
        layoutParams.rightMargin = Utils.dip2px(context, 10);
        tips.setGravity(Gravity.CENTER);
        tips.setTextColor(Color.rgb(0, 0, 0));
        tips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        layout.addView(tips, layoutParams);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The inner title view is left blank, and the visible heading comes from builder.setTitle
        // on the next lines.
        title.setText("");
        tips.setText(R.string.str_name_input_prompt);
        builder.setTitle(R.string.text_name_input);
        builder.setView(layout);
        builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(context, R.string.str_input_cancel, Toast.LENGTH_LONG).show();
            }
        });
        builder.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                Toast.makeText(context, R.string.str_input_cancel, Toast.LENGTH_LONG).show();
            }
        });
        // The OK-labelled button is registered in the negative slot and the Cancel-labelled one in
        // the positive slot. The labels, not the slots, match what each handler does.
        builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = editText.getText().toString();
                // TextUtils.isEmpty treats only a zero-length field as cancel, so whitespace-only
                // input such as "  " is non-empty and goes to the listener.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(context, R.string.str_input_cancel, Toast.LENGTH_LONG).show();
                } else {
                    listener.confirm(name);
                }
            }
        });
        AlertDialog dialog = builder.create();
        // SOFT_INPUT_STATE_HIDDEN keeps the keyboard closed when the dialog opens, and
        // ADJUST_RESIZE shrinks the window to stay above the keyboard once it appears. getWindow()
        // is already usable after create(), before show().
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    /**
     * Receives only non-empty names, called from the dialog's button click handler.
     */
    public static interface OnNameConfirmListener {
        void confirm(String name);
    }

}
