/*
 * Lists an AgendaLibrary's agendas in a striped, scrolling JList, with one row per agenda showing
 * its name plus suffixes for active state, the editor's client name and transfer progress. The
 * panel registers with the library at construction, and with each agenda as the library reports it
 * added. Agenda and transfer events become single-row repaints through AgendaListModel.updateRow.
 * While any agenda reports isTransferring(1), a timer repaints the whole list every 250 ms. A
 * double-click views an agenda and Delete or Backspace deletes through the AgendaBean; selection
 * changes are republished as a property change.
 */
package com.dormelio.groupware.agenda.module;

import com.dormelio.groupware.agenda.Agenda;
import com.dormelio.groupware.agenda.AgendaLibrary;
import com.dormelio.groupware.agenda.Transfer;
import com.dormelio.groupware.agenda.event.AgendaEvent;
import com.dormelio.groupware.agenda.event.AgendaLibraryEvent;
import com.dormelio.groupware.agenda.event.AgendaLibraryListener;
import com.dormelio.groupware.agenda.event.AgendaListener;
import com.dormelio.util.I18n;
import com.dormelio.util.LightweightTimer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class LibraryPanel extends JPanel implements AgendaLibraryListener,
  AgendaListener
{
  /**
   * Fired with the selected Agenda array as the new value and null as the old one, so it is never
   * suppressed as an unchanged value.
   */
  public static final String PROP_SELECTED_AGENDAS = "selectedAgendas";
  private static final Color ALTERNATE_ROW_COLOR = new Color(237, 243, 254);

  private AgendaBean bean;
  private AgendaLibrary library;
  private I18n i18n;
  private JList agendaList;
  private AgendaListModel agendaListModel;

  /**
   * Repaints the list during transfers; scheduled by checkUpdateTimerStart and cancelled by
   * checkUpdateTimerStop.
   */
  private LightweightTimer updateTimer;

  public LibraryPanel(AgendaBean bean, AgendaLibrary library, I18n i18n)
  {
    setLayout(new BorderLayout());

    this.bean = bean;
    this.library = library;
    library.addAgendaLibraryListener(this);
    this.i18n = i18n;

    agendaListModel = new AgendaListModel();
    agendaList = new JList(agendaListModel)
    {
      // Stripes use the fixed cell height that is set from the renderer further down, so they line
      // up with the rows.
      protected void paintComponent(Graphics g)
      {
        g.setColor(ALTERNATE_ROW_COLOR);
        Dimension s = getSize();
        int rh = getFixedCellHeight();
        for (int y = 0; y < s.height; y += rh * 2)
        {
          g.fillRect(0, y, s.width, rh);
        }
        super.paintComponent(g);
      }
    };

    agendaList.addMouseListener(
      new MouseAdapter()
      {
        // locationToIndex returns the nearest row even below the last one, so the cell bounds
        // decide. A press inside a cell with a click count of 2 views the agenda, and a press
        // outside clears the selection. In an empty list nothing happens.
        public void mousePressed(MouseEvent e)
        {
          Point pt = e.getPoint();
          int row = agendaList.locationToIndex(pt);
          if (row != -1)
          {
            Rectangle b = agendaList.getCellBounds(row, row);
            if (b.contains(pt))
            {
              if(e.getClickCount() == 2)
              {
                bean.doViewAgenda();
              }
            }
            else
            {
              agendaList.clearSelection();
              agendaList.requestFocus();
            }
          }
        }
      });

    agendaList.getSelectionModel().addListSelectionListener(
      new ListSelectionListener()
      {
        public void valueChanged(ListSelectionEvent e)
        {
          // Only the final event of a drag or a multi-step change is published.
          if (!e.getValueIsAdjusting())
          {
            firePropertyChange(PROP_SELECTED_AGENDAS, null,
              getSelectedAgendas());
          }
        }
      });

    agendaList.setOpaque(false);
    AgendaRenderer r = new AgendaRenderer();
    agendaList.setCellRenderer(r);
    // Measuring one sample row gives every row the same height, which the stripe painting relies
    // on.
    agendaList.setFixedCellHeight(r.getPreferredHeight());

    // Delete and Backspace both call the bean's delete action while the list has focus.
    String removeAgendaAction = "remove-agenda";
    InputMap imap = agendaList.getInputMap(JComponent.WHEN_FOCUSED);
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
      removeAgendaAction);
    imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0),
      removeAgendaAction);
    agendaList.getActionMap().put(removeAgendaAction,
      new AbstractAction(removeAgendaAction)
      {
        public void actionPerformed(ActionEvent e)
        {
          bean.doDeleteAgenda();
        }
      });

    // Vertical bar always shown and no horizontal bar; the viewport takes the list's background
    // because the list itself is not opaque.
    JScrollPane sp = new JScrollPane(agendaList,
      ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
      ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    sp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    sp.getViewport().setBackground(agendaList.getBackground());
    add(sp, BorderLayout.CENTER);

    updateTimer = new LightweightTimer((byte) 2,
      new Runnable()
      {
        public void run()
        {
          agendaList.repaint();
        }
      });
  }

  /**
   * getSelectedValues returns Object[], so the elements are copied into an Agenda[]; an empty
   * selection gives an empty array.
   */
  public Agenda[] getSelectedAgendas()
  {
    Object[] a = agendaList.getSelectedValues();
    Agenda[] a2 = new Agenda[a.length];
    System.arraycopy(a, 0, a2, 0, a.length);
    return a2;
  }

  /**
   * Schedules only if not already scheduled, so repeated transfer events never stack schedules.
   */
  private void checkUpdateTimerStart()
  {
    if (!updateTimer.isScheduled())
    {
      updateTimer.scheduleEvery(250L);
    }
  }

  /**
   * Cancels the timer only when no agenda in the library reports isTransferring(1), and stops
   * scanning at the first one that does.
   */
  private void checkUpdateTimerStop()
  {
    boolean transfersInProgress = false;
    Agenda[] ags = library.getAllAgendas();
    for (int i = 0; i < ags.length; i++)
    {
      Agenda ag = ags[i];
      if (ag.isTransferring(1))
      {
        transfersInProgress = true;
        break;
      }
    }

    if (!transfersInProgress) updateTimer.cancel();
  }

  /**
   * Starts the timer if the new agenda is already transferring, listens to it, and appends its row
   * under the model's lock.
   */
  public void agendaAdded(AgendaLibraryEvent e)
  {
    Agenda ag = e.getAgenda();
    if (ag.isTransferring(1))
    {
      checkUpdateTimerStart();
    }
    ag.addAgendaListener(this);
    synchronized (agendaListModel)
    {
      agendaListModel.addElement(ag);
    }
  }

  /**
   * The timer check runs before the row is removed and uses whatever getAllAgendas returns at that
   * moment.
   */
  public void agendaRemoved(AgendaLibraryEvent e)
  {
    Agenda ag = e.getAgenda();
    checkUpdateTimerStop();
    ag.removeAgendaListener(this);
    synchronized (agendaListModel)
    {
      agendaListModel.removeElement(ag);
    }
  }

  /**
   * Activation changes the active suffix in the row text, so only that row is repainted.
   */
  public void agendaActivated(AgendaLibraryEvent e)
  {
    agendaListModel.updateRow(e.getAgenda());
  }

  public void agendaDeactivated(AgendaLibraryEvent e)
  {
    agendaListModel.updateRow(e.getAgenda());
  }

  public void agendaAutoloaded(AgendaLibraryEvent e)
  {
  }

  public void editorChanged(AgendaEvent e)
  {
    agendaListModel.updateRow(e.getAgenda());
  }

  public void agendaPropertyChanged(AgendaEvent e)
  {
    // Only a filename change repaints the row; getProperty() must not return null here.
    if (e.getProperty().equals("filename"))
    {
      agendaListModel.updateRow(e.getAgenda());
    }
  }

  /**
   * The row shows transfer progress, so the row is repainted and the periodic repaint starts.
   */
  public void transferAdded(AgendaEvent e)
  {
    agendaListModel.updateRow(e.getAgenda());
    checkUpdateTimerStart();
  }

  public void transferRemoved(AgendaEvent e)
  {
    agendaListModel.updateRow(e.getAgenda());
    checkUpdateTimerStop();
  }

  public void itemAdded(AgendaEvent e)
  {
  }

  public void itemRemoved(AgendaEvent e)
  {
  }

  public void itemPropertyChanged(AgendaEvent e)
  {
  }

  public void timerStarted(AgendaEvent e)
  {
  }

  public void timerStopped(AgendaEvent e)
  {
  }

  private class AgendaRenderer extends DefaultListCellRenderer
  {
    private final double KB = 1024d;
    private final double MB = KB * KB;
    private final double GB = MB * KB;
    private NumberFormat sizeFormat = NumberFormat.getNumberInstance();

    public AgendaRenderer()
    {
      setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 0));
    }

    /**
     * Measures a row with sample text and the document icon. Those values stay on the renderer
     * until the next cell overwrites them.
     */
    public int getPreferredHeight()
    {
      setText("Some text");
      setIcon(i18n.getIcon("LibraryPanel.elpxDocumentIcon32"));
      return getPreferredSize().height;
    }

    public Component getListCellRendererComponent(JList list, Object value,
      int index, boolean selected, boolean focused)
    {
      setComponentOrientation(list.getComponentOrientation());

      if (selected)
      {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      }
      else
      {
        // Same parity as the stripes drawn in the list's paintComponent.
        if (index % 2 == 0)
          setBackground(ALTERNATE_ROW_COLOR);
        else
          setBackground(list.getBackground());

        setForeground(list.getForeground());
      }

      // Text is the name followed by " - " and a localized suffix for each case that applies:
      // active in the library, an editor with a known client name, a transfer in progress. For
      // example, an active agenda named Plan with no editor shows "Plan - " and then the active
      // description.
      if (value instanceof Agenda)
      {
        Agenda ag = (Agenda)value;
        StringBuffer b = new StringBuffer();
        b.append(ag.getName());

        if (library.isActiveAgenda(ag))
        {
          b.append(" - ");
          b.
            append(
            i18n.getString(StringsProperties.LIBRARYPANEL_ACTIVEDESCRIPTION));
        }

        // A null client name means no editor suffix is added.
        String name = bean.getClientName(ag.getEditor());
        if (name != null)
        {
          b.append(" - ");
          b.
            append(
            i18n.getString(StringsProperties.LIBRARYPANEL_EDITORDESCRIPTION,
            name));
        }

        Transfer[] tfrs = ag.getTransfers(1);
        if (tfrs != null && tfrs.length != 0)
        {
          Transfer tfr = tfrs[0]; // XX multiple?
          b.append(" - ");
          b.
            append(
            i18n.getString(StringsProperties.LIBRARYPANEL_UPLOADINGDESCRIPTION,
            formatSize(tfr.getBytesTransfered()),
            formatSize(tfr.getTransferSize())));
        }

        setText(b.toString());
        setIcon(i18n.getIcon("LibraryPanel.elpxDocumentIcon32"));
      }
      else
      {
        // Values that are not agendas show toString, or empty text for null.
        setText((value == null) ? "" : value.toString());
        setIcon(null);
      }

      setEnabled(list.isEnabled());
      setFont(list.getFont());

      return this;
    }

    /**
     * Same unit steps as the files table and the same localized strings. For example, 5000000
     * bytes / 1048576 is about 4.77, which shows as 4.8 in the MB string.
     */
    private String formatSize(long size)
    {
      String s = null;
      if (size >= GB)
      {
        sizeFormat.setMaximumFractionDigits(1);
        s = i18n.getString(StringsProperties.FILESEDITOR_FILESIZEGIGABYTES,
          sizeFormat.format(size / GB));
      }
      else if (size >= MB)
      {
        sizeFormat.setMaximumFractionDigits(1);
        s = i18n.getString(StringsProperties.FILESEDITOR_FILESIZEMEGABYTES,
          sizeFormat.format(size / MB));
      }
      else if (size >= KB)
      {
        sizeFormat.setMaximumFractionDigits(0);
        s = i18n.getString(StringsProperties.FILESEDITOR_FILESIZEKILOBYTES,
          sizeFormat.format(size / KB));
      }
      else
      {
        sizeFormat.setMaximumFractionDigits(0);
        s = i18n.getString(StringsProperties.FILESEDITOR_FILESIZEBYTES,
          sizeFormat.format(size));
      }
      return s;
    }
  }

  private static class AgendaListModel extends DefaultListModel
  {
    /**
     * Identity search that fires a change for the first matching row only; an agenda that is not
     * listed causes nothing. This method and the add and remove handlers all lock this model.
     */
    synchronized public void updateRow(Agenda agenda)
    {
      Agenda ag;
      for (int row = 0; row < getSize(); row++)
      {
        ag = (Agenda)getElementAt(row);
        if (ag == agenda)
        {
          fireContentsChanged(this, row, row);
          break;
        }
      }
    }

    /**
     * Indexes at or past the size return null rather than throwing; other indexes use the default
     * lookup.
     */
    public Object getElementAt(int index)
    {
      if (index < getSize())
      {
        return super.getElementAt(index);
      }
      else
      {
        return null;
      }
    }
  }
}
