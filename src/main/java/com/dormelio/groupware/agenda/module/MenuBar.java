package com.dormelio.groupware.agenda.module;

import com.dormelio.groupware.LabelProps;
import com.dormelio.groupware.agenda.Agenda;
import com.dormelio.groupware.agenda.AgendaFile;
import com.dormelio.groupware.agenda.AgendaItem;
import com.dormelio.groupware.agenda.AgendaLibrary;
import com.dormelio.groupware.agenda.event.AgendaEvent;
import com.dormelio.groupware.agenda.event.AgendaLibraryEvent;
import com.dormelio.groupware.agenda.event.AgendaLibraryListener;
import com.dormelio.groupware.agenda.event.AgendaListener;
import com.dormelio.groupware.module.ModularApp;
import com.dormelio.gui.swing.CCheckBoxMenuItem;
import com.dormelio.gui.swing.CMenu;
import com.dormelio.gui.swing.CMenuItem;
import com.dormelio.jinx.ClientEvent;
import com.dormelio.jinx.ClientList;
import com.dormelio.jinx.ClientListener;
import com.dormelio.util.I18n;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * The MenuBar is a collections of individual items which monitors the current
 * agenda, filters out irrelevant actions and properly manages the display of
 * labels.
 * 
 */
class MenuBar implements PropertyChangeListener, AgendaLibraryListener,
   AgendaListener, ClientListener, HierarchyListener
{
   /** Application for the menu items */
   private AgendaModule module;
   /** The bean that defines the current selection */
   private AgendaBean bean;
   /** The library of agendas */
   private AgendaLibrary library;
   /** The application localization strings */
   private I18n i18n;

   /** Menu item to create a new agenda */
   private CMenuItem newAgendaItem;
   /** Menu item to open an existing agenda */
   private CMenuItem openAgendaItem;
   /** Menu item to save an agenda */
   private CMenuItem saveAgendaItem;
   /** Menu item to save an agenda to a new filename */
   private CMenuItem saveAsAgendaItem;
   /** Menu item to print the agenda */
   private CMenuItem printAgendaItem;
   /** Menu item to navigate to the previous agenda item */
   private CMenuItem goToPreviousItem;
   /** Menu item to navigate to the next agenda item */
   private CMenuItem goToNextItem;
   /** Menu separator between option menu items */
   private JSeparator optionSeparator;
   /** Menu item to use automatic time tracking */
   private CCheckBoxMenuItem autoTimeTrackingItem;
   /** Menu item to show icons */
   private CCheckBoxMenuItem showIconsItem;
   /** Menu to select the type of label to display */
   private CMenu labelsMenu;
   /** Menu item for no labels */
   private CCheckBoxMenuItem labelNoneItem;
   /** Menu item for leader labels */
   private CCheckBoxMenuItem labelLeaderItem;
   /** Menu item for bullet labels */
   private CCheckBoxMenuItem labelBulletItem;
   /** Menu item for number labels */
   private CCheckBoxMenuItem labelNumberItem;
   /** Menu item for legal labels */
   private CCheckBoxMenuItem labelLegalItem;
   /** Menu item for lowercase letter labels */
   private CCheckBoxMenuItem labelLowercaseItem;
   /** Menu item for uppercase letter labels */
   private CCheckBoxMenuItem labelUppercaseItem;
   /** Menu separator between agenda level menu items */
   private JSeparator viewabilitySeparator;
   /** Menu item to show the agenda only to moderators */
   private CCheckBoxMenuItem showToModeratorsItem;
   /** Menu item to show the agenda to everyone */
   private CCheckBoxMenuItem showToEveryoneItem;
   /** Menu separator between agenda level menu items and agenda entry items */
   private JSeparator editingSeparator;
   /** Menu item to add a new file to an agenda */
   private CMenuItem addFileItem;
   /** Menu item to add a new topic to an agenda */
   private CMenuItem addTopicItem;
   /** Menu item to add a new action to an agenda */
   private CMenuItem addActionItem;
   /** Menu item to add a new text section to an agenda */
   private CMenuItem addTextItem;
   /** Menu item to remove a file, topic, action, or text section to an agenda */
   private CMenuItem removeItemItem;
   /** Menu item to save a file embedded in an agenda to the disk */
   private CMenuItem saveEmbeddedFileItem;
   /** Menu separator between agenda entry items and entry moving items */
   private JSeparator movingSeparator;
   /** Menu item to move an agenda item up */
   private CMenuItem moveUpItem;
   /** Menu item to move an agenda item down */
   private CMenuItem moveDownItem;
   /** Menu item to move an agenda item left */
   private CMenuItem moveLeftItem;
   /** Menu item to move an agenda item right */
   private CMenuItem moveRightItem;
   /** Menu separator between entry moving items and agenda showing items */
   private JSeparator protectedSeparator;
   /** Menu item to set and show that the agenda is readonly to non editing users */
   private CCheckBoxMenuItem protectedItem;
   /** Menu item to display the agenda view/editor window */
   private CCheckBoxMenuItem showAgendaItem;
   /** Menu item to display the actions palette window */
   private CCheckBoxMenuItem showActionsItem;

   /**
    * Construct a new instance of the agenda menu bar. The menu bar must be
    * attached to an active agenda module, manage an agenda bean selection
    * object and access an agenda library.
    * 
    * @param module the agenda module that the menu bar will monitor
    * @param bean the agenda bean that represents the current selection in the
    *       active agenda module
    * @param library the agenda library that is the source of agendas for the
    *       agenda module
    * @param i18n the localization strings for the agenda module
    */
   public MenuBar(AgendaModule module, AgendaBean bean,
      AgendaLibrary library, I18n i18n)
   {
      this.module = module;
      this.bean = bean;
      this.library = library;
      this.i18n = i18n;

      // Listen to the agenda library to detect changes in active agendas
      library.addAgendaLibraryListener(this);

      // Keyboard character modifier for this system (ie. Command, Control, etc)
      int mod = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

      // Listen to the bean to detect changes in the selection
      bean.addPropertyChangeListener("targetedAgendas",
         this);
      // Selection changes refresh the enabled states, including removal and moving.
      bean.addPropertyChangeListener("targetedItems", this);
      bean.addPropertyChangeListener("moderator", this);
      bean.addPropertyChangeListener("view", this);
      bean.addPropertyChangeListener("actionPaletteVisible",
         this);

      // Listen to the client list to detection changes in viewability
      bean.getClientList().addPropertyChangeListener("agenda.viewability",
         this);
      bean.getClientList().addPropertyChangeListener("agenda.protected",
         this);

      // Listen to the client list to know when you become a moderator
      bean.getClientList().addClientListener(this);

      // Listen for the addition/removal of the frame to the window manager
      bean.addHierarchyListener(this);

      // Set up the items in the File menu

      newAgendaItem = new CMenuItem(
         i18n.getString(StringsProperties.AGENDAMENUBAR_FILENEWAGENDAITEM));
      newAgendaItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            MenuBar.this.bean.doNewAgenda();
         }
      });

      openAgendaItem = new CMenuItem(
         i18n.getString(StringsProperties.AGENDAMENUBAR_FILEOPENAGENDAITEM));
      openAgendaItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            MenuBar.this.bean.doOpenAgenda();
         }
      });

      saveAgendaItem = new CMenuItem(
         i18n.getString(StringsProperties.AGENDAMENUBAR_FILESAVEAGENDAITEM));
      saveAgendaItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // false saves to the current file; Save As passes true.
            MenuBar.this.bean.doSaveAgenda(false);
         }
      });

      saveAsAgendaItem = new CMenuItem(
         i18n.getString(StringsProperties.AGENDAMENUBAR_FILESAVEASAGENDAITEM));
      saveAsAgendaItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            MenuBar.this.bean.doSaveAgenda(true);
         }
      });

      printAgendaItem = new CMenuItem(
         i18n.getString(StringsProperties.AGENDAMENUBAR_FILEPRINTAGENDAITEM));
      printAgendaItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            MenuBar.this.bean.doPrintAgenda();
         }
      });

      // Set up the items in the Tools menu

      goToPreviousItem = new CMenuItem(
         i18n.getString(StringsProperties.AGENDAMENUBAR_TOOLSGOTOPREVIOUS));
      // Uses the bean's navigation keystrokes, so the menu shows and triggers the same shortcuts
      // the bean defines.
      goToPreviousItem.setAccelerator(bean.goToPreviousAccelerator);
      goToPreviousItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            MenuBar.this.bean.doPreviousNode();
         }
      });

      goToNextItem = new CMenuItem(
         i18n.getString(StringsProperties.AGENDAMENUBAR_TOOLSGOTONEXT));
      goToNextItem.setAccelerator(bean.goToNextAccelerator);
      goToNextItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            MenuBar.this.bean.doNextNode();
         }
      });

      optionSeparator = new JPopupMenu.Separator();

      autoTimeTrackingItem = new CCheckBoxMenuItem(
         i18n.getString(StringsProperties.AGENDAMENUBAR_TOOLSTRACKTIMEAUTOMATICALLY));
      autoTimeTrackingItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // The check box has already toggled when the action fires, so isSelected gives the new
            // state requested by the user.
            MenuBar.this.bean.doTimeTracking(
               autoTimeTrackingItem.isSelected());
         }
      });

      showIconsItem = new CCheckBoxMenuItem(
         i18n.getString(StringsProperties.AGENDAMENUBAR_TOOLSSHOWICONS));
      showIconsItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            MenuBar.this.bean.doShowIcons(showIconsItem.isSelected());
         }
      });

      labelsMenu =
      new CMenu(i18n.getString(StringsProperties.AGENDAMENUBAR_TOOLSLABELS));

      labelNoneItem = new CCheckBoxMenuItem(
         i18n.getString(StringsProperties.AGENDAMENUBAR_LABELTYPENONE));
      labelNoneItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // The label type numbers 0 to 6 must stay in step with the switch in
            // updateItemsSelected.
            MenuBar.this.bean.doSetLabelType(0);
         }
      });
      labelsMenu.add(labelNoneItem);

      labelLeaderItem = new CCheckBoxMenuItem(
         i18n.getString(StringsProperties.AGENDAMENUBAR_LABELTYPELEADER));
      labelLeaderItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            MenuBar.this.bean.doSetLabelType(1);
         }
      });
      labelsMenu.add(labelLeaderItem);

      labelBulletItem = new CCheckBoxMenuItem(
         i18n.getString(StringsProperties.AGENDAMENUBAR_LABELTYPEBULLET));
      labelBulletItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            MenuBar.this.bean.doSetLabelType(2);
         }
      });
      labelsMenu.add(labelBulletItem);

      labelNumberItem = new CCheckBoxMenuItem(
         i18n.getString(StringsProperties.AGENDAMENUBAR_LABELTYPENUMBER));
      labelNumberItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            MenuBar.this.bean.doSetLabelType(3);
         }
      });
      labelsMenu.add(labelNumberItem);

      labelLegalItem = new CCheckBoxMenuItem(
         i18n.getString(StringsProperties.AGENDAMENUBAR_LABELTYPELEGAL));
      labelLegalItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            MenuBar.this.bean.doSetLabelType(4);
         }
      });
      labelsMenu.add(labelLegalItem);

      labelLowercaseItem = new CCheckBoxMenuItem(
         i18n.getString(StringsProperties.AGENDAMENUBAR_LABELTYPELOWERCASELETTER));
      labelLowercaseItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            MenuBar.this.bean.doSetLabelType(5);
         }
      });
      labelsMenu.add(labelLowercaseItem);

      labelUppercaseItem = new CCheckBoxMenuItem(
         i18n.getString(StringsProperties.AGENDAMENUBAR_LABELTYPEUPPERCASELETTER));
      labelUppercaseItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            MenuBar.this.bean.doSetLabelType(6);
         }
      });
      labelsMenu.add(labelUppercaseItem);

      // Makes the seven label items mutually exclusive, so only one label type shows as checked.
      ButtonGroup grp = new ButtonGroup();
      grp.add(labelNoneItem);
      grp.add(labelLeaderItem);
      grp.add(labelBulletItem);
      grp.add(labelNumberItem);
      grp.add(labelLegalItem);
      grp.add(labelLowercaseItem);
      grp.add(labelUppercaseItem);

      viewabilitySeparator = new JPopupMenu.Separator();

      ClientList clients = bean.getClientList();
      clients.addPropertyChangeListener("Label.Moderators",
         this);
      // The moderators label comes from the client list, and a "Label.Moderators" change later
      // replaces this text.
      showToModeratorsItem = new CCheckBoxMenuItem(i18n.getString(
         StringsProperties.AGENDAMENUBAR_TOOLSSHOWTOMODERATORS,
         LabelProps.get(clients, "Label.Moderators")));
      showToModeratorsItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // false means shown to moderators only; the Everyone item passes true.
            MenuBar.this.bean.doViewability(false);
         }
      });

      showToEveryoneItem = new CCheckBoxMenuItem(
         i18n.getString(StringsProperties.AGENDAMENUBAR_TOOLSSHOWTOEVERYONE));
      showToEveryoneItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            MenuBar.this.bean.doViewability(true);
         }
      });

      // The variable is reused for a second, independent group; the label group keeps its members.
      grp = new ButtonGroup();
      grp.add(showToModeratorsItem);
      grp.add(showToEveryoneItem);

      editingSeparator = new JPopupMenu.Separator();

      addFileItem = new CMenuItem(
         i18n.getString(StringsProperties.AGENDAMENUBAR_TOOLSADDFILE));
      addFileItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, mod));
      addFileItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            MenuBar.this.bean.doAddFile();
         }
      });

      addTopicItem = new CMenuItem(
         i18n.getString(StringsProperties.AGENDAMENUBAR_TOOLSADDTOPIC));
      addTopicItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, mod));
      addTopicItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            MenuBar.this.bean.doAddTopic();
         }
      });

      addActionItem = new CMenuItem(
         i18n.getString(StringsProperties.AGENDAMENUBAR_TOOLSADDACTION));
      addActionItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, mod));
      addActionItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            MenuBar.this.bean.doAddAction();
         }
      });

      addTextItem = new CMenuItem(
         i18n.getString(StringsProperties.AGENDAMENUBAR_TOOLSADDTEXT));
      addTextItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, mod));
      addTextItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            MenuBar.this.bean.doAddText();
         }
      });

      removeItemItem = new CMenuItem(
         i18n.getString(StringsProperties.AGENDAMENUBAR_TOOLSREMOVE));
      removeItemItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            MenuBar.this.bean.doRemoveItems();
         }
      });

      saveEmbeddedFileItem = new CMenuItem(
         i18n.getString(StringsProperties.AGENDAMENUBAR_TOOLSSAVEEMBEDDEDFILE));
      saveEmbeddedFileItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            MenuBar.this.bean.doSaveFiles();
         }
      });

      movingSeparator = new JPopupMenu.Separator();

      moveUpItem = new CMenuItem(
         i18n.getString(StringsProperties.AGENDAMENUBAR_TOOLSMOVEUP));
      moveUpItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, mod));
      moveUpItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            MenuBar.this.bean.doMoveItemUp();
         }
      });

      moveDownItem = new CMenuItem(
         i18n.getString(StringsProperties.AGENDAMENUBAR_TOOLSMOVEDOWN));
      moveDownItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, mod));
      moveDownItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            MenuBar.this.bean.doMoveItemDown();
         }
      });

      moveLeftItem = new CMenuItem(
         i18n.getString(StringsProperties.AGENDAMENUBAR_TOOLSMOVELEFT));
      moveLeftItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, mod));
      moveLeftItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            MenuBar.this.bean.doMoveItemLeft();
         }
      });

      moveRightItem = new CMenuItem(
         i18n.getString(StringsProperties.AGENDAMENUBAR_TOOLSMOVERIGHT));
      moveRightItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, mod));
      moveRightItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            MenuBar.this.bean.doMoveItemRight();
         }
      });

      protectedSeparator = new JPopupMenu.Separator();

      protectedItem = new CCheckBoxMenuItem(
         i18n.getString(StringsProperties.AGENDAMENUBAR_TOOLSPROTECTED));
      protectedItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // isSelected holds the post-click state, which becomes the requested protected flag.
            MenuBar.this.bean.doProtected(protectedItem.isSelected());
         }
      });

      // Set up the items in the Window menu
      showAgendaItem = new CCheckBoxMenuItem(
         i18n.getString(StringsProperties.AGENDAMENUBAR_WINDOWAGENDAITEM));
      showAgendaItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Swing toggles a check box item before firing its action. Reselecting keeps the item
            // checked, because this action only shows the window and never hides it.
            showAgendaItem.setSelected(true);
            MenuBar.this.module.setVisible(true);
         }
      });

      showActionsItem = new CCheckBoxMenuItem(
         i18n.getString(StringsProperties.AGENDAMENUBAR_WINDOWACTIONSITEM));
      // Shift is added to the platform modifier for the actions palette shortcut.
      showActionsItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,
         mod | KeyEvent.SHIFT_MASK));
      showActionsItem.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // Same as the agenda item: forced back to checked because the action only opens the
            // palette.
            showActionsItem.setSelected(true);
            MenuBar.this.bean.setActionPaletteVisible(true);
         }
      });

      // Must run after every menu field is assigned, since each update method dereferences them
      // all. Enabled, visible and selected states start in sync with the bean.
      updateItemsEnabled();
      updateItemsVisible();
      updateItemsSelected();
   }

   /**
    * Update all the menu items that change enabled/disabled states
    */
   private void updateItemsEnabled()
   {
      Agenda[] ags = bean.getTargetedAgendas();
      AgendaItem[] its = bean.getTargetedItems();

      // Default common conditions are: agenda is visible, the bean is not in
      // view 1, only one agenda is currently targeted (ie. not multiple
      // agenda selected)
      boolean visible = module.isVisible();
      // View 1 and multi-agenda selections disable most actions; ags may be null here.
      boolean viewing = (bean.getView() != 1) &&
         (ags != null) && (ags.length == 1);
      // Decides whether editor or modified state gates editing and saving below.
      boolean online = bean.isOnline();
      // If we are in a shared session, I have to be the editor to do anything
      boolean editor = true;
      if (online)
      {
         // -32767 is used when no single agenda is targeted
         short editorAddress = (ags != null) && (ags.length == 1) ?
            ags[0].getEditor() : -32767;
         // With no single targeted agenda the sentinel never counts as me. Online editing then
         // stays disabled even if isMe would match that address.
         editor = editorAddress != -32767 && bean.isMe(editorAddress);
      }
      // If we are not in a shared session, the agenda must have changes
      boolean saveable = true;
      if (!online)
      {
         // Offline, Save needs exactly one targeted agenda with unsaved changes. Online it stays
         // true, so only visible, viewing and editor gate it.
         saveable = (ags != null) && (ags.length == 1) && ags[0].isModified();
      }
      // Determine if the agenda is active or inactive
      boolean active = (ags != null) && (ags.length == 1) &&
         library.isActiveAgenda(ags[0]);

      saveAgendaItem.setEnabled(visible && viewing && saveable);
      saveAsAgendaItem.setEnabled(visible && viewing);
      printAgendaItem.setEnabled(visible && viewing);

      // Tool options need the window shown, a single agenda in a view other than 1, and, online,
      // editorship.
      boolean en = visible && viewing && editor;
      autoTimeTrackingItem.setEnabled(en);
      showIconsItem.setEnabled(en);

      labelNoneItem.setEnabled(en);
      labelLeaderItem.setEnabled(en);
      labelBulletItem.setEnabled(en);
      labelNumberItem.setEnabled(en);
      labelLegalItem.setEnabled(en);
      labelLowercaseItem.setEnabled(en);
      labelUppercaseItem.setEnabled(en);

      // Navigation additionally needs the targeted agenda to be the library's active one. That is
      // why agendaActivated and agendaDeactivated refresh the enabled states.
      goToPreviousItem.setEnabled(visible && viewing && editor && active);
      goToNextItem.setEnabled(visible && viewing && editor && active);

      boolean agendaSelected = (ags != null) && (ags.length == 1);
      // Adding entries ignores module visibility and view. Offline any single targeted agenda
      // allows it; online this client must also be its editor.
      addFileItem.setEnabled(agendaSelected && (!online || editor));
      addTopicItem.setEnabled(agendaSelected && (!online || editor));
      addActionItem.setEnabled(agendaSelected && (!online || editor));
      addTextItem.setEnabled(agendaSelected && (!online || editor));

      // Only the first selected entry is tested. A selection whose first entry is an AgendaFile
      // enables saving embedded files whatever the other entries are.
      boolean itemsSelected = ((its != null) && (its.length != 0)) &&
         (its[0] instanceof AgendaItem);
      boolean filesSelected = ((its != null) && (its.length != 0)) &&
         (its[0] instanceof AgendaFile);

      // Removal needs a non-empty selection whose first entry is non-null.
      removeItemItem.setEnabled(itemsSelected);
      saveEmbeddedFileItem.setEnabled(filesSelected);

      // Up/down require every selected item to be movable; left/right
      // require at least one
      boolean moveUp = itemsSelected;
      boolean moveDown = itemsSelected;
      boolean moveLeft = false;
      boolean moveRight = false;

      if (itemsSelected)
      {
         for (int i = 0; i < its.length; i++)
         {
            if (!its[i].canMoveUp()) moveUp = false;
            if (!its[i].canMoveDown()) moveDown = false;
            if (its[i].canMoveLeft()) moveLeft = true;
            if (its[i].canMoveRight()) moveRight = true;
            // Stop once up and down are already false and left and right already true. Further
            // items cannot change any of the four flags.
            if (!moveUp && !moveDown && moveLeft && moveRight) break;
         }
      }

      moveUpItem.setEnabled(moveUp);
      moveDownItem.setEnabled(moveDown);
      moveLeftItem.setEnabled(moveLeft);
      moveRightItem.setEnabled(moveRight);
   }

   /**
    * Update all the menu items that change visibility states
    */
   private void updateItemsVisible()
   {
      boolean plan = module.isStandalone();
      boolean chair = bean.isChair();
      boolean viewable = bean.isViewableByEveryone();
      boolean protect = bean.isProtected();
      Agenda[] ags = bean.getTargetedAgendas();
      // Same sentinel rule as in updateItemsEnabled: with zero or several targeted agendas nobody
      // counts as editor. A protected agenda then hides Save and Print unless the other terms
      // apply.
      short editorAddress = (ags != null) && (ags.length == 1) ? ags[0].getEditor() : -32767;
      boolean editor = editorAddress != -32767 && bean.isMe(editorAddress);

      // Hide non-generic things in the shared interface
      ModularApp app = module.getApplication();
      app.setInterfaceItemVisible(module, 1,
         4, newAgendaItem, plan);
      app.setInterfaceItemVisible(module, 1,
         5, openAgendaItem, plan || chair);
      // A protected agenda shows Save only to its editor. Unprotected, it shows in standalone use,
      // to the chair, or when the agenda is viewable by everyone.
      app.setInterfaceItemVisible(module, 1,
         6, saveAgendaItem, (protect && editor) || (!protect && (plan || chair || viewable)));
      app.setInterfaceItemVisible(module, 1,
         7, saveAsAgendaItem, plan);
      app.setInterfaceItemVisible(module, 1,
         8, printAgendaItem, (protect && editor) || (!protect && (plan || chair || viewable)));

      // Navigation and its separator are chair-only, even in standalone use.
      app.setInterfaceItemVisible(module, 1,
         2, goToPreviousItem, chair);
      app.setInterfaceItemVisible(module, 1,
         2, goToNextItem, chair);
      app.setInterfaceItemVisible(module, 1,
         2, optionSeparator, chair);
      app.setInterfaceItemVisible(module, 1,
         2, autoTimeTrackingItem, plan || chair);
      app.setInterfaceItemVisible(module, 1,
         2, showIconsItem, plan || chair);
      app.setInterfaceItemVisible(module, 1,
         2, labelsMenu, plan || chair);
      app.setInterfaceItemVisible(module, 1,
         2, viewabilitySeparator, chair);
      app.setInterfaceItemVisible(module, 1,
         3, showToModeratorsItem, chair);
      app.setInterfaceItemVisible(module, 1,
         3, showToEveryoneItem, chair);
      app.setInterfaceItemVisible(module, 1,
         2, editingSeparator, plan || chair);
      app.setInterfaceItemVisible(module, 1,
         2, addFileItem, plan);
      app.setInterfaceItemVisible(module, 1,
         2, addTopicItem, plan);
      app.setInterfaceItemVisible(module, 1,
         2, addActionItem, plan);
      app.setInterfaceItemVisible(module, 1,
         2, addTextItem, plan);
      app.setInterfaceItemVisible(module, 1,
         2, removeItemItem, plan);
      app.setInterfaceItemVisible(module, 1,
         2, saveEmbeddedFileItem, plan || chair);
      app.setInterfaceItemVisible(module, 1,
         2, movingSeparator, plan);
      app.setInterfaceItemVisible(module, 1,
         2, moveUpItem, plan);
      app.setInterfaceItemVisible(module, 1,
         2, moveDownItem, plan);
      app.setInterfaceItemVisible(module, 1,
         2, moveLeftItem, plan);
      app.setInterfaceItemVisible(module, 1,
         2, moveRightItem, plan);
      // Only the chair may protect the agenda.
      app.setInterfaceItemVisible(module, 1,
         2, protectedSeparator, chair);
      app.setInterfaceItemVisible(module, 1,
         2, protectedItem, chair);
      // Only offered in a shared session (not standalone), and only to the chair or when the
      // agenda is shown to everyone.
      app.setInterfaceItemVisible(module, 1,
         1, showAgendaItem, !plan && (chair || viewable));
      app.setInterfaceItemVisible(module, 1,
         1, showActionsItem, plan);
   }

   /**
    * Update all the menu items that change selected states
    */
   private void updateItemsSelected()
   {
      // The two items share a ButtonGroup, so selecting one clears the other. Exactly one is
      // checked after this.
      if (bean.isViewableByEveryone())
         showToEveryoneItem.setSelected(true);
      else
         showToModeratorsItem.setSelected(true);

      // Get user setting values from the agenda targeted for the editor
      boolean auto = false;
      int labelType = 0;
      boolean showing = false;
      int view = bean.getView();
      // Agenda settings are read only in views 2 and 3 with exactly one targeted agenda. Otherwise
      // both check boxes clear and the label group falls back to None.
      if ((view == 2) || (view == 3))
      {
         Agenda[] ags = bean.getTargetedAgendas();
         if ((ags != null) && (ags.length == 1))
         {
            auto = ags[0].isTimeTrackingAutomatic();
            labelType = ags[0].getLabelType();
            showing = ags[0].isShowingIcons();
         }
      }
      autoTimeTrackingItem.setSelected(auto);
      showIconsItem.setSelected(showing);

      // Values 0 to 6 match the numbers passed to doSetLabelType by the Labels items. Any other
      // value leaves the group's previous selection unchanged.
      switch (labelType)
      {
         case 0:
         {
            labelNoneItem.setSelected(true);
            break;
         }
         case 1:
         {
            labelLeaderItem.setSelected(true);
            break;
         }
         case 2:
         {
            labelBulletItem.setSelected(true);
            break;
         }
         case 3:
         {
            labelNumberItem.setSelected(true);
            break;
         }
         case 4:
         {
            labelLegalItem.setSelected(true);
            break;
         }
         case 5:
         {
            labelLowercaseItem.setSelected(true);
            break;
         }
         case 6:
         {
            labelUppercaseItem.setSelected(true);
            break;
         }
      }

      // Determine if the interfaces are visible
      showAgendaItem.setSelected(bean.isShowing());
      showActionsItem.setSelected(bean.isActionPaletteVisible());
      protectedItem.setSelected(bean.isProtected());
   }

   /**
    * Received when the agenda bean selection changes. The enabled/disabled
    * states of menu items is monitored and updated accordingly. The visibility
    * of the agenda console window and the actions palette window are also
    * monitored and updated accordingly.
    *
    * @param e the property change event that holds the property name and old
    *    and new values
    */
   public void propertyChange(PropertyChangeEvent e)
   {
      String prop = e.getPropertyName();
      // Agendas deliver every property change here. Names not listed below fall through with no
      // effect.
      if (prop.equals("targetedAgendas"))
      {
         // Old agendas are unhooked before new ones are hooked. An agenda targeted both before and
         // after therefore stays registered; the reverse order would drop its listeners.
         Agenda[] ags = (Agenda[]) e.getOldValue();

         if (ags != null)
         {
            for (int i = 0; i < ags.length; i++)
            {
               ags[i].removeAgendaListener(this);
               ags[i].removePropertyChangeListener(this);
            }
         }

         ags = (Agenda[]) e.getNewValue();

         if (ags != null)
         {
            for (int i = 0; i < ags.length; i++)
            {
               ags[i].addAgendaListener(this);
               // This all-properties registration delivers the "modified" event handled below. The
               // bean is subscribed only to the named properties above, so per-agenda changes such
               // as "modified" arrive only through the agendas registered here.
               ags[i].addPropertyChangeListener(this);
            }
         }

         updateItemsEnabled();
         updateItemsSelected();
      }
      else if (prop.equals("targetedItems"))
      {
         updateItemsEnabled();
      }
      else if (prop.equals("moderator"))
      {
         // Moderator status feeds isChair, which drives visibility only.
         updateItemsVisible();
      }
      else if (prop.equals("view"))
      {
         updateItemsEnabled();
         updateItemsSelected();
      }
      else if (prop.equals("actionPaletteVisible"))
      {
         updateItemsSelected();
      }
      else if (prop.equals("agenda.viewability"))
      {
         updateItemsVisible();
      }
      else if (prop.equals("agenda.protected"))
      {
         // Protection affects both which items appear and the protected check box.
         updateItemsVisible();
         updateItemsSelected();
      }
      else if (prop.equals("modified"))
      {
         updateItemsEnabled();
      }
      else if (prop.equals("Label.Moderators"))
      {
         // Rebuilds the text with the new label value, keeping the item in step with the client
         // list after construction.
         showToModeratorsItem.setText(i18n.getString(
            StringsProperties.AGENDAMENUBAR_TOOLSSHOWTOMODERATORS,
            e.getNewValue()));
      }
   }

   /**
    * Received when an agenda becomes active in the library. The enabled
    * states of the menu items are updated accordingly.
    * 
    * @param e the event that indicates which agenda was activated
    */
   public void agendaActivated(AgendaLibraryEvent e)
   {
      // The active agenda decides whether navigation is enabled.
      updateItemsEnabled();
   }

   /**
    * Received when an agenda becomes inactive in the library. 
    * 
    * @param e the event that indicates which agenda was deactivated
    */
   public void agendaDeactivated(AgendaLibraryEvent e)
   {
      updateItemsEnabled();
   }

   /**
    * Not used.
    *
    * @see AgendaLibraryListener#agendaAdded(AgendaLibraryEvent)
    * @param e not used
    */
   public void agendaAdded(AgendaLibraryEvent e)
   {
   }

   /**
    * Not used.
    *
    * @see AgendaLibraryListener#agendaRemoved(AgendaLibraryEvent)
    * @param e not used
    */
   public void agendaRemoved(AgendaLibraryEvent e)
   {
   }

   /**
    * Not used.
    *
    * @see AgendaLibraryListener#agendaAutoloaded(AgendaLibraryEvent)
    * @param e not used
    */
   public void agendaAutoloaded(AgendaLibraryEvent e)
   {
   }

   /**
    * Received when the agenda editor changes. The states of the menu items
    * are updated according to whether this client is the editor or not.
    *
    * @param e the agenda event that details the modification to the agenda
    */
   public void editorChanged(AgendaEvent e)
   {
      // Editorship gates most online actions, so a new editor changes the enabled states.
      updateItemsEnabled();
      updateItemsVisible();
   }

   /**
    * Received when a property of the agenda changes at the top-level.
    *
    * @param e the agenda event that details the modification to the agenda
    */
   public void agendaPropertyChanged(AgendaEvent e)
   {
      // Top-level settings feed the check boxes and label selection.
      updateItemsSelected();
   }

   /**
    * Not used.
    *
    * @see AgendaListener#itemAdded(AgendaEvent)
    * @param e not used
    */
   public void itemAdded(AgendaEvent e)
   {
   }

   /**
    * Not used.
    *
    * @see AgendaListener#itemRemoved(AgendaEvent)
    * @param e not used
    */
   public void itemRemoved(AgendaEvent e)
   {
   }

   /**
    * Not used.
    * 
    * @see AgendaListener#itemPropertyChanged(AgendaEvent)
    * @param e not used
    */
   public void itemPropertyChanged(AgendaEvent e)
   {
   }

   /**
    * Not used.
    * 
    * @see AgendaListener#timerStarted(AgendaEvent) 
    * @param e not used
    */
   public void timerStarted(AgendaEvent e)
   {
   }

   /**
    * Not used.
    * 
    * @see AgendaListener#timerStopped(AgendaEvent)
    * @param e not used
    */
   public void timerStopped(AgendaEvent e)
   {
   }

   /**
    * Not used.
    *
    * @see AgendaListener#transferAdded(AgendaEvent)
    * @param e not used
    */
   public void transferAdded(AgendaEvent e)
   {
   }

   /**
    * Not used.
    *
    * @see AgendaListener#transferRemoved(AgendaEvent)
    * @param e not used
    */
   public void transferRemoved(AgendaEvent e)
   {
   }

   /**
    * Received when a new client is connected. If it is the local client, the
    * visibility of the items is updated.
    * 
    * @param e the event that indicates if the client is the local one or not
    */
   public void onAddClient(ClientEvent e)
   {
      // Only the local client's own arrival or departure can change this client's role, so other
      // clients are ignored.
      if (e.isMe())
         updateItemsVisible();
   }

   /**
    * Received when a client is disconnected. If it is the local client, the
    * visibility of the items is updated.
    * 
    * @param e the event that indicates if the client is the local one or not
    */
   public void onRemoveClient(ClientEvent e)
   {
      if (e.isMe())
         updateItemsVisible();
   }

   /**
    * Received when a hierarchy is changed. The states of items based on the
    * showing state of the frame are updated accordingly.
    * 
    * @param e the event that describes the change in the hierarchy
    */
   public void hierarchyChanged(HierarchyEvent e)
   {
      // Only showing changes matter. Other hierarchy changes, such as reparenting, leave the menu
      // states alone.
      if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0)
      {
         // Refreshes the window check box and the visibility-gated enabled states when the frame
         // appears or disappears.
         updateItemsSelected();
         updateItemsEnabled();
      }
   }
}
