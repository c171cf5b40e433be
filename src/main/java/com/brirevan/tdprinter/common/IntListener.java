/*
 * Callback that delivers a single integer code to its listener.
 */
package com.brirevan.tdprinter.common;

public interface IntListener {
    void onCode(int code);
}
