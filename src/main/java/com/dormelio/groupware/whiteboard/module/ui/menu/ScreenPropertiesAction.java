/*
 * Menu action that edits the name and size of the selected screens. actionPerformed turns the
 * stored tree paths into screens, drops nulls and screen roots, and shows a modal EasyDialog with
 * a name field and a ScreenSizePanel filled with each screen's current size. The name field is
 * visible only when exactly one screen remains. After OK, it applies the changes while holding the
 * data model's lock; if anything changed, it asks the controller to process the scale change and
 * marks the document changed.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.module.ui.ScreenSizePanel;
import com.dormelio.groupware.whiteboard.module.ui.ScreenSizePanelListener;
import com.dormelio.gui.component.EasyDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

/**
 * Screen Properties...: the name (of a single screen) and the size of the selected screens.
 */
public class ScreenPropertiesAction extends WBAbstractAction
{
    private TreePath[] paths;

    public ScreenPropertiesAction(WhiteboardContext context, Object housing, TreePath[] paths)
    {
        super(context, housing, "ScreenPropertiesAction");
        setPaths(paths);
    }

    public void setPaths(TreePath[] paths)
    {
        this.paths = paths;
    }

    public void actionPerformed(ActionEvent e)
    {
        ScreenModel[] all = ActionUtilities.nodesToScreens(ActionUtilities.pathsToNodes(paths));
        final List<ScreenModel> screens = new ArrayList<ScreenModel>();
        // Drops null entries and ScreenRoot peers; a null array also leaves the list empty, and an
        // empty list ends the action without a dialog.
        for (int i = 0; all != null && i < all.length; i++)
            if (all[i] != null && !(all[i] instanceof ScreenRoot))
                screens.add(all[i]);
        if (screens.isEmpty())
            return;

        final EasyDialog dialog = new EasyDialog(context.getFrame(),
            i18n.getString(StringsProperties.SCREENPROPERTIESACTION_TITLE), true);
        final JButton ok = dialog.makeButton(i18n.getString(StringsProperties.SCREENPROPERTIESACTION_OK));
        // Any change the panel reports enables the OK button.
        final ScreenSizePanel sizePanel = new ScreenSizePanel(context, new ScreenSizePanelListener()
        {
            public void onScreenSizePanelChange()
            {
                ok.setEnabled(true);
            }
        }, 4200, 4200);
        // The panel gets one size per screen, in the same order as the list.
        Dimension[] sizes = new Dimension[screens.size()];
        for (int i = 0; i < sizes.length; i++)
            sizes[i] = screens.get(i).getScreenSize();
        sizePanel.populateScreenSize(sizes);

        JTextField nameField = new JTextField(screens.get(0).getScreenName(), 24);
        JPanel namePanel = new JPanel(new BorderLayout(6, 0));
        namePanel.add(new JLabel(i18n.getString(StringsProperties.SCREENPROPERTIESACTION_NAME)), BorderLayout.WEST);
        namePanel.add(nameField, BorderLayout.CENTER);
        // With several screens the name row is hidden, and its field, which holds the first
        // screen's name, is ignored below.
        namePanel.setVisible(screens.size() == 1);

        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.add(namePanel, BorderLayout.NORTH);
        content.add(sizePanel, BorderLayout.CENTER);
        dialog.setContent(content);
        dialog.addActionButton(ok, true);
        dialog.addCancelButton(dialog.makeButton(0));
        dialog.pack();
        dialog.setVisible(true);
        // Cancel leaves every screen untouched.
        if (dialog.wasCanceled())
            return;

        // Holding the data model's monitor keeps other code that synchronizes on the same model
        // from running between the name and size updates.
        synchronized (context.getDataModel())
        {
            boolean changed = false;
            String name = nameField.getText().trim();
            // The name is applied only for a single screen, only when it is non-blank after
            // trimming, and only when it differs; e.g. " Intro " for a screen named "Intro"
            // changes nothing.
            if (screens.size() == 1 && name.length() > 0 && !name.equals(screens.get(0).getScreenName()))
            {
                screens.get(0).setScreenNameLocal(name);
                context.getController().screenNameChanged(screens.get(0));
                changed = true;
            }
            for (ScreenModel screen : screens)
            {
                // If the panel reports invalid input, no size is set; otherwise getSize receives
                // the screen's own current size, and a null result leaves that screen as it is.
                Dimension size = sizePanel.isSizeValid() ? sizePanel.getSize(screen.getScreenSize()) : null;
                if (size != null)
                {
                    screen.setScreenSize(size);
                    changed = true;
                }
            }
            if (changed)
            {
                context.getController().processScaleChange();
                context.getBean().setDocumentChanged(true);
            }
        }
    }
}
