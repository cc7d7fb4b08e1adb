/*
 * Plugs the whiteboard into the modular groupware app: the constructor registers menu, toolbar and
 * preference items, configure(Client, Frame) obtains the WhiteboardBean that does the drawing work
 * and wires it to the client, and start and stop drive that bean's lifecycle. Command-line options
 * read by checkArgument change bean defaults or queue palette sources, and start() hands those
 * sources to a daemon thread that builds the shared Palettes and then enables the palette edit
 * menu on the Swing thread. Palette state (palettes, addedPalettes, palettesLoaded) is static, so
 * every instance shares it; addedPalettes doubles as the lock for loading. checkArgument calls the
 * bean, so configure(Client, Frame) must run first, and palette options only reach the loader if
 * they arrive before start(). Changes to the local client's whiteboardFloor property become
 * privilege messages sent through WhiteboardPublisher.
 */
package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.imps.module.PresentationModeAPI;
import com.dormelio.groupware.module.ModularApp;
import com.dormelio.groupware.module.ModuleAdapter;
import com.dormelio.groupware.module.ParticipantSelectionEvent;
import com.dormelio.groupware.module.ParticipantSelectionListener;
import com.dormelio.groupware.module.messaging.ModulePublisherInfo;
import com.dormelio.groupware.whiteboard.WhiteboardDebug;
import com.dormelio.groupware.whiteboard.module.imageloading.PaletteBuilderDialog;
import com.dormelio.groupware.whiteboard.module.imageloading.PaletteOrganizeDialog;
import com.dormelio.groupware.whiteboard.module.imageloading.Palettes;
import com.dormelio.groupware.whiteboard.module.imageloading.PalettesFileListEntry;
import com.dormelio.groupware.whiteboard.module.presentations.StarOfficeImport;
import com.dormelio.gui.Mnemonic;
import com.dormelio.gui.ModalDialog;
import com.dormelio.imps.Imps;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.ClientEvent;
import com.dormelio.jinx.ClientListener;
import com.dormelio.platform.Platform;
import com.dormelio.util.Debug;
import com.dormelio.util.DebugFlag;
import com.dormelio.util.I18n;
import com.dormelio.util.Resource;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.UtilDebug;
import com.dormelio.util.VersionManager;
import com.dormelio.util.WorkerThread;
import com.dormelio.util.log.LogSupport;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;

/**
 * Acts as the module adapter, the listener for its own menu and toolbar controls, and the
 * ModulePublisherInfo that WhiteboardPublisher reads its module name, title and icon from.
 */
