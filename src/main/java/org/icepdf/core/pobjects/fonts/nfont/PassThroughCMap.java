/*
 * Identity CMap in which both string and char conversions, in each direction, return their
 * argument unchanged.
 */
package org.icepdf.core.pobjects.fonts.nfont;

class PassThroughCMap extends CMap {

    @Override
    public String toSelector(String text) {
        return text;
    }

    @Override
    public char toSelector(char character) {
        return character;
    }

    @Override
    public String fromSelector(String text) {
        return text;
    }

    @Override
    public char fromSelector(char selected) {
        return selected;
    }

}
