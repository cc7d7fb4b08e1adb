/*
 * Shows a side panel that switches, through a CardLayout, between one editor for the agenda
 * itself, one per kind of agenda item (topic, action, text, file) and an empty card. Callers pass
 * an agenda to setAgenda and then an item to setItem. Each editor copies the model's values into
 * its controls while its listening flag is off, then writes every user edit straight back to the
 * model while the flag is on. The action and file editors share a CommandPopup drop-down and a
 * parameter panel that is rebuilt from the selected command's ActionParameter list, with one field
 * class per parameter type writing through setCommandParameter. Static fields shared by all
 * instances remember the last directories used by the browse dialogs, and ChooseContentDialog
 * lists the agenda's embedded files, quizzes or whiteboard screens.
 */
package com.dormelio.groupware.agenda.module;

import com.dormelio.groupware.agenda.Agenda;
import com.dormelio.groupware.agenda.AgendaAction;
import com.dormelio.groupware.agenda.AgendaExecutable;
import com.dormelio.groupware.agenda.AgendaFile;
import com.dormelio.groupware.agenda.AgendaItem;
import com.dormelio.groupware.agenda.AgendaText;
import com.dormelio.groupware.agenda.AgendaTopic;
import com.dormelio.groupware.agenda.AgendaUtils;
import com.dormelio.groupware.agenda.event.AgendaAdapter;
import com.dormelio.groupware.agenda.event.AgendaEvent;
import com.dormelio.groupware.agenda.event.AgendaListener;
import com.dormelio.groupware.agenda.module.action.ActionGroup;
import com.dormelio.groupware.agenda.module.action.ActionInfo;
import com.dormelio.groupware.agenda.module.action.ActionParameter;
import com.dormelio.groupware.agenda.module.action.ActionParameterValue;
import com.dormelio.groupware.imps.QuizModelAPI;
import com.dormelio.groupware.imps.WhiteboardModelAPI;
import com.dormelio.groupware.imps.quiz.Quiz;
import com.dormelio.groupware.imps.whiteboard.WhiteboardScreenNode;
import com.dormelio.gui.component.EasyDialog;
import com.dormelio.gui.component.MultilineLabel;
import com.dormelio.gui.swing.CFileChooser;
import com.dormelio.gui.swing.CPopupMenu;
import com.dormelio.gui.swing.CTree;
import com.dormelio.imps.Imps;
import com.dormelio.platform.Platform;
import com.dormelio.util.I18n;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileView;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Property editor panel for agendas and agenda items.
 */
class PropertyEditor extends JPanel
{
    /** Background color used by the editors. */
    public static Color BACKGROUND_COLOR;

    /** Card shown when nothing is being edited. */
    private static final String CARD_NONE = "none";

    /** Card used for editing an agenda. */
    private static final String CARD_AGENDA = "agenda";

    /** Card used for editing a topic. */
    private static final String CARD_TOPIC = "topic";

    /** Card used for editing an action. */
    private static final String CARD_ACTION = "action";

    /** Card used for editing text. */
    private static final String CARD_TEXT = "text";

    /** Card used for editing a file. */
    private static final String CARD_FILE = "file";

    /**
     * Directory the FileField chooser showed last. It is static, so it carries over between fields
     * and editors for the life of the class. It starts null and is replaced only after an approved
     * choice, so a cancelled dialog leaves it unchanged.
     */
    private static File lastFileDirectory;
    /**
     * Starting directory for ApplicationField's chooser. The static block seeds it from the
     * platform code, and each approved choice replaces it with the chooser's current directory.
     * For platform codes other than 1, 2 and 3 it starts null.
     */
    private static File lastApplicationDirectory;

    /**
     * Localized string table shared by every editor. The inner (non-static) classes reach it
     * through the enclosing instance; the static nested field classes cannot, so they take their
     * texts from ActionParameter instead.
     */
    private I18n i18n;

    /** Card layout used to display the editors. */
    private CardLayout cardLayout = new CardLayout();

    /** Editor when no item is being edited. */
    private NoneEditor noneEditor;

    /** Editor used to edit an agenda. */
    private AgendaEditor agendaEditor;

    /** Editor used to edit a topic. */
    private TopicEditor topicEditor;

    /** Editor used to edit an action. */
    private ActionEditor actionEditor;

    /** Editor used to edit text. */
    private TextEditor textEditor;

    /** Editor used to edit a file. */
    private FileEditor fileEditor;

    /** The agenda being edited, if any. */
    private Agenda agenda;

    /** The agenda item being edited, if any. */
    private AgendaItem item;

    static {
        // Runs once at class initialization. When Platform.getLAF() returns 502, all editors use a
        // fixed RGB color; otherwise they take the current look-and-feel's Panel.background, so a
        // look-and-feel installed later does not change this value.
        switch (Platform.getLAF()) {
            case 502:
                BACKGROUND_COLOR = new Color(215, 221, 230);
                break;

            default:
                BACKGROUND_COLOR = UIManager.getColor("Panel.background");
        }

        // Picks the first directory the application chooser opens, by platform code. Only codes 1,
        // 2 and 3 are handled; any other code leaves lastApplicationDirectory null.
        switch (Platform.getPlatform()) {
            case 1:
                lastApplicationDirectory = new File("C:\\Program Files");
                break;

            case 2:
                lastApplicationDirectory = new File("/Applications");
                break;

            case 3:
                lastApplicationDirectory = new File("/opt");
                break;
        }
    }

    /**
     * Creates a new <code>PropertyEditor</code>.
     *
     * @param  i18n  the localized string table to use
     */
    public PropertyEditor(I18n i18n)
    {
        // The CardLayout must be installed before the cards are added, because add(component,
        // name) passes the name to the layout manager. The first card added, CARD_NONE, stays
        // shown until setAgenda or setItem switches cards.
        setLayout(cardLayout);

        // Assigned before any editor is built, because every editor constructor calls
        // i18n.getString for its labels.
        this.i18n = i18n;

        // Each editor is created once and reused. Switching between agendas or items only reloads
        // the values shown in the matching card.
        add(noneEditor = new NoneEditor(), CARD_NONE);
        add(agendaEditor = new AgendaEditor(), CARD_AGENDA);
        add(topicEditor = new TopicEditor(), CARD_TOPIC);
        add(actionEditor = new ActionEditor(), CARD_ACTION);
        add(textEditor = new TextEditor(), CARD_TEXT);
        add(fileEditor = new FileEditor(), CARD_FILE);
    }

    /**
     * Returns the agenda being edited.
     *
     * @return  the agenda being edited, or <code>null</code> if none
     */
    public Agenda getAgenda()
    {
        return agenda;
    }

    /**
     * Sets the agenda to be edited.
     *
     * @param  agenda  agenda to be edited, or <code>null</code> for none
     */
    public void setAgenda(Agenda agenda)
    {
        // The stored item is left as it was. Showing the agenda card hides whatever item card was
        // visible, and the item editors keep their last item until their own setItem runs again.
        this.agenda = agenda;

        // With a null agenda only the card changes: agendaEditor.setAgenda is not called, so that
        // editor keeps its listener on the agenda it had before.
        if (agenda == null) {
            cardLayout.show(this, CARD_NONE);
        } else {
            agendaEditor.setAgenda(agenda);
            cardLayout.show(this, CARD_AGENDA);
        }
    }

    /**
     * Returns the agenda item being edited.
     *
     * @return  the agenda item being edited, or <code>null</code> if none
     */
    public AgendaItem getItem()
    {
        return item;
    }

    /**
     * Sets the agenda item to be edited.
     *
     * @param  item  agenda item to be edited, or <code>null</code> to edit the
     *               agenda itself
     */
    public void setItem(AgendaItem item)
    {
        // The field is stored for any value, but the card changes only for null or one of the four
        // handled item types. Any other AgendaItem subclass leaves the current card showing.
        this.item = item;

        if (item == null)
        {
            // A null item returns to the agenda card without calling agendaEditor, so the controls
            // show whatever agenda setAgenda last gave it.
            cardLayout.show(this, CARD_AGENDA);
        }
        else if (item instanceof AgendaTopic)
        {
            // Each branch loads the item into its editor before showing the card, so the card
            // appears with the new values already in place. Editors of the other item types are
            // not notified and keep their previous item.
            topicEditor.setItem(item);
            cardLayout.show(this, CARD_TOPIC);
        }
        else if (item instanceof AgendaAction)
        {
            actionEditor.setItem(item);
            cardLayout.show(this, CARD_ACTION);
        }
        else if (item instanceof AgendaText)
        {
            textEditor.setItem(item);
            cardLayout.show(this, CARD_TEXT);
        }
        else if (item instanceof AgendaFile)
        {
            fileEditor.setItem(item);
            cardLayout.show(this, CARD_FILE);
        }
    }

    /**
     * Requests that editing be started for the given text, in the currently
     * selected item.
     *
     * @param  text  the text to initialize editing with
     */
    public void startEditing(String text)
    {
        // CardLayout makes every card except the shown one invisible, so at most one of these
        // tests is true. When the agenda card or the none card is showing, the call does nothing.
        if (topicEditor.isVisible()) {
            topicEditor.editName(text);
        } else if (actionEditor.isVisible()) {
            actionEditor.editDescription(text);
        } else if (textEditor.isVisible()) {
            textEditor.editText(text);
        } else if (fileEditor.isVisible()) {
            fileEditor.editName(text);
        }
    }

    /**
     * Utility base class for the editors.
     */
    private static abstract class AbstractEditor extends JPanel
    {
        /** Title font. */
        protected static final Font TITLE_FONT;

        /** Small font. */
        protected static Font SMALL_FONT;

        /** Padding to leave on the right side of controls. */
        protected static final int RIGHT_GAP = 10;

        /** Padding between sections. */
        protected static final int SECTION_GAP = 8;

        /** Padding between controls in a section. */
        protected static final int CONTROL_GAP;

        static {
            // The fonts below are fixed when this class is first initialized, from the
            // look-and-feel's Label.font. They are not recomputed if the look-and-feel changes
            // later.
            Font f = UIManager.getFont("Label.font");

            // Bold variant at the same point size, used for each card's title label.
            TITLE_FONT = f.deriveFont(Font.BOLD, f.getSize());

            // When the look-and-feel code is 502, the small font is two points smaller: a 13-point
            // label font gives 11 points. Otherwise SMALL_FONT is the label font itself.
            if (Platform.getLAF() == 502) {
                SMALL_FONT = f.deriveFont(Font.PLAIN, f.getSize() - 2);
            } else {
                SMALL_FONT = f;
            }

            // CONTROL_GAP is 0 only when both the Java version check and the OS version check
            // pass. Every other combination gives 2 pixels between a label and the control below
            // it.
            boolean leopard15 = Platform.checkJavaVersion("1.5+") && Platform.checkOSVersion(202, "10.5+");

            CONTROL_GAP = leopard15? 0 : 2;
        }

        /**
         * Creates a new <code>AbstractEditor</code>.
         *
         * @param  layout  layout manager to use
         */
        public AbstractEditor(LayoutManager layout)
        {
            super(layout);

            // A 10-pixel empty bottom border and the shared background make all cards look alike,
            // whichever one is shown.
            setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
            setBackground(BACKGROUND_COLOR);
        }
    }

    /**
     * Utility base class for the item editors.
     */
    private abstract class ItemEditor extends AbstractEditor
    {
        /**
         * Creates a new <code>ItemEditor</code>.
         *
         * @param  layout  layout manager to use
         */
        public ItemEditor(LayoutManager layout)
        {
            super(layout);
        }

        /**
         * Sets the item being edited.
         */
        public abstract void setItem(AgendaItem item);
    }

    /**
     * Utility base class for the item editors that can execute commands.
     */
    private abstract class ExecutableItemEditor extends ItemEditor
    {
        /** The popup menu used to choose an action. */
        protected CommandPopup commandPopup;

        /** The panel used to show the parameter fields. */
        protected JPanel parameterPanel;

        /**
         * Creates a new <code>ExecutableItemEditor</code>.
         *
         * @param  layout  layout manager to use
         */
        public ExecutableItemEditor(LayoutManager layout)
        {
            super(layout);

            // The popup is created here, before any subclass constructor body runs, so FileEditor
            // and ActionEditor can configure and fill it. Its font is set before any entries exist
            // because setupItem copies getFont() onto each item as it is added.
            commandPopup = new CommandPopup();
            commandPopup.setFont(SMALL_FONT);

            // Container for the per-parameter controls that populateParameters builds. Instead of
            // an opaque background, it paints a translucent black rounded rectangle (alpha 32)
            // behind them.
            parameterPanel = new JPanel(
                    new GridBagLayout())
            {
                private Color darken = new Color(0, 0, 0, 32);

                protected void paintComponent(Graphics g)
                {
                    ((Graphics2D)g).setRenderingHint(
                            RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);

                    Dimension s = getSize();
                    g.setColor(darken);
                    // The rectangle is drawn 8 pixels wider than the panel. Its right-hand arcs
                    // (10-pixel arc width) therefore fall outside the clip, and only the left
                    // corners appear rounded.
                    g.fillRoundRect(0, 0, s.width + 8, s.height, 10, 10);
                    // Because the panel is non-opaque, super.paintComponent does not fill a
                    // background over the shaded rectangle.
                    super.paintComponent(g);
                }
            };

            // Non-opaque so the editor's background shows through the translucent fill.
            parameterPanel.setOpaque(false);
        }

        /**
         * Populates the command drop-down with the appropriate commands.
         */
        protected abstract void populateCommands();

