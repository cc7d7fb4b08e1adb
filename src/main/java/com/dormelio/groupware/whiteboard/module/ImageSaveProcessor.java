package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.gui.ModalDialog;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

/**
 * Save processor that writes each selected screen as a PNG image. One screen goes to the
 * chosen file; several go to name_1.png, name_2.png ... beside it.
 */
public class ImageSaveProcessor extends SaveProcessor
{
    private volatile boolean canceled = false;

    public ImageSaveProcessor(WhiteboardContext context)
    {
        super(context);
    }

    public void saveProcessor(ProgressUpdate progress)
    {
        fileSaveError = false;
        canceled = false;
        try {
            List<ScreenModel> screens = flattenScreens(screensToProcess, depth);
            if (progress != null)
                progress.setMaximum(screens.size());
            for (int i = 0; i < screens.size() && !canceled; i++) {
                File file = screens.size() == 1 ? fileToSave : numberedFile(fileToSave, i + 1);
                BufferedImage image = renderScreen(screens.get(i), null);
                if (!ImageIO.write(image, "png", file))
                    throw new java.io.IOException(file.getPath());
                if (progress != null)
                    progress.setValue(i + 1);
            }
        }
        catch (Exception ex) {
            Component comp = (progress instanceof Component) ? (Component)progress : context.getFrame();
            ModalDialog.showMessageDialog(comp,
                i18n.getString(StringsProperties.IMAGESAVEPROCESSOR_ERROR, ex.getMessage()),
                i18n.getString(StringsProperties.IMAGESAVEPROCESSOR_ERRORTITLE),
                JOptionPane.ERROR_MESSAGE);
            fileSaveError = true;
        }
    }

    public void endOperation()
    {
        canceled = true;
    }

    /**
     * Draws a screen's tools on a white page of the screen's size.
     * @param screen the screen
     * @param progress advanced by one for each tool, or null
     * @return the image
     */
    public static BufferedImage renderScreen(ScreenModel screen, ProgressUpdate progress)
    {
        java.awt.Dimension size = screen.getScreenSize();
        return com.dormelio.groupware.whiteboard.dataModel.ImageWriterGraphics.processToolToImage(
            null, screen.iterateTools(), 0, 0, Math.max(1, size.width), Math.max(1, size.height),
            true, null, progress);
    }

    /**
     * @return the file with "_n" put before its extension
     */
    static File numberedFile(File file, int n)
    {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        return new File(file.getParentFile(), base + "_" + n + ext);
    }
}
