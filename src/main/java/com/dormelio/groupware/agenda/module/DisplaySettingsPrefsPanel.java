package com.dormelio.groupware.agenda.module;

import com.dormelio.gui.component.AbstractPreferencesPanel;
import com.dormelio.util.I18n;
import com.dormelio.util.Preferences;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Lets the user change the fonts used by the agenda creator.
 */
class DisplaySettingsPrefsPanel extends AbstractPreferencesPanel
{
    /** Standard font size options. */
    private static final String FONT_SIZES = "8,9,10,11,12,13,14,16,18,20,24";

    /** Instance of the internationaliser for this class. */
    private I18n i18n;

    /** Whether or not the agenda creator is being run standalone. */
    private boolean standalone;

    /** Regular string. */
    private String regularStyle;

    /** Bold string. */
    private String boldStyle;

    /** Italic string. */
    private String italicStyle;

    /** Bold italic string. */
    private String boldItalicStyle;

    /** Menu to choose a new font family for the topic. */
    private JComboBox topicFontFamilyPopup;

    /** Menu to choose a new font style for the topic. */
    private JComboBox topicFontStylePopup;

    /** Menu to choose a new font size for the topic. */
    private JComboBox topicFontSizePopup;

    /** Menu to choose a new font family for the action. */
    private JComboBox actionFontFamilyPopup;

    /** Menu to choose a new font style for the action. */
    private JComboBox actionFontStylePopup;

    /** Menu to choose a new font size for the action. */
    private JComboBox actionFontSizePopup;

    /** Menu to choose a new font family for the text. */
    private JComboBox textFontFamilyPopup;

    /** Menu to choose a new font style for the text. */
    private JComboBox textFontStylePopup;

    /** Menu to choose a new font size for the text. */
    private JComboBox textFontSizePopup;

    /** Menu to choose a new font family for the note. */
    private JComboBox noteFontFamilyPopup;

    /** Menu to choose a new font style for the note. */
    private JComboBox noteFontStylePopup;

    /** Menu to choose a new font size for the note. */
    private JComboBox noteFontSizePopup;

    /**
     * Create a display settings panel for the given module.
     *
     * @param acmAgendaCreatorModule the module this panel is for
     * @param i18n internationalization object
     */
    public DisplaySettingsPrefsPanel(AgendaModule acmAgendaCreatorModule,
                                     I18n i18n)
    {
        super(acmAgendaCreatorModule, i18n.getString(StringsProperties.DISPLAYSETTINGS_TITLE));
        this.i18n = i18n;

        // record whether we're in standalone mode
        standalone = acmAgendaCreatorModule.isStandalone();

        // get localized font style strings
        regularStyle = i18n.getString(StringsProperties.DISPLAYSETTINGS_FONTSTYLEPLAIN);
        boldStyle = i18n.getString(StringsProperties.DISPLAYSETTINGS_FONTSTYLEBOLD);
        italicStyle = i18n.getString(StringsProperties.DISPLAYSETTINGS_FONTSTYLEITALIC);
        boldItalicStyle = i18n.getString(StringsProperties.DISPLAYSETTINGS_FONTSTYLEBOLDITALIC);
    }

