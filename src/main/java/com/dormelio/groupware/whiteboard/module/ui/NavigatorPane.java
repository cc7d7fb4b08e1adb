/*
 * A navigation strip keeps its buttons and labels in step with the screen shown. A change of
 * screen, enablement, access or position setting, and any screen added to or removed from the data
 * model, runs evaluateScreenChange. That call enables previous and next only where a neighbour
 * exists, writes the position and rebuilds an open explorer tree. Relative moves use a depth-first
 * list of the screens under the shown screen's root, built afresh on each call, and are handed to
 * the NavigationListener rather than made here. The explorer dialog and its popup are created only
 * when first needed and are kept in fields.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.DataModelListener;
import com.dormelio.groupware.whiteboard.dataModel.DisplayModel;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.interfaces.ACLList;
import com.dormelio.groupware.whiteboard.module.ui.menu.ImportReplaceScreenAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.ImportToNavAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.NavPasteAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.WBAbstractAction;
import com.dormelio.util.I18n;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * The navigation strip above the canvas: previous and next screen, the path of the screen
 * shown with its position ("2 of 5", kept up to date as screens come and go), and the screen
 * explorer, a window with the tree of screens in which choosing a screen shows it and whose
 * menu copies, cuts and pastes the chosen screens, imports a whiteboard file or replaces the
 * chosen screens with one.
 */
public class NavigatorPane extends JPanel implements MouseListener
{
    private static I18n i18n = I18n.create(new Object(){});

    private final WhiteboardContext context;
    private final NavigationListener listener;
    private ControllerPaneMouseAdapter controllerPaneAdapter = null;

    private final JButton prevButton = new JButton();
    private final JButton nextButton = new JButton();
    private final JLabel titleLabel = new JLabel();
    private final JLabel positionLabel = new JLabel();
    private final JToggleButton explorerButton = new JToggleButton();

    /**
     * Set by setCurrentScreen; while it is null, evaluateScreenChange falls back to the
     * controller's screen.
     */
    private ScreenModel currentScreen = null;
    /**
     * These three flags and the panel's own enabled state must all be true before any button is
     * enabled.
     */
    private boolean navigationEnabled = true;
    private boolean whiteboardAccessible = true;
    private boolean showPositionOfText = true;

    /**
     * The explorer dialog, its tree and the popup stay null until first needed; the dialog is
     * hidden rather than disposed, so later openings reuse it.
     */
    private JDialog explorer = null;
    private JTree explorerTree = null;
    private JPopupMenu popup = null;

