/*
 * Exercises SlacctPasswordUtil: encrypt must change the text and give only Base64-alphabet
 * characters, decryption must restore ASCII and mixed Chinese-and-ASCII input, and match must
 * compare case-sensitively.
 */
package com.ralsarex.fa.authenclientUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SlacctPasswordUtilTest {

    @Test
    public void encryptedPasswordDecryptsBack() throws Exception {
        for (String plain : new String[] { "top", "口令Passw0rd!" }) {
            String enc = SlacctPasswordUtil.encrypt(plain);
            assertNotEquals(plain, enc);
            assertTrue(enc.matches("[A-Za-z0-9+/=]+"));
            assertEquals(plain, SlacctPasswordUtil.decryption(enc));
        }
    }

    @Test
    public void matchComparesWithTheDecryptedText() throws Exception {
        String enc = SlacctPasswordUtil.encrypt("top");
        assertTrue(SlacctPasswordUtil.match("top", enc));
        // Only the first letter's case differs, so a case-insensitive match would wrongly pass
        // here.
        assertFalse(SlacctPasswordUtil.match("Top", enc));
    }
}
