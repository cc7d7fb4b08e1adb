/*
 * Shows the files of one agenda as a three-column table: name with a file icon, a readable size,
 * and a green dot for autoload files. Each column cell of a row holds the same AgendaFile object,
 * and the renderer picks what to draw from the column index. setAgenda swaps listener
 * registrations and rebuilds the rows, and agenda events then insert, remove or repaint single
 * rows. An optional validator's problem events repaint the affected row, and files with problems
 * get a translucent tint with lines along the top and bottom of each cell. Even rows get a light
 * blue stripe, both behind the table and in each unselected cell.
 */
package com.dormelio.groupware.agenda.module;

import com.dormelio.groupware.agenda.Agenda;
import com.dormelio.groupware.agenda.AgendaFile;
import com.dormelio.groupware.agenda.AgendaItem;
import com.dormelio.groupware.agenda.AgendaUtils;
import com.dormelio.groupware.agenda.event.AgendaEvent;
import com.dormelio.groupware.agenda.event.AgendaListener;
import com.dormelio.groupware.agenda.module.event.AgendaValidatorEvent;
import com.dormelio.groupware.agenda.module.event.AgendaValidatorListener;
import com.dormelio.gui.swing.CTable;
import com.dormelio.platform.Platform;
import com.dormelio.util.I18n;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.NumberFormat;

import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

class FilesEditor extends CTable implements AgendaListener
{
  /**
   * Stripe color for even-indexed rows, used both by paintComponent and as the renderer's
   * background.
   */
  private static final Color ALTERNATE_ROW_COLOR = new Color(237, 243, 254);

  private I18n i18n;
  private FileListModel fileListModel;
  private Agenda agenda;
  /**
   * Optional; while null, no problem highlight is drawn and no validator listener is registered.
   */
  private AgendaValidator validator;
  private AgendaValidatorListener validatorListener =
    new AgendaValidatorListener()
    {
      public void problemFound(AgendaValidatorEvent e)
      {
        problemChanged(e);
      }

      public void problemResolved(AgendaValidatorEvent e)
      {
        problemChanged(e);
      }

      // Found and resolved events both end here, and either one repaints the file's row; items
      // that are not AgendaFile are ignored.
      private void problemChanged(AgendaValidatorEvent e)
      {
        AgendaItem it = e.getItem();
        if (it instanceof AgendaFile)
        {
          repaintFile((AgendaFile)it);
        }
      }
    };

  /**
   * Opaque color for the lines on a problem cell; the translucent copy below, built in
   * setProblemColor, fills the cell.
   */
  private Color problemColor;
  private Color transparentProblemColor;

