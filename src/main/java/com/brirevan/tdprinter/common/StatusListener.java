/*
 * Callback reporting a status change as printer IP, key and close flag.
 */
package com.brirevan.tdprinter.common;

public interface StatusListener {
    void onStatusChanged(String printerIp, String key, boolean close);
}
