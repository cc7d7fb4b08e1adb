package com.dormelio.groupware.whiteboard.module.ui.swingsupport.proxies;

import com.dormelio.groupware.whiteboard.attributes.subattributes.StyleSubAttribute;

import javax.swing.text.MutableAttributeSet;

/**
 * Turns a style sub-attribute of a text tool into Swing text attributes.
 */
public abstract class StyleProxy
{
    protected StyleSubAttribute sa;

    public StyleProxy(StyleSubAttribute sa)
    {
        this.sa = sa;
    }

    /**
     * @return the Swing attributes that show the sub-attribute
     */
    public abstract MutableAttributeSet getAttributeSet();
}
