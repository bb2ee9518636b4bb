/*
 * Hashes a prefix of a byte array with the platform MD5 MessageDigest and formats the 16-byte
 * digest as hex.
 */
package com.base.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，结果为 32 位小写十六进制字符串
 */
public class WHMd5 {

    /**
     * 计算 b 前 len 个字节的 MD5
     */
    public String getMD5ofBytes(byte[] b, int len) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5. The checked exception is rethrown
            // unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
        md.update(b, 0, len);
        StringBuilder sb = new StringBuilder(32);
        for (byte d : md.digest()) {
            // Masking keeps negative bytes from printing sign-extended, and %02x pads, so each
            // byte gives exactly two digits.
            sb.append(String.format("%02x", d & 0xFF));
        }
        return sb.toString();
    }
}
