/*
 * A static facade over the TripleDesWrapper singleton: encrypt and decryption delegate to its
 * doEnc and doDec, and match decrypts a stored ciphertext and compares the result with the
 * plaintext input. Exceptions from the wrapper propagate unchanged to callers.
 */
package com.ralsarex.fa.authenclientUtil;

import org.apache.log4j.Logger;

/**
 * 对slacctPassword的加密和解密
 *
 */
public class SlacctPasswordUtil {
    private static final Logger log = Logger.getLogger(SlacctPasswordUtil.class);

    /**
     * The private constructor blocks instantiation, so only the static methods are used.
     */
    private SlacctPasswordUtil() {
    }

    /**
     * 输入密码字符串，返回该字符串经过 TripleDes 加密后的字符串
     */
    public static final String encrypt(String txtPassword) throws Exception {
            return TripleDesWrapper.getInstance().doEnc(txtPassword);
    }

    /**
     * 输入一Password字符串(密文)，返回该字符串经过解密后的明文
     */
    public static final String decryption(String password) throws Exception {
            return TripleDesWrapper.getInstance().doDec(password);
    }

    /**
     * 判断用户输入的密码是否正确
     */
    public static final boolean match(String txtPassword, String password) throws Exception {
        // Checks by decrypting the stored value rather than encrypting the input. The comparison
        // is exact and case-sensitive, and a null txtPassword yields false.
        String decPassword = decryption(password);
        if (decPassword.equals(txtPassword)) {
                return true;
        } 
        return false;
    }

    /**
     * Round-trip demo: encrypts a sample, decrypts it back, then runs match. Any exception is
     * logged rather than thrown.
     */
    public static void main(String[] args) {
        String oPassword = "top";
        try {
            String s1 = oPassword; 			//原始明文
            String ss = encrypt(s1);		//加密后密文
            System.out.println("after enc: " + ss);
            
            String s2 = decryption(ss);		//密文解密后得到的明文
            System.out.println("before enc: " + s2);
            
            boolean result = match(oPassword, ss);
            if (result) {
                    System.out.println("密码正确！");
            } else {
                    System.out.println("密码错误！");
            }

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
    }
}
