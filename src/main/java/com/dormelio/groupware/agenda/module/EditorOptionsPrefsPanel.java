/*
 * Builds the agenda editor's preferences panel and moves its values to and from a Preferences
 * object. The panel has a problem-colour picker, four size spinners labelled in megabytes, and a
 * two-row table of maximum counts for the talker and camera actions. populate and apply read and
 * write each widget through AgendaPreferences under the owner prefix, and they depend on the
 * components that createContent builds. reset writes fixed defaults straight into the given
 * Preferences without touching the widgets. Listeners on the picker, the spinners, the table model
 * and the cell editor's document call setModified(true) when the user edits a value.
 */
package com.dormelio.groupware.agenda.module;

import com.dormelio.engine.command.SetMaximumCamerasCommand;
import com.dormelio.engine.command.SetMaximumTalkersCommand;
import com.dormelio.groupware.agenda.module.action.ActionInfo;
import com.dormelio.groupware.agenda.module.action.ActionParameter;
import com.dormelio.gui.component.AbstractPreferencesPanel;
import com.dormelio.gui.component.CColorPicker;
import com.dormelio.gui.component.MultilineLabel;
import com.dormelio.gui.swing.CTable;
import com.dormelio.util.I18n;
import com.dormelio.util.Preferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * This class creates a GUI for specifying preferences relating to the Agenda
 * editor.
 */
class EditorOptionsPrefsPanel extends AbstractPreferencesPanel {
    /**
     * Supplies every localized label, prompt and column title that createContent looks up.
     */
    private I18n i18n;

    private CColorPicker problemColorPicker;
    private JSpinner transferQuotaField;
    private JSpinner multimediaQuotaField;
    private JSpinner whiteboardQuotaField;
    private JSpinner maxPlanSizeField;
    /**
     * Three columns hold the action name, the parameter name and the maximum as integer text; rows
     * are addressed by index, 0 for talkers and 1 for cameras.
     */
    private CTable parameterValueTable;
    private DefaultTableModel parameterValueModel;

    /**
     * Constructs a <code>EditorOptionsPrefsPanel</code> instance.
     *
     * @param  owner   module that owns these preferences
     * @param  i18n    the internationalization publisher to use
     */
    public EditorOptionsPrefsPanel(AgendaModule owner, I18n i18n)
    {
        // The localized title is handed to the superclass; i18n is stored only after that call
        // returns.
        super(owner, i18n.getString(StringsProperties.EDITOROPTIONS_TITLE));

        this.i18n = i18n;
    }

