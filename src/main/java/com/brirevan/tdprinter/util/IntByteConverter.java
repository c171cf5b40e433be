/*
 * Reverses an int's byte order. intToBytes splits the value into little-endian bytes, and
 * bytesToUnsignedInt reads those bytes back as big-endian.
 */
package com.brirevan.tdprinter.util;

/**
 * int 与 byte 数组的转换工具类
 */
public class IntByteConverter {

    /**
     * 将int的字节顺序反转
     */
    public static int normalizeInt(int value) {
        // Example: 0x01020304 becomes the bytes {04, 03, 02, 01}, which are read back as
        // 0x04030201.
        byte[] b = intToBytes(value);
        int iOutcome = bytesToUnsignedInt(b);
        return iOutcome;
    }

    public static int bytesToUnsignedInt(byte[] bytes) {
        int ret = 0;
        // Reads only bytes 0 to 3, with byte 0 as the highest. Adding 256 to a negative byte gives
        // its unsigned value, so -1 becomes 255. The int arithmetic wraps, so a leading byte of
        // 0x80 or more returns a negative int with the same bits.
        for (int x = 0; x < 3; x++) {
            if (bytes[x] < 0) {
                ret += 256;// 1个字节
            }
            ret += bytes[x];
            ret *= 256;
        }
        if (bytes[3] < 0) {
            ret += 256;// 最后一个字节
        }
        ret += bytes[3];
        return ret;
    }
    public static byte[] intToBytes(int value) {
        byte[] byteNum = new byte[4];
        byteNum[0] = (byte) (value & 0xff);// 最低位
        byteNum[1] = (byte) ((value >> 8) & 0xff);// 次低位
        byteNum[2] = (byte) ((value >> 16) & 0xff);// 次高位
        byteNum[3] = (byte) ((value >> 24) & 0xff);// 最高位
        return byteNum;
    }

}
