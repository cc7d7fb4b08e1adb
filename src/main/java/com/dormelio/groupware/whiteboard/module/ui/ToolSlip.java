/*
 * Builds and runs the whiteboard's tool palette as a Swing panel: toggle buttons for drawing tools
 * taken from the template registry, plus erase, new screen, open presentation, group/ungroup and
 * background/unbackground buttons. Clicking a tool button finishes any tool still in progress,
 * creates the new tool or a ToolSlipEvent for it, and broadcasts that event to the registered
 * ToolSlipListeners. toolComplete and setLocalSelectMode end the current event and return to
 * select mode. The slip listens to the data model and, after populateToolSlip, to ACL and
 * tool-selection changes on the current screen; each change queues EvaluateEnableRunnable on the
 * Swing thread, which recomputes which controls are enabled or visible. Drops are handed to a
 * PasteClerk, and most state changes synchronize on the data model object.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.ButtonBehaviour;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.WhiteboardDebug;
import com.dormelio.groupware.whiteboard.acl.ACLTerm;
import com.dormelio.groupware.whiteboard.dataModel.ACLChangeListener;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.DPoint;
import com.dormelio.groupware.whiteboard.dataModel.DataModelListener;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.interfaces.ToolSelectionListener;
import com.dormelio.groupware.whiteboard.module.imageloading.ImageCapturePanel;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.BackgroundTool;
import com.dormelio.groupware.whiteboard.tools.GroupToolModel;
import com.dormelio.groupware.whiteboard.tools.PointerToolModel;
import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.dnd.DropHelperInterface;
import com.dormelio.platform.Platform;
import com.dormelio.util.Debug;
import com.dormelio.util.ExternalDataBean;
import com.dormelio.util.I18n;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.image.ImageMimeUtilities;
import com.dormelio.util.image.PICTImporter;
import com.dormelio.util.log.LogSupport;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetContext;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

/**
 * The tool slip of the whiteboard.
 */
