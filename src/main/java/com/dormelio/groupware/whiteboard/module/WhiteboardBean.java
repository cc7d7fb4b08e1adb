package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.Chair;
import com.dormelio.groupware.ChairProtocol;
import com.dormelio.groupware.GroupwareDebug;
import com.dormelio.groupware.LabelProps;
import com.dormelio.groupware.imps.DocumentHandlingAPI;
import com.dormelio.groupware.imps.FileConversionAPI;
import com.dormelio.groupware.imps.ImageAcceptAPI;
import com.dormelio.groupware.imps.ScalableComponent;
import com.dormelio.groupware.imps.StreamingMediaAPI;
import com.dormelio.groupware.imps.StreamingMediaListener;
import com.dormelio.groupware.imps.TelephonyAPI;
import com.dormelio.groupware.imps.WhiteboardInteractionAPI;
import com.dormelio.groupware.imps.WhiteboardModelAPI;
import com.dormelio.groupware.imps.whiteboard.WhiteboardScreenNode;
import com.dormelio.groupware.module.ApplicationBean;
import com.dormelio.groupware.module.ParticipantSelectionEvent;
import com.dormelio.groupware.module.ParticipantSelector;
import com.dormelio.groupware.module.contentcapture.AttendeeService;
import com.dormelio.groupware.whiteboard.CanvasChangeListener;
import com.dormelio.groupware.whiteboard.GroupListener;
import com.dormelio.groupware.whiteboard.InitializeWhiteboard;
import com.dormelio.groupware.whiteboard.WhiteboardBeanInterface;
import com.dormelio.groupware.whiteboard.WhiteboardChairListener;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.WhiteboardDebug;
import com.dormelio.groupware.whiteboard.WhiteboardProtocol;
import com.dormelio.groupware.whiteboard.attributes.PresentersNote;
import com.dormelio.groupware.whiteboard.comm.GoToScreen;
import com.dormelio.groupware.whiteboard.conference.ClientIdentification;
import com.dormelio.groupware.whiteboard.conference.ClientSendsScreenSynch;
import com.dormelio.groupware.whiteboard.conference.WhiteboardDataProcessor;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ActivityDisplay;
import com.dormelio.groupware.whiteboard.dataModel.DataModel;
import com.dormelio.groupware.whiteboard.dataModel.DisplayNode;
import com.dormelio.groupware.whiteboard.dataModel.MediaCache;
import com.dormelio.groupware.whiteboard.dataModel.ObjectUID;
import com.dormelio.groupware.whiteboard.dataModel.ScreenGroups;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.dataModel.Validator;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.dataModel.WhiteboardModel;
import com.dormelio.groupware.whiteboard.interfaces.ControllerPaneInterface;
import com.dormelio.groupware.whiteboard.listeners.SelectionListener;
import com.dormelio.groupware.whiteboard.module.imageloading.Palettes;
import com.dormelio.groupware.whiteboard.module.presentations.PresentationImport;
import com.dormelio.groupware.whiteboard.module.presentations.PresentationInterface;
import com.dormelio.groupware.whiteboard.module.presentations.StarOfficeImport;
import com.dormelio.groupware.whiteboard.module.ui.ControllerPane;
import com.dormelio.groupware.whiteboard.module.ui.GroupSelectionDialog;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.NoUIProgress;
import com.dormelio.groupware.whiteboard.xml.WhiteboardDataFile;
import com.dormelio.gui.Mnemonic;
import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.swing.CCheckBoxMenuItem;
import com.dormelio.gui.swing.CMenu;
import com.dormelio.imps.Imps;
import com.dormelio.jinx.Bytes;
import com.dormelio.jinx.Channel;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.ChannelEvent;
import com.dormelio.jinx.ChannelListener;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.ClientEvent;
import com.dormelio.jinx.ClientGroup;
import com.dormelio.jinx.ClientGroupEvent;
import com.dormelio.jinx.ClientGroupListener;
import com.dormelio.jinx.ClientInfo;
import com.dormelio.jinx.ClientListener;
import com.dormelio.util.Debug;
import com.dormelio.util.I18n;
import com.dormelio.util.Preferences;
import com.dormelio.util.ShortList;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.image.ImageSupport;
import com.dormelio.util.log.LogSupport;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

/**
 * Whiteboard application bean. Hosts the ControllerPane and connects it to the conference: it handles
 * client, channel, chair and property events, manages the whiteboard menu items and provides the
 * whiteboard services to other components.
 */
