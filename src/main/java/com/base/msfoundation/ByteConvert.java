/*
 * Widens one byte of an array to an int in 0..255 by masking off sign extension.
 */
package com.base.msfoundation;

/**
 * 单字节转换
 */
public class ByteConvert {
    /**
     * 取 b[off] 的无符号值 0..255
     */
    public static int bytesToUbyte(byte[] b, int off) {
        return b[off] & 0xFF;
    }
}