        /**
         * Populates the parameter panel with controls for the given
         * executable's current command.
         *
         * @param  executable  executable whose command should be shown, or
         *                     <code>null</code> for none
         */
        protected void populateParameters(AgendaExecutable executable)
        {
            // The panel is cleared and rebuilt from scratch on each call. Edits then go through
            // the field objects created here, which write straight to the executable.
            parameterPanel.removeAll();

            // A null executable (no item) hides the panel and leaves it empty.
            if (executable == null) {
                parameterPanel.setVisible(false);
                return;
            }

            // Used only to drop the "file" parameter of load actions on file items.
            boolean isFile = executable instanceof AgendaFile;

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridy = 0;

            // The command comes from the popup rather than the executable, so callers must set the
            // popup's selection first; FileEditor.setItem, ActionEditor.setAction and both popup
            // listeners follow that order. If the name is empty or unknown to Actions, no rows are
            // added and the panel ends up hidden.
            String cmd = commandPopup.getSelectedCommand();

            if (cmd != null && cmd.length() != 0) {
                ActionInfo act = Actions.getAction(cmd);
                if (act != null) {
                    ActionParameter[] params = act.getParameters();

                    for (int i = 0; i < params.length; i++) {
                        ActionParameter param = params[i];

                        // If this is a file action for loading a file, skip the
                        // "file" parameter that specifies which name to load.
                        if (isFile && act.isLoadAction() && param.getName().equals("file")) {
                            continue;
                        }

                        int type = param.getType();

                        JLabel label = null;

                        // Only build a label if we don't have a boolean field,
                        // because boolean fields already have an attached label.
                        if (type != 1) {
                            // The label text comes from the localized pattern filled with the
                            // parameter's display name. It is right-aligned so the labels line up
                            // against their fields.
                            label = new JLabel(i18n.getString(StringsProperties.PROPERTYEDITOR_ACTIONPARAMETERLABEL, param.getDisplayName()), SwingConstants.RIGHT);
                            label.setToolTipText(param.getHelpText());
                        }

                        // Booleans keep their natural width; every other field stretches
                        // horizontally across its cell.
                        int fill = 0;
                        if (type != 1) {
                            fill = GridBagConstraints.HORIZONTAL;
                        }

                        JComponent comp = null;
                        // Maps the parameter type code to a field class. Types 3 and 15 to 18
                        // share TextField, 9 and 10 share DurationField, and 11 to 13 differ only
                        // in the content kind passed to EmbeddedContentField. A type outside 1 to
                        // 18 leaves comp null, so that row shows only its label.
                        switch (type) {
                            case 1:
                                comp = new BooleanField(param.getDisplayName(),
                                        param, executable);
                                break;

                            case 2:
                                comp = new IntegerField(param, executable);
                                break;

                            case 3:
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                                comp = new TextField(param, executable);
                                break;

                            case 4:
                                comp = new FileField(param, executable);
                                break;

                            case 5:
                                comp = new ApplicationField(param, executable);
                                break;

                            case 6:
                                comp = new EmbeddedFileOrURLField(param, executable);
                                break;

                            case 7:
                                comp = new BoundsField(param, executable);
                                break;

                            case 8:
                                comp = new ListField(param, executable, false);
                                break;

                            case 9:
                            case 10:
                                comp = new DurationField(param, executable);
                                break;

                            case 11:
                                comp = new EmbeddedContentField(param, executable, EmbeddedContentField.FILE);
                                break;

                            case 12:
                                comp = new EmbeddedContentField(param, executable, EmbeddedContentField.QUIZ);
                                break;

                            case 13:
                                comp = new EmbeddedContentField(param, executable, EmbeddedContentField.SCREEN);
                                break;

                            case 14:
                                comp = new ListField(param, executable, true);
                                break;
                        }

                        // Each parameter takes one grid row. With a label, the label sits in
                        // column 0 anchored east and the field in column 1. Without one (type 1),
                        // the field starts in column 0 and keeps gridwidth 2, spanning both
                        // columns.
                        gbc.gridx = 0;
                        gbc.gridwidth = 2;
                        // The first row gets 4 pixels above and the last gets 4 below; rows
                        // between use CONTROL_GAP above and nothing below.
                        gbc.insets.top = (i == 0)? 4 : CONTROL_GAP;
                        gbc.insets.left = 4;
                        gbc.insets.bottom = (i == params.length - 1)? 4 : 0;

                        if (label != null) {
                            gbc.weightx = 0;
                            gbc.insets.right = 0;
                            gbc.anchor = GridBagConstraints.EAST;
                            gbc.fill = GridBagConstraints.NONE;
                            gbc.gridwidth = 1;
                            label.setFont(SMALL_FONT);
                            parameterPanel.add(label, gbc);
                            gbc.gridx++;
                        }

                        if (comp != null) {
                            // A weight of 100 against the label's 0 gives all extra width to the
                            // field column. The 10-pixel right inset keeps fields clear of the
                            // panel's edge.
                            gbc.weightx = 100;
                            gbc.insets.right = 10;
                            gbc.anchor = GridBagConstraints.WEST;
                            gbc.fill = fill;
                            comp.setFont(SMALL_FONT);
                            parameterPanel.add(comp, gbc);
                        }

                        // Incremented even when comp is null, so a label-only row still takes its
                        // own row.
                        gbc.gridy++;
                    }
                }
            }

            // Shown only when at least one label or field was added. For example, a load command
            // for a file whose only parameter is the skipped "file" leaves the panel hidden.
            parameterPanel.setVisible(parameterPanel.getComponentCount() != 0);

            if (parameterPanel.isVisible()) {
                // revalidate is needed because the children changed after the panel was laid out;
                // repaint redraws the shaded background at the new size.
                parameterPanel.revalidate();
                parameterPanel.repaint();
            }
        }
    }

    /**
     * Editor panel that shows nothing.
     */
    private class NoneEditor extends AbstractEditor
    {
        /**
         * Creates a new <code>NoneEditor</code>.
         */
        public NoneEditor()
        {
            // No layout manager and no children; this card only shows the shared background.
            super(null);
        }
    }

    /**
     * Agenda editor.
     */
    private class AgendaEditor extends AbstractEditor
    {
        /** Checkbox used to set automatic time tracking. */
        private JCheckBox trackAutomaticallyBox;

        /** Checkbox used set showing of icons next to items. */
        private JCheckBox showIconsBox;

        /** Popup used to set label type. */
        private JComboBox labelTypePopup;

        /** The agenda being edited. */
        private Agenda agenda;

        /** Listener that gets notified when the agenda changes. */
        private AgendaListener agendaListener = new AgendaAdapter()
        {
            // Keeps the controls in step with changes made to the agenda elsewhere. Only property
            // names that update() recognises have any effect.
            public void agendaPropertyChanged(AgendaEvent e)
            {
                update(e.getProperty());
            }
        };

        /** Flag indicating whether or not we're listening to agenda changes. */
        private boolean listening = false;

