/*
 * A non-modal dialog shows a tree of screens from a whiteboard file that has been read, with the
 * root hidden and the rows expanded at the start, and the user may pick several unrelated screens
 * at once. The Import button is enabled only while something is selected. Pressing it turns the
 * selection into screens, asks an ImportSelectionDialog where to put them, pastes them into the
 * live whiteboard and marks the document as changed. Close disposes the dialog.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.DisplayModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.module.ui.menu.ImportSelectionDialog;
import com.dormelio.util.I18n;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Shows the screens of a whiteboard file that was read (not the live whiteboard); the
 * screens chosen in it are imported where the user says: after, before or below the screen
 * shown now or the screens chosen in the live whiteboard, or at the end of their level.
 */
public class JDOMNavigator extends JDialog
{
    private static I18n i18n = I18n.create(new Object(){});

    private final WhiteboardContext context;
    private final JTree tree;
    private final JButton importButton = new JButton();
    /**
     * Created on the first import and then reused, so later imports open the same dialog again.
     */
    private ImportSelectionDialog importSelectionDialog = null;

    public JDOMNavigator(WhiteboardContext context, String title, DisplayModel treeModel)
    {
        super(context.getFrame(), title, false);
        this.context = context;
        tree = new JTree(treeModel);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        // getRowCount is read on every pass and grows as rows expand, so the loop also reaches the
        // children opened by earlier expansions and the whole tree ends up open.
        for (int i = 0; i < tree.getRowCount(); i++)
            tree.expandRow(i);

        importButton.setText(i18n.getString(StringsProperties.JDOMNAVIGATOR_IMPORT));
        // Starts disabled because nothing is selected yet; the selection listener below keeps it
        // in step with the selection count.
        importButton.setEnabled(false);
        tree.addTreeSelectionListener(new TreeSelectionListener()
        {
            public void valueChanged(TreeSelectionEvent e)
            {
                importButton.setEnabled(tree.getSelectionCount() > 0);
            }
        });
        importButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                importSelection();
            }
        });
        JButton closeButton = new JButton(i18n.getString(StringsProperties.JDOMNAVIGATOR_CLOSE));
        closeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(importButton);
        buttons.add(closeButton);
        getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(300, 420);
        setLocationRelativeTo(context.getFrame());
    }

    /**
     * Asks where the chosen screens go and imports them there.
     */
    private void importSelection()
    {
        // The selected tree paths become nodes and then screens; if this yields null or no
        // screens, nothing is imported and the placement dialog never opens.
        ScreenModel[] screens = ActionUtilities.nodesToScreens(ActionUtilities.pathsToNodes(tree.getSelectionPaths()));
        if (screens == null || screens.length == 0)
            return;
        if (importSelectionDialog == null)
            importSelectionDialog = new ImportSelectionDialog(context, null);
        // The answer is read right after this call: a cancel ends the import, and otherwise the
        // paths and relation it returns decide where the screens are pasted.
        importSelectionDialog.setVisible((TreePath[])null);
        if (importSelectionDialog.isCancelled())
            return;
        ActionUtilities.pasteScreens(importSelectionDialog.getPaths(), context,
            importSelectionDialog.getImportRelation(), screens);
        // The document is marked changed only after a paste has run; a cancelled or empty import
        // leaves the flag as it was.
        context.getBean().setDocumentChanged(true);
    }
}
