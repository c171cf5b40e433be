/*
 * Callback receiving a command string together with the PrinterInfo it concerns.
 */
package com.brirevan.tdprinter.common;

import com.brirevan.tdprinter.model.PrinterInfo;

public interface CommandListener {
    void onCommand(PrinterInfo pi, String command);
}