@Singleton
public class WhiteboardBean extends ApplicationBean implements ActivityDisplay,
        ChannelDataListener, ChannelListener, ClientListener, PropertyChangeListener,
        SelectionListener, StreamingMediaAPI, WhiteboardBeanInterface, WhiteboardChairListener,
        ActionListener, ClientGroupListener, CanvasChangeListener {

    /**
     * Field initialisers run in textual order, and the menu items below read their labels through
     * i18n. This field must therefore stay above them.
     */
    private I18n i18n = I18n.create(this);

    /**
     * Screen name shown in the module display annotation
     */
    private String titleText = null;

    /**
     * true when the document has unsaved changes
     */
    private boolean documentChanged = false;

    private boolean swingInitialized = false;

    private GroupListener groupListener = null;
    private WhiteboardModule module = null;
    private WhiteboardContext context = null;
    private ControllerPane controller = null;
    private JCheckBoxMenuItem oneButtonOperation = new CCheckBoxMenuItem(
            i18n.getString(StringsProperties.WHITEBOARDBEAN_ONEBUTTONOPERATION));
    private JCheckBoxMenuItem autoScale = new CCheckBoxMenuItem(
            i18n.getString(StringsProperties.WHITEBOARDBEAN_AUTOSCALE));
    private JCheckBoxMenuItem showThumbnails = new CCheckBoxMenuItem(
            i18n.getString(StringsProperties.WHITEBOARDBEAN_SHOWTHUMBNAILS));
    private JCheckBoxMenuItem proprietaryContentCheckbox = new CCheckBoxMenuItem(
            i18n.getString(StringsProperties.WHITEBOARDBEAN_PROPRIETARYWHITEBOARD));
    private JCheckBoxMenuItem showPositionToAllCheckbox;
    private JCheckBoxMenuItem showPositionToModeratorsCheckbox;
    private JCheckBoxMenuItem showPositionToNoneCheckbox;
    private JMenu showPositionOfMenu = new CMenu(
            i18n.getString(StringsProperties.WHITEBOARDBEAN_SHOWPOSITIONOFTEXT));
    private JCheckBox autoScaleStatusCheckbox = new JCheckBox(
            i18n.getString(StringsProperties.WHITEBOARDBEAN_SCALEWHITEBOARD));

    private JMenuItem validateMenu = new JMenuItem();

    private JMenu participantMenuItem = null;

    private JMenuItem selectUserTools = new JMenuItem();
    private JSeparator selectSeparator = new JSeparator();
    private JMenuItem selectSelectedTools = new JMenuItem();
    private JMenuItem getSelectedToolInformation = new JMenuItem();
    private JMenuItem showViewedScreens = new JMenuItem();
    private JMenuItem copyAllRoomsToMainRoomPopup = new JMenuItem();
    private JMenuItem copyRoomToMainRoomPopup = new JMenuItem();

    private JSeparator copyRoomsSeparator = new JSeparator();
    private JMenuItem copyMainRoomToRoomsItem = new JMenuItem();
    private JMenuItem copyRoomsToMainRoomItem = new JMenuItem();

    private ParticipantSelector selector = null;

    private CacheMonitor mediaCacheMonitor = null;

    private AttendeeService attendeeServer = null;

    /**
     * All Streaming Media Listeners.
     */
    private ArrayList canvasListeners = new ArrayList();

    private ScreenViewDialog screenViewDialog = null;

    /**
     * File loaded when the whiteboard is started.
     */
    private File preloadFile = null;

    private PropertyChangeListener preferenceChangeListener;

    private FileConversionHandler fileConversionHandler = null;

    /**
     * Who sees the screen position counter by default: 0 nobody, 1 moderators, 2 everybody.
     */
    private byte defaultShowScreenCounter = 1;

    private WhiteboardPublisher msgPublisher;

    /**
     * Creates the whiteboard bean.
     */
    public WhiteboardBean()
    {
        // Allows images of up to 4,000,000 pixels, such as 2000 x 2000. A failure is only logged
        // so the bean is still built.
        try {
            // Allow large uncompressed images.
            ImageSupport.setMaxPixels(4000000);

        } catch (Throwable tt) {
            LogSupport.message(this, "Constructor", "ImageSupport.setMaxPixels: " + tt.getMessage());
        }
        // we want to receive key events
        enableEvents(AWTEvent.KEY_EVENT_MASK);

        // Initialize keyboard fast navigation commands that make the
        // whiteboard respond to the PageUp/Down keys and the Home/End
        // keys.
        setupKeyBindings();
    }

    /**
     * The publisher must be injected before setClient, because jbInit hands msgPublisher to the
     * ControllerPane when it creates it.
     */
    @Inject public void initWhiteboardPublisher(WhiteboardPublisher pub) {
        msgPublisher = pub;
    }

    /**
     * Set the client associated with this whiteboard.
     *
     * @param theClient the client
     */
    @Override
    public void setClient(Client theClient)
    {
        // now do swing sensitive stuff
        wbInit();

        // wbInit must run first: it creates context, which this protocol and every step below use.
        // setModule must already have been called, since jbInit reads the module name.
        WhiteboardProtocol proto = new WhiteboardProtocol(context, false);
        super.setClient(theClient, proto, this, this, this);

        // clients is assigned by super.setClient, so these registrations must follow it.
        context.setClientList(clients);
        groupListener = new GroupListener(context);
        client.addClientGroupListener(groupListener);
        client.addClientGroupListener(this);

        // Each property registered here is handled in propertyChange on the Swing thread. Both
        // spellings of the moderator label key are watched.
        clients.addPropertyChangeListener("chair", this);
        clients.addPropertyChangeListener("Label.moderator", this);
        clients.addPropertyChangeListener("Label.Moderator", this);
        clients.addPropertyChangeListener("Label.participants", this);
        clients.addPropertyChangeListener("globalMediaBufferSize", this);
        clients.addPropertyChangeListener("globalMediaCacheSize", this);
        clients.addPropertyChangeListener("show.counter", this);
        clients.addPropertyChangeListener("whitebordProprietaryContent", this);

        clients.addPropertyChangeListener("defaultGroupName", this);
        clients.addPropertyChangeListener("defaultScreenName", this);

        context.getChairManager().addChairListener(this);
        context.addCanvasChangeListener(this);

        clients.addClientListener(context.getIDProcessor());

        selectUserTools.setText(i18n.getString(StringsProperties.WHITEBOARDBEAN_SELECTUSERTOOLS,
                LabelProps.get(clients, "Label.Participant")));

        selectUserTools.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                ClientInfo[] who = null;
                if (selector == null) {
                    return;
                }
                who = selector.getSelectedParticipants();
                if (context.getController() != null) {
                    ScreenModel screen = context.getController().getScreen();
                    screen.deSelectAllTools();
                    // Tools are deselected once, then each selected participant's tools are added
                    // to the selection under the data model lock.
                    for (int i = 0; i < who.length; i++) {
                        Short clientId = context.getIDProcessor().getClientId(ShortList.get(
                                who[i].getAddress()));
                        synchronized (context.getDataModel()) {
                            ActionUtilities.selectParticipantsTools(screen, screen, clientId);
                        }
                    }
                }
            }
        });
        // hide it until we're fully logged in and we do our ComponentLoad toggling
        selectSeparator.setVisible(false);
        Mnemonic.setTextAndMnemonic(selectSelectedTools, i18n.getString(
                StringsProperties.WHITEBOARDBEAN_SELECTSELECTEDTOOLS,
                LabelProps.get(clients, "Label.Participant")));
        selectSelectedTools.setEnabled(false);
        // hide it until we're fully logged in and we do our ComponentLoad toggling
        selectSelectedTools.setVisible(false);
        selectSelectedTools.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // A set records each originator once, however many of its tools are selected.
                HashSet originators = new HashSet();
                ScreenModel screen = context.getController().getScreen();
                synchronized (context.getDataModel()) {
                    // Step 1 -- Note the originators of all selected tools.
                    // Tools without an object ID are skipped.
                    for (Iterator iter = screen.getSelectedToolListIterator(); iter.hasNext(); ) {
                        WBNode node = (WBNode) iter.next();
                        if (node.getObjectID() != null) {
                            Short clientId = ShortList.get(ObjectUID.decodeClientId(
                                    node.getObjectID()));
                            originators.add(clientId);
                        }
                    }
                }

                // Step 2 -- Deselect all tools on the screen, outside of the
                // synchronize lock on the data model.
                screen.deSelectAllTools();

                // Step 3 -- Select tools originated by each client id.
                for (Iterator iter = originators.iterator(); iter.hasNext(); ) {
                    Short clientId = (Short) iter.next();
                    ActionUtilities.selectParticipantsTools(screen, screen, clientId);
                }
            }
        });

        // hide it until we're fully logged in and we do our ComponentLoad toggling
        copyRoomsSeparator.setVisible(false);
        // setup popup menu item for copying main room to another breakout room
        Mnemonic.setTextAndMnemonic(copyMainRoomToRoomsItem, i18n.getString(
                StringsProperties.WHITEBOARDBEAN_COPYMAINROOMTOROOMSITEM));
        // enabled when at least 2 group exist
        copyMainRoomToRoomsItem.setEnabled(false);
        // hide it until we're fully logged in and we do our ComponentLoad toggling
        copyMainRoomToRoomsItem.setVisible(false);
        copyMainRoomToRoomsItem.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // current screen
                ScreenModel currentScreen = context.getController().getScreen();

                // collect list of all rooms without main room.
                ArrayList groups = new ArrayList();
                // Group 0 is the main room and is left out of the choices.
                ScreenGroups roots = context.getDataModel().getRoot();
                for (int i = 0; i < roots.getChildCount(); i++) {
                    ScreenRoot root = (ScreenRoot) roots.getChildAt(i);
                    if (root.getGroupID() != 0) {
                        groups.add(root);
                    }
                }
                ScreenRoot[] grps = (ScreenRoot[]) groups.toArray(new ScreenRoot[0]);
                GroupSelectionDialog d = new GroupSelectionDialog(getAppFrame(), i18n.getString(
                        StringsProperties.WHITEBOARDBEAN_COPYSCREENTOGROUPSDIALOGTITLE), grps);
                d.setPrompt(i18n.getString(
                        StringsProperties.WHITEBOARDBEAN_COPYSCREENTOGROUPSDIALOGPROMPT));
                d.setButtonText(i18n.getString(
                        StringsProperties.WHITEBOARDBEAN_COPYSCREENTOGROUPSDIALOGCOPYBUTTON));
                d.setVisible(true);
                // Cancelling the dialog copies nothing.
                if (!d.wasCanceled()) {
                    grps = d.getSelectedGroups();
                    ActionUtilities.duplicateScreensToGroups(context,
                            new ScreenModel[]{currentScreen}, grps);
                    // Now cause this screen to be displayed in each group, one group at a time.
                    for (int i = 0; i < grps.length; i++) {
                        ScreenRoot grp = grps[i];
                        // Each chosen group is then sent to its first screen.
                        ScreenModel scr = (ScreenModel) grp.getScreenAt(0);
                        GoToScreen gotoScreen = new GoToScreen(context, scr.getObjectID(), Short.valueOf(
                                grp.getGroupID()));
                        context.getDataProcessor().sendDirective((byte) 5, gotoScreen);
                    }
                }
            }
        });

        // setup popup menu item for copying breakout room to main room
        Mnemonic.setTextAndMnemonic(copyRoomsToMainRoomItem, i18n.getString(
                StringsProperties.WHITEBOARDBEAN_COPYROOMSTOMAINROOMITEM));
        // enabled when at least 2 groups exist
        copyRoomsToMainRoomItem.setEnabled(false);
        // hide it until we're fully logged in and we do our ComponentLoad toggling
        copyRoomsToMainRoomItem.setVisible(false);
        copyRoomsToMainRoomItem.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // collect list of all rooms without main room.
                ArrayList groups = new ArrayList();
                ScreenGroups roots = context.getDataModel().getRoot();
                for (int i = 0; i < roots.getChildCount(); i++) {
                    ScreenRoot root = (ScreenRoot) roots.getChildAt(i);
                    if (root.getGroupID() != 0) {
                        groups.add(root);
                    }
                }
                ScreenRoot[] grps = (ScreenRoot[]) groups.toArray(new ScreenRoot[0]);
                GroupSelectionDialog d = new GroupSelectionDialog(getAppFrame(), i18n.getString(
                        StringsProperties.WHITEBOARDBEAN_COPYGROUPSTOMAINROOMDIALOGTITLE), grps);
                d.setPrompt(i18n.getString(
                        StringsProperties.WHITEBOARDBEAN_COPYGROUPSTOMAINROOMDIALOGPROMPT));
                d.setButtonText(i18n.getString(
                        StringsProperties.WHITEBOARDBEAN_COPYGROUPSTOMAINROOMDIALOGCOPYBUTTON));
                d.setVisible(true);
                if (!d.wasCanceled()) {
                    ArrayList rooms = new ArrayList();
                    grps = d.getSelectedGroups();
                    for (int i = 0; i < grps.length; i++) {
                        // Rooms are passed by display name, which is what duplicateRoomsToMainRoom
                        // matches on.
                        rooms.add(grps[i].getDisplayName());
                    }
                    duplicateRoomsToMainRoom(rooms);
                }
            }
        });

        showViewedScreens.setText(i18n.getString(StringsProperties.WHITEBOARDBEAN_SHOWVIEWEDSCREENS,
                LabelProps.get(clients, "Label.Participants")));
        showViewedScreens.setEnabled(true);
        showViewedScreens.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                showViewedScreens();
            }
        });

        copyAllRoomsToMainRoomPopup.setText(i18n.getString(
                StringsProperties.WHITEBOARDBEAN_COPYALLROOMSTOMAINROOM));
        // hide it until we're fully logged in and we do our ComponentLoad toggling
        copyAllRoomsToMainRoomPopup.setVisible(false);
        copyAllRoomsToMainRoomPopup.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                duplicateAllRoomsToMainRoom();
            }
        });

        copyRoomToMainRoomPopup.setText(i18n.getString(
                StringsProperties.WHITEBOARDBEAN_COPYROOMTOMAINROOM));
        // hide it until we're fully logged in and we do our ComponentLoad toggling
        copyRoomToMainRoomPopup.setVisible(false);
        copyRoomToMainRoomPopup.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                ArrayList rooms = new ArrayList();
                // An empty group selection produces an empty list, which duplicateRoomsToMainRoom
                // treats as all rooms. This item is only shown to the chair when groups, and no
                // participants, are selected.
                ClientGroup[] grps = selector.getSelectedGroups();
                for (int i = 0; i < grps.length; i++) {
                    rooms.add(grps[i].getName());
                }
                duplicateRoomsToMainRoom(rooms);
            }
        });

        getSelectedToolInformation.setText(i18n.getString(
                StringsProperties.WHITEBOARDBEAN_GETSELECTEDINFO));
        getSelectedToolInformation.setEnabled(false);
        getSelectedToolInformation.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                showSelectedToolInformation(e);
            }
        });

        // Participant submenu
        participantMenuItem = new JMenu() {

            @Override
            public void setVisible(boolean visible)
            {
                // "show viewed screens" is chair only
                boolean enable
                        = (ChairProtocol.getChair(context.getClientList().getConnection())
                        .isMe()); // chair only

                showViewedScreens.setVisible(enable);

                super.setVisible(visible);
            }
        };

        participantMenuItem.setText(i18n.getString(
                StringsProperties.WHITEBOARDMODULE_CONTEXTMENU));

        participantMenuItem.add(selectUserTools);
        participantMenuItem.add(showViewedScreens);

        context.addSelectionListener(this);

        // This will create an Attendee Service that will capture data
        if (AttendeeService.isCapturingData()) {
            attendeeServer = AttendeeService.registerImageModule("Whiteboard", "Whiteboard",
                    ((ControllerPane) context.getController()).getCanvas(), i18n.getIcon(
                    "WhiteboardBean.thinClientIcon"), (byte) 2,
                    (byte) 20);
        }

        // The initial selection comes from defaultShowScreenCounter at the time setClient runs.
        // setScreenCounterDefault therefore affects these check boxes only if it is called
        // earlier.
        showPositionToAllCheckbox = new CCheckBoxMenuItem(
                i18n.getString(StringsProperties.WHITEBOARDBEAN_SHOWPOSITIONTOALL),
                defaultShowScreenCounter == 2);
        showPositionToAllCheckbox.setToolTipText(
                i18n.getString(StringsProperties.WHITEBOARDBEAN_SHOWPOSITIONTOALLTOOLTIP));
        showPositionToModeratorsCheckbox = new CCheckBoxMenuItem(
                i18n.getString(StringsProperties.WHITEBOARDBEAN_SHOWPOSITIONTOMODERATORS,
                        LabelProps.get(clients, "Label.Moderators")),
                defaultShowScreenCounter == 1);
        showPositionToModeratorsCheckbox.setToolTipText(
                i18n.getString(StringsProperties.WHITEBOARDBEAN_SHOWPOSITIONTOMODERATORSTOOLTIP,
                        LabelProps.get(clients, "Label.moderators")));
        showPositionToNoneCheckbox = new CCheckBoxMenuItem(
                i18n.getString(StringsProperties.WHITEBOARDBEAN_SHOWPOSITIONTONONE),
                defaultShowScreenCounter == 0);
        showPositionToNoneCheckbox.setToolTipText(
                i18n.getString(StringsProperties.WHITEBOARDBEAN_SHOWPOSITIONTONONETOOLTIP));
        ButtonGroup showPositionButtonGroup = new ButtonGroup();
        showPositionButtonGroup.add(showPositionToAllCheckbox);
        showPositionButtonGroup.add(showPositionToModeratorsCheckbox);
        showPositionButtonGroup.add(showPositionToNoneCheckbox);
        showPositionOfMenu.add(showPositionToAllCheckbox);
        showPositionOfMenu.add(showPositionToModeratorsCheckbox);
        showPositionOfMenu.add(showPositionToNoneCheckbox);

        showPositionToAllCheckbox.addActionListener(this);
        showPositionToModeratorsCheckbox.addActionListener(this);
        showPositionToNoneCheckbox.addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == showPositionToAllCheckbox) {
            if (showPositionToAllCheckbox.isSelected()) {
                // Only the item that became selected acts. In the button group, the item losing
                // its selection sends nothing.
                changeScreenCounterProperty((byte) 2);
            }
        } else if (e.getSource() == showPositionToModeratorsCheckbox) {
            if (showPositionToModeratorsCheckbox.isSelected()) {
                changeScreenCounterProperty((byte) 1);
            }
        } else if (e.getSource() == showPositionToNoneCheckbox) {
            if (showPositionToNoneCheckbox.isSelected()) {
                changeScreenCounterProperty((byte) 0);
            }
        }
    }

    /**
     * Initialize the whiteboard. This is called from {@link #setClient}.  The method {@link
     * #jbInit()} is called by this method to build the GUI.
     */
    private void wbInit()
    {
        try {
            jbInit();
        } catch (Exception ex) {
            LogSupport.exception(this, "wbInit", ex, true);
        }
    }

    /**
     * Build GUI components.
     */
    private void jbInit() throws Exception
    {
        // A new context is created here, and everything registered below refers to it.
        context = new WhiteboardContext(true, false);
        context.setBean(this);
        context.setComponent(this);
        context.setWBClipboard(new WBClipboard(context));

        setLayout(new BorderLayout());

        Imps.provideAPI(ProtectedPolicyAPI.class, new ActiveProtectedPolicyImps(
                module.getModuleName()));
        Imps.provideAPI(StreamingMediaAPI.class, this);
        Imps.provideAPI(WhiteboardModelAPI.class, new ModelAPI());
        Imps.provideAPI(ImageAcceptAPI.class, new ImageAcceptIMPS(context));
        Imps.provideAPI(WhiteboardInteractionAPI.class, new InteractionAPI());

        // The module's Imps context must be created before a provider is registered in it. The
        // same holds for "wbd" below.
        Imps.createContext(module.getModuleName());
        Imps.provideAPI(DocumentHandlingAPI.class, new DocumentHandler(), module.getModuleName());

        Imps.createContext("wbd");
        fileConversionHandler = new FileConversionHandler();
        Imps.provideAPI(FileConversionAPI.class, fileConversionHandler, "wbd");

        WhiteboardDataProcessor dataProcessor = new WhiteboardDataProcessor(context);
        // No channel is attached until channelStateChanged supplies one, so the registry starts
        // offline.
        dataProcessor.setChannel(null);
        context.setDataProcessor(dataProcessor);
        context.setRegistryOnline(false);
        context.setConferenceUID(0);
        InitializeWhiteboard.registerIntrinsicObjects(context);

        controller = new ControllerPane(context);
        controller.initWhiteboardPublisher(msgPublisher);
        setDoubleBuffered(true);

        setMinimumSize(new Dimension(225, 200));

        add(controller, BorderLayout.CENTER);
        documentChanged = false;
    }

    /**
     * Configure fast navigation through pages of the whiteboard. The PageUp/Page Down, Home and End keys
     * are bound, while the window has focus, to actions that hand a synthetic key event to the controller.
     *
     * @see ControllerPaneInterface#processNavKey
     */
    private void setupKeyBindings()
    {
        class NavAction extends AbstractAction
        {
            final int code;

            NavAction(int keyCode)
            {
                code = keyCode;
            }

            @Override
            public void actionPerformed(ActionEvent actionEv)
            {
                // Key bindings are installed in the constructor, before context exists, so an
                // early key press does nothing.
                if (context == null) {
                    return;
                }
                ControllerPaneInterface controller = context.getController();
                if (controller == null) {
                    return;
                }

                // Generate a synthetic key released event to hand off to the
                // ControllerPaneInterface.
                Component src = null;
                Object actionSrc = actionEv.getSource();
                if (actionSrc instanceof Component) {
                    src = (Component) actionSrc;
                } else {
                    src = WhiteboardBean.this;
                }
                // The synthetic event is a key release with no modifiers. Its source falls back to
                // this bean when the action source is not a component.
                KeyEvent keyEv = new KeyEvent(src, KeyEvent.KEY_RELEASED, actionEv.getWhen(), 0, code,
                        KeyEvent.CHAR_UNDEFINED);
                controller.processNavKey(keyEv);
            }
        }

        NavAction pageUpAction = new NavAction(KeyEvent.VK_PAGE_UP);
        NavAction pageDownAction = new NavAction(KeyEvent.VK_PAGE_DOWN);
        NavAction homeAction = new NavAction(KeyEvent.VK_HOME);
        NavAction endAction = new NavAction(KeyEvent.VK_END);

        ActionMap aMap = getActionMap();
        // Each action object also serves as its own action map key.
        aMap.put(pageUpAction, pageUpAction);
        aMap.put(pageDownAction, pageDownAction);
        aMap.put(homeAction, homeAction);
        aMap.put(endAction, endAction);

        // Get the InputMap of interest and bind keys to the actions of interest.
        InputMap iMap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Bound in WHEN_IN_FOCUSED_WINDOW, so the keys work while any component in the window has
        // focus.
        iMap.put(KeyStroke.getKeyStroke(pageUpAction.code, 0), pageUpAction);
        iMap.put(KeyStroke.getKeyStroke(pageDownAction.code, 0), pageDownAction);
        iMap.put(KeyStroke.getKeyStroke(homeAction.code, 0), homeAction);
        iMap.put(KeyStroke.getKeyStroke(endAction.code, 0), endAction);
    }

    /**
     * Sets who sees the screen position counter by default; unknown values fall back to moderators.
     */
    public void setScreenCounterDefault(byte whoShouldSee)
    {
        // Only 0, 1 and 2 are accepted. Any other value, for example 5, falls back to 1.
        if (whoShouldSee != 2
                && whoShouldSee != 1
                && whoShouldSee != 0) {
            whoShouldSee = 1;
        }
        defaultShowScreenCounter = whoShouldSee;
    }

    /**
     * Start the whiteboard. Called from the {@link WhiteboardModule#start()} method. This method preloads
     * the file chosen by {@link #preload} and updates the visibility of the streams.
     */
    void start()
    {
        if (preloadFile != null) {
            // Result 1 clears the proprietary flag and result 2 sets it and enables proprietary
            // whiteboards. Any other result leaves the flag unchanged.
            int type = FileUtils.loadWhiteboardFile(preloadFile,
                    new ScreenRoot[]{context.getDataModel().getPrivateScreens()}, context);
            switch (type) {
                case 1:
                    proprietaryContentCheckbox.setSelected(false);
                    break;
                case 2:
                    proprietaryContentCheckbox.setSelected(true);
                    if (context.getController() != null) {
                        ((ControllerPane) context.getController()).enableProprietaryWhiteboards(
                                true, false);
                    }
                    break;
                default:
                    break;
            }
        }
        // Listeners learn the current visibility after any preload.
        setStreamVisible(isVisible());
    }

    /**
     * Stop the whiteboard. Called from the {@link WhiteboardModule#stop()} method.
     */
    void stop()
    {
        setStreamVisible(isVisible());
    }

    /**
     * Set the Participant Selector. This allows calls to
     * {@link ParticipantSelector#getSelectedParticipants}.
     *
     * @param selector Participant selector
     */
    public void setParticipantSelector(ParticipantSelector selector)
    {
        this.selector = selector;
    }

    /**
     * If the participant selection changes, the selection dependent menu items are updated.
     *
     * @param e description of selection change.
     */
    public void selectionNotification(ParticipantSelectionEvent e)
    {
        enableSelectionItems();
    }

    /**
     * Reconciles the synchronized state of the whiteboards. When online this requests the versions from the
     * other clients, otherwise the local data is validated.
     */
    public void sendValidate()
    {
        // During playback, or while offline, only the local data is validated.
        if (context.isOnline() && !context.isPlayback())
        {
            context.getDataProcessor().sendDirective((byte) 8);
        } else {
            Validator.validate("WhiteboardBean.localValidate", context);
        }
    }

    void setModule(WhiteboardModule module)
    {
        this.module = module;
    }

    public WhiteboardModule getModule()
    {
        return module;
    }

    public WhiteboardContext getContext()
    {
        return context;
    }

    public void setDocumentChanged(boolean documentChanged)
    {
        this.documentChanged = documentChanged;
    }

    private void showViewedScreens()
    {
        ClientInfo[] who = null;
        if (selector == null) {
            return;
        }
        who = selector.getSelectedParticipants();
        // The dialog is created on first use and reused afterwards.
        if (screenViewDialog == null) {
            screenViewDialog = new ScreenViewDialog(getAppFrame(), clients, context);
        }
        screenViewDialog.setParticipants(who);
        screenViewDialog.show();
    }

    /**
     * Duplicates and pastes screens from the specified room into the main room's public screens.
     *
     * @param breakoutRoom the room from which the screens are copied
     */
    void duplicateRoomToMainRoom(String breakoutRoom)
    {
        duplicateRoomsToMainRoom(Arrays.asList(new String[]{breakoutRoom}));
    }

    /**
     * Duplicates and pastes screens from the specified rooms into the main room's public screens,
     * either under the current screen if it belongs to the main room, or under the main room's root.
     *
     * @param breakoutRooms the names of the rooms from which the screens are copied;
     *                      a <code>null</code> or empty list denotes <i>all</i> breakout rooms.
     */
    void duplicateRoomsToMainRoom(List breakoutRooms)
    {
        // Start the process by collecting model references from context.
        DataModel model = context.getDataModel();
        ScreenGroups roots = model.getRoot();

        // First collect all rooms.
        TreeSet sortedRoots;
        {
            // Perform the collection in alphabetical order by the display name.
            sortedRoots = new TreeSet(new Comparator()
            {
                @Override
                public int compare(Object obj1, Object obj2)
                {
                    String name1 = ((ScreenRoot) obj1).getDisplayName();
                    String name2 = ((ScreenRoot) obj2).getDisplayName();
                    return name1.compareTo(name2);
                }
            });

            for (int i = 0; i < roots.getChildCount(); i++) {
                sortedRoots.add(roots.getChildAt(i));
            }
        }

        // Identify the main room's public screens.
        ScreenRoot main = model.getPublicScreens();
        // Without public screens in the main room there is nowhere to paste, so nothing is copied.
        if (main == null) {
            return;
        }

        // Create the list of cloned screens.
        ArrayList list = new ArrayList();
        for (Iterator itr = sortedRoots.iterator(); itr.hasNext(); ) {
            ScreenRoot grp = (ScreenRoot) itr.next();

            // If we are in the main room, skip it.
            if (grp.getGroupID() == 0) {
                continue;
            }

            // If the list of rooms is specified, and the current room isn't in
            // it, skip this room.
            if (breakoutRooms != null && breakoutRooms.size() != 0
                    && !breakoutRooms.contains(grp.getDisplayName())) {
                continue;
            }

            // If cloning fails partway through a room, the rest of that room is skipped. Clones
            // already made from that room stay in the list and are still pasted.
            try {
                // Clone each screen in the current room.
                for (int i = 0; i < grp.getScreenCount(); i++) {
                    ScreenModel screen = (ScreenModel) grp.getScreenAt(i);
                    ScreenModel clone = (ScreenModel) screen.clone();

                    // Name the users of the clone after the room's screen name.
                    ActionUtilities.makeUserNames(clone, grp.getScreenName());

                    list.add(clone);
                }
            } catch (CloneNotSupportedException ex) {
                continue;
            }
        }

        // Don't bother if no screens were cloned.
        if (list.size() == 0) {
            return;
        }

        // Find the most convenient screen for an insertion owner:
        // Either the main room's currently selected screen or the main room's root.
        ScreenModel screen = context.getController().getScreen();
        // If the current screen lies outside the main room, the screens are pasted under the main
        // room's root instead.
        if (screen.getRoot() != main) {
            screen = main;
        }

        // Paste the screens into the discovered owner.
        ActionUtilities.pasteScreens(new ScreenModel[]{screen}, context, 1, (ScreenModel[]) list.toArray(
                new ScreenModel[0]));
    }

    /**
     * Duplicates and pastes screens from <i>all</i> breakout rooms into the main room's public screens.
     */
    void duplicateAllRoomsToMainRoom()
    {
        duplicateRoomsToMainRoom(null);
    }

    /**
     * @return Component that can be used to monitor the state of the cache.
     */
    public Component getMediaCacheMonitor()
    {
        // The monitor is created on first request and reused.
        if (mediaCacheMonitor == null) {
            MediaCache cache = context.getMediaCache();
            mediaCacheMonitor = new CacheMonitor(cache);
        }
        return mediaCacheMonitor;
    }

    /**
     * Called when there has been a change in chairmanship.  This enables or disables the ability to initiate
     * Whiteboard actions.
     *
     * @param clientId           client id of the client gaining or losing chairmanship
     * @param jinxAddress        jinx address of the client gaining or losing chairmanship
     * @param add                flag indicating add/remove
     * @param chairOfRecordOnly, if <code>true</code>, only willing to be a chair of record
     */
    @Override
    public void onWhiteboardChairChange(Short clientId, Short jinxAddress, boolean add,
            boolean chairOfRecordOnly)
    {
        ClientInfo ci = null;
        // When the local client loses the chair, the yellow and red whiteboard status flags are
        // cleared on every client.
        if (!add && (jinxAddress != null) && jinxAddress.equals(
                context.getIDProcessor().getMyAddress())) {
            Iterator iter = context.getClientList().iterator();
            while (iter.hasNext()) {
                ci = (ClientInfo) iter.next();
                if (ci != null) {
                    ci.setProperty("whiteboardYellowStatus", false);
                    ci.setProperty("whiteboardRedStatus", false);
                }
            }
        }
        // Only a chair change of the local client toggles these menu items.
        if (clientId.equals(ClientIdentification.CLIENT_LOCAL)) {
            proprietaryContentCheckbox.setEnabled(add);
            showViewedScreens.setVisible(add);

            // chair can copy all rooms to main room or copy room to main room.
            // only chair can do, no special roles.
            int roomCount = clients != null ? clients.getGroupCount() : 0;
            // More than one group means the main room plus at least one breakout room.
            copyAllRoomsToMainRoomPopup.setVisible(add && roomCount > 1);
            copyRoomsSeparator.setVisible(add);
            copyMainRoomToRoomsItem.setVisible(add);
            copyRoomsToMainRoomItem.setVisible(add);
        }
    }

    /**
     * Is there a loadable Document?
     */
    public boolean isLoadable()
    {
        ScreenModel screen = context.getController().getScreen();
        // Loadability is decided by the parent screen when there is one, otherwise by the screen
        // itself.
        return screen.getParent() instanceof ScreenModel
                ? ((ScreenModel) screen.getParent()).canLoad() : screen.canLoad();
    }

    /**
     * Saves the document.
     */
    public void save()
    {
        controller.saveDocument();
    }

    /**
     * Saves the document.
     */
    public void saveAs()
    {
        controller.saveDocument();
    }

    @Override
    public void loadPreferences(String prefix, Preferences preferences)
    {
        // first the one button setting which sets checkbox; subsequent calls can set the checkbox
        boolean setting = false;
        int mode = 0;

        // One-button operation comes first so the check box is set before anything else reads it.
        setting = preferences.getBooleanSetting(prefix + ".OneButtonOperation", false);
        oneButtonOperation.setSelected(setting);
        enableOneButtonOperation(oneButtonOperation);

        mode = preferences.getIntegerSetting(prefix + ".AspectMode",
                0);
        // Stored aspect modes outside 0 to 3 are reset to 0.
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
                break;
            default:
                mode = 0;
        }

        ((ControllerPane) context.getController()).setAspectMode(mode);

        // then the autoscale
        setting = preferences.getBooleanSetting(prefix + ".AutoScale", true);
        // With the attendee service on and not echoing, auto scaling is forced off whatever the
        // stored preference says.
        if (AttendeeService.IsAttendeeServiceEnabled() && !AttendeeService.isEchoingData()) {
            setting = false;  // cannot have auto scaling on and have attendee service on
        }
        setAutoScale(setting);
        autoScale.setSelected(setting);
        autoScaleStatusCheckbox.setSelected(autoScale.isSelected());

        // then the thumbnail item
        setting = preferences.getBooleanSetting(prefix + ".Thumbnails", true);
        showThumbnails.setSelected(setting);
        context.setThumbnailShow(setting);

        String toLoad = "";
        if (context.fileToLoad != null) {
            toLoad = context.fileToLoad.getPath();
        }
        String value = preferences.getSetting(prefix + ".FileToLoad", toLoad);
        if (value != null) {
            File file = new File(value);
            // A stored path is accepted only if it names a parent directory and the file or that
            // directory exists. For example, a bare "notes.wbd" has no parent and is ignored,
            // keeping the previous value.
            if (file.getParent() != null && (file.exists() || new File(file.getParent()).exists())) {
                context.fileToLoad = file;
            }
        }
        String toSave = "";
        if (context.fileToSave != null) {
            toSave = context.fileToSave.getPath();
        }
        value = preferences.getSetting(prefix + ".FileToSave", toSave);
        if (value != null) {
            File file = new File(value);
            if (file.getParent() != null) {
                File parentFile = new File(file.getParent());
                if (file.exists() || (parentFile != null && parentFile.exists())) {
                    context.fileToSave = file;
                }
            }
        }
        // The key is kept in a static field so savePreferences writes palettes back under the same
        // key.
        WhiteboardModule.addedPalettesKey = prefix + ".addedPalettes";
        value = preferences.getSetting(WhiteboardModule.addedPalettesKey, "");
        if (value != null) {
            ArrayList files = new ArrayList();
            Debug.lockEnter(this, "whiteboardBean", "paletteLock", WhiteboardModule.addedPalettes);
            try {
                synchronized (WhiteboardModule.addedPalettes) {
                    if (WhiteboardModule.palettes != null) {
                        WhiteboardModule.palettes.loadPreferences(prefix
                                + ".addedPalettes", preferences);
                    }

                    // Fall back to a comma separated list if no file was found
                    StringTokenizer path = new StringTokenizer(value, File.pathSeparator);
                    while (path.hasMoreTokens()) {
                        File check = new File(path.nextToken());
                        if (check.exists() && check.isFile()) {
                            files.add(check);
                        }
                    }
                    // The comma form is tried only when splitting on the path separator found no
                    // existing file.
                    if (files.size() == 0) {
                        path = new StringTokenizer(value, ",");
                        while (path.hasMoreTokens()) {
                            File check = new File(path.nextToken());
                            if (check.exists() && check.isFile()) {
                                files.add(check);
                            }
                        }
                    }
                    for (Iterator itr = files.iterator(); itr.hasNext(); ) {
                        File f = (File) itr.next();
                        // Until palettes exist, paths are only remembered, each at most once.
                        if (WhiteboardModule.palettes != null) {
                            WhiteboardModule.palettes.loadPaletteFile(f, true);
                        } else {
                            String palettePath = f.getAbsolutePath();
                            if (!WhiteboardModule.addedPalettes.contains(palettePath)) {
                                WhiteboardModule.addedPalettes.add(palettePath);
                            }
                        }
                    }
                }
            } finally {
                Debug.lockLeave(this, "whiteboardBean", "paletteLock", WhiteboardModule.addedPalettes);
            }
        }

        try {
            StarOfficeInformation sinfo = StarOfficeInformation.instance();
            String path = preferences.getSetting(prefix + ".StarOfficeAppPath", "");
            // An invalid stored path is treated as absent. A search then runs, and any application
            // it finds is written back.
            if (!StarOfficeInformation.isValidApp(path)) {
                path = "";
            }
            if (path.equals("")) {
                if (WhiteboardDebug.STAROFFICE.show()) {
                    LogSupport.message(this, "loadPreferences", "Searching for OpenOffice.org");
                }
                StarOfficeImport.findStarOffice();
                if (sinfo.isValid()) {
                    preferences.setSetting(prefix + ".StarOfficeAppPath",
                            sinfo.getStarApplicationPath());
                }
            } else {
                StarOfficeInformation.instance().setStarOfficeApplicationPath(path);
            }
        } catch (Throwable t) {
            // On any failure the application path is cleared.
            LogSupport.exception(this, "loadPreferences", t, true,
                    "Error loading OpenOffice.org importer preference.");
            StarOfficeInformation.instance().setStarOfficeApplicationPath(null);
        }

        // Must stay after the OpenOffice.org lookup above, because the convertible extensions
        // depend on it.
        fileConversionHandler.initConvertibleExtensions();
    }

    /**
     * Sets the auto scale flag for this whiteboard
     */
    public void setAutoScale(boolean autoScaleflag)
    {
        ((ControllerPane) context.getController()).setAutoScale(autoScaleflag);
        autoScale.setSelected(autoScaleflag);
        autoScaleStatusCheckbox.setSelected(autoScaleflag);
    }

    /**
     * Sets the flag for scale buttons for this whiteboard
     */
    public void setScaleButtons(boolean scaleButtons)
    {
        context.setScaleButtons(scaleButtons);
        ((ControllerPane) context.getController()).setScaleButtons(scaleButtons);
        autoScale.setVisible(!scaleButtons);
        autoScaleStatusCheckbox.setVisible(!scaleButtons);
    }

    /**
     * Overridden to inform streaming media listeners about visibility change.
     *
     * @param visible visible
     */
    @Override
    public void setVisible(boolean visible)
    {
        // Listeners are told before the component itself changes visibility.
        setStreamVisible(visible);
        super.setVisible(visible);
    }

    boolean preload(String fileToLoad)
    {
        // The file is remembered even when it is not a regular file. start then attempts the load
        // whenever preloadFile is set.
        preloadFile = new File(fileToLoad);
        return preloadFile.isFile();
    }

    /**
     * Set whether or not this whiteboard should follow the default screen.
     *
     * @param followDefault Follow default screen if true.
     */
    void setFollowDefault(boolean followDefault)
    {
        context.setFollowDefault(followDefault);
    }

    @Override
    public void savePreferences(String prefix, Preferences preferences)
    {
        if (oneButtonOperation != null) { // if the menu is up.... do this to prevent a NPE
            preferences.setSetting(prefix + ".OneButtonOperation", oneButtonOperation.isSelected());
        }
        // Save the local AutoScale property regardless of the attendee service state
        preferences.setSetting(prefix + ".AutoScale",
                ((ControllerPane) context.getController()).getAutoScale());

        preferences.setSetting(prefix + ".Thumbnails", showThumbnails.isSelected());
        preferences.setSetting(prefix + ".AspectMode",
                ((ControllerPane) context.getController()).getAspectMode());
        if (context.fileToLoad != null) {
            String value;

            // For a file, its containing directory is stored, so the next load starts in that
            // directory.
            if (!context.fileToLoad.isDirectory()) {
                value = context.fileToLoad.getParent();
            } else {
                if (context.fileToLoad.exists() && context.fileToLoad.isFile()) {
                    value = context.fileToLoad.getParent();
                } else {
                    value = context.fileToLoad.getPath(); // directory value
                }
            }
            if (value != null) {
                preferences.setSetting(prefix + ".FileToLoad", value);
            }
        }
        if (context.fileToSave != null) {
            preferences.setSetting(prefix + ".FileToSave", context.fileToSave.getPath());
        }

        // The instanceof test also skips saving while palettes is null.
        if (WhiteboardModule.palettes instanceof Palettes) {
            WhiteboardModule.palettes.savePreferences(WhiteboardModule.addedPalettesKey,
                    preferences);
        }
    }

    void installHook(final WhiteboardModule mod)
    {
        // Re-resolves the application whenever the preference changes. An empty path triggers a
        // new search.
        preferenceChangeListener = new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent e)
            {
                String path = Preferences.stringValue(e.getNewValue(), "");
                if (path.equals("")) {
                    StarOfficeImport.findStarOffice();
                } else {
                    StarOfficeInformation.instance().setStarOfficeApplicationPath(path);
                }
            }
        };
        Preferences prefs = mod.getPreferences();
        String prefix = mod.getPrefix();
        prefs.addSettingChangeListener(prefix + ".StarOfficeAppPath", preferenceChangeListener);
    }

    void uninstallHook(final WhiteboardModule mod)
    {
        Preferences prefs = mod.getPreferences();
        String prefix = mod.getPrefix();
        // The module must give the same prefix used in installHook, or the listener stays
        // registered.
        prefs.removeSettingChangeListener(prefix + ".StarOfficeAppPath", preferenceChangeListener);
    }

    /**
     * Change who sees the screen position counter. Only the chair may change it.
     *
     * @param changeTo new setting
     */
    private void changeScreenCounterProperty(byte changeTo)
    {
        if (!ChairProtocol.getChair(clients).isMe()) {
            return;
        }
        // Only the chair changes the setting. An unchanged value is not set again, so no redundant
        // property change is broadcast.
        byte current = (clients.getProperty("show.counter",
                defaultShowScreenCounter));
        if (changeTo == current) {
            return;
        }
        clients.setProperty("show.counter", Bytes.get(changeTo));
    }

    /**
     * Show an indication on the screen Index counter of what participants are visible to the default screen of all
     * participants.
     *
     * @param counterSetting who sees the counter, or -1 for the default
     * @param iAmChair       true if the local client is the chair
     */
    private void showScreenCounter(byte counterSetting, boolean iAmChair)
    {
        // A setting of -1 means "use the local default".
        if (counterSetting == -1) {
            counterSetting = defaultShowScreenCounter;
        }
        switch (counterSetting) {
            case 1:
                // The listener is detached while the selection is set programmatically. This keeps
                // the update from being taken as a user choice and sent back through
                // changeScreenCounterProperty.
                showPositionToModeratorsCheckbox.removeActionListener(this);
                showPositionToModeratorsCheckbox.setSelected(true);
                ((ControllerPane) context.getController()).enablePositionOfText(iAmChair);
                showPositionToModeratorsCheckbox.addActionListener(this);
                break;
            case 2:
                showPositionToAllCheckbox.removeActionListener(this);
                showPositionToAllCheckbox.setSelected(true);
                ((ControllerPane) context.getController()).enablePositionOfText(true);
                showPositionToAllCheckbox.addActionListener(this);
                break;
            default:
                showPositionToNoneCheckbox.removeActionListener(this);
                showPositionToNoneCheckbox.setSelected(true);
                ((ControllerPane) context.getController()).enablePositionOfText(false);
                showPositionToNoneCheckbox.addActionListener(this);
                break;
        }
    }

    public void onAddClient(ClientEvent e)
    {
        SwingRunnerSupport.invokeLater(new AddClient(e));

        // Update the screen counter for the local client
        if (e.isMe()) {
            // The stored property may still hold -1, which is replaced by the local default before
            // the counter is shown.
            byte counterSetting = (clients.getProperty("show.counter",
                    defaultShowScreenCounter));
            if (counterSetting == -1) {
                counterSetting = defaultShowScreenCounter;
            }
            showScreenCounter(counterSetting, ChairProtocol.getChair(clients).isMe());
        }
    }

    /**
     * Runs on the Swing thread. When the local client joins, it sets our address, names the
     * private workgroup and shows the local-only menu items.
     */
    class AddClient implements Runnable
    {
        ClientEvent e;

        public AddClient(ClientEvent e)
        {
            this.e = e;
        }

        @Override
        public void run()
        {
            // The private workgroup is renamed under the data model lock, like other model
            // changes.
            synchronized (context.getDataModel()) {
                if (e.isMe()) {
                    // construct a default name for the private workgroup from our display name,
                    // or from the client name if no display name is known yet
                    String displayName
                            = (WhiteboardBean.this.clients != null && WhiteboardBean.this.clients.get(
                                    e.getName()) != null)
                            ? WhiteboardBean.this.clients.get(e.getName()).getDisplayName() : e.getName();

                    context.getIDProcessor().setMyAddress(e.getAddress());
                    context.getDataModel().getPrivateScreens().setScreenNameLocal(
                            i18n.getString(StringsProperties.DATAMODEL_DEFAULTWORKGROUPNAME)
                            + " (" + displayName + ")", true);
                    context.setClientOnline(true);
                    WhiteboardBean.this.selectSeparator.setVisible(true);
                    WhiteboardBean.this.selectSelectedTools.setVisible(true);
                    module.showItem(true, 1,
                            3, proprietaryContentCheckbox);

                }
            }
        }
    }

    public void onRemoveClient(ClientEvent e)
    {
        // During playback the local client's removal is finished before this method returns. An
        // interrupt abandons the wait silently.
        if (context.isPlayback() && e.isMe()) {
            try {
                SwingRunnerSupport.invokeAndWait(new RemoveClient(e));
            } catch (InterruptedException ex) {
            }
        } else {
            SwingRunnerSupport.invokeLater(new RemoveClient(e));
        }
    }

    /**
     * Removes a departed client from the ACL and exporter. If the departed client is the local
     * client, it also takes it offline and hides the local-only items.
     */
    class RemoveClient implements Runnable
    {
        ClientEvent e;

        public RemoveClient(ClientEvent e)
        {
            this.e = e;
        }

        @Override
        public void run()
        {
            // ACL and exporter cleanup happen before updateChair, so the chair is recomputed
            // without the departed client.
            synchronized (context.getDataModel()) { // must synch here also
                context.getACLManager().removeClient(e);
                context.getDataExporter().offLineParticipant(ShortList.get(
                      e.getAddress()));

                if (e.isMe()) {
                    context.setClientOnline(false);
                    if (proprietaryContentCheckbox != null) {
                        proprietaryContentCheckbox.setEnabled(false);
                        module.showItem(false, 1, 3, proprietaryContentCheckbox);
                    }
                }
                context.getChairManager().updateChair();
                if (e.isMe()) {
                    WhiteboardBean.this.selectSeparator.setVisible(false);
                    WhiteboardBean.this.selectSelectedTools.setVisible(false);
                }
            }
        }
    }

    public void channelStateChanged(ChannelEvent e)
    {
        switch (e.getState()) {
            // In state 1 the column is shown and the channel is handed to the data processor. The
            // registry goes online, directive 2 is sent and the participant labels are refreshed
            // only once areChannelsUp reports true.
            case 1:
                module.setColumnVisible(true);
                if (e.getSource() instanceof Channel) {
                    context.getDataProcessor().setChannel((Channel) e.getSource());
                }
                if (context.getDataProcessor().areChannelsUp()) {
                    context.setRegistryOnline(true);
                    context.getDataProcessor().sendDirective((byte) 2,
                            null);
                    showViewedScreens.setText(i18n.getString(StringsProperties.WHITEBOARDBEAN_SHOWVIEWEDSCREENS,
                            LabelProps.get(clients, "Label.Participant")));
                    participantMenuItem.setText(i18n.getString(
                            StringsProperties.WHITEBOARDMODULE_CONTEXTMENU));
                    selectUserTools.setText(i18n.getString(
                            StringsProperties.WHITEBOARDBEAN_SELECTUSERTOOLS,
                            LabelProps.get(clients, "Label.Participant")));
                    Mnemonic.setTextAndMnemonic(selectSelectedTools,
                            i18n.getString(StringsProperties.WHITEBOARDBEAN_SELECTSELECTEDTOOLS,
                            LabelProps.get(clients, "Label.Participant")));
                }
                break;
            case 2:
                // In state 2 the local chair flag and the registry are turned off, and the channel
                // is still passed on.
                module.setColumnVisible(false);
                context.setChair(false);
                context.setRegistryOnline(false);
                if (e.getSource() instanceof Channel) {
                    context.getDataProcessor().setChannel((Channel) e.getSource());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets the protectWhiteBoard commnad for this whiteboard
     */
    public boolean protectWhiteboardCmd(boolean protect)
    {
        Chair chair = ChairProtocol.getChair(clients);
        // With no chair known, the local client counts as not a moderator and nothing changes.
        boolean isModerator = (chair == null) ? false : chair.isMe();
        if (!isModerator) {
            return (false); // not chair to do this operation
        }
        if (context == null) {
            return (false);
        }
        if (context.getController() == null) {
            return (false);
        }
        if (protect) {
            // The change is only scheduled, so true is returned before the check box and property
            // have been updated.
            SwingRunnerSupport.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    proprietaryContentCheckbox.setSelected(true);
                    // The property key must match the one handled in propertyChange.
                    context.getClientList().setProperty("whitebordProprietaryContent", true);
                    ControllerPane cp = (ControllerPane) context.getController();
                    if (cp != null) {
                        cp.enableProprietaryWhiteboards(true, false);
                    }
                }
            });
        } else {
            SwingRunnerSupport.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    proprietaryContentCheckbox.setSelected(false);
                    context.getClientList().setProperty("whitebordProprietaryContent", false);
                    ControllerPane cp = (ControllerPane) context.getController();
                    if (cp != null) {
                        cp.enableProprietaryWhiteboards(false, false);
                    }
                }
            });
        }
        return (true);
    }

    public void propertyChange(final PropertyChangeEvent e)
    {
        // All handling runs later on the Swing thread, and in the order the events arrived. The
        // event is always forwarded to the ControllerPane unless one of the cache branches
        // returned first.
        SwingRunnerSupport.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                final String property = e.getPropertyName();
                Chair chair = ChairProtocol.getChair(WhiteboardBean.this.client);

                if (GroupwareDebug.EVENTS.show()) {
                    LogSupport.message(this, "propertyChange", e.toString());
                }

                // Cache size updates return early and are not forwarded to the ControllerPane.
                if (property.equals("globalMediaCacheSize") && e.getNewValue() instanceof Long) {
                    // update the global cache size (not personal)
                    context.getMediaCache().setMaxImageCache(((Long) e.getNewValue()).longValue(),
                            false);
                    return;
                }
                if (property.equals("globalMediaBufferSize") && e.getNewValue() instanceof Long) {
                    // update the global buffer size (not personal)
                    context.getMediaCache().setMaxImageInstance(
                            ((Long) e.getNewValue()).longValue(), false);
                    return;
                }

                if (property.equals("chair")) {
                    if (context.isOnline() && context.getChairManager() != null) {
                        context.getChairManager().updateChair();
                    }

                    showPositionToModeratorsCheckbox.setText(i18n.getString(
                            StringsProperties.WHITEBOARDBEAN_SHOWPOSITIONTOMODERATORS, LabelProps
                            .get(clients, "Label.Moderators")));
                    showPositionToModeratorsCheckbox.setToolTipText(i18n.getString(
                            StringsProperties.WHITEBOARDBEAN_SHOWPOSITIONTOMODERATORSTOOLTIP,
                            LabelProps.get(clients, "Label.moderators")));

                    module.showItem(chair.isMe(), 1, 3, showPositionOfMenu);

                    showScreenCounter(clients.getProperty("show.counter",
                            defaultShowScreenCounter), chair.isMe());
                }
                // Reacts only when both old and new values are Bytes and they differ, so a
                // repeated value does not reset the menu.
                if (property.equals("show.counter") && e.getNewValue() instanceof Byte && e.getOldValue() instanceof Byte && (((Byte) e.getNewValue()).byteValue()
                        != ((Byte) e.getOldValue()).byteValue())) {
                    showScreenCounter(((Byte) e.getNewValue()), chair.isMe());
                }
                // This key must match the one written by protectWhiteboardCmd and by the
                // proprietary check box listener.
                if (property.equals("whitebordProprietaryContent")
                        && e.getNewValue() instanceof Boolean) {
                    boolean cannotSave = ((Boolean) e.getNewValue()).booleanValue();
                    proprietaryContentCheckbox.setSelected(cannotSave);
                    if (context.getController() != null) {
                        ((ControllerPane) context.getController()).enableProprietaryWhiteboards(
                                cannotSave, false);
                    }
                }

                if (property.equals("defaultGroupName")
                        && e.getNewValue() instanceof String) {
                    context.setDefaultPublicGroupName((String) e.getNewValue());
                } else if (property.equals("defaultScreenName")
                        && e.getNewValue() instanceof String) {
                    context.setDefaultPublicScreenName((String) e.getNewValue());
                }

                ((ControllerPane) context.getController()).propertyChange(e);
            }
        });
    }

    public void onChannelData(ChannelDataEvent e)
    {
        // Whiteboard commands from the local client or from an unknown address are ignored. Any
        // exception is logged, so one bad message does not stop later deliveries.
        if (e.getChannel().equals("whiteboardCommand")) {
            try {
                ClientInfo ci = clients.get(e.getSourceAddress());
                if (ci != null && !ci.isMe()) {
                    switch (e.getCommand()) {
                        case 1:
                            context.getDataProcessor().onChannelData(e);
                            break;
                        // Command 3 is answered by sending a ClientSendsScreenSynch that carries
                        // our id, the conference UID and our display name.
                        case 3:
                            ClientSendsScreenSynch synch = new ClientSendsScreenSynch(context);
                            synch.setOnline(context.getIDProcessor().getMyId(), // clientId
                                    context.getConferenceUID(),
                                    getClientList().getMyDisplayName());
                            context.getDataProcessor().sendDirective(
                                    (byte) 6, synch);
                            break;
                        // Command 8 runs validation here. It is the same code that sendValidate
                        // sends when online.
                        case 8:
                            Validator.validate("WhiteboardBean.onlineValidation", context);
                            break;
                        default:
                            // pass the item off to the data processor.
                            context.getDataProcessor().onChannelData(e);
                            break;
                    }
                }
            } catch (Throwable t) {
                LogSupport.exception(this, "OnChannelData", t, true);
            }
        } else {
            // pass the item off to the data processor.
            context.getDataProcessor().onChannelData(e);
        }
    }

    private void printWB_actionPerformed(ActionEvent e)
    {
    }

    /**
     * Part of the ActivityDisplay interface
     *
     * @param clientId ID of the active client
     * @param node     Interested WBNode.
     */
    @Override
    public void noteActivity(Short clientId, WBNode node)
    {
        try {
            Short clientAddress = context.getIDProcessor().getClientAddress(clientId);
            // Activity from a client id with no known address is ignored.
            if (clientAddress != null) {
                ClientInfo ci = context.getClientList().get(clientAddress.shortValue());

                noteWhiteboardActivity(ci);
            }
        } catch (Exception ex) {
            LogSupport.exception(this, "noteActivity", ex, true);
        }
    }

    private void noteWhiteboardActivity(ClientInfo ci)
    {
        // Activity is recorded only while online and for a known client.
        if (!context.isOnline() || ci == null) {
            return;
        }

        ci.setProperty("whiteboardActive", true);

        // The flag is cleared after the configured number of milliseconds. For example, 2000
        // clears it about two seconds later, and a missing property (0) clears it at the next
        // timed run.
        long activityPulseTime = clients.getProperty("whiteboardActiveIndicatorTime", 0);

        // clear the activity flag again once the pulse time has passed
        context.getTimedExecution().addRunnable(activityPulseTime + java.lang.System.currentTimeMillis(), ci, new NoteWhiteboardActivity(ci));
    }

    /**
     * Clears a client's activity flag when its pulse time runs out.
     */
    class NoteWhiteboardActivity implements Runnable
    {
        ClientInfo ci = null;

        public NoteWhiteboardActivity(ClientInfo ciIn)
        {
            ci = ciIn;
        }

        @Override
        public void run()
        {
            ci.setProperty("whiteboardActive", false);
        }
    }

    /**
     * Sets the title reported to the attendee service, if any.
     */
    public void setScreenTitle(String title)
    {
        if (attendeeServer != null) {
            attendeeServer.setTitle(title);
        }
    }

    /**
     * Sets the title text for this whiteboard
     *
     * @param name the screen name
     */
    public void setTitleScreenName(String name)
    {
        titleText = name;
        displayTitleText();
    }

    /**
     * Actually display the title.
     */
    public void displayTitleText()
    {
        // Nothing is shown until Swing is initialised and the frame is visible. titleText is kept
        // and shown later from setAppFrame.
        if (getAppFrame() != null && swingInitialized && getAppFrame().isVisible()) { // check if it is too early
            // The scale is truncated to a whole percent. For example, 1.255 gives 125 and 0.999
            // gives 99, which counts as scaled.
            int scaleX = (int) ((context.getScaleX() * 100) + 0.0);
            int scaleY = (int) ((context.getScaleY() * 100) + 0.0);

            if ((scaleX == 100) && (scaleY == 100)) {
                module.getApp().setModuleDisplayAnnotation(module,
                        i18n.getString(StringsProperties.WHITEBOARDBEAN_TITLE, titleText));
            } else if ((scaleX == 100) && (scaleY != 100)) // scaled on y dimension only!
            {
                module.getApp().setModuleDisplayAnnotation(module, i18n.getString(
                        StringsProperties.WHITEBOARDBEAN_TITLESCALEY, titleText,
                        new Integer(scaleY)));
            } else if ((scaleX != 100) && (scaleY == 100)) // scaled on x axis
            {
                module.getApp().setModuleDisplayAnnotation(module, i18n.getString(
                        StringsProperties.WHITEBOARDBEAN_TITLESCALEX, titleText, new Integer(scaleX)));
            } else if (scaleX == scaleY) {
                module.getApp().setModuleDisplayAnnotation(module, i18n.getString(
                        StringsProperties.WHITEBOARDBEAN_TITLESCALESAME, titleText,
                        new Integer(scaleX)));
            } else // they are different!
            {
                module.getApp().setModuleDisplayAnnotation(module, i18n.getString(
                        StringsProperties.WHITEBOARDBEAN_TITLESCALEBOTH, titleText,
                        new Integer(scaleX), new Integer(scaleY)));
            }
        }
    }

    /**
     * Set the one button operation flag
     */
    public void enableOneButtonOperation(JCheckBoxMenuItem checkbox)
    {
        // Replaces the stored menu item with the given one, so later saves read its state.
        oneButtonOperation = checkbox;
        boolean setting = oneButtonOperation.isSelected();
        // context is null before setClient, in which case only the item is stored.
        if (context != null) {
            ((ControllerPane) context.getController()).enableOneButtonOperation(setting);
        }
    }

    /**
     * Overridden to pass the frame to the context and to install the whiteboard menu items once Swing
     * is initialized.
     *
     * @param top the Frame top owner of the swing containment heirarchy.
     */
    @Override
    public void setAppFrame(Frame top)
    {
        super.setAppFrame(top);

        // Set this window into our context.
        context.setFrame(top);
        // Menu setup runs later on the Swing thread. swingInitialized is set there, which lets
        // displayTitleText show the title.
        SwingRunnerSupport.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                swingInitialized = true;
                if (titleText != null) {
                    setTitleScreenName(titleText);
                }
                if (context.getController() != null) {
                    ((ControllerPane) context.getController()).onSwingInitialized(getAppFrame());
                }
                module.enablePalettes();
                module.showItem(true, 1,
                        2, copyRoomsSeparator);
                module.showItem(true, 1,
                        2, copyMainRoomToRoomsItem);
                module.showItem(true, 1,
                        2, copyRoomsToMainRoomItem);
                module.showItem(true, 1,
                        2, selectSeparator);
                module.showItem(true, 1,
                        2, selectSelectedTools);
                module.showItem(true, 1, 3,
                        new JSeparator());
                // Listeners are attached on each call, so every extra call to setAppFrame adds
                // another set.
                proprietaryContentCheckbox.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        context.getClientList().setProperty("whitebordProprietaryContent",
                                proprietaryContentCheckbox.isSelected());
                        if (context.getController() != null) {
                            ((ControllerPane) context.getController()).enableProprietaryWhiteboards(
                                    proprietaryContentCheckbox.isSelected(), true);
                        }
                    }
                });
                // Enabled by onWhiteboardChairChange when the local client gains the chair.
                proprietaryContentCheckbox.setEnabled(false);  // Not enabled until loggedin and online
                module.showItem(true, 1, 3,
                        showThumbnails);
                showThumbnails.addActionListener(new java.awt.event.ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        context.setThumbnailShow(showThumbnails.isSelected());
                    }
                });
                autoScale.addActionListener(new java.awt.event.ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        boolean scaleSelected
                                = ((ControllerPane) context.getController()).getAutoScale();
                        // The two autoscale check boxes mirror each other. The controller is
                        // changed only when it differs, and the other box is synced.
                        if (autoScale.isSelected() != scaleSelected) // context value is different from menu item
                        {
                            ((ControllerPane) context.getController()).setAutoScale(autoScale.isSelected());
                            autoScaleStatusCheckbox.setSelected(autoScale.isSelected());
                        }
                    }

                });
                autoScaleStatusCheckbox.addActionListener(new java.awt.event.ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        boolean scaleSelected
                                = ((ControllerPane) context.getController()).getAutoScale();
                        // Same mirroring as the menu item, seen from the status check box.
                        if (autoScaleStatusCheckbox.isSelected() != scaleSelected) // context value is different from menu item
                        {
                            ((ControllerPane) context.getController()).setAutoScale(
                                    autoScaleStatusCheckbox.isSelected());
                            autoScale.setSelected(autoScaleStatusCheckbox.isSelected());
                        }
                    }

                });
                module.showItem(true, 1, 3,
                        autoScale);
                module.showItem(ChairProtocol.getChair(clients).isMe(), 1,
                        3, showPositionOfMenu);
                // Register menu as valid.
                module.getApp().addInterfaceItem(module, 3,
                        2, participantMenuItem);
                module.getApp().addInterfaceItem(module, 3,
                        2, copyAllRoomsToMainRoomPopup);
                module.getApp().addInterfaceItem(module, 3,
                        2, copyRoomToMainRoomPopup);
                ((ControllerPane) context.getController()).postScreenNavigator(false);
            }
        });
    }

    /**
     * Calls from the Manager that we are being uninstalled.
     */
    public void uninstall()
    {
        setVisible(false);

        // Unregister menu as valid.
        module.showItem(false, 1, 3,
                selectSelectedTools);
        module.getApp().removeInterfaceItem(module, 3,
                2, participantMenuItem);
        // Stops the context's services after the menu items are removed.
        context.svcStop();
    }

    /**
     * SelectionListener interface.
     *
     * @param tool     a WhiteboardTool
     * @param selected true if the tool is currently selected.
     */
    @Override
    public void onSelect(AbstractToolModel tool, boolean selected)
    {
        enableSelectionItems();
    }

    public void enableSelectionItems()
    {
        // The participant menu is hidden only when every selected participant is a telephone
        // bridge. With no selection it is hidden anyway, because participants is false.
        boolean isBridge = false;
        ControllerPane controller = ((ControllerPane) context.getController());
        boolean enable = controller.getScreen().isAccessible();

        ClientInfo[] who = null;
        if (selector != null) {
            who = selector.getSelectedParticipants();
        }
        boolean participants = who != null && who.length > 0;

        // Hide the participant menu if only telephone bridges are selected
        TelephonyAPI telephony = (TelephonyAPI) Imps.findBest(TelephonyAPI.class);
        if (telephony != null && who != null) {
            isBridge = true;

            for (int i = 0; i < who.length; i++) {
                if (!telephony.isBridge(who[i].getAddress())) {
                    // this is not a telephone bridge
                    isBridge = false;
                    break;
                }
            }
        }
        participantMenuItem.setVisible(participants && !isBridge);

        selectUserTools.setEnabled(enable);
        selectSelectedTools.setEnabled(enable);
        getSelectedToolInformation.setEnabled(enable);

        // we're going to show "copy rooms" stuff only if chair as well.
        boolean chair = ChairProtocol.getChair(clients).isMe(); // chair only

        // context menu for copying one or more breakout rooms to main room.
        // depending on how many groups are selected.
        int selectedGroupCount = 0;
        boolean justGroupsSelected = false;
        if (selector != null) {
            selectedGroupCount = selector.getSelectedGroupCount();
            // Counts as group-only when at least one group and no participants are selected.
            justGroupsSelected = ((selectedGroupCount != 0)
                    && (selector.getSelectedParticipantCount() == 0));
        }
        copyRoomToMainRoomPopup.setText(
                selectedGroupCount > 1
                ? i18n.getString(StringsProperties.WHITEBOARDBEAN_COPYROOMSTOMAINROOM)
                : i18n.getString(StringsProperties.WHITEBOARDBEAN_COPYROOMTOMAINROOM));
        copyRoomToMainRoomPopup.setVisible(chair && justGroupsSelected);
    }

    private void showSelectedToolInformation(ActionEvent e)
    {
    }

    public void addShowThumbnailListener(ActionListener l)
    {
        showThumbnails.addActionListener(l);
    }

    public void removeShowThumbnailListener(ActionListener l)
    {
        showThumbnails.removeActionListener(l);
    }

    public boolean areThumbnailsShowing()
    {
        return showThumbnails.isSelected();
    }

    /**
     * @param l Streaming Media Listener.
     */
    @Override
    public void addStreamingMediaListener(StreamingMediaListener l)
    {
        // A listener is added once and is told the current visibility at once. Its exceptions are
        // swallowed here and in the loops below, so one listener cannot stop the others.
        synchronized (canvasListeners) {
            if (!canvasListeners.contains(l)) {
                canvasListeners.add(l);

                try {
                    l.setVisible(isVisible(), System.currentTimeMillis());
                } catch (Throwable t) {
                }
            }
        }
    }

    /**
     * @return descriptive information about the provider.
     */
    @Override
    public String getProvider()
    {
        return i18n.getString(StringsProperties.WHITEBOARDBEAN_STREAMINGMEDIAAPI_PROVIDERWHITEBOARD);
    }

    /**
     * @return descriptive information about the stream source.
     */
    @Override
    public String getSourceName()
    {
        return "Whiteboard";
    }

    /**
     * @return descriptive information about the stream track.
     */
    @Override
    public String getTrackName()
    {
        return "";
    }

    /**
     * @return the tier of this stream.
     */
    @Override
    public byte getTier()
    {
        return 32;
    }

    /**
     * @return the media type of this stream
     */
    @Override
    public int getMediaType()
    {
        return 2;
    }

    /**
     * @param l Streaming Media Listener
     */
    @Override
    public void removeStreamingMediaListener(StreamingMediaListener l)
    {
        synchronized (canvasListeners) {
            canvasListeners.remove(l);
        }
    }

    /**
     * Paint the component to the StreamingMediaAPI.
     *
     * @param c the component
     * @param r the region of the component to paint to the stream.
     */
    @Override
    public void paintToStream(ScalableComponent c, Rectangle r)
    {
        // Listeners are called while the list is locked, so adding or removing a listener from
        // another thread waits until painting ends.
        synchronized (canvasListeners) {
            for (Iterator iter = canvasListeners.iterator(); iter.hasNext(); ) {
                StreamingMediaListener l = (StreamingMediaListener) iter.next();
                try {
                    l.imageUpdate(c, r, System.currentTimeMillis());
                } catch (Throwable t) {
                }
            }
        }
    }

    /**
     * Set the visiblity of the Streaming Media Stream.
     *
     * @param visible visiblity
     */
    @Override
    public void setStreamVisible(boolean visible)
    {
        synchronized (canvasListeners) {
            for (Iterator iter = canvasListeners.iterator(); iter.hasNext(); ) {
                StreamingMediaListener l = (StreamingMediaListener) iter.next();
                try {
                    l.setVisible(visible, System.currentTimeMillis());
                } catch (Throwable t) {
                }
            }
        }
    }

    public void saveComplete()
    {
        documentChanged = false;
    }

    // ClientGroupListener interface

    /**
     * @see ClientGroupListener#clientGroupCreated
     */
    @Override
    public void clientGroupCreated(ClientGroupEvent event)
    {
        // context menu for copying all breakout rooms to main room is chair only
        boolean chair = ChairProtocol.getChair(context.getClientList().getConnection()).isMe(); // chair only

        copyAllRoomsToMainRoomPopup.setVisible(chair);

        // More than one group means the main room plus at least one breakout room. Group 0 is the
        // main room.
        int roomCount = clients != null ? clients.getGroupCount() : 0;

        // if current screen is mainroom, and at least 2 rooms incl. mainroom exist.
        ScreenModel scr = context.getController().getScreen();
        // Group 0 is the main room, and with no current screen the item stays disabled.
        boolean mainRoomSelected = (scr == null ? false : scr.getRoot().getGroupID() == 0);
        copyMainRoomToRoomsItem.setEnabled(roomCount > 1 && mainRoomSelected);
        copyRoomsToMainRoomItem.setEnabled(roomCount > 1);
    }

    /**
     * @see ClientGroupListener#clientGroupChanged
     */
    @Override
    public void clientGroupChanged(ClientGroupEvent event)
    {
    }

    /**
     * @see ClientGroupListener#clientGroupDeleted
     */
    @Override
    public void clientGroupDeleted(ClientGroupEvent event)
    {
        boolean chair = ChairProtocol.getChair(context.getClientList().getConnection()).isMe(); // chair only

        // context menu for copying all breakout rooms to main room is chair only;
        // the deleted room is still counted here, so check for more than 2 rooms.
        int roomCount = clients != null ? clients.getGroupCount() : 0;
        copyAllRoomsToMainRoomPopup.setVisible(chair && roomCount > 2);

        // if current screen is mainroom, and at least 3 rooms incl. mainroom exist.
        ScreenModel scr = context.getController().getScreen();
        boolean mainRoomSelected = (scr == null || scr.getRoot() == null ? false : scr.getRoot().getGroupID() == 0);
        copyMainRoomToRoomsItem.setEnabled(roomCount > 2 && mainRoomSelected);
        copyRoomsToMainRoomItem.setEnabled(roomCount > 2);
    }

    /**
     * @see ClientGroupListener#clientGroupRenamed
     */
    @Override
    public void clientGroupRenamed(ClientGroupEvent event)
    {
    }

    /**
     * @see CanvasChangeListener#onCanvasChange()
     */
    @Override
    public void onCanvasChange()
    {
        // Group 0 is the main room. Copying it to other rooms needs at least one other room.
        int roomCount = clients != null ? clients.getGroupCount() : 0;
        ScreenModel scr = context.getController().getScreen();
        boolean mainRoomSelected = (scr == null ? false : scr.getRoot().getGroupID() == 0);
        copyMainRoomToRoomsItem.setEnabled(roomCount > 1 && mainRoomSelected);
    }

    /**
     * Provides other components dynamic access to functions of this whiteboard.
     */
    private class InteractionAPI implements WhiteboardInteractionAPI
    {
        /**
         * @return descriptive information about the provider.
         */
        @Override
        public String getProvider()
        {
            return WhiteboardBean.this.module.getModuleName();
        }

        /**
         * @return a tier value that this provider offers as an advertisement of the level of service.
         */
        @Override
        public byte getTier()
        {
            return 32;
        }

        @Override
        public Dimension showScreenSizeDialog(Frame owner)
        {
            int width = 0;
            int height = 0;

            ScreenModel scr = WhiteboardBean.this.context.getController().getScreen();
            if (scr != null) {
                Dimension s = scr.getScreenSize();
                width = s.width;
                height = s.height;
            }
            final int MIN_SIZE = 2000;

            // show size dialog
            SizeDialog d = new SizeDialog(context, WhiteboardBean.this.i18n.getString(
                    StringsProperties.FILEUTILS_SIZEDIALOGTITLE), true, width, height, MIN_SIZE,
                    MIN_SIZE);
            d.setVisible(true);
            if (!d.wasCanceled()) {
                return new Dimension(d.getScreenWidth(), d.getScreenHeight());
            }
            // Returns null when the dialog is cancelled.
            return null;
        }
    }

    /**
     * Handles opening documents into the whiteboard and closing them, prompting to save unsaved changes.
     */
    private class DocumentHandler implements DocumentHandlingAPI
    {
        /**
         * @return descriptive information about the provider.
         */
        @Override
        public String getProvider()
        {
            return WhiteboardBean.this.module.getModuleName();
        }

        /**
         * @return a tier value that this provider offers as an advertisement of the level of service.
         */
        @Override
        public byte getTier()
        {
            return 32;
        }

        @Override
        public void newDocument()
        {
            // A new document is marked as changed, so closeDocuments prompts before discarding it.
            documentChanged = true;
        }

        @Override
        public boolean openDocument(File file)
        {
            context.fileToLoad = file; // indicate that this file has been chosen for loading

            ArrayList screensToDelete = new ArrayList();
            ControllerPaneInterface ctrl = context.getController();
            ScreenModel currentScreen = ctrl.getScreen();

            // Empty private screens are deleted after loading, unless any of them has tools.
            if (currentScreen.isPrivate()) {
                context.fileToSave = file;
                ScreenRoot pri = context.getDataModel().getPrivateScreens();
                for (int i = 0; i < pri.getScreenCount(); i++) {
                    ScreenModel scr = (ScreenModel) pri.getScreenAt(i);
                    // All-or-nothing: one private screen with tools clears the collected list and
                    // stops the scan. For example, [empty, has tools] deletes nothing, and [empty,
                    // empty] deletes both after loading.
                    if (scr.getToolCount() != 0) {
                        screensToDelete.clear();
                        break;
                    } else {
                        screensToDelete.add(scr);
                    }
                }
            }

            // Find an appropriate parent and an index in the parent, so we can
            // find the first loaded screen.
            ScreenModel parent;
            int currentIndex;
            // A root screen has no position among siblings. An index of -1 skips the jump to the
            // first loaded screen.
            if (currentScreen instanceof ScreenRoot) {
                parent = currentScreen;
                currentIndex = -1;
            } else {
                parent = currentScreen.getScreenParent();
                currentIndex = parent.getIndex(currentScreen);
            }

            // Build a tree path to the parent to be consumed by loadWBD().
            DisplayNode pathPeer = new DisplayNode();
            pathPeer.setUserObject(parent);
            TreePath path = new TreePath(pathPeer);

            // If loading fails the method returns here, so the empty private screens collected
            // above are kept.
            if (!FileUtils.loadWBD(context, file, false, 1,
                    currentScreen, new TreePath[]{path})) {
                return false;
            }

            // If some screens were added after the remembered index, go to the
            // first of them.
            if ((currentIndex != -1) && ((currentIndex + 1) < parent.getScreenCount())) {
                ScreenModel newScreen = (ScreenModel) parent.getScreenAt(currentIndex + 1);
                ctrl.gotoUIScreen(newScreen.getObjectID(), false);
            }

            // If some screens have to be deleted after loading, do it now.
            if (screensToDelete.size() != 0) {
                ActionUtilities.deleteScreens((ScreenModel[]) screensToDelete.toArray(
                        new ScreenModel[0]),
                        context);
            }
            return true;
        }

        @Override
        public boolean closeDocuments()
        {
            // Yes saves and No discards by clearing the flag. Cancel or closing the dialog leaves
            // the flag set, so false is returned and the documents stay open. After Yes, the
            // result depends on whether saving cleared documentChanged through saveComplete.
            if (documentChanged) {
                int save = ModalDialog.showConfirmDialog(WhiteboardBean.this, i18n.getString(
                        StringsProperties.WHITEBOARDBEAN_PROMPTCHANGED), i18n.getString(
                        StringsProperties.WHITEBOARDBEAN_PROMPTCHANGEDTITLE),
                        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                switch (save) {
                    case JOptionPane.YES_OPTION:
                        controller.saveDocument();
                        break;
                    case JOptionPane.NO_OPTION:
                        documentChanged = false;
                        break;
                    default:
                        break;
                }
            }
            return !documentChanged;
        }
    }

    /**
     * Advertises file converters for transforming presentation and image files into whiteboard documents.
     */
    private class FileConversionHandler implements FileConversionAPI
    {
        /**
         * Holds extensions in lower case and without a dot. Duplicates added by repeated
         * initialisation affect only the list size, not canConvert.
         */
        private ArrayList convertibleExtensions = new ArrayList();

        public FileConversionHandler()
        {
            if (PresentationImport.isSupported("powerpoint")) {
                PresentationInterface pp = PresentationImport.presentationFactory("powerpoint");
                convertibleExtensions.add("ppt");
                // Probes with a sample .pptx name to decide whether pptx is advertised for the
                // PowerPoint importer.
                if (pp.accept(new File("check.pptx"))) {
                    convertibleExtensions.add("pptx");
                }
            }

            // Add whiteboard-internal easy stuff.
            convertibleExtensions.add("png");
            convertibleExtensions.add("jpg");
            convertibleExtensions.add("jpeg");
            convertibleExtensions.add("gif");
            convertibleExtensions.add("bmp");
        }

        void initConvertibleExtensions()
        {
            // Called from loadPreferences after the OpenOffice.org path is resolved, so the
            // staroffice importer's support reflects that path. ppt and pptx are added only if the
            // PowerPoint importer has not already added them.
            if (PresentationImport.isSupported("staroffice")) {
                PresentationInterface oo = PresentationImport.presentationFactory("staroffice");
                convertibleExtensions.add("sxi");
                convertibleExtensions.add("odp");
                if (!convertibleExtensions.contains("ppt")) {
                    convertibleExtensions.add("ppt");
                }
                if (!convertibleExtensions.contains("pptx")
                        && oo.accept(new File("check.pptx"))) {
                    convertibleExtensions.add("pptx");
                }
            }
        }

        /**
         * @return descriptive information about the provider.
         */
        @Override
        public String getProvider()
        {
            return WhiteboardBean.this.module.getModuleName();
        }

        /**
         * @return a tier value that this provider offers as an advertisement of the level of service.
         */
        @Override
        public byte getTier()
        {
            return 32;
        }

        /**
         * Indicates whether the conversion provider can convert a file of the specified extension, such as "ppt" for
         * PowerPoint. (Note: do <em>not</em> include a leading ".".)
         *
         * @param fromExtension a string representing the extension of a source file.
         * @return true if the source file can be converted.
         */
        @Override
        public boolean canConvert(String fromExtension)
        {
            // The extension must be non-null. Matching is case-insensitive because the stored
            // extensions are lower case.
            return convertibleExtensions.contains(fromExtension.toLowerCase());
        }

        /**
         * Converts from the source file <i>file</i> to the <i>toExtension</i> file format. Only "wbd" is supported as
         * the target format.
         *
         * @param file        the source <code>File</code>
         * @param toExtension a very short <code>String</code> indicating what to convert to
         * @param options     a <code>Map</code> of options; not used
         * @return the converted file, or <code>null</code> if the file could not be loaded
         * @throws IOException if the file type is unknown, or there were i/o errors
         */
        @Override
        public File convert(File file, String toExtension, Map options) throws IOException
        {
            String ext = WhiteboardFileUtilities.getFilenameExtension(file.getName());
            // The extension may arrive with a leading dot. Stripping it matches the dot-free,
            // lower-case entries that canConvert compares against.
            if (ext.startsWith(".")) {
                ext = ext.substring(1);
            }

            if (!canConvert(ext)) {
                throw new IOException("File cannot be converted, unknown file type: " + ext);
            }

            // The target format is compared case-insensitively, so "WBD" is accepted.
            if (!toExtension.toLowerCase().equals("wbd")) {
                throw new IOException("Unknown output type: " + toExtension);
            }

            return convertToWBD(file);
        }

        private File convertToWBD(File file) throws IOException
        {
            try {
                WhiteboardContext context = WhiteboardBean.this.context;
                WhiteboardContext context1 = WhiteboardBean.this.context;
                WhiteboardContext context2 = WhiteboardBean.this.context;
                WhiteboardModel wbModel = FileUtils.getLoadModel(context, file, false,
                        651,
                        551);
                if (wbModel == null) {
                    return null;
                }

                // Create a temporary file of the correct name
                String base = WhiteboardFileUtilities.getFilenameBase(file.getName());
                File f = createNamedTempFile(base, ".wbd");
                // The temporary file is removed when the JVM exits, so callers must use it within
                // this session.
                f.deleteOnExit();

                WhiteboardDataFile jdom = new WhiteboardDataFile(WhiteboardBean.this.context);
                jdom.writeData(f, new ScreenModel[]{wbModel}, new NoUIProgress());
                // The loaded model is only needed to write the file and is deleted once written.
                wbModel.delete();

                return f;
            } catch (IOException ex) {
                throw ex;
            } catch (Exception ex) {
                // Non-I/O failures surface as IOException with only the original message.
                throw new IOException(ex.getMessage());
            }
        }

        private File createNamedTempFile(String base, String extension) throws IOException
        {
            File fo = new File(System.getProperty("java.io.tmpdir"));
            File f = new File(fo, base + extension);
            int index = 1;
            // The first candidate is base + extension. Because index is incremented before it is
            // used, the next candidates are base2, base3 and so on, and a "1" suffix never
            // appears. For example, if deck.wbd exists, deck2.wbd is tried next.
            while (f.exists()) {
                index++;
                f = new File(fo, base + index + extension);
            }
            f.createNewFile();
            return f;
        }
    }

    /**
     * Reads whiteboard files into a tree of screen nodes for other components.
     */
    private class ModelAPI implements WhiteboardModelAPI
    {
        /**
         * @return descriptive information about the provider.
         */
        @Override
        public String getProvider()
        {
            return WhiteboardBean.this.module.getModuleName();
        }

        /**
         * @return a tier value that this provider offers as an advertisement of the level of service.
         */
        @Override
        public byte getTier()
        {
            return 32;
        }

        /**
         * Read a Whiteboard file and return its screens as a tree of screen nodes.
         *
         * @param file file holding the Whiteboard model, typically in WBD format.
         * @return the root screen node, or <code>null</code> if nothing could be read
         */
        @Override
        public WhiteboardScreenNode readWhiteboard(File file) throws IOException
        {
            BufferedInputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(file));
                // The stream opened here is always closed, and a failure to close it is ignored.
                return readWhiteboard(in);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ex) {
                    }
                }
            }
        }

        /**
         * Read a Whiteboard model from a URL and return its screens as a tree of screen nodes.
         *
         * @param url location of the Whiteboard model, typically in WBD format.
         * @return the root screen node, or <code>null</code> if nothing could be read
         */
        @Override
        public WhiteboardScreenNode readWhiteboard(URL url) throws IOException
        {
            BufferedInputStream in = null;
            try {
                in = new BufferedInputStream(url.openStream());
                return readWhiteboard(in);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ex) {
                    }
                }
            }
        }

        /**
         * Read a Whiteboard model from a stream and return its screens as a tree of screen nodes.
         *
         * @param inputStream stream for the Whiteboard model, typically in WBD format.
         * @return the root screen node, or <code>null</code> if nothing could be read
         */
        @Override
        public WhiteboardScreenNode readWhiteboard(BufferedInputStream inputStream) throws IOException
        {
            // Be sure to set "documentChanged" back to what it was when we started.
            boolean docChanged = documentChanged;
            try {
                ScreenNode root = null;
                WhiteboardDataFile wbdf = new WhiteboardDataFile(context);
                // A stream that cannot be read, or that yields no model, returns null rather than
                // throwing.
                if (wbdf.readDataStream(inputStream)) {
                    NoUIProgress progress = new NoUIProgress();
                    WhiteboardModel model = wbdf.processJDOM(wbdf, context, progress);
                    if (model != null) {
                        root = makeScreenNode(model);
                    }
                }
                return root;
            } catch (Exception ex) {
                // Every other failure is rewrapped as an IOException that carries only the
                // message, so callers only need to handle IOException.
                throw new IOException(ex.getMessage());
            } finally {
                // Runs in finally, so the flag is restored even when reading throws.
                documentChanged = docChanged;
            }
        }

        /**
         * Implementation for readWhiteboard()
         */
        private ScreenNode makeScreenNode(ScreenModel model)
        {
            StringBuffer b = new StringBuffer();
            PresentersNote notes = model.getPresentersNotes();
            if (notes != null) {
                List list = notes.getPresentersNotes();
                if (list != null) {
                    for (Iterator itr = list.iterator(); itr.hasNext(); ) {
                        // Presenter notes are joined with one blank line between them. For
                        // example, ["a", "b"] becomes "a\n\nb". No notes give an empty string,
                        // never null.
                        if (b.length() != 0) {
                            b.append("\n\n");
                        }
                        b.append(itr.next());
                    }
                }
            }

            ScreenNode node = new ScreenNode(model.getScreenName(), b.toString());
            // Recurses once per child screen, so the node tree has the same shape and depth as the
            // screen tree.
            for (int i = 0; i < model.getScreenCount(); i++) {
                ScreenModel scr = (ScreenModel) model.getScreenAt(i);
                node.add(makeScreenNode(scr));
            }

            return node;
        }

        /**
         * Implementation of the WhiteboardScreenNode interface.
         */
        private class ScreenNode implements WhiteboardScreenNode
        {
            private String name;
            private String presenterNotes;
            private ScreenNode parent;
            private ArrayList children = new ArrayList();

            public ScreenNode(String name, String presenterNotes)
            {
                this.name = name;
                this.presenterNotes = presenterNotes;
            }

            /**
             * @return the name of the screen.
             */
            @Override
            public String getName()
            {
                return name;
            }

            /**
             * @return the presenter's notes (may be an empty string).
             */
            @Override
            public String getPresenterNotes()
            {
                return presenterNotes;
            }

            /**
             * @return the parent for this screen node, if any. Non-root nodes always have a parent.
             */
            @Override
            public WhiteboardScreenNode getParent()
            {
                return parent;
            }

            /**
             * Adds a screen node to the list of child nodes of this node.
             *
             * @param node the node to add.
             */
            public void add(ScreenNode node)
            {
                synchronized (children) {
                    children.add(node);
                    // The child is appended and its parent link set under the same lock, so a
                    // child in the list always has its parent set.
                    node.parent = this;
                }
            }

            /**
             * @return the number of child nodes of this node.
             */
            @Override
            public int getChildCount()
            {
                return children.size();
            }

            /**
             * @param index the index of the child to retrieve.
             * @return returns the screen node at the specified index in the node's children.
             */
            @Override
            public WhiteboardScreenNode getChild(int index)
            {
                return (WhiteboardScreenNode) children.get(index);
            }
        }
    }

    /**
     * Label showing media cache and instance usage. It listens to the cache only while it is
     * displayed.
     */
    private static class CacheMonitor extends JLabel implements Runnable, PropertyChangeListener
    {

        private I18n i18n = I18n.create(this);

        private MediaCache cache = null;

        CacheMonitor(MediaCache cache)
        {
            this.cache = cache;
            // Starts with zeros until the first refresh from the cache.
            update(0, 0, 0, 0);
        }

        void update(long curMedia, long maxMedia, long curImage, long maxImage)
        {
            // Rounds to the nearest whole percent by adding half the divisor before dividing. For
            // example, 1 of 3 bytes gives (100 + 1) / 3 = 33 and 2 of 3 gives (200 + 1) / 3 = 67.
            // A maximum of 0 or less shows 0 % instead of dividing by zero.
            int percentMedia = (int) (maxMedia > 0
                    ? ((curMedia * 100L) + (maxMedia / 2L)) / maxMedia : 0);
            int percentImage = (int) (maxImage > 0
                    ? ((curImage * 100L) + (maxImage / 2L)) / maxImage : 0);
            // Byte counts are rounded to the nearest kilobyte by adding 512 before dividing by
            // 1024. For example, 1535 bytes shows as 1 and 1536 shows as 2.
            String text = i18n.getString(StringsProperties.WHITEBOARDBEAN_CACHEMONITOR_MSG,
                    new Long((curMedia + 512L) / 1024L), new Long((maxMedia + 512L) / 1024L),
                    new Integer(percentMedia), new Long((curImage + 512L) / 1024L), new Long(
                            (maxImage + 512L) / 1024L), new Integer(percentImage));
            setText(text);
        }

        @Override
        public void addNotify()
        {
            super.addNotify();
            cache.addPropertyChangeListener("cacheSize", this);
            cache.addPropertyChangeListener("globalMediaCacheSize", this);
            cache.addPropertyChangeListener("mediaBufferSize", this);
            cache.addPropertyChangeListener("globalMediaBufferSize", this);
            // Schedules an initial refresh once the label is displayed.
            SwingRunnerSupport.invokeLater(this);
        }

        @Override
        public void removeNotify()
        {
            cache.removePropertyChangeListener("cacheSize", this);
            cache.removePropertyChangeListener("globalMediaCacheSize", this);
            cache.removePropertyChangeListener("mediaBufferSize", this);
            cache.removePropertyChangeListener("globalMediaBufferSize", this);
            super.removeNotify();
        }

        @Override
        public void run()
        {
            update(cache.getCacheSize(), cache.getMaxImageCache(), cache.getInstanceSize(),
                    cache.getMaxImageInstance());
        }

        @Override
        public void propertyChange(PropertyChangeEvent e)
        {
            // Cache events may arrive on any thread, so the refresh runs on the Swing thread.
            SwingRunnerSupport.invokeLater(this);
        }
    }
}
