/*
 * Callback that receives a text value paired with an integer code.
 */
package com.brirevan.tdprinter.common;

public interface CodeListener {
    void onItem(String text, int code);
}
