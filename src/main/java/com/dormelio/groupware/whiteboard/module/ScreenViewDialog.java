/*
 * A dialog lists conference participants and the names of the screens each one is viewing. Each
 * table row stores a ClientInfo and that client's ID. The screen-name cell is rebuilt from the
 * data exporter on every getValueAt, so viewed-screen events only need a repaint. The constructor
 * registers the dialog with the viewed-screens tracker, the ID processor and the chair manager.
 * setParticipants fills the table, onClientID removes a row, and a chair change for the local
 * client clears and hides it. A popup trigger on a row lists that participant's screens as items
 * that navigate to them.
 */
package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.whiteboard.WhiteboardChairListener;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.conference.ClientIdentification;
import com.dormelio.groupware.whiteboard.conference.ViewedScreens;
import com.dormelio.groupware.whiteboard.conference.ViewedScreensListener;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.listeners.ClientIDListener;
import com.dormelio.gui.swing.CDialog;
import com.dormelio.gui.swing.CPopupMenu;
import com.dormelio.gui.swing.CTable;
import com.dormelio.jinx.ClientInfo;
import com.dormelio.jinx.ClientList;
import com.dormelio.jinx.JinxServerProps;
import com.dormelio.platform.Platform;
import com.dormelio.util.I18n;
import com.dormelio.util.LightweightTimer;
import com.dormelio.util.ShortList;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;

