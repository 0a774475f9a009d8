package com.lanlazo.stp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** A stored password decrypts back; anything not made by encrypt gives null. */
public class DESTest {

    @Test
    public void storedPasswordRoundTrips() {
        String stored = DES.encrypt("pa55-密码");
        assertEquals("pa55-密码", DES.decrypt(stored));
    }

    @Test
    public void decryptOfGarbageGivesNull() {
        assertNull(DES.decrypt("not a password"));
        assertNull(DES.decrypt("abc"));
        // Valid hex, but not a whole 8-byte block.
        assertNull(DES.decrypt("abcdef"));
        assertNull(DES.decrypt(null));
    }
}
