/*
 * Formats a byte count as short text. It tries the units from PB down to KB and takes the first
 * unit the size reaches, falling back to plain bytes.
 */
package com.brirevan.tdprinter.util;

import java.text.DecimalFormat;

public class FileSizeUtils {

    /**
     * 1 KB (KiloByte) = 2^10 Byte = 1024B – 前面的2的10为指数
     */
    public static long KB = 1024;
    /**
     * Each unit is 1024 times the one before it: MB = 1048576 and GB = 1073741824.
     */
    public static long MB = KB * 1024;
    public static long GB = MB * 1024;

    public static long TB = GB * 1024;
    public static long PB = TB * 1024;

    /**
     * format size to human-friendly text
     */
    public static String formatSize(long size) {
        // A negative size comes back as the bare number, so -5 gives "-5".
        if (size < 0) {
            return String.valueOf(size);
        }

        //PB
        String text = formatUnit(size, PB, "PB");
        if (text != null) {
            return text;
        }

        //TB
        text = formatUnit(size, TB, "TB");
        if (text != null) {
            return text;
        }

        //GB
        text = formatUnit(size, GB, "GB");
        if (text != null) {
            return text;
        }

        //MB
        text = formatUnit(size, MB, "MB");
        if (text != null) {
            return text;
        }

        //KB
        text = formatUnit(size, KB, "KB");
        if (text != null) {
            return text;
        }

        //B
        return String.valueOf(size) + "B";
    }

    /**
     * format unit
     */
    private static String formatUnit(long size, long unit, String unitText) {
        String ret = null;
        // Zero returns "0K" on the very first call, so formatSize(0) yields "0K" rather than "0B".
        if(size == 0){
            return "0K";
        }
        if (size / unit >= 1) {
            // The unit text becomes a literal suffix. At most two decimals are kept and trailing
            // zeros are dropped, so 2048 in KB gives "2KB".
            DecimalFormat dF = new DecimalFormat("######.##" + unitText);
            return dF.format((double)size / unit);
        }

        return ret;
    }
}
