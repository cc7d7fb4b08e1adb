package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.dataModel.DPoint;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.util.ExternalDataBean;

/**
 * What the paste clerk asks of the tool slip that owns it.
 */
public interface PasteClerkContext
{
    /**
     * @return the screen shown now
     */
    public ScreenModel getScreen();

    /**
     * Makes a tool from a template name, filled with dropped data.
     */
    public AbstractToolModel getToolByName(String toolName, ScreenModel screen, ExternalDataBean toolData);

    public void pasteTools(ScreenModel screen, DPoint dloc, WBNode[] dataNodes);

    public void setLocalSelectMode();
}
