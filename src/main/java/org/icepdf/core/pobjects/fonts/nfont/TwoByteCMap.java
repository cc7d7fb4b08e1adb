/*
 * Packs each pair of chars into one 16-bit selector char and splits selectors back into pairs; the
 * char conversions stay identity, and String results go through b.f.a.
 */
package org.icepdf.core.pobjects.fonts.nfont;

class TwoByteCMap extends PassThroughCMap {

    @Override
    public String toSelector(String text) {
        // Every selector needs a high and a low char, so null or odd-length text is rejected.
        if (text == null || text.length() % 2 != 0) {
            throw new IllegalArgumentException(text);
        }
        int length = text.length();
        StringBuilder builder = new StringBuilder(length / 2);
        for (int idx = 0; idx < length; idx += 2) {
            // For example, chars 0x01 and 0x41 combine to selector 0x0141.
            builder.append((char) ((text.charAt(idx) << 8) | text.charAt(idx + 1)));
        }
        return org.icepdf.core.pobjects.fonts.nfont.b.f.a(builder);
    }

    @Override
    public String fromSelector(String selected) {
        if (selected == null) {
            throw new IllegalArgumentException();
        }
        int length = selected.length();
        StringBuilder builder = new StringBuilder(length * 2);
        for (int idx = 0; idx < length; ++idx) {
            // Inverse of toSelector: 0x0141 yields 0x01 then 0x41.
            builder.append((char) (selected.charAt(idx) >> 8))
                    .append((char) (selected.charAt(idx) & 0xff));
        }
        return org.icepdf.core.pobjects.fonts.nfont.b.f.a(builder);
    }

}
