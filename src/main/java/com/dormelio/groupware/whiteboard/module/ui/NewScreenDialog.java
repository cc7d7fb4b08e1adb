/*
 * Collects a placement relation, a screen size and a count of screens with editable names, then
 * creates that many screens under each parent chosen from the screens given when the dialog was
 * shown. Showing it through setVisible(true, parents) resets the count to one, builds the name
 * rows and saves the panels' settings so Cancel can restore them. processScreenCount parses the
 * count field, clamps it to 1..99 and resizes the name array through createRows, which the table
 * model reads directly. createScreens reparses the count, asks ActionUtilities for the paste
 * parents and calls createScreen once per name per parent. The haveChanges flag, set by most
 * listeners, gates Apply, OK and the count field.
 */
package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.ScreenName;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenPasteEntry;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.component.EasyDialog;
import com.dormelio.gui.swing.CTable;
import com.dormelio.util.I18n;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.log.LogSupport;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.text.AbstractDocument;

public class NewScreenDialog extends EasyDialog implements ScreenSizePanelListener
{
    /**
     * Column indexes shared by the table model and the column-width setup; TOTAL_COLUMNS is what
     * getColumnCount reports.
     */
    private static final int NUMBER_COLUMN = 0;
    private static final int NAME_COLUMN = 1;
    private static final int TOTAL_COLUMNS = 2;

    private static I18n i18n = I18n.create(new Object()
    {
    });
    private JPanel dialogPanel = new JPanel(new GridBagLayout());
    private JButton cancelButton = new JButton();
    private JButton okButton = new JButton();
    private JButton applyButton = new JButton();

    private ScreenSizePanel screenSizePanel;
    private ScreenRelationPanel creationLocation;

    private JPanel screenNamesPanel = new JPanel(new GridBagLayout());
    private TitledBorder screenNamesBorder;
    private JLabel numberOfScreens = new JLabel();
    private JTextField numberOfScreensText = new JTextField();
    private JTable screenNameTable = new CTable();
    private ScreenNameTableModel tableModel = new ScreenNameTableModel();
    private JScrollPane scrollPane;
    /**
     * Relation selected in the location panel: passed to it at construction, reselected on opening
     * when some parent is not a root, and refreshed from the panel on every exit.
     */
    private int defaultButtonSelection = 1;
    /**
     * Row data for the table model; createRows resizes it keeping the existing prefix, and hiding
     * the dialog empties it.
     */
    private ScreenName[] screenNames = new ScreenName[0];
    private boolean editLock = false;
    /**
     * Last accepted count, kept within 1..99 by processScreenCount; createScreens takes this many
     * names from screenNames for each parent.
     */
    private int screenCount = 1;
    /**
     * Text of the count field when it was last parsed; processScreenCount stops early when the
     * text is unchanged, so createScreens and setVisible clear it to force a reparse.
     */
    private String lastScreenCountText = "";
    /**
     * Set false at the start of each parse and true only once a number is accepted, so it stays
     * false after non-numeric text; okProcessing and createScreens refuse to create screens while
     * it is false.
     */
    private boolean validScreenCount = true;
    private ScreenModel[] screenParents = new ScreenModel[0];
    private String numberColumnHeaderText;
    private String nameColumnHeaderText;
    /**
     * Whether there is work for Apply; setVisible writes it directly, while setHaveChanges also
     * refreshes which controls are enabled.
     */
    private boolean haveChanges = true;
    private WhiteboardContext context;

