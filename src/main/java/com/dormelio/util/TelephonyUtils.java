package com.dormelio.util;

import java.util.regex.Pattern;

/**
 * Checks of telephone numbers, SIP addresses and PINs as people type them.
 */
public final class TelephonyUtils {
    /**
     * An optional leading "+", then digits, with spaces, '-', '.', '/' and
     * parentheses allowed between them.
     */
    private static final Pattern PHONE_NUMBER =
        Pattern.compile("\\+?[\\s\\-./()]*\\d[\\d\\s\\-./()]*");

    /**
     * sip:[user[:password]@]host[:port][;parameters][?headers], the host
     * being a domain name, an IPv4 address or a bracketed IPv6 address.
     */
    private static final Pattern SIP_URI = Pattern.compile(
        "sip:(?:[\\w\\-.!~*'()&=+$,;?/%]+(?::[\\w\\-.!~*'()&=+$,%]*)?@)?"
        + "(?:[A-Za-z0-9](?:[A-Za-z0-9\\-]*[A-Za-z0-9])?(?:\\.[A-Za-z0-9](?:[A-Za-z0-9\\-]*[A-Za-z0-9])?)*\\.?"
        + "|\\[[0-9A-Fa-f:.]+\\])"
        + "(?::\\d{1,5})?(?:;[^\\s?]*)?(?:\\?\\S*)?");

    /** One or more digits. */
    private static final Pattern PIN = Pattern.compile("\\d+");

    private TelephonyUtils() {
    }

    /**
     * @return true if the text is a telephone number such as "+1 (613) 555-0100".
     */
    public static boolean checkTelephonyNumberIsATelephoneNumber(String text) {
        return text != null && PHONE_NUMBER.matcher(text.trim()).matches();
    }

    /**
     * @return true if the text is a SIP URI such as "sip:alice@example.com:5060".
     */
    public static boolean isStringAValidSipURI(String text) {
        return text != null && SIP_URI.matcher(text).matches();
    }

    /**
     * @return true if the text is a PIN: digits only.
     */
    public static boolean isStringAPin(String text) {
        return text != null && PIN.matcher(text.trim()).matches();
    }
}