@SuppressWarnings({"unchecked", "serial"})
public class ToolSlip
        extends JPanel
        implements ACLChangeListener, ActionListener, DataModelListener, ToolSelectionListener, DropHelperInterface {

    // Shared translator for tooltips, dialog text and icons; it must be initialized before
    // ERASER_OPTIONS below, which Java guarantees because static initializers run in textual
    // order.
    private static I18n i18n = I18n.create(new Object() {
    });

    /**
     * The tools that will appear in the ToolSlip.
     */

    @SuppressWarnings("rawtypes")
    private static final ArrayList TOOLS = new ArrayList();

    static {
        // Entries are template names, and their order is the button order in the two-column grid.
        // A "|" suffix carries an action for the ToolButton, so "ImageTool|fromFile" becomes
        // template "ImageTool" with action "fromFile". An empty string would add a spacer panel
        // instead of a button.
        TOOLS.add("PenTool");
        TOOLS.add("HighlightTool");
        TOOLS.add("TextTool");
        TOOLS.add("TextEditorTool");
        TOOLS.add("EllipseTool");
        TOOLS.add("FilledEllipseTool");
        TOOLS.add("RectangleTool");
        TOOLS.add("FilledRectangleTool");
        TOOLS.add("LineTool");
        TOOLS.add("PointerTool");
        TOOLS.add("ImageTool|fromFile");
        TOOLS.add("ImageTool|fromClipArt");
        // The screen-capture entry is added only when ImageCapturePanel reports it can be created,
        // so the number of entries depends on the environment.
        if (ImageCapturePanel.canInstantiate()) {
            TOOLS.add("ImageTool|fromScreenCapture");
        }
    }

    /**
     * The standard button size.
     */
    public static final Dimension BUTTON_SIZE = new Dimension(20, 20);

    /**
     * The options to show when erasing all objects
     */
    private static final String[] ERASER_OPTIONS = new String[]{i18n.getString(StringsProperties.TOOLSLIP_ERASERMYOBJECTS),
            i18n.getString(StringsProperties.TOOLSLIP_ERASERALLOBJECTS),
            i18n.getString(StringsProperties.TOOLSLIP_CANCEL)
    };

    /**
     * The index into the above options for the default selection
     */
    private static final int DEFAULT_ERASER_OPTION = 0;

    /**
     * The ControllerPane that owns this ToolSlip.
     */
    private ControllerPane controllerPane;

    /**
     * A list of all the ToolSlipEventListeners registered with this object.
     */
    private LinkedList toolSlipListeners = new LinkedList();

    /**
     * A ButtonGroup to manage all the toolbuttons.
     */
    private ButtonGroup toolButtonGroup = new ButtonGroup();

    /**
     * A list of all the dynamic tools.
     */
    private LinkedList dynamicTools = new LinkedList();

    /**
     * A mapping between tool names and ToolModels.
     */
    private HashMap toolNames = new HashMap();

    /**
     * The JPanel containing all the tool bar controls
     */
    private JPanel toolControls = new JPanel(new GridLayout(0, 2));

    /**
     * The JPanel containing all the basic tool bar controls
     */
    private JPanel basicTools = new JPanel(new GridLayout(0, 2));

    /**
     * The JPanel containing the screen operation controls
     */
    private JPanel operationTools = new JPanel();

    /**
     * The JPanel containing the toolslip widgets
     */
    private JPanel westPanel = new JPanel(new GridBagLayout());

    /**
     * The button to erase the whiteboard contents
     */
    private JButton eraseButton = new JButton();

    /**
     * The button to create a new whiteboard
     */
    private JButton newScreenButton = new JButton();

    /**
     * The button to open a presentation.
     */
    private JButton openPresentationButton = new JButton();

    /**
     * The button that groups foreground tools.
     */
    private JButton groupToolsButton = new JButton();

    /**
     * The button that ungroups foreground tools.
     */
    private JButton ungroupToolsButton = new JButton();

    /**
     * The tool that groups foreground tools.
     */
    private GroupToolModel groupTool = null;

    /**
     * The button that backgrounds foreground tools.
     */
    private JButton backgroundToolsbutton = new JButton();

    /**
     * The button that unbackgrounds the background tools.
     */
    private JButton unbackgroundToolsbutton = new JButton();

    /**
     * The tool that backgrounds foreground tools.
     */
    private BackgroundTool backgroundTool = null;

    /**
     * The button to point the tool pointer.
     */
    private ToolButton pointerToolButton = null;

    /**
     * The pointer tool.
     */
    private PointerToolModel pointerTool = null;

    /**
     * A placeholder for what the next mode will be after the current one is finished.
     */
    private AbstractButton nextButton = null;

    /**
     * The select icon.
     */
    private JToggleButton selectToolButton = new JToggleButton();

    /**
     * The Screen being worked on
     */
    private ScreenModel screen = null;

    /**
     * The event for the tool currently being created.
     */
    private ToolSlipEvent creatingEvent = null;

    /**
     * Guards against re-entrant handling of tool button actions
     */
    private boolean toolSlipLocked = false;

    /**
     * Indicates if the whiteboard is accessible
     */
    private boolean whiteboardAccessible = true;

    /**
     * Indicates if locally enabled
     */
    private boolean localEnabled = true;

    /**
     * The whiteboard context.
     */
    private WhiteboardContext context;

    /**
     * Indicates if enabled
     */
    private boolean enabled = true;

    /**
     * Advanced controls
     */
    private boolean advancedControls = false;

    /**
     * First time through this ToolSlip
     */
    private boolean firstTime = true;

    /**
     * Quiescing tool
     */
    private boolean quiescingTool = false;

    // Menu item whose visibility EvaluateEnableRunnable ties to accessibility and local
    // enablement; it stays null until setOpenAction supplies it.
    private JMenuItem openMenuItem = null;

    // Receives dropped objects; built last in the constructor because its context calls back into
    // getToolByName, which needs groupTool and toolNames.
    private PasteClerk pasteClerk;

    /**
     * Creates the tool slip.
     */
    public ToolSlip(WhiteboardContext context, ControllerPane controllerPane) {
        // Passing true makes this JPanel double-buffered.
        super(true);
        this.context = context;
        this.controllerPane = controllerPane;

        // westPanel sits in the NORTH slot and holds the stacked button groups.
        this.setLayout(new BorderLayout());
        this.add(westPanel, BorderLayout.NORTH);
        this.setAlignmentX(0.0f);
        this.setAlignmentY(0.0f);

        basicTools.setAlignmentX(0.0f);
        basicTools.setAlignmentY(0.0f);
        toolControls.setAlignmentX(0.0f);
        toolControls.setAlignmentY(0.0f);

        // Operation buttons use two columns with 5 pixels of vertical gap between rows.
        GridLayout operationToolsLayout = new GridLayout(0, 2);
        operationToolsLayout.setVgap(5);
        operationTools.setLayout(operationToolsLayout);

        // Rows 0 to 2 stack the select/erase/tool buttons, the group and background buttons, and
        // the operation buttons, each with 10 pixels above and below.
        westPanel.add(toolControls,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE,
                        new Insets(10, 0, 10, 0), 0, 0));
        westPanel.add(basicTools,
                new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE,
                        new Insets(10, 0, 10, 0), 0, 0));
        westPanel.add(operationTools,
                new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(10, 0, 10, 0), 0, 0));
        // An empty filler in row 3 with weighty 1.0 takes all extra vertical space, which keeps
        // the rows above pressed to the top.
        westPanel.add(new JPanel(),
                new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.VERTICAL,
                        new Insets(0, 0, 0, 0), 0, 0));

        this.setAlignmentX(0.0f);
        this.setAlignmentY(0.0f);

        // A width of 40 fits two 20-pixel buttons per grid row.
        this.setPreferredSize(new Dimension(40, 300));
        this.setBorder(new EmptyBorder(0, 0, 0, 0));

        // The default JButtons from the field initializers are replaced here, so listeners must be
        // added to these new instances and not to the originals.
        groupTool = new GroupToolModel(context);
        groupToolsButton = new JButton(groupTool.getIcon());
        ungroupToolsButton = new JButton(groupTool.getIcon(true));

        backgroundTool = new BackgroundTool(context);
        backgroundToolsbutton = new JButton(backgroundTool.getIcon());
        unbackgroundToolsbutton = new JButton(backgroundTool.getIcon(true));

        // The pointer tool is registered with the object manager before its button is built.
        pointerTool = new PointerToolModel(context);
        context.getObjectManager().setObjectInMap(pointerTool);
        pointerToolButton = new ToolButton(pointerTool, null, false);

        setupButton(groupToolsButton, groupTool.getIcon(), null, groupTool.getToolTip());
        basicTools.add(groupToolsButton);
        groupToolsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                groupToolButton_actionPerformed(e);
            }
        });

        setupButton(ungroupToolsButton, groupTool.getIcon(true), null, groupTool.getToolTip(true));
        basicTools.add(ungroupToolsButton);
        ungroupToolsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ungroupToolButton_actionPerformed(e);
            }
        });

        setupButton(backgroundToolsbutton, backgroundTool.getIcon(), null, backgroundTool.getToolTip());
        basicTools.add(backgroundToolsbutton);
        backgroundToolsbutton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                backgroundToolButton_actionPerformed(e);
            }
        });

        setupButton(unbackgroundToolsbutton, backgroundTool.getIcon(true), null, backgroundTool.getToolTip(true));
        basicTools.add(unbackgroundToolsbutton);
        unbackgroundToolsbutton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                unbackgroundToolbutton_actionPerformed(e);
            }
        });

        // Stays hidden until setOpenAction supplies the action that opens a presentation.
        setupButton(openPresentationButton, i18n.getIcon("ToolSlip.openPresentationIcon"), null,
                i18n.getString(StringsProperties.TOOLSLIP_OPENPRESENTATIONTIP));
        operationTools.add(openPresentationButton);
        openPresentationButton.setVisible(false);

        setupButton(newScreenButton, i18n.getIcon("ToolSlip.newScreenIcon"), null,
                i18n.getString(StringsProperties.TOOLSLIP_NEWSCREENTIP));
        operationTools.add(newScreenButton);
        newScreenButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                newScreenButton_actionPerformed(e);
            }
        });

        setupButton(eraseButton, i18n.getIcon("ToolSlip.eraserIcon"), null,
                i18n.getString(StringsProperties.TOOLSLIP_ERASERTIP));
        context.getButtonBehaviour().setButtonBehaviour(eraseButton, ButtonBehaviour.normalBorder, false);

        setupButton(selectToolButton, i18n.getIcon("ToolSlip.selectIcon"), null,
                i18n.getString(StringsProperties.TOOLSLIP_SELECTTIP));
        selectToolButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectToolButton_actionPerformed(e);
            }
        });

        // The select button shares the ButtonGroup with every tool button, so selecting it
        // deselects any tool button and the other way round.
        toolControls.add(selectToolButton, null);
        toolButtonGroup.add(selectToolButton);

        toolControls.add(eraseButton);
        eraseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                eraseButton_actionPerformed(e);
            }
        });

        // Only the screen reference is taken here; ACL and selection listeners are attached to a
        // screen only in populateToolSlip.
        screen = controllerPane.getScreen();
        // The slip starts in select mode.
        selectButton(selectToolButton);

        // Registered so that nodeAdded and nodeRemoved can re-evaluate the controls when tools
        // appear or vanish.
        context.getDataModel().addDataModelListener(this);

        pasteClerk = new PasteClerk(createPasteClerkContext());
    }

    // The context reads controllerPane's current screen on each call instead of this.screen, and
    // forwards the rest to this slip's private methods and ActionUtilities.
    private PasteClerkContext createPasteClerkContext() {
        return new PasteClerkContext() {

            public ScreenModel getScreen() {
                return controllerPane.getScreen();
            }

            public AbstractToolModel getToolByName(String toolName, ScreenModel screen, ExternalDataBean toolData) {
                return ToolSlip.this.getToolByName(toolName, screen, toolData);
            }

            public void pasteTools(ScreenModel screen,
                                   DPoint dloc, WBNode[] dataNodes) {
                ActionUtilities.pasteTools(screen, context, dloc, dataNodes);
            }

            public void setLocalSelectMode() {
                ToolSlip.this.setLocalSelectMode();
            }
        };
    }

    /**
     * Sets the open presentation action.
     *
     * @param action the action.
     */
    protected void setOpenAction(Action action, JMenuItem openMenuItem) {
        // Makes the button visible; a later EvaluateEnableRunnable run can hide it again if the
        // screen cannot create or playback is active.
        this.openMenuItem = openMenuItem;
        openPresentationButton.addActionListener(action);
        openPresentationButton.setVisible(true);
    }

    /**
     * Sets the up the button attributes.
     */
    private void setupButton(AbstractButton button, Icon normalIcon, Icon selectedIcon, String toolTip) {
        // The selected icon is optional. Buttons are made non-focusable, and the handlers hand
        // focus back to the controller pane themselves.
        button.setIcon(normalIcon);
        if (selectedIcon != null) {
            button.setSelectedIcon(selectedIcon);
        }
        button.setPreferredSize(BUTTON_SIZE);
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setToolTipText(toolTip);
        button.setFocusable(false);
        context.getButtonBehaviour().setButtonBehaviour(button, ButtonBehaviour.normalBorder, false);
    }

    /**
     * Called when the eraser button is pushed.
     */
    private void eraseButton_actionPerformed(ActionEvent e) {
        // With no screen nothing is erased, and focus still returns to the controller pane.
        if (screen != null) {
            boolean canDeleteOthers = screen.canDeleteOthersTools();
            int optType = JOptionPane.YES_NO_CANCEL_OPTION;
            String[] options = ERASER_OPTIONS;
            // Without permission to delete others' tools, the dialog offers only "my objects" and
            // "cancel", so YES maps to option 0 and NO to cancel.
            if (!canDeleteOthers) {
                optType = JOptionPane.YES_NO_OPTION;
                options = new String[]{ERASER_OPTIONS[0], ERASER_OPTIONS[2]};

            }
            // The dialog returns YES for "my objects", NO for "all objects" in the three-option
            // case, and something else for cancel or close.
            int response = ModalDialog.showOptionDialog(this,
                    i18n.getString(StringsProperties.TOOLSLIP_CONFIRMERASE),
                    i18n.getString(StringsProperties.TOOLSLIP_ERASETITLE), optType,
                    JOptionPane.QUESTION_MESSAGE, null, options, ERASER_OPTIONS[DEFAULT_ERASER_OPTION]);

            // "All objects" only counts if the permission has not changed while the dialog was open
            if (response == JOptionPane.YES_OPTION
                    || response == JOptionPane.NO_OPTION
                    && screen.canDeleteOthersTools()
                    && screen.canDeleteOthersTools() == canDeleteOthers) {
                try {
                    // Walks from the last index down, so removing a node does not shift the
                    // indices still to be visited.
                    for (int i = screen.getToolCount() - 1; i >= 0; i--) {
                        WBNode node = screen.getToolAt(i);
                        // A node is erased when it is not a BackgroundTool and either "all
                        // objects" was chosen with permission and it is a tool, or its whole tool
                        // tree belongs to the local user. Example: under "my objects", a tool
                        // owned by someone else fails both tests and stays.
                        if ((response == JOptionPane.NO_OPTION && node instanceof AbstractToolModel
                                && screen.canDeleteOthersTools() == true
                                || node instanceof AbstractToolModel
                                && ActionUtilities.toolTreeAllMine((AbstractToolModel) node))
                                && !(node instanceof BackgroundTool)
                        ) {

                            node.setOriginator();
                            // If the erased node is the tool being created and it asks to be
                            // deselected on delete, select mode is restored first, so its creation
                            // event is completed before removal.
                            if (node instanceof AbstractToolModel
                                    && creatingEvent != null
                                    && creatingEvent.getTool() == node
                                    && ((AbstractToolModel) node).deselectOnDelete()) {
                                setLocalSelectMode();
                            }
                            // Nodes already marked deleted are skipped so they are not removed
                            // twice.
                            if (!node.isDeleted()) {
                                screen.remove(node);
                                node.delete();
                            }
                        }
                    }
                } catch (Exception ex) {
                    // An exception ends the loop, so nodes at lower indices stay on the screen.
                    LogSupport.exception(this, "eraseButton_actionPerformed", ex, true);
                }
            }
        }
        controllerPane.requestFocus();
    }

    /**
     * Called when the new screen button is pushed.
     */
    private void newScreenButton_actionPerformed(ActionEvent e) {
        // A null result means no screen was created, and navigation is skipped.
        ScreenModel screen = ActionUtilities.newScreen(context, 1, 1, false);
        if (screen != null) {
            context.getController().gotoUIScreen(screen.getObjectID(), false);
        }
        controllerPane.requestFocus();
    }

    /**
     * Called when the select tool button is pushed.
     */
    private void selectToolButton_actionPerformed(ActionEvent e) {
        // Deselection runs even when the slip is locked; only the mode change is guarded.
        if (screen != null) {
            screen.deSelectAllTools();
        }
        // The lock stops nested handling if quiescing or listeners trigger another button action
        // during this one.
        if (!toolSlipLocked) {
            toolSlipLocked = true;

            quiesceTool();
            setLocalSelectMode();

            // Refreshes the button looks after the group selection changed.
            ButtonBehaviour.showBehaviours(toolButtonGroup);

            if (creatingEvent != null) {
                ToolSlipEvent event = new ToolSlipEvent(this, screen, e, 2,
                        creatingEvent.getTool(), creatingEvent.getToolTemplate(), screen, false);
                fireToolSlipListeners(event);
                toolComplete();
            }
            // The lock is cleared without a finally block, so it relies on the steps above
            // returning normally.
            toolSlipLocked = false;
        }

        controllerPane.requestFocus();
    }

    /**
     * Called when the group tool button is pushed.
     */
    private void groupToolButton_actionPerformed(ActionEvent e) {

        // Grouping happens inside the selected node when exactly one node is selected and it is a
        // container; otherwise it happens at screen level. Example: two selected shapes give the
        // screen as container.
        WBNode container = screen;
        if (screen.getSelectedToolCount() == 1) {
            container = (WBNode) screen.getSelectedToolList().get(0);
            if (!container.isContainer()) {
                container = screen;
            }
        }

        groupTool.toolFactory(screen, container, false, groupTool);
        controllerPane.requestFocus();
    }

    /**
     * Called when the ungroup tool button is pushed.
     */
    private void ungroupToolButton_actionPerformed(ActionEvent e) {
        WBNode container = screen;
        if (screen.getSelectedToolCount() == 1) {
            container = (WBNode) screen.getSelectedToolList().get(0);
            if (!container.isContainer()) {
                container = screen;
            }
        }

        // Uses the same container rule as grouping; the only difference is true for the ungroup
        // flag.
        groupTool.toolFactory(screen, container, true, groupTool);
        controllerPane.requestFocus();
    }

    /**
     * Called when the background tool button is pushed.
     */
    private void backgroundToolButton_actionPerformed(ActionEvent e) {
        WBNode container = screen;
        if (screen.getSelectedToolCount() == 1) {
            container = (WBNode) screen.getSelectedToolList().get(0);
            if (!container.isContainer()) {
                container = screen;
            }
        }

        // Chooses the container the same way as grouping and passes false, as the group button
        // does.
        backgroundTool.toolFactory(screen, container, false, backgroundTool);
        controllerPane.requestFocus();
    }

    /**
     * Called when the unbackground tool button is pushed.
     */
    private void unbackgroundToolbutton_actionPerformed(ActionEvent e) {
        WBNode container = screen;
        // The container is the first background found on the screen, replacing the screen assigned
        // above; with none, nothing happens.
        container = ActionUtilities.getFirstBackground(screen);
        if (container != null) {
            backgroundTool.toolFactory(screen, container, true, backgroundTool);
        }
        controllerPane.requestFocus();
    }

    // Change listener for Tool selection events.

    public void onSelectTool(AbstractToolModel tool) {
        // Selecting a tool on the screen ends any creation in progress by switching to select
        // mode.
        synchronized (context.getDataModel()) {
            setLocalSelectMode();
            evaluateEnable();
        }
    }

    public void onDeSelectTool(AbstractToolModel tool) {
        synchronized (context.getDataModel()) {
            evaluateEnable();
        }
    }

    /**
     * Enables/disables the additional controls.
     *
     * @param enable true to enable the additional controls; false to disable.
     */
    public void enableAdvancedControls(boolean enable) {
        // Stored under the data model lock and applied later through evaluateEnable.
        synchronized (context.getDataModel()) {
            this.advancedControls = enable;
            evaluateEnable();
        }
    }

    /**
     * Add as a listener to this ToolSlip.
     */
    public void addToolSlipListener(ToolSlipListener l) {
        // The list is unsynchronized; dispatch copies it first, so listeners may add or remove
        // themselves while being notified.
        toolSlipListeners.add(l);
    }

    /**
     * Removes a listener to this ToolSlip.
     */
    public void removeToolSlipListener(ToolSlipListener l) {
        toolSlipListeners.remove(l);
    }

    /**
     * Fires events to all the registered ToolSlipEventListeners.
     */
    protected void fireToolSlipListeners(ToolSlipEvent toolSlipEvent) {
        // Snapshot of the listeners taken before dispatch.
        ToolSlipListener[] listeners = new ToolSlipListener[toolSlipListeners.size()];
        listeners = (ToolSlipListener[]) toolSlipListeners.toArray(listeners);
        for (int i = 0; i < listeners.length; i++) {
            if (listeners[i] != null) {
                // Each listener's exception is logged, so one failing listener does not stop the
                // others.
                try {
                    listeners[i].onToolSlipEvent(toolSlipEvent);
                } catch (Exception ex) {
                    LogSupport.exception(this, "fireToolSlipListeners", ex, true);
                }
            }
        }
    }

    /**
     * Fills the ToolSlip with the Tools indicated in the TOOLS array.  Call this
     * method when the current Screen changes.
     */
    public void populateToolSlip(ScreenModel screen) {
        AbstractButton button = null;
        AbstractButton testButton = null;

        synchronized (context.getDataModel()) {
            // On the first call, or when the new screen cannot be edited, the slip is forced into
            // select mode.
            if (firstTime || !screen.isEditable()) {
                setLocalSelectMode();
            }

            // Remembers which tool button was selected so it can be reactivated for the new
            // screen.
            Iterator iter = dynamicTools.iterator();
            // Check if there is a selected tool and save it
            while (iter.hasNext()) {
                testButton = (AbstractButton) iter.next();
                if (testButton.isSelected()) {
                    button = testButton;
                    break;
                }
            }

            // Check if the select tool is indeed pushed
            if (selectToolButton.isSelected()) {
                button = selectToolButton;
            }
            // Finishes any tool still in progress on the old screen before switching.
            quiesceTool();

            // Add all the tools initially
            if (firstTime) {
                // Buttons are built only once; later calls just move listeners and restore the
                // selection.
                for (int i = 0; i < TOOLS.size(); i++) {
                    try {
                        String name = (String) TOOLS.get(i);

                        if (!"".equals(name)) {
                            String action = null;
                            int pos = name.indexOf('|');
                            if (pos != -1) {
                                action = name.substring(pos + 1);
                                name = name.substring(0, pos);
                            }
                            // A template name that the registry does not know adds no button.
                            AbstractToolModel tool = (AbstractToolModel) context.getTemplateRegistry().getTemplate(name);
                            if (tool != null) {
                                addTool(tool, action);
                                // Keys are lowercase so getToolByName("imagetool") finds
                                // "ImageTool". The three ImageTool entries share one key, and the
                                // last put wins.
                                toolNames.put(name.toLowerCase(), tool);
                            }
                        } else {
                            toolControls.add(new JPanel(), null);
                        }
                    } catch (Exception ex1) {
                        LogSupport.exception(this, "populateToolSlip", ex1, true);
                    }
                }
                firstTime = false;
            }

            // ACL and selection listeners move from the old screen to the new one, so only the
            // current screen reports.
            if (this.screen != null) {
                this.screen.removeACLChangeListener(this);
                this.screen.removeToolSelectionListener(this);
            }

            this.screen = screen;

            if (this.screen != null) {
                this.screen.addACLChangeListener(this);
                this.screen.addToolSelectionListener(this);
            }

            // Re-activate the previously selected creation tool
            if ((button != selectToolButton || button == null)
                    && button != null) {
                button.doClick();
                ButtonBehaviour.showBehaviours(toolButtonGroup);
            }
            evaluateEnable();
        }
    }

    /**
     * Fills the ToolSlip properties with the Tools indicated in the TOOLS array.
     */
    public void initializeToolProperties() {
        // Each template in TOOLS is registered with the object manager and briefly set and unset
        // on the controller pane; action suffixes are stripped first.
        synchronized (context.getDataModel()) {
            for (int i = 0; i < TOOLS.size(); i++) {
                String name = (String) TOOLS.get(i);
                int pos = name.indexOf('|');
                if (pos != -1) {
                    name = name.substring(0, pos);
                }
                AbstractToolModel tool = (AbstractToolModel) context.getTemplateRegistry().getTemplate(name);
                if (tool != null) {
                    context.getObjectManager().setObjectInMap(tool);
                    controllerPane.setToolSlipTool(tool, false);
                    controllerPane.unsetToolSlipTool(tool);
                }
            }
        }
    }

    /**
     * Finishes up the current tool left in a middle of complete state.
     */
    private void quiesceTool() {
        // The flag stops recursion when finishing a tool leads back here through toolComplete or
        // listeners.
        if (!quiescingTool) {
            synchronized (context.getDataModel()) {
                quiescingTool = true;
                try {
                    if (creatingEvent != null
                            && creatingEvent.getTool() != null) {
                        // After the tool is asked to finish, creatingEvent is checked again
                        // because finishing may already have cleared it. An initialized tool gets
                        // one response code and an uninitialized tool another.
                        creatingEvent.getTool().quiesceTool();
                        if (creatingEvent != null
                                && creatingEvent.getTool() != null
                                && creatingEvent.getTool().isInitialized()
                                ) {
                            creatingEvent.processResponse(1);
                        } else if (creatingEvent != null) {
                            creatingEvent.processResponse(3);
                        }
                    }

                    // Runs even with no event, so the cursor is reset and listeners are notified
                    // in every case.
                    toolComplete();
                } catch (Exception ex) {
                    LogSupport.exception(this, "quiesceTool", ex, true);
                } finally {
                    // Cleared in finally so an exception cannot leave quiescing permanently
                    // blocked.
                    quiescingTool = false;
                }
            }
        }
    }

    /**
     * Selects the desired tool
     */
    private void selectButton(AbstractButton button) {
        // If the button is not selected, then select it
        if (!button.isSelected()) {
            // Selecting within the ButtonGroup deselects the other buttons.
            button.setSelected(true);
        }
        ButtonBehaviour.showBehaviours(toolButtonGroup);
    }

    /**
     * Called to add a tool to the ToolSlip.
     *
     * @param tool the ToolModel to add.
     */
    private void addTool(AbstractToolModel tool, String action) {
        // Each tool gets one button, plus a second reciprocal button when the tool has a
        // reciprocal action. Both go into the grid, dynamicTools and the group, and both report to
        // actionPerformed.
        ToolButton button = new ToolButton(tool, action, false);

        toolControls.add(button, null);
        dynamicTools.add(button);
        toolButtonGroup.add(button);
        button.addActionListener(this);

        if (tool.hasReciprocalAction()) {
            button = new ToolButton(tool, action, true);

            toolControls.add(button, null);
            dynamicTools.add(button);
            toolButtonGroup.add(button);
            button.addActionListener(this);
        }
    }

    /**
     * Called when a tool is to be introduced into the Whiteboard.
     *
     * @param e the event.
     */
    public void actionPerformed(ActionEvent e) {
        boolean reciprocalAction = false;
        ToolButton button = null;

        // Focus returns to the controller pane before anything else happens.
        controllerPane.requestFocus();

        if (e.getSource() instanceof ToolButton) {
            reciprocalAction = ((ToolButton) e.getSource()).isReciprocal();

            // Same container rule as grouping: a single selected container, otherwise the screen.
            WBNode container = screen;
            if (screen.getSelectedToolCount() == 1) {
                container = (WBNode) screen.getSelectedToolList().get(0);
                if (!container.isContainer()) {
                    container = screen;
                }
            }

            if (!toolSlipLocked) {
                toolSlipLocked = true;

                // While a click is handled, nextButton is non-null so setNextMode does not drop
                // back into select mode; it is cleared again at the end.
                nextButton = (AbstractButton) e.getSource();

                quiesceTool();

                button = (ToolButton) e.getSource();
                // Some tools clear the screen's selection before they are created.
                if (button != null && button.getTool().unselectOnCreation()
                        && screen != null) {
                    screen.deSelectAllTools();
                }

                ButtonBehaviour.showBehaviours(toolButtonGroup);

                // Work continues only if the clicked button is selected after quiescing.
                if (button != null && button.isSelected()) {
                    // Container tools and background tools are always created at screen level,
                    // never inside a selected container.
                    if (button.getTool().isContainer() || button.getTool() instanceof BackgroundTool) {
                        container = screen;
                    }
                    // The template is set on the controller pane with true; a created instance is
                    // set afterwards with false.
                    controllerPane.setToolSlipTool(button.getTool(), true);
                    AbstractToolModel creatingTool = button.getTool();
                    if (creatingTool != null) {
                        // Tools that need inking are instantiated now and the event carries the
                        // instance. A null factory result returns to select mode. Other tools
                        // produce an event with a null tool and only the template.
                        if (creatingTool.doesToolNeedInking()) {
                            AbstractToolModel tool = creatingTool.toolFactory(screen, container, e,
                                    reciprocalAction);

                            if (tool != null) {
                                controllerPane.setToolSlipTool(tool, false);
                                ToolSlipEvent event = new ToolSlipEvent(this, screen, e,
                                        0, tool, creatingTool, container, reciprocalAction);
                                setNewEvent(event);
                            } else {
                                setLocalSelectMode();
                            }
                        } else {
                            ToolSlipEvent event = new ToolSlipEvent(this, screen, e,
                                    0, null, creatingTool, container, reciprocalAction);
                            setNewEvent(event);
                        }
                    } else {
                        setLocalSelectMode();
                    }
                }
                nextButton = null;
                toolSlipLocked = false;
            }
        }
    }

    // Stores the event as the one in progress and broadcasts it.
    public void setNewEvent(ToolSlipEvent event) {
        synchronized (context.getDataModel()) {
            creatingEvent = event;
            fireToolSlipListeners(creatingEvent);
        }
    }

    // The cursor reset and ending composition happen outside the lock; the event handling below
    // runs inside it.
    public void toolComplete() {
        controllerPane.setCanvasCursor(Cursor.getDefaultCursor());

        controllerPane.endComposition();

        synchronized (context.getDataModel()) {
            if (creatingEvent != null) {
                ToolSlipEvent event = creatingEvent;
                // creatingEvent is cleared before the tool's own toolComplete runs, so re-entrant
                // calls see no event and cannot complete it twice.
                creatingEvent = null;

                if (event.getTool() != null) {
                    controllerPane.unsetToolSlipTool(event.getTool());
                    event.getTool().toolComplete();
                }
                // The template is unset even when the event carried no tool instance.
                controllerPane.unsetToolSlipTool(event.getToolTemplate());
            }
            // Listeners receive null whether or not an event was in progress.
            fireToolSlipListeners(null);
        }
    }

    // Finishes any tool in progress before switching to select mode.
    public void setSelectMode() {
        synchronized (context.getDataModel()) {
            quiesceTool();
            setLocalSelectMode();
        }
    }

    // Completes the current event, selects the select button if needed, then clears the controller
    // pane's slip tools.
    private void setLocalSelectMode() {
        synchronized (context.getDataModel()) {
            toolComplete();
            if (!selectToolButton.isSelected()) {
                selectButton(selectToolButton);
            }
            controllerPane.clearToolSlipTools();
        }
    }

    // Switches to select mode only when no tool-button click is being handled.
    public void setNextMode() {
        if (nextButton == null) {
            synchronized (context.getDataModel()) {
                setLocalSelectMode();
            }
        }
    }

    public void setWhiteboardAccessible(boolean whiteboardAccessible) {
        synchronized (context.getDataModel()) {
            this.whiteboardAccessible = whiteboardAccessible;
            evaluateEnable();
        }
    }

    // Only localEnabled is recorded; the panel's own enabled flag is left as is, and the effect
    // comes through evaluateEnable.
    @Override
    public void setEnabled(boolean enabled) {
        synchronized (context.getDataModel()) {
            this.localEnabled = enabled;
            evaluateEnable();
        }
    }

    // Both evaluateEnable and setWhiteboardAccessible queue a recomputation, and each run reads
    // the latest fields.
    public void onACLChange(ACLTerm aclTerm) {
        synchronized (context.getDataModel()) {
            evaluateEnable();
            if (screen != null) {
                setWhiteboardAccessible(screen.isAccessible());
            }
        }
    }

    /**
     * Evaluates whether the tool slip should be enabled and updates components as needed.
     */
    private void evaluateEnable() {
        // Posted with invokeLater so callers holding the data model lock do not touch components
        // directly. Each queued run recomputes everything from the current fields.
        SwingRunnerSupport.invokeLater(new EvaluateEnableRunnable());
    }

    /**
     * Called when the eraser icon should be modified
     */
    private void evaluateEraser() {
        // Erasing needs the slip enabled, foreground tools on the screen, and permission to delete
        // either others' tools or one's own.
        boolean setEnabled = enabled && screen.hasForegroundTools() && (screen.canDeleteOthersTools() || screen.canDeleteOwnTools());

        // The enabled state is changed only when it actually differs.
        if (eraseButton.isEnabled() != setEnabled) {
            eraseButton.setEnabled(setEnabled);
        }

        // The tooltip tells whether erase would cover others' objects or only the user's own.
        if (screen.canDeleteOthersTools()) {
            eraseButton.setToolTipText(i18n.getString(StringsProperties.TOOLSLIP_ERASERTIP));
        } else {
            eraseButton.setToolTipText(i18n.getString(StringsProperties.TOOLSLIP_ERASERMYTIP));
        }
    }

    public void nodeAdded(WBNode addedNode, WBNode parentNode) {
        synchronized (context.getDataModel()) {
            // Reacts only to tools whose board parent is the current screen.
            if (addedNode instanceof AbstractToolModel
                    && addedNode.getBoardParent() == screen) {
                evaluateEnable();
            }
        }
    }

    public void nodeRemoved(WBNode removedNode, int removedIndex, WBNode parentNode) {
        synchronized (context.getDataModel()) {
            if (removedNode instanceof AbstractToolModel
                    && (parentNode == screen
                    || parentNode.getScreenParent() == screen)) {
                evaluateEnable();
            }
        }
    }

    /**
     * Evaluates whether the insertion tools should be enabled.
     */
    class EvaluateEnableRunnable implements Runnable {
        public void run() {
            boolean isRoot = screen instanceof ScreenRoot;
            // A null screen counts as inaccessible.
            boolean screenAccessible = screen == null ? false : screen.isAccessible();

            // The slip is enabled only for an accessible, non-root screen while locally enabled
            // and not in playback. Example: with a null screen, screenAccessible is false and so
            // enabled is false.
            enabled = (whiteboardAccessible || screen != null && screen.isAccessible())
                    && screenAccessible
                    && localEnabled
                    && !isRoot
                    && !context.isPlayback();

            evaluateEraser();

            if (!enabled) {
                // Disabling ends any creation in progress by returning to select mode.
                setLocalSelectMode();
            }

            selectToolButton.setEnabled(localEnabled);

            // New screen and open presentation are shown only when the screen can create and there
            // is no playback, and they are enabled by accessibility and local enablement.
            newScreenButton.setVisible(screen != null
                    && screen.canCreate()
                    && !context.isPlayback());

            newScreenButton.setEnabled(screenAccessible
                    && localEnabled);

            openPresentationButton.setVisible(screen != null
                    && screen.canCreate()
                    && !context.isPlayback());

            openPresentationButton.setEnabled(screenAccessible
                    && localEnabled);

            if (openMenuItem != null) {
                openMenuItem.setVisible(screenAccessible && localEnabled);
            }

            // Grouping needs a non-empty selection; ungrouping needs a selected group.
            groupToolsButton.setEnabled(screenAccessible
                    && localEnabled
                    && !screen.selectedToolListIsEmpty());

            ungroupToolsButton.setEnabled(screenAccessible
                    && localEnabled
                    && ActionUtilities.haveGroupSelected(screen, context));

            backgroundToolsbutton.setEnabled(screenAccessible
                    && localEnabled
                    && !screen.selectedToolListIsEmpty());

            // The background buttons are shown only where the screen allows background editing.
            backgroundToolsbutton.setVisible(screen.canEditBackground());

            unbackgroundToolsbutton.setEnabled(screenAccessible
                    && localEnabled
                    && ActionUtilities.hasBackgrounds(screen));

            unbackgroundToolsbutton.setVisible(screen.canEditBackground());

            pointerToolButton.setVisible(enabled);

            // Every dynamic tool button follows the combined enabled flag.
            Iterator iter = dynamicTools.iterator();
            while (iter.hasNext()) {
                ((AbstractButton) iter.next()).setEnabled(enabled);
            }

            // The whole slip is hidden unless it is enabled or the new-screen or open button is
            // usable. Example: in playback, enabled is false and both buttons are hidden, so the
            // slip disappears.
            setVisible(enabled
                    || newScreenButton.isVisible() && newScreenButton.isEnabled()
                    || openPresentationButton.isVisible() && openPresentationButton.isEnabled());
        }
    }

    /* (non-Javadoc)
     * @see com.dormelio.gui.dnd.DropHelperInterface#objectDropped(java.awt.datatransfer.Transferable, java.awt.datatransfer.DataFlavor, java.awt.Point, java.lang.Object)
     */
    public boolean objectDropped(Transferable t, DataFlavor flavor, Point cursorLocation, Object dropSource) {
        // Dropped data is handled entirely by the PasteClerk.
        return pasteClerk.objectDropped(t, flavor, cursorLocation, dropSource);
    }

    /* (non-Javadoc)
     * @see com.dormelio.gui.dnd.DropHelperInterface#updateUI(int, java.awt.dnd.DropTargetContext, java.awt.datatransfer.DataFlavor, int, java.awt.Point)
     */
    public void updateUI(int action, DropTargetContext context, DataFlavor flavor,
                         int position, Point p) {
    }

    /**
     * Creates a tool for each of the given files and adds it to the list.
     *
     * @param transferFiles List of File objects to load
     * @param realToolList  list to save tool object in the form of AbstractToolModel object
     */
    private void addToolsFromFileList(List transferFiles, List realToolList) {
        // One ExternalDataBean is reused for all files, and setData replaces its contents each
        // time.
        ExternalDataBean toolData = new ExternalDataBean();
        AbstractToolModel tool = null;

        for (Iterator it = transferFiles.iterator(); it.hasNext(); ) {
            File file = (File) it.next();

            toolData.setData(file);

            // Files passing the image MIME check become image tools, and everything else becomes a
            // text editor tool; null results are skipped.
            if (ImageMimeUtilities.isValidImageMimeFile(file)) {
                tool = getToolByName("imagetool", screen, toolData);
            } else {
                tool = getToolByName("texteditortool", screen, toolData);
            }

            if (tool != null) {
                realToolList.add(tool);
            }
        }
    }

    public boolean isDataValid(Transferable t, DataFlavor selectedFlavor, int position, Point location) {
        // Nothing is accepted while the whiteboard is inaccessible.
        if (!whiteboardAccessible) {
            return false;
        }

        // A null transferable is accepted.
        if (t == null) {
            return true;
        }

        Object data = null;
        try {
            // Data that cannot be read rejects the drop; the stack trace is logged only when
            // flavor debugging is on.
            data = t.getTransferData(selectedFlavor);
        } catch (Throwable ta) {
            LogSupport.log(this, "isDataValid", "Can't read data from the transferable.");
            if (WhiteboardDebug.DATAFLAVORS.show()) {
                LogSupport.log(this, "isDataValid",
                        Debug.getStackTrace(ta));
            }
            return false;
        }

        if (WhiteboardDebug.DATAFLAVORS.show()) {
            LogSupport.message(ToolSlip.class, "isDataValid",
                    "t=" + t + " f=" + selectedFlavor + " data=" + data
                            + " type=" + (data == null ? "" : data.getClass().getName()));
        }
        // Null data, images, readers, streams and strings are accepted. A list must be non-empty,
        // and any other type is rejected.
        if (data == null) {
            return true;
        } else if (data instanceof AbstractList) {
            try {
                AbstractList trList = (AbstractList) data;

                if (trList.size() < 1) {
                    return false;
                }

                // Every file in the list must be a supported image,
                // since we don't know which one(s) may actually be dropped.
                for (int ix = 0; ix < trList.size(); ix++) {
                    // An entry that is not a File throws ClassCastException, which the catch below
                    // turns into rejection.
                    File file = (File) trList.get(ix);
                    String fileType = Platform.getMimeType(file.getName());

                    // Any entry failing the PICT support check or the image MIME check rejects the
                    // whole list.
                    if (!(checkForPICTSupport(fileType)
                            && ImageMimeUtilities.isValidImageMimeFile(file))) {
                        return false;
                    }
                }
                return true;
            } catch (Throwable ex) {
                if (WhiteboardDebug.DATAFLAVORS.show()) {
                    LogSupport.message(ToolSlip.class, "isDataValid",
                            "Error processing transferable data: " + Debug.getStackTrace(ex));
                }
                return false;
            }
        } else if (data instanceof Image) {
            return true;
        } else if (data instanceof Reader) {
            return true;
        } else if (data instanceof InputStream) {
            return true;
        } else if (data instanceof String) {
            return true;
        }

        return false;
    }

    // Select mode is defined as the select button being selected.
    public boolean isSelectMode() {
        return selectToolButton.isSelected();
    }

    /**
     * Returns the tool for the supplied name, creating a GroupToolModel if
     * the name is invalid.
     *
     * @param toolName the name of the tool.
     * @param screen   the screen on which the tool should be created.
     * @param toolData the data provided with the tool creation.
     * @return the AbstractToolModel.
     */
    private AbstractToolModel getToolByName(String toolName,
                                            ScreenModel screen,
                                            ExternalDataBean toolData) {
        // The map holds lowercase keys, so callers must pass lowercase names. An unknown name
        // falls back to a group tool created on the screen.
        AbstractToolModel creatingTool = (AbstractToolModel) toolNames.get(toolName);
        AbstractToolModel realTool = null;

        if (creatingTool != null) {
            // With data, the data-taking factory is used; without it, the factory gets a null
            // event. Both use the screen as container.
            if (toolData != null) {
                realTool = creatingTool.toolFactory(toolData, screen, screen, false);
            } else {
                realTool = creatingTool.toolFactory(screen, screen, null, false);
            }
        } else {
            realTool = groupTool.toolFactory(screen, screen, false, groupTool);
        }

        return realTool;
    }

    private boolean checkForPICTSupport(String mimeType) {
        // PICT types are accepted only where the importer reports support; every other type
        // passes.
        if (PICTImporter.isPICT(mimeType)) {
            return PICTImporter.isSupported();
        } else {
            return true;
        }
    }
}
