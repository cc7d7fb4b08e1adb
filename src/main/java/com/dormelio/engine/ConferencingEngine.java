package com.dormelio.engine;

import com.dormelio.engine.command.Command;
import com.dormelio.engine.event.EngineEvent;
import com.dormelio.engine.event.EngineListener;
import com.dormelio.groupware.imps.OpenDocumentAPI;
import com.dormelio.groupware.module.AppFrameProvider;
import com.dormelio.groupware.module.ClientProvider;
import com.dormelio.groupware.module.Module;
import com.dormelio.groupware.module.ModularAppProvider;
import com.dormelio.groupware.module.messaging.MessageRouterGuiceBindings;
import com.dormelio.groupware.module.messaging.ModulePublisherInfo;
import com.dormelio.gui.component.AbstractPreferencesPanel;
import com.dormelio.imps.Imps;
import com.dormelio.jinx.Client;
import com.dormelio.util.I18n;
import com.dormelio.util.Preferences;
import com.dormelio.util.VersionManager;
import com.dormelio.util.log.LogSupport;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.awt.Frame;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * The engine that loads the program's modules and hosts them. Modules are created through a
 * Guice injector built from {@link EngineGuiceBindings}; each gets the engine's
 * {@link ModularEnvironment}, the application frame and a {@link Client} that is not
 * connected. {@link #start(Frame)} configures, installs and starts them in the order they were
 * loaded, {@link #stop()} reverses that.
 */
public class ConferencingEngine
{
    private static ConferencingEngine instance;

    /** The package pattern of a module: groupware.(name in lower case).module.(name)Module. */
    private static final String MODULE_PACKAGE = "com.dormelio.groupware.";

    String name;
    Preferences preferences;
    Frame mainFrame;

    private final ModularEnvironment environment = new ModularEnvironment();
    private final Client client = new Client();
    private final EngineGuiceBindings bindings = new EngineGuiceBindings();
    private Injector injector;
    private final Map<String, ConferencingModule> modules =
        new LinkedHashMap<String, ConferencingModule>();
    private final List<AbstractPreferencesPanel> preferencesPanels =
        new ArrayList<AbstractPreferencesPanel>();
    private final List<EngineListener> listeners = new CopyOnWriteArrayList<EngineListener>();
    private boolean started = false;

    /**
     * Returns the engine.
     *
     * @return the engine
     */
    public static synchronized ConferencingEngine getInstance()
    {
        if (instance == null)
        {
            instance = new ConferencingEngine();
        }

        return instance;
    }

    private ConferencingEngine()
    {
        ModularAppProvider appProvider = new ModularAppProvider();
        appProvider.setModularApp(environment);
        bindings.setModularAppProvider(appProvider);
        bindings.setClientProvider(new ClientProvider(client));
        bindings.setAppFrameProvider(new AppFrameProvider(null));

        Imps.provideAPI(OpenDocumentAPI.class, new DocumentOpener());
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPreferences(Preferences preferences)
    {
        this.preferences = preferences;
    }

    /**
     * Registers the object whose version the program reports as its own with the
     * {@link VersionManager}, beside the modules, so the about box and error reports list it.
     *
     * @param context the versioning context (the application)
     */
    public void setVersioningContext(Object context)
    {
        VersionManager.getInstance().registerComponent(context);
    }

    public void addEngineListener(EngineListener l)
    {
        if (!listeners.contains(l))
        {
            listeners.add(l);
        }
    }

    public void removeEngineListener(EngineListener l)
    {
        listeners.remove(l);
    }

    private synchronized Injector getInjector()
    {
        if (injector == null)
        {
            injector = Guice.createInjector(bindings, new MessageRouterGuiceBindings());
        }

        return injector;
    }

    /**
     * Loads a module by name: "Agenda" is com.dormelio.groupware.agenda.module.AgendaModule,
     * and so on.
     *
     * @param moduleName the module name
     * @return the loaded module
     * @throws ModuleNotFoundException if there is no such module class
     * @throws ModuleInstantiationException if the module cannot be created
     */
    public ConferencingModule loadModule(String moduleName) throws ModuleException
    {
        synchronized (this)
        {
            ConferencingModule loaded = modules.get(moduleName);

            if (loaded != null)
            {
                return loaded;
            }
        }

        String className = MODULE_PACKAGE + moduleName.toLowerCase() + ".module." + moduleName
            + "Module";
        final Class cls;

        try
        {
            cls = Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            throw new ModuleNotFoundException(className);
        }

        if (!Module.class.isAssignableFrom(cls))
        {
            throw new ModuleInstantiationException(className + " is not a module");
        }

        Module module;

        try
        {
            // The module's own publisher needs to know about the module and its strings.
            Injector moduleInjector = getInjector().createChildInjector(new AbstractModule()
            {
                @Override
                protected void configure()
                {
                    if (ModulePublisherInfo.class.isAssignableFrom(cls))
                    {
                        bind(ModulePublisherInfo.class).to(cls);
                    }

                    bind(I18n.class).toInstance(I18n.create(cls));
                }
            });

            module = (Module) moduleInjector.getInstance(cls);
        }
        catch (RuntimeException ex)
        {
            LogSupport.exception(this, "loadModule", ex, true);
            throw new ModuleInstantiationException(className + ": " + ex);
        }
        catch (LinkageError ex)
        {
            LogSupport.exception(this, "loadModule", ex, true);
            throw new ModuleInstantiationException(className + ": " + ex);
        }

        ConferencingModule cm = new ConferencingModule(module);

        synchronized (this)
        {
            modules.put(moduleName, cm);
        }

        return cm;
    }

    /**
     * Returns a loaded module.
     *
     * @param moduleName the module name
     * @return the module, or null if it is not loaded
     */
    public synchronized ConferencingModule getModule(String moduleName)
    {
        return modules.get(moduleName);
    }

    private synchronized ConferencingModule[] getModules()
    {
        return modules.values().toArray(new ConferencingModule[modules.size()]);
    }

    private ConferencingModule find(Module module)
    {
        ConferencingModule[] all = getModules();

        for (int i = 0; i < all.length; i++)
        {
            if (all[i].getModule() == module)
            {
                return all[i];
            }
        }

        return null;
    }

    /**
     * Configures, installs and starts the loaded modules in the application frame. Each module's
     * prefix is its name; its settings are loaded under that prefix once it is installed.
     *
     * @param frame the application frame
     */
    public void start(Frame frame)
    {
        mainFrame = frame;
        bindings.getAppFrameProvider().setAppFrame(frame);

        ConferencingModule[] all = getModules();

        for (int i = 0; i < all.length; i++)
        {
            Module m = all[i].getModule();

            try
            {
                m.setPrefix(all[i].getName());
                m.setApplication(environment);
                m.configure(client, frame);
                m.install();
                m.loadPreferences(all[i].getName(), preferences);
            }
            catch (Exception ex)
            {
                LogSupport.exception(this, "start", ex, true);
            }
        }

        for (int i = 0; i < all.length; i++)
        {
            try
            {
                all[i].getModule().start();
            }
            catch (Exception ex)
            {
                LogSupport.exception(this, "start", ex, true);
            }
        }

        started = true;
    }

    /**
     * Stops, uninstalls and unconfigures the modules, last loaded first, saving each module's
     * settings before it is uninstalled.
     */
    public void stop()
    {
        if (!started)
        {
            return;
        }

        started = false;

        ConferencingModule[] all = getModules();

        for (int i = all.length - 1; i >= 0; i--)
        {
            Module m = all[i].getModule();

            try
            {
                m.stop();
                m.savePreferences(all[i].getName(), preferences);
                m.uninstall();
                m.unconfigure();
            }
            catch (Exception ex)
            {
                LogSupport.exception(this, "stop", ex, true);
            }
        }
    }

    /**
     * Creates a command that a loaded module implements.
     *
     * @param intf the command interface
     * @return a new command of the first module class that implements it
     * @throws CommandNotFoundException if no loaded module implements the command
     * @throws CommandInstantiationException if the command class cannot be instantiated
     */
    public Command newCommand(Class intf)
        throws CommandNotFoundException, CommandInstantiationException
    {
        ConferencingModule[] all = getModules();

        for (int i = 0; i < all.length; i++)
        {
            Module m = all[i].getModule();
            Class[] classes = m.getCommandClasses();

            if (classes == null)
            {
                continue;
            }

            for (int j = 0; j < classes.length; j++)
            {
                if (intf.isAssignableFrom(classes[j]))
                {
                    try
                    {
                        Constructor c = classes[j].getConstructor(new Class[] { Module.class });
                        return (Command) c.newInstance(new Object[] { m });
                    }
                    catch (Exception ex)
                    {
                        LogSupport.exception(this, "newCommand", ex, true);
                        throw new CommandInstantiationException(classes[j].getName() + ": " + ex);
                    }
                }
            }
        }

        throw new CommandNotFoundException(intf.getName());
    }

    //=========================================================================
    // Items the modules register through the ModularEnvironment
    //=========================================================================

    void registerNewMenuItem(Module module, JMenuItem item)
    {
        ConferencingModule cm = find(module);

        if (cm != null)
        {
            cm.setNewMenuItem(item);
        }
    }

    void registerOpenMenuItem(Module module, JMenuItem item)
    {
        ConferencingModule cm = find(module);

        if (cm != null)
        {
            cm.setOpenMenuItem(item);
        }
    }

    void registerSaveMenuItem(Module module, JMenuItem item)
    {
        ConferencingModule cm = find(module);

        if (cm != null)
        {
            cm.setSaveMenuItem(item);
        }
    }

    void registerSaveAsMenuItem(Module module, JMenuItem item)
    {
        ConferencingModule cm = find(module);

        if (cm != null)
        {
            cm.setSaveAsMenuItem(item);
        }
    }

    void registerPrintMenuItem(Module module, JMenuItem item)
    {
        ConferencingModule cm = find(module);

        if (cm != null)
        {
            cm.setPrintMenuItem(item);
        }
    }

    void registerModuleMenuItem(Module module, JComponent item)
    {
        ConferencingModule cm = find(module);

        if (cm != null)
        {
            cm.addModuleMenuItem(item);
        }
    }

    void registerWindowMenuItem(Module module, JComponent item)
    {
        ConferencingModule cm = find(module);

        if (cm != null)
        {
            cm.addWindowMenuItem(item);
        }
    }

    synchronized void registerPreferencesPanel(AbstractPreferencesPanel panel)
    {
        if (!preferencesPanels.contains(panel))
        {
            preferencesPanels.add(panel);
        }
    }

    public synchronized int getPreferencesPanelCount()
    {
        return preferencesPanels.size();
    }

    public synchronized AbstractPreferencesPanel getPreferencesPanel(int index)
    {
        return preferencesPanels.get(index);
    }

    //=========================================================================
    // Printing
    //=========================================================================

    public PrinterJob getPrinterJob()
    {
        return environment.getPrintJob();
    }

    public PageFormat getPageFormat()
    {
        return environment.getPageFormat();
    }

    public void setPageFormat(PageFormat pageFormat)
    {
        environment.setPageFormat(pageFormat);
    }

    //=========================================================================
    // Documents
    //=========================================================================

    private void fireOpenDocument(File file)
    {
        EngineEvent e = new EngineEvent(this, file);

        for (EngineListener l : listeners)
        {
            l.openDocument(e);
        }
    }

    private void fireDocumentOpened(File file)
    {
        EngineEvent e = new EngineEvent(this, file);

        for (EngineListener l : listeners)
        {
            l.documentOpened(e);
        }
    }

    /**
     * The OpenDocumentAPI the engine provides: it hands the modules' requests and reports to
     * the engine listeners.
     */
    private class DocumentOpener implements OpenDocumentAPI
    {
        public String getProvider()
        {
            return "Engine";
        }

        public byte getTier()
        {
            return 32;
        }

        public void openDocument(File file)
        {
            fireOpenDocument(file);
        }

        public void documentOpened(File file)
        {
            fireDocumentOpened(file);
        }
    }
}
