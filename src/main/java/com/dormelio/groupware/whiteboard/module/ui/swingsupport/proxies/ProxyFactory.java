package com.dormelio.groupware.whiteboard.module.ui.swingsupport.proxies;

import com.dormelio.groupware.whiteboard.attributes.subattributes.ColorSubAttribute;
import com.dormelio.groupware.whiteboard.attributes.subattributes.FontSubAttribute;
import com.dormelio.groupware.whiteboard.attributes.subattributes.SmileySubAttribute;
import com.dormelio.groupware.whiteboard.attributes.subattributes.StyleSubAttribute;

/**
 * Gives the proxy for a style sub-attribute: colour, font or smiley.
 */
public class ProxyFactory
{
    private ProxyFactory()
    {
    }

    /**
     * @return the proxy, or null for a sub-attribute of another kind
     */
    public static StyleProxy getProxy(StyleSubAttribute sa)
    {
        if (sa instanceof ColorSubAttribute)
            return new ColorProxy(sa);
        if (sa instanceof FontSubAttribute)
            return new FontProxy(sa);
        if (sa instanceof SmileySubAttribute)
            return new SmileyProxy(sa);
        return null;
    }
}