    /**
     * Builds a modal dialog over the context's frame; hiding instead of disposing on close lets
     * the same instance be shown again through setVisible. Exceptions from component setup are
     * logged rather than thrown.
     */
    public NewScreenDialog(WhiteboardContext context)
    {
        super(context.getFrame(), "", true);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        this.context = context;

        setTitle(i18n.getString(StringsProperties.NEWSCREENDIALOG_DIALOGTITLE));
        numberColumnHeaderText = i18n.getString(StringsProperties.NEWSCREENDIALOG_NUMBERCOLUMN);
        nameColumnHeaderText = i18n.getString(StringsProperties.NEWSCREENDIALOG_NAMECOLUMN);

        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            LogSupport.exception(this, "constructor", ex, true);
        }
    }

    /**
     * Creates the location and size panels, stacks the location, size and names sections in one
     * column, and wires the listeners that feed setHaveChanges and processScreenCount.
     */
    private void jbInit()
            throws Exception
    {
        creationLocation = new ScreenRelationPanel(i18n.getString(StringsProperties.NEWSCREENDIALOG_LOCATIONBORDER),
                defaultButtonSelection, true);

        screenSizePanel = new ScreenSizePanel(context, this,
                4200, 4200);
        screenSizePanel.setDefaultSize(WhiteboardContext.DEFAULT_SIZE);

        cancelButton.setText(i18n.getString(StringsProperties.NEWSCREENDIALOG_CANCEL));
        okButton.setText(i18n.getString(StringsProperties.NEWSCREENDIALOG_OK));
        applyButton.setText(i18n.getString(StringsProperties.NEWSCREENDIALOG_APPLY));

        screenNamesBorder = new TitledBorder(i18n.getString(StringsProperties.NEWSCREENDIALOG_SCREENNUMBERBORDER));
        screenNamesPanel.setBorder(BorderFactory.createCompoundBorder(
                screenNamesBorder, BorderFactory.createEmptyBorder(0, 10, 10, 10)));

        numberOfScreens.setHorizontalAlignment(SwingConstants.LEFT);

        numberOfScreens.setText(i18n.getString(StringsProperties.NEWSCREENDIALOG_NUMBEROFSCREENS));
        AbstractDocument doc = (AbstractDocument) numberOfScreensText.getDocument();
        // A SizedNumericFilter with argument 2 is installed on the count field's document;
        // processScreenCount still clamps the parsed value afterwards.
        doc.setDocumentFilter(new SizedNumericFilter(2));
        numberOfScreensText.setHorizontalAlignment(SwingConstants.LEFT);
        // Pressing Enter in the count field applies the typed count at once.
        numberOfScreensText.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                processScreenCount();
            }
        });
        numberOfScreensText.setToolTipText(i18n.getString(
                StringsProperties.NEWSCREENDIALOG_SCREENCOUNTRANGE,
                new Integer(99)));

        dialogPanel.add(creationLocation,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                        GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));

        dialogPanel.add(screenSizePanel,
                new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(6, 0, 0, 0), 0, 0));

        dialogPanel.add(screenNamesPanel,
                new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(6, 0, 0, 0), 0, 0));

        screenNamesPanel.add(numberOfScreens,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0), 0, 0));
        screenNamesPanel.add(numberOfScreensText,
                new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 6, 0, 0), 0, 0));

        // The width settings further down look up NUMBER_COLUMN in the column model, so columns
        // must exist by then.
        screenNameTable.createDefaultColumnsFromModel();
        screenNameTable.setModel(tableModel);
        screenNameTable.setIntercellSpacing(new Dimension(0, 1));
        screenNameTable.setShowHorizontalLines(false);
        screenNameTable.setShowVerticalLines(false);

        scrollPane = new JScrollPane(screenNameTable,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.getViewport().setBackground(screenNameTable.getBackground());
        // Clicks in the empty viewport area below the rows focus the table on press and clear its
        // row selection on release.
        scrollPane.getViewport().addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                screenNameTable.requestFocus();
            }

            public void mouseReleased(MouseEvent e)
            {
                screenNameTable.clearSelection();
            }
        });
        screenNameTable.setPreferredScrollableViewportSize(new Dimension(100, 150));
        screenNamesPanel.add(scrollPane,
                new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(6, 0, 0, 0), 0, 0));

        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                okProcessing();
            }
        });

        applyButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                createScreens();
            }
        });

        cancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelDialog();
            }
        });

        // Set custom Table column sizes.
        screenNameTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // The number column is fixed at 50 pixels; with last-column resizing, the name column
        // takes the remaining width.
        TableColumn col = screenNameTable.getColumnModel().getColumn(NUMBER_COLUMN);
        col.setMinWidth(50);
        col.setPreferredWidth(50);
        col.setMaxWidth(50);
        screenNameTable.getTableHeader().setReorderingAllowed(false);
        screenNameTable.getTableHeader().setResizingAllowed(false);

        // Use Event Runner to update this
        setHaveChanges(true);

        // Any change of relation in the location panel marks the dialog as changed; the second
        // listener added below reruns formatNames.
        ActionListener buttonListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setHaveChanges(true);
            }
        };

        creationLocation.addActionListener(buttonListener);
        creationLocation.addActionListener(createLocationListener());

        // Releasing the mouse on the dialog itself also commits the count field through
        // processScreenCount.
        addMouseListener(clickAdapter);
        numberOfScreensText.addMouseListener(new MouseAdapter()
        {
            public void mouseReleased(MouseEvent e)
            {
                setHaveChanges(true);
            }
        }
        );

        screenNameTable.addMouseListener(new MouseAdapter()
        {
            public void mouseReleased(MouseEvent e)
            {
                // Only a release over the editable name column counts as a change; clicks on the
                // number column leave the pending changes as they are.
                if (screenNameTable.columnAtPoint(e.getPoint()) == NAME_COLUMN)
                {
                    setHaveChanges(true);
                }
            }
        }
        );

        // Each handler removes this listener while it runs and adds it back afterwards, so focus
        // changes caused by disabling the field or processing the count do not re-enter it.
        numberOfScreensText.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent e)
            {
                numberOfScreensText.removeFocusListener(this);
                // Entering the count field while the size is invalid disables it.
                if (!screenSizePanel.isSizeValid())
                {
                    numberOfScreensText.setEnabled(false);
                }
                numberOfScreensText.addFocusListener(this);
            }

            public void focusLost(FocusEvent e)
            {
                numberOfScreensText.removeFocusListener(this);
                // Leaving the field commits the count unless focus moves to Cancel, so cancelling
                // does not first resize the name list.
                if (e.getOppositeComponent() != cancelButton)
                {
                    processScreenCount();
                }
                numberOfScreensText.addFocusListener(this);
            }
        });

        setContent(dialogPanel);
        addActionButton(okButton, true);
        addCancelButton(cancelButton);
    }

    private ActionListener createLocationListener()
    {
        return new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                formatNames();
            }
        };
    }

    /**
     * Stores the flag at once but updates Apply and the count field later through
     * SwingRunnerSupport.invokeLater. The runnable reads haveChanges when it runs, so when several
     * calls are queued the last value set wins. Both controls need the flag and a valid size to be
     * enabled.
     */
    private void setHaveChanges(boolean changes)
    {
        haveChanges = changes;
        SwingRunnerSupport.invokeLater(new Runnable()
        {
            public void run()
            {
                applyButton.setEnabled(haveChanges && screenSizePanel.isSizeValid());
                numberOfScreensText.setEnabled(haveChanges && screenSizePanel.isSizeValid());
            }
        });
    }

    /**
     * With nothing pending and a valid count, OK just hides the dialog. Otherwise it creates the
     * screens when size and count are valid, and stays open if creation fails. When they are not
     * valid it asks whether to close anyway, and restores the panels' saved settings on Yes.
     * Example: the text "x" leaves validScreenCount false, so the confirm dialog appears even
     * though haveChanges is false.
     */
    private void okProcessing()
    {
        if (haveChanges || !validScreenCount)
        {
            if (screenSizePanel.isSizeValid() && validScreenCount)
            {
                if (!createScreens())
                {
                    return;
                }
            }
            else
            {
                int result = ModalDialog.showConfirmDialog(this,
                        i18n.getString(StringsProperties.NEWSCREENDIALOG_CANNOTDOOK),
                        i18n.getString(StringsProperties.NEWSCREENDIALOG_CANNOTDOOKTITLE),
                        JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
                if (result != JOptionPane.YES_OPTION)
                {
                    return;
                }
                cancelDialog();
            }
        }
        exitDialog();
    }

    /**
     * Puts the size and location panels back to what saveSettings recorded in the last setVisible
     * call, then hides the dialog.
     */
    private void cancelDialog()
    {
        screenSizePanel.restoreSettings();
        creationLocation.restoreSettings();
        exitDialog();
    }

    /**
     * Callback from ScreenSizePanel, which receives this dialog in jbInit; any size edit marks
     * changes and rechecks whether Apply and the count field are enabled.
     */
    public void onScreenSizePanelChange()
    {
        setHaveChanges(true);
    }

    /**
     * Parses the count field and resizes the name rows to match, doing nothing beyond disabling
     * the field while the size is invalid.
     */
    private void processScreenCount()
    {
        if (!screenSizePanel.isSizeValid())
        {
            numberOfScreensText.setEnabled(false);
            return;
        }

        // A running name edit is stopped first so the typed name is stored in screenNames before
        // the rows change.
        if (screenNameTable.isEditing())
        {
            TableCellEditor cellEditor = screenNameTable.getCellEditor();
            cellEditor.stopCellEditing();
        }

        setHaveChanges(true);
        // Unchanged text still marks changes but skips reparsing and rebuilding the rows.
        if (numberOfScreensText.getText().equals(lastScreenCountText))
        {
            return;
        }

        validScreenCount = false;
        lastScreenCountText = numberOfScreensText.getText();
        try
        {
            // Out-of-range values are written back to the field clamped, e.g. "0" becomes 1 and a
            // value above 99 becomes 99; an empty field throws like any other non-numeric text.
            screenCount = Integer.parseInt(numberOfScreensText.getText());
            if (screenCount <= 0)
            {
                numberOfScreensText.setText("1");
                screenCount = 1;
            }
            else if (screenCount > 99)
            {
                numberOfScreensText.setText(String.valueOf(99));
                screenCount = 99;
            }
            validScreenCount = true;
            createRows(screenCount);
        }
        catch (NumberFormatException ex)
        {
            // Non-numeric text leaves validScreenCount false and screenCount at its previous
            // value, and clears haveChanges so Apply is disabled.
            setHaveChanges(false);
            numberOfScreensText.setEnabled(true);
        }
    }

    /**
     * Clearing lastScreenCountText forces processScreenCount to reparse the field, so a count not
     * yet committed by Enter or focus loss is still used. For each paste entry, screenNames[0] to
     * screenNames[screenCount-1] are created in order, skipping any parent that cannot create. An
     * exception ends that parent's loop, shows an error and makes the result false, but later
     * parents are still tried. Example: two parents and a count of 3 give up to six createScreen
     * calls. Returns false without creating anything when the size or count is invalid.
     */
    private boolean createScreens()
    {
        String screenName = "";
        boolean success = true;
        lastScreenCountText = "";
        if (screenSizePanel.isSizeValid() && validScreenCount)
        {
            processScreenCount();
            LinkedList parents = ActionUtilities.determinePastedParents(screenParents, context,
                    creationLocation.getSelectedRelation());
            Iterator iter = parents.iterator();
            while (iter.hasNext())
            {
                ScreenPasteEntry entry = (ScreenPasteEntry) iter.next();
                ScreenModel parentScreen = entry.screen;

                try
                {
                    for (int i = 0; i < screenCount; i++)
                    {
                        if (parentScreen.canCreate())
                        {
                            Dimension screenSize = screenSizePanel.getSize(WhiteboardContext.DEFAULT_SIZE);
                            // Incrementing entry.index places each new screen after the previous
                            // one under the same parent, e.g. indexes 4, 5 and 6 for an entry
                            // starting at 4.
                            ActionUtilities.createScreen(screenNames[i], context, screenSize, parentScreen, entry.index++, false);
                        }
                    }
                }
                catch (Exception ex)
                {
                    ModalDialog.showMessageDialog(this,
                            i18n.getString(StringsProperties.NEWSCREENDIALOG_ADDERROR, screenName, ex.getMessage()),
                            i18n.getString(StringsProperties.NEWSCREENDIALOG_ADDERRORTITLE), JOptionPane.ERROR_MESSAGE);
                    success = false;
                }
            }
            if (success)
            {
                // Success clears haveChanges, so a following OK closes without creating the
                // screens again.
                setHaveChanges(false);
            }
        }
        else
        {
            return false;
        }
        return success;
    }

    /**
     * Remembers the chosen relation so the next opening preselects it, then hides through the
     * overridden setVisible, which saves the panel settings and empties the names.
     */
    void exitDialog()
    {
        defaultButtonSelection = creationLocation.getSelectedRelation();
        setVisible(false);
    }

    /**
     * Shows or hides with the controller's current screen as the only parent.
     */
    public void setVisible(boolean visible)
    {
        setVisible(visible, new ScreenModel[]{context.getController().getScreen()});
    }

    /**
     * Resets the count, change and validity state on every call. When showing, it builds the rows
     * for a count of one and allows editing only if at least one parent can create. The relation
     * buttons are enabled only when some parent is not a ScreenRoot and creation is possible; the
     * remembered relation is reselected only in that case. Hiding empties screenNames so the next
     * show builds new names. Either way the panels' settings are saved for cancelDialog.
     */
    public void setVisible(boolean visible, ScreenModel[] screenParents)
    {
        boolean canModify = false;
        screenCount = 1;
        lastScreenCountText = "";
        haveChanges = false;
        validScreenCount = true;
        if (visible)
        {
            this.screenParents = screenParents;
            numberOfScreensText.setText(Integer.toString(screenCount));
            // With screenNames emptied at construction or by the last hide, this generates one new
            // name for the single row.
            createRows(screenCount);
            setHaveChanges(true);

            boolean enable = false;
            for (int i = 0; i < screenParents.length; i++)
            {
                if (!(screenParents[i] instanceof ScreenRoot))
                {
                    enable = true;
                }
                if (screenParents[i].canCreate())
                {
                    canModify = true;
                }
            }
            screenSizePanel.setEnabled(canModify);
            numberOfScreensText.setEnabled(canModify);
            screenNameTable.setEnabled(canModify);
            creationLocation.enableButtons(enable && canModify, 7);

            if (enable)
            {
                creationLocation.setButtonSelected(defaultButtonSelection);
            }
            else
            {
                creationLocation.setButtonSelected(8);
            }
        }
        else
        {
            screenNames = new ScreenName[0];
        }

        screenSizePanel.saveSettings();
        creationLocation.saveSettings();

        super.setVisible(visible);
    }

    /**
     * Resizes screenNames to screenCount, copying the overlapping prefix so names already typed
     * survive, and appends generated names for added rows. The table is then told which rows
     * changed, e.g. going from 3 to 5 fires rowsInserted(3, 4) and from 5 to 2 fires
     * rowsDeleted(2, 4); equal sizes return without an event.
     */
    void createRows(int screenCount)
    {
        int oldLength = screenNames.length;
        if (screenCount == oldLength)
        {
            return;
        }
        int newIndex = 0;
        ScreenName[] names = new ScreenName[screenCount];

        for (newIndex = 0; newIndex < oldLength && newIndex < screenCount; newIndex++)
        {
            names[newIndex] = screenNames[newIndex];
        }

        if (screenCount > oldLength)
        {
            for (; newIndex < screenCount; newIndex++)
            {
                ScreenModel screenParent = null;
                boolean singleParent = true;
                // A name is keyed by the first parent only when every parent shares the same root;
                // mixed roots ask nextScreenName with null instead.
                for (int i = 0; i < screenParents.length; i++)
                {
                    if (screenParent == null)
                    {
                        screenParent = screenParents[i].getRoot();
                    }
                    else if (screenParent != screenParents[i].getRoot())
                    {
                        singleParent = false;
                        break;
                    }
                }
                String screenName;
                if (singleParent)
                {
                    screenName = ActionUtilities.nextScreenName(screenParents[0], context);
                }
                else
                {
                    screenName = ActionUtilities.nextScreenName(null, context);
                }
                names[newIndex] = new ScreenName(context, screenName, true);
            }
        }
        screenNames = names;
        formatNames();

        if (screenCount > oldLength)
        {
            tableModel.fireTableRowsInserted(oldLength, screenCount - 1);
        }
        else
        {
            tableModel.fireTableRowsDeleted(screenCount, oldLength - 1);
        }
    }

    private void formatNames()
    {
    }

    private int calcIndexOffset(ScreenModel parent)
    {
        // Without a parent the offset is always 1
        if (parent == null)
        {
            return 1;
        }

        int relation = creationLocation.getSelectedRelation();
        switch (relation)
        {
            case 1:
                return parent.getIndex() + 2;

            case 2:
                return parent.getParent().getChildCount() + 1;

            case 4:
                return Math.max(parent.getIndex(), 1);

            case 8:
                return 1;
        }
        return 1;
    }

    /**
     * Registered on the dialog in jbInit; field initializers run before the constructor body, so
     * it already exists when jbInit adds it.
     */
    private MouseAdapter clickAdapter = new MouseAdapter()
    {
        public void mouseReleased(MouseEvent e)
        {
            processScreenCount();
        }
    };

    /**
     * Presents screenNames as rows without keeping a copy: the first column shows the 1-based row
     * number and the second the name, which is the only editable column. The row count follows the
     * array, so every replacement of screenNames needs a matching table event, as createRows
     * fires.
     */
    class ScreenNameTableModel extends AbstractTableModel
    {
        public int getRowCount()
        {
            return screenNames.length;
        }

        public int getColumnCount()
        {
            return TOTAL_COLUMNS;
        }

        /**
         * Any exception, such as a row past the end of a shrunken array, yields null instead of
         * reaching the table's painting.
         */
        public Object getValueAt(int row, int column)
        {
            String screenName;

            try
            {
                switch (column)
                {
                    case NUMBER_COLUMN:
                        return new Integer(row + 1);

                    case NAME_COLUMN:
                        screenName = screenNames[row].getScreenName();
                        break;

                    default:
                        return null;
                }
                return screenName;
            }
            catch (Exception ex)
            {
                return null;
            }
        }

        /**
         * Empty names are rejected and not stored, with an error message when editLock is false.
         * An identical name returns early so the system-generated flag stays set; a real edit
         * stores the name and marks it as not system generated. Rows outside the array are
         * ignored.
         */
        public void setValueAt(Object value, int row, int column)
        {
            if (column == NAME_COLUMN && value instanceof String)
            {
                if (((String) value).length() <= 0)
                {
                    if (!editLock)
                    {
                        // Tell the user the name cannot be empty; the value is not stored.
                        ModalDialog.showMessageDialog(dialogPanel,
                                i18n.getString(StringsProperties.NEWSCREENDIALOG_EMPTYNAME),
                                i18n.getString(StringsProperties.NEWSCREENDIALOG_EMPTYNAMETITLE), JOptionPane.ERROR_MESSAGE);
                        Thread.currentThread().dumpStack();
                    }
                    return;
                }
                if (row >= 0 && row < screenNames.length)
                {
                    if (screenNames[row].getScreenName().equals(value.toString()))
                    {
                        return;
                    }
                    screenNames[row].setScreenName(value.toString());
                    screenNames[row].setASystemGeneratedScreenName(false);
                }
            }
        }

        public String getColumnName(int column)
        {
            switch (column)
            {
                case NUMBER_COLUMN:
                    return numberColumnHeaderText;

                case NAME_COLUMN:
                    return nameColumnHeaderText;

                default:
                    return "unknown";
            }
        }

        /**
         * Reporting Integer for the number column lets the table use its numeric renderer for that
         * column.
         */
        public Class getColumnClass(int column)
        {
            switch (column)
            {
                case NUMBER_COLUMN:
                    return Integer.class;

                case NAME_COLUMN:
                    return String.class;

                default:
                    return Object.class;
            }
        }

        public boolean isCellEditable(int row, int column)
        {
            return column == NAME_COLUMN;
        }
    }
}
