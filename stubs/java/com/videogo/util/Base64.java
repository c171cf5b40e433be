// Stand-in for the EZVIZ SDK's Base64 helper (com.videogo.util.Base64).
package com.videogo.util;

/**
 * Stand-in for the EZVIZ SDK's Base64 helper (com.videogo.util.Base64): decodes standard Base64
 * text, line breaks allowed.
 */
public class Base64 {

    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
