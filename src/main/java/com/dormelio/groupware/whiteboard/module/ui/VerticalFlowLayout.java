package com.dormelio.groupware.whiteboard.module.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out the visible components top to bottom, each at its preferred height and the
 * container's width (less the gaps).
 */
public class VerticalFlowLayout implements LayoutManager
{
    private final int hgap;
    private final int vgap;
    private final int border;

    /**
     * @param hgap   space left and right of the components
     * @param vgap   space between the components
     * @param border space above the first and below the last component
     */
    public VerticalFlowLayout(int hgap, int vgap, int border)
    {
        this.hgap = hgap;
        this.vgap = vgap;
        this.border = border;
    }

    public void addLayoutComponent(String name, Component comp)
    {
    }

    public void removeLayoutComponent(Component comp)
    {
    }

    private Dimension size(Container parent, boolean preferred)
    {
        Insets in = parent.getInsets();
        int w = 0;
        int h = 0;
        int n = 0;
        for (Component c : parent.getComponents())
        {
            if (!c.isVisible())
                continue;
            Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
            w = Math.max(w, d.width);
            h += d.height;
            n++;
        }
        if (n > 1)
            h += (n - 1) * vgap;
        return new Dimension(w + 2 * hgap + in.left + in.right, h + 2 * border + in.top + in.bottom);
    }

    public Dimension preferredLayoutSize(Container parent)
    {
        return size(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        return size(parent, false);
    }

    public void layoutContainer(Container parent)
    {
        Insets in = parent.getInsets();
        int x = in.left + hgap;
        int y = in.top + border;
        int w = parent.getWidth() - in.left - in.right - 2 * hgap;
        for (Component c : parent.getComponents())
        {
            if (!c.isVisible())
                continue;
            int h = c.getPreferredSize().height;
            c.setBounds(x, y, w, h);
            y += h + vgap;
        }
    }
}
