/*
 * Static helpers for recursive deletion, checking file names for forbidden characters, formatting
 * millimetre sizes, counting lines and cleaning up JSON reply text.
 */
package com.brirevan.tdprinter.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtils {

    /**
     * 文件名中不能出现的字符
     */
    private static final String INVALID_CHARS = "\\/:*?\"<>|";

    /**
     * 删除文件或整个文件夹
     */
    public static void delete(File file) {
        // listFiles gives null for a plain file, so a file skips the loop. A folder is emptied
        // first because a non-empty folder cannot be deleted. The boolean results of delete are
        // ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static boolean containsInvalidChars(String text) {
        for (int i = 0; i < text.length(); i++) {
            // Each character is looked up in INVALID_CHARS; for example "a/b" is true at '/'.
            // Empty text is false.
            if (INVALID_CHARS.indexOf(text.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 模型尺寸(mm)的显示文字，最多两位小数
     */
    public static String formatValue(float value) {
        // For example, 12.5f gives "12.5", 3f gives "3" and 1.236f gives "1.24". The decimal
        // separator follows the default locale.
        return new DecimalFormat("0.##").format(value);
    }

    public static int countLines(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        int count = 0;
        try {
            while (reader.readLine() != null) {
                count++;
            }
        } finally {
            // The finally block closes the reader even when readLine throws. An empty file counts
            // 0 lines.
            reader.close();
        }
        return count;
    }

    /**
     * The text of a JSON reply, ready for new JSONObject: the replies are plain JSON, so only a
     * leading byte order mark and surrounding blanks are removed.
     */
    public static String normalizeJson(String json) {
        // Only one leading byte order mark is stripped; trim then drops whitespace and control
        // characters at both ends.
        if (json.startsWith("\uFEFF")) {
            json = json.substring(1);
        }
        return json.trim();
    }
}
