/*
 * Decodes raw byte arrays into numbers: a little-endian float read at a given offset, and a
 * big-endian int built from the trailing bytes of an array.
 */
package com.brirevan.tdprinter.util;

/**
 * byte 数组转 float / int
 */
public class ByteUtils {

    /**
     * 小端字节序的byte流转Float
     * @param offset 相对第一个元素的偏移量
     */
    public static float readLittleEndianFloat(byte[] bytes, int offset){
        // Bytes offset to offset+3 are assembled with the byte at offset as the lowest, then
        // reinterpreted as IEEE 754 float bits. The array needs at least offset+4 bytes.
        return Float.intBitsToFloat(
                ((bytes[0+offset] & 0xff) | ((bytes[1 + offset] & 0xff) << 8) | ((bytes[2+offset] & 0xff) << 16) | ((bytes[3+offset] & 0xff) << 24))
        );
    }

    /**
     * 大端在前（从高位到低位）
     */
    public static int readIntBigEndian(byte[] res) {
        // Only the last four bytes count, right-aligned with zeros above them: {0x01, 0x02} gives
        // 0x0102 = 258, and an empty array gives 0.
        byte[] _temp = new byte[4];
        for(int i =_temp.length-1,j=res.length-1;i>=0;i--,j--){//从res的尾部(即int值的最后一个字节)开始copy数据
            if(j>=0)
                _temp[i] = res[j];//copy的最后一个字节即数据的高位字节
            else
                _temp[i]=0;//如果res.length不足4,则将高位补0
        }
        int value3=0;
        value3=((_temp[0] & 0xFF)<<24)
                |((_temp[1] & 0xFF)<<16)
                |((_temp[2] & 0xFF)<<8)
                |(_temp[3] & 0xFF);

        return value3;
    }

}
