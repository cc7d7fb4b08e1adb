/*
 * Writes the screens selected by the base SaveProcessor to a PDF at fileToSave, titled with the
 * whiteboard frame's title. Any exception is shown in an error dialog and sets fileSaveError. The
 * writer is always closed and then dropped, so endOperation reaches a writer only while a save is
 * running.
 */
package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.module.pdf.PDFWhiteboardWriter;
import com.dormelio.gui.GuiUtils;
import com.dormelio.gui.ModalDialog;

import java.awt.Component;

import javax.swing.JOptionPane;

public class PDFSaveProcessor extends SaveProcessor
{
    /**
     * Holds the active writer so endOperation can forward to it; it is null before and after each
     * save.
     */
    PDFWhiteboardWriter pdf = null;

    public PDFSaveProcessor(WhiteboardContext context)
    {
        super(context);
    }

    public void saveProcessor(ProgressUpdate progress)
    {
        try {
            fileSaveError = false;
            pdf = new PDFWhiteboardWriter(fileToSave.getAbsolutePath());

            // set attributes here
            pdf.setTitle(GuiUtils.getFrame((WhiteboardBean) context.getBean()).getTitle());

            pdf.writePdf(screensToProcess, depth, progress);
        }
        catch (Exception ex) {
            // The error dialog is placed over the progress UI when that is a Component, otherwise
            // over the context frame.
            Component comp =
                progress instanceof Component ? (Component)progress : context
                    .getFrame();
            ModalDialog.showMessageDialog(comp, i18n.getString(
                StringsProperties.PDFSAVEPROCESSOR_ERROR, ex
                    .getMessage()),
                i18n.getString(StringsProperties.PDFSAVEPROCESSOR_ERRORTITLE),
                JOptionPane.ERROR_MESSAGE);
            fileSaveError = true;
        }
        finally {
            if (pdf != null)
                pdf.closePDF();
        }

        // Clearing the field after the finally block makes later endOperation calls do nothing.
        pdf = null;
    }

    public void endOperation() {
        if (pdf != null)
            pdf.endOperation();
    }
}
