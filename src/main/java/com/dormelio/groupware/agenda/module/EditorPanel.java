/*
 * Builds the Swing panel that edits or views one agenda, using three nested split panes: a files
 * table above an agenda outline, a property editor to their right, and a notes area below
 * everything. updateView chooses the editor or viewer layout and the agenda editor's mode from the
 * bean's online, playback, chair and editor state, and it runs again whenever the own client, the
 * moderator, the library or the agenda editor changes. A selection in either list becomes
 * selectedItems, which feeds the property editor, the notes and the context menu; two flags stop
 * each list's clearing of the other from echoing back. An AgendaValidator watches the current
 * agenda, and ProblemNoteProvider turns its findings into notes text and tooltips. Nested transfer
 * handlers and transferables move agenda files, agenda nodes and local files by drag and by
 * clipboard.
 */
package com.dormelio.groupware.agenda.module;

import com.dormelio.engine.command.SetMaximumCamerasCommand;
import com.dormelio.engine.command.SetMaximumTalkersCommand;
import com.dormelio.groupware.agenda.Agenda;
import com.dormelio.groupware.agenda.AgendaAction;
import com.dormelio.groupware.agenda.AgendaExecutable;
import com.dormelio.groupware.agenda.AgendaFile;
import com.dormelio.groupware.agenda.AgendaItem;
import com.dormelio.groupware.agenda.AgendaLibrary;
import com.dormelio.groupware.agenda.AgendaNode;
import com.dormelio.groupware.agenda.AgendaText;
import com.dormelio.groupware.agenda.AgendaTopic;
import com.dormelio.groupware.agenda.AgendaUtils;
import com.dormelio.groupware.agenda.event.AgendaEvent;
import com.dormelio.groupware.agenda.event.AgendaLibraryEvent;
import com.dormelio.groupware.agenda.event.AgendaLibraryListener;
import com.dormelio.groupware.agenda.event.AgendaListener;
import com.dormelio.groupware.agenda.module.action.ActionDependency;
import com.dormelio.groupware.agenda.module.action.ActionInfo;
import com.dormelio.groupware.agenda.module.action.ActionParameter;
import com.dormelio.groupware.agenda.module.event.AgendaEditorEvent;
import com.dormelio.groupware.agenda.module.event.AgendaEditorListener;
import com.dormelio.groupware.agenda.module.event.AgendaValidatorEvent;
import com.dormelio.groupware.agenda.module.event.AgendaValidatorListener;
import com.dormelio.groupware.imps.quiz.Quiz;
import com.dormelio.groupware.imps.whiteboard.WhiteboardScreenNode;
import com.dormelio.gui.dnd.UriListDataFlavor;
import com.dormelio.jinx.ClientEvent;
import com.dormelio.jinx.ClientListener;
import com.dormelio.platform.Platform;
import com.dormelio.util.I18n;
import com.dormelio.util.Preferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

