package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Prints whiteboard screens, one page per screen, each screen scaled to fit the imageable
 * area of the page and centred on it.
 */
public class PrintWhiteboardWriter implements Printable
{
    private final List<ScreenModel> screens;

    /**
     * @param paths the selected screen paths
     * @param depth how many levels of sub-screens are included
     */
    public PrintWhiteboardWriter(TreePath[] paths, int depth)
    {
        screens = SaveProcessor.flattenScreens(
            ActionUtilities.nodesToScreens(FileUtils.createScreensFromPaths(paths)), depth);
    }

    /**
     * @return the number of pages: one per screen
     */
    public int getScreenCount()
    {
        return screens.size();
    }

    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
    {
        if (pageIndex < 0 || pageIndex >= screens.size())
            return NO_SUCH_PAGE;

        BufferedImage image = ImageSaveProcessor.renderScreen(screens.get(pageIndex), null);
        double w = pageFormat.getImageableWidth();
        double h = pageFormat.getImageableHeight();
        double scale = Math.min(w / image.getWidth(), h / image.getHeight());

        Graphics2D g2 = (Graphics2D)graphics.create();
        try
        {
            g2.translate(pageFormat.getImageableX() + (w - image.getWidth() * scale) / 2,
                pageFormat.getImageableY() + (h - image.getHeight() * scale) / 2);
            g2.scale(scale, scale);
            g2.drawImage(image, 0, 0, null);
        }
        finally
        {
            g2.dispose();
        }
        return PAGE_EXISTS;
    }
}
