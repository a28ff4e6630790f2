/*
 * Checks Sdbi with a fixed 16-byte key. Data of several lengths must survive an encrypt and
 * decrypt round trip, and a ciphertext cut down to a single block must fail to decrypt.
 */
package com.alderel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class SdbiTest {
    private static final byte[] KEY = "0123456789abcdef".getBytes();

    @Test
    public void encryptDecryptRoundTrip() throws Exception {
        Sdbi sdbi = new Sdbi();
        for (int length : new int[] { 0, 7, 8, 20 }) {
            byte[] msg = new byte[length];
            for (int i = 0; i < length; i++) {
                msg[i] = (byte) (i * 37 + 1);
            }
            byte[] cipher = sdbi.SDBIEncryptData(msg, KEY);
            // The ciphertext always gains one to eight bytes: lengths 0, 7, 8 and 20 give 8, 8, 16
            // and 24.
            assertEquals(length / 8 * 8 + 8, cipher.length);
            // Compares against the message zero-filled to the ciphertext length, so encryption
            // must change the bytes even for the empty message.
            assertFalse(Arrays.equals(Arrays.copyOf(msg, cipher.length), cipher));
            assertArrayEquals(msg, sdbi.SDBIDecryptData(cipher, KEY));
        }
    }

    @Test
    public void blocksWithoutPaddingThrow() {
        Sdbi sdbi = new Sdbi();
        // Eight zero bytes encrypt to 16; keeping only the first 8 drops the final block, so
        // decryption must throw.
        byte[] zeroBlock = Arrays.copyOf(sdbi.SDBIEncryptData(new byte[8], KEY), 8);
        try {
            sdbi.SDBIDecryptData(zeroBlock, KEY);
            fail();
        } catch (Exception expected) {
            assertEquals("解密错误", expected.getMessage());
        }
    }
}
