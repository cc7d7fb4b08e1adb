/*
 * Wraps another CMap and reverses its direction: each toSelector call goes to the wrapped map's
 * fromSelector and each fromSelector call to its toSelector, for both string and single-character
 * codes.
 */
package org.icepdf.core.pobjects.fonts.nfont;

class InverseCMap extends CMap
{
    private CMap cmap;

    public InverseCMap(CMap cmap)
    {
        this.cmap = cmap;
    }

    @Override
    public String toSelector(String code)
    {
        return cmap.fromSelector(code);
    }

    @Override
    public char toSelector(char code)
    {
        return cmap.fromSelector(code);
    }

    @Override
    public String fromSelector(String selector)
    {
        return cmap.toSelector(selector);
    }

    @Override
    public char fromSelector(char selector)
    {
        return cmap.toSelector(selector);
    }
}
