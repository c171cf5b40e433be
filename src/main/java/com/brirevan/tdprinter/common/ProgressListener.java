/*
 * Callback reporting a label, a loading flag and the ProgressDialog involved.
 */
package com.brirevan.tdprinter.common;

import android.app.ProgressDialog;

public interface ProgressListener {
    void onProgress(String label, Boolean loading, ProgressDialog progressDialog);
}
