/*
 * Builds the plan application's menu bar and keeps it in step with the main frame, the
 * conferencing modules, the recent-document list and keyboard focus. The constructor creates the
 * File, Edit, View, Plan, Whiteboard, Window and Help menus. New, Open, Save, Save As and Print
 * are ActionMenuItems; configureMenus rebinds them to the current tab's module but keeps their own
 * captions and accelerators. Until populate runs, the module fields are null, configureMenus
 * returns early and those items have no action; populate fills the module menus, subscribes to
 * later items, builds Open Recent and binds the actions. addNotify and populate register this
 * object for frame tab properties and the recent-documents setting, and propertyChange sends each
 * to the matching refresh. The Edit items follow the permanent focus owner, enable themselves from
 * its selection, transfer handler, action map or the system clipboard, and act on it through
 * Swing's TransferHandler and action map.
 */
package com.dormelio.plan;

import com.dormelio.app.AboutMenuItem;
import com.dormelio.app.ApplicationFrame;
import com.dormelio.app.ApplicationMenuBar;
import com.dormelio.app.Caption;
import com.dormelio.app.PreferencesMenuItem;
import com.dormelio.app.QuitMenuItem;
import com.dormelio.engine.ConferencingEngine;
import com.dormelio.engine.ConferencingModule;
import com.dormelio.engine.event.ModuleAdapter;
import com.dormelio.engine.event.ModuleEvent;
import com.dormelio.engine.event.ModuleListener;
import com.dormelio.util.I18n;
import com.dormelio.util.LightweightTimer;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.browser.BrowserUtil;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.JTextComponent;

/**
 * The menu bar for the plan application.
 * 
 */