    /**
     * Creates the components in this panel.
     */
    @SuppressWarnings("serial") // Do not complain about missing serialVersionUID
    protected void createContent()
    {
        // North
        setLayout(new BorderLayout(0, 6));
        // North area: a single grid row with the colour label in column 0 and the picker in column
        // 1, which takes all extra width.
        JPanel p = new JPanel(new GridBagLayout());
        add(p, BorderLayout.NORTH);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridy = 0;
        gbc.insets.top = 0;

        gbc.gridx = 0;
        gbc.weightx = 0.0;
        gbc.insets.left = 0;
        p.add(
            new JLabel(
                i18n.getString(
                    StringsProperties.EDITOROPTIONS_PROBLEMCOLORLABEL)), gbc);

        gbc.gridx = 1;
        gbc.weightx = 1.0;
        gbc.insets.left = 6;

        problemColorPicker = new CColorPicker();
        problemColorPicker.addPropertyChangeListener(
            new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e)
                {
                    // The picker can fire changes for other properties; only a "color" change
                    // counts as a user edit.
                    if(e.getPropertyName().equals("color"))
                        setModified(true);
                }
            });
        p.add(problemColorPicker, gbc);

        // Center
        p = new JPanel(new GridBagLayout());
        add(p, BorderLayout.CENTER);

        gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridy = 0;
        // The prompt spans all three columns and is set 20 pixels below the colour row.
        gbc.insets.top = 20;
        gbc.gridx = 0;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets.left = 0;
        gbc.weightx = 1.0;
        p.add(
            new MultilineLabel(
                i18n.getString(
                    StringsProperties.EDITOROPTIONS_MAXSIZEPROMPT)), gbc);

        // The same unit text is fetched once and reused for each of the four size rows.
        String MB =
            i18n.getString(
                StringsProperties.EDITOROPTIONS_MEGABYTEUNITS);

        gbc.gridy++;
        gbc.insets.top = 6;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 0;
        gbc.insets.left = 0;
        gbc.weightx = 0.0;
        p.add(
            new JLabel(
                i18n.getString(
                    StringsProperties.EDITOROPTIONS_TRANSFERQUOTALABEL)), gbc);

        gbc.gridx = 1;
        gbc.insets.left = 6;
        gbc.weightx = 0.0;
        // Initial value 1, minimum 1, maximum Integer.MAX_VALUE and step 1, so the arrows can
        // never go below 1; populate replaces the initial value.
        transferQuotaField =
            new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
        // Swaps in the whole-number editor, which keeps the typed text parseable and commits each
        // valid keystroke.
        transferQuotaField.setEditor(new SizeEditor(transferQuotaField));
        p.add(transferQuotaField, gbc);

        gbc.gridx = 2;
        gbc.insets.left = 6;
        // The unit column takes the spare width, so the spinners keep their preferred size and
        // stay next to their labels.
        gbc.weightx = 1.0;
        p.add(new JLabel(MB), gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.insets.left = 0;
        gbc.weightx = 0.0;
        p.add(
            new JLabel(
                i18n.getString(
                    StringsProperties.EDITOROPTIONS_MULTIMEDIAQUOTALABEL)), gbc);

        gbc.gridx = 1;
        gbc.insets.left = 6;
        gbc.weightx = 0.0;
        multimediaQuotaField =
            new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
        multimediaQuotaField.setEditor(new SizeEditor(multimediaQuotaField));
        p.add(multimediaQuotaField, gbc);

        gbc.gridx = 2;
        gbc.insets.left = 6;
        gbc.weightx = 1.0;
        p.add(new JLabel(MB), gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.insets.left = 0;
        gbc.weightx = 0.0;
        p.add(
            new JLabel(
                i18n.getString(
                    StringsProperties.EDITOROPTIONS_WHITEBOARDQUOTALABEL)), gbc);

        gbc.gridx = 1;
        gbc.insets.left = 6;
        gbc.weightx = 0.0;
        whiteboardQuotaField =
            new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
        whiteboardQuotaField.setEditor(new SizeEditor(whiteboardQuotaField));
        p.add(whiteboardQuotaField, gbc);

        gbc.gridx = 2;
        gbc.insets.left = 6;
        gbc.weightx = 1.0;
        p.add(new JLabel(MB), gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.insets.left = 0;
        gbc.weightx = 0.0;
        p.add(
            new JLabel(
                i18n.getString(
                    StringsProperties.EDITOROPTIONS_MAXPLANSIZELABEL)), gbc);

        gbc.gridx = 1;
        gbc.insets.left = 6;
        gbc.weightx = 0.0;
        maxPlanSizeField =
            new JSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
        maxPlanSizeField.setEditor(new SizeEditor(maxPlanSizeField));
        p.add(maxPlanSizeField, gbc);

        gbc.gridx = 2;
        gbc.insets.left = 6;
        gbc.weightx = 1.0;
        p.add(new JLabel(MB), gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.gridwidth = 3;
        gbc.insets.left = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.insets.top = 10;
        p.add(
            new JLabel(
                i18n.getString(
                    StringsProperties.EDITOROPTIONS_ACTIONLISTLABEL)), gbc);

        gbc.gridy++;
        gbc.insets.top = 2;

        // The model accepts only column 2 edits and keeps that column as canonical integer text.
        parameterValueModel =
            new DefaultTableModel() {
                public boolean isCellEditable(int row, int column)
                {
                    // Only the maximum column can be edited; the action and parameter names are
                    // fixed by addRow.
                    return column == 2;
                }

                // addRow does not go through this method, so columns 0 and 1 keep their initial
                // values. Any setValueAt on those columns has no effect.
                public void setValueAt(Object value, int row, int column)
                {
                    // Make sure the text is an integer
                    if(column == 2) {
                        try {
                            // Text that is not an integer, including an empty cell or an
                            // overflowing value such as "99999999999", throws
                            // NumberFormatException and leaves the old value in place. "0042" is
                            // stored as "42".
                            int val = Integer.parseInt(String.valueOf(value));

                            super.setValueAt(
                                String.valueOf(val), row, column);

                            setModified(true);
                        } catch(NumberFormatException ex) {}
                    }
                }
            };

        parameterValueModel.addColumn(
            i18n.getString(
                StringsProperties.EDITOROPTIONS_ACTIONCOLUMNTITLE));
        parameterValueModel.addColumn(
            i18n.getString(
                StringsProperties.EDITOROPTIONS_PARAMETERCOLUMNTITLE));
        parameterValueModel.addColumn(
            i18n.getString(
                StringsProperties.EDITOROPTIONS_MAXIMUMCOLUMNTITLE));

        parameterValueTable = new CTable(parameterValueModel);
        parameterValueTable.setRowHeight(18);
        parameterValueTable.setIntercellSpacing(new Dimension(0, 1));
        parameterValueTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With reordering off, view column 2 is always model column 2, which the document listener
        // and apply rely on.
        parameterValueTable.getTableHeader().setReorderingAllowed(false);
        // The zero width lets the grid's horizontal fill decide the table width; the height shows
        // only a few rows before scrolling.
        parameterValueTable.setPreferredScrollableViewportSize(new Dimension(0, 60));

        parameterValueTable.setDefaultRenderer(
            Object.class,
            new DefaultTableCellRenderer() {
                public Component getTableCellRendererComponent(
                    JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column)
                {
                    // Focus is reported only on the editable column, so the read-only name cells
                    // never draw a focus border.
                    return super.getTableCellRendererComponent(
                        table, value, isSelected,
                        hasFocus && !table.isCellEditable(row, column), row,
                        column);
                }
            });

        // The cast assumes the table's default Object editor is a DefaultCellEditor wrapping a
        // JTextField.
        DefaultCellEditor ed =
            (DefaultCellEditor)parameterValueTable.getDefaultEditor(Object.class);

        // Editing starts on a single click rather than the usual double click.
        ed.setClickCountToStart(1);

        // This document belongs to the one text field shared by every cell edited through the
        // default editor.
        Document doc = ((JTextField)ed.getComponent()).getDocument();

        doc.addDocumentListener(
            new DocumentListener() {
                public void changedUpdate(DocumentEvent e)
                {
                    documentChanged();
                }

                public void insertUpdate(DocumentEvent e)
                {
                    documentChanged();
                }

                public void removeUpdate(DocumentEvent e)
                {
                    documentChanged();
                }

                // Marks the panel modified only while a cell is being edited and the editor text
                // differs from the stored value. For example, stored "6" and typed "60" differ, so
                // the panel is marked; retyping "6" does not mark it.
                private void documentChanged()
                {
                    int row = parameterValueTable.getEditingRow();

                    // getEditingRow is -1 when no edit is in progress, so text set outside an edit
                    // never counts as a change.
                    if(row != -1) {
                        String newVal = (String)parameterValueTable.getValueAt(row, 2);
                        DefaultCellEditor ed =
                            (DefaultCellEditor)parameterValueTable.getDefaultEditor(Object.class);
                        String oldVal = ((JTextField)ed.getComponent()).getText();

                        if(!newVal.equals(oldVal))
                            setModified(true);
                    }
                }
            });

        // The digit-only filter is installed only when the document supports filters; remove is
        // not overridden, so deleting text always goes through.
        if(doc instanceof AbstractDocument)
            ((AbstractDocument)doc).setDocumentFilter(
                new DocumentFilter() {
                    // One buffer is reused across calls and cleared at the start of each filter
                    // pass.
                    private StringBuffer buffer = new StringBuffer();

                    public void insertString(
                            FilterBypass fb, int offset, String text,
                            AttributeSet attrs)
                        throws BadLocationException
                    {
                        String txt = filterCharacters(text);

                        // Pasting "1a2-3" inserts "123". If no digit remains, nothing is inserted.
                        if(txt.length() != 0)
                            fb.insertString(offset, txt, attrs);
                    }

                    public void replace(
                            FilterBypass fb, int offset, int length, String text,
                            AttributeSet attrs)
                        throws BadLocationException
                    {
                        String txt = filterCharacters(text);

                        // When the replacement has no digits, the whole replace is skipped.
                        // Selecting "45" and typing "x" therefore leaves "45" unchanged instead of
                        // deleting it.
                        if(txt.length() != 0)
                            fb.replace(offset, length, txt, attrs);
                    }

                    private String filterCharacters(String text)
                    {
                        buffer.setLength(0);

                        for(int i = 0; i < text.length(); ++i) {
                            char ch = text.charAt(i);

                            if(Character.isDigit(ch))
                                buffer.append(ch);
                        }

                        return buffer.toString();
                    }
                });

        // The table's preferred width is split 50/40/10 across the columns; a width of 300 gives
        // 150, 120 and 30.
        int w = parameterValueTable.getPreferredSize().width;
        TableColumnModel cm = parameterValueTable.getColumnModel();

        cm.getColumn(0).setPreferredWidth((int)(w * 0.5));
        cm.getColumn(1).setPreferredWidth((int)(w * 0.4));
        cm.getColumn(2).setPreferredWidth((int)(w * 0.1));

        // With no horizontal scrollbar, the three columns must fit the visible width.
        JScrollPane sp =
            new JScrollPane(
                parameterValueTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        p.add(sp, gbc);

        // Row 0 is the maximum-talkers action and row 1 the maximum-cameras action. The maximum
        // cell starts as an empty string until populate fills it.
        ActionInfo act =
            Actions.getAction(
                SetMaximumTalkersCommand.class.getName());
        ActionParameter param = act.getParameter("talkerCount");

        parameterValueModel.addRow(
            new Object[] {
                act.getDisplayName(), param.getDisplayName(), ""
            });

        act =
            Actions.getAction(
                SetMaximumCamerasCommand.class.getName());
        param = act.getParameter("cameraCount");

        parameterValueModel.addRow(
            new Object[] {
                act.getDisplayName(), param.getDisplayName(), ""
            });

        // Create change listeners
        ChangeListener cl =
            new ChangeListener() {
                public void stateChanged(ChangeEvent e)
                {
                    setModified(true);
                }
            };

        transferQuotaField.addChangeListener(cl);
        multimediaQuotaField.addChangeListener(cl);
        whiteboardQuotaField.addChangeListener(cl);
        maxPlanSizeField.addChangeListener(cl);
    }

    /**
     * Populates this panel from the supplied preferences.
     *
     * @param  preferences  preferences to populate from
     */
    protected void populate(Preferences preferences)
    {
        // Cancelling discards a pending edit. Otherwise a later stop would write the editor text
        // over the values loaded below.
        if(parameterValueTable.isEditing())
            ((DefaultCellEditor)parameterValueTable.getDefaultEditor(
                Object.class)).cancelCellEditing();

        // The owner prefix selects which module's keys AgendaPreferences reads and writes.
        String prefix = getOwnerPrefix();

        Color c = AgendaPreferences.getProblemColor(prefix, preferences);
        problemColorPicker.setColor(c);

        int size = AgendaPreferences.getTransferQuota(prefix, preferences);
        transferQuotaField.setValue(size);

        size = AgendaPreferences.getMultimediaQuota(prefix, preferences);
        multimediaQuotaField.setValue(size);

        size = AgendaPreferences.getWhiteboardQuota(prefix, preferences);
        whiteboardQuotaField.setValue(size);

        size = AgendaPreferences.getMaxPlanSize(prefix, preferences);
        maxPlanSizeField.setValue(size);

        int max = AgendaPreferences.getMaxTalkerCount(prefix, preferences);
        // Goes through the overridden setValueAt, which parses the text again and stores it as
        // canonical integer text.
        parameterValueModel.setValueAt(String.valueOf(max), 0, 2);

        max = AgendaPreferences.getMaxCameraCount(prefix, preferences);
        parameterValueModel.setValueAt(String.valueOf(max), 1, 2);
    }

    /**
     * Applies the current state of this panel to the supplied '<b>real</b>'
     * preferences.
     *
     * @param  preferences  preferences to apply to
     */
    protected void apply(Preferences preferences)
    {
        // Stopping the edit commits typed but uncommitted text through setValueAt, so the value
        // the user sees is the one applied. Non-integer text is dropped by the model.
        if(parameterValueTable.isEditing())
            ((DefaultCellEditor)parameterValueTable.getDefaultEditor(
                Object.class)).stopCellEditing();

        String prefix = getOwnerPrefix();

        Color c = problemColorPicker.getColor();
        AgendaPreferences.setProblemColor(prefix, preferences, c);

        // The cast holds because each spinner model was built from int arguments.
        Integer size = (Integer)transferQuotaField.getValue();
        AgendaPreferences.setTransferQuota(prefix, preferences, size);

        size = (Integer)multimediaQuotaField.getValue();
        AgendaPreferences.setMultimediaQuota(prefix, preferences, size);

        size = (Integer)whiteboardQuotaField.getValue();
        AgendaPreferences.setWhiteboardQuota(prefix, preferences, size);

        size = (Integer)maxPlanSizeField.getValue();
        AgendaPreferences.setMaxPlanSize(prefix, preferences, size);

        // Column 2 holds integer text once populate or an edit has set it.
        int max = Integer.parseInt((String)parameterValueModel.getValueAt(0, 2));
        AgendaPreferences.setMaxTalkerCount(prefix, preferences, max);

        max = Integer.parseInt((String)parameterValueModel.getValueAt(1, 2));
        AgendaPreferences.setMaxCameraCount(prefix, preferences, max);
    }

    /**
     * Resets the preference field values to the preset default values.
     *
     * @param  preferences  preferences to receive the default values
     */
    protected void reset(Preferences preferences)
    {
        // Writes fixed defaults into the given Preferences rather than into the widgets: sizes of
        // 10, 100, 20 and 100 in the spinner order, and 6 for both maximum counts.
        String prefix = getOwnerPrefix();

        AgendaPreferences.setProblemColor(
            prefix, preferences, AgendaPreferences.PROBLEM_COLOR_DEFAULT);

        AgendaPreferences.setTransferQuota(
            prefix, preferences, 10);

        AgendaPreferences.setMultimediaQuota(
            prefix, preferences, 100);

        AgendaPreferences.setWhiteboardQuota(
            prefix, preferences, 20);

        AgendaPreferences.setMaxPlanSize(
            prefix, preferences, 100);

        AgendaPreferences.setMaxTalkerCount(
            prefix, preferences, 6);

        AgendaPreferences.setMaxCameraCount(
            prefix, preferences, 6);
    }

    /**
     * A subclass of {@link javax.swing.JSpinner.NumberEditor} that ensures
     * that only whole numbers are accepted by the field.
     */
    private static class SizeEditor
        extends JSpinner.NumberEditor
    {
        /**
         * Constructs a <code>SizeEditor</code> instance.
         *
         * @param  spinner  spinner which is configured by this editor
         */
        @SuppressWarnings("serial") // Do not complain about missing serialVersionUID
        public SizeEditor(JSpinner spinner)
        {
            // The superclass builds the formatted text field; the lines below make it four columns
            // wide and hide its caret.
            super(spinner);

            JFormattedTextField tf = getTextField();
            tf.setColumns(4);
            tf.setCaret(
                new DefaultCaret() {
                    public boolean isVisible()
                    {
                        return false;
                    }
                });

            // Disallowing invalid edits rejects any keystroke that would make the text
            // unparseable. Committing on each valid edit pushes every change to the model at once,
            // so the panel's change listener fires while the user types.
            DefaultFormatter form = (DefaultFormatter)tf.getFormatter();
            form.setAllowsInvalid(false);
            form.setCommitsOnValidEdit(true);
        }
    }
}
