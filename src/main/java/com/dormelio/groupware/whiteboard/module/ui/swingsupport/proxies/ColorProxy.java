/*
 * Turns a color sub-attribute into a Swing attribute set that holds only a foreground color.
 */
package com.dormelio.groupware.whiteboard.module.ui.swingsupport.proxies;

import com.dormelio.groupware.whiteboard.attributes.subattributes.ColorSubAttribute;
import com.dormelio.groupware.whiteboard.attributes.subattributes.StyleSubAttribute;

import java.awt.Color;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class ColorProxy extends StyleProxy{


    public ColorProxy(StyleSubAttribute sa) {
        super(sa);
    }


    public MutableAttributeSet getAttributeSet() {
        MutableAttributeSet attributeSet = new SimpleAttributeSet();
        // Color(int) keeps only the low 24 RGB bits of getRgba and makes the color opaque, so any
        // alpha byte is lost. A sub-attribute of another type throws ClassCastException here.
        StyleConstants.setForeground(attributeSet, new Color(((ColorSubAttribute)sa).getRgba()));
        return attributeSet;
    }

}