  public FilesEditor(I18n i18n)
  {
    this.i18n = i18n;

    // Not opaque, so the stripes that paintComponent draws first show through, including below the
    // last row.
    setOpaque(false);
    setRowHeight(18);
    // Zero spacing lets stripes and problem tints run edge to edge across a row.
    setIntercellSpacing(new Dimension(0, 0));
    // Default highlight: red lines and a red fill at alpha 64 of 255.
    setProblemColor(Color.RED, 64);

    // Clear bindings for arrow keys with the shortcut mask.
    int shortcutMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    // Binding a stroke to the action key "none" keeps the table's own navigation from acting on
    // that stroke.
    InputMap imap = getInputMap();
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, shortcutMask), "none");
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, shortcutMask), "none");
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, shortcutMask), "none");
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, shortcutMask), "none");

    Font f = getFont();
    // The font drops by one point only when Platform.getLAF() returns 502.
    if (Platform.getLAF() == 502)
      setFont(f.deriveFont(f.getSize() - 1f));

    fileListModel = new FileListModel();
    // The renderer switches on column indexes 0, 1 and 2: a localized name header, then blank
    // headers for size and autoload.
    fileListModel.addColumn(
      i18n.getString(StringsProperties.FILESEDITOR_FILELISTNAME));
    fileListModel.addColumn("");
    fileListModel.addColumn("");
    setModel(fileListModel);

    JTableHeader hdr = getTableHeader();
    if (hdr != null)
    {
      // With reordering off, view column indexes stay equal to the renderer's cases, and with
      // resizing off the fixed widths below hold.
      hdr.setResizingAllowed(false);
      hdr.setReorderingAllowed(false);
    }

    // Size is pinned to 75 pixels and autoload to 20 (min = preferred = max), so the name column
    // takes all the remaining width.
    TableColumn col = getColumnModel().getColumn(1);
    col.setMinWidth(75);
    col.setPreferredWidth(75);
    col.setMaxWidth(75);

    col = getColumnModel().getColumn(2);
    col.setMinWidth(20);
    col.setPreferredWidth(20);
    col.setMaxWidth(20);

    // A single renderer serves every column, because DefaultTableModel reports Object as the class
    // of each column.
    setDefaultRenderer(Object.class, new FileRenderer());
  }

  /**
   * A null color is ignored and the previous colors stay. alpha must be 0 to 255, as
   * java.awt.Color throws for values outside that range.
   */
  public void setProblemColor(Color problemColor, int alpha)
  {
    if (problemColor != null)
    {
      this.problemColor = problemColor;
      this.transparentProblemColor =
        new Color(problemColor.getRed(), problemColor.getGreen(),
          problemColor.getBlue(), alpha);
      repaint();
    }
  }

  public Color getProblemColor()
  {
    return problemColor;
  }

  /**
   * Moves the validator listener from the old validator to the new one for the current agenda.
   * With no agenda set, nothing is registered until setAgenda runs; passing null only detaches.
   */
  public synchronized void setValidator(AgendaValidator validator)
  {
    if ((this.validator != null) && (agenda != null))
    {
      this.validator.removeAgendaValidatorListener(agenda, validatorListener);
    }
    this.validator = validator;
    if ((validator != null) && (agenda != null))
    {
      validator.addAgendaValidatorListener(agenda, validatorListener);
    }
  }

  public Agenda getAgenda()
  {
    return agenda;
  }

  /**
   * Detaches from the old agenda and its validator, clears the rows, fills them from the new
   * agenda, and only then listens to it. A null agenda leaves the table empty. This method and
   * setValidator both lock this instance.
   */
  public synchronized void setAgenda(Agenda agenda)
  {
    if (this.agenda != null)
    {
      this.agenda.removeAgendaListener(this);
      if (validator != null)
      {
        validator.removeAgendaValidatorListener(this.agenda,
          validatorListener);
      }
    }
    fileListModel.setRowCount(0);
    this.agenda = agenda;
    if (agenda != null)
    {
      populate();
      agenda.addAgendaListener(this);
      if (validator != null)
      {
        validator.addAgendaValidatorListener(agenda, validatorListener);
      }
    }
  }

  /**
   * Reads the AgendaFile in column 0 of each selected row, in getSelectedRows order; an empty
   * selection gives an empty array.
   */
  public AgendaFile[] getSelectedFiles()
  {
    int[] rows = getSelectedRows();
    AgendaFile[] a = new AgendaFile[rows.length];
    for (int i = 0; i < rows.length; i++)
    {
      a[i] = (AgendaFile)fileListModel.getValueAt(rows[i], 0);
    }
    return a;
  }

  /**
   * Appends one row per agenda file in agenda order; setAgenda, the only caller here, clears the
   * rows first.
   */
  private void populate()
  {
    for (int i = 0; i < agenda.getFileCount(); i++)
    {
      AgendaFile file = agenda.getFile(i);
      Object[] cells = new Object[3];
      cells[0] = file;
      cells[1] = file;
      cells[2] = file;
      fileListModel.addRow(cells);
    }
  }

  protected void processMouseEvent(MouseEvent e)
  {
    switch (e.getID())
    {
      case MouseEvent.MOUSE_PRESSED:
        // A press below the last row clears the selection and takes focus.
        if (rowAtPoint(e.getPoint()) == -1)
        {
          clearSelection();
          requestFocus();
        }
        break;
    }

    // On a popup trigger over a row, that row is selected if it is not selected already, so a
    // multi-row selection that includes it stays whole. Default handling runs afterwards in every
    // case.
    if (e.isPopupTrigger())
    {
      Point pt = e.getPoint();
      int row = rowAtPoint(pt);
      if (row != -1)
      {
        Rectangle b = getCellRect(row, 0, false);
        if ((b.y <= pt.y) && (pt.y <= b.y + b.height))
        {
          if (!isRowSelected(row))
          {
            setRowSelectionInterval(row, row);
          }
        }
      }
    }
    super.processMouseEvent(e);
  }

  /**
   * Fills every other band of row height down the whole component before the table paints. With a
   * row height of 18, the bands cover y 0-17, 36-53, and so on.
   */
  protected void paintComponent(Graphics g)
  {
    g.setColor(ALTERNATE_ROW_COLOR);
    Dimension s = getSize();
    int rh = getRowHeight();
    for (int y = 0; y < s.height; y += rh * 2)
    {
      g.fillRect(0, y, s.width, rh);
    }
    super.paintComponent(g);
  }

  /**
   * Matches by identity on column 0 and fires an update for the first match only; if no row
   * matches, nothing happens.
   */
  private void repaintFile(AgendaFile file)
  {
    // Find the row that contains the file and update it.
    synchronized (fileListModel)
    {
      for (int i = 0; i < fileListModel.getRowCount(); i++)
      {
        if (fileListModel.getValueAt(i, 0) == file)
        {
          fileListModel.updateRow(i);
          break;
        }
      }
    }
  }

  public void editorChanged(AgendaEvent e)
  {
  }

  public void agendaPropertyChanged(AgendaEvent e)
  {
  }

  public void itemAdded(AgendaEvent e)
  {
    AgendaItem it = e.getItem();
    if (it instanceof AgendaFile)
    {
      // An index of -1 means append. Any other index must lie between 0 and the row count, and the
      // new row is added to the selection without clearing it.
      int row = e.getIndex();
      if (row == -1)
      {
        row = fileListModel.getRowCount();
      }

      Object[] cells = new Object[3];
      cells[0] = it;
      cells[1] = it;
      cells[2] = it;
      fileListModel.insertRow(row, cells);

      getSelectionModel().addSelectionInterval(row, row);
    }
  }

  public void itemRemoved(AgendaEvent e)
  {
    AgendaItem it = e.getItem();
    if (it instanceof AgendaFile)
    {
      // Removes the first row whose column 0 is the very same object; other item types are
      // ignored.
      synchronized (fileListModel)
      {
        for (int i = 0; i < fileListModel.getRowCount(); i++)
        {
          if (fileListModel.getValueAt(i, 0) == it)
          {
            fileListModel.removeRow(i);
            break;
          }
        }
      }
    }
  }

  public void itemPropertyChanged(AgendaEvent e)
  {
    AgendaItem it = e.getItem();
    if (it instanceof AgendaFile)
    {
      AgendaFile file = (AgendaFile)it;
      String prop = e.getProperty();
      // Only these three properties feed the displayed columns. getProperty() must not return null
      // here.
      if (prop.equals("name") || prop.equals("autoload") || prop.equals("size"))
      {
        repaintFile(file);
      }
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

  /**
   * Rows are read-only. updateRow changes no data; it only tells the table to render that row
   * again from its AgendaFile.
   */
  private static class FileListModel extends DefaultTableModel
  {
    public boolean isCellEditable(int row, int column)
    {
      return false;
    }

    public void updateRow(int row)
    {
      fireTableRowsUpdated(row, row);
    }
  }

  private class FileRenderer extends DefaultTableCellRenderer
  {
    /**
     * Binary units: KB = 1024, MB = 1048576 and GB = 1073741824 bytes.
     */
    private static final double KB = 1024d;
    private static final double MB = KB * KB;
    private static final double GB = MB * KB;

    private NumberFormat format = NumberFormat.getNumberInstance();

    private Icon autoloadIcon = new AutoloadIcon();
    /**
     * Set while a cell is configured and read back in paint. It is reset to null first, so a value
     * that is not a file, a missing validator or a null result leaves the cell unmarked.
     */
    private AgendaValidatorEvent[] problems;

    public FileRenderer()
    {
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
      boolean selected, boolean focused, int row, int column)
    {
      problems = null;

      super.getTableCellRendererComponent(table, value, selected, focused,
        row, column);

      // This cell is not selected.  Must make the background color change so
      // we don't see the table selection.
      if (!selected)
      {
        // Same parity as the stripes in paintComponent: rows 0, 2, 4 and so on get the alternate
        // color.
        if (row % 2 == 0)
        {
          setBackground(ALTERNATE_ROW_COLOR);
        }
        else
        {
          setBackground(table.getBackground());
        }
      }

      // Always use the no-focus border.
      setBorder(noFocusBorder);

      // Set the cell values.
      if (value instanceof AgendaFile)
      {
        AgendaFile file = (AgendaFile)value;
        switch (column)
        {
          case 0: //name
            setText(file.getName());
            setIcon(AgendaUtils.getFileIcon(new File(file.getPath())));
            break;
          case 1: //size
            setText(formatSize(file.getSize()));
            setIcon(null);
            break;
          case 2: //autoload
            setText(null);
            setIcon(file.isAutoload() ? autoloadIcon : null);
            break;
        }
        if (validator != null) problems = validator.getProblems(file);
      }

      return this;
    }

    /**
     * Paints the normal cell, then, if it has problems, a translucent fill plus lines on its top
     * and bottom edges. Adjacent cells in the row join into one band.
     */
    public void paint(Graphics g)
    {
      super.paint(g);
      if (problems != null)
      {
        Dimension s = getSize();

        g.setColor(transparentProblemColor);
        g.fillRect(0, 0, s.width, s.height);
        g.setColor(problemColor);
        g.drawLine(0, 0, s.width - 1, 0);
        g.drawLine(0, s.height - 1, s.width - 1, s.height - 1);
      }
    }

    /**
     * Uses the largest unit the size reaches, with one decimal for GB and MB and none below. For
     * example, 1572864 bytes / 1048576 gives "1.5" for the MB string, and 1536 bytes gives 1.5 KB,
     * which rounds to "2".
     */
    private String formatSize(long size)
    {
      String s = null;
      if (size >= GB)
      {
        format.setMaximumFractionDigits(1);
        s = i18n.getString(StringsProperties.FILESEDITOR_FILESIZEGIGABYTES,
                           format.format(size / GB));
      }
      else if (size >= MB)
      {
        format.setMaximumFractionDigits(1);
        s = i18n.getString(StringsProperties.FILESEDITOR_FILESIZEMEGABYTES,
                           format.format(size / MB));
      }
      else if (size >= KB)
      {
        format.setMaximumFractionDigits(0);
        s = i18n.getString(StringsProperties.FILESEDITOR_FILESIZEKILOBYTES,
                           format.format(size / KB));
      }
      else
      {
        format.setMaximumFractionDigits(0);
        s = i18n.getString(StringsProperties.FILESEDITOR_FILESIZEBYTES,
                           format.format(size));
      }
      return s;
    }
  }

  /**
   * A 6 by 6 green dot, drawn antialiased; it assumes the Graphics passed in is a Graphics2D.
   */
  private static class AutoloadIcon implements Icon
  {
    private static final int SIZE = 6;
    private static final Color COLOR = new Color(116, 191, 113);

    public int getIconWidth()
    {
      return SIZE;
    }

    public int getIconHeight()
    {
      return SIZE;
    }

    public void paintIcon(Component component, Graphics g, int x, int y)
    {
      ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                        RenderingHints.VALUE_ANTIALIAS_ON);
      g.setColor(COLOR);
      g.fillOval(x, y, SIZE, SIZE);
    }
  }
}
