/*
 * Serves modules as their host application with minimal behaviour. Most ModularApp calls are empty
 * or return fixed values. Only interface-item registration, preferences, application name and main
 * container are forwarded to the ConferencingEngine singleton, read afresh on every call. Printing
 * state is kept locally: one printer job for the object's lifetime, and a page format that is
 * filled lazily.
 */
package com.dormelio.engine;

import com.dormelio.groupware.module.ModularApp;
import com.dormelio.groupware.module.ModularAppSizeNegotiator;
import com.dormelio.groupware.module.Module;
import com.dormelio.groupware.module.ParticipantInfoColumn;
import com.dormelio.gui.ManagedHotKey;
import com.dormelio.gui.component.AbstractPreferencesPanel;
import com.dormelio.gui.event.ModalDialogAsyncRequest;
import com.dormelio.util.Preferences;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * Minimal {@link ModularApp} implementation backed by the {@link ConferencingEngine}.
 */
class ModularEnvironment implements ModularApp
{
   /**
    * Obtained once at construction and reused both by getPrintJob and for the default page lookup.
    */
   private PrinterJob printerJob = PrinterJob.getPrinterJob();
   /**
    * Stays null until setPageFormat supplies one or the first getPageFormat call fills in the
    * printer default.
    */
   private PageFormat pageFormat;

   public ModularEnvironment()
   {
   }

   /**
    * Passing null here makes the next getPageFormat fall back to the printer job's default page
    * again.
    */
   void setPageFormat(PageFormat pageFormat)
   {
      this.pageFormat = pageFormat;
   }

   @Override
   public void addColumn(Module module, ParticipantInfoColumn col)
   {
   }

   @Override
   public void removeColumn(Module module, ParticipantInfoColumn col)
   {
   }

   @Override
   public void setColumnVisible(Module module, ParticipantInfoColumn col, boolean visible)
   {
   }

   /**
    * Fixed at false whatever the column, since the column methods above keep no state.
    */
   @Override
   public boolean isColumnVisible(Module module, ParticipantInfoColumn col)
   {
      return false;
   }

   @Override
   public void addInterfaceItem(Module module, int loc, int type, Component item)
   {
      // Routing depends on loc and type together. Location 1 sends menu items to the engine
      // according to type, and location 7 registers a preferences panel. Any other pair is
      // silently ignored; for example loc 2 does nothing, and loc 1 with type 3 goes to
      // registerModuleMenuItem. The casts throw ClassCastException if the item is not the expected
      // Swing type.
      ConferencingEngine engine = ConferencingEngine.getInstance();
      switch (loc)
      {
         case 1:
            // Type 1 accepts any JComponent and types 2 and 3 share the module menu. Types 4 to 8
            // each require a JMenuItem.
            switch (type)
            {
               case 1:
                  engine.registerWindowMenuItem(module, (JComponent) item);
                  break;
               case 2:
               case 3:
                  engine.registerModuleMenuItem(module, (JComponent) item);
                  break;
               case 4:
                  engine.registerNewMenuItem(module, (JMenuItem) item);
                  break;
               case 5:
                  engine.registerOpenMenuItem(module, (JMenuItem) item);
                  break;
               case 6:
                  engine.registerSaveMenuItem(module, (JMenuItem) item);
                  break;
               case 7:
                  engine.registerSaveAsMenuItem(module, (JMenuItem) item);
                  break;
               case 8:
                  engine.registerPrintMenuItem(module, (JMenuItem) item);
                  break;
            }
            break;
         case 7:
            // The module argument is not passed on, and the item must be an
            // AbstractPreferencesPanel.
            engine.registerPreferencesPanel((AbstractPreferencesPanel) item);
            break;
      }
   }

   @Override
   public void removeInterfaceItem(Module module, int loc, int type, Component item)
   {
   }

   @Override
   public boolean isInterfaceItemVisible(Module module, Component item)
   {
      return false;
   }

