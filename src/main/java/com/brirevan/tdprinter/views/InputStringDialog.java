/*
 * Builds the whole view tree in code. A vertical LinearLayout with 16 dp padding holds the title,
 * a single-line EditText and a row in which cancel and OK share the width equally. The dialog
 * attaches the caller's two listeners as they are and never checks the typed text itself.
 */
package com.brirevan.tdprinter.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 输入框对话框
 * A dialog with a title, one text field and two buttons: OK (with the given text) and cancel.
 * The buttons only call their listeners, which read getInputText and dismiss the dialog.
 */
public class InputStringDialog extends Dialog {

    private EditText inputEdit;

    public InputStringDialog(Context context, String title, String okText,
                             View.OnClickListener okListener, View.OnClickListener cancelListener) {
        super(context);
        // This must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp converted to pixels; for example, a density of 2.0 gives 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView titleText = new TextView(context);
        titleText.setText(title);
        titleText.setTextSize(18);
        layout.addView(titleText);

        inputEdit = new EditText(context);
        inputEdit.setSingleLine(true);
        layout.addView(inputEdit);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(cancelListener);
        // A width of 0 with weight 1 on both buttons splits the row evenly, with cancel on the
        // left and OK on the right.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button okButton = new Button(context);
        okButton.setText(okText);
        okButton.setOnClickListener(okListener);
        buttons.addView(okButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);

        setContentView(layout);
    }

    public String getInputText() {
        // Returns the text exactly as typed: it is not trimmed and may be empty.
        return inputEdit.getText().toString();
    }
}
