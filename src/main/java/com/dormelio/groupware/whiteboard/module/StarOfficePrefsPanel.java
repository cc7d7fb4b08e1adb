package com.dormelio.groupware.whiteboard.module;

import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.component.AbstractPreferencesPanel;
import com.dormelio.gui.component.PreferencesPanelOwner;
import com.dormelio.gui.swing.CFileChooser;
import com.dormelio.util.I18n;
import com.dormelio.util.Preferences;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Provides a preferences panel that configures which version of StarOffice or
 * OpenOffice will be used as the rendering engine when importing StarOffice or
 * OpenOffice document files.
 */
class StarOfficePrefsPanel extends AbstractPreferencesPanel {
    /** The i18n instance for this class. */
    private I18n i18n;
    /** The 'use default' checkbox. */
    private JCheckBox useDefaultCheckBox;
    /** The field displaying the selected StarOffice/OpenOffice path. */
    private JTextField pathField;
    /** The field that tells you if the installation is valid. */
    private JLabel validInstallationField = new JLabel();
    /** The old explicit path that can be re-displayed. */
    private String oldExplicitPath = "";

    /**
     * Create an instance.
     *
     * @param owner The panel's owner.
     * @param i18n  The strings used by the panel.
     */
    public StarOfficePrefsPanel(PreferencesPanelOwner owner, I18n i18n) {
        // The title is looked up through the parameter because the i18n field is not assigned
        // until after the super call.
        super(owner, i18n.getString(StringsProperties.STAROFFICE_TITLE));
        this.i18n = i18n;
    }

    /**
     * Creates the panel contents.
     */
    protected void createContent() {
        setLayout(new BorderLayout());

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.
                createTitledBorder(i18n.getString(
                        StringsProperties.STAROFFICE_PATHBOX)), BorderFactory
                .createEmptyBorder(4, 10, 10, 10)));
        add(panel, BorderLayout.NORTH);
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        useDefaultCheckBox = new JCheckBox(i18n.getString(
                StringsProperties.STAROFFICE_USEDEFAULTBOX));
        useDefaultCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doUseDefaultCheckBox();
            }
        });
        panel.add(useDefaultCheckBox, gbc);

        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.insets.top = 6;
        pathField = new JTextField();
        pathField.setEditable(false);
        panel.add(pathField, gbc);

        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1.0;
        gbc.insets.top = 6;
        panel.add(validInstallationField, gbc);

        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.insets.top = 6;
        JButton browseButton = new JButton(i18n.getString(
                StringsProperties.STAROFFICE_BROWSEBUTTON));
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doBrowseButton();
            }
        });
        panel.add(browseButton, gbc);

    }

    /**
     * Processes 'use default' checkbox actions.
     */
    private void doUseDefaultCheckBox() {
        // Ticking shows the detected default path, and unticking restores the last explicit path
        // loaded or chosen through browse. That path is the empty string until such a path is set.
        if (useDefaultCheckBox.isSelected()) {
            pathField.setText(getDefaultPath());
        } else {
            pathField.setText(oldExplicitPath);
        }
        // Toggling marks the panel modified even when the visible path ends up the same.
        setModified(true);
    }

    /**
     * Processes the 'browse' button.
     */
    private void doBrowseButton() {
        CFileChooser chooser = new CFileChooser();
        chooser.addChoosableFileFilter(new StarOfficeFilter());
        // The chooser opens at the last explicit path only when there is one. Otherwise it keeps
        // its own starting directory.
        if (!oldExplicitPath.equals("")) {
            chooser.setCurrentDirectory(new File(oldExplicitPath));
        }
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File selected = chooser.getSelectedFile();
        String path = selected.getPath();
        // A rejected file shows a non-blocking error and returns. The field, the checkbox and the
        // modified flag are all left unchanged.
        if (!StarOfficeInformation.isValidApp(path)) {
            ModalDialog.showMessageDialogAsync(-1,
                    this,
                    i18n.getString(StringsProperties.STAROFFICE_NOTAPPLICATION, path),
                    i18n.getString(StringsProperties.STAROFFICE_NOTAPPLICATIONTITLE),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        pathField.setText(path);
        // Picking the detected default re-ticks the checkbox and keeps oldExplicitPath, so
        // unticking later brings back the previous explicit choice.
        boolean usingDefault = getDefaultPath().equals(path);
        useDefaultCheckBox.setSelected(usingDefault);
        if (!usingDefault) {
            oldExplicitPath = path;
        }
        setModified(true);
    }

    /**
     * Returns the default StarOffice installation path.
     *
     * @return The default StarOffice installation path.
     */
    private String getDefaultPath() {
        // This is never null. It is the empty string when no application is found by extension or
        // the found file does not exist.
        String path = "";
        File exe = StarOfficeInformation.getAppByExtensions();

        if ((exe != null) && exe.exists()) {
            path = exe.getPath();
        }
        return path;
    }

    /**
     * Points the StarOffice information at the given application and shows
     * why the installation is invalid, if it is.
     *
     * @param appPath -- The StarOffice application path to use.
     */
    private void installInstallation(String appPath) {
        StarOfficeInformation sinfo = StarOfficeInformation.instance();

        // The label shows whatever invalid reason StarOfficeInformation reports after the path is
        // set.
        sinfo.setStarOfficeApplicationPath(appPath);
        validInstallationField.setText(StarOfficeInformation
                .getInvalidReason());
    }

    /**
     * Populates the panel's controls from the supplied preferences.
     *
     * @param preferences Preferences to populate controls from.
     */
    protected void populate(Preferences preferences) {
        String prefix = getOwnerPrefix();
        String path = preferences.getSetting(prefix + ".StarOfficeAppPath", "");
        // A stored path that fails validation is treated as absent, so the panel falls back to
        // default mode.
        if (!StarOfficeInformation.isValidApp(path)) {
            path = null;
        }

        String defaultPath = getDefaultPath();

        // A stored path equal to the detected default is also shown as default mode, with the box
        // ticked.
        if ((path != null) && !path.equals("") && !defaultPath.equals(path)) {
            useDefaultCheckBox.setSelected(false);
            pathField.setText(path);
            oldExplicitPath = path;
        } else {
            useDefaultCheckBox.setSelected(true);
            pathField.setText(defaultPath);
        }
    }

    /**
     * Applies the panel's controls to the supplied preferences.
     *
     * @param preferences Preferences to apply controls to.
     */
    protected void apply(Preferences preferences) {

        String prefix = getOwnerPrefix();

        // Default mode removes the key instead of storing the detected path; the whiteboard's
        // listener on that key then searches for the office again. Both branches update the
        // validity label.
        if (useDefaultCheckBox.isSelected()) {
            preferences.clearSetting(prefix + ".StarOfficeAppPath");
            validInstallationField.setText(StarOfficeInformation.getInvalidReason());
        } else {
            String path = pathField.getText();

            // An invalid path is not saved, but it is still installed so the label can show why it
            // is invalid.
            if (StarOfficeInformation.isValidApp(path)) {
                preferences.setSetting(prefix + ".StarOfficeAppPath", path);
            }
            installInstallation(path);
        }
        return;
    }

    /**
     * Reset all preferences to defaults.
     *
     * @param preferences Preferences to reset.
     */
    protected void reset(Preferences preferences) {
        String prefix = getOwnerPrefix();
        // This stores an empty string rather than clearing the key. populate treats an empty path
        // as default mode.
        preferences.setSetting(prefix + ".StarOfficeAppPath", "");
    }
}
