/*
 * Menu action that asks for a name in a modal input dialog over the context frame, with a
 * localized prompt, title and default name. It creates a screen group from the answer and then
 * marks the document changed.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.gui.ModalDialog;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * New Screen Group...: asks for a name and adds a screen group with it.
 */
public class NewScreenGroupAction extends WBAbstractAction
{
    public NewScreenGroupAction(WhiteboardContext context, Object housing)
    {
        super(context, housing, "NewScreenGroupAction");
    }

    public void actionPerformed(ActionEvent e)
    {
        String name = ModalDialog.showInputDialog(context.getFrame(),
            i18n.getString(StringsProperties.NEWSCREENGROUPACTION_PROMPT),
            i18n.getString(StringsProperties.NEWSCREENGROUPACTION_TITLE), JOptionPane.QUESTION_MESSAGE,
            i18n.getString(StringsProperties.NEWSCREENGROUPACTION_DEFAULTNAME));
        // A null or all-blank answer creates nothing; otherwise the name is trimmed, so " Notes "
        // becomes "Notes".
        if (name == null || name.trim().length() == 0)
            return;
        ActionUtilities.createScreenGroup(name.trim(), context);
        context.getBean().setDocumentChanged(true);
    }
}
