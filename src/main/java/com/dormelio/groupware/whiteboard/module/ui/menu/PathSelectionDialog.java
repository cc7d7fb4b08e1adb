/*
 * Dialog that lets the user pick which screens an operation covers and whether the screens below
 * them come along. setVisible(TreePath[], int) rebuilds the tree from the data model, preselects
 * screens matching the given paths, saves the current choices and shows the dialog. OK runs
 * accept, which turns the choice into paths and a depth; Cancel and closing leave cancelled true.
 * Callers then read isCancelled, getPaths and getDepth. Subclasses may add panels above the screen
 * choice with addUserPanel and hide the extent part with setDepthNeeded.
 */
package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.DisplayModel;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.module.ui.DisplayUtilities;
import com.dormelio.util.I18n;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Asks which screens an action works on (export, print, import): all screens, the screen
 * shown now, or the screens chosen in a tree; and whether the screens below them are
 * included (the extent). {@link #getPaths} gives paths of DisplayNodes whose peers are the
 * screens, {@link #getDepth} the depth (Integer.MAX_VALUE for all levels, 0 for none).
 */
public class PathSelectionDialog extends JDialog
{
    /**
     * Static, so every dialog of this class shares one I18n instance.
     */
    protected static I18n i18n = I18n.create(new Object(){});

    protected WhiteboardContext context;
    protected int selectionMode;
    protected JPanel dialogPanel = new JPanel();
    protected JPanel selectPanel = new JPanel(new BorderLayout());
    protected JPanel extentPanel = new JPanel(new GridLayout(0, 1));
    /**
     * Holds the subclass panels added with addUserPanel, stacked vertically above the screen
     * choice.
     */
    private final JPanel userPanels = new JPanel();

    private final JRadioButton allButton = new JRadioButton();
    private final JRadioButton currentButton = new JRadioButton();
    private final JRadioButton chosenButton = new JRadioButton();
    private final JCheckBox subScreensBox = new JCheckBox();
    private final JTree tree = new JTree();

    /**
     * Reset to true each time the dialog is shown, and only accept sets it false, so closing the
     * window counts as cancel.
     */
    private boolean cancelled = true;
    /**
     * When false, accept reports full depth whatever the check box says.
     */
    private boolean depthNeeded = true;
    /**
     * Null until the first accept; afterwards the array accept built, which may be empty.
     */
    private TreePath[] paths = null;
    /**
     * Integer.MAX_VALUE means all levels below each chosen screen and 0 none; accept sets only
     * these two values.
     */
    private int depth = Integer.MAX_VALUE;

    /**
     * 0 for all screens, 1 for the screen shown now, 2 for chosen screens; written by saveSettings
     * and read by restoreSettings.
     */
    private int savedChoice = 0;
    private boolean savedSubScreens = true;

    /**
     * @param context          the whiteboard context
     * @param selectionMode    1 to choose screens to write, 2 to choose where to import
     * @param modal            true for a modal dialog
     * @param allowAllScreens  true to offer "all screens"
     * @param allowCurrent     true to offer "the screen shown now"
     */
    public PathSelectionDialog(WhiteboardContext context, int selectionMode, boolean modal,
        boolean allowAllScreens, boolean allowCurrent)
    {
        super(context.getFrame(), i18n.getString(StringsProperties.PATHSELECTIONDIALOG_TITLE), modal);
        this.context = context;
        this.selectionMode = selectionMode;

        ButtonGroup group = new ButtonGroup();
        allButton.setText(i18n.getString(StringsProperties.PATHSELECTIONDIALOG_ALLSCREENS));
        currentButton.setText(i18n.getString(StringsProperties.PATHSELECTIONDIALOG_CURRENTSCREEN));
        chosenButton.setText(i18n.getString(StringsProperties.PATHSELECTIONDIALOG_CHOSENSCREENS));
        group.add(allButton);
        group.add(currentButton);
        group.add(chosenButton);
        // Hidden buttons stay in the group; the next line preselects the first offered choice:
        // all, else current, else chosen, and the chosen button is never hidden.
        allButton.setVisible(allowAllScreens);
        currentButton.setVisible(allowCurrent);
        (allowAllScreens ? allButton : allowCurrent ? currentButton : chosenButton).setSelected(true);

        JPanel choices = new JPanel(new GridLayout(0, 1));
        choices.add(allButton);
        choices.add(currentButton);
        choices.add(chosenButton);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        // Several unrelated screens may be selected together.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        // The tree takes input only while "chosen screens" is selected; the listener below keeps
        // that in step with the radio buttons.
        tree.setEnabled(chosenButton.isSelected());
        ActionListener choiceListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                tree.setEnabled(chosenButton.isSelected());
            }
        };
        allButton.addActionListener(choiceListener);
        currentButton.addActionListener(choiceListener);
        chosenButton.addActionListener(choiceListener);
        JScrollPane treeScroller = new JScrollPane(tree);
        treeScroller.setPreferredSize(new java.awt.Dimension(260, 200));
        selectPanel.setBorder(new TitledBorder(i18n.getString(StringsProperties.PATHSELECTIONDIALOG_SCREENSBORDER)));
        selectPanel.add(choices, BorderLayout.NORTH);
        selectPanel.add(treeScroller, BorderLayout.CENTER);

        subScreensBox.setText(i18n.getString(StringsProperties.PATHSELECTIONDIALOG_SUBSCREENS));
        subScreensBox.setSelected(true);
        extentPanel.setBorder(new TitledBorder(i18n.getString(StringsProperties.PATHSELECTIONDIALOG_EXTENTBORDER)));
        extentPanel.add(subScreensBox);

        userPanels.setLayout(new BoxLayout(userPanels, BoxLayout.Y_AXIS));

        JButton ok = new JButton(i18n.getString(StringsProperties.PATHSELECTIONDIALOG_OK));
        JButton cancel = new JButton(i18n.getString(StringsProperties.PATHSELECTIONDIALOG_CANCEL));
        ok.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                accept();
            }
        });
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Hides without touching paths or depth, so getPaths and getDepth still return the
                // results of the previous accept.
                cancelled = true;
                PathSelectionDialog.super.setVisible(false);
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        // Pressing Enter in the dialog activates OK.
        getRootPane().setDefaultButton(ok);

        dialogPanel.setLayout(new BoxLayout(dialogPanel, BoxLayout.Y_AXIS));
        dialogPanel.setBorder(new EmptyBorder(8, 8, 8, 8));
        dialogPanel.add(userPanels);
        dialogPanel.add(selectPanel);
        dialogPanel.add(extentPanel);
        getContentPane().add(dialogPanel, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Closing the window only hides it; because cancelled was set true before showing, this
        // reads as cancel.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
    }

    /**
     * Adds a panel of a subclass at the top of the dialog.
     */
    protected void addUserPanel(JPanel panel, int index)
    {
        // Clamps the index to the panel count, so an index past the end appends; e.g. index 5 with
        // two panels inserts at position 2.
        userPanels.add(panel, Math.min(index, userPanels.getComponentCount()));
    }

    public void setDepthNeeded(boolean depthNeeded)
    {
        this.depthNeeded = depthNeeded;
        // Hides the extent panel and, through depthNeeded, makes accept report Integer.MAX_VALUE.
        extentPanel.setVisible(depthNeeded);
    }

    /**
     * Shows the dialog with the given paths chosen (or none) and waits for the answer.
     */
    public void setVisible(TreePath[] paths, int depth)
    {
        // The tree model is rebuilt on each showing, so it reflects the screens as they are at
        // that moment.
        DisplayModel model = DisplayUtilities.createScreenTreeModel(context.getDataModel().getRoot(), context);
        tree.setModel(model);
        // Expanding row i adds its children as new rows, and getRowCount is read again on each
        // pass, so every level ends up expanded.
        for (int i = 0; i < tree.getRowCount(); i++)
            tree.expandRow(i);
        // Given paths switch to "chosen screens" and select the matching nodes; null or empty
        // paths keep the current radio choice.
        if (paths != null && paths.length > 0)
        {
            chosenButton.setSelected(true);
            tree.setEnabled(true);
            for (TreePath p : paths)
                selectPeer(model, ((DisplayNode)p.getLastPathComponent()).whiteboardPeer());
        }
        // Any positive depth checks the box; 0 or a negative depth clears it.
        subScreensBox.setSelected(depth > 0);
        // Reset before showing so that only an OK press during this showing turns it false.
        cancelled = true;
        // The choices as they stand when shown are saved, so restoreSettings can bring them back
        // later.
        saveSettings();
        pack();
        setLocationRelativeTo(getOwner());
        // Calls the inherited setVisible(boolean), not this overload; for a modal dialog it
        // returns only after the dialog is hidden.
        setVisible(true);
    }

    private void selectPeer(DisplayModel model, WBNode peer)
    {
        // Peers are compared by identity, so nodes of the fresh model match paths built on another
        // model; every matching node is selected, not just the first.
        for (Enumeration e = ((DisplayNode)model.getRoot()).breadthFirstEnumeration(); e.hasMoreElements();)
        {
            DisplayNode n = (DisplayNode)e.nextElement();
            if (n.whiteboardPeer() == peer)
                tree.addSelectionPath(new TreePath(n.getPath()));
        }
    }

    private void accept()
    {
        DisplayModel model = (DisplayModel)tree.getModel();
        List<TreePath> list = new ArrayList<TreePath>();
        // Walks the whole tree breadth-first, so the top screens are collected level by level in
        // tree order, across all boards.
        if (allButton.isSelected())
        {
            DisplayNode root = (DisplayNode)model.getRoot();
            for (Enumeration e = root.breadthFirstEnumeration(); e.hasMoreElements();)
            {
                DisplayNode n = (DisplayNode)e.nextElement();
                // the screens right below a board's root
                if (n.whiteboardPeer() instanceof ScreenModel && !(n.whiteboardPeer() instanceof ScreenRoot)
                    && n.getParent() instanceof DisplayNode
                    && ((DisplayNode)n.getParent()).whiteboardPeer() instanceof ScreenRoot)
                    list.add(new TreePath(n.getPath()));
            }
        }
        else if (currentButton.isSelected())
        {
            // The path is a single new node wrapping the screen, not a node from the tree; nothing
            // is added if no screen is shown.
            ScreenModel current = context.getController().getScreen();
            if (current != null)
            {
                DisplayNode n = new DisplayNode();
                n.setUserObject(current);
                list.add(new TreePath(n));
            }
        }
        else if (tree.getSelectionPaths() != null)
        {
            // Selected paths are used as they are, so they may end in any node, including a board
            // root.
            for (TreePath p : tree.getSelectionPaths())
                list.add(p);
        }
        // The result may be an empty array, e.g. "current" with no screen shown or "chosen" with
        // nothing selected, but it is never null after accept.
        paths = list.toArray(new TreePath[list.size()]);
        // With the extent panel hidden, the check box is ignored and the dialog reports all
        // levels.
        depth = (!depthNeeded || subScreensBox.isSelected()) ? Integer.MAX_VALUE : 0;
        cancelled = false;
        super.setVisible(false);
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    public TreePath[] getPaths()
    {
        return paths;
    }

    public int getDepth()
    {
        return depth;
    }

    public void saveSettings()
    {
        // Encodes the radio choice as 0 (all), 1 (current) or 2 (chosen) for restoreSettings.
        savedChoice = allButton.isSelected() ? 0 : currentButton.isSelected() ? 1 : 2;
        savedSubScreens = subScreensBox.isSelected();
    }

    /**
     * Puts back the last saved choice and check box and syncs the tree's enabled state, which
     * setSelected does not do because the choice listener reacts only to action events.
     */
    public void restoreSettings()
    {
        (savedChoice == 0 ? allButton : savedChoice == 1 ? currentButton : chosenButton).setSelected(true);
        tree.setEnabled(chosenButton.isSelected());
        subScreensBox.setSelected(savedSubScreens);
    }
}
