/*
 * Menu action that steps back one screen. When the controller allows navigation,
 * NavigatorPane.getRelativeScreen with offset -1 from the screen shown now picks the target, and
 * the controller goes to it by object ID.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.module.ui.NavigatorPane;

import java.awt.event.ActionEvent;

/**
 * Shows the previous screen on the board of the screen shown now.
 */
public class PrevScreenAction extends WBAbstractAction
{
    public PrevScreenAction(WhiteboardContext context)
    {
        super(context, null, "PrevScreenAction");
    }

    public void actionPerformed(ActionEvent e)
    {
        if (!context.getController().canNavigate())
            return;
        ScreenModel target = NavigatorPane.getRelativeScreen(context.getController().getScreen(), -1);
        // A null result from getRelativeScreen leaves the view unchanged.
        if (target != null)
            context.getController().gotoUIScreen(target.getObjectID(), false);
    }
}