   @Override
   public void setInterfaceItemVisible(Module module, int loc, int type,
         Component item, boolean visible)
   {
      // Showing re-runs the full registration in addInterfaceItem. Hiding goes to
      // removeInterfaceItem, whose body is empty, so nothing is unregistered.
      if (visible)
      {
         addInterfaceItem(module, loc, type, item);
      }
      else
      {
         removeInterfaceItem(module, loc, type, item);
      }
   }

   @Override
   public Preferences getPreferences()
   {
      // Reads the engine's field at each call, so callers see whatever Preferences object the
      // engine holds right now.
      return ConferencingEngine.getInstance().preferences;
   }

   @Override
   public File getPreferencesDir()
   {
      return null;
   }

   @Override
   public void addPropertyChangeListener(PropertyChangeListener l)
   {
   }

   @Override
   public void removePropertyChangeListener(PropertyChangeListener l)
   {
   }

   @Override
   public void fireModuleUIStatusListener(Object src, int oldState, int newState,
           int element, boolean available)
   {
   }

   @Override
   public void fireModuleUIStatusListener(Module module, Object src, int oldState,
           int newState, int element, boolean available)
   {
   }

   @Override
   public void updateUI()
   {
   }

   @Override
   public String getAppName()
   {
      // Taken from the engine's name field on every call rather than cached here.
      return ConferencingEngine.getInstance().name;
   }

   @Override
   public Icon getAppIcon()
   {
      return null;
   }

   @Override
   public Icon getSysIcon()
   {
      return null;
   }

   @Override
   public Object getEditionOption(String name)
   {
      return null;
   }

   @Override
   public Map getEditionOptions(String prefix)
   {
      return null;
   }

   @Override
   public void setAppTitle(String title)
   {
   }

   @Override
   public void setModuleTitle(Module module, String title)
   {
   }

   @Override
   public void setModuleMnemonic(Module module, char mnemonic)
   {
   }

   @Override
   public void setModuleTitleAndMnemonic(Module module, String title,
         char mnemonic)
   {
   }

   @Override
   public void setModuleTitleAndMnemonic(Module module, String mixed)
   {
   }

   @Override
   public void setModuleDisplayAnnotation(Module module, String note)
   {
   }

   /**
    * Reports success without changing any state, matching isModuleVisible, which also answers true
    * for every module.
    */
   @Override
   public boolean setModuleVisible(Module module, boolean show)
   {
      return true;
   }

   @Override
   public boolean isModuleVisible(Module module)
   {
      return true;
   }

   @Override
   public void requestSize(Module module, Dimension size, boolean keepInFront)
   {
   }

   @Override
   public void requestSize(Module module, Dimension size, boolean keepInFront,
         ModularAppSizeNegotiator negotiator)
   {
   }

   @Override
   public void setNonLinear(boolean nLinear)
   {
   }

   @Override
   public boolean isNonLinear()
   {
      return false;
   }

   @Override
   public void setSeeking(boolean seeking)
   {
   }

   @Override
   public boolean isSeeking()
   {
      return false;
   }

   @Override
   public void reset()
   {
   }

   @Override
   public Object getCurrentState()
   {
      return null;
   }

   @Override
   public ManagedHotKey registerHotKey(Module module, String name, String desc,
         Runnable action, int dftKey, int dftMod)
   {
      return null;
   }

   @Override
   public void registerNotification(String name, String displayName,
         boolean enabledByDefault)
   {
   }

   @Override
   public ModalDialogAsyncRequest postNotification(String name, String message,
         int timeout)
   {
      return null;
   }

   @Override
   public PrinterJob getPrintJob()
   {
      return printerJob;
   }

   /**
    * Synchronized so that concurrent first callers compute the default only once. After that, the
    * same PageFormat object is returned until setPageFormat replaces it.
    */
   @Override
   public synchronized PageFormat getPageFormat()
   {
      if (pageFormat == null)
      {
         pageFormat = printerJob.defaultPage();
      }
      return pageFormat;
   }

    @Override
    public Container getMainContainer() {
        // Returns the engine's mainFrame field as it stands at call time.
        return ConferencingEngine.getInstance().mainFrame;
    }

}
