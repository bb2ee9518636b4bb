/*
 * Encrypts or decrypts a whole buffer in one doFinal call with the JCE transformation
 * AES/ECB/PKCS5Padding. Both public methods share crypt and differ only in the cipher mode.
 */
package com.base.util;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Rijndael(AES) ECB 加解密，PKCS#7 填充到分组长度的整数倍。
 * 密钥长度 16/24/32 字节；AES 的分组固定为 16 字节，其它 blockSize 不支持。
 */
public class WHRijndael {

    public static byte[] padEncrypt(byte[] key, byte[] data, int blockSize) throws GeneralSecurityException {
        return crypt(Cipher.ENCRYPT_MODE, key, data, blockSize);
    }

    public static byte[] padDecrypt(byte[] key, byte[] data, int blockSize) throws GeneralSecurityException {
        return crypt(Cipher.DECRYPT_MODE, key, data, blockSize);
    }

    private static byte[] crypt(int mode, byte[] key, byte[] data, int blockSize) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The cipher reports 16 for AES, so any other blockSize throws before the key is used.
        if (cipher.getBlockSize() != blockSize) {
            throw new InvalidAlgorithmParameterException("block size " + blockSize);
        }
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        // Encryption pads up to the next multiple of 16, so 20 bytes become 32, and exactly 16
        // bytes become 32. Decryption throws if the length is not a multiple of 16 or the padding
        // does not check out.
        return cipher.doFinal(data);
    }
}
