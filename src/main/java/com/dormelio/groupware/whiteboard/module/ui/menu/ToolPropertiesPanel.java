package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.AttributeChangeListener;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.attributes.AttributeEditorInterface;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.interfaces.ToolActivationListener;
import com.dormelio.groupware.whiteboard.interfaces.ToolSelectionListener;
import com.dormelio.groupware.whiteboard.module.ui.VerticalFlowLayout;
import com.dormelio.groupware.whiteboard.module.ui.attributeEditors.AbstractToolEditorUI;
import com.dormelio.groupware.whiteboard.module.ui.attributeEditors.QuickColorPanel;
import com.dormelio.groupware.whiteboard.module.ui.attributeEditors.QuickPointerPanel;
import com.dormelio.groupware.whiteboard.module.ui.attributeEditors.TabPropertiesChangeListener;
import com.dormelio.groupware.whiteboard.module.ui.attributeEditors.ToolFontEditorUI;
import com.dormelio.groupware.whiteboard.module.ui.attributeEditors.ToolStrokeEditorUI;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.GroupToolChangeEvent;
import com.dormelio.groupware.whiteboard.tools.GroupToolChangeListener;
import com.dormelio.groupware.whiteboard.tools.GroupToolModel;
import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.component.GrowableHeightPlaceholder;
import com.dormelio.platform.Platform;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * The tool properties panel that allows the user to change the properties of
 * the selected tool or tools. The panel groups tool properties together onto
 * compound panels that unify attributes and simplify the interface.
 */
