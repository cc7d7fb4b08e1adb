package com.dormelio.groupware.whiteboard.module.imageloading;

import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.component.CToolBarButton;
import com.dormelio.gui.component.EasyDialog;
import com.dormelio.gui.swing.CFileChooser;
import com.dormelio.gui.swing.CTabbedPane;
import com.dormelio.platform.Platform;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog for graphic image files palette creation and modification
 * @see ImageData

 */
public class PaletteBuilderDialog extends EasyDialog
    implements ChangeListener, PaletteModificationListener
{
    /**
     * Manifest meta-data which identifies a vClass PaletteB JAR file.
     */
    private static String MANIFEST_HEADER =
        "Manifest-Version: 1.0\r\nCreated-By: vClass 4 (vendor.example)\r\n";

    /**
     * This is shared by all instances of the dialog. It can point to a file rather than a
     * directory, and the Save As chooser then preselects that file.
     */
    private static File defaultDirectory = null;

    private static I18n i18n = I18n.create(new Object() { });
    private static String closeButtonText = i18n.getString(StringsProperties.PALETTEBUILDERDIALOG_CLOSEBUTTONTEXT);
    private static String closeButtonToolTip = i18n.getString(StringsProperties.PALETTEBUILDERDIALOG_CLOSEBUTTONTOOLTIP);
    private static String cancelButtonText = i18n.getString(StringsProperties.PALETTEBUILDERDIALOG_CANCELBUTTONTEXT);
    private static String cancelButtonToolTip = i18n.getString(StringsProperties.PALETTEBUILDERDIALOG_CANCELBUTTONTOOLTIP);

    private JPanel northPanel = new JPanel();
    private JToolBar toolBar = new JToolBar();
    private JButton newButton = new CToolBarButton();
    private JButton loadButton = new CToolBarButton();
    private JButton addButton = new CToolBarButton();
    private JButton saveButton = new CToolBarButton();
    private JButton saveAsButton = new CToolBarButton();
    private JButton deleteButton = new CToolBarButton();

    private JPanel browsePanel = new JPanel();
    private JLabel filePathLabel = new JLabel();
    private JLabel filePath = new JLabel();

    private JPanel centerPanel = new JPanel();
    private JLabel noPaletteslabel = new JLabel();
    private JTabbedPane palettesTabbedPane = new CTabbedPane();

    private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();

    private boolean modifiedData = false;
    private boolean dups = false;

    /**
     * This is recomputed by enableButtons(). hasAllTitles() uses its own local variable of the
     * same name and does not touch this field.
     */
    boolean blankTitle = true;
    private boolean listEntrySelected = false;

    private String savedFilePath = null;

    private JProgressBar progressIndicator = new JProgressBar();


    /**
     * Class constructor.
     * @param frame Parent frame.
     * @param title Title of the dialog.
     * @param modal If <code>true</code>, the dialog is modal.
     */
    public PaletteBuilderDialog(Frame frame, String title, boolean modal)
    {
        super(frame, title, modal);
        this.setResizable(true);
        //Override the default button border style
        this.setInsets(null);
        getRootPane().putClientProperty("Window.style", "small");

        try {
            jbInit();
            pack();
            final int height = 400;
            // Width follows the golden ratio of the fixed 400 pixel height: 400 × 1.618 gives 647,
            // so the dialog opens at 647 × 400 after pack() has built the layout.
            final int width = (int) ((float) height * 1.618033988750);
            setSize(width, height);
        } catch (Exception ex) {
            LogSupport.exception(this, "PaletteBuilderDialog", ex, true);
        }
    }


    /**
     * Class constructor.
     * @param frame Parent frame.
     * @param title Title of the dialog.
     * @param modal If <code>true</code>, the dialog is modal.
     * @param palettes Palette data.
     */
    public PaletteBuilderDialog(Frame frame, String title, boolean modal, Palettes palettes)
    {
        this(frame, title, modal);

        buildPalettePanes(palettes);
    }


    /**
     * Class constructor to load image files into a palette.
     * @param frame Parent frame.
     * @param title Title of the dialog.
     * @param modal If <code>true</code>, the dialog is modal.
     * @param path Path name of file to load.
     * @param addedPalettesKey Unique string to identify the palette.
     */
    public PaletteBuilderDialog(Frame frame, String title, boolean modal, String path, String addedPalettesKey)
    {
        this(frame, title, modal);
        List urls = new LinkedList();

        urls.add(new PalettesFileListEntry(path, path));
        Palettes palettes = new Palettes("com.dormelio.util.imageLoading.palette", urls, true, this, addedPalettesKey, null);
        buildPalettePanes(palettes);

        filePath.setText(path);
        // Storing the loaded file here makes Save As offer the same file by default.
        defaultDirectory = new File(path);
    }


    /**
     * Dummy Class constructor.
     */
    public PaletteBuilderDialog()
    {
        this(null, "", true);
    }


    /**
     * Dialog GUI definition method.
     */
    private void jbInit() throws Exception
    {
        JPanel contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(northPanel, BorderLayout.NORTH);
        contentPane.add(centerPanel, BorderLayout.CENTER);

            northPanel.setLayout(new BorderLayout());
            northPanel.add(toolBar, BorderLayout.NORTH);
            northPanel.add(browsePanel, BorderLayout.SOUTH);

                toolBar.setFloatable(false);
                toolBar.setBorder(BorderFactory.createCompoundBorder(
                                      BorderFactory.createMatteBorder(0,0,1,0,Color.GRAY),
                                      toolBar.getBorder()));

                toolBar.add(newButton);
                toolBar.add(loadButton);
                toolBar.add(saveButton);
                toolBar.add(saveAsButton);
                toolBar.add(deleteButton);
                JSeparator sep = new JToolBar.Separator();
                sep.setOrientation(SwingConstants.VERTICAL);
                toolBar.add(sep);
                toolBar.add(addButton);
                toolBar.add(Box.createHorizontalGlue());

                Insets ins = getStandardInsets();
                browsePanel.setLayout(new GridBagLayout());
                browsePanel.setBorder(BorderFactory.createEmptyBorder(6,ins.left,0,ins.right));
                browsePanel.add(filePathLabel, new GridBagConstraints(0,0,1,1,0,0,
                    GridBagConstraints.CENTER,GridBagConstraints.NONE, new Insets(0,0,0,0),0,0));
                browsePanel.add(filePath, new GridBagConstraints(1,0,1,1,1,0,
                    GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(0,6,0,0),0,0));

            centerPanel.setLayout(new GridBagLayout());
            centerPanel.setBorder(BorderFactory.createEmptyBorder(6,ins.left,0,ins.right));
            // The empty-state label and the tabbed pane share grid cell 0,0. enableButtons() shows
            // exactly one of them, depending on whether any tab exists.
            centerPanel.add(noPaletteslabel, new GridBagConstraints(0,0,1,1,1,1,
                GridBagConstraints.CENTER,GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
            centerPanel.add(palettesTabbedPane, new GridBagConstraints(0,0,1,1,1,1,
                GridBagConstraints.CENTER,GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));

        progressIndicator.setVisible(false);
        filePathLabel.setText(i18n.getString(StringsProperties.PALETTEBUILDERDIALOG_FILEPATHLABEL));
        noPaletteslabel.setText(i18n.getString(StringsProperties.PALETTEBUILDERDIALOG_NOPALETTES));

        noPaletteslabel.setHorizontalAlignment(SwingConstants.CENTER);
        noPaletteslabel.setVerticalAlignment(SwingConstants.CENTER);

        initButton(newButton, "newButton", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                createButton_actionPerformed(e);
            }
        });

        initButton(loadButton, "loadButton", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                loadButton_actionPerformed(e);
            }
        });

        initButton(addButton, "addButton", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                addButton_actionPerformed(e);
            }
        });

        initButton(saveButton, "saveButton", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                saveButton_actionPerformed(e);
            }
        });

        initButton(saveAsButton, "saveAsButton", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                saveAsButton_actionPerformed(e);
            }
        });

        initButton(deleteButton, "deleteButton", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                removePaletteButton_actionPerformed(e);
            }
        });

        initButton(okButton, "okButton", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                okButton_actionPerformed(e);
            }
        });

        initButton(cancelButton, "closeButton", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                closeDialog(false);
            }
        });

        palettesTabbedPane.addChangeListener(this);

        // The window manager's close is routed through closeDialog(false), so the user can be
        // asked to save or can cancel the close.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                closeDialog(false);
            }
        });

        filePath.setText("");
        setContent(contentPane);
        addActionButton(okButton, true);
        addCancelButton(cancelButton);
        addPassiveComponent(progressIndicator);

        enableButtons();
    }


    /**
     * Initializes a button's text label, icon and tool tip text.
     * @param button Button to initialize.
     * @param buttonName Name used to construct the resource keys.
     * @param listener Listener to call when the button is activated.
     */
    private void initButton(JButton button, String buttonName, ActionListener listener)
    {
        final String buttonData = "PaletteBuilderDialog." + buttonName;

        // Each resource lookup is separate, so a missing text, icon or tool tip leaves only that
        // property unset and does not stop the listener from being added.
        try {
            button.setText(i18n.getStringLegacy(buttonData + "Text"));
        } catch (Exception ex) {
        }

        try {
            button.setIcon(i18n.getIcon(buttonData + "Icon"));
        } catch (Exception ex) {
        }

        try {
            button.setToolTipText(i18n.getStringLegacy(buttonData + "ToolTip"));
        } catch (Exception ex) {
        }

        button.addActionListener(listener);
    }


    /**
     * The OK button was pushed, check save status and if things are OK, close the dialog. If
     * saving the data fails, keep the dialog open.  If there is any data in any tabs that is
     * not saved anywhere, force a save as operation.
     * @param e Source event.
     */
    private void okButton_actionPerformed(ActionEvent e)
    {
        if (modifiedData)
        {
            if (!hasAllTitles())
                return;
            enableButtons();
            if (!validateDups(true))
                return;
            saveAsButton_actionPerformed(e);  // throw up a SaveAs
            // saveAs() clears modifiedData only when the archive was written. If the flag is still
            // set, Save As was cancelled or failed, and the dialog stays open.
            if (modifiedData)  // unless saveAs fixed it, we have modified data
                return;
        }
        closeDialog(true);
    }


    /**
     * Closes the dialog. If there is modified data, it is saved to the current path,
     * after asking the user first unless <code>save</code> is set.
     * @param save If <code>true</code>, saves modified data.
     */
    private void closeDialog(boolean save)
    {
        // cases:
        //  1. you have modified data you want to save at a location.
        //  2. you have modified data to save, but no save location... -> tell the user
        //  3. you have no modified data to save        -> just close.
        if (modifiedData && saveAsButton.isEnabled())  //use savaAsButton, because we need some kind of data
        {
            // When save is true, the confirmation prompt is skipped and the user is treated as
            // having answered yes.
            int which = JOptionPane.YES_OPTION;  // Assume user wants to close and save

            if (!save)
            {
                which = ModalDialog.showConfirmDialog(this,
                              i18n.getString(StringsProperties.PALETTEBUILDERDIALOG_MODIFIEDDATA),
                              i18n.getString(StringsProperties.PALETTEBUILDERDIALOG_MODIFIEDTITLE),
                              JOptionPane.YES_NO_CANCEL_OPTION);
            }

            switch (which)
            {
                case JOptionPane.YES_OPTION:
                {
                    // An empty path field means the data has never had a save location.
                    if (filePath.getText().equals("")) // case 2

                    {
                        if (!hasAllTitles())
                            return;
                        enableButtons();
                        if (!validateDups(true))
                            return;

                        ModalDialog.showMessageDialog(this,
                                      i18n.getString(StringsProperties.PALETTEBUILDERDIALOG_NOSAVEPATH),
                                      i18n.getString(StringsProperties.PALETTEBUILDERDIALOG_NOSAVEPATHTITLE),
                                      JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    else  // case 1
                    {
                        // This saves to the path shown in the field without prompting. saveAs()
                        // still checks for titles, duplicates, the parent folder and write access.
                        saveAs(new File(filePath.getText()));
                        if (modifiedData)  // not saved, keep the dialog open
                            return;
                    }
                }
                // YES_OPTION has no break, so after a successful case 1 save control falls through
                // to this break and the dialog is hidden below.
                case JOptionPane.NO_OPTION:
                {
                    break;
                }
                case JOptionPane.CANCEL_OPTION:
                {
                    return;  // abort close operation
                }
                default:
                {
                    break;
                }
            }
        }
        this.hide();
    }


    /**
     * The Save button was pushed, just do the same thing as saveAs, Save will already be disabled if
     * there is no index set to save a palette file to.
     * @param e Source event.
     */
    private void saveButton_actionPerformed(ActionEvent e)
    {
        saveAs(new File(filePath.getText()));
    }


    /**
     * The SaveAs button was pushed.
     * @param e Source event.
     */
    private void saveAsButton_actionPerformed(ActionEvent e)
    {
        // Check that each tab has a title and no duplicates.
        if (!hasAllTitles())
            return;
        enableButtons();
        if (!validateDups(true))
            return;
        if (defaultDirectory == null)
            defaultDirectory = Platform.getDefaultDir();
        JFileChooser chooser = new CFileChooser(defaultDirectory);

        chooser.setDialogTitle(i18n.getString(StringsProperties.PALETTEBUILDERDIALOG_SAVETITLE));
        chooser.resetChoosableFileFilters();
        chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
        chooser.addChoosableFileFilter(new PaletteFileFilter());

        // An existing file is preselected. An existing directory becomes the starting folder, and
        // anything else leaves the chooser at its default.
        if (defaultDirectory != null && defaultDirectory.exists())
        {
            if (defaultDirectory.isFile())
            {
                chooser.setSelectedFile(defaultDirectory);
                chooser.ensureFileIsVisible(defaultDirectory);
            }
            else
            {
                chooser.setCurrentDirectory(defaultDirectory);
            }
        }
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            File fileToSave = chooser.getSelectedFile();

            String fileName = fileToSave.getAbsolutePath();
            // The extension is taken from the last dot in the absolute path. "/x/a.JAR" keeps its
            // own suffix and becomes "/x/a.JAR", "/x/a" becomes "/x/a.jar", and "/x/a.png" becomes
            // "/x/a.png.jar" because the old extension is kept and ".jar" is added after it.
            int cutIndex = fileName.lastIndexOf('.');
            String suffix = (cutIndex < 0 ? "" : fileName.substring(cutIndex + 1));

            if (!suffix.equalsIgnoreCase("jar")) // forces a .jar suffix
                suffix = "jar";
            else
                fileName = fileName.substring(0, cutIndex);
            // Create a File with the new extension
            // if there was no extension or another extension

            fileToSave = new File(fileName + "." + suffix);

            if (fileToSave.exists())
            {
                final int which = ModalDialog.showConfirmDialog(this,
                    i18n.getString(StringsProperties.PALETTEBUILDERDIALOG_EXISTSMESSAGE),
                    i18n.getString(StringsProperties.PALETTEBUILDERDIALOG_EXISTSTITLE),
                    JOptionPane.YES_NO_CANCEL_OPTION);

                // Closing the confirmation window returns neither option, so no case matches and
                // the save continues.
                switch (which) {
                    case JOptionPane.YES_OPTION:
                      {
                        // Back up the existing file under a numbered name
                        int i = 0;
                        FileOutputStream out = null;
                        FileInputStream in = null;
                        try
                        {
                            // Before an existing file is overwritten, it is copied to the first
                            // free name among name.0.jar to name.999.jar. For example, pal.jar is
                            // copied to pal.0.jar, or to pal.1.jar if that already exists. If all
                            // 1000 names are taken, no copy is made and the save still goes ahead.
                            while (i < 1000)  // limit the number of backup names tried
                            {
                                File renameFile = new File(fileName + "." + i + "." + suffix);
                                if (!renameFile.exists())
                                {
                                    out = new FileOutputStream(renameFile);
                                    in = new FileInputStream(fileToSave);
                                    // available() may report 0, so the buffer is held between 1
                                    // and 100000 bytes. It only sets the chunk size; the loop
                                    // below still copies the whole file.
                                    byte[] buffer = new byte[Math.max(1, Math.min(100000, in.available()))];
                                    int bytesRead;

                                    while (true)
                                    {
                                        try
                                        {
                                            bytesRead = in.read(buffer);
                                        }
                                        catch (EOFException ex)
                                        {
                                            break;
                                        }
                                        if (bytesRead < 0)
                                            break;
                                        if (bytesRead > 0)
                                            out.write(buffer, 0, bytesRead);
                                    }
                                    buffer = null;
                                    out.close();
                                    in.close();
                                    break;
                                }
                                i++;
                            }
                        }
                        catch (Exception ex)
                        {
                            LogSupport.exception(this, "saveAsButton_actionPerformed", ex, true);
                        }
                        finally
                        {
                            try
                            {
                                if (in != null)
                                    in.close();
                                if (out != null)
                                    out.close();
                            }
                            catch (Exception ex)
                            {
                                LogSupport.exception(this, "saveAsButton_actionPerformed", ex, true);
                            }
                        }
                        break;
                      }
                    case JOptionPane.NO_OPTION:
                    {
                        break;
                    }
                    case JOptionPane.CANCEL_OPTION:
                    {
                        // Cancel aborts the whole save. No answers the question about keeping a
                        // copy and still overwrites the file.
                        return;
                    }
                }
            }
            saveAs(fileToSave);
        }
    }


    /**
     * The Load button was pushed.  Any unsaved data in the tabs will be lost.
     * @param e Source event.
     */
    private void loadButton_actionPerformed(ActionEvent e)
    {
        // Have the user confirm the unintentional purging of palettes.
        if (palettesTabbedPane.getTabCount() == 0 || ModalDialog.showConfirmDialog(this,
                     i18n.getString(StringsProperties.PALETTEBUILDERDIALOG_WILLOVERWRITE, filePath.getText()),
                     i18n.getString(StringsProperties.PALETTEBUILDERDIALOG_WILLOVERWRITETITLE),
                     JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION)
        {
            // The path and tabs are cleared first, so the Add handler treats this as a first load
            // into an empty dialog.
            filePath.setText("");
            palettesTabbedPane.removeAll();
            addButton_actionPerformed(e);  // Call existing add method.
        }
    }


    /**
     * The Add button was pushed.
     * @param e Source event.
     */
    private void addButton_actionPerformed(ActionEvent e)
    {
        if (defaultDirectory == null)
            defaultDirectory = Platform.getDefaultDir();
        JFileChooser chooser = new CFileChooser(defaultDirectory);

        chooser.setDialogTitle(i18n.getString(StringsProperties.PALETTEBUILDERDIALOG_LOADTITLE));
        chooser.resetChoosableFileFilters();
        chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
        chooser.addChoosableFileFilter(new PaletteFileFilter());
        chooser.setMultiSelectionEnabled(true);

        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            File[] files = chooser.getSelectedFiles();
            // With multi-selection enabled, getSelectedFiles() can still come back empty when only
            // one file was chosen, so the single selection is used instead.
            if (files.length == 0) // one or zero files selected
            {
                files = new File[1];
                files[0] = chooser.getSelectedFile();
            }
            List urls = new ArrayList();

            for (int i = 0; i < files.length; i++)
            {
                // Directories are skipped. defaultDirectory ends up as the parent of the last
                // accepted file.
                if (files[i].isFile()) // files only
                {
                    urls.add(new PalettesFileListEntry(files[i].getAbsolutePath(), files[i].getAbsolutePath()));
                    defaultDirectory = new File(files[i].getParent());
                }
            }

            boolean noFiles = true;

            // On the first load into an empty dialog, the modified flag is cleared. The path field
            // is filled only when exactly one file was chosen, because a save needs a single
            // target.
            if (palettesTabbedPane.getTabCount() == 0 && urls.size() > 0)
            {
                modifiedData = false;

                if (files.length == 1) // add only one path to the path field if a single file is selected
                    filePath.setText(((PalettesFileListEntry) urls.get(0)).getPath());
            }

            if (urls.size() > 0)
            {
                Palettes palettes = new Palettes("com.dormelio.util.imageLoading.palette", urls, true, this, "", null);
                buildPalettePanes(palettes);
                // Files can be accepted and still produce no tabs, so the user is told nothing was
                // added whenever the tab count stays 0.
                noFiles = palettesTabbedPane.getTabCount() == 0;
            }
            if (noFiles)
            {
                ModalDialog.showMessageDialog(this,
                                              i18n.getString(StringsProperties.PALETTEBUILDERDIALOG_NOFILESADDED),
                                              i18n.getString(StringsProperties.PALETTEBUILDERDIALOG_NOFILESADDEDTITLE),
                                              JOptionPane.INFORMATION_MESSAGE);
            }
            else
                paletteChanged(); // flag modification & enabled buttons
        }
        // Runs even when the chooser was cancelled, so dups and the button states match the
        // current tabs.
        validateDups(true);
    }


    /**
     * Creates a tab containing the data passed in 'palettes'.
     * @param palettes Image file data to be displayed in the created tab.
     */
    private void buildPalettePanes(Palettes palettes)
    {
        Iterator iter = palettes.paletteEntryIterator();

        while (iter.hasNext())
        {
            PaletteEntry palette = (PaletteEntry) iter.next();
            PaletteBuilderPane pane = new PaletteBuilderPane(palette, this);

            pane.setBorder(BorderFactory.createEmptyBorder(6, 10, 10, 10));
            palettesTabbedPane.add(pane.getTitle(), pane);
            // The tab is added with the pane's title. This call updates it only if the pane now
            // reports something different.
            titleChanged(pane.getTitle(), pane);
        }
        // Building panes resets the modified flag. Callers that add data afterwards, such as the
        // Add handler, call paletteChanged() to set it again.
        modifiedData = false;
        enableButtons();
    }


    /**
     * Resets the title for the tab specified.
     * @param title New title.
     * @param pane Panel containing the title to be updated.
     */
    public void titleChanged(String title, PaletteBuilderPane pane)
    {
        int tabIndex = palettesTabbedPane.indexOfComponent(pane);

        // Panes that are not in this tabbed pane are ignored, and an unchanged title is not set
        // again.
        if (tabIndex >= 0 && !palettesTabbedPane.getTitleAt(tabIndex).equals(title))
        {
            palettesTabbedPane.setTitleAt(tabIndex, title);
        }
    }


    /**
     * Called by the Remove button to remove the currently selected palette/tab.
     * @param e Source event.
     */
    private void removePaletteButton_actionPerformed(ActionEvent e)
    {
        int tabIndex = palettesTabbedPane.getSelectedIndex();

        if (tabIndex >= 0 && ModalDialog.showConfirmDialog(this,
                             i18n.getString(StringsProperties.PALETTEBUILDERDIALOG_CONFIRM, palettesTabbedPane.getTitleAt(tabIndex)),
                             i18n.getString(StringsProperties.PALETTEBUILDERDIALOG_CONFIRMTITLE),
                             JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
        {
            palettesTabbedPane.removeTabAt(tabIndex);
            paletteChanged();
        }
        // clear dups check
        validateDups(false);
        enableButtons();
    }


    /**
     * Called by the New button to create a new empty tab.
     * @param e Source event.
     */
    private void createButton_actionPerformed(ActionEvent e)
    {
        // A new blank-titled tab is refused while duplicate titles exist.
        if (!validateDups(true))
            return;
        PaletteBuilderPane pane = new PaletteBuilderPane(null, this);

        pane.setBorder(BorderFactory.createEmptyBorder(6, 10, 10, 10));
        palettesTabbedPane.add(pane.getTitle(), pane);
        // The new tab is selected so its title can be entered at once. It does not mark the data
        // as modified.
        palettesTabbedPane.setSelectedComponent(pane);

        enableButtons();
    }


    /**
     * Checks that every tab has a non-empty title. The first tab without a title is selected
     * and reported to the user.
     * @return <code>true</code> if all tabs have a title.
     */
    private boolean hasAllTitles()
    {
        boolean blankTitle = false;

        for (int i = 0; i < palettesTabbedPane.getTabCount(); i++)
        {
            if (palettesTabbedPane.getTitleAt(i).equals(""))
            {
                blankTitle = true;
                // Only the first blank-titled tab is selected and reported.
                palettesTabbedPane.setSelectedIndex(i); // show the user
                ModalDialog.showMessageDialog(this,
                                              i18n.getString(StringsProperties.PALETTEBUILDERDIALOG_EMPTYTITLE),
                                              i18n.getString(StringsProperties.PALETTEBUILDERDIALOG_EMPTYTITLETITLE),
                                              JOptionPane.ERROR_MESSAGE);
                break;
            }
        }
        return !blankTitle;
    }


    /**
     * Based upon the current palettesTabbedPane, this method enables/disables each button
     * appropriately and sets tool tips for button, where needed.
     */
    public void enableButtons()
    {
        boolean valid = palettesTabbedPane.getTabCount() > 0;
        // Saving and OK need at least one image entry across all tabs and no duplicate titles.
        // Tabs that exist but hold no images are not enough.
        boolean dataToSave = (!dups && entriesCount()>0);

        blankTitle = false;

        for (int i = 0; i < palettesTabbedPane.getTabCount(); i++) // check each title
        {
            if (palettesTabbedPane.getTitleAt(i).equals(""))
            {
                blankTitle = true;
                break;
            }
        }
        deleteButton.setEnabled(valid);

        // Save also needs a non-blank target path, while Save As picks its own path.
        saveButton.setEnabled(modifiedData && dataToSave && valid && (!"".equals(filePath.getText().trim())));
        saveAsButton.setEnabled(modifiedData && valid && dataToSave);
        // New stays enabled on an empty dialog. Otherwise a blank or duplicate title has to be
        // fixed before another tab can be added.
        newButton.setEnabled(palettesTabbedPane.getTabCount() == 0 || (!blankTitle && !dups));
        saveButton.setToolTipText(i18n.getString(StringsProperties.PALETTEBUILDERDIALOG_SAVEBUTTONTOOLTIP,
                                        filePath.getText()));
        noPaletteslabel.setVisible(!valid);
        palettesTabbedPane.setVisible(valid);
        okButton.setEnabled(modifiedData && dataToSave);

        // The same button reads "Cancel" when there are unsaved changes and "Close" otherwise.
        if (valid && modifiedData)
        {
            cancelButton.setText(cancelButtonText);
            cancelButton.setToolTipText(cancelButtonToolTip);
        }
        else
        {
            cancelButton.setText(closeButtonText);
            cancelButton.setToolTipText(closeButtonToolTip);
        }
    }


    /**
     * Gets the total number of entries found in the palettes tab table.
     * @return Count of entries.
     */
    private int entriesCount()
    {
       int entryCount = 0;

       // Every tab component is cast to PaletteBuilderPane. Only such panes are ever added to the
       // tabbed pane.
       for (int paletteIndex = 0; paletteIndex < palettesTabbedPane.getTabCount(); paletteIndex++)
       {
           PaletteBuilderPane pane = (PaletteBuilderPane) palettesTabbedPane.getComponentAt(paletteIndex);
           PropertyTableModel model = pane.getPropertyTableModel();
           Iterator entryIterator = model.iterator();

           while (entryIterator.hasNext())
           {
             entryIterator.next();
             entryCount++;
           }
       }
       return entryCount;
    }


    /**
     * Called to save the data in each PalettesBuilderPane tab to the currently set filePath index.
     * @param file File to save palette data into.
     */
    private void saveAs(File file)
    {
        ZipOutputStream out = null;
        FileOutputStream fileOut = null;
        int sequence = 0;
        String packagePath = "com.dormelio.util.imageLoading.palette";

        if (!hasAllTitles())
            return;
        if (!validateDups(true))
            return;
        // The entry layout is com/dormelio/util/imageLoading/palette/<n>/ for each tab, numbered
        // from 0 in tab order. Each folder holds a Palette.properties and that tab's images under
        // their path names.
        packagePath = packagePath.replace('.', '/');
        File dir = new File(file.getParent());
        if (!dir.exists())
        {
            ModalDialog.showMessageDialogAsync(-1, this,
                              i18n.getString(StringsProperties.PALETTEBUILDERDIALOG_NOPARENTFOLDER,
                                                                       dir.getAbsolutePath()));
            return;
        }
        // A missing parent folder or a read-only existing file is reported without a wait, and
        // nothing is written.
        if (file.exists() && !file.canWrite())
        {
            ModalDialog.showMessageDialogAsync(-1, this,
                              i18n.getString(StringsProperties.PALETTEBUILDERDIALOG_CANNOTWRITE,
                                                                       file.getAbsolutePath()));
            return;
        }
        try
        {
            // Opening the FileOutputStream truncates an existing file, so any backup copy has to
            // be made before this point, as Save As does.
            out = new ZipOutputStream(new BufferedOutputStream(fileOut = new FileOutputStream(file)));
            // Set metadata comments.
            DateFormat fmt = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
            // The zip archive comment names the file and records the local creation time in medium
            // date and time style.
            out.setComment("vClass Palette JAR: " + file.getName() + ", Created: " +
                fmt.format(new Date()));

            for (int paletteIndex = 0; paletteIndex < palettesTabbedPane.getTabCount(); paletteIndex++)
            {
                PaletteBuilderPane pane = (PaletteBuilderPane) palettesTabbedPane.getComponentAt(paletteIndex);
                PropertyTableModel model = pane.getPropertyTableModel();
                // Properties file for Palette.
                Properties properties = model.createProperties();
                // Construct the directory path name
                String entryPath = packagePath + '/' + sequence + '/';
                // Create zip file entry for Palette.properties.
                ZipEntry zipEntry = new ZipEntry(entryPath + "Palette.properties");

                out.putNextEntry(zipEntry);
                try
                {
                    // Write properties to zip file entry.
                    properties.store(out, "Palette.properties for " + model.getTitle());
                }
                catch (IOException iox)
                {
                    throw iox;
                }
                out.closeEntry();
                // Add each of the image path names and data to the ZIP file.
                Iterator entryIterator = model.iterator();

                while (entryIterator.hasNext())
                {
                    PropertyTableEntry propertyTableEntry = (PropertyTableEntry) entryIterator.next();
                    ImageData data = propertyTableEntry.getData();
                    // Append the image path name.
                    zipEntry = new ZipEntry(entryPath + data.getPathname());
                    out.putNextEntry(zipEntry);
                    // Append the image data.
                    out.write(data.getImageBytes());
                    out.closeEntry();
                }
                sequence++;
            }
            // Write manifest with special metadata identifying this as a vClass Palette JAR.
            ZipEntry zipEntry = new ZipEntry("META-INF/MANIFEST.MF");
            out.putNextEntry(zipEntry);
            out.write(MANIFEST_HEADER.getBytes());
            out.closeEntry();
            out.finish();
            out.flush();

            modifiedData = false;
            try
            {
                // The canonical path is preferred. If it cannot be resolved, the path as given is
                // kept.
                savedFilePath = file.getCanonicalPath();
            }
            catch (Exception e)
            {
                savedFilePath = file.getPath();
            }

            filePath.setText(savedFilePath);
            defaultDirectory = file;
        }
        catch (Exception e)
        {
            ModalDialog.showMessageDialog(this,
                    i18n.getString(StringsProperties.PALETTEBUILDERDIALOG_SAVEASERROR, e.getMessage()));
        }
        finally
        {
            try
            {
                if (out != null)
                {
                    // finish() writes the zip central directory and the archive comment before the
                    // stream is closed.
                    try
                    {
                        out.finish();
                        out.close();
                    }
                    finally
                    {
                        // A failed finish() also fails close(), so the file itself is closed here.
                        fileOut.close();
                    }
                }
            }
            catch (Exception ex)
            {
                LogSupport.exception(this, "saveAs", ex, true);
            }
        }
        enableButtons();
    }


    /**
     * Gets the path name of the palette file, which can be null if not saved yet.
     * @return Path to saved file.
     */
    public String getSavedFilePath()
    {
        // This stays null until a save succeeds in this dialog.
        return savedFilePath;
    }


    /**
     * Called by the Tab Builder panes when list data changed, need to set flag and enable buttons.
     */
    public void paletteChanged()
    {
        modifiedData = true;
        enableButtons();
    }


    /**
     * Checks for duplicates in the tab list and brings up the first instance of
     * a duplicate if found.
     * @param announce If <code>true</code>, displays a message dialog if a duplicate is found.
     */
    public boolean validateDups(boolean announce)
    {
        // dups is cleared and recomputed on every call, and enableButtons() at the end reads the
        // new value.
        dups = false;

        for (int i = 0; i < palettesTabbedPane.getComponentCount(); i++)
        {
            // for tab 1 compare with tabs 2 to n
            String title = palettesTabbedPane.getTitleAt(i);
            int titleCount = 0;

            boolean firstDupIndex = true;

            for (int j = i + 1; j < palettesTabbedPane.getComponentCount(); j++)
            {
                if (title.equals(palettesTabbedPane.getTitleAt(j)))
                {
                    titleCount++;
                    if (firstDupIndex) // show first duplicate
                    {
                        // Only the first repeat of each title gets selected. A later outer pass
                        // can move the selection to another duplicate.
                        palettesTabbedPane.setSelectedIndex(j);
                        firstDupIndex = false;
                    }
                }
            }
            if (titleCount > 0)
            {
                // Blank titles match each other, but hasAllTitles() reports the blank one first
                // and returns false, so no duplicate message appears for them. The dups flag is
                // still set.
                if (announce && hasAllTitles())
                {
                    ModalDialog.showMessageDialog(this,
                                                  i18n.getString(StringsProperties.PALETTEBUILDERDIALOG_DUPLICATE, title),
                                                  i18n.getString(StringsProperties.PALETTEBUILDERDIALOG_DUPLICATETITLE),
                                                  JOptionPane.ERROR_MESSAGE);
                }
                dups = true;
            }
        }
        enableButtons();
        return !dups;
    }


    /**
     * Displays the progress bar's progress.
     * @param min The minimum progress value.
     * @param max The maximum progress value.
     */
    public void progressShow(int min, int max)
    {
        progressIndicator.setMinimum(min);
        progressIndicator.setMaximum(max);
        progressIndicator.setValue(min);
        progressIndicator.setString("");
        progressIndicator.setStringPainted(false);
        progressIndicator.setEnabled(true);
        if (!progressIndicator.isVisible())
        {
            progressIndicator.setVisible(true);
            // Invalidating the parent makes the next layout make room for the bar, or take the
            // room back when it is hidden.
            progressIndicator.getParent().invalidate();
        }
    }


    /**
     * Advances the progress bar's progress.
     * @param val The current value.
     * @param msg A string message to be displayed.
     */
    public void progressAdvance(int val, String msg)
    {
        // A value outside the current range is ignored, but the message is still applied.
        if (val >= progressIndicator.getMinimum() && val <= progressIndicator.getMaximum())
            progressIndicator.setValue(val);
        if (msg != null)
        {
            progressIndicator.setString(msg);
            progressIndicator.setStringPainted(true);
        }
    }


    /**
     * Hides the progress bar's progress.
     */
    public void progressHide()
    {
        if (progressIndicator.isVisible())
        {
            progressIndicator.setVisible(false);
            progressIndicator.getParent().invalidate();
        }
    }


    /**
     * Updates the selected image when the selected palette tab changes.
     * @param e Source event.
     */
    public void stateChanged(ChangeEvent e)
    {
        Object obj = e.getSource();

        // Events from the tabbed pane are resolved to the newly selected pane.
        if (obj instanceof JTabbedPane)
            obj = palettesTabbedPane.getSelectedComponent();
        if (obj instanceof PaletteBuilderPane)
        {
            PaletteBuilderPane pane = (PaletteBuilderPane) obj;
            pane.getSelectedImageData();
        }
    }
}