        /**
         * Creates a new <code>AgendaEditor</code>.
         */
        public AgendaEditor()
        {
            // Builds one column of rows, with gbc.gridy advancing per row: the title, the
            // time-tracking label and checkbox, the decorations label and show-icons checkbox, the
            // label-type label and combo side by side, and finally vertical glue.
            super(new GridBagLayout());

            GridBagConstraints gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets.right = RIGHT_GAP;

            gbc.gridy = 0;
            gbc.gridx = 0;
            gbc.weightx = 1;
            gbc.gridwidth = 2;
            gbc.insets.top = SECTION_GAP;
            gbc.insets.right = RIGHT_GAP;
            JLabel l = new JLabel(i18n.getString(StringsProperties.PROPERTYEDITOR_AGENDAPANELTITLE));
            l.setFont(TITLE_FONT);
            add(l, gbc);

            gbc.gridy++;
            gbc.gridx = 0;
            gbc.weightx = 1;
            gbc.gridwidth = 2;
            gbc.insets.top = SECTION_GAP;
            gbc.insets.right = RIGHT_GAP;
            l = new JLabel(i18n.getString(StringsProperties.PROPERTYEDITOR_AGENDADURATIONTRACKINGLABEL));
            l.setFont(SMALL_FONT);
            add(l, gbc);

            gbc.gridy++;
            gbc.gridx = 0;
            gbc.weightx = 1;
            gbc.gridwidth = 2;
            gbc.insets.top = CONTROL_GAP;
            gbc.insets.right = RIGHT_GAP;
            trackAutomaticallyBox = new JCheckBox(
                    i18n.getString(StringsProperties.PROPERTYEDITOR_AGENDADURATIONTRACKINGBOX));
            trackAutomaticallyBox.setToolTipText(
                    i18n.getString(StringsProperties.PROPERTYEDITOR_AGENDADURATIONTRACKINGTIP));
            trackAutomaticallyBox.setFont(SMALL_FONT);
            trackAutomaticallyBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The listening check blocks writes while setAgenda is loading the controls.
                    // The comparison skips setTimeTrackingAutomatic when the agenda already holds
                    // the clicked value.
                    if (listening && agenda != null) {
                        boolean auto = trackAutomaticallyBox.isSelected();

                        if (agenda.isTimeTrackingAutomatic() != auto) {
                            agenda.setTimeTrackingAutomatic(auto);
                        }
                    }
                }
            });
            add(trackAutomaticallyBox, gbc);

            gbc.gridy++;
            gbc.gridx = 0;
            gbc.weightx = 1;
            gbc.gridwidth = 2;
            gbc.insets.top = SECTION_GAP;
            gbc.insets.right = RIGHT_GAP;
            l = new JLabel(
                    i18n.getString(StringsProperties.PROPERTYEDITOR_AGENDADECORATIONSLABEL));
            l.setFont(SMALL_FONT);
            add(l, gbc);

            gbc.gridy++;
            gbc.gridx = 0;
            gbc.weightx = 1;
            gbc.gridwidth = 2;
            gbc.insets.top = CONTROL_GAP;
            gbc.insets.right = RIGHT_GAP;
            showIconsBox = new JCheckBox(
                    i18n.getString(StringsProperties.PROPERTYEDITOR_AGENDASHOWICONSBOX));
            showIconsBox.setToolTipText(
                    i18n.getString(StringsProperties.PROPERTYEDITOR_AGENDASHOWICONSTIP));
            showIconsBox.setFont(SMALL_FONT);
            showIconsBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Same pattern as the time-tracking box: nothing is written while loading, and
                    // nothing is written when the agenda already matches.
                    if (listening && agenda != null) {
                        boolean show = showIconsBox.isSelected();

                        if (agenda.isShowingIcons() != show) {
                            agenda.setShowingIcons(show);
                        }
                    }
                }
            });
            add(showIconsBox, gbc);

            // The label-type row is the only two-column row: the label gets weight 0 and a 4-pixel
            // gap, and the combo takes the spare width.
            gbc.gridy++;
            gbc.gridx = 0;
            gbc.weightx = 0;
            gbc.gridwidth = 1;
            gbc.insets.top = SECTION_GAP;
            gbc.insets.right = 4;
            l = new JLabel(
                    i18n.getString(StringsProperties.PROPERTYEDITOR_AGENDALABELTYPELABEL));
            l.setFont(SMALL_FONT);
            add(l, gbc);

            gbc.gridx = 1;
            gbc.weightx = 1;
            gbc.gridwidth = 1;
            gbc.insets.top = SECTION_GAP;
            gbc.insets.right = RIGHT_GAP;
            // The items must stay in this order. getLabelType and setLabelType treat the combo
            // index as the label type value, so the "none" entry is 0 and the last entry added is
            // 6.
            labelTypePopup = new JComboBox();
            labelTypePopup.setToolTipText(
                    i18n.getString(StringsProperties.PROPERTYEDITOR_AGENDALABELTYPETIP));
            labelTypePopup.setFont(SMALL_FONT);
            labelTypePopup.addItem(
                    i18n.getString(StringsProperties.PROPERTYEDITOR_LABELTYPENONE));
            labelTypePopup.addItem(
                    i18n.getString(StringsProperties.PROPERTYEDITOR_LABELTYPELEADER));
            labelTypePopup.addItem(
                    i18n.getString(StringsProperties.PROPERTYEDITOR_LABELTYPEBULLET));
            labelTypePopup.addItem(
                    i18n.getString(StringsProperties.PROPERTYEDITOR_LABELTYPENUMBER));
            labelTypePopup.addItem(
                    i18n.getString(StringsProperties.PROPERTYEDITOR_LABELTYPELEGAL));
            labelTypePopup.addItem(
                    i18n.getString(StringsProperties.PROPERTYEDITOR_LABELTYPELOWERCASELETTER));
            labelTypePopup.addItem(i18n.getString(
                    StringsProperties.PROPERTYEDITOR_LABELTYPEUPPERCASELETTER));
            labelTypePopup.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // setSelectedIndex on a JComboBox fires this action event, so the listening
                    // flag is what stops setAgenda's call to setLabelType from writing back. When
                    // update() changes the selection while listening, the comparison finds the
                    // agenda already holds that type and skips the write.
                    if (listening && agenda != null) {
                        int type = getLabelType();

                        if (agenda.getLabelType() != type) {
                            agenda.setLabelType(type);
                        }
                    }
                }
            });
            add(labelTypePopup, gbc);

            gbc.gridy++;
            gbc.gridx = 0;
            gbc.weightx = 1;
            gbc.gridwidth = 2;
            gbc.insets.top = 0;
            gbc.insets.right = RIGHT_GAP;
            gbc.weighty = 1;
            // Glue with weighty 1 takes the leftover height, so the rows stay packed at the top.
            add(Box.createVerticalGlue(), gbc);
        }

        /**
         * Sets the agenda to be edited.
         *
         * @param  agenda  agenda to be edited, or <code>null</code> for none
         */
        public void setAgenda(Agenda agenda)
        {
            // listening is cleared first so that loading values into the controls cannot write
            // them to either agenda. The old agenda's listener is removed so its later changes
            // stop reaching these controls.
            listening = false;

            if (this.agenda != null) {
                this.agenda.removeAgendaListener(agendaListener);
            }

            this.agenda = agenda;

            if (agenda != null) {
                trackAutomaticallyBox.setSelected(agenda.isTimeTrackingAutomatic());
                showIconsBox.setSelected(agenda.isShowingIcons());
                setLabelType(agenda.getLabelType());

                // The listener is attached only after the controls hold the new values, so no
                // update() call runs against half-loaded controls.
                agenda.addAgendaListener(agendaListener);
            }

            // Set true even for a null agenda; the handlers also check agenda != null, so nothing
            // is written in that case.
            listening = true;
        }

        /**
         * Updates this editor when the agenda has changed.
         *
         * @param  property  name of the property that changed
         */
        private void update(String property)
        {
            // Property names other than these three are ignored. Each branch rereads the value
            // from the agenda instead of taking it from the event.
            if (property.equals("autotimetracking")) {
                updateTrackAutomatically();
            } else if (property.equals("showicons")) {
                updateShowIcons();
            } else if (property.equals("labeltype")) {
                updateLabelType();
            }
        }

        /**
         * Updates the automatic time tracking field.
         */
        private void updateTrackAutomatically()
        {
            // Each update method changes its control only when it differs from the agenda, so no
            // redundant selection events fire.
            boolean auto = agenda.isTimeTrackingAutomatic();

            if (trackAutomaticallyBox.isSelected() != auto) {
                trackAutomaticallyBox.setSelected(auto);
            }
        }

        /**
         * Updates the show-icons field.
         */
        private void updateShowIcons()
        {
            boolean show = agenda.isShowingIcons();

            if (showIconsBox.isSelected() != show) {
                showIconsBox.setSelected(show);
            }
        }

        /**
         * Updates the label-type field.
         */
        private void updateLabelType()
        {
            int type = agenda.getLabelType();

            if (getLabelType() != type) {
                setLabelType(type);
            }
        }

        /**
         * Returns the currently-selected label type.
         */
        private int getLabelType()
        {
            // The index and the label type are the same number for 1 to 6. Index 0, and -1 when
            // nothing is selected, both give 0.
            switch (labelTypePopup.getSelectedIndex()) {
                case 1:
                    return 1;

                case 2:
                    return 2;

                case 3:
                    return 3;

                case 4:
                    return 4;

                case 5:
                    return 5;

                case 6:
                    return 6;

                default:
                    return 0;
            }
        }

        /**
         * Sets the label-type field.
         */
        private void setLabelType(int labelType)
        {
            // The reverse of getLabelType: values 1 to 6 select the matching index, and any other
            // value selects index 0. A label type of 9, for example, shows as the first item, and
            // getLabelType then returns 0.
            switch (labelType) {
                case 1:
                    labelTypePopup.setSelectedIndex(1);
                    break;

                case 2:
                    labelTypePopup.setSelectedIndex(2);
                    break;

                case 3:
                    labelTypePopup.setSelectedIndex(3);
                    break;

                case 4:
                    labelTypePopup.setSelectedIndex(4);
                    break;

                case 5:
                    labelTypePopup.setSelectedIndex(5);
                    break;

                case 6:
                    labelTypePopup.setSelectedIndex(6);
                    break;

                default:
                    labelTypePopup.setSelectedIndex(0);
            }
        }
    }

    /**
     * File editor.
     */
    private class FileEditor extends ExecutableItemEditor
    {
        /** Text field used to set the file name. */
        private JTextField nameField;

        /** Checkbox used to set the autoload flag. */
        private JCheckBox loadOnActivateBox;

        /** The file being edited. */
        private AgendaFile file;

        /** Flag indicating whether or not we're listening to file changes. */
        private boolean listening = false;


        /**
         * Creates a new <code>FileEditor</code>.
         */
        public FileEditor()
        {
            // All rows share gridx 0 and leave gridy relative, so GridBagLayout puts each added
            // component on the next row in order. The order is: title, name label and field,
            // autoload box, command label and popup, parameter panel, glue.
            super(new GridBagLayout());

            GridBagConstraints gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets.right = RIGHT_GAP;

            gbc.weightx = 1;
            gbc.gridx = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets.top = SECTION_GAP;
            JLabel l = new JLabel(i18n.getString(StringsProperties.PROPERTYEDITOR_FILEPANELTITLE));
            l.setFont(TITLE_FONT);
            add(l, gbc);

            gbc.fill = GridBagConstraints.NONE;
            gbc.insets.top = SECTION_GAP;
            l = new JLabel(i18n.getString(StringsProperties.PROPERTYEDITOR_FILENAMELABEL));
            l.setToolTipText(i18n.getString(StringsProperties.PROPERTYEDITOR_FILENAMETIP));
            l.setFont(SMALL_FONT);
            add(l, gbc);

            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets.top = CONTROL_GAP;
            nameField = new JTextField();
            nameField.setToolTipText(i18n.getString(StringsProperties.PROPERTYEDITOR_FILENAMETIP));
            nameField.setFont(SMALL_FONT);
            nameField.setEditable(true);
            // The name is committed only on Enter or when the field loses focus, not on each
            // keystroke as in the topic editor.
            nameField.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    if (listening && file != null) {
                        checkNameChanged();
                    }
                }
            });
            nameField.addFocusListener(new FocusAdapter()
            {
                public void focusLost(FocusEvent e)
                {
                    if (listening && file != null) {
                        checkNameChanged();
                    }
                }
            });
            add(nameField, gbc);

            gbc.fill = GridBagConstraints.NONE;
            gbc.insets.top = SECTION_GAP;
            loadOnActivateBox = new JCheckBox(i18n.getString(StringsProperties.PROPERTYEDITOR_FILEAUTOMATICLOADBOX));
            loadOnActivateBox.setToolTipText(i18n.getString(StringsProperties.PROPERTYEDITOR_FILEAUTOMATICLOADTIP));
            loadOnActivateBox.setFont(SMALL_FONT);
            loadOnActivateBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    if (listening && file != null) {
                        boolean auto = loadOnActivateBox.isSelected();

                        if (file.isAutoload() != auto) {
                            file.setAutoload(auto);
                        }

                        // The command popup can be used only while autoload is on.
                        commandPopup.setEnabled(auto);

                        if (auto) {
                            // Element 1 of parseFileName's result serves as the extension passed
                            // to Actions.getBestLoadAction. The chosen action's command interface
                            // name becomes the selection, which fires the popup listener below to
                            // set up the file's command and parameters.
                            String ext = AgendaUtils.parseFileName(file.getName())[1];
                            ActionInfo act = Actions.getBestLoadAction(ext);

                            commandPopup.setSelectedCommand(act.getCommandInterface().getName());
                        } else {
                            // Turning autoload off clears the command. The property change that
                            // follows passes null to setupExecutable and rebuilds the parameter
                            // panel with no command.
                            commandPopup.setSelectedCommand(null);
                        }
                    }
                }
            });
            add(loadOnActivateBox, gbc);

            gbc.fill = GridBagConstraints.NONE;
            gbc.insets.top = SECTION_GAP;
            l = new JLabel(i18n.getString(StringsProperties.PROPERTYEDITOR_FILECOMMANDLABEL));
            l.setToolTipText(i18n.getString(StringsProperties.PROPERTYEDITOR_FILECOMMANDTIP));
            l.setFont(SMALL_FONT);
            add(l, gbc);

            gbc.fill = GridBagConstraints.NONE;
            gbc.insets.top = CONTROL_GAP;
            commandPopup.setToolTipText(
                    i18n.getString(StringsProperties.PROPERTYEDITOR_FILECOMMANDTIP));
            commandPopup.setNoSelectionText(
                    i18n.getString(StringsProperties.PROPERTYEDITOR_FILENOCOMMANDITEM));
            // Turns the chosen command name into its command interface class through Actions; a
            // null or unknown name gives null. The file is set up for that command before
            // populateParameters reads the popup to rebuild the parameter rows.
            commandPopup.addPropertyChangeListener("selectedCommand", new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent e)
                {
                    if (listening && file != null) {
                        Class cmd = null;
                        String cmdName = (String)e.getNewValue();

                        if (cmdName != null) {
                            ActionInfo act = Actions.getAction(cmdName);
                            if (act != null) {
                                cmd = act.getCommandInterface();
                            }
                        }

                        Actions.setupExecutable(file, cmd);
                        populateParameters(file);
                    }
                }
            });
            // Filled once, here. The listening flag is still false, so when setupItem makes the
            // first load action the selection, the resulting property change is ignored.
            populateCommands();
            add(commandPopup, gbc);

            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets.top = 0;
            gbc.insets.right = 0;
            // A zero right inset lets the shaded parameter panel reach the editor's right edge.
            add(parameterPanel, gbc);

            gbc.insets.top = 0;
            gbc.weighty = 1;
            // Glue with weighty 1 takes the remaining height below the parameters.
            add(Box.createVerticalGlue(), gbc);
        }

        /**
         * Sets the item being edited.
         */
        public void setItem(AgendaItem item)
        {
            // listening is off while loading, so the setText, setSelected and setSelectedCommand
            // calls here do not write back to any file.
            listening = false;

            // The previous file's name field may hold an uncommitted edit, since names are
            // committed only on Enter or focus loss. That edit is written before file is replaced.
            if (file != null) {
                checkNameChanged();
            }

            file = (AgendaFile)item;

            if (file != null) {
                nameField.setText(file.getName());
                // Moving the caret to position 0 makes a long name show from its start.
                nameField.getCaret().setDot(0);

                loadOnActivateBox.setSelected(file.isAutoload());

                // Enables only the commands whose action accepts this file's extension or the "*"
                // wildcard; entries with a null command or no ActionInfo stay enabled. getItems
                // returns the popup's top-level entries, which is where populateCommands put them.
                String ext = AgendaUtils.parseFileName(file.getName())[1];
                JMenuItem[] mis = commandPopup.getItems();
                for (int i = 0; i < mis.length; i++) {
                    JMenuItem mi = mis[i];
                    if (mi instanceof CommandMenuItem) {
                        Class cmd = ((CommandMenuItem)mi).getCommand();
                        ActionInfo act = null;
                        if (cmd != null) {
                            act = Actions.getAction(cmd.getName());
                        }
                        mi.setEnabled(act == null || act.containsExtension(ext) || act.containsExtension("*"));
                    }
                }

                // The popup's enabled state follows autoload, as in the checkbox handler. The
                // stored command name is shown, or the no-selection text when it is null or
                // unknown.
                commandPopup.setEnabled(file.isAutoload());
                commandPopup.setSelectedCommand(file.getCommandName());

            }

            // Also runs for a null file, which hides the parameter panel. The popup's selection is
            // already set, which populateParameters relies on.
            populateParameters(file);

            listening = true;
        }

        /**
         * Populates the command drop-down with the appropriate commands.
         */
        protected void populateCommands()
        {
            // Called only from the constructor, so the popup is not cleared first. Every load
            // action becomes a top-level item, and the first one added becomes the initial
            // selection through setupItem.
            ActionInfo[] acts = Actions.getLoadActions();

            for (int i = 0; i < acts.length; i++) {
                ActionInfo act = acts[i];
                commandPopup.addItem(new CommandMenuItem(
                        act.getDisplayName(), act.getCommandInterface()));
            }
        }

        /**
         * Commits the name field to the file if the name has changed.
         */
        private void checkNameChanged()
        {
            // Compares with the current name so setName is called only for a real change. file
            // must be non-null, and every caller checks that.
            String name = nameField.getText();
            if (!file.getName().equals(name)) {
                file.setName(name);
            }
        }

        /**
         * Requests that editing be started for the given text in the name
         * field.
         */
        public void editName(final String text)
        {
            // Adds a focus listener that removes itself on its first focusGained and only then
            // replaces the field's text, so the text is set once the field actually holds focus.
            // In this editor the new name still reaches the file only on Enter or focus loss.
            nameField.addFocusListener(new FocusAdapter()
            {
                public void focusGained(FocusEvent e)
                {
                    nameField.removeFocusListener(this);
                    nameField.setText(text);
                }
            });
            nameField.requestFocus();
        }
    }

    /**
     * Topic editor.
     */
    private class TopicEditor extends ItemEditor
    {
        /** Text field used to edit the name. */
        private JTextField nameField;

        /** Text field used to edit the notes. */
        private JTextArea notesField;

        /** Spinner used to set the time. */
        private JSpinner durationField;

        /** The topic being edited. */
        private AgendaTopic topic;

        /** Flag indicating whether or not we're listening to topic changes. */
        private boolean listening = false;


        /**
         * Creates a new <code>TopicEditor</code>.
         */
        public TopicEditor()
        {
            // Same one-column layout as the file editor: title, name label and field, notes label
            // and scroller, duration label and spinner, each on the next row.
            super(new GridBagLayout());

            GridBagConstraints gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.WEST;
            gbc.weightx = 1;
            gbc.gridx = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.weighty = 0;
            gbc.insets.top = SECTION_GAP;
            gbc.insets.right = RIGHT_GAP;
            JLabel l = new JLabel(i18n.getString(StringsProperties.PROPERTYEDITOR_TOPICPANELTITLE));
            l.setFont(TITLE_FONT);
            add(l, gbc);

            gbc.fill = GridBagConstraints.NONE;
            gbc.weighty = 0;
            gbc.insets.top = SECTION_GAP;
            gbc.insets.right = RIGHT_GAP;
            l = new JLabel(i18n.getString(StringsProperties.PROPERTYEDITOR_TOPICNAMELABEL));
            l.setToolTipText(i18n.getString(StringsProperties.PROPERTYEDITOR_TOPICNAMETIP));
            l.setFont(SMALL_FONT);
            add(l, gbc);

            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weighty = 0;
            gbc.insets.top = CONTROL_GAP;
            gbc.insets.right = RIGHT_GAP;
            nameField = new JTextField();
            nameField.setToolTipText(
                    i18n.getString(StringsProperties.PROPERTYEDITOR_TOPICNAMETIP));
            nameField.setFont(SMALL_FONT);
            // Every document change writes the whole field back, so the topic's name follows each
            // keystroke. setText in setItem also fires these events, but the listening flag blocks
            // them.
            nameField.getDocument().addDocumentListener(new DocumentListener()
            {
                public void insertUpdate(DocumentEvent e)
                {
                    nameChanged();
                }

                public void removeUpdate(DocumentEvent e)
                {
                    nameChanged();
                }

                public void changedUpdate(DocumentEvent e)
                {
                    nameChanged();
                }

                private void nameChanged()
                {
                    if (listening && topic != null) {
                        topic.setName(nameField.getText());
                    }
                }
            });
            add(nameField, gbc);

            gbc.fill = GridBagConstraints.NONE;
            gbc.weighty = 0;
            gbc.insets.top = SECTION_GAP;
            gbc.insets.right = RIGHT_GAP;
            l = new JLabel(i18n.getString(StringsProperties.PROPERTYEDITOR_TOPICNOTESLABEL));
            l.setToolTipText(i18n.getString(StringsProperties.PROPERTYEDITOR_NOTESTIP));
            l.setFont(SMALL_FONT);
            add(l, gbc);

            gbc.fill = GridBagConstraints.BOTH;
            gbc.weighty = 1;
            gbc.insets.top = CONTROL_GAP;
            notesField = new JTextArea();
            notesField.setToolTipText(i18n.getString(StringsProperties.PROPERTYEDITOR_NOTESTIP));
            notesField.setFont(SMALL_FONT);
            notesField.setLineWrap(true);
            notesField.setWrapStyleWord(true);
            notesField.setMargin(new Insets(1, 2, 1, 2));
            // Setting the traversal key sets to null makes the text area inherit them from its
            // parent. Tab and Shift+Tab then move focus out of the notes instead of being typed
            // into them.
            notesField.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
            notesField.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
            // Each notes edit writes the full text to the topic, guarded by the same listening
            // flag.
            notesField.getDocument().addDocumentListener(new DocumentListener()
            {
                public void insertUpdate(DocumentEvent e)
                {
                    notesChanged();
                }

                public void removeUpdate(DocumentEvent e)
                {
                    notesChanged();
                }

                public void changedUpdate(DocumentEvent e)
                {
                    notesChanged();
                }

                private void notesChanged()
                {
                    if (listening && topic != null) {
                        topic.setNote(notesField.getText());
                    }
                }
            });
            JScrollPane sp = new JScrollPane(notesField, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            // A negative right inset equal to the scroll pane's right border width lets the
            // scroller extend that far past the right side of its cell. The other rows stop
            // RIGHT_GAP short of it.
            gbc.insets.right = -sp.getInsets().right;
            add(sp, gbc);

            gbc.fill = GridBagConstraints.NONE;
            gbc.weighty = 0;
            gbc.insets.top = SECTION_GAP;
            gbc.insets.right = RIGHT_GAP;
            l = new JLabel(i18n.getString(StringsProperties.PROPERTYEDITOR_TOPICDURATIONLABEL));
            l.setToolTipText(i18n.getString(StringsProperties.PROPERTYEDITOR_DURATIONTIP));
            l.setFont(SMALL_FONT);
            add(l, gbc);

            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weighty = 0;
            gbc.insets.top = CONTROL_GAP;
            gbc.insets.right = RIGHT_GAP;
            // The spinner holds integers from 0 to 359999 in steps of 1 and is shown through
            // DurationEditor. setItem passes the topic's duration straight in.
            durationField = new JSpinner(new SpinnerNumberModel(0, 0, 359999, 1));
            durationField.setEditor(new DurationEditor(durationField));
            durationField.setToolTipText(i18n.getString(StringsProperties.PROPERTYEDITOR_DURATIONTIP));
            durationField.setFont(SMALL_FONT);
            // Fires on every value change, including the setValue in setItem, which the listening
            // flag filters out.
            durationField.addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    if (listening && topic != null) {
                        Number val = (Number)durationField.getValue();
                        topic.setDuration(val.intValue());
                    }
                }
            });
            add(durationField, gbc);
        }

        /**
         * Sets the item being edited.
         */
        public void setItem(AgendaItem item)
        {
            // listening is off so loading the three fields does not write them back. A null item
            // leaves the previous topic's values in the controls but stops edits from reaching any
            // topic.
            listening = false;

            topic = (AgendaTopic)item;

            if (topic != null) {
                nameField.setText(topic.getName());
                nameField.getCaret().setDot(0);

                notesField.setText(topic.getNote());

                durationField.setValue(new Integer(topic.getDuration()));
            }

            listening = true;
        }

        /**
         * Requests that editing be started for the given text in the name
         * field.
         */
        public void editName(final String text)
        {
            // Same one-shot focus pattern as FileEditor.editName. Here, though, the setText
            // triggers the document listener, so the topic is renamed as soon as the field gains
            // focus.
            nameField.addFocusListener(new FocusAdapter()
            {
                public void focusGained(FocusEvent e)
                {
                    nameField.removeFocusListener(this);
                    nameField.setText(text);
                }
            });
            nameField.requestFocus();
        }
    }

    /**
     * Action editor.
     */
    private class ActionEditor extends ExecutableItemEditor
    {
        /** Text field used to set the description. */
        private JTextField descriptionField;

        /** The label for the notes field. */
        private JLabel notesLabel;

        /** Text field used to set the notes. */
        private JTextArea notesField;

        /** Scroller around the notes field. */
        private JScrollPane notesScroller;

        /** The label for the duration field. */
        private JLabel durationLabel;

        /** Spinner used to set the time. */
        private JSpinner durationField;

        /** Component used to fill extra space at the bottom. */
        private Component filler;

        /** The action being edited. */
        private AgendaAction action;

        /** Flag indicating whether or not we're listening to action changes. */
        private boolean listening = false;

        /** Listener that gets notified when the action changes. */
        private AgendaListener actionListener = new AgendaAdapter()
        {
            // Agenda-wide listener filtered to events about the current action; only the
            // description and the note are mirrored. Each is compared first, so a change made in
            // this editor causes no setText. Otherwise the setText's document events reach
            // descriptionChanged or notesChanged, which write the value the action already holds.
            public void itemPropertyChanged(AgendaEvent e)
            {
                if (e.getItem() == action) {
                    String prop = e.getProperty();

                    if (prop.equals("description")) {
                        String desc = action.getDescription();
                        if (!descriptionField.getText().equals(desc)) {
                            descriptionField.setText(desc);
                        }
                    } else if (prop.equals("note")) {
                        String note = action.getNote();
                        if (!notesField.getText().equals(note)) {
                            notesField.setText(note);
                        }
                    }
                }
            }
        };

        /**
         * Creates a new <code>ActionEditor</code>.
         */
        public ActionEditor()
        {
            // One-column layout: title, description label and field, command label and popup,
            // parameter panel, notes label and scroller, duration label and spinner, and a glue
            // filler, each on the next row.
            super(new GridBagLayout());

            GridBagConstraints gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.WEST;
            gbc.weightx = 1;
            gbc.gridx = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.weighty = 0;
            gbc.insets.top = SECTION_GAP;
            gbc.insets.right = RIGHT_GAP;
            JLabel l = new JLabel(
                    i18n.getString(StringsProperties.PROPERTYEDITOR_ACTIONPANELTITLE));
            l.setFont(TITLE_FONT);
            add(l, gbc);

            gbc.fill = GridBagConstraints.NONE;
            gbc.weighty = 0;
            gbc.insets.top = SECTION_GAP;
            gbc.insets.right = RIGHT_GAP;
            l = new JLabel(
                    i18n.getString(StringsProperties.PROPERTYEDITOR_ACTIONDESCRIPTIONLABEL));
            l.setToolTipText(
                    i18n.getString(StringsProperties.PROPERTYEDITOR_ACTIONDESCRIPTIONTIP));
            l.setFont(SMALL_FONT);
            add(l, gbc);

            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weighty = 0;
            gbc.insets.top = CONTROL_GAP;
            gbc.insets.right = RIGHT_GAP;
            descriptionField = new JTextField();
            descriptionField.setToolTipText(i18n.getString(
                    StringsProperties.PROPERTYEDITOR_ACTIONDESCRIPTIONTIP));
            descriptionField.setFont(SMALL_FONT);
            descriptionField.getDocument().addDocumentListener(new DocumentListener()
            {
                public void insertUpdate(DocumentEvent e)
                {
                    descriptionChanged();
                }

                public void removeUpdate(DocumentEvent e)
                {
                    descriptionChanged();
                }

                public void changedUpdate(DocumentEvent e)
                {
                    descriptionChanged();
                }

                // Writes only when the text differs from the action's description, which stops the
                // loop with the agenda listener above.
                private void descriptionChanged()
                {
                    if (listening && action != null) {
                        String desc = descriptionField.getText();
                        if (!action.getDescription().equals(desc)) {
                            action.setDescription(desc);
                        }
                    }
                }
            });
            add(descriptionField, gbc);

            gbc.fill = GridBagConstraints.NONE;
            gbc.insets.top = SECTION_GAP;
            gbc.weighty = 0;
            gbc.insets.right = RIGHT_GAP;
            l = new JLabel(i18n.getString(StringsProperties.PROPERTYEDITOR_ACTIONCOMMANDLABEL));
            l.setToolTipText(i18n.getString(StringsProperties.PROPERTYEDITOR_ACTIONCOMMANDTIP));
            l.setFont(SMALL_FONT);
            add(l, gbc);

            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weighty = 0;
            gbc.insets.top = CONTROL_GAP;
            gbc.insets.right = RIGHT_GAP;
            commandPopup.setToolTipText(
                    i18n.getString(StringsProperties.PROPERTYEDITOR_ACTIONCOMMANDTIP));
            commandPopup.setNoSelectionText(
                    i18n.getString(StringsProperties.PROPERTYEDITOR_ACTIONCOMPOUNDCOMMANDITEM));
            // Runs when the selection changes while listening, usually because the user picked a
            // command. Whether the description counts as customized is computed from the action's
            // current command, before setupExecutable replaces it. With no command, any
            // description other than the no-selection text counts as customized.
            commandPopup.addPropertyChangeListener("selectedCommand", new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent e)
                {
                    if (listening && action != null) {
                        boolean customDesc = false;

                        String cmdName = action.getCommandName();
                        if (cmdName == null) {
                            customDesc = !commandPopup.getNoSelectionText().equals(action.getDescription());
                        } else {
                            customDesc = Actions.isActionDescriptionCustomized(action);
                        }

                        Class cmd = null;
                        String desc = null;

                        // The new name decides the default description: null gives the
                        // no-selection text, a known command gives its default description, and an
                        // unknown name gives null, which leaves the description alone.
                        cmdName = (String)e.getNewValue();

                        if (cmdName == null) {
                            desc = commandPopup.getNoSelectionText();
                        } else {
                            ActionInfo act = Actions.getAction(cmdName);
                            if (act != null) {
                                cmd = act.getCommandInterface();
                                desc = act.getDefaultDescription();
                            }
                        }

                        // The action is switched to the new command before the parameter rows are
                        // rebuilt from the popup's selection.
                        Actions.setupExecutable(action, cmd);
                        populateParameters(action);

                        // For example, an action with no command whose description still equals
                        // the no-selection text counts as uncustomized. Picking a command then
                        // puts that command's default description into the field, and
                        // descriptionChanged passes it to the action.
                        if (!customDesc && desc != null) {
                            descriptionField.setText(desc);
                        }
                    }
                }
            });
            add(commandPopup, gbc);

            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weighty = 0;
            gbc.insets.top = 0;
            gbc.insets.right = 0;
            // A zero right inset, as in FileEditor, lets the shaded parameter panel reach the
            // right edge.
            add(parameterPanel, gbc);

            gbc.fill = GridBagConstraints.NONE;
            gbc.weighty = 0;
            gbc.insets.top = SECTION_GAP;
            gbc.insets.right = RIGHT_GAP;
            notesLabel = new JLabel(
                    i18n.getString(StringsProperties.PROPERTYEDITOR_ACTIONNOTESLABEL));
            notesLabel.setToolTipText(i18n.getString(StringsProperties.PROPERTYEDITOR_NOTESTIP));
            notesLabel.setFont(SMALL_FONT);
            add(notesLabel, gbc);

            gbc.fill = GridBagConstraints.BOTH;
            gbc.weighty = 1;
            gbc.insets.top = CONTROL_GAP;
            notesField = new JTextArea();
            notesField.setToolTipText(i18n.getString(StringsProperties.PROPERTYEDITOR_NOTESTIP));
            notesField.setFont(SMALL_FONT);
            notesField.setLineWrap(true);
            notesField.setWrapStyleWord(true);
            notesField.setMargin(new Insets(1, 2, 1, 2));
            notesField.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
            notesField.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
            // Each notes edit writes the full text to the action while listening.
            notesField.getDocument().addDocumentListener(new DocumentListener()
            {
                public void insertUpdate(DocumentEvent e)
                {
                    notesChanged();
                }

                public void removeUpdate(DocumentEvent e)
                {
                    notesChanged();
                }

                public void changedUpdate(DocumentEvent e)
                {
                    notesChanged();
                }

                private void notesChanged()
                {
                    if (listening && action != null) {
                        action.setNote(notesField.getText());
                    }
                }
            });
            notesScroller = new JScrollPane(notesField,
                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            // Same negative inset as in the topic editor, letting the scroller reach past its cell
            // by its own right border width.
            gbc.insets.right = -notesScroller.getInsets().right;
            add(notesScroller, gbc);

            gbc.fill = GridBagConstraints.NONE;
            gbc.weighty = 0;
            gbc.insets.top = SECTION_GAP;
            gbc.insets.right = RIGHT_GAP;
            durationLabel = new JLabel(
                    i18n.getString(StringsProperties.PROPERTYEDITOR_ACTIONDURATIONLABEL));
            durationLabel.setToolTipText(
                    i18n.getString(StringsProperties.PROPERTYEDITOR_DURATIONTIP));
            durationLabel.setFont(SMALL_FONT);
            add(durationLabel, gbc);

            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weighty = 0;
            gbc.insets.top = CONTROL_GAP;
            gbc.insets.right = RIGHT_GAP;
            // Same 0 to 359999 integer range and DurationEditor as the topic editor.
            durationField = new JSpinner(new SpinnerNumberModel(0, 0, 359999, 1));
            durationField.setEditor(new DurationEditor(durationField));
            durationField.setToolTipText(i18n.getString(StringsProperties.PROPERTYEDITOR_DURATIONTIP));
            durationField.setFont(SMALL_FONT);
            durationField.addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    if (listening && action != null) {
                        Number val = (Number)durationField.getValue();
                        action.setDuration(val.intValue());
                    }
                }
            });
            add(durationField, gbc);

            gbc.fill = GridBagConstraints.VERTICAL;
            gbc.weighty = 1;
            gbc.insets.top = 0;
            // The filler is visible only when the notes and duration controls are hidden.
            // Otherwise the notes scroller's weighty of 1 takes the spare height.
            filler = Box.createVerticalGlue();
            add(filler, gbc);
        }

        /**
         * Sets the item being edited.
         */
        public void setItem(AgendaItem item)
        {
            // The cast holds because PropertyEditor.setItem routes only AgendaAction items to this
            // editor.
            setAction((AgendaAction)item);
        }

        /**
         * Sets the action being edited.
         */
        private void setAction(AgendaAction action)
        {
            listening = false;

            // The listener is attached to the action's parent agenda, so it is detached from that
            // agenda before the action is replaced.
            if (this.action != null) {
                Agenda ag = this.action.getParentAgenda();
                if (ag != null) {
                    ag.removeAgendaListener(actionListener);
                }
            }

            // The command menu is rebuilt only for the first action, or when switching between
            // compound and non-compound actions. Moving between two ordinary actions keeps the
            // same menu and changes only its selection.
            boolean wasNull = this.action == null;
            boolean wasCompound = this.action != null && this.action.isCompoundAction();
            boolean isCompound = action != null && action.isCompoundAction();

            this.action = action;

            if (wasNull || wasCompound != isCompound) {
                // populateCommands runs after this.action is updated because it reads
                // isCompoundAction from that field.
                populateCommands();
            }

            if (action != null) {
                descriptionField.setText(action.getDescription());
                descriptionField.getCaret().setDot(0);

                ActionInfo act = null;
                String cmd = action.getCommandName();
                if (cmd != null) {
                    act = Actions.getAction(cmd);
                }

                // An unknown command is a non-null name that Actions does not recognise. For such
                // a command, index -1 clears the popup and also drops selectedCommand without
                // firing a property change.
                boolean unknownCommand = cmd != null && act == null;

                if (!unknownCommand) {
                    commandPopup.setSelectedCommand(cmd);
                } else {
                    commandPopup.setSelectedIndex(-1);
                }

                // Notes and duration are shown only for a known or absent command on an action
                // whose isCompounded() is false. Otherwise the controls are hidden and blanked
                // while listening is off, so the action's own note and duration are left
                // untouched.
                if (!unknownCommand && !action.isCompounded()) {
                    notesLabel.setVisible(true);
                    notesScroller.setVisible(true);
                    notesField.setText(action.getNote());
                    durationLabel.setVisible(true);
                    durationField.setVisible(true);
                    durationField.setValue(new Integer(action.getDuration()));
                    filler.setVisible(false);
                } else {
                    notesLabel.setVisible(false);
                    notesScroller.setVisible(false);
                    notesField.setText(null);
                    durationLabel.setVisible(false);
                    durationField.setVisible(false);
                    durationField.setValue(new Integer(0));
                    filler.setVisible(true);
                }
            }

            // Must follow the popup selection above, because populateParameters reads the command
            // from the popup. For a null action it hides the panel.
            populateParameters(action);

            // Attached last, once the controls hold the new action's values.
            if (action != null) {
                Agenda ag = action.getParentAgenda();
                if (ag != null) {
                    ag.addAgendaListener(actionListener);
                }
            }

            listening = true;
        }

        /**
         * Populates the command drop-down with the appropriate commands.
         */
        protected void populateCommands()
        {
            // removeAllItems also clears selectedCommand, so the first command added through
            // setupItem becomes the new selection.
            commandPopup.removeAllItems();

            // A compound action gets a single entry, labelled with the compound text and carrying
            // a null command, so setupItem selects nothing for it. Every other action gets one
            // submenu per action group.
            if (action != null && action.isCompoundAction()) {
                commandPopup.addItem(new CommandMenuItem(
                        i18n.getString(StringsProperties.PROPERTYEDITOR_ACTIONCOMPOUNDCOMMANDITEM),
                        null));
            } else {
                ActionGroup[] grps = Actions.getGroups();

                for (int i = 0; i < grps.length; i++) {
                    ActionGroup grp = grps[i];
                    JMenu m = new JMenu(grp.getDisplayName());
                    // The submenu is added to the popup before its items. setupItem registers a
                    // container listener on the submenu's popup, and each m.add below then
                    // triggers componentAdded, which sets up that item.
                    commandPopup.addItem(m);

                    ActionInfo[] acts = grp.getActions();

                    for (int j = 0; j < acts.length; j++) {
                        ActionInfo act = acts[j];
                        m.add(new CommandMenuItem(
                                act.getDisplayName(), act.getCommandInterface()));
                    }
                }
            }
        }

        /**
         * Requests that editing be started for the given text in the description
         * field.
         */
        public void editDescription(final String text)
        {
            // Same one-shot focus pattern as the other editors. The text reaches the action
            // through descriptionChanged as soon as the field gains focus, if it differs.
            descriptionField.addFocusListener(new FocusAdapter()
            {
                public void focusGained(FocusEvent e)
                {
                    descriptionField.removeFocusListener(this);
                    descriptionField.setText(text);
                }
            });
            descriptionField.requestFocus();
        }
    }

    /**
     * Text editor.
     */
    private class TextEditor extends ItemEditor
    {
        /** Text field used to edit the text. */
        private JTextArea textField;

        /** Spinner used to set the time. */
        private JSpinner durationField;

        /** The text being edited. */
        private AgendaText text;

        /** Flag indicating whether or not we're listening to text changes. */
        private boolean listening = false;


        /**
         * Creates a new <code>TextEditor</code>.
         */
        public TextEditor()
        {
            // Layout: title, then the wrapping text area taking all spare height, then the
            // duration label and spinner.
            super(new GridBagLayout());

            GridBagConstraints gbc = new GridBagConstraints();

            gbc.anchor = GridBagConstraints.WEST;
            gbc.weightx = 1;
            gbc.gridx = 0;
            gbc.fill = GridBagConstraints.NONE;
            gbc.weighty = 0;
            gbc.insets.top = SECTION_GAP;
            gbc.insets.right = RIGHT_GAP;
            JLabel l = new JLabel(i18n.getString(StringsProperties.PROPERTYEDITOR_TEXTPANELTITLE));
            l.setFont(TITLE_FONT);
            add(l, gbc);

            gbc.fill = GridBagConstraints.BOTH;
            gbc.weighty = 1;
            gbc.insets.top = SECTION_GAP;
            textField = new JTextArea();
            textField.setToolTipText(i18n.getString(StringsProperties.PROPERTYEDITOR_TEXTTIP));
            textField.setFont(SMALL_FONT);
            textField.setLineWrap(true);
            textField.setWrapStyleWord(true);
            textField.setMargin(new Insets(1, 2, 1, 2));
            textField.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
            textField.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
            // Binds Enter to an action that does nothing, so typing Enter in this area inserts no
            // line break; long text still wraps on screen.
            final String enterAction = "enter-action";
            textField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), enterAction);
            textField.getActionMap().put(enterAction, new AbstractAction(enterAction)
            {
                public void actionPerformed(ActionEvent e)
                {
                    // do nothing, we want the enter key to be ignored in this text field
                }
            });
            // Every edit writes the whole text to the item while listening.
            textField.getDocument().addDocumentListener(new DocumentListener()
            {
                public void insertUpdate(DocumentEvent e)
                {
                    textChanged();
                }

                public void removeUpdate(DocumentEvent e)
                {
                    textChanged();
                }

                public void changedUpdate(DocumentEvent e)
                {
                    textChanged();
                }

                private void textChanged()
                {
                    if (listening && text != null) {
                        text.setText(textField.getText());
                    }
                }
            });
            JScrollPane sp = new JScrollPane(textField, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            // Same negative right inset as the notes scrollers, letting this scroller reach past
            // its cell by its own border width.
            gbc.insets.right = -sp.getInsets().right;
            add(sp, gbc);

            gbc.fill = GridBagConstraints.NONE;
            gbc.weighty = 0;
            gbc.insets.top = SECTION_GAP;
            gbc.insets.right = RIGHT_GAP;
            l = new JLabel(i18n.getString(StringsProperties.PROPERTYEDITOR_TEXTDURATIONLABEL));
            l.setToolTipText(i18n.getString(StringsProperties.PROPERTYEDITOR_DURATIONTIP));
            l.setFont(SMALL_FONT);
            add(l, gbc);

            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weighty = 0;
            gbc.insets.top = CONTROL_GAP;
            gbc.insets.right = RIGHT_GAP;
            // Same 0 to 359999 range and DurationEditor as the other duration spinners.
            durationField = new JSpinner(new SpinnerNumberModel(0, 0, 359999, 1));
            durationField.setEditor(new DurationEditor(durationField));
            durationField.setToolTipText(i18n.getString(StringsProperties.PROPERTYEDITOR_DURATIONTIP));
            durationField.setFont(SMALL_FONT);
            durationField.addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    if (listening && text != null) {
                        Number val = (Number)durationField.getValue();
                        text.setDuration(val.intValue());
                    }
                }
            });
            add(durationField, gbc);
        }

        /**
         * Sets the item being edited.
         */
        public void setItem(AgendaItem item)
        {
            // listening is off while loading. A null item leaves the old values shown but stops
            // edits from reaching any item.
            listening = false;

            text = (AgendaText)item;

            if (text != null) {
                textField.setText(text.getText());
                textField.getCaret().setDot(0);

                durationField.setValue(new Integer(text.getDuration()));
            }

            listening = true;
        }

        /**
         * Requests that editing be started for the given text.
         */
        public void editText(final String text)
        {
            // One-shot focus pattern. The document listener passes the new text to the item once
            // the area gains focus.
            textField.addFocusListener(new FocusAdapter()
            {
                public void focusGained(FocusEvent e)
                {
                    textField.removeFocusListener(this);
                    textField.setText(text);
                }
            });
            textField.requestFocus();
        }
    }

    /**
     * Menu item representing the command for a file or action.
     */
    private static class CommandMenuItem extends JMenuItem
    {
        /** The menu item command interface. */
        private Class commandInterface;

        /**
         * Creates a new <code>CommandMenuItem</code>.
         *
         * @param  text              text to show on item
         * @param  commandInterface  command interface for the command
         */
        public CommandMenuItem(String text, Class commandInterface)
        {
            super(text);
            // A null command interface marks an entry that selects no command, such as
            // ActionEditor's compound entry.
            this.commandInterface = commandInterface;
        }

        /**
         * Returns the command interface represented by this menu item.
         *
         * @return  the command interface represented by this menu item, or
         *          <code>null</code> if none
         */
        public Class getCommand()
        {
            return commandInterface;
        }
    }

    /**
     * Menu used to choose a command.
     */
    private class CommandPopup extends JComboBox implements ActionListener, ContainerListener
    {
        /**
         * Transparent component laid over the whole combo that takes mouse presses, so a click
         * opens the CPopupMenu instead of the combo's own list.
         */
        private JComponent overlay;
        /**
         * Holds the real entries, including nested JMenus, which a plain combo list cannot show.
         */
        private CPopupMenu menu;
        /**
         * Text shown when the selection is null, empty or unknown; each editor sets its own.
         */
        private String noSelectionText;
        /**
         * Class name of the selected command interface, or null. The combo's model holds only its
         * display text.
         */
        private String selectedCommand;

        public CommandPopup()
        {
            // Client property read by the look-and-feel for the combo's appearance.
            putClientProperty("JComboBox.isPopDown", Boolean.TRUE);

            menu = new CPopupMenu();

            overlay = new JComponent()
            {
                public void addNotify()
                {
                    super.addNotify();
                    // The overlay sizes itself as soon as it becomes displayable, before any
                    // resize event has arrived.
                    placeOverlay();
                }
            };
            overlay.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e)
                {
                    handleOverlayPressed(e);
                }
            });
            // Index 0 puts the overlay first in the child order, which Swing treats as topmost for
            // painting and mouse hit-testing. It therefore receives presses ahead of the combo's
            // arrow button.
            add(overlay, 0);

            // Keeps the overlay covering the whole combo whenever the combo is resized.
            addComponentListener(new ComponentAdapter()
            {
                public void componentResized(ComponentEvent e)
                {
                  placeOverlay();
                }
            });
        }

        private void handleOverlayPressed(MouseEvent e)
        {
            if (!isEnabled()) {
                return;
            }

            // Takes focus, then toggles, so a press while the menu is open closes it.
            requestFocus();
            setMenuVisible(!menu.isVisible());
        }

        /**
         * Overrides JComboBox.setPopupVisible, so requests from the combo's UI, such as keyboard
         * requests, show or hide the menu instead of the combo's list.
         */
        public void setPopupVisible(boolean visible)
        {
            setMenuVisible(visible);
        }

        private void setMenuVisible(boolean visible)
        {
            if (!visible) {
                menu.setVisible(false);
            } else {
                // The menu opens just below the combo at (0, height), shifted 4 right and 4 up
                // under look-and-feel code 502. For a 22-pixel-high combo that is (0, 22) or (4,
                // 18).
                int x = 0;
                int y = getSize().height;

                if (Platform.getLAF() == 502) {
                    x += 4;
                    y -= 4;
                }

                menu.show(this, x, y);
            }
        }

        private void placeOverlay()
        {
            Dimension s = getSize();
            overlay.setBounds(0, 0, s.width, s.height);
        }

        /**
         * The combo's model always holds one entry, the current display text. The super calls
         * bypass this class's removeAllItems, which would also empty the menu and clear
         * selectedCommand.
         */
        private void setText(String text)
        {
            super.removeAllItems();
            super.addItem(text);
        }

        public String getNoSelectionText()
        {
            return noSelectionText;
        }

        public void setNoSelectionText(String noSelectionText)
        {
            this.noSelectionText = noSelectionText;
        }

        public String getSelectedCommand()
        {
            return selectedCommand;
        }

        /**
         * Stores the name, shows its ActionInfo display name (or noSelectionText for a null, empty
         * or unknown name), then fires "selectedCommand". The name is not checked against the
         * menu's entries.
         */
        public void setSelectedCommand(String selectedCommand)
        {
            String oldCommand = this.selectedCommand;

            this.selectedCommand = selectedCommand;

            String txt = noSelectionText;

            if (selectedCommand != null && selectedCommand.length() != 0) {
                ActionInfo info = Actions.getAction(selectedCommand);
                if (info != null) {
                    txt = info.getDisplayName();
                }
            }

            setText(txt);

            // Component.firePropertyChange skips the event when the old and new values are equal
            // and non-null, so reselecting the same command does not rerun the editors' listeners.
            // A change from null to null still fires.
            firePropertyChange("selectedCommand", oldCommand, selectedCommand);
        }

        /**
         * A negative index also drops selectedCommand, without firing "selectedCommand";
         * ActionEditor uses this for unknown commands.
         */
        public void setSelectedIndex(int index)
        {
            super.setSelectedIndex(index);

            if (index < 0) {
                selectedCommand = null;
            }
        }

        /**
         * An overload, not an override, of JComboBox.addItem(Object): menu entries go into the
         * popup menu and never into the combo's model.
         */
        public void addItem(JMenuItem menuItem)
        {
            menu.add(menuItem);
            setupItem(menuItem);
        }

        public void addSeparator()
        {
            menu.addSeparator();
        }

        /**
         * Overrides JComboBox.removeAllItems to empty the menu, clear the selection without an
         * event, and empty the shown text.
         */
        public void removeAllItems()
        {
            menu.removeAll();
            selectedCommand = null;
            super.removeAllItems();
        }

        /**
         * Collects only the menu's direct children that are JMenuItems. Separators are skipped,
         * and submenus are returned as themselves without their contents.
         */
        public JMenuItem[] getItems()
        {
            ArrayList list = new ArrayList();
            Component[] comps = menu.getComponents();
            for (int i = 0; i < comps.length; i++) {
                if (comps[i] instanceof JMenuItem) {
                    list.add(comps[i]);
                }
            }
            return (JMenuItem[])list.toArray(new JMenuItem[0]);
        }

        public void setFont(Font font)
        {
            super.setFont(font);

            // The JComboBox constructor can call setFont while the look-and-feel is being
            // installed, before menu is assigned, hence the null check.
            if (menu != null) {
                synchronized (menu) {
                    for (int i = 0; i < menu.getComponentCount(); i++) {
                        setFont(menu.getComponent(i), font);
                    }
                }
            }
        }

        /**
         * Sets the font on one entry and, for a submenu, on each of its items, recursing through
         * nested submenus.
         */
        private void setFont(Component component, Font font)
        {
            component.setFont(font);

            if (component instanceof JMenu) {
                synchronized (component) {
                    JMenu m = (JMenu)component;
                    for (int i = 0; i < m.getItemCount(); i++) {
                        setFont(m.getItem(i), font);
                    }
                }
            }
        }

        /**
         * Every entry gets the popup's current font. A submenu also gets this popup as a container
         * listener on its popup menu, so items added later are set up by componentAdded. A
         * CommandMenuItem gets this popup as its action listener.
         */
        private void setupItem(JMenuItem menuItem)
        {
            synchronized (menuItem) {
                menuItem.setFont(getFont());

                if (menuItem instanceof JMenu) {
                    JMenu m = (JMenu)menuItem;
                    m.getPopupMenu().addContainerListener(this);

                    for (int i = 0; i < m.getItemCount(); i++) {
                        setupItem(m.getItem(i));
                    }
                } else if (menuItem instanceof CommandMenuItem) {
                    CommandMenuItem cmi = (CommandMenuItem)menuItem;

                    cmi.addActionListener(this);

                    // While nothing is selected, the first CommandMenuItem with a non-null command
                    // becomes the selection. The property change this fires is ignored by the
                    // editors while their listening flag is off.
                    if (selectedCommand == null) {
                        Class cmd = cmi.getCommand();
                        if (cmd != null) {
                            setSelectedCommand(cmd.getName());
                        }
                    }
                }
            }
        }

        /**
         * A chosen item selects its command's class name, or null for an entry without a command.
         */
        public void actionPerformed(ActionEvent e)
        {
            Object src = e.getSource();
            if (src instanceof CommandMenuItem) {
                Class cmd = ((CommandMenuItem)src).getCommand();
                setSelectedCommand(cmd != null? cmd.getName() : null);
            }
        }

        /**
         * Sets up items added to a registered submenu after setupItem has run on it, such as those
         * ActionEditor adds after adding the submenu.
         */
        public void componentAdded(ContainerEvent e)
        {
            Component comp = e.getChild();
            if (comp instanceof JMenuItem) {
                setupItem((JMenuItem)comp);
            }
        }

        public void componentRemoved(ContainerEvent e)
        {
        }
    }

    /**
     * Field used to edit a boolean command parameter.
     */
    private static class BooleanField extends JCheckBox implements ActionListener
    {
        private ActionParameter parameter;
        private AgendaExecutable executable;

        public BooleanField(String text, ActionParameter parameter, AgendaExecutable executable)
        {
            super(text);

            setOpaque(false);
            setToolTipText(parameter.getHelpText());

            this.parameter = parameter;
            this.executable = executable;

            // A null stored value leaves the box unchecked. The action listener is added only
            // after the initial state is set, so loading never writes back.
            Boolean val = executable.getBooleanParameter(parameter.getName());
            if (val != null) {
                setSelected(val.booleanValue());
            }

            addActionListener(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            // Stored as the string "true" or "false".
            executable.setCommandParameter(parameter.getName(), isSelected()? "true" : "false");
        }
    }

    /**
     * Field used to edit an integer command parameter, shown as a spinner.
     */
    private static class IntegerField extends JSpinner implements ChangeListener, PropertyChangeListener
    {
        private ActionParameter parameter;
        private AgendaExecutable executable;

        public IntegerField(ActionParameter parameter, AgendaExecutable executable)
        {
            // Defaults to the range 1 to Integer.MAX_VALUE with the value 1. A minimum or maximum
            // of -1 from the parameter leaves that bound at its default.
            super(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));

            setOpaque(false);
            setToolTipText(parameter.getHelpText());

            this.parameter = parameter;
            this.executable = executable;

            int min = parameter.getMinimumValue();
            if (min != -1) {
                ((SpinnerNumberModel)getModel()).setMinimum(min);
            }

            int max = parameter.getMaximumValue();
            if (max != -1) {
                ((SpinnerNumberModel)getModel()).setMaximum(max);
            }

            // The stored value is applied before the change listener is attached, so loading
            // writes nothing back. With no stored value the spinner shows 1, but nothing is
            // written until the user changes it.
            Integer val = executable.getIntegerParameter(parameter.getName());
            if (val != null) {
                getModel().setValue(val);
            }

            addChangeListener(this);

            // Keyboard input in the spinner only takes effect on ENTER or
            // focus-lost.  However, we want the change to take effect as
            // soon as the value is valid per the format (so completely
            // invalid or out-of-range values are ignored).
            JFormattedTextField tf = ((JSpinner.DefaultEditor)getEditor()).getTextField();
            // The cast relies on the default number editor's text field using a DefaultFormatter
            // subclass.
            DefaultFormatter form = (DefaultFormatter)tf.getFormatter();
            form.setAllowsInvalid(false);
            form.setCommitsOnValidEdit(true);

            // Watch for changes to the parameter's maximum limit.
            parameter.addPropertyChangeListener(this);
        }

        public void stateChanged(ChangeEvent e)
        {
            // Each committed value is written as its decimal string; 5 becomes "5".
            executable.setCommandParameter(parameter.getName(), String.valueOf(getValue()));
        }

        public void propertyChange(PropertyChangeEvent e)
        {
            // Only "maximumValue" is handled. A value of -1 restores the upper bound to
            // Integer.MAX_VALUE instead of leaving the old limit.
            if (e.getPropertyName().equals("maximumValue")) {
                SpinnerNumberModel m = (SpinnerNumberModel)getModel();
                int max = parameter.getMaximumValue();
                if (max != -1) {
                    m.setMaximum(max);
                } else {
                    m.setMaximum(Integer.MAX_VALUE);
                }
            }
        }
    }

    /**
     * Field used to edit a string command parameter.
     */
    private static class TextField extends JTextField implements DocumentListener
    {
        private ActionParameter parameter;
        private AgendaExecutable executable;

        public TextField(ActionParameter parameter, AgendaExecutable executable)
        {
            setToolTipText(parameter.getHelpText());

            this.parameter = parameter;
            this.executable = executable;

            // The initial text is set before the document listener is added, so loading writes
            // nothing back.
            setText(executable.getStringParameter(parameter.getName()));

            getCaret().setDot(0);

            getDocument().addDocumentListener(this);
        }

        public void insertUpdate(DocumentEvent e)
        {
            textChanged();
        }

        public void removeUpdate(DocumentEvent e)
        {
            textChanged();
        }

        public void changedUpdate(DocumentEvent e)
        {
            textChanged();
        }

        private void textChanged()
        {
            // The parameter is written first, so the description check and setupActionDescription
            // below see the new value.
            executable.setCommandParameter(parameter.getName(), getText());

            // Check if we need to update the action description.
            if (executable instanceof AgendaAction) {
                AgendaAction action = (AgendaAction)executable;
                // Runs only for actions whose description Actions does not consider customized;
                // the current text is passed to setupActionDescription.
                if (!Actions.isActionDescriptionCustomized(action)) {
                    Actions.setupActionDescription(action, getText());
                }
            }
        }
    }

    /**
     * Field used to edit a file command parameter.
     */
    private static class FileField extends JPanel implements DocumentListener, ActionListener
    {
        private JTextField fileField;
        private JButton browseButton;
        private ActionParameter parameter;
        private AgendaExecutable executable;

        public FileField(ActionParameter parameter, AgendaExecutable executable)
        {
            super(new GridBagLayout());

            setOpaque(false);

            this.parameter = parameter;
            this.executable = executable;

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1;

            fileField = new JTextField();
            fileField.setToolTipText(parameter.getHelpText());
            add(fileField, gbc);

            gbc.weightx = 0;
            gbc.insets.left = 2;
            browseButton = new BrowseButton();
            browseButton.addActionListener(this);
            add(browseButton, gbc);

            fileField.setText(executable.getStringParameter(parameter.getName()));

            fileField.getCaret().setDot(0);

            // The listener is attached after the initial text is set, so only user edits and
            // browse results reach the executable.
            fileField.getDocument().addDocumentListener(this);
        }

        /**
         * Passes the font to the children. The null checks cover the call JPanel's constructor
         * makes while installing the look-and-feel, before the fields exist.
         */
        public void setFont(Font font)
        {
            super.setFont(font);
            if (fileField != null) {
                fileField.setFont(font);
            }
            if (browseButton != null) {
                browseButton.setFont(font);
            }
        }

        public void insertUpdate(DocumentEvent e)
        {
            textChanged();
        }

        public void removeUpdate(DocumentEvent e)
        {
            textChanged();
        }

        public void changedUpdate(DocumentEvent e)
        {
            textChanged();
        }

        private void textChanged()
        {
            // Every edit, including the path set by the browse button, writes the raw field text
            // as the parameter.
            executable.setCommandParameter(parameter.getName(), fileField.getText());
        }

        public void actionPerformed(ActionEvent e)
        {
            CFileChooser ch = new CFileChooser();
            ch.setMultiSelectionEnabled(false);
            // Opens in the directory any FileField used last; while that is still null, the
            // chooser's own default applies.
            ch.setCurrentDirectory(lastFileDirectory);

            Window w = SwingUtilities.getWindowAncestor(this);
            // Any result other than approve leaves the field and the remembered directory
            // unchanged.
            if ((ch.showOpenDialog(w)) != JFileChooser.APPROVE_OPTION) {
                return;
            }

            // Remembered for the next FileField browse in any editor.
            lastFileDirectory = ch.getCurrentDirectory();

            File f = ch.getSelectedFile();

            // The absolute path goes into the field, and the field's document listener passes it
            // to the executable.
            fileField.setText(f.getAbsolutePath());
            fileField.getCaret().setDot(0);
        }
    }

    /**
     * Field used to edit an application command parameter.
     */
    private class ApplicationField extends JPanel implements DocumentListener, ActionListener
    {
        /**
         * An inner (non-static) class, unlike FileField, since its browse dialog builds an
         * ApplicationFilter from the enclosing i18n.
         */
        private JTextField applicationField;
        private JButton browseButton;
        private ActionParameter parameter;
        private AgendaExecutable executable;

        public ApplicationField(ActionParameter parameter, AgendaExecutable executable)
        {
            super(new GridBagLayout());

            setOpaque(false);

            this.parameter = parameter;
            this.executable = executable;

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1;

            applicationField = new JTextField();
            applicationField.setToolTipText(parameter.getHelpText());
            add(applicationField, gbc);

            gbc.weightx = 0;
            gbc.insets.left = 2;
            browseButton = new BrowseButton();
            browseButton.addActionListener(this);
            add(browseButton, gbc);

            applicationField.setText(executable.getStringParameter(parameter.getName()));
            applicationField.getCaret().setDot(0);

            // Attached after the initial text, so loading writes nothing back.
            applicationField.getDocument().addDocumentListener(this);
        }

        public void setFont(Font font)
        {
            super.setFont(font);
            if (applicationField != null) {
                applicationField.setFont(font);
            }
            if (browseButton != null) {
                browseButton.setFont(font);
            }
        }

        public void insertUpdate(DocumentEvent e)
        {
            textChanged();
        }

        public void removeUpdate(DocumentEvent e)
        {
            textChanged();
        }

        public void changedUpdate(DocumentEvent e)
        {
            textChanged();
        }

        private void textChanged()
        {
            // Writes the raw text on every edit; unlike TextField, it leaves the action
            // description alone.
            executable.setCommandParameter(parameter.getName(), applicationField.getText());
        }

        public void actionPerformed(ActionEvent e)
        {
            CFileChooser ch = new CFileChooser();
            ch.setMultiSelectionEnabled(false);
            ch.setCurrentDirectory(lastApplicationDirectory);
            // Removes the accept-all filter, so only ApplicationFilter decides which files are
            // offered.
            ch.setAcceptAllFileFilterUsed(false);
            ch.addChoosableFileFilter(new ApplicationFilter(i18n));

            Window w = SwingUtilities.getWindowAncestor(this);
            if ((ch.showOpenDialog(w)) != JFileChooser.APPROVE_OPTION) {
                return;
            }

            // Remembered in the static field for the next application browse.
            lastApplicationDirectory = ch.getCurrentDirectory();

            File f = ch.getSelectedFile();

            applicationField.setText(f.getAbsolutePath());
            applicationField.getCaret().setDot(0);
        }
    }

    /**
     * Field used to edit an embedded-file-or-URL command parameter.
     */
    private class EmbeddedFileOrURLField extends JPanel implements DocumentListener, ActionListener
    {
        private JTextField fileField;
        private JButton browseButton;
        private ActionParameter parameter;
        private AgendaExecutable executable;

        public EmbeddedFileOrURLField(ActionParameter parameter, AgendaExecutable executable)
        {
            super(new GridBagLayout());

            setOpaque(false);

            this.parameter = parameter;
            this.executable = executable;

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1;

            fileField = new JTextField();
            fileField.setToolTipText(parameter.getHelpText());
            add(fileField, gbc);

            gbc.weightx = 0;
            gbc.insets.left = 2;
            browseButton = new BrowseButton();
            browseButton.addActionListener(this);
            add(browseButton, gbc);

            fileField.setText(executable.getStringParameter(parameter.getName()));

            fileField.getCaret().setDot(0);

            fileField.getDocument().addDocumentListener(this);
        }

        public void setFont(Font font)
        {
            super.setFont(font);
            if (fileField != null) {
                fileField.setFont(font);
            }
            if (browseButton != null) {
                browseButton.setFont(font);
            }
        }

        public void insertUpdate(DocumentEvent e)
        {
            textChanged();
        }

        public void removeUpdate(DocumentEvent e)
        {
            textChanged();
        }

        public void changedUpdate(DocumentEvent e)
        {
            textChanged();
        }

        private void textChanged()
        {
            // Same write-then-description sequence as TextField.textChanged.
            executable.setCommandParameter(parameter.getName(), fileField.getText());

            // Check if we need to update the action description.
            if (executable instanceof AgendaAction) {
                AgendaAction action = (AgendaAction)executable;
                if (!Actions.isActionDescriptionCustomized(action)) {
                    Actions.setupActionDescription(action, fileField.getText());
                }
            }
        }

        public void actionPerformed(ActionEvent e)
        {
            // The executable is cast to AgendaItem to reach its agenda. The dialog then lists that
            // agenda's embedded files whose extensions match the executable's command.
            Agenda ag = ((AgendaItem)executable).getParentAgenda();

            Window w = SwingUtilities.getWindowAncestor(this);
            ChooseContentDialog d = new ChooseContentDialog(w, ag, executable, ChooseContentDialog.MODE_FILE);
            // The outcome is read after show returns.
            d.show();

            if (d.wasCanceled()) {
                return;
            }

            // In file mode the choose button is enabled only for AgendaFile nodes, which this cast
            // relies on.
            AgendaFile f = (AgendaFile)d.getSelectedContent();

            // The file's name, not its path, becomes the parameter through the document listener.
            fileField.setText(f.getName());
            fileField.getCaret().setDot(0);

            // The chosen file then has autoload turned off and no command of its own.
            f.setAutoload(false);
            f.setCommandName(null);
        }
    }

    /**
     * Field used to edit an embedded-content command parameter.
     */
    private class EmbeddedContentField extends JPanel implements DocumentListener, ActionListener
    {
        /**
         * Content kinds passed in by populateParameters; actionPerformed maps each to the dialog
         * mode of the same kind.
         */
        private static final int FILE = 1;
        private static final int QUIZ = 2;
        private static final int SCREEN = 3;

        private JTextField contentField;
        private JButton browseButton;
        private ActionParameter parameter;
        private AgendaExecutable executable;
        private int contentType;

        public EmbeddedContentField(ActionParameter parameter, AgendaExecutable executable, int contentType)
        {
            super(new GridBagLayout());

            setOpaque(false);

            this.parameter = parameter;
            this.executable = executable;
            this.contentType = contentType;

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1;

            contentField = new JTextField();
            contentField.setToolTipText(parameter.getHelpText());
            add(contentField, gbc);

            gbc.weightx = 0;
            gbc.insets.left = 2;
            browseButton = new BrowseButton();
            browseButton.addActionListener(this);
            add(browseButton, gbc);

            contentField.setText(executable.getStringParameter(parameter.getName()));

            contentField.getCaret().setDot(0);

            // Attached after the initial text, so loading writes nothing back.
            contentField.getDocument().addDocumentListener(this);
        }

        public void setFont(Font font)
        {
            super.setFont(font);
            if (contentField != null) {
                contentField.setFont(font);
            }
            if (browseButton != null) {
                browseButton.setFont(font);
            }
        }

        public void insertUpdate(DocumentEvent e)
        {
            textChanged();
        }

        public void removeUpdate(DocumentEvent e)
        {
            textChanged();
        }

        public void changedUpdate(DocumentEvent e)
        {
            textChanged();
        }

        private void textChanged()
        {
            // Same write-then-description sequence as TextField.textChanged.
            executable.setCommandParameter(parameter.getName(), contentField.getText());

            // Check if we need to update the action description.
            if (executable instanceof AgendaAction) {
                AgendaAction action = (AgendaAction)executable;
                if (!Actions.isActionDescriptionCustomized(action)) {
                    Actions.setupActionDescription(action, contentField.getText());
                }
            }
        }

        public void actionPerformed(ActionEvent e)
        {
            Agenda ag = ((AgendaItem)executable).getParentAgenda();

            // FILE, and any value other than QUIZ or SCREEN, opens the dialog in file mode.
            int mode;
            switch (contentType) {
                case QUIZ:  mode = ChooseContentDialog.MODE_QUIZ; break;
                case SCREEN: mode = ChooseContentDialog.MODE_SCREEN; break;
                default:     mode = ChooseContentDialog.MODE_FILE; break;
            }

            Window w = SwingUtilities.getWindowAncestor(this);
            ChooseContentDialog d = new ChooseContentDialog(w, ag, executable, mode);
            d.show();

            if (d.wasCanceled()) {
                return;
            }

            // Stays empty if the selection is none of the three handled types.
            String selection = "";

            Object c = d.getSelectedContent();

            if (c instanceof AgendaFile) {
                selection = ((AgendaFile)c).getName();
            } else if (c instanceof Quiz) {
                selection = ((Quiz)c).getName();
            } else if (c instanceof WhiteboardScreenNode) {
                // The screen's path is built by prepending names while walking up the parents,
                // joined with ':'. The walk stops before the node that has no parent. For example,
                // top node → "Deck" → "Intro" → "Slide" gives "Deck:Intro:Slide".
                StringBuffer b = new StringBuffer();

                WhiteboardScreenNode screenNode = (WhiteboardScreenNode)c;

                WhiteboardScreenNode n = screenNode;
                do {
                    if (b.length() != 0) {
                        b.insert(0, ':');
                    }

                    b.insert(0, n.getName());
                    n = n.getParent();
                } while (n != null && n.getParent() != null);

                selection = b.toString();

                // Add the screen's presenter notes, if any, to the action's
                // notes, if this is an action.

                if (executable instanceof AgendaAction) {
                    // Non-empty presenter notes are appended to the action's notes after a blank
                    // line, or become the notes when the action has none.
                    AgendaAction act = (AgendaAction)executable;

                    String pnote = screenNode.getPresenterNotes();
                    if (pnote != null && pnote.length() != 0) {
                        b = new StringBuffer();

                        String note = act.getNote();
                        if (note != null && note.length() != 0) {
                            b.append(note);
                            b.append("\n\n");    // two for spacing
                        }

                        b.append(pnote);

                        act.setNote(b.toString());
                    }
                }
            }

            // Set last, so the parameter changes after any note update.
            contentField.setText(selection);
            contentField.getCaret().setDot(0);
        }
    }

    /**
     * Field used to edit a bounds command parameter.
     */
    private class BoundsField extends JPanel implements DocumentListener, ActionListener
    {
        private JTextField xField;
        private JTextField yField;
        private JTextField widthField;
        private JTextField heightField;
        private JButton browseButton;
        private ActionParameter parameter;
        private AgendaExecutable executable;

        public BoundsField(ActionParameter parameter, AgendaExecutable executable)
        {
            super(new GridBagLayout());

            setOpaque(false);

            this.parameter = parameter;
            this.executable = executable;

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridy = 0;

            // Under look-and-feel code 502, the three later fields overlap their left neighbour by
            // 4 pixels; otherwise there is a 2-pixel gap between them.
            int left = Platform.getLAF() == 502? -4 : 2;

            gbc.weightx = 100;
            gbc.insets.left = 0;
            // Each field asks for 10 columns, and the equal weights of 100 share the extra width
            // evenly.
            xField = new JTextField(10);
            xField.setToolTipText(parameter.getHelpText());
            add(xField, gbc);

            gbc.weightx = 100;
            gbc.insets.left = left;
            yField = new JTextField(10);
            yField.setToolTipText(parameter.getHelpText());
            add(yField, gbc);

            gbc.weightx = 100;
            gbc.insets.left = left;
            widthField = new JTextField(10);
            widthField.setToolTipText(parameter.getHelpText());
            add(widthField, gbc);

            gbc.weightx = 100;
            gbc.insets.left = left;
            heightField = new JTextField(10);
            heightField.setToolTipText(parameter.getHelpText());
            add(heightField, gbc);

            gbc.weightx = 0;
            gbc.insets.left = 2;
            browseButton = new BrowseButton();
            browseButton.addActionListener(this);
            add(browseButton, gbc);

            // A stored rectangle fills the four fields. The listeners are attached afterwards, so
            // loading writes nothing back.
            Rectangle b = executable.getRectangleParameter(parameter.getName());
            if (b != null) {
                xField.setText(String.valueOf(b.x));
                xField.selectAll();

                yField.setText(String.valueOf(b.y));
                yField.selectAll();

                widthField.setText(String.valueOf(b.width));
                widthField.selectAll();

                heightField.setText(String.valueOf(b.height));
                heightField.selectAll();
            }

            xField.getDocument().addDocumentListener(this);
            yField.getDocument().addDocumentListener(this);
            widthField.getDocument().addDocumentListener(this);
            heightField.getDocument().addDocumentListener(this);
        }

        public void setFont(Font font)
        {
            super.setFont(font);
            if (xField != null) {
                xField.setFont(font);
            }
            if (yField != null) {
                yField.setFont(font);
            }
            if (widthField != null) {
                widthField.setFont(font);
            }
            if (heightField != null) {
                heightField.setFont(font);
            }
            if (browseButton != null) {
                browseButton.setFont(font);
            }
        }

        public void insertUpdate(DocumentEvent e)
        {
            textChanged();
        }

        public void removeUpdate(DocumentEvent e)
        {
            textChanged();
        }

        public void changedUpdate(DocumentEvent e)
        {
            textChanged();
        }

        /**
         * The parameter is written as "x,y,width,height" only when all four fields parse as
         * integers. For example, 10, 20, empty and 40 throws NumberFormatException, and the stored
         * value stays as it was.
         */
        private void textChanged()
        {
            try {
                int x = Integer.parseInt(xField.getText());
                int y = Integer.parseInt(yField.getText());
                int width = Integer.parseInt(widthField.getText());
                int height = Integer.parseInt(heightField.getText());

                executable.setCommandParameter(parameter.getName(),
                        x + "," + y + "," + width + "," + height);

            } catch (NumberFormatException ex) {
                // ignore
            }
        }

        public void actionPerformed(ActionEvent e)
        {
            // The picker's result is read after setVisible returns; a cancelled pick changes
            // nothing.
            ScreenRegionPicker p = new ScreenRegionPicker(i18n.getString(StringsProperties.PROPERTYEDITOR_BOUNDSPICKERPROMPT));
            p.setVisible(true);

            if (!p.wasCancelled()) {
                Rectangle b = p.getSelectedRegion();

                // Each setText fires a remove and then an insert. The remove empties the field,
                // which fails to parse; the insert writes a mix of new and old values. The
                // parameter holds the picked region in full only after heightField is set.
                xField.setText(String.valueOf(b.x));
                xField.selectAll();

                yField.setText(String.valueOf(b.y));
                yField.selectAll();

                widthField.setText(String.valueOf(b.width));
                widthField.selectAll();

                heightField.setText(String.valueOf(b.height));
                heightField.selectAll();
            }
        }
    }

    /**
     * Field used to edit a list command parameter.
     */
    private static class ListField extends JComboBox implements ActionListener, DocumentListener
    {
        private ActionParameter parameter;
        private AgendaExecutable executable;
        /**
         * Maps each display name to its value name, for both the selection path and the typed-text
         * path.
         */
        private HashMap itemValues = new HashMap();

        public ListField(ActionParameter parameter, AgendaExecutable executable, boolean editable)
        {
            setOpaque(false);
            setEditable(editable);
            setToolTipText(parameter.getHelpText());

            this.parameter = parameter;
            this.executable = executable;

            String sel = null;
            String val = executable.getStringParameter(parameter.getName());
            // A missing value is treated as an empty string, so the comparison below needs no null
            // check.
            if (val == null) {
                val = "";
            }

            ActionParameterValue[] vals = parameter.getPossibleValues();

            for (int i = 0; i < vals.length; i++) {
                ActionParameterValue pval = vals[i];
                String it = pval.getDisplayName();

                itemValues.put(it, pval.getName());

                // Case-insensitive match of the stored value against the value names picks the
                // display item; a later match overrides an earlier one.
                if (val.equalsIgnoreCase(pval.getName())) {
                    sel = it;
                }

                // Items are added before the action listener, so the combo's automatic selection
                // of the first item added does not write back.
                addItem(it);
            }

            // With no match, an editable combo shows the raw stored value. A non-editable one
            // keeps the first item selected, but nothing is written until the user chooses.
            if (sel != null) {
                setSelectedItem(sel);
            } else if (editable) {
                setSelectedItem(val);
            }

            addActionListener(this);

            // Editable combos are also followed through their editor's document, so typed text is
            // written as it changes.
            if (editable) {
                JTextField tf = (JTextField)getEditor().getEditorComponent();
                tf.getDocument().addDocumentListener(this);
            }
        }

        public void actionPerformed(ActionEvent e)
        {
            // In editable mode this event is ignored and the document listener does the writing.
            // Otherwise the selected display name is mapped to its value name.
            if (!isEditable()) {
                String sel = (String)getSelectedItem();
                executable.setCommandParameter(parameter.getName(), (String)itemValues.get(sel));
            }
        }

        public void insertUpdate(DocumentEvent e)
        {
            textChanged(e);
        }

        public void removeUpdate(DocumentEvent e)
        {
            textChanged(e);
        }

        public void changedUpdate(DocumentEvent e)
        {
            textChanged(e);
        }

        private void textChanged(DocumentEvent e)
        {
            try {
                Document doc = e.getDocument();
                // Typed text that equals a display name is replaced by its value name; any other
                // text is written exactly as typed.
                String sel = doc.getText(0, doc.getLength());
                if (itemValues.containsKey(sel)) {
                    sel = (String)itemValues.get(sel);
                }
                executable.setCommandParameter(parameter.getName(), sel);
            } catch (BadLocationException ex) {
                // should not happen
            }
        }
    }

    /**
     * Field used to edit a duration-valued command parameter.
     */
    private static class DurationField extends JSpinner implements ChangeListener
    {
        private ActionParameter parameter;
        private AgendaExecutable executable;

        public DurationField(ActionParameter parameter, AgendaExecutable executable)
        {
            // Range 0 to Integer.MAX_VALUE. A bound of -1 from the parameter leaves that end at
            // its default.
            super(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));

            setOpaque(false);
            setToolTipText(parameter.getHelpText());

            this.parameter = parameter;
            this.executable = executable;

            int min = parameter.getMinimumValue();
            if (min != -1) {
                ((SpinnerNumberModel)getModel()).setMinimum(min);
            }

            int max = parameter.getMaximumValue();
            if (max != -1) {
                ((SpinnerNumberModel)getModel()).setMaximum(max);
            }

            // The stored value is applied before the listener is attached, so loading writes
            // nothing back.
            Integer val = executable.getIntegerParameter(parameter.getName());
            if (val != null) {
                getModel().setValue(val);
            }

            addChangeListener(this);
        }

        /**
         * JSpinner's constructor builds its editor through this method, so DurationEditor is
         * attached during super(...), before the fields above are assigned.
         */
        protected JComponent createEditor(SpinnerModel model)
        {
            return new DurationEditor(this);
        }

        public void stateChanged(ChangeEvent e)
        {
            // Written as the value's decimal string.
            executable.setCommandParameter(parameter.getName(), String.valueOf(getValue()));
        }
    }

    /**
     * Dialog for choosing content embedded in the agenda.
     */
    private class ChooseContentDialog extends EasyDialog
    {
        private static final int MODE_FILE = 1;
        private static final int MODE_QUIZ = 2;
        private static final int MODE_SCREEN = 3;

        /** The dialog mode. */
        private int mode;

        /** Tree of the content in the agenda. */
        private JTree tree;

        /** Button to click to choose the selection. */
        private JButton chooseButton;


        /**
         * Creates a new <code>ChooseContentDialog</code>.
         *
         * @param    owner       dialog's owner
         * @param    agenda      agenda containing the possible content
         * @param    executable  agenda executable item
         * @param    mode        dialog mode
         */
        public ChooseContentDialog(Component owner, Agenda agenda, AgendaExecutable executable, int mode)
        {
            super(owner, null);

            setResizable(true);

            this.mode = mode;

            // The executable's command, when Actions knows it, decides which file extensions
            // buildTree accepts.
            ActionInfo act = null;
            String cmdName = executable.getCommandName();
            if (cmdName != null) {
                act = Actions.getAction(cmdName);
            }

            MutableTreeNode root = buildTree(agenda, act);

            // Root handles are shown only when some file node has children (quizzes or screens).
            boolean subContent = false;
            for (int i = 0; i < root.getChildCount(); i++) {
                TreeNode child = root.getChildAt(i);
                if (child.getChildCount() != 0) {
                    subContent = true;
                    break;
                }
            }

            JPanel p = new JPanel(new BorderLayout(0, 6));
            setContent(p);

            MultilineLabel prompt = new MultilineLabel();
            p.add(prompt, BorderLayout.NORTH);

            tree = new CTree(root);
            // The root is hidden, so the files appear as the top level.
            tree.setRootVisible(false);
            tree.setShowsRootHandles(subContent);
            tree.getSelectionModel().setSelectionMode(
                    TreeSelectionModel.SINGLE_TREE_SELECTION);
            // Renders each node with its content's name. Files get an icon from their path;
            // quizzes and screens get none.
            tree.setCellRenderer(new DefaultTreeCellRenderer()
            {
                private JFileChooser ch = new CFileChooser();
                private FileView fileView = ch.getUI().getFileView(ch);

                public Component getTreeCellRendererComponent(JTree tree,
                        Object value, boolean selected, boolean expanded,
                        boolean leaf, int row, boolean focused)
                {
                    super.getTreeCellRendererComponent(tree, value, selected,
                            expanded, leaf, row, focused);

                    if (value instanceof DefaultMutableTreeNode) {
                        Object obj = ((DefaultMutableTreeNode)value).getUserObject();
                        if (obj instanceof AgendaFile) {
                            AgendaFile f = (AgendaFile)obj;
                            setText(f.getName());
                            setIcon(AgendaUtils.getFileIcon(new File(f.getPath())));
                        } else if (obj instanceof Quiz) {
                            Quiz q = (Quiz)obj;
                            setText(q.getName());
                            setIcon(null);
                        } else if (obj instanceof WhiteboardScreenNode) {
                            WhiteboardScreenNode n = (WhiteboardScreenNode)obj;
                            setText(n.getName());
                            setIcon(null);
                        }
                    }

                    return this;
                }
            });
            tree.addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    // A double-click presses the choose button. doClick on a disabled button does
                    // nothing, so double-clicking a node of the wrong kind has no effect.
                    if (e.getClickCount() == 2) {
                        chooseButton.doClick();
                    } else {
                        Point pt = e.getPoint();
                        int row = tree.getRowForLocation(pt.x, pt.y);
                        if (row != -1)  {
                            Rectangle b = tree.getRowBounds(row);
                            if (!b.contains(pt))  {
                                tree.clearSelection();
                            }
                        }
                    }
                }
            });
            // Re-checks the choose button on every selection change.
            tree.addTreeSelectionListener(new TreeSelectionListener()
            {
                public void valueChanged(TreeSelectionEvent e)
                {
                    updateChooseButtonEnabled();
                }
            });
            JScrollPane sp = new JScrollPane(tree, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            p.add(sp, BorderLayout.CENTER);

            // Title and prompt follow the mode; any other mode value leaves both unset.
            switch (mode) {
                case MODE_FILE:
                    setTitle(i18n.getString(StringsProperties.PROPERTYEDITOR_FILECHOOSERTITLE));
                    prompt.setText(i18n.getString(StringsProperties.PROPERTYEDITOR_FILECHOOSERPROMPT));
                    break;

                case MODE_QUIZ:
                    setTitle(i18n.getString(StringsProperties.PROPERTYEDITOR_QUIZCHOOSERTITLE));
                    prompt.setText(i18n.getString(StringsProperties.PROPERTYEDITOR_QUIZCHOOSERPROMPT));
                    break;

                case MODE_SCREEN:
                    setTitle(i18n.getString(StringsProperties.PROPERTYEDITOR_SCREENCHOOSERTITLE));
                    prompt.setText(i18n.getString(StringsProperties.PROPERTYEDITOR_SCREENCHOOSERPROMPT));
                    break;
            }

            // Expands each file node that has children, so its content is visible when the dialog
            // opens.
            for (int i = 0; i < root.getChildCount(); i++) {
                TreeNode n = root.getChildAt(i);
                if (n.getChildCount() != 0 && n instanceof DefaultMutableTreeNode) {
                    tree.expandPath(new TreePath(((DefaultMutableTreeNode)n).getPath()));
                }
            }

            // Starts disabled; updateChooseButtonEnabled turns it on once a matching node is
            // selected.
            chooseButton = makeButton(i18n.getString(StringsProperties.PROPERTYEDITOR_CHOOSERCHOOSEBUTTONLABEL));
            chooseButton.setEnabled(false);
            addActionButton(chooseButton, true);
            addCancelButton(makeButton(0));

            setInitialFocus(tree);

            // Opens at 300 by 300 pixels and can be resized.
            setSize(300, 300);
        }

        /**
         * Enabled only when the selected node's user object matches the mode: AgendaFile for
         * files, Quiz for quizzes, WhiteboardScreenNode for screens.
         */
        private void updateChooseButtonEnabled()
        {
            boolean en = false;

            TreePath path = tree.getSelectionPath();

            if (path != null) {
                Object obj = null;

                Object val = path.getLastPathComponent();
                if (val instanceof DefaultMutableTreeNode) {
                    obj = ((DefaultMutableTreeNode)val).getUserObject();
                }

                switch (mode) {
                    case MODE_FILE:
                        if (obj instanceof AgendaFile) {
                            en = true;
                        }
                        break;

                    case MODE_QUIZ:
                        if (obj instanceof Quiz) {
                            en = true;
                        }
                        break;

                    case MODE_SCREEN:
                        if (obj instanceof WhiteboardScreenNode) {
                            en = true;
                        }
                        break;
                }
            }

            chooseButton.setEnabled(en);
        }

        private MutableTreeNode buildTree(Agenda agenda, ActionInfo action)
        {
            DefaultMutableTreeNode root = new DefaultMutableTreeNode();

            // Files whose extension is null, or is not accepted by the action either directly or
            // through "*", are left out.
            for (int i = 0; i < agenda.getFileCount(); i++) {
                AgendaFile f = agenda.getFile(i);
                File file = new File(f.getPath());
                String ext = AgendaUtils.parseFileName(file)[1];

                if (ext == null || (!action.containsExtension(ext) && !action.containsExtension("*") )) {
                    continue;
                }

                DefaultMutableTreeNode fileNode = new DefaultMutableTreeNode();
                fileNode.setUserObject(f);
                root.add(fileNode);

                // In quiz and screen mode, each file is read through the implementation
                // Imps.findBest returns. When none is found, or reading throws IOException, the
                // file node stays without children. File mode adds no children.
                switch (mode) {
                    case MODE_QUIZ:
                        try {
                            QuizModelAPI api = (QuizModelAPI)Imps.findBest(QuizModelAPI.class);
                            if (api != null) {
                                addQuizzes(fileNode, api.readQuizLibrary(file));
                            }
                        } catch (IOException ex) {
                            // ignore
                        }
                        break;

                    case MODE_SCREEN:
                        try {
                            WhiteboardModelAPI api = (WhiteboardModelAPI)Imps.findBest(WhiteboardModelAPI.class);
                            if (api != null) {
                                addScreens(fileNode, api.readWhiteboard(file));
                            }
                        } catch (IOException ex) {
                            // ignore
                        }
                        break;
                }
            }

            return root;
        }

        /**
         * Adds one child per quiz, in array order.
         */
        private void addQuizzes(DefaultMutableTreeNode treeNode, Quiz[] quizzes)
        {
            for (int i = 0; i < quizzes.length; i++) {
                DefaultMutableTreeNode childNode = new DefaultMutableTreeNode();
                childNode.setUserObject(quizzes[i]);
                treeNode.add(childNode);
            }
        }

        /**
         * Recurses depth-first, so nested screens become nested tree nodes; the top screen node
         * passed in is not added itself.
         */
        private void addScreens(DefaultMutableTreeNode treeNode, WhiteboardScreenNode screenNode)
        {
            for (int i = 0; i < screenNode.getChildCount(); i++) {
                WhiteboardScreenNode child = screenNode.getChild(i);

                DefaultMutableTreeNode childNode = new DefaultMutableTreeNode();
                childNode.setUserObject(child);
                treeNode.add(childNode);

                addScreens(childNode, child);
            }
        }

        /**
         * Returns the content selected by the user.
         *
         * @return  the content selected by the user, or <code>null</code> for
         *          no selection
         */
        public Object getSelectedContent()
        {
            // Returns null when nothing is selected or the selected node is not a
            // DefaultMutableTreeNode; otherwise returns the node's user object.
            TreePath path = tree.getSelectionPath();

            if (path == null) {
                return null;
            }

            Object val = path.getLastPathComponent();
            if (val instanceof DefaultMutableTreeNode) {
                return ((DefaultMutableTreeNode)val).getUserObject();
            } else {
                return null;
            }
        }
    }

    /**
     * Button that serves as a small browse button.
     */
    private static class BrowseButton extends JButton
    {
        /**
         * Creates a new <code>BrowseButton</code>.
         */
        public BrowseButton()
        {
            // A non-opaque button labelled "...", shared by all the browse-style parameter fields.
            super("...");
            setOpaque(false);

            // Under look-and-feel code 502, the button type client property and the margins depend
            // on the OS and Java version checks. Otherwise the margin is 0 vertically and 2
            // horizontally.
            if (Platform.getLAF() == 502) {
                boolean leopard = Platform.checkOSVersion(202, "10.5+");
                boolean java15 = Platform.checkJavaVersion("1.5+");
                Platform.checkJavaVersion("1.6+");

                // Square buttons on Leopard:
                if (leopard && java15) {
                    putClientProperty("JButton.buttonType", "square");
                } else {
                    putClientProperty("JButton.buttonType", "toolbar");
                }

                // The "1.5.0_16+" check comes first, so when it passes, the 2-pixel margin applies
                // whatever the OS check says.
                if (Platform.checkJavaVersion("1.5.0_16+")) {
                    setMargin(new Insets(2, 2, 2, 2));
                } else if (leopard && java15) {
                    setMargin(new Insets(7, 9, 7, 9));
                } else {
                    setMargin(new Insets(4, 6, 4, 6));
                }
            } else {
                setMargin(new Insets(0, 2, 0, 2));
            }
        }
    }
}
