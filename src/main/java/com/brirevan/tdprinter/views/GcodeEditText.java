package com.brirevan.tdprinter.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of a G-code row (GcodeAdapter), which shows one line sent to the printer.
 */
public class GcodeEditText extends EditText {

    public GcodeEditText(Context context) {
        super(context);
    }

    public GcodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
