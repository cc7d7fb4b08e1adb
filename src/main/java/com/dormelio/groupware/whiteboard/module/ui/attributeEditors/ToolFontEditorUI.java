/*
 * A Swing panel for editing font family, size and bold, italic and underline across a set of font
 * attributes that may disagree. evaluateAttributes reduces the held attributes to one shared name
 * and size (or a mixed placeholder) plus per-style counts, and pushes them into the controls while
 * the evaluating flag is set. User edits go through item, key and focus listeners, which set
 * haveChanges and fire a tab properties change. applyChanges then calls updateFont, which writes a
 * new font only to attributes whose values differ. setContext must run first, because it builds
 * the controls; quick attributes are ref-counted per tab name to drive enablement and visibility.
 */
package com.dormelio.groupware.whiteboard.module.ui.attributeEditors;

import com.dormelio.groupware.whiteboard.CompatibleFont;
import com.dormelio.groupware.whiteboard.WhiteboardConfig;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.attributes.AttributeEditorInterface;
import com.dormelio.groupware.whiteboard.attributes.AttributeSetEvent;
import com.dormelio.groupware.whiteboard.attributes.ToolFontInterface;
import com.dormelio.groupware.whiteboard.module.ui.menu.QuickEditorInterface;
import com.dormelio.groupware.whiteboard.module.ui.menu.ToolPropertiesPanel;
import com.dormelio.gui.FontUtils;
import com.dormelio.gui.ModalDialog;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.ComboBoxEditor;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.EventListenerList;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

public class ToolFontEditorUI extends AbstractToolEditorUI implements KeyListener, QuickEditorInterface
{
   /**
    * Shared by all instances; supplies the style button icons and the strings for the bad-size
    * dialog.
    */
   private static I18n i18n = I18n.create(new Object()
   {
   });

   /**
    * Loaded on the first initialize call and then reused by every later instance.
    */
   private static String[] fontFamilyNames;
   /**
    * Top entry of the font combo, meaning the fonts differ; when it is selected, updateFont keeps
    * each attribute's own font name.
    */
   private static final String MULTI_FONT = "";
   /**
    * Top entry of the size combo with the same meaning for sizes; if the editor text matches it,
    * the size is not parsed.
    */
   private static final String MULTI_SIZE = "";

   private Icon boldIcon;
   private Icon italicIcon;
   private Icon underlineIcon;

   private JComboBox fontCombo = new JComboBox();
   private JComboBox sizeCombo = new JComboBox();
   private JToggleButton boldButton = new JToggleButton();
   private JToggleButton italicButton = new JToggleButton();
   private JToggleButton underlineButton = new JToggleButton();
   private JTextField sizeEditor = new JTextField();

   private JPanel sizeStylePanel = new JPanel(new FlowLayout());

   /**
    * The first attribute ever added; getTabName and getDisplayName read from it, and
    * removeAttribute does not replace it.
    */
   private AbstractAttribute attribute = null;
   /**
    * Every element is cast to ToolFontInterface in evaluateAttributes and updateFont, so every
    * element must implement it. Being a set, it ignores an attribute added twice.
    */
   private HashSet attributes = new HashSet();

   private String commonFontName = MULTI_FONT;
   /**
    * Stays positive while all sizes agree, becomes -1 once they differ, and is 0 when there are no
    * attributes.
    */
   private int commonFontSize = -1;
   /**
    * Number of attributes that have the style; a user toggle resets the count to 0 so updateFont
    * applies the button to all attributes.
    */
   private int boldCount = 0;
   private int italicCount = 0;
   private int underlineCount = 0;

   private int plainCount = 0;
   /**
    * Set by a user toggle of the matching button; together with a zero count it makes updateFont
    * apply that button's state to every attribute.
    */
   private boolean setBold = false;
   private boolean setItalic = false;
   private boolean setUnderline = false;
   /**
    * Result of the last size check, returned by isApplyValid.
    */
   private boolean sizeIsValid = true;

   private int commonStyle = Font.BOLD;
   /**
    * Gray outline marking a style that only some attributes have; identity comparison with it
    * tells whether a button is currently in that mixed state.
    */
   private Border indeterminateBorder = LineBorder.createGrayLineBorder();
   private Border normalBorder = null;
   /**
    * True while controls are set from code, so the item listeners do not record those changes as
    * user edits.
    */
   private boolean evaluating = false;