class MenuBar
   extends ApplicationMenuBar
   implements PropertyChangeListener
{
   /**
    * Kept so propertyChange can swap the Show/Hide tab bar caption after construction.
    */
   private I18n                    i18n;

   /**
    * The fields below stay referenced so configureMenus and propertyChange can rebind or recaption
    * these items later.
    */
   private JMenuItem               newItem;

   private JMenuItem               openItem;

   private JMenu                   openRecentMenu;

   private JMenuItem               clearRecentItem;

   private JMenuItem               saveItem;

   private JMenuItem               saveAsItem;

   private JMenuItem               printItem;

   /**
    * Typed as PasteMenuItem so the Cut and Copy overrides can call its adjustEnabled directly.
    */
   private PasteMenuItem           pasteItem;

   private JMenuItem               showTabsItem;

   private JMenuItem               agendaItem;

   private JMenuItem               quizItem;

   private JMenuItem               whiteboardItem;

   private JMenu                   planMenu;

   private JMenu                   whiteboardMenu;

   private JMenu                   windowMenu;

   private PrinterJob              job        = PrinterJob.getPrinterJob();

   /**
    * Module fields are null until populate runs; MenuListener compares event sources against them
    * by identity.
    */
   private ConferencingModule      agendaModule;

   private ConferencingModule      quizModule;

   private ConferencingModule      whiteboardModule;

   /**
    * A single listener instance, so populate's removeModuleListener calls match the earlier
    * addModuleListener calls.
    */
   private ModuleListener          moduleListener  = new MenuListener();

   /**
    * Creates a new <code>MenuBar</code> instance.
    */
   public MenuBar(final I18n i18n)
   {
      // Platform menu shortcut modifier (Control on most systems, Command on macOS), combined into
      // every accelerator below.
      final int mod = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

      this.i18n = i18n;

      JMenu menu = new JMenu();
      Caption.apply(menu, i18n.getString(StringsProperties.MENUBAR_FILEMENU));
      add(menu);

      newItem = new ActionMenuItem();
      Caption.apply(newItem, i18n.getString(StringsProperties.MENUBAR_NEWITEM));
      newItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, mod));
      menu.add(newItem);

      openItem = new ActionMenuItem();
      Caption.apply(openItem, i18n.getString(StringsProperties.MENUBAR_OPENITEM));
      openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, mod));
      menu.add(openItem);

      openRecentMenu = new JMenu();
      Caption.apply(openRecentMenu, i18n.getString(StringsProperties.MENUBAR_OPENRECENTMENU));
      menu.add(openRecentMenu);

      clearRecentItem = new JMenuItem();
      Caption.apply(clearRecentItem, i18n.getString(StringsProperties.MENUBAR_CLEARRECENTITEM));
      // Starts disabled; updateOpenRecentMenu enables it only when at least one recent document is
      // listed.
      clearRecentItem.setEnabled(false);
      clearRecentItem.addActionListener(new ActionListener() {
         public void actionPerformed(final ActionEvent e)
         {
            // Clearing goes through PlanApp; the menu refreshes only when the recent-documents
            // setting change reaches propertyChange.
            PlanApp.clearRecentDocuments();
         }
      });
      openRecentMenu.add(clearRecentItem);

      menu.addSeparator();

      JMenuItem item = new JMenuItem();
      Caption.apply(item, i18n.getString(StringsProperties.MENUBAR_CLOSEITEM));
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, mod));
      item.addActionListener(new ActionListener() {
         public void actionPerformed(final ActionEvent e)
         {
            ApplicationFrame frame = getParentFrame();

            // Nothing happens when the menu bar has no parent frame.
            if (frame != null)
            {
               frame.close();
            }
         }
      });
      menu.add(item);

      saveItem = new ActionMenuItem();
      Caption.apply(saveItem, i18n.getString(StringsProperties.MENUBAR_SAVEITEM));
      saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, mod));
      menu.add(saveItem);

      saveAsItem = new ActionMenuItem();
      Caption.apply(saveAsItem, i18n.getString(StringsProperties.MENUBAR_SAVEASITEM));
      // Adds 1 to the shortcut mask so Save As gets a different key stroke from Save on the same S
      // key.
      saveAsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, 1 + mod));
      menu.add(saveAsItem);

      menu.addSeparator();

      item = new JMenuItem();
      Caption.apply(item, i18n.getString(StringsProperties.MENUBAR_PAGESETUPITEM));
      // Same modifier arithmetic as Save As, keeping Page Setup apart from Print on the P key.
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, 1 + mod));
      item.addActionListener(new ActionListener() {
         public void actionPerformed(final ActionEvent e)
         {
            ConferencingEngine engine = ConferencingEngine.getInstance();
            // The engine's current page format seeds the dialog, and the returned format is
            // written back into the engine.
            PageFormat pageFormat =
                  engine.getPrinterJob().pageDialog(engine.getPageFormat());

            if (pageFormat != null)
            {
               engine.setPageFormat(pageFormat);
            }
         }
      });
      menu.add(item);

      printItem = new ActionMenuItem();
      Caption.apply(printItem, i18n.getString(StringsProperties.MENUBAR_PRINTITEM));
      printItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, mod));
      menu.add(printItem);

      menu.addSeparator();

      item = new QuitMenuItem();
      Caption.apply(item, i18n.getString(StringsProperties.MENUBAR_EXITITEM));

      // The Exit caption set just above stays only on Windows; elsewhere it is replaced by Quit
      // with a Q accelerator, so Windows gets no accelerator for this item.
      if (!System.getProperty("os.name").startsWith("Windows"))
      {
         Caption.apply(item, i18n.getString(StringsProperties.MENUBAR_QUITITEM));
         item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, mod));
      }

      item.addActionListener(new ActionListener() {
         public void actionPerformed(final ActionEvent e)
         {
            PlanApp.quit();
         }
      });
      menu.add(item);

      menu = new JMenu();
      Caption.apply(menu, i18n.getString(StringsProperties.MENUBAR_EDITMENU));
      add(menu);

      // CutMenuItem does the cut; this subclass only adds a Paste refresh afterwards.
      item = new CutMenuItem()
      {
         @Override
         protected void fireActionPerformed(final ActionEvent event)
         {
            super.fireActionPerformed(event);

            // On Mac OS X, Paste's enabled state is recomputed right after the cut, so it reflects
            // the new clipboard contents without waiting for another focus, selection or flavor
            // event.
            if (System.getProperty("os.name").equals("Mac OS X"))
            {
               pasteItem.adjustEnabled();
            }
         }
      };
      Caption.apply(item, i18n.getString(StringsProperties.MENUBAR_CUTITEM));
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, mod));
      menu.add(item);

      // Mirrors the Cut item: the copy runs first, then Paste is refreshed on Mac OS X.
      item = new CopyMenuItem()
      {
         @Override
         protected void fireActionPerformed(final ActionEvent event)
         {
            super.fireActionPerformed(event);

            if (System.getProperty("os.name").equals("Mac OS X"))
            {
               pasteItem.adjustEnabled();
            }
         }
      };
      Caption.apply(item, i18n.getString(StringsProperties.MENUBAR_COPYITEM));
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, mod));
      menu.add(item);

      pasteItem = new PasteMenuItem();
      Caption.apply(pasteItem, i18n.getString(StringsProperties.MENUBAR_PASTEITEM));
      pasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, mod));
      menu.add(pasteItem);

      item = new SelectAllMenuItem();
      Caption.apply(item, i18n.getString(StringsProperties.MENUBAR_SELECTALLITEM));
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, mod));
      menu.add(item);

      menu.addSeparator();

      item = new PreferencesMenuItem();
      Caption.apply(item, i18n.getString(StringsProperties.MENUBAR_PREFERENCESITEM));
      item.addActionListener(new ActionListener() {
         public void actionPerformed(final ActionEvent e)
         {
            PlanApp.showPreferencesDialog();
         }
      });
      menu.add(item);

      menu = new JMenu();
      Caption.apply(menu, i18n.getString(StringsProperties.MENUBAR_VIEWMENU));
      add(menu);

      showTabsItem = new JMenuItem();
      Caption.apply(showTabsItem, i18n.getString(StringsProperties.MENUBAR_SHOWTABBARITEM));
      // Adds 8 to the shortcut mask, giving a different key stroke from a plain shortcut on T.
      showTabsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, 8 + mod));
      showTabsItem.addActionListener(new ActionListener() {
         public void actionPerformed(final ActionEvent e)
         {
            // The toggle only works in a MainFrame; in any other frame the item does nothing.
            ApplicationFrame frame = getParentFrame();

            // Flipping visibility here reaches the caption only through the tabsVisible listener
            // that addNotify registers, which makes propertyChange relabel this item.
            if (frame instanceof MainFrame)
            {
               MainFrame mainFrame = (MainFrame) frame;
               mainFrame.setTabBarVisible(!mainFrame.isTabBarVisible());
            }
         }
      });
      menu.add(showTabsItem);

      menu.addSeparator();

      agendaItem = new JMenuItem();
      Caption.apply(agendaItem, i18n.getString(StringsProperties.MENUBAR_VIEWPLANITEM));
      agendaItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, mod));
      agendaItem.addActionListener(new ActionListener() {
         public void actionPerformed(final ActionEvent e)
         {
            ApplicationFrame frame = getParentFrame();

            if (frame instanceof MainFrame)
            {
               MainFrame mainFrame = (MainFrame) frame;
               // Any currentTab change the frame fires reaches propertyChange, and configureMenus
               // then rebinds the File actions to the Agenda module.
               mainFrame.setCurrentTab("plan");
               // The tab bar is forced visible so the selected tab can be seen even if it was
               // hidden.
               mainFrame.setTabBarVisible(true);
            }
         }
      });
      menu.add(agendaItem);

      quizItem = new JMenuItem();
      Caption.apply(quizItem, i18n.getString(StringsProperties.MENUBAR_VIEWQUIZITEM));
      quizItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, mod));
      quizItem.addActionListener(new ActionListener() {
         public void actionPerformed(final ActionEvent e)
         {
            ApplicationFrame frame = getParentFrame();

            if (frame instanceof MainFrame)
            {
               MainFrame mainFrame = (MainFrame) frame;
               // Same pattern as the plan item; configureMenus binds the Quiz module's actions but
               // disables both the Plan and Whiteboard menus.
               mainFrame.setCurrentTab("quiz");
               mainFrame.setTabBarVisible(true);
            }
         }
      });
      menu.add(quizItem);

      whiteboardItem = new JMenuItem();
      Caption.apply(whiteboardItem, i18n.getString(StringsProperties.MENUBAR_VIEWWHITEBOARDITEM));
      whiteboardItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, mod));
      whiteboardItem.addActionListener(new ActionListener() {
         public void actionPerformed(final ActionEvent e)
         {
            ApplicationFrame frame = getParentFrame();

            if (frame instanceof MainFrame)
            {
               MainFrame mainFrame = (MainFrame) frame;
               // Same pattern again; this tab is the only one that enables the Whiteboard menu.
               mainFrame.setCurrentTab("whiteboard");
               mainFrame.setTabBarVisible(true);
            }
         }
      });
      menu.add(whiteboardItem);

      // The Plan, Whiteboard and Window menus start empty; populate and MenuListener add the
      // module-supplied items.
      planMenu = new JMenu();
      Caption.apply(planMenu, i18n.getString(StringsProperties.MENUBAR_PLANMENU));
      add(planMenu);

      whiteboardMenu = new JMenu();
      Caption.apply(whiteboardMenu, i18n.getString(StringsProperties.MENUBAR_WHITEBOARDMENU));
      add(whiteboardMenu);

      windowMenu = new JMenu();
      Caption.apply(windowMenu, i18n.getString(StringsProperties.MENUBAR_WINDOWMENU));
      add(windowMenu);

      menu = new JMenu();
      Caption.apply(menu, i18n.getString(StringsProperties.MENUBAR_HELPMENU));
      add(menu);

      item = new JMenuItem();
      Caption.apply(item, i18n.getString(StringsProperties.MENUBAR_HELPITEM));
      item.addActionListener(new ActionListener() {
         public void actionPerformed(final ActionEvent e)
         {
            try
            {
               // An IOException from opening the browser is caught here, so the action ends
               // without an error dialog.
               BrowserUtil.gotoURL(i18n.getString(StringsProperties.PLAN_HELPURL));
            }
            catch (IOException ex)
            {
            }
         }
      });
      menu.add(item);

      item = new JMenuItem();
      Caption.apply(item, i18n.getString(StringsProperties.MENUBAR_SAMPLESITEM));
      item.addActionListener(new ActionListener() {
         public void actionPerformed(final ActionEvent e)
         {
            try
            {
               BrowserUtil.gotoURL(i18n.getString(StringsProperties.PLAN_SAMPLESURL));
            }
            catch (IOException ex)
            {
            }
         }
      });
      menu.add(item);

      menu.addSeparator();

      item = new JMenuItem();
      Caption.apply(item, i18n.getString(StringsProperties.MENUBAR_REGISTERITEM));
      item.addActionListener(new ActionListener() {
         public void actionPerformed(final ActionEvent e)
         {
            PlanApp.showRegisterDialog();
         }
      });
      menu.add(item);

      menu.addSeparator();

      item = new JMenuItem();
      Caption.apply(item, i18n.getString(StringsProperties.MENUBAR_HOMEITEM));
      item.addActionListener(new ActionListener() {
         public void actionPerformed(final ActionEvent e)
         {
            try
            {
               BrowserUtil.gotoURL(i18n.getString(StringsProperties.PLAN_HOMEURL));
            }
            catch (IOException ex)
            {
               // Unlike the other two browser items, this one prints the exception to standard
               // output.
               System.out.println(ex);
            }
         }
      });
      menu.add(item);

      item = new JMenuItem();
      Caption.apply(item, i18n.getString(StringsProperties.MENUBAR_CHECKFORUPDATEITEM));
      item.addActionListener(new ActionListener() {
         public void actionPerformed(final ActionEvent e)
         {
            PlanApp.checkForUpdate();
         }
      });
      menu.add(item);

      menu.addSeparator();

      item = new AboutMenuItem();
      Caption.apply(item, i18n.getString(StringsProperties.MENUBAR_ABOUTITEM));
      item.addActionListener(new ActionListener() {
         public void actionPerformed(final ActionEvent e)
         {
            PlanApp.showAboutBox();
         }
      });
      menu.add(item);
   }

   /**
    * @see java.awt.Component#addNotify()
    */
   @Override
   public void addNotify()
   {
      // Run the superclass first so getParentFrame can see this bar's new place in the hierarchy.
      super.addNotify();

      ApplicationFrame frame = getParentFrame();

      // Listeners are added only for a MainFrame, the only frame type with tabs; each addNotify
      // call registers them again.
      if (frame instanceof MainFrame)
      {
         frame.addPropertyChangeListener("tabsVisible", this);
         frame.addPropertyChangeListener("currentTab", this);
      }
   }

   /**
    * This method gets called when a bound property is changed.
    * 
    * @param e A PropertyChangeEvent object describing the event source and the
    *           property that has changed.
    */
   public void propertyChange(final PropertyChangeEvent e)
   {
      String prop = e.getPropertyName();

      // Property names here are the ones registered in addNotify and in populate; any other name
      // is ignored.
      if (prop.equals("tabsVisible"))
      {
         // The new value is treated as a Boolean: true shows the Hide caption, false the Show
         // caption.
         boolean vis = ((Boolean) e.getNewValue()).booleanValue();
         Caption.apply(showTabsItem,
                       vis
                         ? i18n.getString(StringsProperties.MENUBAR_HIDETABBARITEM)
                         : i18n.getString(StringsProperties.MENUBAR_SHOWTABBARITEM));
      }
      else if (prop.equals("currentTab"))
      {
         configureMenus();
      }
      else if (prop.equals("plan.recentDocuments"))
      {
         // Comes from the preferences listener that populate registers, not from the frame.
         updateOpenRecentMenu();
      }
   }

   /**
    * Binds the File menu's New, Open, Save, Save As and Print items to the module behind the
    * current tab and enables only the module menu that belongs to that tab.
    */
   private void configureMenus()
   {
      ApplicationFrame frame = getParentFrame();

      if (!(frame instanceof MainFrame))
      {
         return;
      }

      String tab = ((MainFrame) frame).getCurrentTab();
      ConferencingModule module = null;

      // Tab names map to modules: plan to Agenda, quiz to Quiz, whiteboard to Whiteboard; any
      // other name leaves module null.
      if (tab.equals("plan"))
      {
         module = agendaModule;
      }
      else if (tab.equals("quiz"))
      {
         module = quizModule;
      }
      else if (tab.equals("whiteboard"))
      {
         module = whiteboardModule;
      }

      // With no matching module (an unknown tab, or populate not yet run), the current bindings
      // and menu states stay as they are.
      if (module == null)
      {
         return;
      }

      // ActionMenuItem.setAction keeps each item's caption and accelerator and disables the item
      // when the module returns no action.
      newItem.setAction(module.getNewAction());
      openItem.setAction(module.getOpenAction());
      saveItem.setAction(module.getSaveAction());
      saveAsItem.setAction(module.getSaveAsAction());
      printItem.setAction(module.getPrintAction());

      // Example: on tab "whiteboard" the Plan menu is disabled and the Whiteboard menu enabled; on
      // "quiz" both are disabled.
      planMenu.setEnabled(tab.equals("plan"));
      whiteboardMenu.setEnabled(tab.equals("whiteboard"));
   }

   /**
    * Rebuilds Open Recent as one entry per recent file, then a separator, then the Clear item,
    * which is reused rather than created anew.
    */
   private void updateOpenRecentMenu()
   {
      // removeAll also detaches clearRecentItem, which is why it is added back at the end.
      openRecentMenu.removeAll();

      File[] files = PlanApp.getRecentDocuments();

      for (int i = 0; i < files.length; ++i)
      {
         openRecentMenu.add(new FileMenuItem(files[i]));
      }

      // Counted before the Clear item is re-added, so the count is just the file entries. Example:
      // three files give three entries, a separator and an enabled Clear; no files give only a
      // disabled Clear.
      boolean hasItems = openRecentMenu.getItemCount() != 0;

      if (hasItems)
      {
         openRecentMenu.addSeparator();
      }

      clearRecentItem.setEnabled(hasItems);
      openRecentMenu.add(clearRecentItem);
   }

   /**
    * Repopulates the menus for each of the modules.
    */
   void populate()
   {
      // Can be called more than once. Listeners from an earlier call are removed first, so the
      // shared moduleListener and this object are never registered twice.
      ConferencingEngine engine = ConferencingEngine.getInstance();

      if (agendaModule != null)
      {
         agendaModule.removeModuleListener(moduleListener);
      }

      if (whiteboardModule != null)
      {
         whiteboardModule.removeModuleListener(moduleListener);
      }

      PlanApp.getPreferences().removeSettingChangeListener("plan.recentDocuments", this);

      // The module is looked up by its name; the block below then locks on it.
      agendaModule = engine.getModule("Agenda");

      // Reading the item count, the items and registering the listener all happen under the
      // module's monitor, so code that also locks the module cannot change its items partway
      // through.
      synchronized (agendaModule)
      {
         for (int i = 0; i < agendaModule.getModuleMenuItemCount(); i++)
         {
            planMenu.add(agendaModule.getModuleMenuItem(i));
         }

         for (int i = 0; i < agendaModule.getWindowMenuItemCount(); i++)
         {
            windowMenu.add(agendaModule.getWindowMenuItem(i));
         }

         agendaModule.addModuleListener(moduleListener);
      }

      // The Quiz module gets no menu items and no listener; it is held only so configureMenus can
      // bind its File actions.
      quizModule = engine.getModule("Quiz");

      whiteboardModule = engine.getModule("Whiteboard");

      // Only module items are read from the Whiteboard module; unlike Agenda, it adds nothing to
      // the Window menu.
      synchronized (whiteboardModule)
      {
         for (int i = 0; i < whiteboardModule.getModuleMenuItemCount(); i++)
         {
            whiteboardMenu.add(whiteboardModule.getModuleMenuItem(i));
         }

         whiteboardModule.addModuleListener(moduleListener);
      }

      // Open Recent is built before the setting listener is added, then configureMenus runs last
      // so the File actions bind to the modules just loaded.
      updateOpenRecentMenu();

      PlanApp.getPreferences().addSettingChangeListener("plan.recentDocuments", this);

      configureMenus();
   }

   /**
    * Receives items that the Agenda and Whiteboard modules make available after populate and adds
    * them to the matching menu.
    */
   private class MenuListener
      extends ModuleAdapter
   {
      @Override
      public void moduleItemShown(final ModuleEvent e)
      {
         Object src = e.getSource();

         // Sources are compared by identity with the current module fields; items from any other
         // source are dropped.
         if (src == whiteboardModule)
         {
            whiteboardMenu.add(e.getItem());
         }
         else if (src == agendaModule)
         {
            planMenu.add(e.getItem());
         }
      }

      @Override
      public void windowItemShown(final ModuleEvent e)
      {
         // Window items are added whatever module sent them.
         windowMenu.add(e.getItem());
      }
   }

   /**
    * A JMenuItem that takes its action behaviour from an Action but keeps the caption, mnemonic
    * and accelerator set on it directly.
    */
   private static class ActionMenuItem
      extends JMenuItem
   {
      /**
       * True only while setAction runs, so the property copies Swing makes from the action are
       * ignored; later calls go through normally.
       */
      private boolean configuring = false;

      /**
       * Creates a new <code>ActionMenuItem</code> instance.
       */
      public ActionMenuItem()
      {
         super();
      }

      /**
       * Creates a new <code>ActionMenuItem</code> instance.
       * 
       * @param text The text of the menu item
       */
      public ActionMenuItem(String text)
      {
         super(text);
      }

      /**
       * Sets the <code>Action</code> for the <code>ActionEvent</code>
       * source. The text, mnemonic and accelerator are not taken from the
       * action. A <code>null</code> action disables the item.
       * 
       * @param action The Action for the JComponent.
       * 
       * @see Action
       */
      @Override
      public void setAction(Action action)
      {
         configuring = true;
         // JMenuItem.setAction copies the text, mnemonic and accelerator from the action through
         // the setters overridden below, and those setters skip the copy while configuring is
         // true.
         super.setAction(action);

         if (action == null)
         {
            // Done after super.setAction so an item with no action is left disabled whatever the
            // superclass set.
            setEnabled(false);
         }

         configuring = false;
      }

      /**
       * Sets the text to be used in the menu item, unless an action is being
       * configured.
       * 
       * @param text The JMenuItem's text, which can be <code>null</code>
       * 
       * @see ActionMenuItem#getText
       */
      @Override
      public void setText(final String text)
      {
         if (!configuring)
         {
            super.setText(text);
         }
      }

      /**
       * Defines the keyboard mnemonic for this menu item, unless an action is
       * being configured.
       * 
       * @param mnemonic The keycode which represents the mnemonic
       * 
       * @see JMenuItem#getMnemonic
       * @see java.awt.event.KeyEvent
       */
      @Override
      public void setMnemonic(final int mnemonic)
      {
         if (!configuring)
         {
            super.setMnemonic(mnemonic);
         }
      }

      /**
       * Sets the accelerator of this menu item, unless an action is being
       * configured.
       * 
       * @param accelerator KeyStroke to be used as the accelerator
       */
      @Override
      public void setAccelerator(final KeyStroke accelerator)
      {
         if (!configuring)
         {
            super.setAccelerator(accelerator);
         }
      }
   }

   /**
    * One Open Recent entry; its caption is the file name only, without the directory.
    */
   private static class FileMenuItem
      extends JMenuItem
      implements ActionListener
   {
      private File file;

      public FileMenuItem(File file)
      {
         super(file.getName());
         this.file = file;
         addActionListener(this);
      }

      public void actionPerformed(ActionEvent e)
      {
         // The click opens the file through PlanApp; this item does not check whether the file
         // still exists.
         PlanApp.openDocument(file);
      }
   }

   /**
    * Base for Edit items that follow the permanent focus owner, listen to its caret or selection,
    * and recompute their enabled state through a timer.
    */
   private static abstract class AbstractEditMenuItem
      extends JMenuItem
      implements PropertyChangeListener, CaretListener, ListSelectionListener,
      TreeSelectionListener
   {
      /**
       * Static and so shared by all Edit items; each instance still registers its own focus
       * listener in the constructor.
       */
      protected static KeyboardFocusManager focusManager = KeyboardFocusManager
         .getCurrentKeyboardFocusManager();

      protected static Clipboard clipboard = Toolkit.getDefaultToolkit()
         .getSystemClipboard();

      /**
       * The component the item currently acts on and listens to; null or a component of another
       * type makes the subclasses disable the item.
       */
      protected Component focusOwner;

      /**
       * Every focus, caret and selection event goes through this timer, so adjustEnabled runs
       * later rather than inside the listener.
       */
      private LightweightTimer adjustEnabledTimer = new LightweightTimer(
         new Runnable() {
            public void run()
            {
               adjustEnabled();
            }
         });

      /**
       * Creates a new <code>AbstractEditMenuItem</code> instance.
       */
      public AbstractEditMenuItem()
      {
         super();
         focusManager.addPropertyChangeListener("permanentFocusOwner", this);
      }

      /**
       * Returns whether the focus owner has a selection.
       * 
       * @return <code>true</code> if there is a selection
       */
      protected boolean focusOwnerHasSelection()
      {
         // A text component counts only when its selected text is non-null and non-empty.
         if (focusOwner instanceof JTextComponent)
         {
            String selectedText =
                  ((JTextComponent) focusOwner).getSelectedText();

            return (selectedText != null) && (selectedText.length() != 0);
         }

         if (focusOwner instanceof JList)
         {
            // For lists and tables -1 means nothing is selected; for trees the selection count
            // must be above zero.
            return ((JList) focusOwner).getSelectedIndex() != -1;
         }

         if (focusOwner instanceof JTable)
         {
            return ((JTable) focusOwner).getSelectedRow() != -1;
         }

         if (focusOwner instanceof JTree)
         {
            return ((JTree) focusOwner).getSelectionCount() != 0;
         }

         // Any other component type has no selection as far as this check goes.
         return false;
      }

      /**
       * Requests that {@link #adjustEnabled()} be called after a short delay.
       */
      private void requestAdjustEnabled()
      {
         adjustEnabledTimer.scheduleIn(500L);
      }

      /**
       * Safely sets this menu item's enabled state from any thread.
       * 
       * @param enabled The flag for enabled state
       */
      protected void setEnabledLater(final boolean enabled)
      {
         // adjustEnabled is reached from the timer, clipboard callbacks and menu actions, so the
         // change is handed to SwingRunnerSupport.invokeLater rather than set directly.
         SwingRunnerSupport.invokeLater(new Runnable() {
            public void run()
            {
               setEnabled(enabled);
            }
         });
      }

      /**
       * Adjusts the enabled state of this menu item depending on the current
       * focus owner and its state.
       */
      protected abstract void adjustEnabled();

      // From PropertyChangeListener.
      public void propertyChange(PropertyChangeEvent e)
      {
         // Detach from the old focus owner first, so a component that has lost focus stops
         // triggering updates.
         if (focusOwner instanceof JTextComponent)
         {
            ((JTextComponent) focusOwner).removeCaretListener(this);
         }
         else if (focusOwner instanceof JList)
         {
            ((JList) focusOwner).removeListSelectionListener(this);
         }
         else if (focusOwner instanceof JTable)
         {
            ((JTable) focusOwner).getSelectionModel().removeListSelectionListener(this);
         }
         else if (focusOwner instanceof JTree)
         {
            ((JTree) focusOwner).removeTreeSelectionListener(this);
         }

         // Takes the owner from the focus manager rather than the event value. Example: focus
         // moving from a text field to a JList removes the caret listener and adds a list
         // selection listener.
         focusOwner = focusManager.getPermanentFocusOwner();

         // Tables are watched through their selection model, which is where JTable row selection
         // changes are reported.
         if (focusOwner instanceof JTextComponent)
         {
            ((JTextComponent) focusOwner).addCaretListener(this);
         }
         else if (focusOwner instanceof JList)
         {
            ((JList) focusOwner).addListSelectionListener(this);
         }
         else if (focusOwner instanceof JTable)
         {
            ((JTable) focusOwner).getSelectionModel().addListSelectionListener(this);
         }
         else if (focusOwner instanceof JTree)
         {
            ((JTree) focusOwner).addTreeSelectionListener(this);
         }

         // Reached even when the new owner is none of the four types, so the item is re-evaluated
         // and usually disabled.
         requestAdjustEnabled();
      }

      // From CaretListener.
      public void caretUpdate(CaretEvent e)
      {
         requestAdjustEnabled();
      }

      // From ListSelectionListener.
      public void valueChanged(ListSelectionEvent e)
      {
         requestAdjustEnabled();
      }

      // From TreeSelectionListener.
      public void valueChanged(TreeSelectionEvent e)
      {
         requestAdjustEnabled();
      }
   }

   /**
    * Enabled when the focused component's handler can move data out and has a selection; the
    * action exports with MOVE.
    */
   private static class CutMenuItem
      extends AbstractEditMenuItem
      implements ActionListener
   {
      /**
       * Creates a new <code>CutMenuItem</code> instance.
       */
      public CutMenuItem()
      {
         super();
         addActionListener(this);
      }

      @Override
      protected void adjustEnabled()
      {
         if (focusOwner instanceof JComponent)
         {
            JComponent jcomp = (JComponent) focusOwner;
            TransferHandler handler = jcomp.getTransferHandler();
            // Example: a handler whose source actions include MOVE, with selected text, enables
            // Cut; a copy-only handler or an empty selection disables it.
            setEnabledLater((handler != null) &&
                            ((handler.getSourceActions(jcomp) & TransferHandler.MOVE) != 0) &&
                            focusOwnerHasSelection());
         }
         else
         {
            setEnabledLater(false);
         }
      }

      /**
       * The item is only enabled when a handler supporting MOVE is present, and the action does
       * nothing when there is no handler.
       */
      public void actionPerformed(ActionEvent e)
      {
         if (focusOwner instanceof JComponent)
         {
            JComponent jcomp = (JComponent) focusOwner;
            TransferHandler handler = jcomp.getTransferHandler();
            if (handler != null)
            {
               // With MOVE, Swing's TransferHandler leaves removing the source data to the handler
               // after the export.
               handler.exportToClipboard(jcomp, clipboard, TransferHandler.MOVE);
            }
         }
      }
   }

   /**
    * Same rules as Cut, but checks and exports with COPY, so the source is left unchanged.
    */
   private static class CopyMenuItem
      extends AbstractEditMenuItem
      implements ActionListener
   {
      /**
       * Creates a new <code>CopyMenuItem</code> instance.
       */
      public CopyMenuItem()
      {
         super();
         addActionListener(this);
      }

      @Override
      protected void adjustEnabled()
      {
         if (focusOwner instanceof JComponent)
         {
            JComponent jcomp = (JComponent) focusOwner;
            TransferHandler handler = jcomp.getTransferHandler();
            // A handler reporting both copy and move lets Cut and Copy enable together when there
            // is a selection.
            setEnabledLater((handler != null) &&
                            ((handler.getSourceActions(jcomp) & TransferHandler.COPY) != 0) &&
                            focusOwnerHasSelection());
         }
         else
         {
            setEnabledLater(false);
         }
      }

      public void actionPerformed(ActionEvent e)
      {
         if (focusOwner instanceof JComponent)
         {
            JComponent jcomp = (JComponent) focusOwner;
            TransferHandler handler = jcomp.getTransferHandler();
            if (handler != null)
            {
               handler.exportToClipboard(jcomp, clipboard, TransferHandler.COPY);
            }
         }
      }
   }

   /**
    * Enabled when the clipboard's current contents have a flavor that the focused component's
    * handler can import; it also listens for clipboard flavor changes.
    */
   private static class PasteMenuItem
      extends AbstractEditMenuItem
      implements FlavorListener, ActionListener
   {
      /**
       * Creates a new <code>PasteMenuItem</code> instance.
       */
      public PasteMenuItem()
      {
         super();
         // Registered on the shared system clipboard, so this listener receives its flavor
         // changes.
         clipboard.addFlavorListener(this);
         addActionListener(this);
      }

      @Override
      public void adjustEnabled()
      {
         if (focusOwner instanceof JComponent)
         {
            JComponent jcomp = (JComponent) focusOwner;
            TransferHandler handler = jcomp.getTransferHandler();
            Transferable contents = clipboard.getContents(this);
            // A missing handler, empty clipboard or refused flavor list disables Paste; no
            // selection is needed.
            setEnabledLater((handler != null) && (contents != null) &&
                            handler.canImport(jcomp, contents.getTransferDataFlavors()));
         }
         else
         {
            setEnabledLater(false);
         }
      }

      // From FlavorListener.
      public void flavorsChanged(FlavorEvent e)
      {
         // Called directly, skipping the delay timer, so Paste reacts as soon as the clipboard
         // changes.
         adjustEnabled();
      }

      public void actionPerformed(ActionEvent e)
      {
         if (focusOwner instanceof JComponent)
         {
            JComponent jcomp = (JComponent) focusOwner;
            TransferHandler handler = jcomp.getTransferHandler();
            if (handler != null)
            {
               // The contents are read again at click time, so they may differ from what
               // adjustEnabled checked.
               handler.importData(jcomp, clipboard.getContents(this));
            }
         }
      }
   }

   /**
    * Enabled when the focused component's action map has a select-all action under either of the
    * two names Swing uses.
    */
   private static class SelectAllMenuItem
      extends AbstractEditMenuItem
      implements ActionListener
   {
      /**
       * Creates a new <code>SelectAllMenuItem</code> instance.
       */
      public SelectAllMenuItem()
      {
         super();
         addActionListener(this);
      }

      @Override
      public void adjustEnabled()
      {
         if (focusOwner instanceof JComponent)
         {
            ActionMap actionMap = ((JComponent) focusOwner).getActionMap();
            // "select-all" is the text editor kit's name; "selectAll" is the name used by lists,
            // tables and trees.
            setEnabledLater((actionMap.get("select-all") != null) ||
                            (actionMap.get("selectAll") != null));
         }
         else
         {
            setEnabledLater(false);
         }
      }

      // From ActionListener.
      public void actionPerformed(ActionEvent e)
      {
         if (focusOwner instanceof JComponent)
         {
            JComponent jcomp = (JComponent) focusOwner;
            // Tries the text name first and falls back to the other, matching the order
            // adjustEnabled checks.
            Action action = jcomp.getActionMap().get("select-all");

            if (action == null)
            {
               action = jcomp.getActionMap().get("selectAll");
            }

            if (action != null)
            {
               // The event is rebuilt with the focused component as its source, because Swing's
               // text and list actions find their target from the event source, not from this menu
               // item.
               action.actionPerformed(new ActionEvent(jcomp, e.getID(), e.getActionCommand(),
                                                      e.getWhen(), e.getModifiers()));
            }
         }
      }
   }
}
