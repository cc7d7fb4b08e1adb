/*
 * Converts a font sub-attribute into a Swing attribute set with family, size, bold, italic and
 * underline keys.
 */
package com.dormelio.groupware.whiteboard.module.ui.swingsupport.proxies;

import com.dormelio.groupware.whiteboard.attributes.subattributes.FontSubAttribute;
import com.dormelio.groupware.whiteboard.attributes.subattributes.StyleSubAttribute;

import java.awt.Font;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class FontProxy extends StyleProxy
{

    public FontProxy(StyleSubAttribute sa) {
        super(sa);
    }

    public MutableAttributeSet getAttributeSet() {
        MutableAttributeSet attributeSet = new SimpleAttributeSet();
        FontSubAttribute fsa = ((FontSubAttribute) sa);
        // A null name or a size of zero or less leaves that key absent from the set.
        if (fsa.getFontName() != null) StyleConstants.setFontFamily(attributeSet, fsa.getFontName());
        if (fsa.getFontSize() > 0) StyleConstants.setFontSize(attributeSet, fsa.getFontSize());
        // Bold and italic are read as bit flags of the style and are always written, false
        // included. For example, Font.BOLD | Font.ITALIC (3) sets both, and Font.PLAIN (0) sets
        // both to false.
        StyleConstants.setBold(attributeSet, (fsa.getFontStyle() & Font.BOLD) != 0);
        StyleConstants.setItalic(attributeSet, (fsa.getFontStyle() & Font.ITALIC) != 0);
        StyleConstants.setUnderline(attributeSet, fsa.isUnderline());
        return attributeSet;
    }

}
