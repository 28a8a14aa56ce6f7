/*
 * Encrypts and decrypts text with Triple DES under one fixed 24-byte key, turning UTF-8 text into
 * Base64 ciphertext and back. A single shared instance holds the key, and each call builds its own
 * Cipher, so concurrent callers never share a Cipher object, which is not thread-safe.
 */
package com.ralsarex.fa.authenclientUtil;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * TripleDes(DESede)加密和解密，密文为Base64文本
 *
 */
public class TripleDesWrapper {
    private static final String ALGORITHM = "DESede";

    /** 客户端与认证服务器共用的24字节密钥 */
    private static final byte[] KEY = {
        (byte) 0x39, (byte) 0x39, (byte) 0x6C, (byte) 0x4D, (byte) 0xea, (byte) 0x93, (byte) 0x5B, (byte) 0xF6,
        (byte) 0x80, (byte) 0x9d, (byte) 0xd5, (byte) 0x1E, (byte) 0x93, (byte) 0x13, (byte) 0x2D, (byte) 0x41,
        (byte) 0x84, (byte) 0xD8, (byte) 0xE3, (byte) 0x0f, (byte) 0xa5, (byte) 0xE8, (byte) 0x4F, (byte) 0xda };

    private static final TripleDesWrapper instance = new TripleDesWrapper();

    private final SecretKey key = new SecretKeySpec(KEY, ALGORITHM);

    private TripleDesWrapper() {
    }

    public static TripleDesWrapper getInstance() {
        return instance;
    }

    /**
     * 明文(UTF-8)加密，返回Base64密文
     */
    public String doEnc(String txt) throws Exception {
        // The transformation names only the algorithm, so mode and padding are the provider's
        // defaults; the other side must use the same defaults for decryption to match.
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // A null txt throws NullPointerException.
        return Base64.getEncoder().encodeToString(cipher.doFinal(txt.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Base64密文解密，返回明文(UTF-8)
     */
    public String doDec(String enc) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Input that is not Base64 throws IllegalArgumentException before decryption; ciphertext
        // made under another key or padding makes doFinal throw.
        return new String(cipher.doFinal(Base64.getDecoder().decode(enc)), StandardCharsets.UTF_8);
    }
}