public class ScreenViewDialog
                 extends CDialog
                 implements ViewedScreensListener,
                            ClientIDListener,
                            WhiteboardChairListener
{
    /**
     * Evaluated once when the class loads; when true, show schedules an extra table repaint.
     */
    private static final boolean MAC_SNOW_LEOPARD =
        Platform.checkOSVersion(202, "10.6+");
    /**
     * The field is static, so no `this` is available, and an anonymous Object subclass serves as
     * the argument.
     */
    private static final I18n i18n = I18n.create(new Object(){});

    /**
     * Row vectors store the ClientInfo at index 0 and the client ID Short at index 1;
     * getScreenListAt and getClientInfoAt hard-code those same indexes.
     */
    private static final int PARTICIPANT_COLUMN = 0;
    private static final int SCREEN_NAME_COLUMN = 1;

    private JTable screenTable;
    private Model model;
    private JScrollPane tableScroller;
    private JButton cancelButton;
    private WhiteboardContext context;
    private ViewedScreens viewedScreens;
    private JPopupMenu popup = new CPopupMenu();
    /**
     * Set to the row under the pointer each time a popup is built.
     */
    private int popupRow = 0;

    /**
     * Tooltip texts chosen in setTableTip by the column and cell content under the mouse.
     */
    private String partTip, screenTip, noTip;

    public ScreenViewDialog(Frame frame, ClientList clients,
                              WhiteboardContext thisContext)
    {
        super(frame,
              i18n.getString(StringsProperties.SCREENVIEWDIALOG_TITLE,
                             JinxServerProps.get(clients, "Label.Participants")),
              false);
        getRootPane().putClientProperty("Window.style", "small");

        partTip = i18n.getString(StringsProperties.SCREENVIEWDIALOG_PARTICIPANTTIP,
                                 JinxServerProps.get(clients, "Label.participant"));
        screenTip = i18n.getString(StringsProperties.SCREENVIEWDIALOG_SCREENTIP);
        noTip = i18n.getString(StringsProperties.SCREENVIEWDIALOG_NOSCREENTIP);
        
        context = thisContext;
        // The first header uses the server-supplied participants label, the second a localized
        // string.
        Object [] columnNames = {
            JinxServerProps.get(clients, "Label.Participants"),
            i18n.getString(StringsProperties.SCREENVIEWDIALOG_SCREENNAME)};
        model = new Model(columnNames);
        screenTable = new CTable(model);
        screenTable.setRowSelectionAllowed(true);

        tableScroller = new JScrollPane(screenTable,
                                        ScrollPaneConstants.
                                                VERTICAL_SCROLLBAR_AS_NEEDED,
                                        ScrollPaneConstants.
                                                HORIZONTAL_SCROLLBAR_AS_NEEDED);
        getContentPane().add(tableScroller, BorderLayout.CENTER);

        cancelButton = new JButton(i18n.getString(StringsProperties.SCREENVIEWDIALOG_CANCEL));

        JPanel buttonPanel = new JPanel(new GridBagLayout());
        buttonPanel.add(cancelButton,
                        new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                                               GridBagConstraints.EAST,
                                               GridBagConstraints.NONE,
                                               new Insets(5, 5, 5, 5), 0, 0));
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // The size is set first because the centering below reads this dialog's bounds; for
        // example, a parent at x=100 with width 650 gives x = 100 + (650-250)/2 = 300.
        setSize(250, 150);
        Rectangle parent = context.getFrame().getBounds();
        Point loc = new Point(parent.x+(parent.width-getBounds().width)/2,
                              parent.y+(parent.height-getBounds().height)/2);
        setLocation(loc);

        // These registrations are never undone when the dialog hides, so events keep reaching it
        // while hidden.
        viewedScreens = context.getDataExporter().getViewedScreens();

        viewedScreens.addViewedListener(this);
        context.getIDProcessor().addClientIDListener(this);
        // Both press and release are handled because MouseEvent.isPopupTrigger reports the trigger
        // on different events on different platforms.
        screenTable.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                managePopup(e);
            }

            public void mouseReleased(MouseEvent e)
            {
                managePopup(e);
            }
        });

        context.getChairManager().addChairListener( this );

        cancelButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Only hides the dialog; the model and listeners stay in place for the next
                    // show.
                    hide();
                }
            });
        cancelButton.setToolTipText(i18n.getString(StringsProperties.SCREENVIEWDIALOG_CANCELTIP));

        // The tooltip is recomputed on drag as well as move, so it tracks the cell under the
        // pointer.
        screenTable.addMouseMotionListener(new MouseMotionListener()
        {
            public void mouseMoved(MouseEvent e)
            {
                setTableTip(e);
            }

            public void mouseDragged(MouseEvent e)
            {
                setTableTip(e);
            }
        });
    }

    public void show()
    {
        if(MAC_SNOW_LEOPARD)
        {
            // workaround for Snow Leopard JTable drawing issues
            Runnable repainter = new Runnable()
            {
                public void run()
                {
                    screenTable.repaint();
                }
            };
            // The repaint runs 50 ms after the call, once the dialog has been shown by super.show
            // below.
            LightweightTimer t = new LightweightTimer((byte)2,
                                                      repainter);
            t.scheduleIn(50);
        }
        super.show();
    }

    private void setTableTip(MouseEvent e)
    {
        int row = screenTable.rowAtPoint(e.getPoint());
        int column = screenTable.columnAtPoint(e.getPoint());

        String tipText;
        // Cells in the participant column always get the participant tip; screen cells depend on
        // whether any screen name was produced.
        if(column == PARTICIPANT_COLUMN)
        {
            tipText = partTip;
        }
        else
        {
            Object obj = screenTable.getValueAt(row, column);
            // getValueAt returns an empty string for a participant with no resolvable screens,
            // which selects noTip.
            if(obj!=null && obj instanceof String && ((String)obj).length()>0)
            {
                tipText = screenTip;
            }
            else
            {
                tipText = noTip;
            }
        }

        screenTable.setToolTipText(tipText);
    }

    private void managePopup(MouseEvent e)
    {
        // The popup is rebuilt from scratch on each trigger, and a trigger while it is already
        // visible is ignored.
        if(e.isPopupTrigger() && ! popup.isVisible())
        {
            popup.removeAll();
            boolean post = false;
            if(context.getController().isRightButton(false, e))
            {
                context.getController().consumeRightButton();
            }

            popupRow = screenTable.rowAtPoint(e.getPoint());
            List screens = model.getScreenListAt(popupRow);
            // Returns without showing anything when the exporter has no screen set for that
            // client.
            if(screens == null)
                return;

            Iterator iter = screens.iterator();
            while(iter.hasNext()) {
                Long screenUID = (Long)(iter.next());

                try {
                    ScreenModel screen = (ScreenModel)context.getObjectManager().getObjectFromMap(screenUID);
                    // UIDs that do not resolve to a screen, or that throw, add no item.
                    if(screen != null)
                    {
                        GotoItem gotoItem =  new GotoItem(
                              i18n.getString(StringsProperties.SCREENVIEWDIALOG_POPUP, screen.getScreenName()),
                              screenUID);
                        gotoItem.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e)
                            {
                                // The UID is read back from the clicked item, so one listener
                                // shape serves every entry.
                                GotoItem gotoItem = (GotoItem)(e.getSource());
                                context.getController().gotoUIScreen(gotoItem.getUID(), false);
                            }
                        });

                        popup.add(gotoItem);
                        post = true;
                    }
                }
                catch(Exception ex)
                {
                    // skip it and go on
                }
            }

            // The popup appears, and the event is consumed, only if at least one item was added.
            if(post)
            {
                popup.show(screenTable, e.getPoint().x, e.getPoint().y);
                e.consume();
            }
        }
    }

    public void setParticipants(ClientInfo[] who)
    {
        // Clearing and refilling happen under the dialog's lock; the change notification is fired
        // after it is released.
        synchronized(this) {
            model.clear();
            for(int i=0; i<who.length; ++i)
                model.addClient(who[i]);
        }
        model.fireTableDataChanged();
        repaint();
    }

    public void onClientID(int type, Short clientId, Short clientAddress)
    {
        synchronized(this) {
            // The row is looked up through the client list by address, whatever the type argument
            // says.
            model.removeClient(context.getClientList().get(clientAddress.shortValue()));
        }
        repaint();
    }

    public void onWhiteboardChairChange(Short clientId, Short jinxAddress,
                                         boolean add, boolean chairOfRecord)
    {
        // only care about chair changes of the local client
        if(clientId.equals(ClientIdentification.CLIENT_LOCAL)) {
            model.clear();
            hide();
        }
    }

    public void onAddViewedScreensChange(Long screenUID,
                                   ViewedScreens.ScreenViewerList viewedScreensViewers,
                                   Short clientId)
    {
        // No model change is needed; the repaint makes getValueAt recompute the screen names.
        screenTable.repaint();
    }

    public void onRemoveViewedScreensChange(Long screenUID,
                                   ViewedScreens.ScreenViewerList viewedScreensViewers,
                                   Short clientId)
    {
        screenTable.repaint();
    }

    public void onViewedChange()
    {
    }


    /**
     * Menu item that carries the UID of the screen it navigates to.
     */
    class GotoItem extends JMenuItem
    {
        Long uid;

        public GotoItem(String text, Long screenUID)
        {
            super(text);
            uid = screenUID;
        }

        public Long getUID()
        {
            return uid;
        }
    }


    /**
     * The JTable model that handles the layout and data of the table
     */
    class Model extends DefaultTableModel {
        /**
         * Create model with initial data
         * @param columnNames the table column names
         */
        public Model(Object[] columnNames)
        {
            super(columnNames, 0);
        }

        public void clear()
        {
            // Rows are dropped straight from dataVector, and one change event is then fired for
            // the whole table.
            dataVector.removeAllElements();
            fireTableDataChanged();
        }

        public void addClient(ClientInfo clientInfo)
        {
            // The address is converted to a Short so the ID processor can map it to a client ID,
            // which becomes column 1 of the row.
            Short clientAddress = ShortList.get(clientInfo.getAddress());
            Short clientId = context.getIDProcessor().getClientId(clientAddress);
            synchronized(dataVector)
            {
                super.addRow(new Object[] {clientInfo, clientId});
            }
        }

        public void removeClient(ClientInfo clientInfo)
        {
            synchronized(dataVector)
            {
                // Rows are compared with ClientInfo by identity, and the loop stops after the
                // first match from the end, so at most one row is removed.
                for(int row=dataVector.size()-1; row>=0; --row)
                {
                    if(dataVector.elementAt(row).firstElement() == clientInfo)
                    {
                        super.removeRow(row);
                        break;
                    }
                }
            }
        }

        /**
         * @see javax.swing.table.TableModel#getValueAt( int, int )
         */
        public Object getValueAt(int row, int column) {
            Vector rowVector = dataVector.elementAt(row);
            Object obj = rowVector.elementAt(column);

            Object result;
            switch(column) {
            case PARTICIPANT_COLUMN:
                result = ((ClientInfo)obj).getDisplayName();
                break;
            case SCREEN_NAME_COLUMN:
                // Screen UIDs are sorted before names are joined; for example, UIDs {7, 3} whose
                // screens are named Beta and Alpha yield "Alpha, Beta".
                StringBuffer buf = new StringBuffer();
                Set set = context.getDataExporter().getClientsScreens((Short)obj);
                if(set != null)
                {
                    List list = new Vector(set);
                    Collections.sort(list);
                    for(Iterator iter = list.iterator(); iter.hasNext(); )
                    {
                        Long uid = (Long)iter.next();
                        try
                        {
                            Object o = context.getObjectManager().getObjectFromMap(uid);
                            // Objects that are not screens, and lookups that throw, add nothing to
                            // the list.
                            if(o instanceof ScreenModel)
                            {
                                if(buf.length() > 0)
                                {
                                    buf.append(", ");
                                }
                                buf.append(((ScreenModel)o).getScreenName());
                            }
                        }
                        catch(Exception e)
                        {
                            // skip it
                        }
                    }
                }
                result = buf.toString();
                break;
            default:
                result = "";
                break;
            }
            return result;
        }

        public List getScreenListAt(int row)
        {
            Vector rowVector = dataVector.elementAt(row);
            Object obj = rowVector.elementAt(1);
            Set set = context.getDataExporter().getClientsScreens((Short)obj);
            // Returns a copy of the exporter's set, or null when the client has no set, which
            // managePopup treats as nothing to show.
            return set == null ? null : new ArrayList(set);
        }

        public ClientInfo getClientInfoAt(int row)
        {
            Vector rowVector = dataVector.elementAt(row);
            Object obj = rowVector.elementAt(0);
            return (ClientInfo)obj;
        }

        /**
         * All cells are read-only; the table only displays data.
         */
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    }
}