public class ToolPropertiesPanel
   extends JPanel
   implements AttributeChangeListener, TabPropertiesChangeListener,
              ToolSelectionListener, GroupToolChangeListener, ToolActivationListener
{
   /** Localization support. */
   private static I18n i18n = I18n.create(new Object(){});

   private static final boolean AUTO_APPLY_DEFAULT = true;
   private static final int TAB_PLACEMENT = SwingConstants.TOP;

   private WhiteboardContext context;

   /** The current screen being edited. */
   private ScreenModel screen;

   /** Maps panel keys to their tab panels. */
   private HashMap tabMap = new HashMap();

   /** The attribute editor snapins currently created. */
   private LinkedList snapins = new LinkedList();

   /** The tools edited through the tool slip. */
   private HashSet toolSlipTools = new HashSet();

   private LinkedList tools = new LinkedList();

   /** Tool properties editor reference. */
   private ToolPropertiesPanelInterface owner;

   /** The main tool settings dialog panel. */
   private JPanel dialogPanel = new JPanel(new BorderLayout(0,6));

   /** Properties panel. */
   private JTabbedPane propertiesPanel = new JTabbedPane();

   private JPanel buttonPanel = new JPanel(new GridBagLayout());
   private JButton okButton = new JButton();
   private JButton applyButton = new JButton();
   private JButton cancelButton = new JButton();

   private JPanel quickEditorsPanel = null;
   private boolean setAutoApply = false;
   private boolean modifyDefault = AUTO_APPLY_DEFAULT;
   /**
    * Counter rather than flag: every addTool or removeTool of a plain tool raises it while editors
    * receive or drop attributes, so onTabPropertiesChange neither auto-applies nor enables Apply
    * until it is back to zero.
    */
   private int suppressApply = 0;
   private LinkedList quickEditors = new LinkedList();
   /**
    * True while quickTabListener runs processQuickChange or applyChanges applies the snapins, so
    * onEvaluate and onAttributeChange calls made during that apply don't evaluate the editors
    * again (an editor not yet applied would lose its change); both evaluate once at their end.
    */
   private boolean evaluating = false;

   /**
    * Creates a new ToolPropertiesPanel, and sets the defaults for the
    * currently selected tool or group of tools. The creator must still call
    * setVisible(true) on the container of this panels if another container
    * was created to display and then add that and pack() it. This allows the
    * caller to control the initialization of an instance of this panel.
    *
    * @param context the WhiteboardContext
    * @param screen the screen for which tool properties will be set, also
    * used to find the current tools
    * @param owner the object that owns this panel, used implement dialog
    * close.
    */
   public ToolPropertiesPanel(WhiteboardContext context, ScreenModel screen,
                                ToolPropertiesPanelInterface owner)
   {
      super(new BorderLayout());
      this.context = context;
      this.screen = screen;
      this.owner = owner;

      // default locale gui initialization
      try {
         // A failure here is logged and construction carries on with whatever was built.
         jbInit();
      } catch (Exception ex) {
         LogSupport.exception(this, "constructor",  ex, true);
      }

      // Registered even if jbInit failed; onAttributeChange evaluates all editors again unless a
      // quick change is in progress.
      context.addAttributeChangeListener(this);
   }

   /**
     * Initialize the main GUI components, and setup component events.
     *
     * @throws Exception if there is a problem creating the GUI
     */
   private void jbInit() throws Exception {
      add(dialogPanel, BorderLayout.CENTER);

      okButton.setText(i18n.getString(StringsProperties.TOOLPROPERTIESDIALOG_OKTEXT));
      applyButton.setText(i18n.getString(
                                         StringsProperties.TOOLPROPERTIESDIALOG_APPLYTEXT));
      cancelButton.setText(i18n.getString(
                                          StringsProperties.TOOLPROPERTIESDIALOG_CANCELTEXT));
      // Empty panels in columns 0 and 4 share the extra width, which centres the buttons.
      buttonPanel.add(new JPanel(),
                      new GridBagConstraints(
                      0, 0, 1, 1, 1.0,0.0
                      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                      new Insets(0, 0, 0, 0), 0, 0));
      JButton b = okButton;
      // When Platform.getLAF() returns 502, Cancel takes column 1 and OK column 3.
      if (Platform.getLAF() == 502)
         b = cancelButton;
      buttonPanel.add(b,
                      new GridBagConstraints(
                      1, 0, 1, 1, 0.0,0.0
                      ,GridBagConstraints.CENTER, GridBagConstraints.NONE,
                      new Insets(0, 0, 6, 6), 0, 0));
      buttonPanel.add(applyButton,
                      new GridBagConstraints(
                      2, 0, 1, 1, 0.0,0.0
                      ,GridBagConstraints.CENTER, GridBagConstraints.NONE,
                      new Insets(0, 0, 6, 6), 0, 0));
      b = cancelButton;
      if (Platform.getLAF() == 502)
         b = okButton;
      buttonPanel.add(b,
                      new GridBagConstraints(
                      3, 0, 1, 1, 0.0,0.0
                      ,GridBagConstraints.CENTER, GridBagConstraints.NONE,
                      new Insets(0, 0, 6, 0), 0, 0));
      buttonPanel.add(new JPanel(),
                      new GridBagConstraints(
                      4, 0, 1, 1, 1.0,0.0
                      ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                      new Insets(0, 0, 0, 0), 0, 0));

      okButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            okButtonAction(e);
         }
      });
      applyButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            applyButtonAction(e);
         }
      });
      cancelButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            cancelButtonAction(e);
         }
      });

      dialogPanel.setBorder(BorderFactory.createEmptyBorder(2,2,0,2));
      dialogPanel.add(propertiesPanel, BorderLayout.CENTER);
      dialogPanel.add(buttonPanel, BorderLayout.SOUTH);

      // Fills the tabs for the screen's current selection before the panel is first shown.
      if (screen != null)
         populateProperties(screen);

      propertiesPanel.setTabPlacement(TAB_PLACEMENT);
   }

   /**
    * Creates a quick editor panel for the most used whiteboard properties,
    * and attached appropriate listeners.
    *
    * @return the quick editors panel
    */
   public JPanel quickEditorsFactory() {
      // Built once and cached; later calls return the same panel. If building throws, the partly
      // built panel is returned from then on.
      if (quickEditorsPanel == null) {
         try {
            quickEditorsPanel = new JPanel(new GridBagLayout());

            GrowableHeightPlaceholder mock = new GrowableHeightPlaceholder();
            quickEditorsPanel.addContainerListener(mock);
            quickEditorsPanel.add(mock,
               new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                  GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

            QuickColorPanel colorPanel = new QuickColorPanel(context);
            quickEditorsPanel.add(colorPanel,
               new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                  GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

            ToolStrokeEditorUI stroke = new ToolStrokeEditorUI();
            stroke.setVisible(false, 6);
            quickEditorsPanel.add(stroke,
                                  new GridBagConstraints(
               2, 0, 1, 1, 0.0,0.0, GridBagConstraints.CENTER,
               GridBagConstraints.NONE, new Insets(0, 6, 0, 0), 0, 0));

            ToolFontEditorUI fonts = new ToolFontEditorUI();
            quickEditorsPanel.add(fonts,
                                  new GridBagConstraints(
               3, 0, 1, 1, 0.0,0.0, GridBagConstraints.CENTER,
               GridBagConstraints.NONE, new Insets(0, 6, 0, 0), 0, 0));

            QuickPointerPanel pointerPanel = new QuickPointerPanel(context);
            quickEditorsPanel.add(pointerPanel,
                                  new GridBagConstraints(
               4, 0, 1, 1, 0.0,0.0, GridBagConstraints.CENTER,
               GridBagConstraints.NONE, new Insets(0, 6, 0, 0), 0, 0));
            // The glue in the last column takes all extra width, so the editors keep to the left.
            quickEditorsPanel.add(Box.createHorizontalGlue(),
                                  new GridBagConstraints(
                                     5, 0, 1, 1, 1.0, 0.0,
                                     GridBagConstraints.CENTER,
                                     GridBagConstraints.HORIZONTAL,
                                     new Insets(0, 0, 0, 0), 0, 0));

            fonts.setContext(context);

            quickEditors.add(colorPanel);
            quickEditors.add(stroke);
            quickEditors.add(fonts);
            quickEditors.add(pointerPanel);
            colorPanel.validateQuickVisibility();
            stroke.validateQuickVisibility();
            fonts.validateQuickVisibility();
            pointerPanel.validateQuickVisibility();
            // Quick editors report to quickTabListener, not to this panel, so their changes apply
            // at once and skip suppressApply and the OK/Apply buttons.
            colorPanel.addTabPropertiesChangeListener(quickTabListener);
            stroke.addTabPropertiesChangeListener(quickTabListener);
            fonts.addTabPropertiesChangeListener(quickTabListener);
            pointerPanel.addTabPropertiesChangeListener(quickTabListener);
         } catch (Exception ex) {
            LogSupport.exception(this, "quickEditorsFactory", ex, true);
         }
      }

      return quickEditorsPanel;
   }

   public void setToolSlipTool(AbstractToolModel tool, boolean isTemplate) {
      // Template tools are ignored unless modifyDefault is set.
      if ((tool == null) || ((isTemplate) && !modifyDefault)) {
         return;
      }
      if (!toolSlipTools.contains(tool)) {
         toolSlipTools.add(tool);
         // Always true here, since a tool was just added to the set.
         setAutoApply = !toolSlipTools.isEmpty();
         addTool(tool);
         setAutoApply(setAutoApply);
      }
   }

   public void unsetToolSlipTool(AbstractToolModel tool) {
      if ((tool != null) && toolSlipTools.contains(tool)) {
         removeTool(tool);
      }
      // Removed from the set even when it was not tracked; auto-apply turns off once the set is
      // empty.
      toolSlipTools.remove(tool);
      setAutoApply(!toolSlipTools.isEmpty());
   }
   
   public void clearToolSlipTools() {
      Iterator iter = toolSlipTools.iterator();
      while (iter.hasNext()) {
         AbstractToolModel tool = (AbstractToolModel)iter.next();
         removeTool(tool);
         // Removing through the iterator keeps it valid while the set is emptied; after the loop
         // the set is empty, so OK and Apply show again.
         iter.remove();
      }
      setAutoApply(!toolSlipTools.isEmpty());
   }
   
   private void setAutoApply(boolean setAutoApply) {
      this.setAutoApply = setAutoApply;
      // OK and Apply are shown exactly when auto-apply is off; they are only touched when the
      // requested state disagrees with what is on screen.
      if (setAutoApply == applyButton.isVisible()) {
         okButton.setVisible(!setAutoApply);
         applyButton.setVisible(!setAutoApply);
      }
   }
   
   /**
    * Populates the panel  based on the selected tool properties
    * for the current screen and keeps references of currently selected tools,
    *  and then sets initial tool properties
    *
    * @param screen the screen for which tool properties will be set, also
    * used to find the current tools
    */
   public void populateProperties(ScreenModel screen) {
      // Only a change of screen drops the tools tracked so far.
      boolean addSelection = screen != this.screen;
      if (this.screen != null) {
         this.screen.removeToolSelectionListener(this);
      }
      if (addSelection) {
         // Walks a copy because removeTool removes entries from tools.
         AbstractToolModel[] toolArray = new AbstractToolModel[tools.size()];
         toolArray = (AbstractToolModel[])tools.toArray(toolArray);
         for (int i = 0; i < toolArray.length; i++) {
            removeTool(toolArray[i]);
         }
      }
      if (screen != null) {
         Iterator iter = screen.getSelectedToolListIterator();
         while (iter.hasNext()) {
            addTool((AbstractToolModel)iter.next());
         }
         screen.addToolSelectionListener(this);
      }
      this.screen = screen;
   }

   /**
    * Inspects tool, and assuming it is a tool, and not a group
    * adds the tool to the list of tracked tools, and adds the attributes
    * for that tool to the properties panel if needed.
    *
    * Care must be taken when adding a group, for group changes must also
    * be tracked to ensure any recursively created groups are included
    * when the tool attributes are notified.
    *
    * @param tool the tool to be added, may be a group.
    */
   private void addTool(AbstractToolModel tool) {
      if (tool instanceof GroupToolModel) {
         // loop through and add all the children
         for (int i = 0; i < tool.getChildCount(); i++) {
            if (tool.getChildAt(i) instanceof AbstractToolModel) {
               addTool((AbstractToolModel) tool.getChildAt(i));
            }
         }
         ((GroupToolModel) tool).addGroupToolChangeListener(this);
      } else {
         // Adding a tool feeds attributes into the editors, and those editors may report changes;
         // those changes must not count as user edits.
         suppressApply++;
         // A changed tool set leaves OK enabled and Apply disabled, so nothing is treated as
         // pending.
         if (!okButton.isEnabled()) {
            okButton.setEnabled(true);
         }
         if (applyButton.isEnabled()) {
            applyButton.setEnabled(false);
         }
         try {
            Iterator attributeIterator = tool.getAttributeList().iterator();
            while (attributeIterator.hasNext()) {
               AbstractAttribute attribute =
                  (AbstractAttribute) attributeIterator.next();
                  // Attributes shown only on activation are left out here; onActivateTool adds
                  // them when the tool becomes active.
                  if (!attribute.isDisplayEditorOnActivation()) {
                     addToPanel(attribute);
               }
            }
            // The tool is tracked only after all its attributes went in; if one throws, the tool
            // stays untracked and removeTool will skip it.
            tools.add(tool);
         } catch (Exception ex) {
            LogSupport.exception(this, "addTool", ex, true);
         }
         suppressApply--;
      }

   }

   /**
    * Inspects tool, and assuming it is a tool, and not a group
    * removes the tool to the list of tracked tools, and removes the attributes
    * for that tool from the properties panel if needed.
    *
    * Care must be taken when removing a group, for group changes must also
    * be tracked to ensure any recursively removed groups are included
    * when the tool attributes are notified.
    *
    * @param tool the tool to be removed, may be a group.
    */
   private void removeTool(AbstractToolModel tool) {
      if (tool instanceof GroupToolModel) {
         ((GroupToolModel) tool).removeGroupToolChangeListener(this);
         // loop through and remove all the children
         for (int i = 0; i < tool.getChildCount(); i++) {
            removeTool((AbstractToolModel) tool.getChildAt(i));
         }
      } else {
         // Attributes used only while the tool is active stay on the panel; onDeActivateTool
         // removes those.
         List activeOnlyAttributes = tool.getActiveAttributes();
         suppressApply++;
         if (!okButton.isEnabled()) {
            okButton.setEnabled(true);
         }
         if (applyButton.isEnabled()) {
            applyButton.setEnabled(false);
         }
         try {
            // remove returns false for a tool that was never tracked, so its attributes are not
            // removed a second time.
            if (tools.remove(tool)) {
               Iterator attributeIterator = tool.getAttributeList().iterator();
               while (attributeIterator.hasNext()) {
                  AbstractAttribute attribute =
                     (AbstractAttribute) attributeIterator.next();
                     // only remove the attribute if the tool does not use it while active.
                     if (!activeOnlyAttributes.contains(attribute)) {
                        removeFromPanel(attribute);
                  }
               }
            }
         } catch (Exception ex) {
            LogSupport.exception(this, "removeTool", ex, true);
         }
         suppressApply--;
      }

   }

   /**
    *
    * To protect againstGroup substructure being altered while a tool is selected,
    * each group added change should be tracked to ensure no recursive substructure
    * results from adding a group when processing attributes.
    *
    * @param e the event to inspect.
    */
   public void groupToolAdded(GroupToolChangeEvent e) {
      GroupToolModel grp = (GroupToolModel) e.getSource();
      WBNode node = e.getTool();

      // if node is a WhiteboardTool, add it recursively

      if (node instanceof AbstractToolModel) {
         // An already tracked node is skipped so its attributes are not counted twice.
         if (!tools.contains(node)) {
            addTool((AbstractToolModel) node);
         }
      }

   }

   /**
    * To protect against GroupSubstructure being altered while a tool is selected,
    * each group removal should be tracked to ensure no recursive substructure
    * exists and tool attributes have been adequately depreciated for all
    * attributes.
    *
    * @param e the event to inspect.
    */
   public void groupToolRemoved(GroupToolChangeEvent e) {
      WBNode node = e.getTool();

      // if node is a WhiteboardTool, Remove it recursively
      if (node instanceof AbstractToolModel) {
         if (tools.contains(node)) {
            removeTool((AbstractToolModel) node);
         }
      }

   }

   /**
    * Add attributes to the correct tab and correct area for a tool snapin.
    *
    * @param attribute the tool attribute to use.
    */
   private void addToPanel(AbstractAttribute attribute) {
      if (attribute.getPanelKey() != null &&
               attribute.getEditorUI() != null) {
         if (attribute.needsEditor()) {
            int tabIndex;
            TabPanel tabPanel = (TabPanel) tabMap.get(attribute.getPanelKey());
            ContentPanel housing;
            if (tabPanel == null) {
               tabPanel = new TabPanel(attribute);
               tabMap.put(attribute.getPanelKey(), tabPanel);
               housing = new ContentPanel();
               // Finds the first tab whose title sorts after the new name, keeping tabs in title
               // order with equal titles after existing ones; with "Fill" and "Text" present,
               // "Line" gets index 1.
               for (tabIndex = 0; tabIndex < propertiesPanel.getTabCount() &&
                        propertiesPanel.getTitleAt(tabIndex).compareTo(attribute.
                        getTabName()) <= 0; tabIndex++) {
               }
               propertiesPanel.insertTab(attribute.getTabName(),
                                         attribute.getTabIcon(), housing,
                                         attribute.getTabToolTip(), tabIndex);
            } else {
               // An existing tab for this panel key is looked up by tab name, so attributes
               // sharing a panel key must also share a tab name.
               tabIndex = propertiesPanel.indexOfTab(attribute.getTabName());
               housing = (ContentPanel) (propertiesPanel.
                                         getComponentAt(tabIndex));
            }
            // A snapin is added to the tab only when the first attribute with this display name
            // created its editor; later attributes with the same display name share it.
            if (tabPanel.addAttribute(attribute)) {
               housing.addSnapin(tabPanel.getPanel(attribute));
               owner.pack();
               repaint();
            }
            // A tab enabled again is selected only when the current selection is disabled, so the
            // user's choice is kept otherwise.
            if (!tabPanel.isEmpty() && !propertiesPanel.isEnabledAt(tabIndex)) {
               propertiesPanel.setEnabledAt(tabIndex, !tabPanel.isEmpty());
               int oldIndex = propertiesPanel.getSelectedIndex();
               if (!propertiesPanel.isEnabledAt(oldIndex)) {
                  propertiesPanel.setSelectedIndex(tabIndex);
               }
            }
         }
         // Quick editors get the attribute even when needsEditor is false.
         quickEditorsAddAttribute(attribute);
      }

   }

   private void quickEditorsAddAttribute(AbstractAttribute attribute) {
      // process quickEditors
      Iterator iter = quickEditors.iterator();
      while (iter.hasNext()) {
         Object object = iter.next();
         if (object instanceof QuickEditorInterface) {
            ((QuickEditorInterface) object).addQuickAttribute(attribute,
                     this);

         }
      }
   }

   /**
    * Remove attributes from the correct tab and correct area for a tool snapin.
    *
    * @param attribute the tool attribute to use.
    */
   private void removeFromPanel(AbstractAttribute attribute) {
      if (attribute.getPanelKey() == null) return;
      // Quick editors drop the attribute before the tab is changed.
      quickEditorsRemoveAttribute(attribute);
      TabPanel tabPanel = (TabPanel) tabMap.get(attribute.getPanelKey());
      if (tabPanel != null) {
         int tabIndex = propertiesPanel.indexOfTab(attribute.
               getTabName());
         JPanel snapin = tabPanel.getPanel(attribute);
         if (snapin != null) {
            if (tabPanel.removeAttribute(attribute)) {
               ContentPanel housing = (ContentPanel) propertiesPanel.
                                      getComponentAt(tabIndex);
                  housing.removeSnapin(snapin);
               // The tab and its map entry go away only when its last snapin has been taken off.
               if (housing.isEmpty()) {
                  propertiesPanel.removeTabAt(tabIndex);
                  tabMap.remove(attribute.getPanelKey());
                  revalidate();
               }
            }
         }
         // A tab left without attributes is disabled and the selection moves to the first tab
         // still enabled, if any.
         if (tabPanel.isEmpty() && propertiesPanel.isEnabledAt(tabIndex)) {
            propertiesPanel.setEnabledAt(tabIndex, false);
            // look for any enabled tabs
            for (int i = 0; i < propertiesPanel.getTabCount(); i++) {
               if (propertiesPanel.isEnabledAt(i)) {
                  propertiesPanel.setSelectedIndex(i);
                  return;
               }
            }

         }

      }

   }

   private void quickEditorsRemoveAttribute(AbstractAttribute attribute) {
      // process quickEditors
      Iterator iter = quickEditors.iterator();
      while (iter.hasNext()) {
         Object object = iter.next();
         if (object instanceof QuickEditorInterface) {
            ((QuickEditorInterface) object).removeQuickAttribute(attribute);

         }
      }
   }

   /**
    * Verifies the validity of the snapins fields, and if valid commits the
    * required changes to the snapins and the currently selected group.
    *
    * @return a value indicating if the apply was valid or a failure.
    */
   private boolean applyChanges() {
      boolean error = false;
      // Every snapin is validated before any is applied, so an invalid one stops all of them; each
      // invalid snapin shows its own error dialog.
      Iterator iter = snapins.iterator();
      while (iter.hasNext()) {
         AttributeEditorInterface ui = (AttributeEditorInterface) iter.next();
         if (!ui.isApplyValid()) {
            ModalDialog.showMessageDialog(this,
               i18n.getString(StringsProperties.TOOLPROPERTIESDIALOG_SNAPINERROR,
                  ui.getDisplayName(), ui.getTabName()),
               i18n.getString(StringsProperties.TOOLPROPERTIESDIALOG_SNAPINERRORTITLE),
               JOptionPane.ERROR_MESSAGE);
            error = true;
         }
      }
      if (!error) {
         if (!okButton.isEnabled()) {
            okButton.setEnabled(true);
         }
         if (applyButton.isEnabled()) {
            applyButton.setEnabled(false);
         }
         iter = snapins.iterator();
         evaluating = true;
         while (iter.hasNext()) {
            ((AttributeEditorInterface) iter.next()).applyChanges();
         }
         evaluating = false;

         // Editors are evaluated again after applying so they show the values now in effect.
         evaluateAttributes();
      }

      return !error;
   }


   /**
    * Apply the changes from this quickElement, and then all
    * other elements must be evaluated.
    *
    * @param ui A quickEditor with changes to apply.
    */
   private void processQuickChange(AbstractToolEditorUI ui) {
      // An invalid quick change is not applied, but all editors are still evaluated and focus goes
      // back to the whiteboard.
      if (ui.isApplyValid()) {
         ui.applyChanges();
      }
      evaluateAttributes();
      context.getController().requestFocus();
   }


   /**
    * Evaluate the whole panel, unless a quick change is being processed.
    *
    * @param ui the ui evaluated.
    */
   public void onEvaluate(AbstractToolEditorUI ui) {
      if (!evaluating) {
         evaluateAttributes();
      }
   }

   public void onAttributeChange(AbstractAttribute attribute) {
      if (!evaluating) {
         evaluateAttributes();
      }
   }

   /**
    * Evaluate attributes in all UIs
    */
   public void evaluateAttributes() {
      Iterator iter = snapins.iterator();
      while (iter.hasNext()) {
         ((AttributeEditorInterface)iter.next()).evaluateAttributes();
      }
      iter = quickEditors.iterator();
      while (iter.hasNext()) {
         ((AttributeEditorInterface)iter.next()).evaluateAttributes();
      }
   }


   /**
    * The action handler for this class's OK button. This method applies this
    * class's changes and closes the dialog.
    *
    * @param e the ActionEvent to handle
    */
   private void okButtonAction(ActionEvent e) {
      // The dialog closes only when applyChanges succeeded.
      if (applyChanges()) {
         exitDialog();
      }
   }

   /**
    * The action handler for this class's Apply button. This method applies
    * this class's changes.
    *
    * @param e the ActionEvent to handle
    */
   private void applyButtonAction(ActionEvent e) {
      applyChanges();
   }

   /**
    * The action handler for this class's Cancel button. This method closes the
    * dialog without applying any changes.
    *
    * @param e the ActionEvent to handle
    */
   private void cancelButtonAction(ActionEvent e) {
      exitDialog();
   }

   /**
    * The exit method performs any after exit procedures currently the current
    * implementation just makes the dialog invisible.
    */
   private void exitDialog() {
      owner.setVisible(false);
   }

   /**
    * Enables the ok and apply buttons in the dialog if needed.
    *
    * @param ui the user interface presenting the change.
    */
   public void onTabPropertiesChange(AbstractToolEditorUI ui) {
      if (suppressApply == 0) {
         // With auto-apply on, every editor change is applied at once; otherwise the change only
         // enables OK and Apply so the user can commit it.
         if (setAutoApply) {
            applyChanges();
         } else {
            if (!okButton.isEnabled()) {
               okButton.setEnabled(true);
            }
            if (!applyButton.isEnabled()) {
               applyButton.setEnabled(true);
            }
         }
      }
      // Focus goes back to the whiteboard controller even when suppressApply blocks the change.
      context.getController().requestFocus();
   }

   /**
    * Adds attributes to the tool set, and displays a subset of this tools
    * attributes in the properties panel.
    *
    * @param tool the whiteboard tool changed
    */
   public void onSelectTool(AbstractToolModel tool) {
      addTool(tool);
   }

   /**
    * Removes the tool from the tool set, and hides a subset of this tools
    * attributes in the properties panel if possible.
    *
    * @param tool the whiteboard tool changed
    */
   public void onDeSelectTool(AbstractToolModel tool) {
      removeTool(tool);
   }

   class ContentPanel extends JPanel {

      /**
       * Snapins stack at the top; the filler in CENTER takes the extra height so they don't
       * stretch.
       */
      JPanel topPanel = new JPanel(new VerticalFlowLayout(5, 3, 1));
      JPanel fillerPanel = new JPanel();
      /**
       * Counts snapins so the tab can be removed once the last one is gone.
       */
      int snapinCount = 0;

      public ContentPanel() {
         setLayout(new BorderLayout());
         add(topPanel, BorderLayout.NORTH);
         add(fillerPanel, BorderLayout.CENTER);

      }

      public void addSnapin(JPanel panel) {
         topPanel.add(panel);
         snapinCount += 1;
      }

      public void removeSnapin(JPanel panel) {
         topPanel.remove(panel);
         snapinCount -= 1;
      }

      public boolean isEmpty() {
         return snapinCount == 0;
      }
   }

   class TabPanel {
      /**
       * Keyed by display name: one editor per display name in this tab.
       */
      HashMap attributeMap = new HashMap();
      /**
       * Counts attributes added, not editors; two attributes with one display name count 2, and
       * the tab is empty only when all have been removed.
       */
      int enabledUIs = 0;

      public TabPanel(AbstractAttribute attribute) {
      }

      public JPanel getPanel(AbstractAttribute attribute) {
         return (JPanel) (attributeMap.get(attribute.getDisplayName()));
      }

      public boolean addAttribute(AbstractAttribute attribute) {
         boolean instanceCreated = false;
         AttributeEditorInterface ui =
            (AttributeEditorInterface) attributeMap.get(attribute.
                  getDisplayName());
         if (ui == null) {
            ui = attribute.getEditorUI().newInstance();
            attributeMap.put(attribute.getDisplayName(), ui);
            instanceCreated = true;
            snapins.add(ui);
            ui.addTabPropertiesChangeListener(ToolPropertiesPanel.this);
            if (ui.getBorder() instanceof TitledBorder) {
               ( (TitledBorder) (ui.getBorder())).setTitle(attribute.
                        getDisplayName());
            }
         }
         ui.addAttribute(attribute);
         enabledUIs += 1;
         return instanceCreated;
      }

      public boolean removeAttribute(AbstractAttribute attribute) {
         AttributeEditorInterface ui =
            (AttributeEditorInterface) attributeMap.get(attribute.
                  getDisplayName());
         if (ui == null) {
            LogSupport.error(this, "removeAttribute",
                             "no ui for: " + attribute);
         }
         if (ui != null) {
            if (ui.removeAttribute(attribute)) {
               ;
         }
         }
         enabledUIs -= 1;
         // True only when no editor is registered under this display name any more.
         return !attributeMap.containsKey(attribute.getDisplayName());
      }

      public boolean isEmpty() { return enabledUIs == 0; }
   }

   public AbstractToolEditorUI getQuickEditor(String className) {
      Class cl = null;
      try {
         cl = Class.forName(className);
      } catch (Exception ex) {
         LogSupport.exception(this, "Looking for Quick Editor: " +
            className, ex, true);
         return null;
      }
      AbstractToolEditorUI editor = null;
      Iterator it = quickEditors.iterator();
      while (it.hasNext()) {
         AbstractToolEditorUI checkEditor =
            (AbstractToolEditorUI)it.next();
         // Exact class match; a subclass of the named class does not match. An unknown class name
         // is logged and gives null, as does a class with no quick editor.
         if (checkEditor.getClass() == cl) {
            editor = checkEditor;
            break;
         }
      }
      return editor;
   }

   private TabPropertiesChangeListener quickTabListener =
      new TabPropertiesChangeListener() {
         public void onTabPropertiesChange(AbstractToolEditorUI ui) {
            // The flag makes this quick change do one evaluation pass instead of one per nested
            // notification.
            evaluating = true;
            processQuickChange(ui);
            evaluating = false;
         }
         public void onEvaluate(AbstractToolEditorUI ui) {
            ToolPropertiesPanel.this.onEvaluate(ui);
         }
   };

   /**
    * Adds attributes shown only while the tool is active, which addTool left out.
    */
   public void onActivateTool(AbstractToolModel tool) {
      try {
         Iterator attributeIterator = tool.getActiveAttributes().iterator();
         while (attributeIterator.hasNext()) {
            AbstractAttribute attribute = (AbstractAttribute) attributeIterator.next();
            addToPanel(attribute);
         }
      } catch (Exception ex) {
         LogSupport.exception(this, "onActivateTool", ex, true);
      }


   }

   /**
    * Removes the active-only attributes that removeTool leaves in place.
    */
   public void onDeActivateTool(AbstractToolModel tool) {
      try {
         Iterator attributeIterator = tool.getActiveAttributes().iterator();
         while (attributeIterator.hasNext()) {
            AbstractAttribute attribute = (AbstractAttribute) attributeIterator.
               next();
            removeFromPanel(attribute);
         }
      } catch (Exception ex) {
         LogSupport.exception(this, "onDeActivateTool", ex, true);
      }
   }
}