// Container for widgets used to edit an agenda.
// ============================================================================
class EditorPanel extends JPanel
  implements AgendaLibraryListener, AgendaListener, PropertyChangeListener, ClientListener
{

  /**
   * Property names passed to firePropertyChange: the agenda name by setAgenda, and the
   * selected-items name by selectedItemsChanged with the old and new arrays.
   */
  public static final String PROP_AGENDA = "agenda";
  public static final String PROP_SELECTED_ITEMS = "selectedItems";

  /**
   * Flavors whose representation class is one of the nested Serializable selection classes.
   * AgendaEditorTransferHandler registers all three; FilesEditorTransferHandler registers only the
   * file list flavor.
   */
  public static final DataFlavor commandFlavor =
    new DataFlavor(CommandSelection.class, "Command Selection");
  public static final DataFlavor agendaFileListFlavor =
    new DataFlavor(AgendaFileSelection.class, "Agenda File Selection");
  public static final DataFlavor agendaNodeListFlavor =
    new DataFlavor(AgendaNodeSelection.class, "Agenda Node Selection");
  /**
   * Left null when the UriListDataFlavor constructor throws ClassNotFoundException; the static
   * block lets a final field take its value from inside a try.
   */
  public static final UriListDataFlavor uriListFlavor;
  static
  {
    UriListDataFlavor flavor = null;
    try
    {
      flavor = new UriListDataFlavor();
    }
    catch(ClassNotFoundException ex)
    {
      // Do nothing
    }
    // Assigned once, after the try, so the final field is set exactly once whether or not
    // construction succeeded.
    uriListFlavor = flavor;
  }

  // Alpha value for the problem color.
  private static final int PROBLEM_COLOR_ALPHA = 64; // 25%
  // Sunken border color.
  private static final Color BORDER_COLOR = new Color(165, 165, 165);
  // Font to use for problem notes.
  private static final Font PROBLEM_FONT = UIManager.getFont("List.font");


  /**
   * Supplies the session state that updateView reads (online, playback, chair, identity) and
   * carries out every edit that the panel's listeners and transfer handlers request through its
   * do... methods.
   */
  private AgendaBean bean;
  /**
   * Consulted through isActiveAgenda when choosing the editor mode; its activate and deactivate
   * events rerun updateView.
   */
  private AgendaLibrary library;

  /**
   * propertiesSplit holds filesSplit on the left and the property editor on the right; filesSplit
   * holds the files table above the agenda outline; notesSplit holds propertiesSplit above the
   * notes area.
   */
  private JSplitPane propertiesSplit;
  private JSplitPane filesSplit;
  private JSplitPane notesSplit;

  // Various values used to construct the UI
  private int defaultDividerSize;
  /**
   * Saved divider positions. The files value is measured from the top, while the notes and
   * properties values are distances from the bottom and right edges, so those panes keep their
   * size when the window grows. Each is updated only while its pane is showing.
   */
  private int lastFilesDividerPosition;
  private int lastNotesDividerPosition;
  private int lastPropertiesDividerPosition;
  /**
   * Notes font for the non-editing modes; showEditor switches the notes to PROBLEM_FONT, and
   * showViewer switches back to this font.
   */
  private Font noteFont;

  // Files editor and its scroller
  private JScrollPane filesScroller;
  /**
   * Subclassed in the constructor to add validator tooltips that are cached per hovered row.
   */
  private FilesEditor filesEditor;

  // Agenda/outline editor
  private JScrollPane agendaScroller;
  private AgendaEditor agendaEditor;

  // Notes editor
  private JScrollPane notesScroller;
  private JTextArea notesField;

  // Property editor for the selected item
  private PropertyEditor propertyEditor;

  /**
   * Last selection reported by either list; it may be null or hold several items, and only a
   * single item drives the property editor and item-specific notes.
   */
  private AgendaItem[] selectedItems;

  // The agenda validator
  private AgendaValidator agendaValidator;

  // Context menu popped up in the agenda/files editor
  private PopupMenu popup;

  // Updates the notes field with problem descriptions when the agenda validator
  // finds or resolves a problem.
  private AgendaValidatorListener problemNoteUpdater = new AgendaValidatorListener()
  {

    // Both validator callbacks take the same path, because a found or resolved problem changes the
    // notes text in the same way.
    public void problemFound(AgendaValidatorEvent e)
    {
      problemChanged(e);
    }


    public void problemResolved(AgendaValidatorEvent e)
    {
      problemChanged(e);
    }


    private void problemChanged(AgendaValidatorEvent e)
    {
      // Refresh the notes when the problem concerns what they currently show

      AgendaItem selectedItem = null;
      // A multiple selection counts as no selection here, matching what selectedItemsChanged does
      // for the property editor.
      if(selectedItems != null && selectedItems.length == 1)
        selectedItem = selectedItems[0];

      Agenda ag = e.getAgenda();
      AgendaItem it = e.getItem();
      // An item-level event refreshes the notes only when that exact item is the single selection.
      // An agenda-level event (null item) refreshes either the selected item's notes or the
      // agenda-wide notes.
      if(it != null)
      {
        if(selectedItem != null && selectedItem == it)
          updateNotes(selectedItem);
      }
      else
      {
        if(selectedItem != null)
          updateNotes(selectedItem);
        else
          updateNotes(ag, null);
      }
    }


  };

  // Builds problem descriptions from the validator's findings.
  private ProblemNoteProvider problemNoteProvider;

  // Background of the notes field while editing.
  private Color notesProblemColor = fakeTransparentColor(Color.RED, PROBLEM_COLOR_ALPHA);

  // True while messing with the agenda editor in response to files editor
  // mouse/keyboard activity.
  private boolean clearingAgendaEditor;

  // True while messing with the files editor in response to agenda editor
  // mouse/keyboard activity.
  private boolean clearingFilesEditor;


  // Construction
  // ==========================================================================

  public EditorPanel(AgendaBean bean, AgendaLibrary library, final I18n i18n)
  {
    super(new BorderLayout());
    this.bean = bean;
    this.library = library;

    // Listen for client, moderator and library events
    bean.getClientList().addClientListener(this);
    // Only the "moderator" property is observed on the bean; propertyChange reruns updateView for
    // it.
    bean.addPropertyChangeListener("moderator", this);
    // The library events that matter are activation and deactivation, because the active agenda
    // decides between modes 2 and 3.
    library.addAgendaLibraryListener(this);

    // Create the top-level panel consisting a property editor and the files
    // editor and agenda editor to the left.
    propertiesSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true)
    {

      // Makes the divider placement from the saved position happen only once, at the first real
      // size.
      private boolean initialDividerLocationSet = false;


      // lastPropertiesDividerPosition is a distance from the right edge, so it needs a nonzero
      // width. For example, at width 1000 with a saved 250 the divider goes to 750. Before the
      // first reshape, any placement made with width 0 would come out negative.
      public void reshape(int x, int y, int width, int height)
      {
        super.reshape(x, y, width, height);
        synchronized (this)
        {
          if(!initialDividerLocationSet && width != 0)
          {
            initialDividerLocationSet = true;
            setDividerLocation(getWidth() - lastPropertiesDividerPosition);
          }
        }
      }

    };
    // PropertySplitterUI paints its divider in the property editor's background with a gray edge
    // line.
    propertiesSplit.setUI(new PropertySplitterUI());
    propertiesSplit.setBorder(BorderFactory.createEmptyBorder());
    // Weight 1.0 gives all extra width to the left side, so the property editor keeps its width
    // when the window is resized.
    propertiesSplit.setResizeWeight(1.0);
    propertiesSplit.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
      new PropertyChangeListener()
      {

        public void propertyChange(PropertyChangeEvent e)
        {
          if(propertyEditor.isShowing())
          {
            // Recorded only while the property editor is showing, so collapsing it in viewer
            // layout does not overwrite the saved width.
            lastPropertiesDividerPosition = propertiesSplit.getWidth() -
              propertiesSplit.getDividerLocation();
          }
        }

      });

    // Create panel containing the files and agenda editors.
    filesSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
    // The borderless, unpainted SplitterUI is installed for every look-and-feel except the one
    // Platform reports as 502.
    if(Platform.getLAF() != 502)
      filesSplit.setUI(new SplitterUI());
    // Weight 0 keeps the files table at its height and gives any growth to the agenda outline
    // below it.
    filesSplit.setResizeWeight(0);
    filesSplit.setBorder(BorderFactory.createEmptyBorder());
    filesSplit.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
      new PropertyChangeListener()
      {

        public void propertyChange(PropertyChangeEvent e)
        {
          if((filesScroller != null) && filesScroller.isShowing())
          {
            // filesScroller is assigned later in the constructor, so the null test covers location
            // events that arrive before then.
            lastFilesDividerPosition = filesSplit.getDividerLocation();
            // Below 5 pixels the files table counts as collapsed. Its selection is cleared, and
            // keyboard focus is moved off it so keystrokes such as Delete cannot act on rows that
            // cannot be seen.
            if(lastFilesDividerPosition < 5)
            {
              filesEditor.clearSelection();

              // Throw the focus out the door...
              KeyboardFocusManager fm = KeyboardFocusManager
                .getCurrentKeyboardFocusManager();
              if(fm.getFocusOwner() == filesEditor)
                fm.focusNextComponent(filesEditor);
            }
          }
        }

      });

    // Create the panel that keeps the notes splitter next to the bottom of the
    // editor window.
    notesSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
    if(Platform.getLAF() != 502)
      notesSplit.setUI(new SplitterUI());
    // Captures the look-and-feel divider size before it is zeroed, so showEditor, showViewer and
    // updateNotes can restore it.
    defaultDividerSize = notesSplit.getDividerSize();
    // Weight 1.0 sends height changes to the upper pane, so the notes area keeps its height.
    notesSplit.setResizeWeight(1.0);
    notesSplit.setBorder(BorderFactory.createEmptyBorder());
    // The notes area starts with no divider; updateNotes restores the divider size when it first
    // has text to show.
    notesSplit.setDividerSize(0);
    notesSplit.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY,
      new PropertyChangeListener()
      {

        public void propertyChange(PropertyChangeEvent e)
        {
          if(notesScroller.isShowing())
          {
            // Stored as a distance from the bottom. With a height of 600 and the divider at 480,
            // 120 is saved, and updateNotes later places the divider at height minus 120.
            lastNotesDividerPosition = notesSplit.getHeight() -
              notesSplit.getDividerLocation();
          }
        }

      });

    // Create the property editor
    propertyEditor = new PropertyEditor(i18n);
    // A zero minimum size lets the split divider push the property editor fully closed.
    propertyEditor.setMinimumSize(new Dimension(0, 0));

    // Create the files editor
    filesEditor = new FilesEditor(i18n)
    {

      private AgendaFile lastHoveredFile;
      private String cachedTip;


      // Tooltips appear only in mode 3. The validator text is recomputed only when the pointer
      // moves onto a different file, so repeated hover queries over one row reuse cachedTip.
      public String getToolTipText(MouseEvent e)
      {
        if(agendaEditor.getMode() != 3)
          return null;
        int row = rowAtPoint(e.getPoint());
        if(row != -1)
        {
          AgendaFile file = (AgendaFile)getModel().getValueAt(row, 0);
          // problemNoteProvider is created further down the constructor, but this code runs only
          // when a tooltip is requested, after construction.
          if(lastHoveredFile != file)
          {
            lastHoveredFile = file;
            cachedTip = problemNoteProvider
              .getProblemDescription(null, file, true);
          }
          return cachedTip;
        }
        else
          lastHoveredFile = null;
        return null;
      }


      // Forgetting the hovered file when the mouse exits makes re-entry over the same row rebuild
      // the tip, so it picks up problems that changed meanwhile.
      protected void processMouseEvent(MouseEvent e)
      {
        super.processMouseEvent(e);
        if(e.getID() == MouseEvent.MOUSE_EXITED)
          lastHoveredFile = null;
      }

    };
    // Drags are exported through FilesEditorTransferHandler, which offers COPY only in mode 3.
    filesEditor.setDragEnabled(true);
    filesEditor.setTransferHandler(new FilesEditorTransferHandler());
    // Publishes the files selection as selectedItems and clears the agenda outline's selection, so
    // only one list holds a selection at a time.
    filesEditor.getSelectionModel().addListSelectionListener(
      new ListSelectionListener()
      {

        public void valueChanged(ListSelectionEvent e)
        {
          // Skipped while the agenda side is clearing this table, so that clearing does not
          // overwrite the selection the agenda just published; adjusting events are skipped until
          // the drag-select ends.
          if(!clearingFilesEditor && !e.getValueIsAdjusting())
          {
            selectedItemsChanged(filesEditor.getSelectedFiles());
            clearingAgendaEditor = true;
            agendaEditor.clearSelection();
            clearingAgendaEditor = false;
          }
        }

      });
    filesEditor.addMouseListener(new MouseAdapter()
    {

      public void mousePressed(MouseEvent e)
      {
        // Handles the switch even when the click does not change the table's selection, such as
        // pressing an already selected row, which fires no selection event but must still take
        // over from a selection in the outline.
        if(agendaEditor.getSelectedIndex() != -1)
        {
          selectedItemsChanged(filesEditor.getSelectedFiles());
          clearingAgendaEditor = true;
          agendaEditor.clearSelection();
          clearingAgendaEditor = false;
        }
        // The popup trigger is checked on both press and release, because Swing platforms differ
        // on which of the two events reports it.
        if(e.isPopupTrigger() && (agendaEditor.getMode() == 3))
          popupTriggered(e);
      }


      public void mouseReleased(MouseEvent e)
      {
        if(e.isPopupTrigger() && (agendaEditor.getMode() == 3))
          popupTriggered(e);
      }


      private void popupTriggered(MouseEvent e)
      {
        Point pt = e.getPoint();
        // Shows the shared selectedItems, which the press handler above has already switched to
        // this table's files.
        popup.show(selectedItems, filesEditor, pt.x, pt.y);
      }


      public void mouseClicked(MouseEvent e)
      {
        FilesEditor ed = (FilesEditor)e.getSource();
        // A double click while in mode 3 opens the files editing command on the bean.
        if((agendaEditor.getMode() == 3) &&
          (e.getClickCount() == 2))
        {
          bean.doEditFiles();
        }
      }

    });

    // Remove entire selection upon DEL press
    final String removeItemAction = "remove-item";
    // Delete and Backspace share one action name; this table's action does nothing outside mode 3.
    InputMap imap = filesEditor.getInputMap(JComponent.WHEN_FOCUSED);
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), removeItemAction);
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), removeItemAction);
    filesEditor.getActionMap().put(removeItemAction, new AbstractAction(removeItemAction)
    {

      public void actionPerformed(ActionEvent e)
      {
        if(agendaEditor.getMode() == 3)
          bean.doRemoveItems();
      }

    });

    // Scroller for the files editor
    filesScroller = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
      JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    // Only a bottom line is drawn, separating the files table from the outline below.
    filesScroller.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, BORDER_COLOR));
    // The viewport never lets the view be shorter than itself, so the table covers the whole
    // visible area. For example, a table needing 60 pixels inside a 200-pixel viewport is laid out
    // 200 pixels tall.
    filesScroller.setViewport(new JViewport()
    {

      public void setViewSize(Dimension newSize)
      {
        Dimension s = getSize();
        if(newSize != null && newSize.height < s.height)
          newSize = new Dimension(newSize.width, s.height);
        super.setViewSize(newSize);
      }

    });
    filesScroller.setViewportView(filesEditor);
    filesScroller.setMinimumSize(new Dimension(0, 0));

    // Create the agenda editor
    agendaEditor = new AgendaEditor(createIconProvider())
    {

      private AgendaNode lastHoveredNode;
      private String cachedTip;


      public String getToolTipText(MouseEvent e)
      {
        if(agendaEditor.getMode() != 3)
          return null;
        // JList.locationToIndex returns the nearest cell, so a point below the last row maps to
        // the last row rather than to -1 whenever the list has rows.
        int row = locationToIndex(e.getPoint());
        if(row != -1)
        {
          AgendaNode node = (AgendaNode)getModel().getElementAt(row);
          if(lastHoveredNode != node)
          {
            lastHoveredNode = node;
            cachedTip = problemNoteProvider.getProblemDescription(null, node, true);
          }
          return cachedTip;
        }
        else
          lastHoveredNode = null;
        return null;
      }


      protected void processMouseEvent(MouseEvent e)
      {
        super.processMouseEvent(e);
        if(e.getID() == MouseEvent.MOUSE_EXITED)
          lastHoveredNode = null;
      }

    };
    // Drags from the outline use AgendaEditorTransferHandler, which offers MOVE and COPY only in
    // mode 3.
    agendaEditor.setDragEnabled(true);
    agendaEditor.setTransferHandler(new AgendaEditorTransferHandler());

    // Remove entire selection upon DEL (or BS) press
    imap = agendaEditor.getInputMap(JComponent.WHEN_FOCUSED);
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), removeItemAction);
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), removeItemAction);
    agendaEditor.getActionMap().put(removeItemAction, new AbstractAction(removeItemAction)
    {

      public void actionPerformed(ActionEvent e)
      {
        // Removal goes through the bean, which works from its own idea of the selection; no mode
        // test is made here.
        bean.doRemoveItems();
      }

    });
    agendaEditor.getSelectionModel().addListSelectionListener(
      new ListSelectionListener()
      {

        public void valueChanged(ListSelectionEvent e)
        {
          // Unlike the files table, the outline also requires mode 3, so in the viewing modes
          // selecting a node leaves selectedItems, the property editor and the notes unchanged.
          if(!clearingAgendaEditor && !e.getValueIsAdjusting() &&
            (agendaEditor.getMode() == 3))
          {
            selectedItemsChanged(agendaEditor.getSelectedNodes());
            clearingFilesEditor = true;
            filesEditor.clearSelection();
            clearingFilesEditor = false;
          }
        }

      });
    agendaEditor.addAgendaEditorListener(new AgendaEditorListener()
    {

      public void nodeStatusClicked(AgendaEditorEvent e)
      {
        Agenda ag = agendaEditor.getAgenda();
        AgendaNode node = e.getAgendaNode();
        // Holding the menu shortcut key (Ctrl, or Command on macOS) while clicking a status marker
        // asks the bean to toggle all nodes rather than one.
        boolean toggleAll = (e.getModifiers() &
          Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) != 0;
        bean.doToggleCovered(ag, node, toggleAll);
      }


      public void nodeClicked(AgendaEditorEvent e)
      {
        Agenda ag = agendaEditor.getAgenda();
        AgendaNode node = e.getAgendaNode();
        bean.doNodeClick(ag, node);
      }


      public void nodeDurationClicked(AgendaEditorEvent e)
      {
        Agenda ag = agendaEditor.getAgenda();
        AgendaNode node = e.getAgendaNode();
        bean.doDurationClick(ag, node);
      }


      public void currentIndicatorMoved(AgendaEditorEvent e)
      {
        Agenda ag = agendaEditor.getAgenda();
        AgendaNode node = e.getAgendaNode();
        bean.doCurrentNode(ag, node);
      }

    });
    agendaEditor.addKeyListener(new KeyAdapter()
    {

      public void keyTyped(KeyEvent e)
      {
        // Action keys such as arrows and function keys carry no character to start editing with.
        if(e.isActionKey())
          return;
        // The Alt state is ignored on platform 2
        if((Platform.getPlatform() != 2) && e.isAltDown())
          return;
        char ch = e.getKeyChar();
        int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        // A letter or digit typed without the menu shortcut key, in mode 3, with an item loaded in
        // the property editor, starts editing there with that character as the first input.
        if(Character.isLetterOrDigit(ch) && (e.getModifiers() & mask) == 0 &&
          agendaEditor.getMode() == 3 &&
          propertyEditor.getItem() != null)
        {
          propertyEditor.startEditing(String.valueOf(ch));
        }
      }

    });
    agendaEditor.addMouseListener(new MouseAdapter()
    {

      public void mousePressed(MouseEvent e)
      {
        // Mirror of the files table's press handler: it takes over from a files selection even
        // when the outline's own selection does not change.
        if(filesEditor.getSelectedRowCount() != 0)
        {
          selectedItemsChanged(agendaEditor.getSelectedNodes());
          clearingFilesEditor = true;
          filesEditor.clearSelection();
          clearingFilesEditor = false;
        }
        if(e.isPopupTrigger() && (agendaEditor.getMode() == 3))
          popupTriggered(e);
      }


      public void mouseReleased(MouseEvent e)
      {
        if(e.isPopupTrigger() && (agendaEditor.getMode() == 3))
          popupTriggered(e);
      }


      private void popupTriggered(MouseEvent e)
      {
        Point pt = e.getPoint();
        popup.show(selectedItems, agendaEditor, pt.x, pt.y);
      }

    });

    // Scroller for the agenda editor
    agendaScroller = new JScrollPane(agendaEditor,
      JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
      JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    // Matching the viewport colour to the outline makes the empty area below the last node look
    // like part of the list.
    agendaScroller.getViewport().setBackground(agendaEditor.getBackground());

    // Create the agenda validator
    agendaValidator = new AgendaValidator(createContentProvider());
    // The note provider only reads problems from the validator, so it must wrap the same instance
    // that setAgenda tells to monitor each agenda.
    problemNoteProvider = new ProblemNoteProvider(agendaValidator, i18n);

    // Read-only and word-wrapped; the text comes only from updateNotes.
    notesField = new JTextArea();
    notesField.setEditable(false);
    notesField.setLineWrap(true);
    notesField.setWrapStyleWord(true);
    notesField.setTabSize(2);
    notesField.setMargin(new Insets(1, 4, 1, 4));
    notesScroller = new JScrollPane(notesField, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
      JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    notesScroller.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, BORDER_COLOR));
    notesScroller.setMinimumSize(new Dimension(0, 0));
    notesScroller.getViewport().setBackground(notesField.getBackground());

    // Assembly order follows the nesting described at the split-pane fields; notesSplit is the
    // panel's only direct child.
    filesSplit.setTopComponent(filesScroller);
    filesSplit.setBottomComponent(agendaScroller);
    propertiesSplit.setLeftComponent(filesSplit);
    propertiesSplit.setRightComponent(propertyEditor);
    notesSplit.setTopComponent(propertiesSplit);
    notesSplit.setBottomComponent(notesScroller);

    add(notesSplit, BorderLayout.CENTER);

    // Intialize the context menu used in both the files and agenda editor
    popup = new PopupMenu(bean, i18n);

    // Runs before any agenda is set, so getAgenda is null and the outline starts in mode 1 with no
    // validator attached.
    updateView();
  }


  /**
   * Both the live outline and the printing copy get their icons from the bean through this
   * adapter.
   */
  private AgendaEditor.IconProvider createIconProvider()
  {
    return new AgendaEditor.IconProvider()
    {

      public Icon
        getIcon(AgendaItem item)
      {
        return bean.getIcon(item);
      }

    };
  }


  /**
   * Lets the validator ask whether a file really contains a quiz or whiteboard screen that an
   * action refers to; both checks load the file through the bean and answer false on an
   * IOException.
   */
  private AgendaValidator.EmbeddedContentProvider createContentProvider()
  {
    return new AgendaValidator.EmbeddedContentProvider()
    {

      public boolean fileContainsQuiz(AgendaFile file, String quizName)
      {
        String path = file.getPath();
        // Only paths ending in .vcq are opened; quiz names must match exactly, including case.
        if(path.endsWith(".vcq"))
        {
          try
          {
            Quiz[] qzs = bean.getQuizzes(new File(path));
            for(int i = 0; i < qzs.length; i++)
            {
              if(qzs[i].getName().equals(quizName))
                return true;
            }
            return false;
          }
          catch(IOException ex)
          {
            // Return false below
          }
        }
        return false;
      }


      public boolean fileContainsScreen(AgendaFile file, String screen)
      {
        String path = file.getPath();
        if(path.endsWith(".wbd") || path.endsWith(".wbp"))
        {
          try
          {
            WhiteboardScreenNode root = bean.getWhiteboard(new File(path));
            // A colon selects the path form, in which each segment is a name or a 1-based index;
            // otherwise the name is searched at every depth.
            if(screen.indexOf(":") != -1)
              return findScreenByPath(root, screen);
            else
              return findScreenByName(root, screen, 0);
          }
          catch(IOException ex)
          {
            // Return false below
          }
        }
        return false;
      }


      // Each level's own children are compared by name before any recursion, so the shallowest
      // match is found first. Only at the top level can a number stand in for a screen: with 5
      // top-level screens "3" matches, while "0" and "6" go on to the name search below.
      private boolean
        findScreenByName(WhiteboardScreenNode node, String screenName, int level)
        {
          // Check at this level
          for(int i = 0; i < node.getChildCount(); i++)
          {
            WhiteboardScreenNode n = node.getChild(i);
            if(n.getName().equals(screenName))
              return true;
          }

          // Check numeric reference at level zero only
          if(level == 0)
          {
            try
            {
              int index = Integer.parseInt(screenName);
              // Name matching runs first, so a screen actually named "3" also matches before the
              // numeric reading is tried.
              if((index > 0) && (index <= node.getChildCount()))
                return true;
            }
            catch(NumberFormatException ex)
            {
              // Carry on
            }
          }

          // Recurse down
          for(int i = 0; i < node.getChildCount(); i++)
          {
            // Depth-first descent; the first subtree that reports a match ends the search.
            WhiteboardScreenNode n = node.getChild(i);
            if(findScreenByName(n, screenName, level + 1))
              return true;
          }

          return false;
        }


      // Resolves a colon-separated path one level at a time. For example, "Intro:2" with a child
      // named "Intro" recurses with "2" into Intro's children and matches if Intro has at least 2
      // children, while "2:Detail" recurses into the second child with "Detail".
      private boolean findScreenByPath(WhiteboardScreenNode node, String screenPath)
      {
        // Check at this level by name
        for(int i = 0; i < node.getChildCount(); i++)
        {
          WhiteboardScreenNode n = node.getChild(i);
          // Testing the whole remaining path as a name first lets names that themselves contain
          // colons match.
          if(screenPath.equals(n.getName()))
            return true;
        }

        // Check sibling descendants
        for(int i = 0; i < node.getChildCount(); i++)
        {
          WhiteboardScreenNode n = node.getChild(i);
          String name = n.getName();
          // The first child whose name plus colon prefixes the path decides the result; later
          // siblings and the numeric reading are not tried after it.
          if(screenPath.startsWith(name + ":"))
            return findScreenByPath(n, screenPath.substring(name.length() + 1));
        }

        // Grab numeric token
        String token = screenPath;
        // Without a colon the whole path is the token, so "4" checks only that a fourth child
        // exists.
        int pos = screenPath.indexOf(':');
        if(pos != -1)
          token = screenPath.substring(0, pos);

        try
        {
          // Not found by name possbile that this is a 1-based
          // numeric reference
          int index = Integer.parseInt(token);
          // Indices are 1-based, so 0, negatives and values above the child count are rejected.
          if((index <= 0) || (index > node.getChildCount()))
            return false;

          // 1-based numeric path is valid
          if(pos == -1)
            return true;

          // Recurse
          String leftover = screenPath.substring(pos + 1);
          // A trailing colon, as in "2:", accepts once the index itself is valid.
          if(leftover.length() == 0)
            return true;
          return findScreenByPath(node.getChild(index - 1),
            leftover);
        }
        catch(NumberFormatException ex)
        {
          // No way this is valid
          return false;
        }
      }

    };
  }


  // Agenda accessors/modifiers
  // ==========================================================================
  
  public Agenda getAgenda()
  {
    // The null test covers calls made before agendaEditor is created in the constructor.
    if(agendaEditor != null)
      return agendaEditor.getAgenda();
    return null;
  }
  
  
  /**
   * The order of steps matters. Listeners and validator monitoring are removed from the old agenda
   * first, so it raises no further notes or view updates. All three editors are then switched, the
   * new agenda is monitored, and the view is rebuilt. The old agenda is unloaded only after all of
   * this, and the property change is fired last.
   */
  public synchronized void setAgenda(Agenda agenda)
  {
    Agenda oldAgenda = agendaEditor.getAgenda();
    if(oldAgenda != null)
    {
      oldAgenda.removeAgendaListener(this);
      oldAgenda.removePropertyChangeListener(this);
      agendaValidator.stopMonitoring(oldAgenda);
      agendaValidator.removeAgendaValidatorListener(oldAgenda, problemNoteUpdater);
    }
    filesEditor.setAgenda(agenda);
    agendaEditor.setAgenda(agenda);
    propertyEditor.setAgenda(agenda);
    // Monitoring must begin before the notes are refreshed, so that problem text can be found for
    // the new agenda.
    if(agenda != null)
    {
      agendaValidator.monitor(agenda);
      agendaValidator.addAgendaValidatorListener(agenda, problemNoteUpdater);
    }
    if(agenda != null)
    {
      // The mode is still the one set for the previous agenda here, because updateView reassesses
      // it only after this block; outside mode 3 the current node's note is shown.
      if(agendaEditor.getMode() != 3)
        updateNotes(agenda.getCurrentNode());
      agenda.addAgendaListener(this);
      agenda.addPropertyChangeListener(this);
    }
    updateView();
    if(oldAgenda != null)
      oldAgenda.unload();

    // Fired even when the old and new agendas are the same or both are null; PropertyChangeSupport
    // itself suppresses events whose old and new values are equal and non-null.
    firePropertyChange(PROP_AGENDA, oldAgenda, agenda);
  }
  
  
  /**
   * Returns the field's own array, so callers share it with later reads.
   */
  public AgendaItem[] getSelectedItems()
  {
    return selectedItems;
  }


  /**
   * Selects and scrolls the node into view. The outline's selection listener then updates
   * selectedItems, but only in mode 3.
   */
  public void setSelectedNode(AgendaNode node)
  {
    agendaEditor.setSelectedValue(node, true);
  }
  
  
  /**
   * A single item loads the property editor and that item's notes. Null, zero or several items
   * clear the property editor and show the agenda-wide notes.
   */
  private void selectedItemsChanged(
    AgendaItem[] selectedItems)
  {
    AgendaItem[] oldItems = this.selectedItems;
    this.selectedItems = selectedItems;

    // Update the properties editor.
    if(selectedItems != null && selectedItems.length == 1)
    {
      propertyEditor.setItem(selectedItems[0]);
      updateNotes(selectedItems[0]);
    }
    else
    {
      propertyEditor.setItem(null);
      updateNotes(agendaEditor.getAgenda(), null);
    }
    
    firePropertyChange(PROP_SELECTED_ITEMS, oldItems, selectedItems);
  }


  public void clearFileSelection()
  {
    filesEditor.clearSelection();
  }


  public void clearNodeSelection()
  {
    agendaEditor.clearSelection();
  }


  public void requestFocusInAgenda()
  {
    agendaEditor.requestFocus();
  }


  public void requestFocusInFiles()
  {
    filesEditor.requestFocus();
  }


  /**
   * Must run before the panel first gets a nonzero width, because the propertiesSplit reshape
   * override places its divider from lastPropertiesDividerPosition only once. It also registers
   * this panel for every key it reads except the divider positions; propertyChange matches those
   * keys by suffix.
   */
  public void
    loadPreferences(Preferences preferences, String prefix)
    {
      // Fetch properties
      lastFilesDividerPosition = AgendaPreferences
        .getFilesDividerPosition(prefix, preferences);
      lastNotesDividerPosition = AgendaPreferences
        .getNotesDividerPosition(prefix, preferences);
      lastPropertiesDividerPosition = AgendaPreferences
        .getPropertiesDividerPosition(prefix, preferences);
      agendaEditor.setCoveredNodeColor(AgendaPreferences
        .getCoveredNodeColor(prefix, preferences));
      agendaEditor.setActionHyperlinkColor(AgendaPreferences
        .getActionHyperlinkColor(prefix, preferences));
      agendaEditor
        .setTopicFont(AgendaPreferences.getTopicFont(prefix, preferences));
      agendaEditor
        .setActionFont(AgendaPreferences.getActionFont(prefix, preferences));
      agendaEditor
        .setTextFont(AgendaPreferences.getTextFont(prefix, preferences));

      // Set the note text font
      noteFont = AgendaPreferences.getNoteFont(prefix, preferences);

      // Set the problem hilite color
      Color c = AgendaPreferences.getProblemColor(prefix, preferences);
      // Both lists take the base colour plus PROBLEM_COLOR_ALPHA, while the notes area gets an
      // opaque blend of the same colour from fakeTransparentColor.
      agendaEditor.setProblemColor(c, PROBLEM_COLOR_ALPHA);
      filesEditor.setProblemColor(c, PROBLEM_COLOR_ALPHA);
      notesProblemColor = fakeTransparentColor(c, PROBLEM_COLOR_ALPHA);

      // Quotas are stored in megabytes; for example, a setting of 5 gives the validator 5 ×
      // 1,048,576 = 5,242,880 bytes.
      final int MB = 1024 * 1024;

      // Set quotas
      agendaValidator.setTransferQuota(MB * AgendaPreferences
        .getTransferQuota(prefix, preferences));
      agendaValidator.setMultimediaQuota(MB * AgendaPreferences
        .getMultimediaQuota(prefix, preferences));
      agendaValidator.setWhiteboardQuota(MB * AgendaPreferences
        .getWhiteboardQuota(prefix, preferences));

      // Attach listeners
      preferences.addSettingChangeListener(prefix + ".coveredNodeColor", this);
      preferences.addSettingChangeListener(prefix + ".actionHyperlinkColor", this);
      preferences.addSettingChangeListener(prefix + ".problemColor", this);
      preferences.addSettingChangeListener(prefix + ".topicFont", this);
      preferences.addSettingChangeListener(prefix + ".actionFont", this);
      preferences.addSettingChangeListener(prefix + ".textFont", this);
      preferences.addSettingChangeListener(prefix + ".noteFont", this);
      preferences.addSettingChangeListener(prefix + ".transferQuota", this);
      preferences.addSettingChangeListener(prefix + ".multimediaQuota", this);
      preferences.addSettingChangeListener(prefix + ".whiteboardQuota", this);
      preferences.addSettingChangeListener(prefix + ".maxTalkerCount", this);
      preferences.addSettingChangeListener(prefix + ".maxCameraCount", this);
    }


  /**
   * Only the three divider positions are written back; the colours, fonts and quotas are read-only
   * here and are followed through the change listeners.
   */
  public void
    savePreferences(Preferences preferences, String prefix)
    {
      // Write properties
      
      AgendaPreferences.setFilesDividerPosition(prefix, preferences,
        lastFilesDividerPosition);
      AgendaPreferences.setNotesDividerPosition(prefix, preferences,
        lastNotesDividerPosition);
      AgendaPreferences.setPropertiesDividerPosition(prefix, preferences,
        lastPropertiesDividerPosition);
    }


  /**
   * Prints from a separate, off-screen outline configured like the live one, so printing neither
   * scrolls nor reflows the visible list.
   */
  public Book getPrintingView(PageFormat format)
  {
    AgendaEditor ed = new AgendaEditor(createIconProvider());
    ed.setMode(agendaEditor.getMode());
    ed.setPrintedAgenda(agendaEditor.getAgenda());
    ed.setCoveredNodeIcon(agendaEditor.getCoveredNodeIcon());
    ed.setCurrentNodeIcon(agendaEditor.getCurrentNodeIcon());
    ed.setCoveredNodeColor(agendaEditor.getCoveredNodeColor());
    ed.setTopicFont(agendaEditor.getTopicFont());
    ed.setActionFont(agendaEditor.getActionFont());
    ed.setTextFont(agendaEditor.getTextFont());
    ed.setIndentSize(agendaEditor.getIndentSize());
    ed.setDurationVisible(agendaEditor.isDurationVisible());
    // Page width with effectively unbounded height, so every row is laid out once on one tall
    // canvas that the pages then slice.
    ed.setSize((int)format.getImageableWidth(), Integer.MAX_VALUE);
    // addNotify makes the component displayable, so it can compute row bounds and paint without
    // being added to a window.
    ed.addNotify();

    Book bk = new Book();
    int h = (int)format.getImageableHeight();

    int startRow = 0;
    while(true)
    {
      // A null bounds rectangle means startRow is past the last row, which ends pagination.
      Rectangle b = ed.getCellBounds(startRow, startRow);
      if(b == null)
        break;

      // Finds the row at the page's last pixel and steps back one, so a row cut by the page edge
      // moves to the next page. For example, with 20-pixel rows and a 710-pixel page, y 709 falls
      // in row 35 (700–719), so rows 0–34 fill the first page and the next page starts at 35.
      int endRow = ed.locationToIndex(new Point(0, b.y + h - 1));
      if(endRow != -1)
        endRow--;
      bk.append(new PrintedAgendaPage(ed, startRow, endRow), format);
      // An endRow of -1 means the page runs to the end of the list; print then applies no bottom
      // clip.
      if(endRow == -1)
        break;
      startRow = endRow + 1;
    }
    // An empty agenda still yields one blank page, because startRow -1 makes PrintedAgendaPage
    // draw nothing.
    if(bk.getNumberOfPages() == 0)
      bk.append(new PrintedAgendaPage(ed, -1, -1), format);

    return bk;
  }


  public void propertyChange(PropertyChangeEvent e)
  {
    String prop = e.getPropertyName();
    // Preference keys are matched by suffix, so any prefix passed to loadPreferences works. Colour
    // values that Preferences.colorValue cannot parse come back null and are ignored, while a null
    // font value is passed on as null.
    if(prop.endsWith(".coveredNodeColor"))
    {
      Color c = Preferences.colorValue(e.getNewValue(), null);
      if(c != null)
        agendaEditor.setCoveredNodeColor(c);
    }
    else if(prop.endsWith(".actionHyperlinkColor"))
    {
      Color c = Preferences.colorValue(e.getNewValue(), null);
      if(c != null)
        agendaEditor.setActionHyperlinkColor(c);
    }
    else if(prop.endsWith(".problemColor"))
    {
      // The blended notes colour is recomputed every time, but it is applied at once only in mode
      // 3; showEditor applies the stored value on its next run.
      Color c = Preferences.colorValue(e.getNewValue(), null);
      if(c != null)
      {
        agendaEditor.setProblemColor(c, PROBLEM_COLOR_ALPHA);
        filesEditor.setProblemColor(c, PROBLEM_COLOR_ALPHA);
        notesProblemColor = fakeTransparentColor(c, PROBLEM_COLOR_ALPHA);
        if(agendaEditor.getMode() == 3)
          notesField.setBackground(notesProblemColor);
      }
    }
    else if(prop.endsWith(".topicFont"))
    {
      Font f = null;
      Object fontID = e.getNewValue();
      // Font.decode accepts strings such as "Dialog-BOLD-12"; String.valueOf allows the stored
      // value to be of any type.
      if(fontID != null)
        f = Font.decode(String.valueOf(fontID));
      agendaEditor.setTopicFont(f);
    }
    else if(prop.endsWith(".actionFont"))
    {
      Font f = null;
      Object fontID = e.getNewValue();
      if(fontID != null)
        f = Font.decode(String.valueOf(fontID));
      agendaEditor.setActionFont(f);
    }
    else if(prop.endsWith(".textFont"))
    {
      Font f = null;
      Object fontID = e.getNewValue();
      if(fontID != null)
        f = Font.decode(String.valueOf(fontID));
      agendaEditor.setTextFont(f);
    }
    else if(prop.endsWith(".noteFont"))
    {
      noteFont = null;
      Object fontID = e.getNewValue();
      if(fontID != null)
        noteFont = Font.decode(String.valueOf(fontID));
      // Mode 3 shows problem text in PROBLEM_FONT, so the new notes font is applied immediately
      // only in the other modes.
      if(agendaEditor.getMode() != 3)
        notesField.setFont(noteFont);
    }
    else if(prop.endsWith(".transferQuota"))
    {
      // A value that cannot be read as an integer becomes 0 before the megabyte scaling.
      int size = Preferences.integerValue(e.getNewValue(), 0);
      agendaValidator.setTransferQuota(size * 1024 * 1024);
    }
    else if(prop.endsWith(".multimediaQuota"))
    {
      int size = Preferences.integerValue(e.getNewValue(), 0);
      agendaValidator.setMultimediaQuota(size * 1024 * 1024);
    }
    else if(prop.endsWith(".whiteboardQuota"))
    {
      int size = Preferences.integerValue(e.getNewValue(), 0);
      agendaValidator.setWhiteboardQuota(size * 1024 * 1024);
    }
    else if(prop.endsWith(".maxTalkerCount"))
    {
      // Only the validator's integer-limit checks for that command class are rerun, instead of
      // revalidating the whole agenda.
      agendaValidator.recheckIntegerLimits(SetMaximumTalkersCommand.class);
    }
    else if(prop.endsWith(".maxCameraCount"))
    {
      agendaValidator.recheckIntegerLimits(SetMaximumCamerasCommand.class);
    }
    else if(prop.equals("moderator"))
    {
      // "moderator" comes from the bean and "modified" from the current agenda's own property
      // listener; both use exact names rather than suffixes.
      updateView();
      Agenda ag = getAgenda();
      // Outside mode 3 the notes follow the agenda's current node, so they are refreshed after the
      // view has been rebuilt.
      if((ag != null) && (agendaEditor.getMode() != 3))
        updateNotes(ag.getCurrentNode());
    }
    else if(prop.equals("modified"))
      bean.updateWindowModified();
  }


  // Updates the UI depending on library state
  private void updateView()
  {
    // Read first because both the layout choice and the mode choice below depend on it.
    Agenda ag = getAgenda();

    // Flip between viewer and editor depending on the condition.
    if(!bean.isOnline() && !bean.getClient().isPlayback())
      showEditor();
    else
    {
      if(bean.isOnline())
      {
      }
      // Online or playback sessions always get the viewer layout; the files table appears only for
      // the chair.
      showViewer(bean.isChair());
    }
    revalidate();
    repaint();

    // Flip the agenda editor mode depending on the condition: 3 edits,
    // 2 tracks the active agenda, 1 only views.
    if((ag != null) && bean.isMe(ag.getEditor()) &&
      (!bean.isOnline() || library.isActiveAgenda(ag)))
    {
      // The outcomes by case: an agenda the user edits while offline and inactive gives mode 3;
      // the same agenda when it is active, offline or online, gives mode 2; online but inactive,
      // or edited by someone else, gives mode 1.
      if(library.isActiveAgenda(ag) || bean.isOnline())
        agendaEditor.setMode(2);
      else
        agendaEditor.setMode(3);
    }
    else
      agendaEditor.setMode(1);

    // Durations are shown to the chair and to everyone offline; action expansion is allowed only
    // for the chair.
    agendaEditor.setDurationVisible(bean.isChair() || !bean.isOnline());
    agendaEditor.setActionExpandable(bean.isChair());

    // Register the validator with the editors while editing only.
    if(agendaEditor.getMode() == 3)
    {
      filesEditor.setValidator(agendaValidator);
      agendaEditor.setValidator(agendaValidator);
    }
    else
    {
      filesEditor.setValidator(null);
      agendaEditor.setValidator(null);
    }
  }


  // Sets up the viewer variant of the UI. If chair is true the files editor
  // is made visible.
  private void showViewer(boolean chair)
  {
    // The property editor is hidden and its divider is collapsed, but
    // lastPropertiesDividerPosition is kept for showEditor.
    propertyEditor.setVisible(false);
    propertiesSplit.setDividerSize(0);
    if(chair)
    {
      if(filesScroller != null)
        filesScroller.setVisible(true);
      if(filesSplit != null)
      {
        filesSplit.setDividerSize(defaultDividerSize);
        // This location change also reaches the filesSplit listener; when the files scroller is
        // showing, that listener records 0 and clears the files selection.
        filesSplit.setDividerLocation(0);
      }
    }
    else
    {
      if(filesScroller != null)
        filesScroller.setVisible(false);
      if(filesSplit != null)
        filesSplit.setDividerSize(0);
    }
    // The outline gets a top line only when the files table sits above it, and a bottom line only
    // when the notes sit below it.
    boolean bottom = notesScroller.isVisible();
    boolean top = chair;
    agendaScroller.setBorder(BorderFactory.createMatteBorder(top ? 1 : 0, 0, bottom ? 1 : 0,
      0, BORDER_COLOR));
    // In the viewer layout the notes take the look-and-feel tooltip background and the preference
    // note font.
    notesField.setBackground(UIManager.getColor("ToolTip.background"));
    notesField.setFont(noteFont);
    agendaEditor.clearSelection();
  }


  // Sets up the editor variant of the UI.
  private void showEditor()
  {
    propertyEditor.setVisible(true);
    propertiesSplit.setDividerSize(defaultDividerSize);
    // The saved value is a distance from the right edge; at width 1000 with 250 saved the divider
    // lands at 750. At width 0, before the first layout, the reshape override in the constructor
    // performs the placement instead.
    propertiesSplit.setDividerLocation(propertiesSplit.getWidth() -
      lastPropertiesDividerPosition);
    if(filesScroller != null)
      filesScroller.setVisible(true);
    if(filesSplit != null)
    {
      filesSplit.setDividerSize(defaultDividerSize);
      // Unlike the viewer's collapse to 0, the editor layout restores the files divider the user
      // last left.
      filesSplit.setDividerLocation(lastFilesDividerPosition);
    }
    boolean bottom = notesScroller.isVisible();
    agendaScroller.setBorder(BorderFactory.createMatteBorder(1, 0, bottom ? 1 : 0, 0,
      BORDER_COLOR));
    // Problem notes use the blended problem colour and PROBLEM_FONT, which propertyChange keeps
    // current.
    notesField.setBackground(notesProblemColor);
    notesField.setFont(PROBLEM_FONT);
    revalidate();
    repaint();
  }


  /**
   * A null item gives a null agenda as well, which in mode 3 produces empty problem text and hides
   * the notes.
   */
  private void updateNotes(AgendaItem item)
  {
    Agenda ag = null;
    if(item != null)
      ag = item.getParentAgenda();
    updateNotes(ag, item);
  }


  private void updateNotes(Agenda agenda, AgendaItem item)
  {
    String text = null;
    // Mode 2 shows the author's note for a topic or action, mode 3 shows validator problems, and
    // any other mode leaves text null so the notes stay hidden.
    switch(agendaEditor.getMode())
    {
      case 2:
      {
        if(item instanceof AgendaTopic)
          text = ((AgendaTopic)item).getNote();
        else if(item instanceof AgendaAction)
          text = ((AgendaAction)item).getNote();
        break;
      }
      case 3:
      {
        // Problems of the item take precedence; the agenda-wide problems are used only when the
        // validator returns none for the item.
        text = problemNoteProvider.getProblemDescription(agenda, item, false);
      }
    }
    // Empty and null text are treated alike: both hide the notes area.
    if(text == null || text.length() == 0)
    {
      notesField.setText(null);
      // The layout is changed only when visibility actually flips, so repeated updates with the
      // same state cost no relayout.
      if(notesScroller.isVisible())
      {
        notesScroller.setVisible(false);
        agendaScroller.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, BORDER_COLOR));
        notesSplit.setDividerSize(0);
        // Moving the divider to the full height gives the whole panel to the upper pane while the
        // notes are hidden.
        notesSplit.setDividerLocation(notesSplit.getHeight());
        revalidate();
        repaint();
      }
    }
    else
    {
      notesField.setText(text);
      // Reopening restores the saved distance from the bottom; with a height of 600 and 120 saved,
      // the divider goes to 480.
      if(!notesScroller.isVisible())
      {
        notesScroller.setVisible(true);
        agendaScroller.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, BORDER_COLOR));
        notesSplit.setDividerSize(defaultDividerSize);
        notesSplit.setDividerLocation(notesSplit.getHeight() -
          lastNotesDividerPosition);
        revalidate();
        repaint();
      }
    }
  }
  
  
  /**
   * Keeps the RGB of the given colour and replaces its alpha with the given value.
   */
  static Color getTransparentColor(Color color, int alpha)
  {
    return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
  }


  /**
   * Produces the opaque colour that the given colour would show at this alpha over white, for
   * components that need an opaque background. Each channel becomes 255 − (1 − c/255) × alpha; for
   * pure red at 64 that is (255, 191, 191).
   */
  static Color fakeTransparentColor(Color color, int alpha)
  {
    Color bg = Color.WHITE;
    int[] vals = {color.getRed(), color.getGreen(), color.getBlue()};
    int[] bgVals = {bg.getRed(), bg.getGreen(), bg.getBlue()};
    // bgVals are all 255 because the background is white, so the divisor is never zero.
    for(int i = 0; i < vals.length; i++)
      vals[i] = 255 - (int)((1.0 - (double)vals[i] / (double)bgVals[i]) *
        (double)alpha);
    return new Color(vals[0], vals[1], vals[2]);
  }


  // LibraryListener implementation
  // ==========================================================================

  public void agendaAdded(AgendaLibraryEvent e)
  {
  }


  public void agendaRemoved(AgendaLibraryEvent e)
  {
  }


  public void agendaAutoloaded(AgendaLibraryEvent e)
  {
  }


  /**
   * Activation can move the user's agenda between modes 3 and 2, so the whole view is reassessed.
   */
  public void agendaActivated(AgendaLibraryEvent e)
  {
    updateView();
  }


  public void agendaDeactivated(AgendaLibraryEvent e)
  {
    updateView();
  }


  // AgendaListener implementation
  // ==========================================================================

  public void itemAdded(AgendaEvent e)
  {
  }


  public void itemRemoved(AgendaEvent e)
  {
  }


  /**
   * A change of editor can change the mode, so updateView runs first; the notes are then refreshed
   * for the current node under the new mode.
   */
  public void editorChanged(AgendaEvent e)
  {
    updateView();
    Agenda ag = e.getAgenda();
    updateNotes(ag.getCurrentNode());
  }


  public void itemPropertyChanged(AgendaEvent e)
  {
  }


  public void agendaPropertyChanged(AgendaEvent e)
  {
    String prop = e.getProperty();
    // "currentitem" keeps the notes on the agenda's current node; "filename" only affects the
    // window title.
    if(prop.equals("currentitem"))
    {
      Agenda ag = e.getAgenda();
      updateNotes(ag.getCurrentNode());
    }
    else if(prop.equals("filename"))
    {
      bean.updateWindowTitle();
    }
  }


  public void timerStarted(AgendaEvent e)
  {
  }


  public void timerStopped(AgendaEvent e)
  {
  }


  public void transferAdded(AgendaEvent e)
  {
  }


  public void transferRemoved(AgendaEvent e)
  {
  }


  // ClientListener implementation
  // ==========================================================================
  
  public void onAddClient(ClientEvent e)
  {
    // Only the own client joining or leaving changes the online state that updateView reads.
    if(e.isMe())
      updateView();
  }


  public void onRemoveClient(ClientEvent e)
  {
    if(e.isMe())
      updateView();
  }


  // Printable class used to print the agenda
  // ==========================================================================

  private static class PrintedAgendaPage implements Printable
  {

    /**
     * Shares the off-screen outline built by getPrintingView; each page paints the same component
     * with a different offset and clip.
     */
    private AgendaEditor editor;
    private int startRow;
    private int endRow;


    public PrintedAgendaPage(AgendaEditor editor, int startRow, int endRow)
    {
      this.editor = editor;
      this.startRow = startRow;
      this.endRow = endRow;
    }


    /**
     * Returns PAGE_EXISTS for any index, because the Book gives each page its own instance and
     * never asks for a page it does not hold.
     */
    public int print(Graphics g, PageFormat format, int pageIndex)
      throws PrinterException
      {
        RepaintManager mgr = RepaintManager.currentManager(editor);
        // Double buffering is switched off while painting so the outline draws straight into the
        // printer graphics, and it is switched back on before returning.
        mgr.setDoubleBufferingEnabled(false);
        if(startRow >= 0)
        {
          // Moves the origin to the printable area, then up by startRow's y, so that row is drawn
          // at the top of the page.
          g.translate((int)format.getImageableX(), (int)format.getImageableY());
          Point pt1 = editor.indexToLocation(startRow);
          g.translate(0, -pt1.y);
          Rectangle oldClip = g.getClipBounds();
          if(endRow != -1)
          {
            // The clip ends where the row after endRow begins. For example, with startRow 35 at y
            // 700 and row 70 at y 1400, the page shows y 700–1400.
            Point pt2 = editor.indexToLocation(endRow + 1);
            g.clipRect(0, pt1.y, (int)format.getImageableWidth(), pt2.y - pt1.y);
          }
          editor.paint(g);
          g.setClip(oldClip);
        }
        mgr.setDoubleBufferingEnabled(true);
        return Printable.PAGE_EXISTS;
      }


  }


  // Split pane UIs used to make the dividers nearly invisible
  // ==========================================================================

  private static class SplitterUI extends BasicSplitPaneUI
  {

    /**
     * The divider drops its border and paints nothing, leaving only an empty gap that can still be
     * dragged.
     */
    public BasicSplitPaneDivider createDefaultDivider()
    {
      return new BasicSplitPaneDivider(this)
      {

        public void setBorder(Border border)
        {
        }


        public void paint(Graphics g)
        {
        }

      };
    }


  }

  private static class PropertySplitterUI extends BasicSplitPaneUI
  {

    /**
     * Fills the divider with the property editor's background and draws a gray line along its left
     * edge, so the divider reads as that editor's border.
     */
    public BasicSplitPaneDivider createDefaultDivider()
    {
      return new BasicSplitPaneDivider(this)
      {

        public void paint(Graphics g)
        {
          Dimension s = getSize();
          g.setColor(PropertyEditor.BACKGROUND_COLOR);
          g.fillRect(0, 0, s.width, s.height);
          g.setColor(Color.GRAY);
          g.drawLine(0, 0, 0, s.height);
        }

      };
    }


  }

  // Transfer handlers used by the agenda and files editors
  // ==========================================================================

  private abstract class AbstractTransferHandler extends TransferHandler
  {

    /**
     * Flavors that subclasses accept; canImport succeeds when any offered flavor equals any entry
     * here.
     */
    private ArrayList flavors = new ArrayList();
    /**
     * Tells exportDone whether the export was a drag or a clipboard operation: set true by
     * exportAsDrag and false by exportToClipboard before the export starts.
     */
    private boolean dragAction;


    protected void addFlavor(DataFlavor flavor)
    {
      flavors.add(flavor);
    }


    public boolean
      canImport(JComponent component, DataFlavor[] flavors)
      {
        return hasKnownFlavor(flavors);
      }


    protected boolean
      hasKnownFlavor(DataFlavor[] flavors)
      {
        synchronized(flavors)
        {
          for(int i = 0; i < flavors.length; i++)
          {
            for(Iterator itr = this.flavors.iterator(); itr.hasNext();)
            {
              if(flavors[i].equals((DataFlavor)itr.next()))
                return true;
            }
          }
          return false;
        }
      }


    public void
      exportAsDrag(JComponent component, InputEvent e, int action)
      {
        // The flag is set before calling super, because the drag can complete and call exportDone
        // from inside that call.
        dragAction = true;
        super.exportAsDrag(component, e, action);
      }


    public void exportToClipboard(JComponent component, Clipboard clipboard,
      int action) throws IllegalStateException
      {
        dragAction = false;
        super.exportToClipboard(component, clipboard, action);
      }


    protected boolean
      isDragAction()
      {
        return dragAction;
      }


  }

  /**
   * Handles drops on the agenda outline and drags out of it; a move within the outline is done by
   * adding copies and then removing the originals.
   */
  private class AgendaEditorTransferHandler extends AbstractTransferHandler
  {

    /**
     * The component whose drag created the current transferable, or null when no export is in
     * progress.
     */
    private JComponent initiator;
    /**
     * Top-level nodes of the current export, used both to refuse a drop onto themselves and to
     * remove the originals after a move.
     */
    private ArrayList transferedNodes;


    public AgendaEditorTransferHandler()
    {
      addFlavor(commandFlavor);
      addFlavor(agendaFileListFlavor);
      addFlavor(agendaNodeListFlavor);
      addFlavor(DataFlavor.javaFileListFlavor);
      // The URI list flavor is registered only when Platform.getOS() returns 300 or 250.
      if(Platform.getOS() == 300 || Platform.getOS() == 250)
        addFlavor(uriListFlavor);
    }


    /**
     * Drops are refused outside mode 3, whatever the flavor.
     */
    public boolean canImport(JComponent component, DataFlavor[] flavors)
    {
      if(agendaEditor.getMode() != 3)
        return false;
      return hasKnownFlavor(flavors);
    }


    public boolean
      importData(JComponent component, Transferable transferable)
      {
        try
        {
          // Collects existing local files from any of the file-carrying flavors; the shared ending
          // adds them after the node the drag is over.
          ArrayList validFiles = new ArrayList();
          // Only the first supported flavor in this order is handled: command, agenda file list,
          // agenda node list, Java file list, URI list.
          if(transferable.isDataFlavorSupported(commandFlavor))
          {
            CommandSelection data = (CommandSelection)transferable
              .getTransferData(commandFlavor);
            // A dropped command adds a new action for that command interface.
            bean.doAddAction(data.getCommandInterface());
            return true;
          }
          else if(transferable.isDataFlavorSupported(agendaFileListFlavor))
          {
            AgendaFileSelection data = (AgendaFileSelection)transferable
              .getTransferData(agendaFileListFlavor);
            AgendaFile[] files = data.getFiles();
            if(files.length > 0)
            {
              // Have agenda file references in the drag data. Files that are
              // already part of the agenda get added as actions instead. For
              // the other files we check whether they really exist on the
              // local system and if so add them.
              Agenda ag = getAgenda();
              for(int i = 0; i < files.length; i++)
              {
                AgendaFile af = files[i];
                // Files already in the agenda become file actions at the hovered node; other files
                // are added only if they exist as regular local files.
                if(ag.containsItem(af))
                  bean.doAddFileActions(af, agendaEditor.getDragHoveredNode());
                else
                {
                  File f = new File(af.getPath());
                  if(f.isFile())
                    validFiles.add(f);
                }
              }
              // When every dropped file was already in the agenda, the actions are the whole
              // result and the drop counts as done.
              if(validFiles.size() == 0)
                return true;
            }
          }
          else if(transferable.isDataFlavorSupported(agendaNodeListFlavor))
          {
            // Have agenda node references in the drag data. The nodes are
            // added to the agenda; when they came from this editor the
            // originals are removed afterwards.
            AgendaNodeSelection data = (AgendaNodeSelection)transferable
              .getTransferData(agendaNodeListFlavor);
            AgendaNode[] nodes = data.getNodes();
            if(nodes.length > 0)
            {
              // Check if we're dropped on one of the transfered nodes.
              AgendaNode sel = (AgendaNode)agendaEditor.getSelectedValue();
              AgendaNode first = null;
              if(transferedNodes != null)
                first = (AgendaNode)transferedNodes.get(0);
              if((sel == null) || (first == null) || ((first != sel) &&
                !first.isAncestorOf(sel)))
              {
                // Nodes are added by kind through the bean; the dropped nodes are clones, so the
                // originals are still in place and can be removed afterwards when the drag began
                // in this component.
                for(int i = 0; i < nodes.length; i++)
                {
                  AgendaNode node = nodes[i];
                  if(node instanceof AgendaTopic)
                    bean.doAddTopic((AgendaTopic)node);
                  else if(node instanceof AgendaAction)
                    bean.doAddAction((AgendaAction)node);
                  else if(node instanceof AgendaText)
                    bean.doAddText((AgendaText)node);
                }

                // Remove old nodes if this was a move within ourselves
                if((initiator == component) && (transferedNodes != null))
                  bean.doRemoveItems((AgendaNode[])transferedNodes
                    .toArray(new AgendaNode[0]));
                return true;
              }
            }
          }
          else if(transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
          {
            // Have a list of local file references in the drag data. We check
            // for files that really exist and add them to the agenda.
            java.util.List list = (java.util.List)transferable
              .getTransferData(DataFlavor.javaFileListFlavor);
            // Entries are kept only if they are existing regular files; directories and missing
            // paths are dropped.
            for(Iterator itr = list.iterator(); itr.hasNext();)
            {
              File f = (File)itr.next();
              if(f.isFile())
                validFiles.add(f);
            }
          }
          else if(transferable.isDataFlavorSupported(uriListFlavor))
          {
            // Have a list of local file references in the drag data. We check
            // for files that really exist and add them to the agenda.
            java.util.List list = uriListFlavor.getTransferFiles(transferable);
            for(Iterator itr = list.iterator(); itr.hasNext();)
            {
              File f = (File)itr.next();
              if(f.isFile())
                validFiles.add(f);
            }
          }
          // Shared ending for every file-carrying flavor; with no files left, the drop reports
          // failure.
          File[] files = (File[])validFiles.toArray(new File[0]);
          if(files.length > 0)
          {
            // New files are placed relative to the node under the drag, which may be null when
            // nothing is hovered.
            AgendaNode afterNode = agendaEditor.getDragHoveredNode();
            bean.doAddFiles(files, afterNode);
            return true;
          }
          return false;
        }
        catch(UnsupportedFlavorException ex)
        {
          return false;
        }
        catch(IOException ex)
        {
          return false;
        }
      }


    /**
     * Outside mode 3, NONE stops any drag or clipboard export from the outline.
     */
    public int getSourceActions(JComponent component)
    {
      if(agendaEditor.getMode() == 3)
        return MOVE | COPY;
      return NONE;
    }


    /**
     * Records this component as the initiator and keeps the nodes returned by
     * AgendaBean.pruneDescendants, both as the transfer payload and as the list of originals.
     */
    protected Transferable createTransferable(JComponent component)
    {
      initiator = component;
      transferedNodes = new ArrayList();
      AgendaNodeTransferable transferable = new AgendaNodeTransferable();
      AgendaNode[] nodes = agendaEditor.getSelectedNodes();
      java.util.List list = AgendaBean.pruneDescendants(nodes);
      for(Iterator itr = list.iterator(); itr.hasNext();)
      {
        AgendaNode n = (AgendaNode)itr.next();
        transferedNodes.add(n);
        transferable.addNode(n);
      }
      return transferable;
    }


    protected void exportDone(JComponent component, Transferable transferable,
      int action)
    {
      // Only a clipboard cut removes the originals here; a drag move has already removed them in
      // importData, so drags are skipped to avoid removing twice.
      if(!isDragAction() && ((action & TransferHandler.MOVE) != 0) &&
        (transferedNodes != null))
      {
        bean.doRemoveItems((AgendaNode[])transferedNodes.toArray(new AgendaNode[0]));
      }
      initiator = null;
      transferedNodes = null;
    }


  }

  /**
   * Handles drops on the files table and copy-only exports out of it; every import ends in
   * bean.doAddFiles or in file actions.
   */
  private class FilesEditorTransferHandler extends AbstractTransferHandler
  {

    /**
     * Files of the current export, kept for exportDone and reset to null when it finishes.
     */
    private ArrayList transferedFiles;


    public FilesEditorTransferHandler()
    {
      addFlavor(agendaFileListFlavor);
      addFlavor(DataFlavor.javaFileListFlavor);
      addFlavor(uriListFlavor);
    }


    public boolean canImport(JComponent component, DataFlavor[] flavors)
    {
      if(agendaEditor.getMode() != 3)
        return false;
      return hasKnownFlavor(flavors);
    }


    public boolean
      importData(JComponent component, Transferable transferable)
      {
        try
        {
          ArrayList validFiles = new ArrayList();
          // Only the first supported flavor is used: the agenda file list, then the Java file
          // list, then the URI list.
          if(transferable.isDataFlavorSupported(agendaFileListFlavor))
          {
            // Have agenda file references in the drag data. Files that are
            // already part of the agenda get added as actions instead. For
            // the other files we check whether they really exist on the
            // local system and if so add them to the files editor.
            AgendaFileSelection data = (AgendaFileSelection)transferable
              .getTransferData(agendaFileListFlavor);
            AgendaFile[] files = data.getFiles();
            if(files.length > 0)
            {
              Agenda ag = getAgenda();
              for(int i = 0; i < files.length; i++)
              {
                AgendaFile af = files[i];
                // Files already in the agenda become actions at the agenda outline's drag-hovered
                // node, even though the drop lands on the files table.
                if(ag.containsItem(af))
                  bean.doAddFileActions(af, agendaEditor.getDragHoveredNode());
                else
                {
                  File f = new File(af.getPath());
                  if(f.isFile())
                    validFiles.add(f);
                }
              }
              // When every dropped file was already in the agenda, the actions alone complete the
              // drop.
              if(validFiles.size() == 0)
                return true;
            }
          }
          else if(transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
          {
            // Have a list of local file references in the drag data. We check
            // for files that really exist and add them to the agenda.
            java.util.List list = (java.util.List)transferable
              .getTransferData(DataFlavor.javaFileListFlavor);
            for(Iterator itr = list.iterator(); itr.hasNext();)
            {
              File f = (File)itr.next();
              if(f.isFile())
                validFiles.add(f);
            }
          }
          else if(transferable.isDataFlavorSupported(uriListFlavor))
          {
            // Have a list of local file references in the drag data. We check
            // for files that really exist and add them to the agenda.
            java.util.List list = uriListFlavor.getTransferFiles(transferable);
            for(Iterator itr = list.iterator(); itr.hasNext();)
            {
              File f = (File)itr.next();
              if(f.isFile())
                validFiles.add(f);
            }
          }
          File[] files = (File[])validFiles.toArray(new File[0]);
          if(files.length == 0)
            return false;
          // Files dropped here are added without a position, unlike drops on the outline.
          bean.doAddFiles(files);
          return true;
        }
        catch(UnsupportedFlavorException ex)
        {
          return false;
        }
        catch(IOException ex)
        {
          return false;
        }
      }


    /**
     * Only COPY is offered, and only in mode 3.
     */
    public int getSourceActions(JComponent component)
    {
      if(agendaEditor.getMode() == 3)
        return COPY;
      return NONE;
    }


    /**
     * Copies the current table selection into the transferable and into transferedFiles.
     */
    protected Transferable createTransferable(JComponent component)
    {
      transferedFiles = new ArrayList();
      AgendaFileTransferable transferable = new AgendaFileTransferable();
      AgendaFile[] files = filesEditor.getSelectedFiles();
      for(int i = 0; i < files.length; i++)
      {
        AgendaFile f = files[i];
        transferedFiles.add(f);
        transferable.addFile(f);
      }
      return transferable;
    }


    public void exportAsDrag(JComponent component, InputEvent e, int action)
    {
      // The table's own drop target is switched off during its drag, so files cannot be dropped
      // back onto the table they came from; exportDone switches it back on.
      component.getDropTarget().setActive(false);
      super.exportAsDrag(component, e, action);
    }


    protected void exportDone(JComponent component, Transferable transferable,
      int action)
    {
      // Switched back on first, so the drop target is restored however the export ended.
      component.getDropTarget().setActive(true);
      if(!isDragAction() && ((action & TransferHandler.MOVE) != 0) &&
        (transferedFiles != null))
      {
        bean.doRemoveItems((AgendaFile[])transferedFiles.toArray(new AgendaFile[0]));
      }
      transferedFiles = null;
    }


  }

  /**
   * Offers selected agenda files as internal references, as local files and as a list of names.
   */
  private class AgendaFileTransferable implements Transferable
  {

    private DataFlavor[] flavors;
    private ArrayList agendaFiles = new ArrayList();


    /**
     * The flavor list is fixed when the object is created; the URI list is included only when
     * Platform.getOS() returns 300 or 250.
     */
    public AgendaFileTransferable()
    {
      ArrayList list = new ArrayList();
      list.add(agendaFileListFlavor);
      list.add(DataFlavor.javaFileListFlavor);
      if(Platform.getOS() == 300 || Platform.getOS() == 250)
        list.add(uriListFlavor);
      list.add(DataFlavor.plainTextFlavor);
      list.add(DataFlavor.stringFlavor);
      flavors = (DataFlavor[])list.toArray(new DataFlavor[0]);
    }


    public void addFile(AgendaFile file)
    {
      agendaFiles.add(file);
    }


    public DataFlavor[] getTransferDataFlavors()
    {
      // A clone is returned so callers cannot change the flavors this object reports.
      return flavors.clone();
    }


    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
      for(int i = 0; i < flavors.length; i++)
      {
        if(flavors[i].equals(flavor))
          return true;
      }
      return false;
    }


    /**
     * Each call builds a fresh payload from the current file list, so repeated requests for the
     * same flavor give equal but separate objects.
     */
    public Object
      getTransferData(DataFlavor flavor)
      throws UnsupportedFlavorException, IOException
      {
        if(flavor.equals(agendaFileListFlavor))
        {
          AgendaFileSelection data = new AgendaFileSelection();
          for(Iterator itr = agendaFiles.iterator(); itr.hasNext();)
            data.addFile((AgendaFile)itr.next());
          return data;
        }
        else if(flavor.equals(DataFlavor.javaFileListFlavor))
        {
          ArrayList data = new ArrayList();
          for(Iterator itr = agendaFiles.iterator(); itr.hasNext();)
          {
            AgendaFile file = (AgendaFile)itr.next();
            File f = new File(file.getPath());
            // File flavors list only paths that exist on this machine, so an agenda file with no
            // local copy is left out rather than failing the transfer.
            if(f.exists())
              data.add(f);
          }
          return data;
        }
        else if(flavor.equals(uriListFlavor))
        {
          ArrayList list = new ArrayList();
          for(Iterator itr = agendaFiles.iterator(); itr.hasNext();)
          {
            AgendaFile file = (AgendaFile)itr.next();
            File f = new File(file.getPath());
            if(f.exists())
              list.add(f);
          }
          return uriListFlavor.setTransferFiles(list);
        }
        else if(flavor.equals(DataFlavor.stringFlavor) ||
          flavor.equals(DataFlavor.plainTextFlavor))
        {
          StringBuffer b = new StringBuffer();
          for(Iterator itr = agendaFiles.iterator(); itr.hasNext();)
          {
            AgendaFile file = (AgendaFile)itr.next();
            // The text forms hold the file names one per line, with no trailing newline.
            if(b.length() != 0)
              b.append("\n");
            b.append(file.getName());
          }
          if(flavor.equals(DataFlavor.stringFlavor))
            return b.toString();
          else
          {
            try
            {
              // plainTextFlavor is served as bytes in the charset named by the flavor; an
              // unsupported charset leads to the UnsupportedFlavorException below.
              String charset = flavor.getParameter("charset").trim();
              return new ByteArrayInputStream(b.toString().getBytes(charset));
            }
            catch(UnsupportedEncodingException ex)
            {
              // fall through to exception below.
            }
          }
        }
        // Reached for unknown flavors and for an unsupported charset.
        throw new UnsupportedFlavorException(flavor);
      }


  }

  /**
   * Offers dragged agenda nodes as clones for internal drops and as an indented text outline for
   * everything else.
   */
  private class AgendaNodeTransferable implements Transferable
  {

    private DataFlavor[] flavors;
    private ArrayList agendaNodes = new ArrayList();


    public AgendaNodeTransferable()
    {
      // Only three flavors are offered, so file-only targets cannot accept node drags.
      flavors = new DataFlavor[]
      {agendaNodeListFlavor, DataFlavor.plainTextFlavor,
        DataFlavor.stringFlavor,};
    }


    public void addNode(AgendaNode node)
    {
      agendaNodes.add(node);
    }


    public DataFlavor[] getTransferDataFlavors()
    {
      return flavors.clone();
    }


    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
      for(int i = 0; i < flavors.length; i++)
      {
        if(flavors[i].equals(flavor))
          return true;
      }
      return false;
    }


    public Object
      getTransferData(DataFlavor flavor)
      throws UnsupportedFlavorException, IOException
      {
        if(flavor.equals(agendaNodeListFlavor))
        {
          AgendaNodeSelection data = new AgendaNodeSelection();
          for(Iterator itr = agendaNodes.iterator(); itr.hasNext();)
            data.addNode((AgendaNode)itr.next());
          return data;
        }
        else if(flavor.equals(DataFlavor.stringFlavor) ||
          flavor.equals(DataFlavor.plainTextFlavor))
        {
          StringBuffer b = new StringBuffer();
          for(Iterator itr = agendaNodes.iterator(); itr.hasNext();)
          {
            AgendaNode node = (AgendaNode)itr.next();
            // Each top-level node starts at level 0, and its descendants are indented beneath it
            // by appendNode.
            appendNode(b, node, 0);
          }
          if(flavor.equals(DataFlavor.stringFlavor))
            return b.toString();
          else
          {
            try
            {
              String charset = flavor.getParameter("charset").trim();
              return new ByteArrayInputStream(b.toString().getBytes(charset));
            }
            catch(UnsupportedEncodingException ex)
            {
              // fall through to exception below.
            }
          }
        }
        throw new UnsupportedFlavorException(flavor);
      }


    /**
     * Writes one line per node, indented by one tab per level. A topic named "Budget" holding an
     * action "Show slides" gives "Budget\n\tShow slides".
     */
    private void appendNode(StringBuffer buffer, AgendaNode node, int level)
    {
      if(buffer.length() != 0)
        buffer.append("\n");
      // The level count is the number of tabs, so a level-2 node starts with two tabs.
      for(int i = 0; i < level; i++)
        buffer.append("\t");
      if(node instanceof AgendaTopic)
        buffer.append(((AgendaTopic)node).getName());
      else if(node instanceof AgendaAction)
        buffer.append(((AgendaAction)node).getDescription());
      else if(node instanceof AgendaText)
        buffer.append(((AgendaText)node).getText());
      // Topics recurse into their nodes and actions into their sub-actions; other node kinds end
      // the recursion.
      if(node instanceof AgendaTopic)
      {
        AgendaTopic top = (AgendaTopic)node;
        for(int i = 0; i < top.getNodeCount(); i++)
          appendNode(buffer, top.getNode(i), level + 1);
      }
      else if(node instanceof AgendaAction)
      {
        AgendaAction act = (AgendaAction)node;
        for(int i = 0; i < act.getActionCount(); i++)
          appendNode(buffer, act.getAction(i), level + 1);
      }
    }


  }

  /**
   * Payload of commandFlavor: the command interface that importData passes to bean.doAddAction.
   */
  static class CommandSelection implements Serializable
  {

    private Class commandInterface;


    public CommandSelection(Class commandInterface)
    {
      this.commandInterface = commandInterface;
    }


    public Class getCommandInterface()
    {
      return commandInterface;
    }


  }

  /**
   * Payload of agendaFileListFlavor; files keep the order in which they were added.
   */
  static class AgendaFileSelection implements Serializable
  {

    private ArrayList files = new ArrayList();


    public void addFile(AgendaFile file)
    {
      files.add(file);
    }


    public AgendaFile[] getFiles()
    {
      // Each call returns a new array built from the list.
      return (AgendaFile[])files.toArray(new AgendaFile[0]);
    }


  }

  /**
   * Payload of agendaNodeListFlavor, holding clones so the receiving side gets nodes detached from
   * their originals.
   */
  static class AgendaNodeSelection implements Serializable
  {

    private ArrayList nodes = new ArrayList();


    public void addNode(AgendaNode node)
    {
      try
      {
        // Cloning at add time freezes the nodes as they were when the drag started.
        nodes.add((AgendaNode)node.clone());
      }
      catch(CloneNotSupportedException ex)
      {
        // So can't clone? Guess we'll skip you then...
      }
    }


    /**
     * A new array on every call; nodes that could not be cloned are simply absent from it.
     */
    public AgendaNode[] getNodes()
    {
      return (AgendaNode[])nodes.toArray(new AgendaNode[0]);
    }


  }

  // Builds problem descriptions for agendas and their items.
  // ==========================================================================

  private static class ProblemNoteProvider
  {

    /**
     * Read-only source of problems; this class never changes the validator.
     */
    private AgendaValidator validator;
    private I18n i18n;


    public ProblemNoteProvider(AgendaValidator validator, I18n i18n)
    {
      this.validator = validator;
      this.i18n = i18n;
    }


    // Returns problem info for either the given item or agenda; as HTML when
    // asToolTip is set.
    public String getProblemDescription(Agenda agenda, AgendaItem item, boolean asToolTip)
    {
      // Builds the text by mapping each problem code to a localized message with an optional
      // suggestion. Codes not listed below, or missing action or parameter info, contribute
      // nothing.
      StringBuffer b = new StringBuffer();
      AgendaValidatorEvent[] probs = null;
      if(item != null)
        probs = validator.getProblems(item);
      // Agenda problems are used only when the validator returns null for the item, so an empty
      // array for the item keeps the agenda-wide problems out.
      if((probs == null) && (agenda != null))
        probs = validator.getProblems(agenda);
      if(probs != null)
      {
        for(int i = 0; i < probs.length; i++)
        {
          AgendaValidatorEvent prob = probs[i];
          AgendaExecutable exe = (AgendaExecutable)prob.getItem();
          Object culprit = prob.getCulprit();

          String msg = null;
          String sugg = null;

          int problemType = prob.getProblem();
          // Cases 14 to 24 all look up the parameter named by a String culprit and also append
          // that parameter's suggestion for the same code.
          switch(problemType)
          {
            // Code 11 names the command class given as the culprit, using the message for an
            // exceeded quota.
            case 11:
            {
              if(culprit instanceof Class)
              {
                ActionInfo info = getActionInfo(((Class)culprit));
                if(info != null)
                {
                  msg = i18n.getString(StringsProperties.EDITORPANEL_QUOTAEXCEEDEDPROBLEM,
                    info.getDisplayName());
                }
              }
              break;
            }
            // Code 12 needs nothing beyond the item name, for an action whose command is not set.
            case 12:
            {
              msg = i18n.getString(
                StringsProperties.EDITORPANEL_COMMANDNOTSPECIFIEDPROBLEM, AgendaUtils
                  .getShortItemName(exe));
              break;
            }
            // Code 13 quotes the culprit String as the invalid command name.
            case 13:
            {
              if(culprit instanceof String)
              {
                msg = i18n.getString(
                  StringsProperties.EDITORPANEL_COMMANDINVALIDPROBLEM, AgendaUtils
                    .getShortItemName(exe), (String)culprit);
              }
              break;
            }
            // Codes 14 and 15 name only the parameter; codes 16 to 21 also quote the parameter's
            // current value from the action.
            case 14:
            {
              ActionInfo info = getActionInfo(exe);
              if((info != null) && (culprit instanceof String))
              {
                ActionParameter param = info.getParameter((String)culprit);
                if(param != null)
                {
                  msg = i18n.getString(
                    StringsProperties.EDITORPANEL_PARAMETERNOTSPECIFIEDPROBLEM,
                    AgendaUtils.getShortItemName(exe), param.getDisplayName());
                  sugg = param.getProblemSuggestion(problemType);
                }
              }
              break;
            }
            case 15:
            {
              ActionInfo info = getActionInfo(exe);
              if((info != null) && (culprit instanceof String))
              {
                ActionParameter param = info.getParameter((String)culprit);
                if(param != null)
                {
                  msg = i18n.getString(
                    StringsProperties.EDITORPANEL_PARAMETERINVALIDPROBLEM,
                    AgendaUtils.getShortItemName(exe), param.getDisplayName());
                  sugg = param.getProblemSuggestion(problemType);
                }
              }
              break;
            }
            case 16:
            {
              ActionInfo info = getActionInfo(exe);
              if((info != null) && (culprit instanceof String))
              {
                ActionParameter param = info.getParameter((String)culprit);
                if(param != null)
                {
                  msg = i18n.getString(
                    StringsProperties.EDITORPANEL_PARAMETERFILEINVALIDPROBLEM,
                    AgendaUtils.getShortItemName(exe), param.getDisplayName(),
                    exe.getCommandParameter((String)culprit));
                  sugg = param.getProblemSuggestion(problemType);
                }
              }
              break;
            }
            case 17:
            {
              ActionInfo info = getActionInfo(exe);
              if((info != null) && (culprit instanceof String))
              {
                ActionParameter param = info.getParameter((String)culprit);
                if(param != null)
                {
                  msg = i18n.getString(
                    StringsProperties.EDITORPANEL_PARAMETERURLINVALIDPROBLEM,
                    AgendaUtils.getShortItemName(exe), param.getDisplayName(),
                    exe.getCommandParameter((String)culprit));
                  sugg = param.getProblemSuggestion(problemType);
                }
              }
              break;
            }
            case 18:
            {
              ActionInfo info = getActionInfo(exe);
              if((info != null) && (culprit instanceof String))
              {
                ActionParameter param = info.getParameter((String)culprit);
                if(param != null)
                {
                  msg = i18n.getString(
                    StringsProperties.EDITORPANEL_PARAMETERFILETYPEINVALIDPROBLEM,
                    AgendaUtils.getShortItemName(exe), param.getDisplayName(),
                    exe.getCommandParameter((String)culprit));
                  sugg = param.getProblemSuggestion(problemType);
                }
              }
              break;
            }
            case 19:
            {
              ActionInfo info = getActionInfo(exe);
              if((info != null) && (culprit instanceof String))
              {
                ActionParameter param = info.getParameter((String)culprit);
                if(param != null)
                {
                  msg = i18n.getString(
                    StringsProperties.EDITORPANEL_PARAMETERPHONENUMBERINVALIDPROBLEM,
                    AgendaUtils.getShortItemName(exe), param.getDisplayName(), exe
                      .getCommandParameter((String)culprit));
                  sugg = param.getProblemSuggestion(problemType);
                }
              }
              break;
            }
            case 20:
            {
              ActionInfo info = getActionInfo(exe);
              if((info != null) && (culprit instanceof String))
              {
                ActionParameter param = info.getParameter((String)culprit);
                if(param != null)
                {
                  msg = i18n.getString(
                    StringsProperties.EDITORPANEL_PARAMETERPHONESIPINVALIDPROBLEM,
                    AgendaUtils.getShortItemName(exe), param.getDisplayName(), exe
                      .getCommandParameter((String)culprit));
                  sugg = param.getProblemSuggestion(problemType);
                }
              }
              break;
            }
            case 21:
            {
              ActionInfo info = getActionInfo(exe);
              if((info != null) && (culprit instanceof String))
              {
                ActionParameter param = info.getParameter((String)culprit);
                if(param != null)
                {
                  msg = i18n.getString(
                    StringsProperties.EDITORPANEL_PARAMETERPHONEPININVALIDPROBLEM,
                    AgendaUtils.getShortItemName(exe), param.getDisplayName(), exe
                      .getCommandParameter((String)culprit));
                  sugg = param.getProblemSuggestion(problemType);
                }
              }
              break;
            }
            // The three integer codes share the lookup; code 23 adds the parameter's minimum and
            // code 24 its maximum to the message.
            case 22:
            case 23:
            case 24:
            {
              ActionInfo info = getActionInfo(exe);
              if((info != null) && (culprit instanceof String))
              {
                ActionParameter param = info.getParameter((String)culprit);
                if(param != null)
                {
                  switch(problemType)
                  {
                    case 22:
                    {
                      msg = i18n
                        .getString(
                          StringsProperties.EDITORPANEL_PARAMETERINTEGERINVALIDPROBLEM,
                          AgendaUtils.getShortItemName(exe), param.getDisplayName(),
                          exe.getCommandParameter((String)culprit));
                      break;
                    }
                    case 23:
                    {
                      msg = i18n
                        .getString(
                          StringsProperties.EDITORPANEL_PARAMETERINTEGERTOOSMALLPROBLEM,
                          AgendaUtils.getShortItemName(exe), param.getDisplayName(),
                          exe.getCommandParameter((String)culprit),
                          String.valueOf(param.getMinimumValue()));
                      break;
                    }
                    default:
                    {
                      msg = i18n
                        .getString(
                          StringsProperties.EDITORPANEL_PARAMETERINTEGERTOOLARGEPROBLEM,
                          AgendaUtils.getShortItemName(exe), param.getDisplayName(),
                          exe.getCommandParameter((String)culprit),
                          String.valueOf(param.getMaximumValue()));
                      break;
                    }
                  }
                  sugg = param.getProblemSuggestion(problemType);
                }
              }
              break;
            }
            // Codes 41 and 42 list the action's dependencies, one per line as a tab, a dash and
            // the display name; code 41 asks for dependency kind 3 and code 42 for kind 1.
            case 41:
            case 42:
            {
              StringBuffer list = new StringBuffer();
              ActionInfo info = getActionInfo(exe);
              if(info != null)
              {
                ActionDependency[] deps;
                if(problemType == 41)
                {
                  deps = info.getDependencies(3);
                }
                else
                {
                  deps = info.getDependencies(1);
                }
                for(int j = 0; j < deps.length; j++)
                {
                  if(list.length() != 0)
                    list.append("\n");
                  list.append("\t- ");
                  list.append(getActionInfo(deps[j].getOtherCommand()).getDisplayName());
                }
              }
              // The culprit picks the message: null means the item is not enabled, a String names
              // an unresolved parameter, and another executable names the item that disables this
              // one.
              if(culprit == null)
              {
                msg = i18n.getString(
                  StringsProperties.EDITORPANEL_ITEMNOTENABLEDPROBLEM, AgendaUtils
                    .getShortItemName(exe), list.toString());
              }
              else if(culprit instanceof String)
              {
                ActionParameter param = info.getParameter((String)culprit);
                if(param != null)
                {
                  msg = i18n.getString(
                    StringsProperties.EDITORPANEL_ITEMNOTRESOLVEDPROBLEM, AgendaUtils
                      .getShortItemName(exe), param.getDisplayName(), exe
                      .getCommandParameter((String)culprit), list.toString());
                }
              }
              else if(culprit instanceof AgendaExecutable)
              {
                msg = i18n.getString(
                  StringsProperties.EDITORPANEL_ITEMDISABLEDPROBLEM, AgendaUtils
                    .getShortItemName(exe), AgendaUtils
                    .getShortItemName(((AgendaExecutable)culprit)), list.toString());
              }
              break;
            }
            // Code 43 reports, by item name, a file that is not loaded.
            case 43:
            {
              msg = i18n.getString(
                StringsProperties.EDITORPANEL_FILENOTLOADEDPROBLEM, AgendaUtils
                  .getShortItemName(exe));
              break;
            }
          }

          // Messages are separated by a blank line, and a suggestion follows its message after one
          // space.
          if(msg != null && msg.length() != 0)
          {
            if(b.length() != 0)
              b.append("\n\n");
            b.append(msg);
            if(sugg != null && sugg.length() != 0)
            {
              b.append(' ');
              b.append(sugg);
            }
          }
        }
      }
      // Tooltips are wrapped into HTML only when there is text; empty text is returned as it is,
      // so callers get no tooltip.
      String desc = b.toString();
      if(asToolTip && desc.length() != 0)
        return formatToolTip(desc);
      return desc;
    }


    /**
     * Returns null when the executable has no command name, which every case tests before using
     * the info.
     */
    private ActionInfo getActionInfo(AgendaExecutable executable)
    {
      String cmd = executable.getCommandName();
      if(cmd != null && cmd.length() != 0)
        return Actions.getAction(cmd);
      return null;
    }


    /**
     * Looks the action up by the fully qualified name of the command interface.
     */
    private ActionInfo getActionInfo(Class commandInterface)
    {
      return Actions.getAction(commandInterface.getName());
    }


    /**
     * Wraps text greedily at 400 pixels in the tooltip font, keeps explicit line breaks, and
     * returns HTML with <br> between lines.
     */
    private String formatToolTip(String text)
    {
      final int WIDTH = 400;
      StringBuffer b = new StringBuffer();
      FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(
        UIManager.getFont("ToolTip.font"));
      // Word boundaries serve as candidate break points; each newline in the text is its own
      // segment and so ends a line.
      BreakIterator itr = BreakIterator.getWordInstance();
      itr.setText(text);
      int lineStart = 0;
      int previousBoundary = -1;
      // Grows the candidate line from lineStart to each boundary in turn, remembering the last
      // boundary that still fitted.
      for(int bnd = itr.next(); bnd != BreakIterator.DONE; bnd = itr.next())
      {
        String line = text.substring(lineStart, bnd);
        boolean hasNewLine = line.endsWith("\n");
        // While the line fits and contains no newline, nothing is emitted yet.
        if(!hasNewLine && (fm.stringWidth(line) <= WIDTH))
        {
          // Not a newline and remains narrower than the maximum width
          previousBoundary = bnd;
          continue;
        }
        if(b.length() != 0)
          b.append("\n");
        // On overflow the text up to the last fitting boundary is emitted, and the overflowing
        // words start the next line. A single word wider than the limit has no earlier boundary
        // and is emitted whole by the branch below.
        if(!hasNewLine && previousBoundary != -1)
        {
          // Not a newline but exceeded the width. Insert
          // newline before previous boundary and insert line
          b.append(text.substring(lineStart, previousBoundary).trim());
          lineStart = previousBoundary;
        }
        else
        {
          // Found a newline, insert and proceed
          b.append(text.substring(lineStart, bnd).trim());
          // A newline segment alone forms an empty line after trimming, so "\n\n" between problems
          // still shows as a blank line.
          lineStart = bnd;
        }
        previousBoundary = -1;
      }
      // Words that fitted but were not yet emitted when the boundaries ran out become the last
      // line.
      if(lineStart < text.length())
      {
        if(b.length() != 0)
          b.append("\n");
        b.append(text.substring(lineStart));
      }
      // Newlines become <br> tags inside <html>, so Swing renders the tooltip as several lines.
      return "<html>" + b.toString().replaceAll("\n", "<br>") + "</html>";
    }


  }

}
