/*
 * Menu action that, when fired, asks the context's controller to post the screen navigator,
 * passing true; its text comes from the "ExploreScreensAction" key.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;

import java.awt.event.ActionEvent;

/**
 * Explore Screens: shows the screen explorer.
 */
public class ExploreScreensAction extends WBAbstractAction
{
    public ExploreScreensAction(WhiteboardContext context, Object housing)
    {
        super(context, housing, "ExploreScreensAction");
    }

    public void actionPerformed(ActionEvent e)
    {
        context.getController().postScreenNavigator(true);
    }
}
