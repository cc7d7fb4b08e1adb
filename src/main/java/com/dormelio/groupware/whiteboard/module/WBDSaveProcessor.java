package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WhiteboardDataFile;
import com.dormelio.gui.ModalDialog;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Jdom XML based save processor.
 *
 */

public class WBDSaveProcessor extends SaveProcessor {

    /**
     * Non-null only while saveProcessor is running, so endOperation can reach the writer in
     * progress.
     */
    WhiteboardDataFile jdom = null;


    public WBDSaveProcessor(WhiteboardContext context){
        super(context);
    }

    /**
     * Does the saving in this SaveProcessor-instance.
     * <br>This subclass' implementation writes the screens to the file object that was
     * supplied together with this instance. On failure an error dialog is shown and
     * the save error flag is set.
     *
     */
    public void saveProcessor(ProgressUpdate progress) {
        try {
            // Reset first so that a failure from an earlier save does not carry over.
            fileSaveError = false;
            jdom = new WhiteboardDataFile(context);
            jdom.writeData(fileToSave, screensToProcess, progress);
            // The document is marked unchanged only after writeData returns without an exception.
            context.getBean().setDocumentChanged(false);
        } catch (Exception e) {
            // The error dialog is parented to the progress view when that view is a Component, and
            // to the context frame otherwise.
            Component comp = (progress instanceof Component) ?
                    (Component) progress : context.getFrame();
            ModalDialog.showMessageDialog(comp, i18n.getString(
                                                  StringsProperties.WBDSAVEPROCESSOR_ERROR,
                                                  e.getMessage()),
                    i18n.getString(
                            StringsProperties.WBDSAVEPROCESSOR_ERRORTITLE), JOptionPane.ERROR_MESSAGE);
            fileSaveError = true;
        }
        // Cleared after both success and failure, so a later endOperation does nothing.
        jdom = null;
    }


    /**
     * Ends the operation of the data file currently being written, if any.
     */
    public void endOperation(){
        // Does nothing when no save is in progress.
        if(jdom != null)
            jdom.endOperation();
    }

}
