/*
 * Accepts whiteboard XML dropped on the canvas and pastes its tools onto the screen the controller
 * shows. isDataValid checks only that screen. objectDropped reads the text into a WhiteboardModel,
 * takes the tools of its first screen and hands them, with the drop point, to
 * ActionUtilities.pasteTools. Every failure ends in a false return rather than a thrown exception.
 */
package com.dormelio.groupware.whiteboard.module.ui.dnd;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.DPoint;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.dataModel.WhiteboardModel;
import com.dormelio.groupware.whiteboard.xml.WhiteboardDataFile;
import com.dormelio.gui.dnd.DropHelperInterface;
import com.dormelio.util.log.LogSupport;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetContext;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Pastes whiteboard XML dropped on the canvas: the tools of the first screen of the
 * document go onto the screen shown, at the drop location.
 */
public class WBToolPasteHelper implements DropHelperInterface
{
    private final WhiteboardContext context;

    public WBToolPasteHelper(WhiteboardContext context)
    {
        this.context = context;
    }

    public boolean isDataValid(Transferable t, DataFlavor flavor, int position, Point location)
    {
        ScreenModel screen = context.getController().getScreen();
        // The data and drop position are not inspected; a drop is accepted whenever there is a
        // shown screen that can be edited and can get new tools.
        return screen != null && screen.isEditable() && screen.canCreate();
    }

    public void updateUI(int action, DropTargetContext dtc, DataFlavor flavor, int position, Point p)
    {
    }

    public boolean objectDropped(Transferable t, DataFlavor flavor, Point cursorLocation, Object dropSource)
    {
        ScreenModel screen = context.getController().getScreen();
        if (screen == null)
            return false;
        try
        {
            String xml = (String)t.getTransferData(flavor);
            WhiteboardDataFile file = new WhiteboardDataFile(context);
            // The text is turned into UTF-8 bytes for the reader, and a failed read leaves the
            // screen untouched.
            if (!file.readDataStream(new ByteArrayInputStream(xml.getBytes("UTF-8"))))
                return false;
            WhiteboardModel model = file.processJDOM(file, context, null);
            if (model == null || model.getChildCount() == 0)
                return false;
            // Only the first screen of the document is used; any further screens are ignored.
            ScreenModel source = (ScreenModel)model.getChildAt(0);
            List<WBNode> tools = new ArrayList<WBNode>();
            for (int i = 0; i < source.getToolCount(); i++)
                tools.add(source.getToolAt(i));
            if (tools.isEmpty())
                return false;
            // A drop without a location passes a null point on to pasteTools.
            DPoint dloc = cursorLocation == null ? null : new DPoint(cursorLocation.x, cursorLocation.y);
            ActionUtilities.pasteTools(screen, context, dloc, tools.toArray(new WBNode[tools.size()]));
            return true;
        }
        catch (Exception ex)
        {
            // Any exception, such as from the transfer data or the cast of the first child, is
            // logged and reported as a failed drop.
            LogSupport.exception(this, "objectDropped", ex, true);
            return false;
        }
    }
}
