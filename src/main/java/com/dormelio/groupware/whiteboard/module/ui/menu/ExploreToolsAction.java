package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;

import java.awt.event.ActionEvent;

/**
 * Explore Tools: shows the tool navigator of the screen shown now.
 */
public class ExploreToolsAction extends WBAbstractAction
{
    public ExploreToolsAction(WhiteboardContext context, Object housing)
    {
        super(context, housing, "ExploreToolsAction");
    }

    public void actionPerformed(ActionEvent e)
    {
        context.getController().postNavigator(true);
    }
}
