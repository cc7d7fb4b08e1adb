/*
 * Turns a dropped or pasted transfer into whiteboard tools and pastes them on the current screen.
 * objectDropped reads the data in the given flavor and passes each usable item to addTool. addTool
 * wraps the item in an ExternalDataBean and asks the context to build a tool from a template name.
 * All tools built are then pasted in one call at the cursor, and the context is switched to local
 * select mode. Nothing is pasted unless there is a screen and at least one tool was built.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.dataModel.DPoint;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.util.ExternalDataBean;
import com.dormelio.util.image.ImageMimeUtilities;
import com.dormelio.util.log.LogSupport;

import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns data dropped or pasted on the tool slip into tools on the current screen: image
 * files and images become image tools, other files, text, readers and streams become text
 * editor tools. The tools are pasted at the drop location.
 */
public class PasteClerk
{
    /**
     * The owner that supplies the screen, builds the tools and pastes them; each step of a drop
     * goes through it.
     */
    private final PasteClerkContext clerkContext;

    public PasteClerk(PasteClerkContext clerkContext)
    {
        this.clerkContext = clerkContext;
    }

    /**
     * @return true if at least one tool was pasted
     */
    public boolean objectDropped(Transferable t, DataFlavor flavor, Point cursorLocation, Object dropSource)
    {
        // Without a current screen there is nothing to paste onto, so the transfer data is not
        // even read.
        ScreenModel screen = clerkContext.getScreen();
        if (screen == null || t == null)
            return false;

        // Tools are collected first so that they are pasted together in a single pasteTools call.
        List<AbstractToolModel> tools = new ArrayList<AbstractToolModel>();
        try
        {
            // getTransferData may throw for an unsupported flavor or an I/O failure; the catch
            // below turns that into a false result.
            Object data = t.getTransferData(flavor);
            // A List is handled as a file list: files that ImageMimeUtilities accepts as images
            // get the image tool, other files the text editor tool, and items that are not File
            // are skipped.
            if (data instanceof List)
            {
                for (Object o : (List)data)
                {
                    if (o instanceof File)
                        addTool(tools, ImageMimeUtilities.isValidImageMimeFile((File)o) ? "imagetool"
                            : "texteditortool", screen, o);
                }
            }
            else if (data instanceof Image)
                addTool(tools, "imagetool", screen, data);
            else if (data instanceof Reader || data instanceof InputStream || data instanceof String)
                addTool(tools, "texteditortool", screen, data);
        }
        catch (Exception ex)
        {
            // Any failure discards the tools already built, so a half-read drop pastes nothing.
            LogSupport.exception(this, "objectDropped", ex, true);
            return false;
        }

        // Also reached when the data is of none of the handled types or the context built no tool
        // for it.
        if (tools.isEmpty())
            return false;

        // With no cursor location the tools are pasted at (0, 0); otherwise the integer pixel
        // position becomes a DPoint.
        DPoint dloc = cursorLocation == null ? new DPoint(0, 0)
            : new DPoint(cursorLocation.x, cursorLocation.y);
        clerkContext.pasteTools(screen, dloc, tools.toArray(new WBNode[tools.size()]));
        // Only reached after a paste has been made.
        clerkContext.setLocalSelectMode();
        return true;
    }

    /**
     * A null tool from the context is skipped, so an unknown template name or unusable data only
     * leaves the list shorter.
     */
    private void addTool(List<AbstractToolModel> tools, String name, ScreenModel screen, Object data)
    {
        ExternalDataBean toolData = new ExternalDataBean();
        toolData.setData(data);
        AbstractToolModel tool = clerkContext.getToolByName(name, screen, toolData);
        if (tool != null)
            tools.add(tool);
    }
}
