// Stand-in for the EZVIZ stream library's data callback (com.ezviz.stream.EZStreamCallback).
package com.ezviz.stream;

/**
 * Stand-in for the EZVIZ stream library's data callback (com.ezviz.stream.EZStreamCallback).
 */
public interface EZStreamCallback {
    void onDataCallBack(int type, byte[] data, int length);
}
