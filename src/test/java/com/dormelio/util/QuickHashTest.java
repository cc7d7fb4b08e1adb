/*
 * Checks QuickHash on a three-byte input, both incrementally and through the static shortcut.
 */
package com.dormelio.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QuickHashTest {
    @Test
    public void hashOfBytes() {
        QuickHash hash = new QuickHash();
        hash.update(new byte[] { 1, 2, (byte) 0x80 }, 0, 3);
        // Starting from 0 the hash goes 0*31+1=1, then 1*31+2=33, then 33*31+128=1151. Byte 0x80
        // counts as 128, not -128.
        assertEquals(33L * 31 + 128, hash.getValue());
        assertEquals(hash.getValue(), QuickHash.hash(new byte[] { 1, 2, (byte) 0x80 }));
    }
}