@Singleton
public class WhiteboardModule extends ModuleAdapter
    implements ActionListener, ItemListener, ParticipantSelectionListener,
    ModulePublisherInfo
{
    private static I18n i18n = I18n.create(new Object(){});

    /**
     * Palette sources from command-line options and the bundled resource; stays null until
     * addPalette adds the first entry, and in that case loadPalettes passes null to Palettes.
     */
    private ArrayList paletteArgumentURLS = null;
    /**
     * Holds path strings that loadPalettes loads as palette files if they exist; the list itself
     * is also the monitor the loader thread holds while building palettes.
     */
    public static ArrayList addedPalettes = new ArrayList();
    /**
     * Written by the loader thread and read from any thread through isPaletteLoadComplete; start
     * resets it to false before each load.
     */
    private static volatile boolean palettesLoaded = false;
    /**
     * Cleared to null by the loader thread under this instance's monitor, followed by notifyAll,
     * when loading ends.
     */
    private static volatile Thread paletteLoader = null;
    public static Palettes palettes = null;
    public static String addedPalettesKey = null;

    public static int menuLocation = 3;

    private ImageIcon hdr = i18n.getIcon(
        "WhiteboardModule.headerIcon");
    private ImageIcon access = i18n.getIcon(
        "WhiteboardModule.accessIcon");
    private ImageIcon active = i18n.getIcon(
        "WhiteboardModule.activeIcon");
    private ImageIcon off = i18n.getIcon(
        "WhiteboardModule.offIcon");
    private ImageIcon offActive = i18n.getIcon(
        "WhiteboardModule.offActive");
    private ImageIcon tool = i18n.getIcon(
        "WhiteboardModule.toolIcon");

    private JCheckBoxMenuItem menuBtn = new JCheckBoxMenuItem(i18n.getString(
        StringsProperties.WHITEBOARDMODULE_SHOWMENU));
    private JToggleButton toolBtn = new JToggleButton(tool);
    private JMenuItem paletteEditMenu = new JMenuItem();
    private JMenuItem paletteBuilderMenu = new JMenuItem();
    private PaletteOrganizeDialog paletteOrganizeDialog = null;
    /**
     * Read by the loader loop on its own thread, so stop() setting it false ends palette file
     * loading at the next file.
     */
    volatile boolean enablePalettes = true;
    boolean palettesMenuConfigured = false;
    String paletteResource = i18n.getString(
        StringsProperties.WHITEBOARDMODULE_PALETTERESOURCE);

    private WhiteboardBean whiteboardBean = null;
    private Frame appFrame = null;
    private Provider<WhiteboardBean> beanProvider;
    private WhiteboardPublisher msgPublisher;

    public WhiteboardModule()
    {
        super("Whiteboard");

        /* Register with VersionManager right away so we don't miss an echo */
        VersionManager.getInstance().registerComponent(this);

        registerModuleType(3);
        registerTitleAndMnemonic(i18n.getString(
            StringsProperties.WHITEBOARDMODULE_COLUMNNAME));
        registerSelectionListener(this);

        menuBtn.addItemListener(this);

        toolBtn.addItemListener(this);

        Mnemonic.setTextAndMnemonic(paletteEditMenu,i18n.getString(
            StringsProperties.WHITEBOARDMODULE_PALETTEEDITMENUTEXT));
        paletteEditMenu.addActionListener(this);
        // Stays disabled until loadPalettes finishes successfully and enables it on the Swing
        // thread.
        paletteEditMenu.setEnabled(false);

        Mnemonic.setTextAndMnemonic(paletteBuilderMenu,i18n.getString(
            StringsProperties.WHITEBOARDMODULE_PALETTEBUILDERMENUTEXT));
        paletteBuilderMenu.addActionListener(this);

        registerIcon(tool);
        registerInterfaceItem(1,1,menuBtn);
        registerInterfaceItem(2,1,toolBtn);
        // The StarOffice preferences panel is only registered when StarOfficeImport reports
        // support.
        if (StarOfficeImport.isSupported())
        {
            registerInterfaceItem(7,3,
                new StarOfficePrefsPanel(this,i18n));
        }
    }

    /**
     * configure(Client, Frame) calls get() on this provider, so injection must happen before
     * configuration.
     */
    @Inject
    public void initWhiteboardBeanProvider(Provider<WhiteboardBean> bp) {beanProvider = bp; }
    
    /**
     * Used only by sendWhiteboardEnabledStatusUpdateMessage to post privilege changes.
     */
    @Inject
    public void initWhiteboardPublisher(WhiteboardPublisher pub) { msgPublisher = pub; }
    
    /**
     * Used to provide the WhiteboardPublisher.
     * 
     * @return Simple name of whiteboard module.
     */
    @Override
    public String getNameOfModule() {
        return super.getModuleName();
    }
    
    /**
     * Used to provide the WhiteboardPublisher.
     * 
     * @return Display name of whiteboard module.
     */
    @Override
    public String getDisplayNameOfModule() {
        return super.getTitle();
    }
    
    /**
     * Used to provide the WhiteboardPublisher.
     * 
     * @return Icon to display in metadata for the whiteboard module.
     */
    @Override
    public Icon getModuleIcon() {
        return super.getIcon();
    }

    @Override
    public void installHook()
    {
        // whiteboardBean and appFrame are set in configure(Client, Frame); when appFrame is still
        // null a stack trace is printed and the hook is installed anyway.
        if (appFrame == null) {
            Thread.dumpStack();
        }
        whiteboardBean.setAppFrame(appFrame);
        whiteboardBean.installHook(this);
    }

    @Override
    public void uninstallHook()
    {
        whiteboardBean.uninstallHook(this);
    }

    public void enablePalettes()
    {
        enablePalettes(enablePalettes);
    }

    /**
     * Resets the whiteboard when the conference is disconnected.
     */
    public void reset()
    {
        super.reset();
        if (whiteboardBean != null) {
            // Only clears the context's conference UID to 0 when a bean exists; before
            // configuration there is nothing to reset.
            whiteboardBean.getContext().setConferenceUID(0L);
        }
    }

    public void setNonLinear(boolean nlinear)
    {
        if (whiteboardBean != null) {
            whiteboardBean.getContext().setNonLinear(nlinear);
        }
    }

    public void setSeeking(boolean seeking)
    {
        if (whiteboardBean != null) {
            whiteboardBean.getContext().setSeeking(seeking);
        }
    }

    public void showItem(boolean show, int where, int kind, Component what)
    {
        // No-op until the module has been attached to an app; any failure while adding or removing
        // is logged with all arguments rather than thrown.
        if (app == null) {
            return;
        }
        try {
            if (show) {
                app.addInterfaceItem(this,where,kind,what);
            } else {
                app.removeInterfaceItem(this,where,kind,what);
            }
        } catch (Exception ex) {
            LogSupport.exception(this, "showItem", ex, true,
                    "showItem - app: " + app + ", this: " + this +
                    ", where: " + where + ", kind: " + kind +
                    ", what: " + what);

        }
    }

    public ModularApp getApp()
    {
        return app;
    }

    public void configure()
    {
        // The module only works when configured with a client and frame through configure(Client,
        // Frame).
        throw new RuntimeException("Not suitable for standalone invocation.");
    }

    public void unconfigure()
    {
        super.unconfigure();
    }

    public void participantSelectionChanged(ParticipantSelectionEvent e)
    {
        // Type 1 hands the event's selector to the bean, type 2 clears it, type 3 forwards the
        // whole event, and other types are ignored; whiteboardBean must already be configured.
        switch (e.getType())
        {
            case 1:
            {
                whiteboardBean.setParticipantSelector(e.getParticipantSelector());
            }
            break;

            case 2:
            {
                whiteboardBean.setParticipantSelector(null);
            }
            break;

            case 3:
            {
                whiteboardBean.selectionNotification(e);
            }
            break;

            default:
            break;
        }
    }

    public void configure(Client client, Frame top)
    {
        // Kept so installHook can hand the frame to the bean later.
        this.appFrame = top;

        // The bean obtained here becomes both the module's registered bean and the target of every
        // later call in this class.
        whiteboardBean = beanProvider.get();
        setBean(whiteboardBean);
        whiteboardBean.setModule(this);
        whiteboardBean.setClient(client);

        WhiteboardInfoColumn col = new WhiteboardInfoColumn(
            i18n.getString(StringsProperties.WHITEBOARDMODULE_COLUMNNAME),
            hdr);

        col.setIcons(off,offActive,access,active,hdr);
        registerUserInfoColumn(col,false);

        client.getClientList().addClientListener(new ClientListener()
        {
            public void onRemoveClient(ClientEvent e) { }

            public void onAddClient(ClientEvent e)
            {
                // Only the local client's entry gets the whiteboardFloor listener, so only this
                // user's own privilege changes produce messages.
                if (e.isMe())
                {
                    client.getClientList().getMyClient().addPropertyChangeListener("whiteboardFloor",new PropertyChangeListener()
                    {
                        public void propertyChange(PropertyChangeEvent evt)
                        {
                            sendWhiteboardEnabledStatusUpdateMessage((Boolean) evt.getOldValue(), (Boolean) evt.getNewValue());
                        }
                    });
                }
            }
        });
    }
    
    /**
     * Sends updates about whiteboard enabled status (i.e. permission to 
     * post/send/draw on the whiteboard).
     * 
     * @param old -- Old value for enabled boolean property.
     * @param newer -- New value for enabled boolean property.
     */
    protected void sendWhiteboardEnabledStatusUpdateMessage(Boolean old, Boolean newer) {
        // An update goes out only when the two values differ and newer is not null; true sends the
        // enabled message, false the disabled one.
        if (old != newer) {
            if (newer != null) {
                if (newer == true) {
                    msgPublisher.sendWhiteboardPrivilegeEnabledMessage();
                }
                else {
                    msgPublisher.sendWhiteboardPrivilegeDisabledMessage();
                }
            }
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == paletteEditMenu)
        {
            // The organize dialog is created once and reused, but only after loading has
            // completed; while the loader thread is still running the user gets an asynchronous
            // notice instead.
            if (paletteOrganizeDialog == null)
            {
                if (!WhiteboardModule.isPaletteLoadComplete())
                {
                    ModalDialog.showMessageDialogAsync(-1,
                            whiteboardBean,
                            i18n.getString(StringsProperties.WHITEBOARDMODULE_PALETTELOADINCOMPLETEMSG),
                            i18n.getString(StringsProperties.WHITEBOARDMODULE_PALETTELOADINCOMPLETETITLE),
                            0);
                    return;
                }
                paletteOrganizeDialog = new PaletteOrganizeDialog(
                    getBean().getAppFrame(),
                    i18n.getString(StringsProperties.WHITEBOARDMODULE_PALETTEORGANIZEDIALOGTITLE),
                    addedPalettes,palettes,addedPalettesKey);
            }
            paletteOrganizeDialog.show(true);
        }
        else if (e.getSource() == paletteBuilderMenu)
        {
            // Unlike the organize dialog, a new builder dialog is created on every selection.
            PaletteBuilderDialog paletteBuilderDialog = new
                PaletteBuilderDialog(getBean().getAppFrame(),
                i18n.getString(StringsProperties.
                WHITEBOARDMODULE_PALETTEBUILDERDIALOGTITLE),false);
            paletteBuilderDialog.show(true);
        }
    }

    public void itemStateChanged(ItemEvent e)
    {
        // Both the show-menu checkbox and the tool toggle button route here, so their visibility
        // handling lives in the superclass.
        this.visibilityItemStateChanged(e);
    }

    public boolean checkArgument(String arg, Iterator argIter)
        throws IllegalArgumentException
    {
        boolean accepted = false;
        // Option names come from localized strings; the first chain handles palette and scaling
        // options, and the separate chain below handles load, scale buttons, follow and screen
        // counter.
        String paletteArgument = i18n.getString(
            StringsProperties.WHITEBOARDMODULE_PALETTEARGUMENT);
        if (arg.equals(paletteArgument))
        {
            // The palette option consumes the next token; with no next token it is not accepted.
            // For example, the palette option followed by "extra.jar" queues an entry whose name
            // and URL are both "extra.jar".
            if (argIter.hasNext())
            {
                String name = (String)argIter.next();
                // A token that starts with "-" is treated as another option, meaning the palette
                // option was given no value.
                if (name.startsWith("-"))
                {
                    throw new IllegalArgumentException("No arguments for " +
                        paletteArgument);
                }
                // An empty token is consumed and the option accepted, but nothing is queued.
                if (!name.equals(""))
                {
                    PalettesFileListEntry entry =
                        new PalettesFileListEntry(name,name);
                    addPalette(entry);
                }
                accepted = true;
            }
        }
        else if (arg.equals(i18n.getString(StringsProperties.
            WHITEBOARDMODULE_AUTOSCALEARGUMENT)))
        {
            whiteboardBean.setAutoScale(true);
            accepted = true;
        }
        else if (arg.equals(i18n.getString(StringsProperties.
            WHITEBOARDMODULE_NOTAUTOSCALEARGUMENT)))
        {
            whiteboardBean.setAutoScale(false);
            accepted = true;
        }

        if (arg.equals(i18n.getString(StringsProperties.
            WHITEBOARDMODULE_LOADARGUMENT)))
        {
            // Without a following file name the load option is not accepted; with one, a failed
            // preload aborts with a localized error naming the file.
            if (argIter.hasNext())
            {
                accepted = true;
                String preloadFile = (String)argIter.next();
                if (!whiteboardBean.preload(preloadFile))
                {
                    throw new RuntimeException(i18n.getString(
                        StringsProperties.WHITEBOARDMODULE_BADPRELOAD,
                        preloadFile));
                }
            }
        }
        else if (arg.equals(i18n.getString(StringsProperties.
            WHITEBOARDMODULE_SCALEBUTTONSARGUMENT)))
        {
            accepted = true;
            whiteboardBean.setScaleButtons(true);
        }
        else if (arg.equals(i18n.getString(StringsProperties.
            WHITEBOARDMODULE_NOTFOLLOW)))
        {
            accepted = true;
            whiteboardBean.setFollowDefault(false);
        }
        else if (arg.equals(i18n.getString(StringsProperties.
                WHITEBOARDMODULE_FOLLOW)))
        {
            accepted = true;
            whiteboardBean.setFollowDefault(true);
        }
        else if (arg.equals(i18n.getString(StringsProperties.
                WHITEBOARDMODULE_SHOWSCREENCOUNTERARG)) && argIter.hasNext())
        {
            accepted = true;
            String whoShouldSee = (String)argIter.next();
            try
            {
                // The value must fit a byte: "2" sets 2, while "300" or "abc" throws
                // NumberFormatException, reported as a RuntimeException naming the option.
                whiteboardBean.setScreenCounterDefault(Byte.parseByte(whoShouldSee));
            }
            catch (NumberFormatException e)
            {
                throw new RuntimeException(i18n.getString(StringsProperties.
                    WHITEBOARDMODULE_BADSCREENCOUNTERDEFAULTARG,arg));
            }
        }
        return accepted;
    }

    private void addPalette(PalettesFileListEntry entry)
    {
        // Entries with an empty URL are dropped; the list is created lazily on the first accepted
        // entry.
        if (!entry.getURL().equals(""))
        {
            if (paletteArgumentURLS == null)
            {
                paletteArgumentURLS = new ArrayList();
            }
            paletteArgumentURLS.add(entry);
        }
    }

    private void enablePalettes(boolean enablePalettes)
    {
        // The flag is always stored, but the edit menu is added only the first time palettes are
        // enabled; disabling never removes it.
        this.enablePalettes = enablePalettes;
        if (enablePalettes && !palettesMenuConfigured)
        {
            showItem(enablePalettes,1,menuLocation,paletteEditMenu);
            palettesMenuConfigured = true;
        }
    }

    static public boolean isPaletteLoadComplete()
    {
        return palettesLoaded;
    }

    public void start()
    {
        // check if presentation mode is available
        PresentationModeAPI presentMode = (PresentationModeAPI) Imps.findBest(PresentationModeAPI.class);
        // The module is only offered as presentable when a presentation mode implementation is
        // found and reports itself available.
        if (presentMode != null && presentMode.isAvailable())
        {
            presentMode.setPresentable(this, true);
        }

        whiteboardBean.start();
        // Reset before the thread starts so isPaletteLoadComplete reports false for the whole
        // load.
        palettesLoaded = false;
        paletteLoader = new WorkerThread(new Runnable() {
            public void run()
            {
                loadPalettes();
            }
        },"Palette Loader");
        // Runs on the calling thread before the loader starts, so the bundled palette entry is
        // already in paletteArgumentURLS when loadPalettes reads it.
        loadPaletteResource();
        // As a daemon the loader does not keep the JVM alive if the app exits mid-load.
        paletteLoader.setDaemon(true);
        paletteLoader.start();
        // Registers for MEMORY flag changes so propertyChange can show or hide the media cache
        // monitor, and shows it now if the flag is already on.
        WhiteboardDebug.MEMORY.addPropertyChangeListener(this);
        showMemStatus(WhiteboardDebug.MEMORY.show());
    }

    private void loadPaletteResource()
    {
        try
        {
            // The bundled palette is copied out of the resource into a jar in the platform temp
            // directory, marked for deletion on exit, and queued with the local path and the
            // resource path.
            Resource libRes = new Resource(paletteResource);
            if (libRes != null && libRes.exists())
            {
                File tempDir = Platform.getTempDir();
                File palette = new File(tempDir.getAbsolutePath(),i18n.
                    getString(StringsProperties.
                    WHITEBOARDMODULE_BUILTINPALETTENAME)
                    + ".jar");
                String pathName = palette.getAbsolutePath();
                palette.deleteOnExit();
                if (UtilDebug.PALETTE_LOAD.show())
                {
                    LogSupport.message(this,"loadPaletteResource",
                        "Saving " + libRes.find() + " to " + pathName);
                }
                libRes.save(pathName);
                URL fileURL = new URL("file","",pathName);
                PalettesFileListEntry entry =
                    new PalettesFileListEntry(pathName,libRes.getPath());
                addPalette(entry);
                if (UtilDebug.PALETTE_LOAD.show())
                {
                    LogSupport.message(this,"loadPaletteResource",
                        "WhiteboardModule, palettesFileListEntry: " + entry +
                        "\n    fileURL: " + fileURL +
                        "\n    protocol: " + fileURL.getProtocol() +
                        "\n    file: " + fileURL.getFile());
                }
            }
        }
        catch (IOException ex)
        {
            // the built-in palette is optional
        }
    }

    public void stop()
    {
        // Disabling palettes first lets a still-running loader stop at its next file check before
        // the bean is stopped and uninstalled.
        enablePalettes(false);
        whiteboardBean.stop();
        whiteboardBean.uninstall();
        showMemStatus(false);
        WhiteboardDebug.MEMORY.removePropertyChangeListener(this);
    }

    private void showMemStatus(boolean show)
    {
        // Relies on getBean() returning the WhiteboardBean set in configure(Client, Frame).
        WhiteboardBean wbb = (WhiteboardBean) getBean();
        showItem(show, 5,
            11,
            wbb.getMediaCacheMonitor());
    }

    @Override
    public void propertyChange(PropertyChangeEvent e)
    {
        // Debug flag changes, such as MEMORY registered in start, toggle the memory monitor; every
        // other change goes to the superclass.
        if (e.getSource() instanceof DebugFlag)
        {
            showMemStatus(WhiteboardDebug.MEMORY.show());
        }
        else
        {
            super.propertyChange(e);
        }
    }

    public Class[] getCommandClasses()
    {
        // Lists the eight command classes this module contributes.
        return new Class[] {
            ChangeWhiteboardScreenCmd.class, GoToNextWhiteboardScreenCmd.class,
            GoToPreviousWhiteboardScreenCmd.class, LoadWhiteboardCmd.class,
            CopyWhiteboardsToMainRoomCmd.class, CopyWhiteboardToBreakoutRoomsCmd.class,
            ProtectWhiteboardCmd.class, UnprotectWhiteboardCmd.class
        };
    }

    private void loadPalettes()
    {
        Debug.lockEnter(this,"paletteLoadThread","paletteLock",addedPalettes);
        try
        {
            // Holding the addedPalettes monitor keeps the list from changing under other code that
            // locks it while palettes are built and files loaded.
            synchronized(addedPalettes)
            {
                if (UtilDebug.PALETTE_LOAD.show())
                {
                    LogSupport.message(this,"run",
                        "pkg=com.dormelio.util.imageLoading.palette" +
                        ",urls=" + paletteArgumentURLS + ",added=" + addedPalettes);
                }
                // palettes is replaced with a new instance on every load, built from the queued
                // sources, the added-palettes key and the module preferences.
                palettes = new Palettes("com.dormelio.util.imageLoading.palette",
                    paletteArgumentURLS,false,null,addedPalettesKey,getPreferences());

                // The loop checks enablePalettes on each pass, so stop() cuts loading short; paths
                // that are not existing regular files are skipped.
                for (Iterator iter = addedPalettes.iterator();
                    iter.hasNext() && enablePalettes;)
                {
                    String path = (String)iter.next();
                    File file = new File(path);
                    if (file.isFile() && file.exists())
                    {
                        if (UtilDebug.PALETTE_LOAD.show())
                        {
                            LogSupport.message(this,"run",
                                "loading palette: " + file);
                        }
                        palettes.loadPaletteFile(file,true);
                    }
                    else if (UtilDebug.PALETTE_LOAD.show())
                    {
                        LogSupport.message(this,"run",
                            "skipping palette: " + file);
                    }
                }
                // Set only when every step succeeded; any Throwable leaves it false and is logged
                // without rethrowing.
                palettesLoaded = true;
            }
        }
        catch (Throwable t)
        {
            palettesLoaded = false;
            LogSupport.exception(this,"run",t,false,
                "attempting palette load");
        }
        finally
        {
            Debug.lockLeave(this,"paletteLoadThread","paletteLock",addedPalettes);
            Debug.lockEnter(this,"paletteLoadThread","loaderThreadLock",this);
            try
            {
                // Clearing the loader and calling notifyAll under this instance's monitor wakes
                // any thread waiting on the module for the loader to finish.
                synchronized(this)
                {
                    paletteLoader = null;
                    notifyAll();
                }
            }
            finally
            {
                Debug.lockLeave(this,"paletteLoadThread","loaderThreadLock",this);
            }
            // The menu item is a Swing component, so its enabled state is updated on the event
            // thread, matching whether loading succeeded.
            SwingRunnerSupport.invokeLater(new Runnable()
            {
                public void run()
                {
                    paletteEditMenu.setEnabled(palettesLoaded);
                }
            });
        }
        if (UtilDebug.PALETTE_LOAD.show())
        {
            LogSupport.message(this,"run","exiting...");
        }
    }
}