    public NavigatorPane(WhiteboardContext context, NavigationListener listener)
    {
        super(new BorderLayout());
        this.context = context;
        this.listener = listener;

        prevButton.setText(i18n.getString(StringsProperties.NAVIGATORPANE_PREVIOUS));
        prevButton.setToolTipText(i18n.getString(StringsProperties.NAVIGATORPANE_PREVIOUSTIP));
        nextButton.setText(i18n.getString(StringsProperties.NAVIGATORPANE_NEXT));
        nextButton.setToolTipText(i18n.getString(StringsProperties.NAVIGATORPANE_NEXTTIP));
        explorerButton.setText(i18n.getString(StringsProperties.NAVIGATORPANE_EXPLORER));
        explorerButton.setToolTipText(i18n.getString(StringsProperties.NAVIGATORPANE_EXPLORERTIP));
        // Not focusable, so a click on them does not pull keyboard focus into the strip.
        prevButton.setFocusable(false);
        nextButton.setFocusable(false);
        explorerButton.setFocusable(false);

        prevButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                gotoRelative(-1);
            }
        });
        nextButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                gotoRelative(1);
            }
        });
        explorerButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The toggle's new selected state decides whether the explorer is shown or hidden.
                postScreenExplorer(explorerButton.isSelected());
            }
        });

        JPanel west = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
        west.setOpaque(false);
        west.add(prevButton);
        west.add(nextButton);
        west.add(explorerButton);
        JPanel center = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 6));
        center.setOpaque(false);
        center.add(titleLabel);
        center.add(positionLabel);
        add(west, BorderLayout.WEST);
        add(center, BorderLayout.CENTER);

        // Screens added or removed change the position text and the buttons.
        context.getDataModel().addDataModelListener(new DataModelListener()
        {
            public void nodeAdded(WBNode addedNode, WBNode parentNode)
            {
                // Only screen nodes change the position; other nodes added or removed are ignored.
                if (addedNode instanceof ScreenModel)
                    evaluateLater();
            }

            public void nodeRemoved(WBNode removedNode, int removedIndex, WBNode parentNode)
            {
                if (removedNode instanceof ScreenModel)
                    evaluateLater();
            }
        });
    }

    /**
     * The update is queued with invokeLater, so it runs on the Swing event thread after the
     * listener call that triggered it has returned.
     */
    private void evaluateLater()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                evaluateScreenChange();
            }
        });
    }

    public void registerControllerPaneAdapter(ControllerPaneMouseAdapter adapter)
    {
        controllerPaneAdapter = adapter;
    }

    /**
     * @return the screens below a root, depth first, in their order on the board
     */
    public static List<ScreenModel> listScreens(ScreenModel root)
    {
        // The root itself is left out: for a root holding A (which holds A1) and B, the list is A,
        // A1, B.
        List<ScreenModel> list = new ArrayList<ScreenModel>();
        addScreens(list, root);
        return list;
    }

    private static void addScreens(List<ScreenModel> list, ScreenModel parent)
    {
        // A child that is not a ScreenModel is skipped together with everything below it.
        for (int i = 0; i < parent.getScreenCount(); i++)
        {
            WBNode node = parent.getScreenAt(i);
            if (node instanceof ScreenModel)
            {
                list.add((ScreenModel)node);
                addScreens(list, (ScreenModel)node);
            }
        }
    }

    /**
     * @param screen a screen
     * @param offset -1 for the previous screen, 1 for the next
     * @return the screen that far from the given one on its board, or null
     */
    public static ScreenModel getRelativeScreen(ScreenModel screen, int offset)
    {
        // The result is null for a null screen, a screen without a root, a screen missing from its
        // root's list, or a step past either end.
        if (screen == null || screen.getRoot() == null)
            return null;
        List<ScreenModel> screens = listScreens(screen.getRoot());
        int ix = screens.indexOf(screen);
        if (ix < 0)
            return null;
        // With A, A1, B and A1 shown, offset 1 gives index 2, which is B, and -1 gives A; offset 1
        // from B gives 3, which is out of range, so the result is null.
        ix += offset;
        return (ix >= 0 && ix < screens.size()) ? screens.get(ix) : null;
    }

    private void gotoRelative(int offset)
    {
        if (!navigationEnabled)
            return;
        // The step starts from the controller's screen, not from the currentScreen field; at the
        // first or last screen no move is made.
        ScreenModel target = getRelativeScreen(context.getController().getScreen(), offset);
        if (target != null)
            listener.onGotoScreen(target.getObjectID());
        // Focus returns to the controller even when there was no screen to move to.
        context.getController().requestFocus();
    }

    public void setCurrentScreen(ScreenModel screen)
    {
        currentScreen = screen;
        setTitlePath(screen);
        evaluateScreenChange();
    }

    /**
     * Shows the names of the screen and the screens above it.
     */
    public void setTitlePath(ScreenModel screen)
    {
        StringBuilder b = new StringBuilder();
        // Walks up the parents, stopping at the ScreenRoot or at the first parent that is not a
        // screen, and prepends each name; Intro below Part 1 reads "Part 1 / Intro". A null screen
        // leaves the label empty.
        for (WBNode n = screen; n instanceof ScreenModel && !(n instanceof ScreenRoot); n = n.getParent())
            b.insert(0, b.length() == 0 ? ((ScreenModel)n).getScreenName()
                : ((ScreenModel)n).getScreenName() + " / ");
        titleLabel.setText(b.toString());
    }

    /**
     * Brings the buttons and the position text in line with the screen shown.
     */
    public void evaluateScreenChange()
    {
        ScreenModel screen = currentScreen != null ? currentScreen : context.getController().getScreen();
        boolean enabled = isEnabled() && navigationEnabled && whiteboardAccessible;
        // Previous is enabled only when a screen comes before this one in the depth-first list,
        // and next only when one comes after it, so the first screen has previous disabled.
        prevButton.setEnabled(enabled && getRelativeScreen(screen, -1) != null);
        nextButton.setEnabled(enabled && getRelativeScreen(screen, 1) != null);
        // The explorer button does not depend on neighbours, so it stays enabled even when the
        // board has a single screen.
        explorerButton.setEnabled(enabled);
        if (screen != null && screen.getRoot() != null && showPositionOfText)
        {
            List<ScreenModel> screens = listScreens(screen.getRoot());
            // The position is the 1-based index and the total, so the third of seven screens gives
            // 3 and 7; a screen missing from the list would show 0.
            positionLabel.setText(i18n.getString(StringsProperties.NAVIGATORPANE_POSITION,
                Integer.valueOf(screens.indexOf(screen) + 1), Integer.valueOf(screens.size())));
        }
        else
            positionLabel.setText("");
        // An open explorer is rebuilt so that it shows added or removed screens; a hidden one is
        // refreshed when it is next shown.
        if (explorer != null && explorer.isVisible())
            refreshExplorer();
    }

    /**
     * Re-evaluates after the visibility of screens below the given list changed.
     */
    public void evaluateVisible(ACLList parent)
    {
        evaluateScreenChange();
    }

    public void setEnabled(boolean enabled)
    {
        // The Swing enabled state is set first because evaluateScreenChange reads it through
        // isEnabled.
        super.setEnabled(enabled);
        evaluateScreenChange();
    }

    public void setWhiteboardAccessible(boolean whiteboardAccessible)
    {
        this.whiteboardAccessible = whiteboardAccessible;
        evaluateScreenChange();
    }

    public void enableNavigation(boolean canNavigate)
    {
        navigationEnabled = canNavigate;
        evaluateScreenChange();
    }

    public void enablePositionOfText(boolean showPositionOfText)
    {
        this.showPositionOfText = showPositionOfText;
        // The label is hidden so that it takes no room, and evaluateScreenChange then clears its
        // text.
        positionLabel.setVisible(showPositionOfText);
        evaluateScreenChange();
    }

    /**
     * Page Up and Page Down go to the previous and next screen.
     */
    public void keyEvent(KeyEvent e)
    {
        // Only key presses count; releases and typed events pass through unconsumed.
        if (e.getID() != KeyEvent.KEY_PRESSED)
            return;
        if (e.getKeyCode() == KeyEvent.VK_PAGE_UP)
        {
            gotoRelative(-1);
            // The key is consumed even when no move was possible, so other handlers do not act on
            // it as well.
            e.consume();
        }
        else if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN)
        {
            gotoRelative(1);
            e.consume();
        }
    }

    public void cancelPopup()
    {
        // Hides the popup and drops it, so the next showExplorerPopup builds a fresh one; nothing
        // happens when no popup is open.
        if (popup != null)
        {
            popup.setVisible(false);
            popup = null;
        }
    }

    // Screen explorer

    public boolean getPostScreenExplorer()
    {
        // True only while the explorer exists and is showing; closing its window also clears the
        // toggle.
        return explorer != null && explorer.isVisible();
    }

    public void postScreenExplorer(boolean post)
    {
        // The toggle is set here as well, so calls from outside the button leave it showing the
        // right state.
        explorerButton.setSelected(post);
        if (!post)
        {
            if (explorer != null)
                explorer.setVisible(false);
            return;
        }
        // The dialog is built only once; later calls just refresh its tree and show it.
        if (explorer == null)
        {
            explorer = new JDialog(context.getFrame(), i18n.getString(StringsProperties.NAVIGATORPANE_EXPLORERTITLE), false);
            explorerTree = new JTree();
            explorerTree.setRootVisible(false);
            explorerTree.setShowsRootHandles(true);
            explorerTree.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    TreePath path = explorerTree.getPathForLocation(e.getX(), e.getY());
                    if (path != null && path.getLastPathComponent() instanceof DisplayNode)
                    {
                        WBNode node = ((DisplayNode)path.getLastPathComponent()).whiteboardPeer();
                        // Root nodes are not shown as screens, and clicks are ignored while
                        // navigation is off.
                        if (node instanceof ScreenModel && !(node instanceof ScreenRoot) && navigationEnabled)
                            listener.onGotoScreen(node.getObjectID());
                    }
                }

                public void mousePressed(MouseEvent e)
                {
                    // Both press and release are checked because platforms differ on which of them
                    // is the popup trigger.
                    if (e.isPopupTrigger())
                        showExplorerPopup(e);
                }

                public void mouseReleased(MouseEvent e)
                {
                    if (e.isPopupTrigger())
                        showExplorerPopup(e);
                }
            });
            explorer.getContentPane().add(new JScrollPane(explorerTree));
            explorer.setSize(260, 400);
            explorer.setLocationRelativeTo(this);
            explorer.addWindowListener(new WindowAdapter()
            {
                public void windowClosing(WindowEvent e)
                {
                    // A JDialog hides on close by default, so only the toggle needs resetting
                    // here.
                    explorerButton.setSelected(false);
                }
            });
        }
        refreshExplorer();
        explorer.setVisible(true);
    }

    /**
     * Shows the explorer's menu for the chosen screens; a screen under the pointer that is not
     * chosen becomes the choice.
     */
    private void showExplorerPopup(MouseEvent e)
    {
        TreePath path = explorerTree.getPathForLocation(e.getX(), e.getY());
        // Right-clicking an unselected screen makes it the only selection, while right-clicking a
        // selected one keeps the whole selection so the menu acts on all chosen screens.
        if (path != null && !explorerTree.isPathSelected(path))
            explorerTree.setSelectionPath(path);
        // This is null when nothing is selected, for example after a click on empty space, and
        // copy is then disabled.
        final TreePath[] paths = explorerTree.getSelectionPaths();
        // Any earlier popup is hidden before the new one replaces it.
        cancelPopup();
        popup = new JPopupMenu();

        JMenuItem copyItem = new JMenuItem(i18n.getString(StringsProperties.NAVIGATORPANE_COPY));
        copyItem.setEnabled(paths != null);
        copyItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // paths is captured when the menu is built, so the action uses the selection as it
                // was at that moment.
                ActionUtilities.copyScreensToClipboard(paths, context);
            }
        });
        JMenuItem cutItem = new JMenuItem(i18n.getString(StringsProperties.NAVIGATORPANE_CUT));
        cutItem.setEnabled(ActionUtilities.canCutTree(context, paths));
        cutItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // as when screens are deleted, the screen shown moves off the screens cut first
                ScreenModel shown = context.getController().getScreen();
                // When a target comes back, the controller shows it before the cut runs.
                ScreenModel target = ActionUtilities.getGotoTarget(ActionUtilities.pathsToNodes(paths), -1, null,
                    shown == null ? null : shown.getObjectID());
                if (target != null)
                    context.getController().gotoUIScreen(target.getObjectID(), false);
                // The cut screens replace the screen clipboard, so a later paste can put them
                // somewhere else.
                context.setScreenClipboard(ActionUtilities.cutScreenTree(context, paths, false, false));
            }
        });
        popup.add(copyItem);
        popup.add(cutItem);
        // Paste, import and replace are new actions on each popup; paste and replace get the
        // captured paths, while import gets only the tree.
        popup.add(WBAbstractAction.menuItemFactory(new NavPasteAction(context, explorerTree, paths)));
        popup.addSeparator();
        popup.add(WBAbstractAction.menuItemFactory(new ImportToNavAction(context, explorerTree)));
        popup.add(WBAbstractAction.menuItemFactory(new ImportReplaceScreenAction(context, explorerTree, paths)));
        popup.show(explorerTree, e.getX(), e.getY());
    }

    private void refreshExplorer()
    {
        // A new model is built from the whole data model each time, so any expansion the user made
        // is lost and every row is opened again below.
        DisplayModel model = DisplayUtilities.createScreenTreeModel(context.getDataModel().getRoot(), context);
        explorerTree.setModel(model);
        // getRowCount is read on each pass and grows as rows expand, so nested screens open too.
        for (int i = 0; i < explorerTree.getRowCount(); i++)
            explorerTree.expandRow(i);
    }

    // MouseListener: a press elsewhere closes an open popup

    public void mousePressed(MouseEvent e)
    {
        // The constructor does not register this listener; once it is added, a press on the strip
        // closes an open explorer popup.
        cancelPopup();
    }

    public void mouseClicked(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }
}
