package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.LabelProps;
import com.dormelio.groupware.module.ModuleUIStatusAdapter;
import com.dormelio.groupware.module.ModuleUIStatusEvent;
import com.dormelio.groupware.module.ModuleUIStatusListener;
import com.dormelio.groupware.whiteboard.ButtonBehaviour;
import com.dormelio.groupware.whiteboard.CanvasChangeListener;
import com.dormelio.groupware.whiteboard.OnlineListener;
import com.dormelio.groupware.whiteboard.ScreenClipboardListener;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.acl.ACLEntry;
import com.dormelio.groupware.whiteboard.acl.ACLTerm;
import com.dormelio.groupware.whiteboard.comm.GoToScreen;
import com.dormelio.groupware.whiteboard.conference.GroupManager;
import com.dormelio.groupware.whiteboard.conference.SendFollowInstructor;
import com.dormelio.groupware.whiteboard.dataModel.ACLChangeListener;
import com.dormelio.groupware.whiteboard.dataModel.DataModelListener;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenResolver;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.interfaces.ACLList;
import com.dormelio.groupware.whiteboard.interfaces.ControllerPaneInterface;
import com.dormelio.groupware.whiteboard.interfaces.ControllerPaneUIInterface;
import com.dormelio.groupware.whiteboard.interfaces.ToolSelectionListener;
import com.dormelio.groupware.whiteboard.module.ProtectedPolicyAPI;
import com.dormelio.groupware.whiteboard.module.WhiteboardBean;
import com.dormelio.groupware.whiteboard.module.WhiteboardPublisher;
import com.dormelio.groupware.whiteboard.module.ui.dnd.WBNodeSelection;
import com.dormelio.groupware.whiteboard.module.ui.dnd.WBToolPasteHelper;
import com.dormelio.groupware.whiteboard.module.ui.keyboard.KeyBoard;
import com.dormelio.groupware.whiteboard.module.ui.menu.AlignDistributeAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.ExploreScreensAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.ExploreToolsAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.ImportWBDAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.NavExportAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.NavPrintAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.NewScreenAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.NewScreenGroupAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.NextScreenAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.PrevScreenAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.ScreenPropertiesAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.ToolPropertiesAction;
import com.dormelio.groupware.whiteboard.module.ui.menu.ToolPropertiesDialog;
import com.dormelio.groupware.whiteboard.module.ui.menu.ToolPropertiesPanel;
import com.dormelio.groupware.whiteboard.module.ui.menu.ToolPropertiesPanelInterface;
import com.dormelio.groupware.whiteboard.module.ui.menu.WBAbstractAction;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.gui.Mnemonic;
import com.dormelio.gui.component.FlaggedBorder;
import com.dormelio.gui.dnd.DTListener;
import com.dormelio.gui.dnd.DataFlavorManager;
import com.dormelio.gui.dnd.UriListDataFlavor;
import com.dormelio.gui.dnd.XJavaSerializedObjectDataFlavor;
import com.dormelio.imps.Imps;
import com.dormelio.jinx.ClientInfo;
import com.dormelio.jinx.ClientList;
import com.dormelio.util.I18n;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.log.LogSupport;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.im.InputMethodRequests;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

/**
 * This is main panel for the whiteboard. It is responsible for handling much of
 * the interface interaction, as well as connecting with all the main panel
 * controls.
 * 
 */
