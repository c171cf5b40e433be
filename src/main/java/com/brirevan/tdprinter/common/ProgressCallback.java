/*
 * Reports progress as a single int through onProgress.
 */
package com.brirevan.tdprinter.common;

public interface ProgressCallback {
    void onProgress(int progress);
}
