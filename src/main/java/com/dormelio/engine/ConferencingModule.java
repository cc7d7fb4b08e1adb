package com.dormelio.engine;

import com.dormelio.engine.event.ModuleEvent;
import com.dormelio.engine.event.ModuleListener;
import com.dormelio.groupware.imps.DocumentHandlingAPI;
import com.dormelio.groupware.module.Module;
import com.dormelio.imps.Imps;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * A module loaded by the {@link ConferencingEngine}, as the application sees it: its component,
 * its documents (through the {@link DocumentHandlingAPI} the module provides in the Imps context
 * of its name) and the menu items it registered.
 */
public class ConferencingModule
{
    private final Module module;
    private Action newAction;
    private Action openAction;
    private Action saveAction;
    private Action saveAsAction;
    private Action printAction;
    private final List<JComponent> moduleItems = new ArrayList<JComponent>();
    private final List<JComponent> windowItems = new ArrayList<JComponent>();
    private final List<ModuleListener> listeners = new CopyOnWriteArrayList<ModuleListener>();

    ConferencingModule(Module module)
    {
        this.module = module;
    }

    /**
     * Returns the module's name, such as "Agenda".
     *
     * @return the module name
     */
    public String getName()
    {
        return module.getModuleName();
    }

    /**
     * Returns the module itself.
     *
     * @return the module
     */
    public Module getModule()
    {
        return module;
    }

    /**
     * Returns the module's user interface.
     *
     * @return the component, or null before the engine started
     */
    public Component getComponent()
    {
        return module.getComponent();
    }

    private DocumentHandlingAPI getDocumentHandler()
    {
        return (DocumentHandlingAPI) Imps.findBest(DocumentHandlingAPI.class, getName());
    }

    /**
     * Creates a new document in the module.
     */
    public void newDocument()
    {
        DocumentHandlingAPI api = getDocumentHandler();

        if (api != null)
        {
            api.newDocument();
        }
    }

    /**
     * Opens a document in the module.
     *
     * @param file the document
     * @return whether the document was opened
     */
    public boolean openDocument(File file)
    {
        DocumentHandlingAPI api = getDocumentHandler();

        return api != null && api.openDocument(file);
    }

    /**
     * Asks the module to close its documents.
     *
     * @return whether every document is closed (true if the module handles no documents)
     */
    public boolean closeDocuments()
    {
        DocumentHandlingAPI api = getDocumentHandler();

        return api == null || api.closeDocuments();
    }

    public synchronized Action getNewAction()
    {
        return newAction;
    }

    public synchronized Action getOpenAction()
    {
        return openAction;
    }

    public synchronized Action getSaveAction()
    {
        return saveAction;
    }

    public synchronized Action getSaveAsAction()
    {
        return saveAsAction;
    }

    public synchronized Action getPrintAction()
    {
        return printAction;
    }

    /**
     * Returns the action for an item, reusing the current one when the item is the same.
     */
    private static Action itemAction(Action current, JMenuItem item)
    {
        if (current instanceof ItemAction && ((ItemAction) current).item == item)
        {
            return current;
        }

        return item == null ? null : new ItemAction(item);
    }

    public synchronized int getModuleMenuItemCount()
    {
        return moduleItems.size();
    }

    public synchronized JComponent getModuleMenuItem(int index)
    {
        return moduleItems.get(index);
    }

    public synchronized int getWindowMenuItemCount()
    {
        return windowItems.size();
    }

    public synchronized JComponent getWindowMenuItem(int index)
    {
        return windowItems.get(index);
    }

    public void addModuleListener(ModuleListener l)
    {
        if (!listeners.contains(l))
        {
            listeners.add(l);
        }
    }

    public void removeModuleListener(ModuleListener l)
    {
        listeners.remove(l);
    }

    /**
     * The first New item a module registers is its File > New; a further one (the whiteboard's
     * New Screen Group... after New Screen...) goes to the module's menu.
     */
    synchronized void setNewMenuItem(JMenuItem item)
    {
        if (newAction instanceof ItemAction && ((ItemAction) newAction).item != item)
        {
            addModuleMenuItem(item);
        }
        else
        {
            newAction = itemAction(newAction, item);
        }
    }

    synchronized void setOpenMenuItem(JMenuItem item)
    {
        openAction = itemAction(openAction, item);
    }

    synchronized void setSaveMenuItem(JMenuItem item)
    {
        saveAction = itemAction(saveAction, item);
    }

    synchronized void setSaveAsMenuItem(JMenuItem item)
    {
        saveAsAction = itemAction(saveAsAction, item);
    }

    synchronized void setPrintMenuItem(JMenuItem item)
    {
        printAction = itemAction(printAction, item);
    }

    /**
     * Adds an item for the module's menu and tells the listeners.
     */
    synchronized void addModuleMenuItem(JComponent item)
    {
        if (moduleItems.contains(item))
        {
            return;
        }

        moduleItems.add(item);

        ModuleEvent e = new ModuleEvent(this, item);

        for (ModuleListener l : listeners)
        {
            l.moduleItemShown(e);
        }
    }

    /**
     * Adds an item for the Window menu and tells the listeners.
     */
    synchronized void addWindowMenuItem(JComponent item)
    {
        if (windowItems.contains(item))
        {
            return;
        }

        windowItems.add(item);

        ModuleEvent e = new ModuleEvent(this, item);

        for (ModuleListener l : listeners)
        {
            l.windowItemShown(e);
        }
    }

    /**
     * An action that clicks a module's menu item and is enabled while the item is.
     */
    private static class ItemAction extends AbstractAction implements PropertyChangeListener
    {
        private final JMenuItem item;

        ItemAction(JMenuItem item)
        {
            super(item.getText());
            this.item = item;
            setEnabled(item.isEnabled());
            item.addPropertyChangeListener("enabled", this);
        }

        public void actionPerformed(ActionEvent e)
        {
            item.doClick(0);
        }

        public void propertyChange(PropertyChangeEvent e)
        {
            setEnabled(item.isEnabled());
        }
    }
}
