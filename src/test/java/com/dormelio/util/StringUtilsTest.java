/*
 * Checks that an I18nMessage survives encodeToString and decodeFromString, and checks the
 * character-class search, hex parsing and timestamp formatting of StringUtils.
 */
package com.dormelio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {
    @Test
    public void escapedMessageRoundTrips() {
        // The arguments hold a colon, parentheses, a comma and a backslash, so the encoding has to
        // escape them for the decoded message to equal the original.
        I18nMessage msg = new I18nMessage("a.B", "key", "x:y", "(1,2)", "back\\slash");
        assertEquals(msg, I18nMessage.decodeFromString(msg.encodeToString()));
        // Without a context the message still formats by itself after the round trip.
        I18nMessage plain = new I18nMessage("{0} of {1}", new String[] { "1", "2" });
        assertEquals("1 of 2", I18nMessage.decodeFromString(plain.encodeToString()).toString());
    }

    @Test
    public void searchesAndHex() {
        // verify gives the index of the first character not in the set: in "12 slides" that is the
        // space at index 2. For null it gives -1.
        assertEquals(2, StringUtils.verify("12 slides", "0123456789"));
        assertEquals(-1, StringUtils.verify(null, "0123456789"));
        // search gives the index of the first character in the set: in "ver. 12.2" that is '1' at
        // index 5.
        assertEquals(5, StringUtils.search("ver. 12.2", "0123456789"));
        assertArrayEquals(new byte[] { 0x0a, (byte) 0xff }, StringUtils.bytesFromHex("0aFF"));
        // 3723004 ms is 3600000 + 120000 + 3000 + 4, which is 1 h, 2 min, 3 s and 4 ms.
        assertEquals("1:02:03.004", StringUtils.formatTimeStamp(3723004L));
    }
}
