package com.brirevan.tdprinter.model;

/**
 * Public mutable fields; the names start null and the counts start at zero.
 */
public class PrintOptions {
    public String printerName = null;
    public int quality;
    public int copies;
    public int pageCount;
    public String fileName = null;
}
