/*
 * Encrypts and decrypts strings with AES, keyed by the MD5 digest of a passphrase, and writes the
 * bytes as lowercase hex. MD5 doubles as a plain hashing helper built on the same digest and hex
 * code. Every bad input or cipher error ends in "" instead of an exception, so callers must read
 * "" as failure.
 */
package com.common.android.datasync;

import com.common.android.ads.tools.TLog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地数据加密工具
 * - AES-128/ECB/PKCS5Padding，密钥取 key 的 MD5 摘要(16字节)，因此同一 key 同一明文结果固定(可用作文件夹名)
 * - 输出为小写十六进制字符串(文件名、路径安全)；MD5 同样输出32位小写十六进制
 * - decrypt 遇到非法输入(非十六进制、密钥不符等)返回空字符串 ""
 */
public class AESUtil {
    private static final String TAG = "AESUtil";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private AESUtil() {
    }

    /**
     * PKCS5 padding rounds the plaintext up to whole 16-byte blocks, so 5 UTF-8 bytes give 16
     * bytes (32 hex chars), and exactly 16 bytes give 32 bytes (64 hex chars).
     */
    public static String encrypt(String key, String plain) {
        if (key == null || plain == null) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
            return toHex(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            TLog.e(TAG, "encrypt failed: " + e);
            return "";
        }
    }

    public static String decrypt(String key, String cipherText) {
        if (key == null || cipherText == null) {
            return "";
        }
        try {
            // Odd-length or non-hex text is caught here as null, before any cipher work.
            byte[] data = fromHex(cipherText);
            if (data == null) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
            // Data that is not a whole number of blocks, or that fails the padding check (as a
            // wrong key most often does), throws inside doFinal and ends in "".
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            TLog.e(TAG, "decrypt failed: " + e);
            return "";
        }
    }

    public static String MD5(String s) {
        // Null is hashed as "", so MD5(null) equals MD5("").
        if (s == null) {
            s = "";
        }
        return toHex(md5Bytes(s));
    }

    private static SecretKeySpec keySpec(String key) {
        // A 16-byte MD5 digest is exactly an AES-128 key, so a passphrase of any length works.
        return new SecretKeySpec(md5Bytes(key), "AES");
    }

    private static byte[] md5Bytes(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // An unchecked error: encrypt and decrypt catch it and return "", while MD5 lets it
            // propagate.
            throw new IllegalStateException("MD5 not available", e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask drops sign extension: byte 0xA3 (-93) shifted right by 4 is -6, masked it
            // is 10, which gives 'a'.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        if (hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit takes both cases, so "A3" and "a3" both give 0xA3, and a non-hex
            // char gives -1.
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
