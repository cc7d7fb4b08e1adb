/*
 * Checks which strings TelephonyUtils accepts as telephone numbers, SIP URIs and PINs.
 */
package com.dormelio.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TelephonyUtilsTest {
    @Test
    public void numbersSipAddressesAndPins() {
        assertTrue(TelephonyUtils.checkTelephonyNumberIsATelephoneNumber("+1 (613) 555-0100"));
        assertFalse(TelephonyUtils.checkTelephonyNumberIsATelephoneNumber("sip:alice@example.com"));
        // Brackets and a dash with no digits at all do not make a telephone number.
        assertFalse(TelephonyUtils.checkTelephonyNumberIsATelephoneNumber("()-"));
        assertTrue(TelephonyUtils.isStringAValidSipURI("sip:alice@example.com:5060;transport=tcp"));
        // A bare IP address with no user part is a valid SIP URI. A user followed by "@" with no
        // host is not.
        assertTrue(TelephonyUtils.isStringAValidSipURI("sip:10.0.0.1"));
        assertFalse(TelephonyUtils.isStringAValidSipURI("sip:alice@"));
        // Leading zeros are allowed in a PIN. A single letter makes the string invalid.
        assertTrue(TelephonyUtils.isStringAPin("0042"));
        assertFalse(TelephonyUtils.isStringAPin("42a"));
    }
}
