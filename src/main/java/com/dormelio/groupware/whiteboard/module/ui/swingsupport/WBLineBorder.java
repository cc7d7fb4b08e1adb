package com.dormelio.groupware.whiteboard.module.ui.swingsupport;

import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;

import javax.swing.border.LineBorder;

/**
 * The border of a text editor tool's pane: the tool's colour, as thick as its stroke.
 */
public class WBLineBorder extends LineBorder
{
    public WBLineBorder(AbstractToolModel tool)
    {
        super(tool.getColor(), Math.max(1, Math.round(tool.getStroke().getLineWidth())));
    }
}
