/*
 * Overrides only the String conversions, again returning the input unchanged.
 */
package org.icepdf.core.pobjects.fonts.nfont;

class PassThroughStringCMap extends PassThroughCMap {

    @Override
    public String toSelector(String text) {
        return text;
    }

    @Override
    public String fromSelector(String text) {
        return text;
    }

}
