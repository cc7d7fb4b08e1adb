/*
 * Keeps one shared factory instance plus static helpers that derive a base name, a weight of 700
 * or 400 and a flag word from a font name.
 */
package org.icepdf.core.pobjects.fonts.nfont;

public class NFontFactory
{

    private static NFontFactory instance = new NFontFactory();
    public static NFontFactory getInstance()
    {
        return instance;
    }

    public NFont createFont(String name,
                            int flags, int style, float size)
    {
        return null;
    }

    /**
     * Cuts at the first comma, then at the last hyphen, each only past index 0;
     * "Arial-Bold,Italic" gives "Arial".
     */
    public static String baseName(String name)
    {
        String s = name;
        int i;
        if ((i = s.indexOf(',')) > 0) {
            s = s.substring(0, i);
        }
        if ((i = s.lastIndexOf('-')) > 0) {
            s = s.substring(0, i);
        }
        return s;
    }

    public static int fontWeight(String fontName)
    {
        if (fontName.indexOf("Bold") != -1) {
            return 700;

        } else {
            return 400;
        }
    }

    public static int fontFlags(String fontName)
    {
        int fontFlags;
        fontFlags = 2 << 16;
        fontFlags |= 2;

        return fontFlags;
    }
}
