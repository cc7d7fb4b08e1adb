/*
 * Menu action that opens the tool properties dialog by casting the context's controller to
 * ControllerPane and calling its postToolPropertiesDialog.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.module.ui.ControllerPane;

import java.awt.event.ActionEvent;

/**
 * Tool Properties...: shows the tool properties dialog.
 */
public class ToolPropertiesAction extends WBAbstractAction
{
    private ScreenModel screen;

    public ToolPropertiesAction(WhiteboardContext context, Object housing, ScreenModel screen)
    {
        super(context, housing, "ToolPropertiesAction");
        this.screen = screen;
    }

    /**
     * The cast requires the controller to be a ControllerPane; any other controller type throws
     * ClassCastException here.
     */
    public void actionPerformed(ActionEvent e)
    {
        ((ControllerPane)context.getController()).postToolPropertiesDialog();
    }
}