   private WhiteboardContext context;

   /*
    * Reference counts of the quick editor font attributes, keyed by tab name.
    * The editor is only enabled while all of them come from a single tab,
    * so fonts are never changed for mixed tab content.
    */
   private HashMap fontSources = new HashMap();

   /**
    * Set by user edits and cleared by applyChanges, so updateFont only runs after something was
    * changed.
    */
   private boolean haveChanges = false;

   public ToolFontEditorUI()
   {
      super();
   }

   /**
    * Builds the controls; exceptions are logged rather than thrown, so a failure leaves a
    * partially built panel.
    */
   public void setContext(WhiteboardContext context)
   {
      this.context = context;

      try
      {
         initialize();
      }
      catch (Exception ex)
      {
         LogSupport.exception(this, "setContext", ex, true);
      }
   }

   private void initialize()
   {
      sizeCombo.setEditable(true);
      sizeCombo.setFocusable(false);
      // At this point both combos are still empty.
      fontCombo.setSelectedItem(MULTI_FONT);
      sizeCombo.setSelectedItem(MULTI_SIZE);
      fontCombo.setFocusable(false);

      if (fontFamilyNames == null)
      {
         fontFamilyNames = FontUtils.getFontNames();
      }

      fontCombo.addItem(MULTI_FONT);

      for (int i = 0; i < fontFamilyNames.length; i++)
      {
         fontCombo.addItem(fontFamilyNames[i]);
      }

      try
      {
         boldIcon = i18n.getIcon("ToolFontEditorUI.boldIcon");
         italicIcon = i18n.getIcon("ToolFontEditorUI.italicIcon");
         underlineIcon = i18n.getIcon("ToolFontEditorUI.underlineIcon");
      }
      catch (Exception ex)
      {
         LogSupport.exception(this, "initialize", ex, true);
      }

      sizeCombo.addItem(MULTI_SIZE);

      // Size list: 8 to 20 in steps of 1 (13 entries), 22 to 48 in steps of 2 (14 entries), then
      // 50 to 74 in steps of 4, because 78 exceeds the bound of 76.
      for (int i = 8; i <= 20; i++)
      {
         sizeCombo.addItem(Integer.toString(i));
      }

      for (int i = 22; i <= 48; i += 2)
      {
         sizeCombo.addItem(Integer.toString(i));
      }

      for (int i = 50; i <= 76; i += 4)
      {
         sizeCombo.addItem(Integer.toString(i));
      }

      Dimension ps = sizeCombo.getPreferredSize();
      // Only the width is fixed at 55; the height still comes from the look and feel.
      sizeCombo.setPreferredSize(new Dimension(55, ps.height));

      italicButton.setIcon(italicIcon);
      italicButton.setPreferredSize(new Dimension(20, 20));
      italicButton.setFocusable(false);
      boldButton.setIcon(boldIcon);
      boldButton.setPreferredSize(new Dimension(20, 20));
      boldButton.setFocusable(false);
      underlineButton.setIcon(underlineIcon);
      underlineButton.setPreferredSize(new Dimension(20, 20));
      underlineButton.setFocusable(false);

      // Captured before any border is changed, then restored to all three buttons whenever they
      // leave the mixed state.
      normalBorder = boldButton.getBorder();

      // Shows the border and fill while the mouse is over an enabled, unselected button. The
      // current mixed-state border is passed through, so hovering does not clear it.
      MouseListener rollOverMouseListener = new MouseAdapter()
      {
         @Override
         public void mouseEntered(MouseEvent e)
         {
            AbstractButton button = (AbstractButton) e.getSource();
            if (button.isEnabled() && !button.isSelected())
            {
               setButtonBorder(button, true,
                     button.getBorder() == indeterminateBorder);
            }
         }

         @Override
         public void mouseExited(MouseEvent e)
         {
            AbstractButton button = (AbstractButton) e.getSource();
            if (!button.isSelected())
            {
               setButtonBorder(button, false,
                     button.getBorder() == indeterminateBorder);
            }
         }
      };

      italicButton.addMouseListener(rollOverMouseListener);
      boldButton.addMouseListener(rollOverMouseListener);
      underlineButton.addMouseListener(rollOverMouseListener);
      setLayout(new GridBagLayout());

      add(fontCombo
            , new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0
                  , GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL
                  , new Insets(0, 0, 0, 0), 0, 0));
      // sizeStylePanel uses FlowLayout, so the size combo and the three buttons appear in the
      // order they are added.
      sizeStylePanel.add(sizeCombo
            , new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0
                  , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
                  , new Insets(0, 0, 0, 0), 0, 0));
      sizeStylePanel.add(boldButton
            , new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                  , GridBagConstraints.EAST, GridBagConstraints.NONE
                  , new Insets(0, 0, 0, 0), 0, 0));
      sizeStylePanel.add(italicButton
            , new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
                  , GridBagConstraints.EAST, GridBagConstraints.NONE
                  , new Insets(0, 0, 0, 0), 0, 0));
      sizeStylePanel.add(underlineButton
            , new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0
                  , GridBagConstraints.EAST, GridBagConstraints.NONE
                  , new Insets(0, 0, 0, 0), 0, 0));
      add(sizeStylePanel
            , new GridBagConstraints(3, 0, 3, 1, 1.0, 0.0
                  , GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL
                  , new Insets(0, 0, 0, 0), 0, 0));

      fontCombo.addItemListener(new ItemListener()
      {
         public void itemStateChanged(ItemEvent e)
         {
            fontCombo_itemStateChanged(e);
         }
      });

      sizeCombo.addItemListener(new ItemListener()
      {
         public void itemStateChanged(ItemEvent e)
         {
            sizeCombo_itemStateChanged(e);
         }
      });

      italicButton.addItemListener(new ItemListener()
      {
         public void itemStateChanged(ItemEvent e)
         {
            italicButton_itemStateChanged(e);
         }
      });

      boldButton.addItemListener(new ItemListener()
      {
         public void itemStateChanged(ItemEvent e)
         {
            boldButton_itemStateChanged(e);
         }
      });

      underlineButton.addItemListener(new ItemListener()
      {
         public void itemStateChanged(ItemEvent e)
         {
            underlineButton_itemStateChanged(e);
         }
      });

      // With the custom editor, typed sizes live in sizeEditor. Pressing Enter or moving focus
      // away validates them through keyReleased and the focus listener.
      sizeCombo.setEditor(new SizeEntryEditor());
      sizeEditor.addKeyListener(this);
      sizeEditor.addFocusListener(sizeFocusListener);
   }

   /**
    * Builds a fresh, fully initialized editor that shares this editor's context but none of its
    * attributes.
    */
   public AttributeEditorInterface newInstance()
   {
      ToolFontEditorUI ui = new ToolFontEditorUI();
      ui.setContext(context);
      return ui;
   }

   /**
    * Re-evaluates after every addition, so the controls always reflect the whole set.
    */
   public void addAttribute(AbstractAttribute attribute)
   {
      if (this.attribute == null)
      {
         this.attribute = attribute;
      }

      attributes.add(attribute);
      evaluateAttributes();
   }

   /**
    * Returns true once no attributes remain, telling the caller the editor holds nothing.
    */
   public boolean removeAttribute(AbstractAttribute attribute)
   {
      attributes.remove(attribute);
      evaluateAttributes();

      return attributes.isEmpty();
   }

   /**
    * Accepts only quick attributes that implement ToolFontInterface. Example: two attributes from
    * tab A give {A:2}, so the editor is enabled; one more from tab B gives two keys, so it stays
    * visible but is disabled.
    */
   public void addQuickAttribute(AbstractAttribute attribute, ToolPropertiesPanel panel)
   {
      if (attribute.isQuickAttribute() && attribute instanceof ToolFontInterface)
      {
         String attributeGroup = attribute.getTabName();

         RefCount refCount = (RefCount) fontSources.get(attributeGroup);
         if (refCount == null)
         {
            refCount = new RefCount();
            fontSources.put(attributeGroup, refCount);
         }

         refCount.addRef();
         addAttribute(attribute);
         evaluateAttributes();
         validateQuickVisibility();
      }
   }

   /**
    * Ignores attributes whose tab was never counted; the tab's entry is dropped when its count
    * reaches zero.
    */
   public void removeQuickAttribute(AbstractAttribute attribute)
   {
      if (attribute.isQuickAttribute() && attribute instanceof ToolFontInterface)
      {
         String attributeGroup = attribute.getTabName();

         RefCount refCount = (RefCount) fontSources.get(attributeGroup);
         if (refCount == null)
         {
            return;
         }

         refCount.removeRef();

         if (refCount.isEmpty())
         {
            fontSources.remove(attributeGroup);
         }

         removeAttribute(attribute);
         validateQuickVisibility();
         evaluateAttributes();
      }
   }

   /**
    * Enabled only when exactly one tab supplies fonts, and visible when at least one does; each
    * property is set only when it would change.
    */
   public void validateQuickVisibility()
   {
      if ((fontSources.size() == 1) != isEnabled())
      {
         setEnabled(fontSources.size() == 1);
      }

      if ((fontSources.size() > 0) != isVisible())
      {
         setVisible(fontSources.size() > 0);
      }
   }

   /**
    * Evaluates the common settings for all ToolFontInterface objects to give
    * a set of defaults for the editor. In the case where the toolFont
    * objects have different settings, the following rules are applied:
    *   * fontName = MULTI_FONT or one of the fonts.
    *   * fontSize = MULTI_SIZE or one of the sizes.
    *
    * For styles, the number of objects having each style is kept. When
    * applyChanges() is called, a style button's state is applied to all
    * objects if the user toggled it or if every object already had that
    * style; otherwise bold and italic are left unchanged.
    */
   public void evaluateAttributes()
   {
      ToolFontInterface toolFont;
      // The first attribute seeds the common name, size and counts; every later one can only turn
      // them into the mixed values.
      boolean initialize = true;

      evaluating = true;
      // Reset before the loop so that an empty set yields size 0, which shows MULTI_SIZE.
      commonFontSize = 0;
      commonFontName = MULTI_FONT;

      for (Iterator iter = attributes.iterator(); iter.hasNext();)
      {
         toolFont = (ToolFontInterface) iter.next();

         if (initialize)
         {
            commonFontName = toolFont.getFontName();
            commonFontSize = toolFont.getFontSize();
            boldCount = 0;
            plainCount = 0;
            italicCount = 0;
            underlineCount = 0;
            initialize = false;
         }
         else
         {
            if (!toolFont.getFontName().equals(commonFontName))
            {
               commonFontName = MULTI_FONT;
            }

            // Example: sizes 12, 12 and 14 give 12, then 12, then -1.
            if (toolFont.getFontSize() != commonFontSize)
            {
               commonFontSize = -1;
            }
         }

         // Bold and italic are tested as bits, so a BOLD|ITALIC font counts toward both;
         // plainCount counts only fonts with no style bits at all.
         if ((toolFont.getFontStyle() & Font.BOLD) != 0)
         {
            boldCount++;
         }

         if (toolFont.getFontStyle() == Font.PLAIN)
         {
            plainCount++;
         }

         if ((toolFont.getFontStyle() & Font.ITALIC) != 0)
         {
            italicCount++;
         }

         if (toolFont.isUnderline())
         {
            underlineCount++;
         }
      }

      if (!commonFontName.equals(fontCombo.getSelectedItem()))
      {
         fontCombo.setSelectedItem(commonFontName);
      }

      if (commonFontSize > 0)
      {
         String fontSize = Integer.toString(commonFontSize);
         if (!fontSize.equals(sizeCombo.getSelectedItem()))
         {
            sizeCombo.setSelectedItem(fontSize);
         }
      }
      else if (sizeCombo.getSelectedItem() != MULTI_SIZE)
      {
         sizeCombo.setSelectedItem(MULTI_SIZE);
      }

      // Example: with 3 attributes and boldCount 2, the button gets the mixed border and keeps its
      // selected state. With 0 or 3, the selection follows whether all are bold.
      if (boldCount != attributes.size() && boldCount > 0)
      {
         setButtonBorder(boldButton, false, true);
      }
      else
      {
         if (boldButton.isSelected() != (boldCount == attributes.size()))
         {
            boldButton.setSelected(boldCount == attributes.size());
         }

         setButtonBorder(boldButton, false, false);
      }

      if (italicCount != attributes.size() && italicCount > 0)
      {
         setButtonBorder(italicButton, false, true);
      }
      else
      {
         if (italicButton.isSelected() != (italicCount == attributes.size()))
         {
            italicButton.setSelected(italicCount == attributes.size());
         }

         setButtonBorder(italicButton, false, false);
      }

      if (underlineCount != attributes.size() && underlineCount > 0)
      {
         setButtonBorder(underlineButton, false, true);
      }
      else
      {
         if (underlineButton.isSelected() != (underlineCount == attributes.size()))
         {
            underlineButton.setSelected(underlineCount == attributes.size());
         }

         setButtonBorder(underlineButton, false, false);
      }

      // All five controls are enabled together, and only when that differs from the combo's
      // current state.
      if (fontCombo.isEnabled() == attributes.isEmpty())
      {
         fontCombo.setEnabled(!attributes.isEmpty());
         sizeCombo.setEnabled(!attributes.isEmpty());
         boldButton.setEnabled(!attributes.isEmpty());
         italicButton.setEnabled(!attributes.isEmpty());
         underlineButton.setEnabled(!attributes.isEmpty());
      }

      evaluating = false;
   }

   /**
    * Ignores changes made by evaluateAttributes; user changes mark the editor dirty and notify
    * listeners.
    */
   private void fontCombo_itemStateChanged(ItemEvent e)
   {
      if (!evaluating)
      {
         haveChanges = true;
         fireTabPropertiesChange(this);
      }
   }

   private void sizeCombo_itemStateChanged(ItemEvent e)
   {
      if (!evaluating)
      {
         haveChanges = true;
         fireTabPropertiesChange(this);
      }
   }

   /**
    * Zeroing boldCount with setBold set makes updateFont apply the button's state to every
    * attribute. The current border is passed through, so a mixed outline stays until the next
    * evaluation.
    */
   private void boldButton_itemStateChanged(ItemEvent e)
   {
      if (!evaluating)
      {
         haveChanges = true;
         setBold = true;
         boldCount = 0;
         setButtonBorder(boldButton, false, (boldButton.getBorder() == indeterminateBorder));
         fireTabPropertiesChange(this);
      }
   }

   private void italicButton_itemStateChanged(ItemEvent e)
   {
      if (!evaluating)
      {
         haveChanges = true;
         setItalic = true;
         italicCount = 0;
         setButtonBorder(italicButton, false, (italicButton.getBorder() == indeterminateBorder));
         fireTabPropertiesChange(this);
      }
   }

   private void underlineButton_itemStateChanged(ItemEvent e)
   {
      if (!evaluating)
      {
         haveChanges = true;
         setUnderline = true;
         underlineCount = 0;
         setButtonBorder(underlineButton, false, (underlineButton.getBorder() == indeterminateBorder));
         fireTabPropertiesChange(this);
      }
   }

   /**
    * The mixed state draws the gray outline with no fill. Otherwise the normal border is used,
    * painted and filled only while hovering or selected.
    */
   private void setButtonBorder(AbstractButton button, boolean hovering, boolean indeterminate)
   {
      if (indeterminate)
      {
         if (button.getBorder() != indeterminateBorder)
         {
            button.setBorder(indeterminateBorder);
         }
         button.setBorderPainted(true);
         button.setContentAreaFilled(false);
      }
      else
      {
         if (button.getBorder() != normalBorder)
         {
            button.setBorder(normalBorder);
         }

         if (hovering || button.isSelected())
         {
            button.setBorderPainted(true);
            button.setContentAreaFilled(true);
         }
         else
         {
            button.setBorderPainted(false);
            button.setContentAreaFilled(false);
         }
      }
   }

   /**
    * Responsible for applying the current setting of the editor to all the
    * attributes being handled by the editor.
    */
   public void applyChanges()
   {
      if (haveChanges && !evaluating)
      {
         haveChanges = false;
         updateFont();
      }
   }

   /**
    * Reflects the last size check only; updateFont still clamps accepted values.
    */
   public boolean isApplyValid()
   {
      return sizeIsValid;
   }

   public void keyTyped(KeyEvent e)
   {
   }

   public void keyPressed(KeyEvent e)
   {
   }

   /**
    * Processes the size value when the RETURN key is released in the
    * sizeCombo editor.
    */
   public void keyReleased(KeyEvent e)
   {
      if (e.getSource() == sizeEditor && e.getKeyCode() == KeyEvent.VK_ENTER)
      {
         processSizeValue();
      }
   }

   /**
    * When a size value has been set in the JText field, we need to validate
    * it. If it is bad, it is an error. If it is good, we fire off an event.
    */
   private void processSizeValue()
   {
      int pointSize = -1;
      sizeIsValid = true;

      String text = sizeEditor.getText();
      if (!text.equals(MULTI_SIZE))
      {
         boolean badSize = false;

         try
         {
            pointSize = Integer.decode(text).intValue();
         }
         catch (Exception ex)
         {
            badSize = true;
         }

         if (badSize || pointSize < 0)
         {
            sizeEditor.removeFocusListener(sizeFocusListener);
            ModalDialog.showMessageDialog(this
                  , i18n.getString(StringsProperties.TOOLFONTEDITORUI_BADSIZE
                        , WhiteboardConfig.MIN_FONT_SIZE
                        , WhiteboardConfig.MAX_FONT_SIZE)
                  , i18n.getString(StringsProperties.TOOLFONTEDITORUI_BADSIZETITLE), JOptionPane.ERROR_MESSAGE);
            sizeIsValid = false;
            sizeEditor.addFocusListener(sizeFocusListener);
            return;
         }
      }

      if (!evaluating && sizeIsValid)
      {
         haveChanges = true;
         fireTabPropertiesChange(this);
      }
   }

   /**
    * Works out each attribute's new name, size, style and underline, and calls setFont only when
    * at least one of them differs from the current value.
    */
   private void updateFont()
   {
      String fontName;
      int newFontStyle;
      int newFontSize;
      int style = Font.PLAIN;
      boolean changed = false;
      boolean underline = false;

      if (evaluating)
      {
         return;
      }

      fontName = (String) fontCombo.getSelectedItem();
      int pointSize = -1;

      String text = sizeEditor.getText();
      if (!text.equals(MULTI_SIZE))
      {
         try
         {
            pointSize = Integer.decode(text).intValue();
            // Clamps into the configured range, so out-of-range values accepted by
            // processSizeValue still land within MIN_FONT_SIZE and MAX_FONT_SIZE. Unparseable text
            // leaves -1, and each attribute then keeps its own size.
            pointSize = Math.min(WhiteboardConfig.MAX_FONT_SIZE.intValue()
                  , Math.max(WhiteboardConfig.MIN_FONT_SIZE.intValue(), pointSize));
         }
         catch (Exception ex)
         {
         }
      }

      Iterator iter = attributes.iterator();

      while (iter.hasNext())
      {
         changed = false;
         ToolFontInterface toolFont = (ToolFontInterface) iter.next();

         String newFontName;
         if (fontName.equals(MULTI_FONT))
         {
            newFontName = toolFont.getFontName();
         }
         else
         {
            newFontName = fontName;
            if (!newFontName.equals(toolFont.getFontName()))
            {
               changed = true;
            }
         }

         if (pointSize < 1)
         {
            newFontSize = toolFont.getFontSize();
         }
         else
         {
            newFontSize = pointSize;
            if (newFontSize != toolFont.getFontSize())
            {
               changed = true;
            }
         }

         newFontStyle = toolFont.getFontStyle();
         underline = toolFont.isUnderline();

         // A style is written only if the user toggled it or every attribute already had it.
         // Example: 3 attributes, 1 bold, and no toggle keeps each attribute's bold bit as it is.
         if ((setBold && boldCount == 0) || boldCount == attributes.size())
         {
            if (boldButton.isSelected())
            {
               newFontStyle = newFontStyle | Font.BOLD;
            }
            else
            {
               newFontStyle = newFontStyle & ~Font.BOLD;
            }
         }

         if ((setItalic && italicCount == 0) || italicCount == attributes.size())
         {
            if (italicButton.isSelected())
            {
               newFontStyle = newFontStyle | Font.ITALIC;
            }
            else
            {
               newFontStyle = newFontStyle & ~Font.ITALIC;
            }
         }

         if ((setUnderline && underlineCount == 0) || underlineCount == attributes.size())
         {
            if (underlineButton.isSelected())
            {
               underline = true;
            }
            else
            {
               underline = false;
            }
         }

         if (newFontStyle != toolFont.getFontStyle())
         {
            changed = true;
         }

         // Compared against the attribute's font object, while the starting value came from
         // isUnderline.
         if (underline != toolFont.getFont().isUnderline())
         {
            changed = true;
         }

         CompatibleFont cFont = new CompatibleFont(newFontName, newFontStyle, newFontSize, underline);

         if (changed)
         {
            toolFont.setFont(cFont);
         }
      }
   }

   /**
    * Needs at least one attribute to have been added, since the first attribute is read directly.
    */
   public String getTabName()
   {
      return attribute.getTabName();
   }

   public String getDisplayName()
   {
      return attribute.getDisplayName();
   }

   /**
    * Combo editor backed by sizeEditor. setItem copies string items into the field, but getItem
    * returns the last item set, not the typed text; updateFont reads sizeEditor directly.
    */
   class SizeEntryEditor implements ComboBoxEditor
   {
      EventListenerList listenerList = new EventListenerList();
      Object comboBoxItem = null;

      public Component getEditorComponent()
      {
         return sizeEditor;
      }

      public void setItem(Object anObject)
      {
         int pointSize = -1;
         comboBoxItem = anObject;
         if (comboBoxItem instanceof String)
         {
            sizeEditor.setText((String) comboBoxItem);
         }
      }

      public Object getItem()
      {
         return comboBoxItem;
      }

      public void selectAll()
      {
      }

      public void addActionListener(ActionListener l)
      {
         listenerList.add(ActionListener.class, l);
      }

      public void removeActionListener(ActionListener l)
      {
         listenerList.remove(ActionListener.class, l);
      }

      protected void fireActionPerformed(ActionEvent e)
      {
         Object[] listeners = listenerList.getListenerList();
         // EventListenerList stores class and listener pairs, so the walk steps by two from the
         // end and calls listeners in reverse order of registration.
         for (int i = listeners.length - 2; i >= 0; i -= 2)
         {
            if (listeners[i] == ActionListener.class)
            {
               ((ActionListener) listeners[i + 1]).actionPerformed(e);
            }
         }
      }
   }

   /**
    * Mirrors a text attribute set onto the controls; the size is turned into a string to match the
    * combo items. These setters run with evaluating false, so each change goes through the item
    * listeners as a user edit before evaluateAttributes runs.
    */
   @Override
   public void onAttributeSetChange(AttributeSetEvent e)
   {
      AttributeSet attributeSet = e.getData();

      String fontName = StyleConstants.getFontFamily(attributeSet);
      String fontSize = Integer.toString(StyleConstants.getFontSize(attributeSet));
      boolean bold = StyleConstants.isBold(attributeSet);
      boolean italic = StyleConstants.isItalic(attributeSet);
      boolean underLine = StyleConstants.isUnderline(attributeSet);

      if (!fontCombo.getSelectedItem().equals(fontName))
      {
         fontCombo.setSelectedItem(fontName);
      }
      if (!sizeCombo.getSelectedItem().equals(fontSize))
      {
         sizeCombo.setSelectedItem(fontSize);
      }
      if (boldButton.isSelected() != bold)
      {
         boldButton.setSelected(bold);
      }
      if (italicButton.isSelected() != italic)
      {
         italicButton.setSelected(italic);
      }
      if (underlineButton.isSelected() != underLine)
      {
         underlineButton.setSelected(underLine);
      }
      evaluateAttributes();
   }

   /**
    * Validates the size when the field loses focus; processingFocus skips nested calls made while
    * a validation is already running.
    */
   private FocusListener sizeFocusListener = new FocusListener()
   {
      public void focusGained(FocusEvent e)
      {
      }

      public void focusLost(FocusEvent e)
      {
         if (processingFocus)
         {
            return;
         }

         try
         {
            processingFocus = true;
            processSizeValue();
         }
         finally
         {
            processingFocus = false;
         }
      }
   };

   /**
    * Read only when a focus event arrives, by which point it has been initialized even though it
    * is declared after the listener.
    */
   private boolean processingFocus = false;
}