    /**
     * Creates the content for this panel.
     */
    protected void createContent()
    {
        // create a panel to hold the content
        setLayout(new GridBagLayout());
        // One constraints object is reused for every cell. gridx stays RELATIVE, so each add()
        // goes to the right of the previous cell in the current gridy row, with whatever insets
        // and weight were set just before it.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        // topic font options
        gbc.gridy = 0;
        gbc.weightx = 0.0;
        // Labels sit flush left; every combo after them gets a 6-pixel left gap.
        gbc.insets.left = 0;
        add(new JLabel(i18n.getString(StringsProperties.DISPLAYSETTINGS_TOPICFONTLABEL)), gbc);
        // The family combo has the only nonzero horizontal weight in the row, so it absorbs all
        // extra width.
        gbc.weightx = 100.0;
        gbc.insets.left = 6;
        topicFontFamilyPopup = new JComboBox();
        topicFontFamilyPopup.setMaximumRowCount(20);
        topicFontFamilyPopup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // These listeners fire on user edits and also on every programmatic selection,
                // since JComboBox fires an action event whenever populate() calls setSelectedItem.
                setModified(true);
            }
        });
        add(topicFontFamilyPopup, gbc);
        gbc.weightx = 0.0;
        gbc.insets.left = 6;
        topicFontStylePopup = new JComboBox();
        topicFontStylePopup.setMaximumRowCount(20);
        topicFontStylePopup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setModified(true);
            }
        });
        add(topicFontStylePopup, gbc);
        gbc.weightx = 0.0;
        gbc.insets.left = 6;
        topicFontSizePopup = new JComboBox();
        // Editable so the user can type sizes that are not in the list; apply() then has to parse
        // free text.
        topicFontSizePopup.setEditable(true);
        topicFontSizePopup.setMaximumRowCount(20);
        // The width is pinned to 50 pixels for both minimum and preferred size, with the height
        // taken from the combo's own minimum, so the size field stays narrow.
        Dimension ms = new Dimension(
                50, topicFontSizePopup.getMinimumSize().height);
        topicFontSizePopup.setMinimumSize(ms);
        topicFontSizePopup.setPreferredSize(ms);
        topicFontSizePopup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setModified(true);
            }
        });
        add(topicFontSizePopup, gbc);

        // action font options
        gbc.gridy++;
        // Rows after the first get a 6-pixel top gap, while the first row keeps a top inset of 0.
        // The value stays set for every later cell.
        gbc.insets.top = 6;
        gbc.weightx = 0.0;
        gbc.insets.left = 0;
        add(new JLabel(i18n.getString(StringsProperties.DISPLAYSETTINGS_ACTIONFONTLABEL)), gbc);
        gbc.weightx = 100.0;
        gbc.insets.left = 6;
        actionFontFamilyPopup = new JComboBox();
        actionFontFamilyPopup.setMaximumRowCount(20);
        actionFontFamilyPopup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setModified(true);
            }
        });
        add(actionFontFamilyPopup, gbc);
        gbc.weightx = 0.0;
        gbc.insets.left = 6;
        actionFontStylePopup = new JComboBox();
        actionFontStylePopup.setMaximumRowCount(20);
        actionFontStylePopup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setModified(true);
            }
        });
        add(actionFontStylePopup, gbc);
        gbc.weightx = 0.0;
        gbc.insets.left = 6;
        actionFontSizePopup = new JComboBox();
        actionFontSizePopup.setEditable(true);
        actionFontSizePopup.setMaximumRowCount(20);
        ms = new Dimension(50, actionFontSizePopup.getMinimumSize().height);
        actionFontSizePopup.setMinimumSize(ms);
        actionFontSizePopup.setPreferredSize(ms);
        actionFontSizePopup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setModified(true);
            }
        });
        add(actionFontSizePopup, gbc);

        // text font options
        gbc.gridy++;
        gbc.insets.top = 6;
        gbc.weightx = 0.0;
        gbc.insets.left = 0;
        add(new JLabel(i18n.getString(StringsProperties.DISPLAYSETTINGS_TEXTFONTLABEL)), gbc);
        gbc.weightx = 100.0;
        gbc.insets.left = 6;
        textFontFamilyPopup = new JComboBox();
        textFontFamilyPopup.setMaximumRowCount(20);
        textFontFamilyPopup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setModified(true);
            }
        });
        add(textFontFamilyPopup, gbc);
        gbc.weightx = 0.0;
        gbc.insets.left = 6;
        textFontStylePopup = new JComboBox();
        textFontStylePopup.setMaximumRowCount(20);
        textFontStylePopup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setModified(true);
            }
        });
        add(textFontStylePopup, gbc);
        gbc.weightx = 0.0;
        gbc.insets.left = 6;
        textFontSizePopup = new JComboBox();
        textFontSizePopup.setEditable(true);
        textFontSizePopup.setMaximumRowCount(20);
        ms = new Dimension(50, textFontSizePopup.getMinimumSize().height);
        textFontSizePopup.setMinimumSize(ms);
        textFontSizePopup.setPreferredSize(ms);
        textFontSizePopup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setModified(true);
            }
        });
        add(textFontSizePopup, gbc);

        // note font options
        gbc.gridy++;
        gbc.insets.top = 6;

        gbc.weightx = 0.0;
        gbc.insets.left = 0;

        // In standalone mode the note row gets no label and no controls, but the note combos are
        // still created and populated, because populate() and apply() use them unconditionally;
        // apply() therefore still writes the note font from the hidden controls.
        if (!standalone) {
            add(new JLabel(i18n.getString(StringsProperties.DISPLAYSETTINGS_NOTEFONTLABEL)), gbc);
        }

        gbc.weightx = 100.0;
        gbc.insets.left = 6;
        noteFontFamilyPopup = new JComboBox();
        noteFontFamilyPopup.setMaximumRowCount(20);
        noteFontFamilyPopup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setModified(true);
            }
        });

        if (!standalone) {
            add(noteFontFamilyPopup, gbc);
        }

        gbc.weightx = 0.0;
        gbc.insets.left = 6;
        noteFontStylePopup = new JComboBox();
        noteFontStylePopup.setMaximumRowCount(20);
        noteFontStylePopup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setModified(true);
            }
        });

        if (!standalone) {
            add(noteFontStylePopup, gbc);
        }

        gbc.weightx = 0.0;
        gbc.insets.left = 6;
        noteFontSizePopup = new JComboBox();
        noteFontSizePopup.setEditable(true);
        noteFontSizePopup.setMaximumRowCount(20);
        ms = new Dimension(50, noteFontSizePopup.getMinimumSize().height);
        noteFontSizePopup.setMinimumSize(ms);
        noteFontSizePopup.setPreferredSize(ms);
        noteFontSizePopup.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setModified(true);
            }
        });

        if (!standalone) {
            add(noteFontSizePopup, gbc);
        }

        // populate all of the popups
        populateFontFamilies(topicFontFamilyPopup);
        populateFontFamilies(actionFontFamilyPopup);
        populateFontFamilies(textFontFamilyPopup);
        populateFontFamilies(noteFontFamilyPopup);
        populateFontStyles(topicFontStylePopup);
        populateFontStyles(actionFontStylePopup);
        populateFontStyles(textFontStylePopup);
        populateFontStyles(noteFontStylePopup);
        populateFontSizes(topicFontSizePopup);
        populateFontSizes(actionFontSizePopup);
        populateFontSizes(textFontSizePopup);
        populateFontSizes(noteFontSizePopup);
    }

    /**
     * Populate the given popup menu with the available font families.
     *
     * @param familyPopup popup menu component to fill in
     */
    private void populateFontFamilies(JComboBox familyPopup)
    {
        // determine what font families are available
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // The installed families are queried once per combo. A saved family missing from this list
        // cannot be selected in populate(), because the family combo is not editable.
        String[] families = env.getAvailableFontFamilyNames();

        // add all font names to the popup menu
        for (int i = 0; i < families.length; ++i) {
            familyPopup.addItem(families[i]);
        }
    }

    /**
     * Populate the given popup menu with the available font styles.
     *
     * @param stylePopup popup menu component to fill in
     */
    private void populateFontStyles(JComboBox stylePopup)
    {
        // add all font styles to the popup menu
        stylePopup.addItem(regularStyle);
        stylePopup.addItem(italicStyle);
        stylePopup.addItem(boldStyle);
        stylePopup.addItem(boldItalicStyle);
    }

    /**
     * Populate the given popup menu with the available font sizes.
     *
     * @param sizePopup popup menu component to fill in
     */
    private void populateFontSizes(JComboBox sizePopup)
    {
        // parse the font size list
        StringTokenizer st = new StringTokenizer(FONT_SIZES, ",");
        // Each combo gets the eleven sizes from FONT_SIZES, 8 through 24, as strings. They must
        // stay strings to match the String.valueOf(size) used in populate().
        while (st.hasMoreTokens()) {
            sizePopup.addItem(st.nextToken());
        }
    }

    /**
     * Populate the content of this panel with the values from the supplied
     * preferences. Any previous content is replaced.
     *
     * @param preferences the preferences instance to populate with
     */
    protected void populate(Preferences preferences)
    {
        // All four fonts are read and written under the same owner prefix.
        String prefix = getOwnerPrefix();

        // populate the topic font options
        Font f = AgendaPreferences.getTopicFont(prefix, preferences);
        topicFontFamilyPopup.setSelectedItem(f.getFamily());
        // Bold italic must be tested first, or a bold italic font would show as only bold.
        if (f.isBold() && f.isItalic()) {
            topicFontStylePopup.setSelectedItem(boldItalicStyle);
        } else if (f.isBold()) {
            topicFontStylePopup.setSelectedItem(boldStyle);
        } else if (f.isItalic()) {
            topicFontStylePopup.setSelectedItem(italicStyle);
        } else {
            topicFontStylePopup.setSelectedItem(regularStyle);
        }
        // The size is selected as a string. A size not in FONT_SIZES, such as 15, still shows
        // because the combo is editable.
        topicFontSizePopup.setSelectedItem(String.valueOf(f.getSize()));

        // populate the action font options
        f = AgendaPreferences.getActionFont(prefix, preferences);
        actionFontFamilyPopup.setSelectedItem(f.getFamily());
        if (f.isBold() && f.isItalic()) {
            actionFontStylePopup.setSelectedItem(boldItalicStyle);
        } else if (f.isBold()) {
            actionFontStylePopup.setSelectedItem(boldStyle);
        } else if (f.isItalic()) {
            actionFontStylePopup.setSelectedItem(italicStyle);
        } else {
            actionFontStylePopup.setSelectedItem(regularStyle);
        }
        actionFontSizePopup.setSelectedItem(String.valueOf(f.getSize()));

        // populate the text font options
        f = AgendaPreferences.getTextFont(prefix, preferences);
        textFontFamilyPopup.setSelectedItem(f.getFamily());
        if (f.isBold() && f.isItalic()) {
            textFontStylePopup.setSelectedItem(boldItalicStyle);
        } else if (f.isBold()) {
            textFontStylePopup.setSelectedItem(boldStyle);
        } else if (f.isItalic()) {
            textFontStylePopup.setSelectedItem(italicStyle);
        } else {
            textFontStylePopup.setSelectedItem(regularStyle);
        }
        textFontSizePopup.setSelectedItem(String.valueOf(f.getSize()));

        // populate the note font options
        f = AgendaPreferences.getNoteFont(prefix, preferences);
        noteFontFamilyPopup.setSelectedItem(f.getFamily());
        if (f.isBold() && f.isItalic()) {
            noteFontStylePopup.setSelectedItem(boldItalicStyle);
        } else if (f.isBold()) {
            noteFontStylePopup.setSelectedItem(boldStyle);
        } else if (f.isItalic()) {
            noteFontStylePopup.setSelectedItem(italicStyle);
        } else {
            noteFontStylePopup.setSelectedItem(regularStyle);
        }
        noteFontSizePopup.setSelectedItem(String.valueOf(f.getSize()));
    }

    /**
     * Apply changes made to the controls in this panel to the supplied
     * preferences instance.
     *
     * @param preferences the preferences to apply the changes to
     */
    protected void apply(Preferences preferences)
    {
        String prefix = getOwnerPrefix();
        String sel;
        int style;
        boolean bold, italic;

        // translate the strings to a style
        sel = (String) topicFontStylePopup.getSelectedItem();
        // The style comes from a substring search in the selected localized label, not from its
        // position in the list. PLAIN is the fallback when neither label is found.
        bold = sel.indexOf(boldStyle) != -1;
        italic = sel.indexOf(italicStyle) != -1;
        style = Font.PLAIN;
        if (bold && italic) {
            style = Font.BOLD | Font.ITALIC;
        } else if (bold) {
            style = Font.BOLD;
        } else if (italic) {
            style = Font.ITALIC;
        }

        // construct a new font from the style choices they made and save it
        try {
            // The size combo is editable, so its text can be anything. A value such as "abc" or an
            // empty entry makes parseInt throw, and this font keeps its stored value. A typed size
            // outside the list, for example 15, is accepted.
            Font f = new Font((String) topicFontFamilyPopup.getSelectedItem(),
                    style,
                    Integer.parseInt((String) topicFontSizePopup.getSelectedItem()));
            AgendaPreferences.setTopicFont(prefix, preferences, f);
        } catch (NumberFormatException nfe) {
            // ignore...just don't change things!
        }

        // translate the strings to a style
        sel = (String) actionFontStylePopup.getSelectedItem();
        // Same rules as the topic font. Each of the four fonts is parsed and saved on its own, so
        // one bad size does not block the others.
        bold = sel.indexOf(boldStyle) != -1;
        italic = sel.indexOf(italicStyle) != -1;
        style = Font.PLAIN;
        if (bold && italic) {
            style = Font.BOLD | Font.ITALIC;
        } else if (bold) {
            style = Font.BOLD;
        } else if (italic) {
            style = Font.ITALIC;
        }

        // construct a new font from the style choices they made and save it
        try {
            Font f = new Font((String) actionFontFamilyPopup.getSelectedItem(),
                    style,
                    Integer.parseInt((String) actionFontSizePopup.getSelectedItem()));
            AgendaPreferences.setActionFont(prefix, preferences, f);
        } catch (NumberFormatException nfe) {
            // ignore...just don't change things!
        }

        // translate the strings to a style
        sel = (String) textFontStylePopup.getSelectedItem();
        bold = sel.indexOf(boldStyle) != -1;
        italic = sel.indexOf(italicStyle) != -1;
        style = Font.PLAIN;
        if (bold && italic) {
            style = Font.BOLD | Font.ITALIC;
        } else if (bold) {
            style = Font.BOLD;
        } else if (italic) {
            style = Font.ITALIC;
        }

        // construct a new font from the style choices they made and save it
        try {
            Font f = new Font((String) textFontFamilyPopup.getSelectedItem(),
                    style,
                    Integer.parseInt((String) textFontSizePopup.getSelectedItem()));
            AgendaPreferences.setTextFont(prefix, preferences, f);
        } catch (NumberFormatException nfe) {
            // ignore...just don't change things!
        }

        // translate the strings to a style
        sel = (String) noteFontStylePopup.getSelectedItem();
        bold = sel.indexOf(boldStyle) != -1;
        italic = sel.indexOf(italicStyle) != -1;
        style = Font.PLAIN;
        if (bold && italic) {
            style = Font.BOLD | Font.ITALIC;
        } else if (bold) {
            style = Font.BOLD;
        } else if (italic) {
            style = Font.ITALIC;
        }

        // construct a new font from the style choices they made and save it
        try {
            Font f = new Font((String) noteFontFamilyPopup.getSelectedItem(),
                    style,
                    Integer.parseInt((String) noteFontSizePopup.getSelectedItem()));
            AgendaPreferences.setNoteFont(prefix, preferences, f);
        } catch (NumberFormatException nfe) {
            // ignore...just don't change things!
        }
    }

    /**
     * Reset the provided preferences to the panel's defaults. This does not
     * affect any content being displayed by the panel, but merely writes new
     * values into the supplied preferences instance.
     *
     * @param preferences the preferences instance to reset with panel defaults
     */
    protected void reset(Preferences preferences)
    {
        String prefix = getOwnerPrefix();
        // All four fonts are reset, including the note font in standalone mode, where the panel
        // does not show it.
        AgendaPreferences.setTopicFont(prefix, preferences, AgendaPreferences.TOPIC_FONT_DEFAULT);
        AgendaPreferences.setActionFont(prefix, preferences, AgendaPreferences.ACTION_FONT_DEFAULT);
        AgendaPreferences.setTextFont(prefix, preferences, AgendaPreferences.TEXT_FONT_DEFAULT);
        AgendaPreferences.setNoteFont(prefix, preferences, AgendaPreferences.NOTE_FONT_DEFAULT);
    }
}
