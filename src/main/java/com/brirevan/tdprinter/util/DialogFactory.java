/*
 * Builds the app's standard progress and alert dialogs with shared button labels and cancel rules.
 * The progress methods return a ready ProgressDialog, while the alert methods return an
 * AlertDialog.Builder obtained from createAlertBuilder, so callers can still adjust it and must
 * call show() or create() themselves. Every method that labels a button reads the string through a
 * cast to Activity, so those methods need an Activity context.
 */
package com.brirevan.tdprinter.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;

import com.brirevan.tdprinter.R;

public class DialogFactory {

    /**
     * Resolves the string resource first and applies it only if it is non-empty; an unknown
     * resource id throws from getString.
     */
    public static ProgressDialog createProgressDialog(Context context, int messageContent, boolean onTouchOutsideCancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        String message = context.getString(messageContent);
        dialog.setCanceledOnTouchOutside(onTouchOutsideCancelable);
        if (!TextUtils.isEmpty(message)) {
            dialog.setMessage(message);
        }
        return dialog;
    }

    public static ProgressDialog createProgressDialog(Context context, String messageContent, boolean onTouchOutsideCancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCanceledOnTouchOutside(onTouchOutsideCancelable);
        if (!TextUtils.isEmpty(messageContent)) {
            dialog.setMessage(messageContent);
        }
        return dialog;
    }

    /**
     * Adds one button labelled with the cancel string whose click goes to btnListener. The
     * cancelable flag governs the back key, while onTouchOutsideCancelable governs taps outside
     * the dialog.
     */
    public static ProgressDialog createProgressDialogWithButton(Context context, String messageContent, boolean onTouchOutsideCancelable,
                                                                boolean cancelable, int progressMode, DialogInterface.OnClickListener btnListener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCanceledOnTouchOutside(onTouchOutsideCancelable);
        dialog.setCancelable(cancelable);//设置是否按返回键取消
        dialog.setButton(((Activity)context).getResources().getString(R.string.cancel), btnListener);
        // progressMode is passed straight through, for example ProgressDialog.STYLE_HORIZONTAL for
        // a bar or STYLE_SPINNER for a spinner.
        dialog.setProgressStyle(progressMode);//设置进度条风格
        if (!TextUtils.isEmpty(messageContent)) {
            dialog.setMessage(messageContent);
        }
        return dialog;
    }

    /**
     * The one place where every alert builder in this class is created, so a shared setting added
     * here reaches all the alert methods.
     */
    public static AlertDialog.Builder createAlertBuilder(Context context) {
        AlertDialog.Builder builder =  new AlertDialog.Builder(context);
        return builder;
    }

    /**
     * messageContent is a string resource id. The cancel button has no listener, so clicking it
     * only dismisses the dialog.
     */
    public static AlertDialog.Builder createConfirmDialog(Context context, int messageContent, DialogInterface.OnClickListener posListener) {
        AlertDialog.Builder builder = createAlertBuilder(context);
        builder.setMessage(messageContent);
        builder.setPositiveButton(((Activity)context).getResources().getString(R.string.confirm), posListener);
        builder.setNegativeButton(((Activity)context).getResources().getString(R.string.cancel), null);
        return builder;
    }

    /**
     * Offers only the confirm button and turns off back-key and outside-tap dismissal, so the user
     * can leave only through the button that runs posListener.
     */
    public static AlertDialog.Builder createNonCancelableDialog(Context context, String messageContent, DialogInterface.OnClickListener posListener) {
        AlertDialog.Builder builder = createAlertBuilder(context);
        builder.setMessage(messageContent);
        builder.setPositiveButton(((Activity)context).getResources().getString(R.string.confirm), posListener);
        builder.setCancelable(false);
        return builder;
    }

    public static AlertDialog.Builder createHtmlDialog(Context context, String html, DialogInterface.OnClickListener posListener) {
        AlertDialog.Builder builder = createAlertBuilder(context);
        // Html.fromHtml turns the markup into styled text, so tags in html show as formatting
        // rather than as literal text.
        builder.setMessage(Html.fromHtml(html));
        builder.setPositiveButton(((Activity)context).getResources().getString(R.string.confirm), posListener);
        builder.setNegativeButton(((Activity)context).getResources().getString(R.string.cancel), null);
        return builder;
    }

    /**
     * Like createNonCancelableDialog but left cancelable, so the dialog can close without
     * clickListener running.
     */
    public static AlertDialog.Builder createSingleButtonDialog(Context context , String messageContent, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = createAlertBuilder(context);
        builder.setMessage(messageContent);
        builder.setPositiveButton(((Activity)context).getResources().getString(R.string.confirm), clickListener);
        return builder;
    }
}
