/*
 * Callback that delivers a single message string to its listener.
 */
package com.brirevan.tdprinter.common;

public interface StringListener {
    void onMessage(String msg);
}