public class ControllerPane extends JPanel implements ACLChangeListener,
		ACLList, ControllerPaneInterface, ControllerPaneUIInterface,
		NavigationListener, OnlineListener, PropertyChangeListener,
		ScreenClipboardListener, ScreenResolver, ToolSelectionListener,
		ClipboardOwner {
	static final boolean DEBUG = false;

	private static I18n i18n = I18n.create(new Object() {
	});

	/**
	 * Fixed constant for aspect ratio fitting (all four corners must be
	 * visible).
	 */
	public static final int FILL_PAGE = 0;

	/**
	 * Fixed constant for aspect ratio fitting (fill width, extend off page
	 * bottom, vertical scroollbar needed).
	 */
	public static final int FILL_WIDTH = 1;

	/**
	 * Fixed constant for aspect ratio fitting (fill height, horizontal
	 * scroollbar needed).
	 */
	public static final int FILL_HEIGHT = 2;

	/** Fixed constant for aspect ratio fitting (fill entire screen). */
	public static final int FILL_SCREEN = 3;

	private Canvas canvas; // main whiteboard
	private JScrollPane canvasScroller = new JScrollPane(); // contains the
															// whiteboard
	private JViewport canvasViewport; // does all the fun stuff for the scroller
	private JPanel westControls = new JPanel(); // contains at least tool
												// navigation buttons
	protected NavigatorPane navControls = null; // navigators for screen/tool
												// exploration
	private ToolSlip toolSlip = null;
	private JPanel scrollContainer = new JPanel(); // view of the scroller,
													// holds the canvas
	private FlowLayout scrollContainerLayout = new FlowLayout();
	private JPanel northPanel = new JPanel(new BorderLayout());
	private JPanel westPanel = new JPanel(new BorderLayout());
	private JPanel controlPanel = new JPanel(new GridBagLayout());
	private JPanel keyboardPanel = new JPanel(new BorderLayout());
	private FlaggedBorder northBorder = new FlaggedBorder(new Color(255, 96, 96), 1, 1, 5, false);
	
	/** Quick editors panel supplied by the tool properties panel, if any. */
	private JPanel quickEditorsPanel = null;
	
	private JLabel protectedLabel = new JLabel();
	private JCheckBox followInstructorCheckbox = new JCheckBox();
	private JCheckBox roamCheckbox = new JCheckBox();

	private JToggleButton keyboardButton = new JToggleButton();
	private JToggleButton rightButton = new JToggleButton();

	private JPanel aspectPanel = new JPanel(new GridLayout(0, 2));
	private JToggleButton noScale = new JToggleButton();
	private JToggleButton fillPage = new JToggleButton();
	private JToggleButton fillWidth = new JToggleButton();
	private JToggleButton fillScreen = new JToggleButton();
	private ButtonGroup aspectGroup = new ButtonGroup();

	private NewScreenAction newScreenAction = null;
	private JMenuItem newScreenMenu = null;
	private NewScreenGroupAction newScreenGroupAction = null;
	private JMenuItem newScreenGroupMenu = null;
	private JMenuItem navImportMenu = null;
	private NavExportAction navExportAction = null;
	private JMenuItem navExportMenu = null;
	private JMenuItem screenPropertiesMenuItem = null;
	private ScreenPropertiesAction screenPropertiesAction = null;
	private JMenuItem toolPropertiesMenuItem = null;
	private ToolPropertiesAction toolPropertiesAction = null;
	private JMenuItem exploreScreensMenuItem = null;
	private ExploreScreensAction exploreScreensAction = null;
	private JMenuItem exploreToolsMenuItem = null;
	private ExploreToolsAction exploreToolsAction = null;

	private JMenuItem printMenuItem = null;
	private NavPrintAction printAction = null;
	private JMenuItem moveOnscreen = null;

	private JMenuItem prevScreenItem = null;
	private PrevScreenAction prevScreenAction = null;
	private JMenuItem nextScreenItem = null;
	private NextScreenAction nextScreenAction = null;

	private JMenuItem alignToolsMenuItem = null;
	private AlignDistributeAction alignToolsAction = null;

	private ToolPropertiesPanel toolPropertiesPanel = null;
	private ToolPropertiesPanelInterface toolPropertiesInterface = null;
	private boolean postToolNavigator = false;
	private ToolNavigator toolNavigator = null;
	private ControllerPaneMouseAdapter mouseAdapter = null;

	private boolean whiteboardAccessible = false; // whiteboard is accessible
													// flag
	private boolean autoScale = false;

	/**
	 * Holder for the currently active tool, if any. A tool can be active
	 * without being selected.
	 */
	private AbstractToolModel toolCreche = null;

	private Long pendingScreenUID = null;

	private HashMap aclMap = new HashMap(); // stores the ACLs
	private ACLList aclParent = null; // normally null
	private ACLTerm followLeaderACL = null;
	private ACLTerm followLeaderAccessACL = null;
	private ACLTerm roamAbleACL = null;
	private ACLTerm roamAbleAccessACL = null;

	private WhiteboardContext context = null;
	private KeyBoard keyBoard = null;

	private Long roamReturnScreenUID;
	private boolean wasRoaming = false;
	private boolean lastFollowInstructor = false;
	private boolean annunciateState = true;
	private NewScreenDialog newScreenDialog = null;
	private LinkedList accessibleListeners = new LinkedList();
	private AbstractToolModel selectedTool = null;
	private int aspectMode = FILL_PAGE;
	private boolean proprietaryWhiteboards = false;
	private int viewWidth = 100;
	private int viewHeight = 100;
	
	private ImportWBDAction importWBDAction; 
	

	/**
	 * Instantiate a controller pane for the WhiteboardContext provided
	 * 
	 * @param context
	 *            the WhiteboardContext...each controller peers with a context.
	 */
	public ControllerPane(final WhiteboardContext context) {
		this.context = context;

		canvas = new Canvas(context);
		context.setController(this);

		navControls = new NavigatorPane(context, this);
		toolSlip = new ToolSlip(context, this);

		// The protected policy is found before jbInit, because checks reached from there call
		// isProprietary.
		protectedPolicy = (ProtectedPolicyAPI) Imps
				.findBest(ProtectedPolicyAPI.class);

		// A failure while building the UI is logged and construction continues. Fields that jbInit
		// had not yet reached keep their defaults.
		try {
			jbInit();
		} catch (Exception ex) {
			LogSupport.exception(this, "constructor", ex, true);
		}
		ModuleUIStatusListener uil = new ModuleUIStatusAdapter() {
			public void moduleContainerChanged(ModuleUIStatusEvent ev) {
				// State 13 hides the north, west and quick-editor panels and puts the tool slip
				// into select mode. States 1 to 4 show those panels again. Other states change
				// nothing.
				if (ev.getNewState() == ev.getOldState()) {
					return;
				} else if (ev.getNewState() == 13) {
					northPanel.setVisible(false);
					westPanel.setVisible(false);
					if (quickEditorsPanel != null) {
						quickEditorsPanel.setVisible(false);
					}
					toolSlip.setSelectMode(); // Prevent problems when tool is
												// being manipulated
				} else if (ev.getNewState() == 1
						|| ev.getNewState() == 2
						|| ev.getNewState() == 3
						|| ev.getNewState() == 4) {
					northPanel.setVisible(true);
					westPanel.setVisible(true);
					if (quickEditorsPanel != null) {
						quickEditorsPanel.setVisible(true);
					}
				}
			}

		};

		if (((WhiteboardBean) context.getBean()).getModule() != null) {
			((WhiteboardBean) context.getBean()).getModule()
					.addModuleUIStatusListener(uil);
		}
		
		context.getDataModel().addDataModelListener(
				new DataModelListener() {
					public void nodeAdded(WBNode addedNode, WBNode parentNode) {
						enableOffscreenMove();
					}

					public void nodeRemoved(WBNode removedNode, int removedIndex, WBNode parentNode) {
						enableOffscreenMove();
					}
				});

	}

	private WhiteboardPublisher msgPublisher;
	
	/**
	 * This method sets the Messaging Publisher used to propagate screen
	 * transition and slide text messages.
	 * 
	 * @param pub A Messaging Publisher
	 */
	public void initWhiteboardPublisher(WhiteboardPublisher pub){
		msgPublisher = pub;
	}
	
	/**
	 * Creates controls on the panel.
	 */
	private void jbInit() throws Exception {
		this.setLayout(new BorderLayout(2, 2));

		// the scroller contains the viewport.
		canvasViewport = canvasScroller.getViewport();
		this.canvasViewport.setBackground(context.getComponent()
				.getBackground());
		this.canvasScroller.setAlignmentX((float) 0.0);
		this.canvasScroller.setAlignmentY((float) 0.0);
		this.canvasScroller.setBorder(new EmptyBorder(0, 0, 0, 0));
		this.canvasScroller.setDoubleBuffered(true);

		this.westControls.setBackground(context.getComponent().getBackground());
		this.westControls.setAlignmentX((float) 0.0);
		this.westControls.setAlignmentY((float) 0.0);
		this.westControls.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		this.setAlignmentX((float) 0.0);
		this.setAlignmentY((float) 0.0);

		scrollContainer.setLayout(scrollContainerLayout);
		scrollContainerLayout.setAlignment(FlowLayout.LEFT);
		scrollContainerLayout.setHgap(0);
		scrollContainerLayout.setVgap(0);
		scrollContainer.setAlignmentX((float) 0.0);
		scrollContainer.setAlignmentY((float) 0.0);

		controlPanel.setLayout(new GridBagLayout());
		protectedLabel.setText(i18n
				.getString(StringsProperties.CONTROLLERPANE_PROTECTEDLABEL));
		followInstructorCheckbox.setAlignmentY((float) 0.0);
		followInstructorCheckbox.setText(i18n.getString(
				StringsProperties.CONTROLLERPANE_FOLLOWTEXT,
				""));
		followInstructorCheckbox
				.setToolTipText(i18n
						.getString(
								StringsProperties.CONTROLLERPANE_FOLLOWTOOLTIP,
								LabelProps.get(context.getClientList(),
										"Label.participants"),
								LabelProps.get(context.getClientList(),
										"Label.moderator")));
		roamCheckbox.setAlignmentY((float) 0.0);
		roamCheckbox.setText(i18n
				.getString(StringsProperties.CONTROLLERPANE_ROAMTEXT));
		roamCheckbox
				.setToolTipText(i18n
						.getString(
								StringsProperties.CONTROLLERPANE_ROAMTOOLTIP,
								LabelProps.get(context.getClientList(),
										"Label.participants"),
								LabelProps.get(context.getClientList(),
										"Label.Moderator")));
		this.canvas.setAlignmentX((float) 0.0);
		this.canvas.setAlignmentY((float) 0.0);
		this.westPanel.setAlignmentX((float) 0.0);
		this.westPanel.setAlignmentY((float) 0.0);
		this.toolSlip.setAlignmentX((float) 0.0);
		this.toolSlip.setAlignmentY((float) 0.0);
		this.keyboardPanel.setAlignmentX((float) 0.0);
		this.keyboardPanel.setAlignmentY((float) 0.0);
		this.keyboardButton.setAlignmentY((float) 0.0);
		this.keyboardButton.setMargin(new Insets(0, 0, 0, 0));
		this.northPanel.setAlignmentY((float) 0.0);
		this.navControls.setAlignmentY((float) 0.0);
		this.controlPanel.setAlignmentX((float) 0.0);
		this.controlPanel.setAlignmentY((float) 0.0);

		// Whiteboard Canvas
		scrollContainer.add(canvas, null);
		this.canvas.setPreferredSize(WhiteboardContext.DEFAULT_SIZE);
		// Add the scroller to the viewport.
		canvasScroller.getViewport().setView(scrollContainer);
		this.add(canvasScroller, BorderLayout.CENTER);

		// West Panel Setup.
		westPanel.add(westControls, BorderLayout.CENTER);

		JPanel westSouthPanel = new JPanel();
		westSouthPanel.setLayout(new BorderLayout());
		westSouthPanel.add(aspectPanel, BorderLayout.NORTH);
		westSouthPanel.add(keyboardPanel, BorderLayout.SOUTH);

		westPanel.add(westSouthPanel, BorderLayout.SOUTH);

		keyboardPanel.add(rightButton, BorderLayout.NORTH);
		context.getButtonBehaviour().setButtonBehaviour(rightButton,
				ButtonBehaviour.normalBorder, false);
		rightButton.setIcon(i18n.getIcon("ControllerPane.rightButtonIcon"));

		keyboardPanel.add(keyboardButton, BorderLayout.CENTER);
		keyboardButton.setIcon(i18n.getIcon("ControllerPane.keyboardIcon"));
		context.getButtonBehaviour().setButtonBehaviour(keyboardButton,
				ButtonBehaviour.normalBorder, false);
		keyboardButton.addActionListener(new KeyboardAction());

		this.add(westPanel, BorderLayout.WEST);
		westControls.add(toolSlip, null);

		// North panel setup
		this.add(northPanel, BorderLayout.NORTH);

		Border northInner = BorderFactory.createEmptyBorder(1, 3, 1, 3);
		northPanel.setBorder(BorderFactory.createCompoundBorder(northBorder,
				northInner));

		northPanel.add(navControls, BorderLayout.CENTER);
		this.northPanel.setAlignmentX((float) 0.0);
		this.navControls.setAlignmentX((float) 0.0);

		northPanel.add(controlPanel, BorderLayout.EAST);
		controlPanel
				.add(protectedLabel, new GridBagConstraints(0, 0, 1, 1, 0.0,
						0.0, GridBagConstraints.EAST,
						GridBagConstraints.NONE, new Insets(0, 6, 0, 0),
						0, 0));
		controlPanel.add(followInstructorCheckbox,
				new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(0, 6, 0, 0), 0, 0));
		controlPanel.add(roamCheckbox, new GridBagConstraints(2, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 6, 0, 0), 0, 0));

		// The follow checkbox starts disabled and shows only online for non-proprietary content.
		// ACL validation enables it later.
		followInstructorCheckbox.setVisible(context.isOnline()
				&& !isProprietary());
		followInstructorCheckbox.setEnabled(false);
		protectedLabel.setVisible(false);
		roamCheckbox.setVisible(false);
		roamCheckbox.setEnabled(true);

		// At least one private screen must exist, and the first one is shown initially.
		ScreenModel scrn = (ScreenModel) context.getDataModel()
				.getPrivateScreens().getChildAt(0);

		// The mouse adapter must exist before the first goto, because the accessibility update
		// that goto may queue calls into it.
		mouseAdapter = new ControllerPaneMouseAdapter(context, this);
		navControls.registerControllerPaneAdapter(mouseAdapter);
		onGotoScreen(scrn.getObjectID());
		scrollContainer.addMouseListener(mouseAdapter);
		scrollContainer.addMouseMotionListener(mouseAdapter);

		// Any scroll or resize of the viewport recomputes the fit.
		canvasViewport.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				processScaleChange();
			}
		});

		addMouseListener(focusMouseAdapter);
		westPanel.addMouseListener(focusMouseAdapter);
		northPanel.addMouseListener(focusMouseAdapter);

		addKeyListener(mouseAdapter);
		addFocusListener(mouseAdapter);
		addInputMethodListener(mouseAdapter);
		toolSlip.addToolSlipListener(mouseAdapter);
		toolSlip.addMouseListener(navControls);

		establishACLs();

		// The keyboard panel stays hidden until enableOneButtonOperation shows it.
		keyboardPanel.setVisible(false);
		followInstructorCheckbox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				followInstructorAction(e);
			}
		});

		roamCheckbox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				roamAction(e);
			}
		});

		followInstructorCheckbox.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				followInstructorMouseClicked(e);
			}

			public void mouseReleased(MouseEvent e) {
				followInstructorMouseClicked(e);
			}
		});

		context.addOnlineListener(this);

		canvasScroller.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				canvasSizeChanged();
			}
		});

		context.addScreenClipboardListener(this);

		context.addCanvasChangeListener(new CanvasChangeListener() {
			public void onCanvasChange() {
				enableCanvasAccess(canvas.getScreen());
			}
		});

		// wbXML content is pasted through WBToolPasteHelper. Every other flavor registered here
		// goes to the tool slip.
		getDataFlavorManager().addDataFlavor(WBNodeSelection.wbXMLFlavor,
				new WBToolPasteHelper(context),
				1);
		getDataFlavorManager().addDataFlavor(new UriListDataFlavor(),
				toolSlip, 3);
		getDataFlavorManager().addDataFlavor(
				new XJavaSerializedObjectDataFlavor(), toolSlip,
				3);
		getDataFlavorManager().addDataFlavor(DataFlavor.javaFileListFlavor,
				toolSlip, 2);
		getDataFlavorManager().addDataFlavor(
				new DataFlavor("image/x-pict; class=java.io.InputStream",
						"Mac PICT image"), toolSlip,
				2);
		getDataFlavorManager().addDataFlavor(
				new DataFlavor("text/rtf; class=java.io.InputStream",
						"rtftext inputstream"), toolSlip,
				2);
		getDataFlavorManager().addDataFlavor(DataFlavor.imageFlavor, toolSlip,
				2);
		getDataFlavorManager().addDataFlavor(DataFlavor.stringFlavor,
				toolSlip, 5);
		getDataFlavorManager().addDataFlavor(
				new DataFlavor("text/plain; class=java.io.Reader; charset=Unicode", "plain text reader" ),
				toolSlip, 5);
		
		getDataFlavorManager().addDataFlavor(
                new DataFlavor(
                        "text/plain; class=java.io.InputStream; charset=UTF-16",
                        "plain text inputstream"), toolSlip,
                5);
		
		// The drop listener shares dfManager, so the flavors registered above decide what a drop
		// on the canvas accepts. Only copy drops are offered.
		DTListener dtListener = new DTListener(dfManager);
		new DropTarget(canvas, dropActions, dtListener, true);
		enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.INPUT_METHOD_EVENT_MASK);
		
		// getInputMethodRequests returns null until this line has run.
		inputMethodRequests = new WBInputMethodRequests(this);
	}
	
	private WBInputMethodRequests	inputMethodRequests;
	
	public InputMethodRequests getInputMethodRequests()
	{
		return inputMethodRequests;
	}

	/**
	 * Controls visibility od the manual aspect ratio buttons at the left side
	 * of the screen
	 * 
	 * @param scaleButtons
	 *            if true, make available buttons.
	 */
	public void setScaleButtons(boolean scaleButtons) {
		// The buttons are built and wired only when the context reports scale buttons. The
		// argument controls only their visibility.
		if (context.isScaleButtons()) {
			aspectGroup.add(noScale);
			aspectGroup.add(fillScreen);
			aspectGroup.add(fillWidth);
			aspectGroup.add(fillPage);

			aspectPanel.add(noScale, null);
			aspectPanel.add(fillScreen, null);
			aspectPanel.add(fillWidth, null);
			aspectPanel.add(fillPage, null);

			ActionListener aspectListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (e.getSource() == noScale) {
						setAutoScale(false);
					} else if (e.getSource() == fillScreen) {
						setAspectMode(FILL_SCREEN);
					} else if (e.getSource() == fillWidth) {
						setAspectMode(FILL_WIDTH);
					} else if (e.getSource() == fillPage) {
						setAspectMode(FILL_PAGE);
					}

					ButtonBehaviour.showBehaviours(aspectGroup);
				}
			};

			noScale.addActionListener(aspectListener);
			setupButton(
					noScale,
					i18n.getIcon("ControllerPane.noScaleIcon"),
					null,
					i18n.getString(StringsProperties.CONTROLLERPANE_NOSCALETOOLTIP));
			fillScreen.addActionListener(aspectListener);
			setupButton(
					fillScreen,
					i18n.getIcon("ControllerPane.fillScreenIcon"),
					null,
					i18n.getString(StringsProperties.CONTROLLERPANE_FILLSCREENTOOLTIP));
			fillWidth.addActionListener(aspectListener);
			setupButton(
					fillWidth,
					i18n.getIcon("ControllerPane.fillWidthIcon"),
					null,
					i18n.getString(StringsProperties.CONTROLLERPANE_FILLWIDTHTOOLTIP));
			fillPage.addActionListener(aspectListener);
			setupButton(
					fillPage,
					i18n.getIcon("ControllerPane.fillpageIcon"),
					null,
					i18n.getString(StringsProperties.CONTROLLERPANE_FILLPAGETOOLTIP));
		}

		noScale.setVisible(scaleButtons);
		fillScreen.setVisible(scaleButtons);
		fillPage.setVisible(scaleButtons);
		fillWidth.setVisible(scaleButtons);
	}

	private void setupButton(AbstractButton button, Icon normalIcon,
			Icon selectedIcon, String toolTip) {
		button.setIcon(normalIcon);
		if (selectedIcon != null) {
			button.setSelectedIcon(selectedIcon);
		}
		button.setPreferredSize(ToolSlip.BUTTON_SIZE);
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setToolTipText(toolTip);
		context.getButtonBehaviour().setButtonBehaviour(button,
				ButtonBehaviour.normalBorder, false);
	}

	/**
	 * Set the method of automatically fitting the canvas into the display area
	 * 
	 * @param mode
	 *            one of FILL_PAGE, FILL_WIDTH, FILL_HEIGHT, FILL_SCREEN
	 */
	public void setAspectMode(int mode) {
		aspectMode = mode;

		switch (aspectMode) {
		case FILL_PAGE:
			fillPage.setSelected(true);
			break;

		case FILL_WIDTH:
			fillWidth.setSelected(true);
			break;

		case FILL_SCREEN:
			fillScreen.setSelected(true);
			break;

		// FILL_HEIGHT has no button of its own, so it and unknown modes select the no-scale button
		// while auto scale is still turned on.
		case FILL_HEIGHT:
		default:
			noScale.setSelected(true);
			break;
		}

		setAutoScale(true);
	}

	/**
	 * Set auto-scale-to-fit.
	 * 
	 * @param autoScale
	 *            true to automatically scale the screen to the window
	 */
	public void setAutoScale(boolean autoScale) {
		this.autoScale = autoScale;

		// FILL_SCREEN and FILL_PAGE always fit the viewport, so they never need scrollbars.
		// processScaleChange overrides the policies for FILL_WIDTH and FILL_HEIGHT.
		if (autoScale && (aspectMode == FILL_SCREEN || aspectMode == FILL_PAGE)) {
			canvasScroller
					.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			canvasScroller
					.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		} else {
			noScale.setSelected(!autoScale);
			canvasScroller
					.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			canvasScroller
					.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		}

		canvas.setAutoScaleMode(autoScale);
		mouseAdapter.setAutoScaleMode(autoScale);

		// A rescale here needs a visible canvas showing a screen. Before that, the first goto
		// performs the rescale.
		if (canvas.isVisible() && canvas.getScreen() != null) {
			processScaleChange();
		}
	}

	/**
	 * Adjust the scale of the canvas after auto-size of the canvas changes
	 */
	public void processScaleChange() {
		// With auto scale on, the canvas is fitted to the viewport as aspectMode dictates.
		// Example: a 1000x600 viewport and an 800x600 screen give an x fit of 1.25 and a y fit of
		// 1.0. FILL_PAGE takes the smaller, 1.0, and narrows the view to ceil(1.0*800)=800 by 600.
		// FILL_WIDTH takes 1.25 and makes the view 1000 by ceil(1.25*600)=750, with a vertical
		// scrollbar. FILL_SCREEN keeps both factors, stretching the screen to 1000x600.
		if (autoScale) {
			if (canvas.getScreen() != null) {
				Rectangle rect = canvasScroller.getViewportBorderBounds();

				// The viewport is never treated as smaller than 20x20, so a collapsed scroller
				// still yields positive scale factors.
				viewWidth = Math.max(20, rect.width);
				viewHeight = Math.max(20, rect.height);

				double x = canvas.getScreen().getScreenSize().width;
				double y = canvas.getScreen().getScreenSize().height;
				double defaultYFitScale;
				double defaultXFitScale;

				// A screen with a zero or negative dimension would divide by zero below, so it is
				// shown at 1:1 instead.
				if ((x <= 0) || (y <= 0)) { /*
											 * for whatever reason, we have a
											 * canvas that is zero size!
											 */
					defaultYFitScale = 1;
					defaultXFitScale = 1;
				} else {
					defaultXFitScale = (double) viewWidth / x;
					defaultYFitScale = (double) viewHeight / y;
				}

				switch (aspectMode) {
				case FILL_PAGE:
					if (defaultXFitScale > defaultYFitScale) { /*
																 * keep the
																 * width in
																 * proportion
																 */
						defaultXFitScale = defaultYFitScale;
						viewWidth = (int) Math.ceil(defaultXFitScale * x);
					} else {
						defaultYFitScale = defaultXFitScale;
						viewHeight = (int) Math.ceil(defaultYFitScale * y);
					}
					break;

				case FILL_WIDTH:

					defaultYFitScale = defaultXFitScale;
					viewHeight = (int) Math.ceil(defaultYFitScale * y);
					canvasScroller
							.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
					canvasScroller
							.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

					break;

				case FILL_HEIGHT:
					canvasScroller
							.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
					defaultXFitScale = defaultYFitScale;
					viewWidth = (int) Math.ceil(defaultXFitScale * x);
					canvasScroller
							.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

					break;

				// FILL_SCREEN leaves the two factors unequal, so the screen is stretched to fill
				// the whole viewport.
				case FILL_SCREEN:
				default:
					break;
				}

				context.setScaleX(defaultXFitScale);
				context.setScaleY(defaultYFitScale);
				setSize();
			}
		} else {
			// Without auto scale the view is the screen at its natural size, or the last size if
			// no screen is shown yet.
			context.setScaleX(1.0);
			context.setScaleY(1.0);

			if (canvas != null && canvas.getScreen() != null) {
				viewWidth = canvas.getScreen().getScreenSize().width;
				viewHeight = canvas.getScreen().getScreenSize().height;
			}
			setSize();
		}

		// The preferred size is applied on a later Swing pass, after viewWidth and viewHeight have
		// settled. Every call queues one such update.
		SwingRunnerSupport.invokeLater(new Runnable() {
			public void run() {
				scrollContainer.setPreferredSize(getViewSize());
				scrollContainer.revalidate();
				((WhiteboardBean) context.getBean()).displayTitleText();
			}
		});
	}

	/** Return current status of canvas auto-scale */
	public boolean getAutoScale() {
		return autoScale;
	}

	/**
	 * Get the current aspect mode
	 * 
	 * @return mode, one of: FILL_PAGE, FILL_WIDTH, FILL_HEIGHT, FILL_SCREEN
	 */
	public int getAspectMode() {
		return aspectMode;
	}

	/**
	 * Return the size of a shadow canvas that is sized to fit the viewport in
	 * FILL_PAGE mode
	 * 
	 * @return a dimension for the such a shadow canvas
	 */
	public Dimension getViewSize() {
		return new Dimension(viewWidth, viewHeight);
	}

	/**
	 * Return the size of the extent port for the canvas as seen in the canvas
	 * viewport
	 * 
	 * @return the extent size of the canvas viewport
	 */
	public Dimension getViewExtentSize() {
		return canvasViewport.getExtentSize();
	}

	/**
	 * Establish the ACLTerms used by the whiteboard peer for following the
	 * leader and for roaming, together with their defining and accepting
	 * entries.
	 */
	private void establishACLs() {
		// Each term forwards a change to a validate method. The arguments of the notify methods
		// are not used.
		followLeaderACL = new ACLTerm("FollowLeader", this, context,
				false) {
			public void notifyACLChange(Boolean state) {
				notifyFollowLeader(state);
			}
		};

		followLeaderAccessACL = new ACLTerm("FollowLeaderAccess",
				this, context, false) {
			public void notifyACLChange(Boolean state) {
				notifyFollowLeaderAccess(state);
			}
		};

		roamAbleACL = new ACLTerm("RoamAble", this, context, false) {
			public void notifyACLChange(Boolean state) {
				notifyRoamAble(state);
			}
		};

		roamAbleAccessACL = new ACLTerm("RoamAbleAccess", this,
				context, false) {
			public void notifyACLChange(Boolean state) {
				notifyRoamAbleAccess(state);
			}
		};

		followLeaderACL.addDefiningEntry(new ACLEntry(context,
				ACLEntry.ALL_CLIENTS, ACLEntry.ALL_GROUPS, "",
				ACLEntry.CHAIR_OF_RECORD_ROLE));
		followLeaderACL.addAcceptEntry(new ACLEntry(context,
				ACLEntry.ALL_CLIENTS, ACLEntry.ALL_GROUPS, "",
				ACLEntry.CHAIR_ROLE));

		// Unlike the other terms, RoamAble is defined for the current group only.
		roamAbleACL.addDefiningEntry(new ACLEntry(context,
				ACLEntry.ALL_CLIENTS, ACLEntry.CURRENT_GROUP, "",
				ACLEntry.CHAIR_OF_RECORD_ROLE));
		roamAbleACL.addAcceptEntry(new ACLEntry(context, ACLEntry.ALL_CLIENTS,
				ACLEntry.ALL_GROUPS, "", ACLEntry.CHAIR_ROLE));

		followLeaderAccessACL.addDefiningEntry(new ACLEntry(context,
				ACLEntry.ALL_CLIENTS, ACLEntry.ALL_GROUPS, "",
				ACLEntry.CHAIR_OF_RECORD_ROLE));
		followLeaderAccessACL.addAcceptEntry(new ACLEntry(context,
				ACLEntry.ALL_CLIENTS, ACLEntry.ALL_GROUPS, "",
				ACLEntry.CHAIR_ROLE));

		roamAbleAccessACL.addDefiningEntry(new ACLEntry(context,
				ACLEntry.ALL_CLIENTS, ACLEntry.ALL_GROUPS, "",
				ACLEntry.CHAIR_OF_RECORD_ROLE));
		roamAbleAccessACL.addAcceptEntry(new ACLEntry(context,
				ACLEntry.ALL_CLIENTS, ACLEntry.ALL_GROUPS, "",
				ACLEntry.CHAIR_ROLE));
	}	

	/**
	 * Notification response to a change in the follow leader state.
	 * 
	 * @param state
	 *            unused
	 */
	public void notifyFollowLeader(Boolean state) {
		validateFollowLeader();
	}

	/**
	 * Notification response to a change in the follow leader access state.
	 * 
	 * @param state
	 *            unused
	 */
	public void notifyFollowLeaderAccess(Boolean state) {
		validateFollowLeader();
	}

	/**
	 * Notification response to a change in the RoamAble ACL state.
	 * 
	 * @param state
	 *            unused
	 */
	public void notifyRoamAble(Boolean state) {
		validateRoam();
	}

	/**
	 * Notification response to a change in the RoamAble access state.
	 * 
	 * @param state
	 *            unused
	 */
	public void notifyRoamAbleAccess(Boolean state) {
		validateRoam();
	}

	/**
	 * Updates visibility and enabled state of the follow instructor checkbox
	 * from the follow leader ACLs.
	 */
	class ValidateFollowLeaderRunnable implements Runnable {
		public void run() {
			try{
			// The ACL terms stay null until establishACLs runs. The first goto made in jbInit
			// reaches this runnable before then.
			if (followLeaderACL != null) {
				followInstructorCheckbox.setVisible(context.isOnline()
						&& !isProprietary());
				if (followLeaderAccessACL != null) {
					followInstructorCheckbox.setEnabled(isFollowing());
					setAnnunciateState();
				}
			}
			}catch(Exception ex) {
				LogSupport.exception(this, "run", ex, true);
			}
		}
	}

	private boolean isFollowing() {
		// Following needs either follow ACL to allow it, a current screen whose root belongs to
		// the local client's group, and a non-private screen.
		return (followLeaderAccessACL.allows() || followLeaderACL.allows())
				&& getScreen().getRoot() != null
				&& getScreen().getRoot().getGroupID() == context
						.getIDProcessor().getMyGroupId().shortValue()
				&& !getScreen().isPrivate();
	}

	private void validateFollowLeader() {
		// This runs immediately on the Swing thread and is queued otherwise. validateRoam below is
		// always queued.
		if (SwingUtilities.isEventDispatchThread()) {
			(new ValidateFollowLeaderRunnable()).run();
		} else {
			SwingRunnerSupport.invokeLater(new ValidateFollowLeaderRunnable());
		}
	}

	class ValidateRoamRunnable implements Runnable {
		public void run() {
			try {
				if (roamAbleACL != null) {
					roamCheckbox.setEnabled(roamAbleACL.allows());

					if (roamAbleAccessACL != null) {
						roamCheckbox
								.setVisible(roamAbleAccessACL.allows()
										|| roamAbleACL.allows());
					}
				}

				// Re-running manageRoaming here means losing roam permission sends the user back
				// to the return screen.
				manageRoaming();
			} catch (Exception ex) {
				LogSupport.exception(this, "run", ex, true);
			}
		}
	}

	/**
	 * Re-evaluates the roam checkbox from the roam ACLs on the Swing thread.
	 */
	private void validateRoam() {
		SwingRunnerSupport.invokeLater(new ValidateRoamRunnable());
	}

	/**
	 * Action performed during the action listener on the roamCheckBox
	 * listener.
	 */
	public void roamAction(ActionEvent e) {
		manageRoaming();
		// This calls the overridden requestFocus, which does nothing.
		requestFocus();
		setAnnunciateState();
	}

	/**
	 * Test for whether the 'roam' state is checked and whether we are allowed
	 * to enable this state.
	 * 
	 * @return true if the whiteboard is currently roaming.
	 */
	public boolean isRoamSelected() {
		// A ticked but disabled checkbox counts as not roaming. A roam ACL that disables the box
		// therefore ends the roam through manageRoaming.
		return roamCheckbox.isSelected() && roamCheckbox.isEnabled();
	}

	/**
	 * Set the roam state.
	 * 
	 * @param selected
	 *            whether the roam checkbox is selected
	 */
	public void setRoam(boolean selected) {
		roamCheckbox.setSelected(selected);
		setAnnunciateState();
	}

	/**
	 * Tracks transitions of the roam state. When roaming starts on a
	 * non-private screen, that screen is remembered; when roaming stops, the
	 * remembered screen is shown again.
	 */
	private void manageRoaming() {
		// Only edges of the roam state do anything, because wasRoaming is updated after every
		// call. Ending a roam returns to roamReturnScreenUID.
		if (!isRoamSelected()) {
			// roaming has gone inactive, a condition which forces a move back
			// to the original destination
			if (wasRoaming && roamReturnScreenUID != null) {
				onGotoScreen(roamReturnScreenUID);
			}
		} else {
			// A roam that starts on a private screen does not record a return screen, so the
			// earlier one is kept.
			if (!wasRoaming && !getScreen().isPrivate()) {
				roamReturnScreenUID = getScreen().getObjectID();
			}
		}

		wasRoaming = isRoamSelected();
	}

	/**
	 * Initiates an export of the whiteboard data.
	 */
	public void saveDocument() {
		navExportAction.actionPerformed(null);
	}

	private ProtectedPolicyAPI protectedPolicy = null;

	public boolean isProprietary() {
		// Both the proprietary flag and an active protected policy are needed. The policy is
		// consulted only when the flag is set.
		return proprietaryWhiteboards && protectedPolicy.isActive();
	}

	public void changeGroup(Short clientId, Short newGroupId, Short oldGroupId) {
		boolean setting = false;

		if (context.getIDProcessor().isLocalClient(clientId)) {
			// Only the local client's group change matters. A null new group maps to
			// ACLEntry.NULL_GROUP, and a group without info turns following off.
			Short groupId = (newGroupId == null) ? ACLEntry.NULL_GROUP
					: newGroupId;

			GroupManager.GroupInfo info = context.getGroupManager()
					.getGroupInfo(groupId);
			if (info != null)
				setting = info.isFollowInstructor();
			setFollowInstructor(setting);
		}
	}

	// ******************************************************************
	// PropertyChangeListener interface implementation
	// ******************************************************************

	public void propertyChange(PropertyChangeEvent e) {
		String property = e.getPropertyName();
		ClientInfo ci = context.getClientList().getMyClient();

		if (property.equals("whiteboardFloor") || property.equals("chair")) {
			// Without a local client entry the whiteboard is treated as accessible. Otherwise the
			// client's whiteboardFloor property decides, defaulting to false.
			boolean accessible = true;
			if (ci != null) {
				accessible = ci.getProperty("whiteboardFloor", false);
			}
			context.setAccessible(accessible);
			context.fireCanvasChangeListeners();
		} else if (property.equals("Label.Moderator")) {
			followInstructorCheckbox
					.setText(i18n.getString(
							StringsProperties.CONTROLLERPANE_FOLLOWTEXT,
							LabelProps.get(context.getClientList(),
									"Label.Moderator")));
		}

		if (property.equals("Label.Moderator")
				|| property.equals("Label.participants")) {
			roamCheckbox
					.setToolTipText(i18n
							.getString(
									StringsProperties.CONTROLLERPANE_ROAMTOOLTIP,
									LabelProps.get(context.getClientList(),
											"Label.participants"),
									LabelProps.get(context.getClientList(),
											"Label.Moderator")));
		}

		if (property.equals("Label.moderator")
				|| property.equals("Label.participants")) {
			followInstructorCheckbox
					.setToolTipText(i18n
							.getString(
									StringsProperties.CONTROLLERPANE_FOLLOWTOOLTIP,
									LabelProps.get(context.getClientList(),
											"Label.participants"),
									LabelProps.get(context.getClientList(),
											"Label.moderator")));
		}
	}

	public Cursor getCanvasCursor() {
		return canvas.getCursor();
	}

	public void setCanvasCursor(Cursor cursor) {
		if (canvas.getCursor() != cursor) {
			canvas.setCursor(cursor);
		}
	}

	public void onOnline(boolean online) {
		if (!online) {
			// Going offline makes the whiteboard accessible and drops following. For proprietary
			// content, navigation is disabled and the view returns to the private screens.
			context.setAccessible(!online);

			this.followInstructorCheckbox.setSelected(false);
			setFollowInstructor(false);
			this.navControls.setEnabled(!isProprietary());
			if (isProprietary()
					&& (context.getDataModel().getPrivateScreens().getObjectID() != null)) {
				gotoConferenceScreen(context.getDataModel()
						.getPrivateScreens().getObjectID());
			}
		} else {
			this.navControls.setEnabled(true);
		}

		// Import is offered only while online. Both the action and its menu item may still be null
		// before onSwingInitialized.
		if (importWBDAction != null) {
			importWBDAction.setEnabled(online);
		}

		if (navImportMenu != null) {
			navImportMenu.setEnabled(online);
		}
	}

	class SetChairRunnable implements Runnable {
		public void run() {
			followInstructorCheckbox.setVisible(context.isChair()
					&& !isProprietary());

			if (context.isChair()) {
				navControls.setEnabled(true);
				toolSlip.setEnabled(true);
			} else {
				// Losing chair rights also ends roaming.
				setRoam(false);
			}

			roamCheckbox.setVisible(context.isChair());

			// validateRoam queues its own runnable, so the ACL-based roam visibility is applied
			// after the chair-based visibility set above.
			validateRoam();
			validateFollowLeader();
			enableNavigation();
		}
	}

	/**
	 * Validates the controller pane upon the gain or loss of chair rights.
	 */
	public void setChair() {
		// A chair regains the accessibility last computed for the current screen.
		if (context.isChair()) {
			context.setAccessible(whiteboardAccessible);
		}

		Short groupId = context.getIDProcessor().getMyGroupId();

		// A non-chair who follows the instructor is moved to the group's recorded screen if it
		// differs from the one shown.
		if ((groupId != null) && (!context.isChair()) && isFollowInstructorSelected()) {
			GroupManager.GroupInfo info = context.getGroupManager()
					.getGroupInfo(groupId);

			if ((info != null)
					&& (getScreen().getObjectID() != null)
					&& !getScreen().getObjectID().equals(info.getScreenUID())) {
				context.getController().gotoConferenceScreen(
						info.getScreenUID());
			}
		}

		enableScreenAndGroupItems();

		SwingRunnerSupport.invokeLater(new SetChairRunnable());
	}

	private boolean processingNavKey = false;
	
	/**
	 * Processes the nav keys for the Tool.
	 * 
	 * @param e
	 *            the key event to process
	 */
	public void processNavKey(KeyEvent e) {
		// processingNavKey blocks re-entry while navControls handles the key, in case handling
		// routes a key back here.
		if ((navControls != null) && !processingNavKey) {
			processingNavKey = true;
			navControls.keyEvent(e);
			processingNavKey = false;
		}
	}

	private void enableScreenAndGroupItems() {
		// Anyone may add screens under a private screen. On conference screens, only a chair with
		// access may.
		boolean enableNew = canvas.getScreen().isPrivate();

		if (newScreenMenu != null) {
			newScreenMenu
					.setEnabled(enableNew
							|| (context.isChair() && whiteboardAccessible));
		}

		if (newScreenGroupMenu != null) {
			newScreenGroupMenu.setEnabled(context.isChair()
					&& whiteboardAccessible);
		}
	}

	class SetWhiteboardAccessibleRunnable implements Runnable {
		public void run() {
			enableScreenAndGroupItems();

			// Losing access deselects all tools on the screen and hides the tool navigator.
			if (!whiteboardAccessible) {
				getScreen().deSelectAllTools();
			}

			navControls.setWhiteboardAccessible(whiteboardAccessible);
			mouseAdapter.setWhiteboardAccessible(whiteboardAccessible);

			if (exploreToolsMenuItem != null) {
				if (exploreToolsMenuItem.isEnabled() != whiteboardAccessible) {
					exploreToolsMenuItem.setEnabled(whiteboardAccessible);
				}

				if (!whiteboardAccessible) {
					postNavigator(false);
				}
			}
			fireAccessibleListeners(whiteboardAccessible);
			setPaths();

			if (screenPropertiesAction != null) {
			}
			enableOffscreenMove();
			 
		}
	}

	/**
	 * Evaluates whether the whiteboard is accessible.
	 */
	private void setWhiteboardAccessible() {
		// Acts only when the current screen's accessibility actually changes. The UI work is
		// queued to the Swing thread.
		if (whiteboardAccessible != getScreen().isAccessible()) {
			whiteboardAccessible = getScreen().isAccessible();

			// Do the UI setup in the proper thread
			SwingRunnerSupport.invokeLater(new SetWhiteboardAccessibleRunnable());
		}
	}

	/**
	 * Adds a listener to recieve notices of screen/whiteboard accessibility
	 * changes.
	 * 
	 * @param l
	 *            An AccessibleListener
	 */
	public void addAccessibleListener(AccessibleListener l) {
		// A listener already registered is not added again.
		if (!accessibleListeners.contains(l)) {
			accessibleListeners.add(l);
		}
	}

	/**
	 * Removes the listener from the accessibleListener list
	 * 
	 * @param l
	 *            the listener to remove
	 */
	public void removeAccessibleListener(AccessibleListener l) {
		accessibleListeners.remove(l);
	}

	private void fireAccessibleListeners(boolean accessible) {

		// Listeners are notified from a snapshot, so one may add or remove listeners during the
		// loop without disturbing it.
		AccessibleListener[] listeners = new AccessibleListener[accessibleListeners
				.size()];

		listeners = (AccessibleListener[]) accessibleListeners
				.toArray(listeners);

		for (int i = 0; i < listeners.length; i++) {
			listeners[i].onAccessible(accessible);
		}

	}

	/**
	 * Establish the ClientList
	 * 
	 * @param clients
	 *            the client list which will supply the change events propagated
	 *            to this peer.
	 */
	public void setClientList(ClientList clients) {
		clients.addPropertyChangeListener("whiteboardFloor", this);
		clients.addPropertyChangeListener("chair", this);
	}

	/**
	 * Asks the NavigatorPane to update itself.
	 */
	public void evaluateScreenChange() { 
		navControls.evaluateScreenChange();
	}

	/**
	 * Shows the tool properties dialog.
	 */
	public void postToolPropertiesDialog() {
		if (toolPropertiesInterface instanceof JDialog) {
			((JDialog) toolPropertiesInterface).setLocationRelativeTo(canvas);
		}
		toolPropertiesInterface.setVisible(true);

	}

	/**
	 * @return the UID for the pending screen.
	 */
	public Long getPendingScreenUID() {
		return pendingScreenUID;
	}

	/**
	 * @param uid
	 *            the UID for the pending screen
	 */
	public void setPendingScreenUID(Long uid) {
		pendingScreenUID = uid;
	}

	/**
	 * Shows the new screen dialog, creating it on first use.
	 * 
	 * @param parent
	 *            unused
	 * @param parents
	 *            ScreenModel[] representing screens that the new screen may
	 *            effectively reside under.
	 */
	public void postNewScreenDialog(Component parent, ScreenModel[] parents) {
		// The dialog is created once and reused.
		if (newScreenDialog == null) {
			newScreenDialog = new NewScreenDialog(context);
		}
		newScreenDialog.setVisible(true, parents);
	}

	/**
	 * Goto a conference screen unless roaming; the screen is remembered as
	 * the screen to return to when roaming ends.
	 * 
	 * @param screenUID
	 *            unique identifier for the screen
	 */
	public void gotoConferenceScreen(Long screenUID) {
		// The return screen is updated even while roaming, so ending a roam lands on the latest
		// conference screen rather than the one left.
		roamReturnScreenUID = screenUID;

		if (!isRoamSelected()) {
			onGotoScreen(screenUID);
		}
	}

	/**
	 * Move to a screen as the result of a UI gesture. When following the
	 * instructor, the move is sent to the group; otherwise the screen is
	 * remembered as the roam return screen.
	 * 
	 * @param screenUID
	 *            the screen UID
	 */
	public void gotoUIScreen(Long screenUID, boolean forceFollow) {
		// Off the Swing thread, onGotoScreen only queues the switch. The screen has then not
		// changed yet, and with no pending UID nothing below runs.
		ScreenModel initialScreen = getScreen();
		onGotoScreen(screenUID);
		ScreenModel newScreen = getScreen();
		WBNode targetNode = null;

		// if the screens are the same, the change may be in progress...
		if ((initialScreen == newScreen) && (getPendingScreenUID() != null)) {
			try {
				targetNode = (WBNode) context.getObjectManager()
						.getObjectFromMap(screenUID);
			} catch (Exception e) {
				// is OK...targetNode stays null and falls back to the new
				// screen.
			}
		}
		if (targetNode == null)
			targetNode = newScreen;

		// Only a real change to a conference node is shared or remembered. Private screens and
		// no-op moves go no further.
		if ((initialScreen != targetNode) && targetNode.isConferenceNode()) {
			if (isFollowInstructorSelected()
					&& (forceFollow || (context.getIDProcessor()
							.isChair(context.getIDProcessor().getMyId())))) {
				Short groupId = context.getIDProcessor()
						.getMyGroupId();

				// The move is sent to the group only when the target lies in the sender's own
				// group, the sender is not roaming, and the target's root is not private.
				if ((groupId.shortValue() == targetNode.getRoot().getGroupID())
						&& !roamCheckbox.isSelected()
						&& !targetNode.getRoot().isPrivate()) {
					context.getGroupManager().setScreenUID(groupId, screenUID);
					GoToScreen gotoScreen = new GoToScreen(context, screenUID,
							groupId);
					context.getDataProcessor().sendDirective(
							(byte) 5, gotoScreen);
				}
			} else if (!roamCheckbox.isSelected()) {
				roamReturnScreenUID = screenUID;
			}
		}
	}

	private boolean objectsOffscreen() {
		AbstractToolModel tool;
		WBNode node;
		boolean offscreen = false;

		if (getScreen() != null) {
			for (int i = 0; i < getScreen().getToolCount(); i++) {
				node = getScreen().getToolAt(i);
				if (node instanceof AbstractToolModel) {
					tool = (AbstractToolModel) node;
					Rectangle screenBounds;
					// Under auto scale the test uses the screen's own size. Otherwise it uses the
					// canvas bounds.
					if (autoScale)
						screenBounds = new Rectangle(
								getScreen().getScreenSize());
					else
						screenBounds = canvas.getBounds();

					// Only a tool lying wholly outside counts. One tool is enough to enable the
					// move-onscreen item.
					if (!screenBounds.intersects(tool.getBounds())) {
						offscreen = true;
						break;
					}
				}
			}
		}

		return (offscreen);
	}

	/**
	 * The mechanism for transitioning to a screen. This is the point where all
	 * screen selection goes for selection of a screen and viewing the peer.
	 * 
	 * @param screenUID
	 *            uniqueId for the screen/screen peer.
	 */
	public void onGotoScreen(Long screenUID) {
		// A null UID is ignored. An unknown UID becomes the pending screen, and the data exporter
		// is still told about the move.
		if (screenUID == null) {
			return;
		}

		ScreenModel screen;

		try {
			screen = (ScreenModel) context.getObjectManager().getObjectFromMap(
					screenUID);
		} catch (Exception e) {
			screen = null;
		}

		// if the screen requested is actually the current screen exposure, do
		// nothing.
		if ((screen != null) && (screen.getScreenDelegate() == getScreen())) {
			navControls.cancelPopup();
			return;
		}

		// The "from" screen given to the data exporter is the previous pending UID if there is
		// one, else the current screen.
		Long oldPending = getPendingScreenUID();
		if ((oldPending == null) && (getScreen() != null)) {
			oldPending = getScreen().getObjectID();
		}

		if (screen == null) {
			// the screen is not known yet; remember it as pending.
			setPendingScreenUID(screenUID);
			context.getDataExporter().goneToScreen(oldPending,
					getPendingScreenUID());
		} else {

			setPendingScreenUID(null);

			// get the peer for this screen (if this screen is not a peer).
			final ScreenModel target = screen
					.getScreenDelegate();

			context.getDataExporter().goneToScreen(oldPending,
					target.getObjectID());

			Runnable doGoto = new DoGoto(target);

			// On the Swing thread the switch happens before this method returns. Elsewhere it is
			// queued, and getScreen() still returns the old screen afterwards.
			if (SwingUtilities.isEventDispatchThread()) {
				doGoto.run();
			} else {
				SwingRunnerSupport.invokeLater(doGoto);
			}
		}
	}

	public void onACLChange(ACLTerm aclTerm) {
		try {
			// Only the "accessible" and "visible" terms are acted on. A term lacking a parent or
			// name is logged, and exceptions are logged.
			if ((aclTerm != null) && (aclTerm.getParent() != null)
					&& (aclTerm.getName() != null)) {

				if (aclTerm.getName().equals("accessible")) {
					setWhiteboardAccessible();
				}

				if (aclTerm.getName().equals("visible")) {
					navControls.evaluateVisible(aclTerm.getParent());
				}
			} else {
				LogSupport.error(this, "onACLChange", "Found ACL term bad: "
						+ aclTerm);
			}
		} catch (Exception ex) {
			LogSupport.exception(this, "onACLChange", ex, true);
		}
	}

	public void noteActivity(Short clientId, WBNode node) {
		((WhiteboardBean) context.getBean()).noteActivity(clientId, node);
	}

	public void createdPeer(ScreenModel screen) {
		// Re-running the goto for the current screen switches the canvas to the screen's delegate
		// if it now differs.
		if (screen == getScreen()) {
			onGotoScreen(screen.getObjectID());
		}
	}

	// ******************************************************************************
	// ScreenResolver interface implementation.
	// ******************************************************************************
	public ScreenModel getScreen() {
		return canvas.getScreen();
	}

	/**
	 * Screen name changed.
	 * 
	 * When the target screen name changes, the navigation controls are
	 * repainted.
	 * 
	 * @param screen
	 *            which screen name changed
	 */
	public void screenNameChanged(ScreenModel screen) {
		if (screen == getScreen()) {
			navControls.setTitlePath(screen);
			navControls.repaint();
		}
		navControls.evaluateScreenChange();
		if (screen.getToolTreeModel() != null) {
			screen.getToolTreeModel().nodeChanged(screen.getToolTreeModel().getDisplayRoot());
		}
	}

	public AlignDistributeAction getAlignAction() {
		return alignToolsAction;
	}

	/**
	 * Returns a reference to the canvas component
	 * 
	 * @return main canvas component
	 */
	public Canvas getCanvas() {
		return canvas;
	}

	/**
	 * Set the size on the canvas, forcing the scroller to revalidate.
	 */
	public void setSize() {
		canvas.setSize();
		canvasScroller.invalidate();
		canvas.repaintAll();
	}

	public void repaint(Object object) {
		int x = 0;
		int y = 0;
		int width = 0;
		int height = 0;

		if (object instanceof AbstractToolModel) {
			AbstractToolModel tool = (AbstractToolModel) object;
			x = tool.getVBounds().x;
			y = tool.getVBounds().y;
			// The repaint area is padded so thin tools still repaint. Example: a 0x0 tool repaints
			// max(0,3)+4 by max(0,5)+4, which is 7x9, from its top-left corner.
			width = Math.max(tool.getVBounds().width, 3) + 4;
			height = Math.max(tool.getVBounds().height, 5) + 4;

		} else if (object instanceof java.awt.Rectangle) {
			java.awt.Rectangle rect = (java.awt.Rectangle) object;
			x = rect.x;
			y = rect.y;
			width = rect.width;
			height = rect.height;
		}
		canvas.repaint(x, y, width, height);
	}

	public void repaint(int x, int y, int width, int height) {
		canvas.repaint(x, y, width, height);
	}

	public void repaint(java.awt.Rectangle area) {
		canvas.repaint(area.x, area.y, area.width, area.height);
	}

	/**
	 * Intentionally does nothing, so that the pane never takes focus on its
	 * own.
	 * 
	 * @see #requestKeyboardFocus()
	 */
	public void requestFocus() {
	}

	/**
	 * Requests keyboard focus for this pane.
	 */
	public void requestKeyboardFocus() {
		super.requestFocus();
	}

	/**
	 * Create the toolNavigator if missing, show it if not showing and post is
	 * selected.
	 * 
	 * @param post
	 *            if true, post it, if false, hide.
	 */
	public void postNavigator(boolean post) {
		try {
			// The navigator is created only when posting. An existing one is rebound to the
			// current screen on every call.
			if ((toolNavigator != null) || post) {
				if (toolNavigator == null) {
					toolNavigator = new ToolNavigator(context, getScreen(),
							mouseAdapter);
					toolNavigator.setVisible(true);

					Point loc = toolNavigator.getLocation();
					// A newly created navigator is shifted 300 pixels down from its initial
					// location.
					toolNavigator.setLocation(loc.x, loc.y + 300);
					context.getIDProcessor().addClientIDListener(toolNavigator);
				}

				toolNavigator.setScreen(getScreen());
				getScreen().addToolSelectionListener(toolNavigator);
			}

			if ((toolNavigator != null) && (toolNavigator.isVisible() != post)) {
				toolNavigator.setVisible(post);
			}
			postToolNavigator = post;
		} catch (Exception e) {
			// Any failure drops the navigator reference, so the next post builds a new one.
			toolNavigator = null;
		}
	}

	/**
	 * @return whether the tool navigator is posted.
	 */
	public boolean getPostToolNavigator() {
		return postToolNavigator;
	}

	/**
	 * Show or hide the screen navigator (Miller browser)
	 * 
	 * @param post
	 *            whether to post the screen navigator
	 */
	public void postScreenNavigator(boolean post) {
		navControls.postScreenExplorer(post && canNavigate());
	}

	public boolean canNavigate() {
		// Navigation is allowed when neither following nor proprietary. Chairs, and a conference
		// UID of 0, always allow it.
		return (!followInstructorCheckbox.isSelected() && !isProprietary())
				|| context.isChair() || (context.getConferenceUID() == 0);
	}

	/**
	 * @return whether the screen navigator is posted.
	 */
	public boolean getPostScreenNavigator() {
		return navControls.getPostScreenExplorer();
	}

	public void showSelectionRectangle(Point press, Point release) {
		canvas.setSelectionRectangle(press, release);
	}

	public void clearSelectionRectangle() {
		canvas.clearSelectionRectangle();
	}

	/**
	 * Clears the viewed screens held by the data exporter.
	 */
	public void initializeViewedScreens() {
		context.getDataExporter().getViewedScreens().clear();
	}

	/**
	 * Set the title for the whiteboard window
	 * 
	 * @param title
	 *            the title for the current whiteboard path within the context.
	 */
	public void setControllerTitle(String title) {
		((WhiteboardBean) context.getBean()).setTitleScreenName(title);
		navControls.setTitlePath(getScreen());
	}

	/**
	 * Set the keyboard target to be the tool provided. This allows one-button
	 * mode or a designated keyboard (pseudo key setup) to provide to this tool
	 * 
	 * @param keyboardTool
	 *            tool to be set to the keyboard.
	 */
	public void setKeyboardTool(AbstractToolModel keyboardTool) {
		mouseAdapter.setKeyboardTool(keyboardTool);
	}

	/**
	 * @return the active tool, if any.
	 */
	public AbstractToolModel getToolCreche() {
		return toolCreche;
	}

	/**
	 * Store the active tool. Active tool may be notionally different than the
	 * selected tool.
	 * 
	 * @param toolCreche
	 *            the active tool, if any.
	 */
	public void setToolCreche(AbstractToolModel toolCreche) {
		this.toolCreche = toolCreche;
	}

	public void cancelPopup() {
		navControls.cancelPopup();
	}

	/**
	 * Start tracking an instructor.
	 */
	public void followInstructorAction(ActionEvent e) {
		Short groupId = context.getIDProcessor().getMyGroupId();

		// Only a real change of the checkbox relative to lastFollowInstructor updates the group
		// manager and broadcasts. Repeated or programmatic events with the same state do nothing.
		if (followInstructorCheckbox.isSelected() != lastFollowInstructor) {
			enableNavigation();

			if (followInstructorCheckbox.isSelected()) {
				// Starting to follow makes the current screen the roam return screen and the
				// group's followed screen.
				roamReturnScreenUID = getScreen().getObjectID();
				context.getGroupManager().setFollowInstructor(groupId,
						getScreen().getObjectID());
			} else {
				context.getGroupManager().clearFollowInstructor(groupId);
			}

			sendFollowInstructor(groupId, followInstructorCheckbox
					.isSelected(), getScreen().getObjectID());
		}
		lastFollowInstructor = followInstructorCheckbox.isSelected();
		requestFocus();
		setAnnunciateState();
	}

	private void sendFollowInstructor(Short groupId, boolean follow,
			Long screenUID) {
		SendFollowInstructor sfi = new SendFollowInstructor(context, groupId,
				follow, screenUID);

		context.getDataProcessor().sendDirective((byte) 5,
				sfi);
	}

	class SetFollowInstructorRunnable implements Runnable {
		boolean selected;

		public SetFollowInstructorRunnable(boolean selected) {
			this.selected = selected;
		}

		public void run() {
			followInstructorCheckbox.setSelected(selected);
			enableNavigation();
		}
	}

	/**
	 * Sets whether control panel should follow the instructor.
	 * 
	 * @param selected
	 *            whether the follow instructor checkbox is selected
	 */
	public void setFollowInstructor(boolean selected) {
		// lastFollowInstructor is set at once, but the checkbox changes only on a later Swing
		// pass. When the whiteboards are proprietary it is recorded as true whatever is passed.
		lastFollowInstructor = (selected || isProprietary());
		SwingRunnerSupport.invokeLater(new SetFollowInstructorRunnable(selected));
	}

	/**
	 * Verifies if the controllerPane is following the instructor.
	 * 
	 * @return boolean
	 */
	public boolean isFollowInstructorSelected() {
		// A conference UID of 0 never counts as following, whatever the checkbox shows.
		return followInstructorCheckbox.isSelected()
				&& (context.getConferenceUID() != 0);
	}

	/**
	 * Returns whether the current whiteboard is accessible.
	 * 
	 * @return true if accessible
	 */
	public boolean isAccessible() {
		return whiteboardAccessible;
	}

	/**
	 * Terminates composition in the input method context, if any.
	 */
	public void endComposition() {
		if (getInputContext() != null) {
			getInputContext().endComposition();
		}
	}

	public void enableOffscreenMove() {
		if (moveOnscreen != null) {
			moveOnscreen.setEnabled(whiteboardAccessible && objectsOffscreen());
		}
	}

	public void enableOneButtonOperation(boolean enabled) {
		// The keyboard button creates the keyboard, and its visibility follows that button.
		if (keyBoard != null) {
			keyBoard.setVisible(keyboardButton.isSelected() && enabled);
		}

		keyboardPanel.setVisible(enabled);
	}

	/**
	 * Set the state as well as inferred state change based on whether the
	 * whiteboards are proprietary.
	 * 
	 * @param enabled
	 *            true to indicate that the content is proprietary
	 * @param uiSet
	 *            true if the change came from the module ui
	 */
	public void enableProprietaryWhiteboards(boolean enabled, boolean uiSet) {
		proprietaryWhiteboards = enabled;
		enableProtectedAction(navExportAction);
		enableProtectedAction(printAction);
		protectedLabel.setVisible(proprietaryWhiteboards);
		followInstructorCheckbox.setVisible(!proprietaryWhiteboards);
		// The checkbox update is queued, so the check below still sees the old selection. The
		// directive is sent only if the box was not already ticked.
		setFollowInstructor(enabled);

		if (uiSet && isProprietary()) {

			if (!followInstructorCheckbox.isSelected()) {
				Short groupId = context.getIDProcessor()
						.getMyGroupId();

				sendFollowInstructor(groupId, true, getScreen().getObjectID());
			}
		}
		enableNavigation();
	}

	private void enableProtectedAction(Action action) {
		if (action != null) {
			// Export and print stay enabled unless the whiteboards are proprietary and the
			// protected policy is active. A null action is ignored.
			action.setEnabled(!proprietaryWhiteboards
					|| !protectedPolicy.isActive());
		}
	}

	public void enablePositionOfText(boolean showPositionOfText) {
		navControls.enablePositionOfText(showPositionOfText);
	}

	private void enableNavigation() {
		// Requires onSwingInitialized to have created the previous and next actions and their
		// items, which are used below without a null check.
		SwingRunnerSupport.invokeLater(new Runnable() {
			public void run() {
				boolean canNavigate = canNavigate();

				navControls.enableNavigation(canNavigate);

				if (exploreScreensMenuItem != null) {
					exploreScreensMenuItem.setEnabled(canNavigate);
				}

				if (exploreScreensAction != null) {
					exploreScreensAction.setEnabled(canNavigate);
				}

				// Losing navigation also closes an open screen navigator.
				if (!canNavigate) {
					postScreenNavigator(false);
				}

				prevScreenAction.setEnabled(canNavigate);
				prevScreenItem.setEnabled(canNavigate);
				nextScreenAction.setEnabled(canNavigate);
				nextScreenItem.setEnabled(canNavigate);
				setAnnunciateState();
			}
		});
	}

	public boolean isRightButton(boolean eventRightState, MouseEvent me) {
		boolean result = eventRightState;

		if (me != null) {
			result |= me.isPopupTrigger();
		}
		// The right-button toggle makes the next click act as a right click until
		// consumeRightButton clears it.
		result |= (rightButton.isSelected());

		return result;
	}

	public void consumeRightButton() {
		rightButton.setSelected(false);
		ButtonBehaviour.showBehaviour(rightButton);
	}

	public void followInstructorMouseClicked(MouseEvent e) { // if the right
																// mouse button
																// is pressed,
																// consume.
		if (isRightButton(false, e)) {
			consumeRightButton();
		}
	}

	public void setAnnunciateState() {
		// The controls are flagged for a chair who is not following, is roaming, or fails the
		// isFollowing test.
		setControllerAnnunciation(context.isChair()
				&& (!followInstructorCheckbox.isSelected()
						|| isRoamSelected() || !isFollowing()));
	}

	/**
	 * Sets controller pane annunciation for whiteboard. Background colors of
	 * controller pane controls are altered.
	 * 
	 * @param state
	 *            <code>true</code> to flag the controls,
	 *            <code>false</code> for the normal state.
	 * 
	 * @return The previous state.
	 */
	public boolean setControllerAnnunciation(boolean state) {
		// Returns the previous state so a caller can restore it.
		boolean oldState = annunciateState;

		Color bg = context.getComponent().getBackground();
		Color annunciateColor = state ? Color.pink : bg;

		// Proprietary content always flags the controls, but the navigation controls keep the
		// normal background unless state is also true.
		if (state || isProprietary()) {
			controlPanel.setBackground(Color.pink);
			followInstructorCheckbox.setBackground(Color.pink);
			roamCheckbox.setBackground(Color.pink);

			if (isProprietary()) {
				navControls.setBackground(bg);
			} else {
				navControls.setBackground(annunciateColor);
			}

			northPanel.setBackground(Color.pink);
			northBorder.setFlagged(true);
		} else {
			controlPanel.setBackground(bg);
			followInstructorCheckbox.setBackground(bg);
			roamCheckbox.setBackground(bg);
			navControls.setBackground(bg);
			northPanel.setBackground(bg);
			northBorder.setFlagged(false);
		}
		annunciateState = state;
		return oldState;
	}

	class DoGoto implements Runnable {
		ScreenModel screen;

		public DoGoto(ScreenModel screen) {
			this.screen = screen;
		}

		/**
		 * Listeners on the old screen are removed before switching, so its ACL and selection
		 * events stop reaching this pane.
		 */
		public void run() {
			if (screen != getScreen()) {

				// if the requested screen is not the current screen, release
				// current screen listeners
				if (getScreen() != null) {
					getScreen().removeACLChangeListener(ControllerPane.this);
					getScreen().removeToolSelectionListener(ControllerPane.this);
				}
			}

			if ((screen == null) || screen.isDeleted()
					|| (screen.getRoot() == null)) {
				if (!screen.isDeleted()) {
					LogSupport.error(this, "run",
							"Attempt to goto screen with no root: " + screen);
				}
			} else {
				// noteScreen must come first: every step below reads the new screen through
				// getScreen().
				canvas.noteScreen(screen);

				// re-evaluate the accessible state for the screen gone to
				setWhiteboardAccessible();
				processScaleChange();

				navControls.setCurrentScreen(screen);
				setControllerTitle(screen.getRoot().getScreenName());
				((WhiteboardBean) context.getBean()).setScreenTitle(screen
						.getTitle());
				
				if (toolPropertiesPanel != null) {
					toolPropertiesPanel.populateProperties(screen);
				}

				toolSlip.populateToolSlip(screen);
				// The tool slip stays usable for chairs even when the screen denies tool access.
				toolSlip.setEnabled(screen.canAccessTools()
						|| context.isChair());

				if (screen != null) {
					screen.addACLChangeListener(ControllerPane.this);
					screen.addToolSelectionListener(ControllerPane.this);
				}

				setPaths();
				enableAlignMenu();
				postNavigator(postToolNavigator);
				validateFollowLeader();

				if (msgPublisher != null)
				{
 					msgPublisher.sendWhiteboardSlideTransitionMessage(screen.getDisplayName(),null, false);
					// Slide text is published only when the screen has non-empty alt text. The
					// transition message is always sent.
					if((screen.getAltTextText() != null) && (!screen.getAltTextText().equals(""))){
						msgPublisher.sendWhiteboardSlideText(screen.getDisplayName(), screen.getAltTextText(), false);
					}
				}
			}
			
			// Rescales even when the goto was refused, so the view matches whatever screen is now
			// shown.
			context.getController().processScaleChange();
		}
	}

	private void enableCanvasAccess(ScreenModel screen) {
		if (screen == null) {
			return;
		}

		if (newScreenMenu != null) {
			newScreenMenu.setEnabled(screen.canCreate());
		}

		if (newScreenAction != null) {
			newScreenAction.setEnabled(screen.canCreate());
		}
	}

	/**
	 * Listens to requests to activate the keyboard tool, controls and renders
	 * the control itself.
	 */
	class KeyboardAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (keyboardButton.isSelected()) {
				// The first selection creates the keyboard. Later selections only show or hide it.
				if (keyBoard == null) {
					createKeyboard();
				} else {
					keyBoard.setVisible(true);
				}
			} else {
				if (keyBoard != null) {
					keyBoard.setVisible(false);
				}
			}
		}
	}

	private void createKeyboard() {
		keyBoard = new KeyBoard("Keyboard");
		keyBoard.addPseudoKeyListener(mouseAdapter);
		canvas.addKeyListener(keyBoard);
		mouseAdapter.addMouseMotionListener(keyBoard);
		mouseAdapter.addMouseListener(keyBoard);

		JLayeredPane layeredPane = null;

		// Find the outermost enclosing layered pane, if any
		for (Component c = canvas; c != null; c = c.getParent()) {
			if (c instanceof JLayeredPane) {
				layeredPane = (JLayeredPane) c;
			}
		}

		// With no layered pane above the canvas, the keyboard is created but never added anywhere.
		if (layeredPane != null) {
			layeredPane.add(keyBoard, JLayeredPane.POPUP_LAYER);
			Point loc = SwingUtilities.convertPoint(canvas, 0, 0, layeredPane);
			keyBoard.setLocation(loc);
		}
	}

	/**
	 * Get the ACL named
	 * 
	 * @param name
	 *            the name of this ACL
	 */
	public ACLTerm getACLTerm(String name) {
		// A null map answers every lookup with null.
		if (aclMap == null) {
			return null;
		}

		return (ACLTerm) aclMap.get(name);
	}

	/**
	 * Add the ACL named
	 * 
	 * @param aclTerm
	 *            the ACLTerm to add
	 */
	public void addACLTerm(ACLTerm aclTerm) {
		if (aclMap == null) {
			aclMap = new HashMap(5);
		}

		// A term with the same name replaces the previous one.
		aclMap.put(aclTerm.getName(), aclTerm);
	}

	/**
	 * Remove the ACL named
	 * 
	 * @param name
	 *            the name of the ACL to remove
	 */
	public void removeACLTerm(String name) {
		if (aclMap != null) {
			aclMap.remove(name);
		}
	}

	/**
	 * Get the ACL parent for this ACL list
	 * 
	 * @return the parent of this ACL list
	 */
	public ACLList getACLParent() {
		return aclParent;
	}

	/**
	 * Completes the Swing setup: creates the tool properties dialog and the
	 * quick editors panel, and adds the whiteboard menu items.
	 * 
	 * @param frame
	 *            unused
	 */
	public void onSwingInitialized(Frame frame) {
		// A tool properties interface set earlier is kept. Otherwise a dialog is created.
		if (toolPropertiesInterface == null) {
			toolPropertiesInterface = new ToolPropertiesDialog(context, null);
		}

		toolPropertiesPanel = toolPropertiesInterface.getPanel();
		toolSlip.initializeToolProperties();
		toolPropertiesPanel.populateProperties(getScreen());
		quickEditorsPanel = toolPropertiesPanel.quickEditorsFactory();
		// The quick editors panel is optional and goes below the canvas.
		if(quickEditorsPanel != null) {
			add(quickEditorsPanel, BorderLayout.SOUTH);
		}

		// Actions start with a one-element path holding the current screen. setPaths refreshes it
		// after each screen change.
		TreePath[] paths = new TreePath[1];
		DisplayNode pathPeer = new DisplayNode();
		pathPeer.setUserObject(getScreen());
		paths[0] = new TreePath(pathPeer);

		String whiteboardTag = i18n
				.getString(StringsProperties.CONTROLLERPANE_WHITEBOARD);

		// New screen.
		newScreenAction = new NewScreenAction(context, null, paths);
		newScreenMenu = WBAbstractAction.menuItemFactory(newScreenAction);
		newScreenAction.evaluateEnable(newScreenMenu);
		((WhiteboardBean) context.getBean()).getModule().showItem(true,
				1, 4, newScreenMenu);

		newScreenGroupAction = new NewScreenGroupAction(context, null);
		newScreenGroupMenu = WBAbstractAction.menuItemFactory(newScreenGroupAction);
		newScreenGroupAction.evaluateEnable(newScreenGroupMenu);
		((WhiteboardBean) context.getBean()).getModule().showItem(true,
				1, 4, newScreenGroupMenu);

		
		importWBDAction = new ImportWBDAction(context, null, null, "ImportWBDAction");		
		navImportMenu = (WBAbstractAction.menuItemFactory(importWBDAction));
		toolSlip.setOpenAction(importWBDAction, navImportMenu);
		Mnemonic.setTextAndMnemonic(navImportMenu, whiteboardTag + "...");
		((WhiteboardBean) context.getBean()).getModule().showItem(true,
				1, 5, navImportMenu);

		navExportAction = new NavExportAction(context, null, null,
				1);
		navExportMenu = navExportAction.menuItemFactory();
		Mnemonic.setTextAndMnemonic(navExportMenu, whiteboardTag + "...");
		((WhiteboardBean) context.getBean()).getModule().showItem(true,
				1, 6, navExportMenu);

		// The print item is added only when a printer job can be obtained.
		if (PrinterJob.getPrinterJob() != null) {
			printAction = new NavPrintAction(context, null, null,
					Integer.MAX_VALUE);
			printMenuItem = printAction.menuItemFactory();
			((WhiteboardBean) context.getBean()).getModule().showItem(true,
					1, 8, printMenuItem);
		}

		prevScreenAction = new PrevScreenAction(context);
		prevScreenItem = prevScreenAction.menuItemFactory();
		prevScreenItem.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_PAGE_UP, ActionEvent.ALT_MASK));
		((WhiteboardBean) context.getBean()).getModule().showItem(true,
				1, 2, prevScreenItem);

		nextScreenAction = new NextScreenAction(context);
		nextScreenItem = nextScreenAction.menuItemFactory();
		nextScreenItem.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_PAGE_DOWN, ActionEvent.ALT_MASK));
		((WhiteboardBean) context.getBean()).getModule().showItem(true,
				1, 2, nextScreenItem);

		((WhiteboardBean) context.getBean()).getModule().showItem(true,
				1, 2, new JSeparator());

		alignToolsAction = new AlignDistributeAction(context, null, getScreen());
		alignToolsMenuItem = alignToolsAction.menuItemFactory();
		((WhiteboardBean) context.getBean()).getModule().showItem(true,
				1, 2, alignToolsMenuItem);
		// Called after the align action exists, so its enabled state reflects the current
		// selection.
		enableAlignMenu();

		moveOnscreen = new JMenuItem();
		Mnemonic.setTextAndMnemonic(
				moveOnscreen,
				i18n
						.getString(StringsProperties.CONTROLLERPANE_MOVEONSCREEN));
		((WhiteboardBean) context.getBean()).getModule().showItem(true,
				1, 2, moveOnscreen);
		moveOnscreen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				WBNode node;
				if (getScreen() != null) {
					// Every tool on the screen is checked, and only those with an off-screen
					// centroid move.
					for (int i = 0; i < getScreen().getToolCount(); i++) {
						node = getScreen().getToolAt(i);
						moveToolOnScreen(node, true);
					}
				}
			}
		});
		
		// Called after moveOnscreen exists. Earlier calls did nothing because the item was null.
		enableOffscreenMove();

		((WhiteboardBean) context.getBean()).getModule().showItem(true,
				1, 2, new JSeparator());

		toolPropertiesAction = new ToolPropertiesAction(context, null,
				getScreen());
		toolPropertiesMenuItem = toolPropertiesAction.menuItemFactory();
		((WhiteboardBean) context.getBean()).getModule().showItem(true,
				1, 2, toolPropertiesMenuItem);

		screenPropertiesAction = new ScreenPropertiesAction(context, null,
				paths);
		screenPropertiesMenuItem = screenPropertiesAction.menuItemFactory();
		((WhiteboardBean) context.getBean()).getModule().showItem(true,
				1, 2, screenPropertiesMenuItem);

		((WhiteboardBean) context.getBean()).getModule().showItem(true,
				1, 2, new JSeparator());

		int shortcutBaseMask = Toolkit.getDefaultToolkit()
				.getMenuShortcutKeyMask();

		exploreScreensAction = new ExploreScreensAction(context, null);
		exploreScreensMenuItem = exploreScreensAction.menuItemFactory();
		// Screen and tool explorers use the platform menu shortcut with Shift, plus S and T.
		exploreScreensMenuItem.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_S, shortcutBaseMask
						+ KeyEvent.SHIFT_DOWN_MASK));
		((WhiteboardBean) context.getBean()).getModule().showItem(true,
				1, 2, exploreScreensMenuItem);

		exploreToolsAction = new ExploreToolsAction(context, null);
		exploreToolsMenuItem = exploreToolsAction.menuItemFactory();
		exploreToolsMenuItem.setAccelerator(KeyStroke.getKeyStroke(
				KeyEvent.VK_T, shortcutBaseMask
						+ KeyEvent.SHIFT_DOWN_MASK));
		((WhiteboardBean) context.getBean()).getModule().showItem(true,
				1, 2, exploreToolsMenuItem);
	}

	private void setPaths() {
		TreePath[] paths = new TreePath[1];
		DisplayNode pathPeer = new DisplayNode();
		pathPeer.setUserObject(getScreen());
		paths[0] = new TreePath(pathPeer);

		// Every action used below is created in onSwingInitialized alongside newScreenAction, so
		// one null check covers them all.
		if (newScreenAction != null) {
			newScreenAction.setPaths(paths);
			importWBDAction.setPaths(null);
			navExportAction.setPaths(null);
			screenPropertiesAction.setPaths(paths);
			enableAlignMenu();
		}
	}

	private void enableAlignMenu() {
		boolean enabled = false;

		if (getScreen() != null) {
			// Align needs at least two selected tools.
			enabled = getScreen().getSelectedToolCount() > 1;
		}

		if (alignToolsAction != null) {
			alignToolsAction.setEnabled(enabled);
			alignToolsAction.setScreen(getScreen());
		}
	}

	/**
	 * Implementation of the ToolSelectionListener. Remembers the selected
	 * tool, scrolls it into view and updates the align menu.
	 * 
	 * @param tool
	 *            the tool which was selected on the surface.
	 */
	public void onSelectTool(AbstractToolModel tool) {
		selectedTool = tool;
		scrollToTool(tool);
		enableAlignMenu();
	}

	/**
	 * Part of the ToolSelectionListener implementation. Forgets the selected
	 * tool if it is the one deselected and updates the align menu.
	 * 
	 * @param tool
	 *            the tool which was deselected
	 */
	public void onDeSelectTool(AbstractToolModel tool) {
		// Deselecting any other tool keeps the remembered selection.
		if (tool == selectedTool) {
			selectedTool = null;
		}
		enableAlignMenu();
	}

	/**
	 * Center the tool on the visible area of the screen if not on screen
	 * already
	 * 
	 * @param node
	 *            the node to center
	 */
	public void moveToolOnScreen(WBNode node, boolean forUI) {
		if (node instanceof AbstractToolModel) {
			AbstractToolModel tool = (AbstractToolModel) node;
			Point centroid = tool.getCentroid().getIntLocation();

			Rectangle screenBounds;
			if (autoScale)
				screenBounds = new Rectangle(getScreen().getScreenSize());
			else
				screenBounds = canvas.getBounds();

			// Moves the tool only when its centroid is outside, placing that centroid at the
			// centre. Example: on an 800x600 screen, a centroid at (1000, 50) gives
			// dx=400-1000=-600 and dy=300-50=250.
			if (!screenBounds.contains(centroid)) {
				double dx = screenBounds.width / 2.0
						- tool.getCentroid().getX();
				double dy = screenBounds.height / 2.0
						- tool.getCentroid().getY();

				if (forUI) {
					// A move requested from the UI marks the tool's originator before it is moved.
					tool.setOriginator();
				}

				tool.moveTool(dx, dy);
			}
		}
	}

	/**
	 * Keeps the cursor tool, or else the selected tool, visible when the
	 * canvas is resized.
	 */
	private void canvasSizeChanged() {
		// The tool under the cursor takes precedence over the selected tool.
		if (mouseAdapter.getCursorTool() != null) {
			scrollToTool(mouseAdapter.getCursorTool());
		} else if (selectedTool != null) {
			scrollToTool(selectedTool);
		}
	}

	/**
	 * Make sure the tool is entirely visible on the screen.
	 */
	protected void scrollToTool(AbstractToolModel tool) {
		// The rectangle is clipped so at least one pixel lies inside the canvas. Example: on an
		// 800-wide canvas, a tool at x=900 and width 50 becomes x=799 and width 1. A tool at x=-30
		// starts at 0.
		if (tool != null) {
			Rectangle scrollRect = new Rectangle(tool.getVBounds());

			// make sure tool isn't offscreen or partially offscreen

			if (scrollRect.x < 0) {
				scrollRect.x = 0;
			}

			if (scrollRect.x >= canvas.getBounds().width) {
				scrollRect.x = canvas.getBounds().width - 1;
			}

			if ((scrollRect.x + scrollRect.width) > canvas.getBounds().width) {
				scrollRect.width = canvas.getBounds().width - scrollRect.x;
			}

			if (scrollRect.y < 0) {
				scrollRect.y = 0;
			}

			if (scrollRect.y >= canvas.getBounds().height) {
				scrollRect.y = canvas.getBounds().height - 1;
			}

			if ((scrollRect.y + scrollRect.height) > canvas.getBounds().height) {
				scrollRect.height = canvas.getBounds().height - scrollRect.y;
			}

			canvas.scrollRectToVisible(scrollRect);
		}
	}

	public void onScreenClipboard(Object[] obj) {

	}

	/**
	 * Set the selected Tool as the current ToolSlip tool
	 */
	public void setToolSlipTool(AbstractToolModel tool, boolean isTemplate) {
		if (toolPropertiesPanel != null) {
			toolPropertiesPanel.setToolSlipTool(tool, isTemplate);
		}
	}

	/**
	 * Unset the given ToolSlip tool
	 */
	public void unsetToolSlipTool(AbstractToolModel tool) {
		if (toolPropertiesPanel != null) {
			toolPropertiesPanel.unsetToolSlipTool(tool);
		}
	}

	public void clearToolSlipTools() {
		if (toolPropertiesPanel != null) {
			toolPropertiesPanel.clearToolSlipTools();
		}
	}

	public void setSelectMode() {
		toolSlip.setSelectMode();
	}

	public void setNextMode() {
		toolSlip.setNextMode();
	}

	public ControllerPaneMouseAdapter getMouseListener() {
		return mouseAdapter;
	}

	public JPanel getPropertiesPanel() {
		return toolPropertiesPanel;
	}

	/**
	 * Field initializers run before the constructor body, so this listener exists when jbInit adds
	 * it.
	 */
	public MouseAdapter focusMouseAdapter = new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
			// This calls the overridden requestFocus, which does nothing. requestKeyboardFocus is
			// the method that actually takes focus.
			requestFocus();
		}
	};

	
	
	/**
	 * Initialized before the constructor body, so the drop target created in jbInit sees the copy
	 * action.
	 */
	private int dropActions = DnDConstants.ACTION_COPY;
    private DataFlavorManager dfManager;
	
	 public DataFlavorManager getDataFlavorManager()
	    {
	        if (dfManager == null) {
	            dfManager = new DataFlavorManager();
	        }
	        return dfManager;
	    }

	public void lostOwnership(Clipboard clipboard, Transferable contents) {		
	}
}
