package com.dormelio.groupware.whiteboard.module.imageloading;

import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.swing.CDialog;
import com.dormelio.gui.swing.CFileChooser;
import com.dormelio.platform.Platform;
import com.dormelio.util.Debug;
import com.dormelio.util.I18n;
import com.dormelio.util.UtilDebug;
import com.dormelio.util.image.ImageMimeUtilities;
import com.dormelio.util.io.FileSysUtils;
import com.dormelio.util.log.LogSupport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

/**
 * Dialog box that allows the user to specify an existing image file, one of
 * several pre-specified images from configured palettes, or an image to be
 * captured from the desktop
 */
@SuppressWarnings("serial")
public class ImageInputDialog extends CDialog
{
    // todo;  Move the max file size to a property?
    public static final long MAX_IMAGE_FILE_SIZE = 2 * 1024 * 1024;
    /**
     * This is shared by every dialog instance and updated only in the finally block of showModal.
     */
    private static String selectedTabName = ""; // Initialized only once, when class is loaded.
    private static String selectedPaletteTabName = ""; // Initialized only once, when class is loaded.
    //  Swing components used by dialog box.
    private I18n i18n = I18n.create(this);
    private JPanel panel1 = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JFileChooser jFileChooser;
    private ImagePreview previewAccessory = null;
    private ImageCapturePanel imageCapture;
    private JTabbedPane imageInputTabs = new JTabbedPane();   // One tab for each of the selection methods (File, palettes, capture)
    //  Dialog return parameters.
    private int modalResult = JFileChooser.CANCEL_OPTION;          // OK or cancelled
    private byte[] imageFileBuffer;    // Bytes read from requested file.
    private String imageFileSuffix = null;
    private String imageFileName = null;
    //  Parameters used in the construction of the dialog box.
    private java.awt.Frame parentFrame;
    private File imageFile = null;      // Initially requested file, null if no file requested.
    private File selectedFile = null;   // Set to null if no file selected on exit.
    private int maxWidth;               // Maximum image width and height for capture.
    private int maxHeight;
    private int previewWidth = 300;     // Maximum preview size for Open dialog ( max)
    private int previewHeight = 200;
    //  Image palettes and the controls to select them.  These are used to select images
    //  that have been pre-arranged for use as buttons.
    private JTabbedPane imagePalette = new JTabbedPane();
    private JPanel jPanel1 = new JPanel();
    private JPanel paletteControls = new JPanel();
    private JButton cancelPalette = new JButton();
    private JButton blankImage = new JButton();
    private JButton okButton = new JButton();
    private BorderLayout borderLayout2 = new BorderLayout();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private Palettes palettes = null;                 // An array of image palette collections.
    private ImageData selectedPaletteItem = null;    // The image that was selected from a palette.
    private ButtonGroup paletteButtonGroup = new ButtonGroup();
    private MouseListener mouseListener = new MouseAdapter()
    {
        @Override
        public void mouseReleased(MouseEvent e)
        {
            // Selection happens on release, using that event's click count.
            selectionListener(e);
        }
    };


    /**
     * Creates new instance of an ImageInputDialog.  The JFileChooser is
     * initialized with the supplied file or directory.
     * @param frame      Parent frame for the dialog box.
     * @param title      Title of the dialog box.
     * @param imageFile  File or directory to provide initial selection. May be null.
     * @param palettes   Array of collections of pre-defined image files that can be selected.
     * @param query      Thread object to query loaded palettes in case they are not ready when
     *                    the dialog box is constructed.
     * @param maxWidth   Max width of capture to frame buffer.
     * @param maxHeight  Max height of capture.
     */
    public ImageInputDialog(Frame frame,
                            String title,
                            File imageFile,
                            Palettes palettes,
                            Runnable query,
                            int maxWidth,
                            int maxHeight,
                            int previewWidth,
                            int previewHeight)
    {
        super(frame, title, true);
        this.imageFile = imageFile;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        try
        {
            // Make sure that the palettes have been loaded.
            if (query != null)
            {
                query.run();
            }

            // Palettes are kept only if query.run() finished. If it threw, the field is null and
            // no palette tabs are built.
            this.palettes = palettes;
        }
        catch (Throwable t)
        {
            if (UtilDebug.PALETTE_LOAD.show())
            {
                LogSupport.message(this, "<init>", "Palette query exception: " + Debug.getStackTrace(t));
            }
            this.palettes = null;  // No palettes are created
        }
        if (UtilDebug.PALETTE_LOAD.show())
        {
            LogSupport.message(this, "<init>", "Got palettes: " + (palettes != null));
        }
        parentFrame = frame;
        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            LogSupport.exception(this, "ImageInputDialog", ex, true);
        }
    }

    public ImageInputDialog()
    {
        // The defaults use a 200x150 capture limit and a 200x150 preview, with no parent frame,
        // file or palettes.
        this(null, "", null, null, null, 200, 150, 200, 150);
    }

    /**
     * Component initialization.
     * @throws Exception Any exception thrown by child components.
     */
    void jbInit() throws Exception
    {
        panel1.setLayout(borderLayout1);
        imagePalette.setBackground(SystemColor.control);
        // The dialog is sized before any child is added. For example, a 300x200 preview gives
        // max(600, 700) by max(400, 450), so 700x450. The default constructor's 200x150 preview
        // gives the 600x400 minimum.
        computeSize();
        cancelPalette.setText(i18n.getString(StringsProperties.IMAGEINPUTDIALOG_CANCELPALETTE));
        cancelPalette.setToolTipText(i18n.getString(StringsProperties.IMAGEINPUTDIALOG_CANCELPALETTETIP));
        cancelPalette.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelPalette_actionPerformed(e);
            }
        });
        blankImage.setText(i18n.getString(StringsProperties.IMAGEINPUTDIALOG_BLANKIMAGE));
        blankImage.setToolTipText(i18n.getString(StringsProperties.IMAGEINPUTDIALOG_BLANKIMAGETIP));
        blankImage.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                blankImage_actionPerformed(e);
            }
        });
        okButton.setText(i18n.getString(StringsProperties.IMAGEINPUTDIALOG_OKPALETTE));
        okButton.setToolTipText(i18n.getString(StringsProperties.IMAGEINPUTDIALOG_OKPALETTETIP));
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                okButton_actionPerformed(e);
            }
        });
        // OK stays disabled until a palette button is clicked.
        okButton.setEnabled(false);
        jPanel1.setLayout(borderLayout2);
        paletteControls.setLayout(gridBagLayout1);
        // This creates jFileChooser, so it must run before the listener below is attached to it.
        buildImageDialog(imageFile);   // Creates JFileChooser and any other components
        jFileChooser.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jFileChooser_actionPerformed(e);
            }
        });
        // paletteControls is a GridBagLayout panel @ the 'south' size of jPanel1:
        paletteControls.add(new JPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        paletteControls.add(blankImage, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        paletteControls.add(okButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        paletteControls.add(cancelPalette, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        // Now create the palette tab(s):
        createPalettes(palettes);
        jPanel1.add(paletteControls, BorderLayout.SOUTH);
        jPanel1.add(imagePalette, BorderLayout.CENTER);
        imagePalette.setBorder(new EmptyBorder(0, 0, 0, 0));
        // The file chooser is at tab index 0 and the palette panel at index 1. showModal removes
        // the palette tab by its component.
        imageInputTabs.add(jFileChooser, i18n.getString(StringsProperties.IMAGEINPUTDIALOG_IMAGE_FILE_SELECTION));
        imageInputTabs.add(jPanel1, i18n.getString(StringsProperties.IMAGEINPUTDIALOG_IMAGE_PALLETTE));
        // imagePalette tab will be added/removed dynamically depending
        // on how many there are.
        if (ImageCapturePanel.canInstantiate())  // Create instance of an ImageCapturePanel
        {
            imageCapture = new ImageCapturePanel(this, maxWidth, maxHeight);
            imageCapture.setCancelListener(this);
            imageInputTabs.add(imageCapture, i18n.getString(StringsProperties.IMAGEINPUTDIALOG_SCREEN_IMAGE_CAPTURE));
        }
        panel1.add(imageInputTabs, BorderLayout.CENTER);     // Set up the tabs.
        imageInputTabs.setBorder(new EmptyBorder(0, 0, 0, 0));
        getContentPane().add(panel1);
    }

    /**
     * Compute the dialog size, allowing for the size of preview image, if any.
     */
    private void computeSize()
    {
        int ht = Math.max(400, previewHeight + 250);
        int wd = Math.max(600, previewWidth + 400);
        setSize(wd, ht);
    }

    /**
     * Internal method to do the work of creating and configuring the image
     * open dialog.
     */
    private void buildImageDialog(File imageFile)
    {
        //  Create the JFileChooser instance and set a title.
        jFileChooser = new CFileChooser(imageFile);
        // The chooser was already given imageFile. This call also selects it when it is a regular
        // file.
        if (imageFile != null && imageFile.isFile())
        {
            setSelectedFile(imageFile);
        }
        jFileChooser.setDialogTitle(i18n.getString(StringsProperties.IMAGEINPUTDIALOG_CHOOSERDIALOGTITLE));
        // Next, set up the filter
        jFileChooser.resetChoosableFileFilters();
        // Only the image filter remains selectable, so the chooser never offers all files.
        jFileChooser.removeChoosableFileFilter(jFileChooser.getAcceptAllFileFilter());
        jFileChooser.setFileFilter(new ImageFileFilter());
    }

    /**
     * Perform all actions required to clean up underlying resources when
     * a dialog instance is to be disposed.
     */
    public void cancelDialog()
    {
        // CANCEL is set before hiding, so showModal sees it once show() returns.
        modalResult = JFileChooser.CANCEL_OPTION;
        hide();
        dispose();
    }

    /**
     * Perform all actions required to clean up underlying resources when
     * a dialog instance is to be disposed.
     */
    @Override
    public void dispose()
    {
        if (previewAccessory != null)
        {
            previewAccessory.dispose();
            previewAccessory = null;
        }
        // This group holds the buttons of every palette tab, because each ImageTable was built
        // with it.
        Enumeration buttonEnum = paletteButtonGroup.getElements();
        while (buttonEnum.hasMoreElements())
        {
            Object obj = buttonEnum.nextElement();
            if (obj instanceof ImageSelectionButton)  // Should always be true
            {
                ((ImageSelectionButton) obj).flush();
            }
        }
        super.dispose();
    }

    /**
     * Show the image dialog and return the status.  If the dialog box was
     * canceled, the return value is JFileChooser.CANCEL_OPTION.  Otherwise
     * it is JFileChooser.APPROVE_OPTION.
     */
    public int showModal()
    {
        try
        {
            // The preview accessory is built once per showing. dispose() clears it, so a dialog
            // shown again gets a new one.
            if (previewAccessory == null)
            {
                previewAccessory = new ImagePreview(jFileChooser, previewWidth, previewHeight);
                jFileChooser.setAccessory(previewAccessory);
            }

            setModal(true);

            // The selected tab & button object are initialized only once, at class loading
            int tabIndex = imageInputTabs.indexOfTab(selectedTabName);
            // indexOfTab gives -1 for an unknown title, so the first tab is used instead.
            if (tabIndex < 0 || tabIndex >= imageInputTabs.getTabCount())
            {
                tabIndex = 0;
            }
            imageInputTabs.setSelectedIndex(tabIndex);

            if (imagePalette.getTabCount() > 0)
            {
                tabIndex = imagePalette.indexOfTab(selectedPaletteTabName);
                if (tabIndex < 0 || tabIndex >= imagePalette.getTabCount())
                {
                    tabIndex = 0;
                }
                imagePalette.setSelectedIndex(tabIndex);
            }
            else
            {
                // With no palette tabs there is nothing to select, so OK is hidden. Together with
                // a hidden blank button, this drops the palette tab.
                okButton.setVisible(false);
            }

            // if there are no fixed palettes, then just display the FileChooser
            if (!okButton.isVisible() && !blankImage.isVisible())
            {
                // This removes the palette panel's tab, if it is still present.
                imageInputTabs.remove(jPanel1);
            }

            // Reset before showing, so closing the window without any button leaves CANCEL.
            modalResult = JFileChooser.CANCEL_OPTION;
            if (UtilDebug.PALETTE_LOAD.show())
            {
                LogSupport.message(this, "showModal", "Showing...");
            }
            setLocationRelativeTo(parentFrame);
            // The dialog is modal, so this blocks until a button handler or cancelDialog disposes
            // it.
            show();
            if (UtilDebug.PALETTE_LOAD.show())
            {
                LogSupport.message(this, "showModal", "  ...end of show.");
            }
            // For the capture tab, the capture panel's own cancel state decides the result.
            if (imageInputTabs.getSelectedComponent() == imageCapture)
            {
                // Determine if there is something in the image capture buffer:
                if (imageCapture.isCancelled())
                {
                    return JFileChooser.CANCEL_OPTION;
                }
                imageFileBuffer = imageCapture.getImageBytes();
                imageFileName = imageCapture.getCaptureName();
                imageFileSuffix = imageCapture.getCaptureSuffix();
                modalResult = JOptionPane.OK_OPTION;
                selectedFile = null;   // Selected file is only returned if JFileChooser is selected.
            }
            else if (imageInputTabs.getSelectedComponent() == imagePalette)
            {
                modalResult = JOptionPane.OK_OPTION;
                selectedFile = null;   // Selected file is only returned if JFileChooser is selected.
            }
            else if (imageInputTabs.getSelectedComponent() == jFileChooser)
            {
                // For the file tab, modalResult is whatever jFileChooser_actionPerformed set.
                selectedFile = jFileChooser.getSelectedFile(); // Selected file is valid
            }
        }
        catch (Exception e)
        {
            LogSupport.exception(this, "showModal", e, true);
        }
        finally
        {
            // The tab titles are saved even after an exception. Because they are static, the next
            // dialog reopens on the same tab.
            selectedTabName = imageInputTabs.getTitleAt(imageInputTabs.getSelectedIndex());
            if (imagePalette.getTabCount() > 0)
            {
                selectedPaletteTabName = imagePalette.getTitleAt(imagePalette.getSelectedIndex());
            }
        }
        return modalResult;
    }

    /**
     * @param imageFile sets a new selected file on the FileChooser
     */
    public void setSelectedFile(File imageFile)
    {
        try
        {
            if (imageFile != null)
            {
                // Given a regular file, JFileChooser opens the file's parent directory.
                jFileChooser.setCurrentDirectory(imageFile);
                if (imageFile.isFile())
                {
                    jFileChooser.setSelectedFile(imageFile);
                    jFileChooser.ensureFileIsVisible(imageFile);
                }
            }
        }
        catch (Exception e)
        {
            LogSupport.exception(this, "setSelectedFile", e, true, "Setting_selected_file" + imageFile);
        }
    }

    /**
     * @return most-recently select image file, or null if end of showModal()
     * did not occur w/ JFileChooser.
     */
    public File getSelectedFile()
    {
        return selectedFile;
    }

    // Obviously this does not apply to cases where an image file is not selected, i.e.
    // where a number of files might be selected.
    public byte[] getImageBytes()
    {
        return imageFileBuffer;
    }

    public String getImageFileName()
    {
        return imageFileName;
    }

    public String getImageFileSuffix()
    {
        return imageFileSuffix;
    }

    public boolean isBlankButtonEnabled()
    {
        return blankImage.isVisible();
    }

    public void enableBlankButton(boolean b)
    {
        blankImage.setVisible(b);
    }

    /**
     * ActionListener for JFileChooser.  Captures Cancel or file
     * open events.
     */
    private void jFileChooser_actionPerformed(ActionEvent e)
    {
        // Any command other than cancel is handled as an approve.
        if (!e.getActionCommand().equals(JFileChooser.CANCEL_SELECTION))
        {
            try
            {
                int reply = JOptionPane.YES_OPTION;
                if (jFileChooser.getSelectedFile() == null)
                {
                    ModalDialog.showMessageDialogAsync(-1, this, i18n.getString(StringsProperties.IMAGEINPUTDIALOG_NOFILE),
                                                       i18n.getString(StringsProperties.IMAGEINPUTDIALOG_NOFILETITLE), JOptionPane.ERROR_MESSAGE);
                    // Returning before dispose() keeps the dialog open after the error message.
                    return;
                }
                long fileLength = jFileChooser.getSelectedFile().length();
                // Files over 2 MiB (2,097,152 bytes) need confirmation. JOptionPane.YES_OPTION and
                // OK_OPTION are both 0, so a "Yes" passes the check below.
                if (fileLength > MAX_IMAGE_FILE_SIZE)
                {
                    reply = ModalDialog.showConfirmDialog(this, i18n.getString(StringsProperties.IMAGEINPUTDIALOG_QUERYSIZE, new Long(fileLength)),
                                                          i18n.getString(StringsProperties.IMAGEINPUTDIALOG_QUERYSIZETITLE), JOptionPane.YES_NO_OPTION);
                }
                // Set modalResult based upon user's response to warning dialog.
                if (reply != JOptionPane.OK_OPTION)
                {
                    // A declined size warning returns without dispose(), so the dialog stays open
                    // for another choice.
                    modalResult = JFileChooser.CANCEL_OPTION;
                    return;
                }

                FileInputStream in = new FileInputStream(jFileChooser.getSelectedFile());
                int length = in.available();
                imageFileBuffer = new byte[length];
                new DataInputStream(in).readFully(imageFileBuffer);
                in.close();
                //  Determine the mime type of the file and the appropriate suffix to use on the name:
                imageFileName = jFileChooser.getSelectedFile().getName();
                String mimeType = Platform.getMimeType(jFileChooser.getSelectedFile());
                // The suffix comes from the MIME type the platform detects, not from the file's
                // own name.
                if (ImageMimeUtilities.isValidImageMimeType(mimeType))
                {
                    imageFileSuffix = Platform.getSuffix(mimeType);  // new suffix
                }
                else  // Not a valid image file type
                {
                    // A non-image file leaves a null buffer and an empty suffix, and the dialog
                    // stays open.
                    imageFileBuffer = null;
                    imageFileSuffix = "";
                    ModalDialog.showMessageDialogAsync(-1, this, i18n.getString(StringsProperties.IMAGEINPUTDIALOG_UNABLETOLOADIMAGE, imageFileName),
                                                       i18n.getString(StringsProperties.IMAGEINPUTDIALOG_UNABLETOLOADTITLE), JOptionPane.ERROR_MESSAGE);
                    return;
                }
                in = null;
            }
            catch (FileNotFoundException fe)
            {
                // A file that cannot be opened is ignored and the dialog stays open.
                return;
            }
            catch (Throwable t)
            {
                LogSupport.exception(this, "JFileChooser_actionPerformed", t, true);
                return;
            }
            modalResult = JOptionPane.OK_OPTION;
        }
        else
        {
            modalResult = JFileChooser.CANCEL_OPTION;
        }
        // Disposing ends the modal show() in showModal, which then reads modalResult.
        dispose();
    }

    /**
     * Action performed when the Cancel button is pressed on the Image Palette
     * tab.  Cancels the dialog box.
     */
    private void cancelPalette_actionPerformed(ActionEvent e)
    {
        cancelDialog();
    }

    /**
     * Action performed when the Blank Image button is pressed on the Image
     * Palette tab.  Simulates a file open where a blank image is selected.
     */
    private void blankImage_actionPerformed(ActionEvent e)
    {
        imageFileBuffer = null;
        // A blank image has no bytes, only this fixed name and suffix.
        imageFileName = "blankImage.Text";
        imageFileSuffix = ".jpg"; // Correct for a blank image.
        modalResult = JOptionPane.OK_OPTION;
        dispose();
    }

    /**
     * Action performed when the OK button is pressed on the Image
     * Palette tab.  Simulates a file open where the selected image is selected.
     */
    private void okButton_actionPerformed(ActionEvent e)
    {
        returnSelectedPaletteImage();
    }

    private void returnSelectedPaletteImage()
    {
        // selectedPaletteItem is non-null here. OK starts disabled and is enabled only after a
        // palette button sets it, and a double-click sets it before calling this.
        imageFile = null; // It is not an actual file
        imageFileBuffer = selectedPaletteItem.getImageBytes();
        imageFileName = selectedPaletteItem.getPathname();
        // The suffix is taken from the palette item's path name, not from a detected MIME type.
        imageFileSuffix = FileSysUtils.getExtensionString(imageFileName);
        modalResult = JOptionPane.OK_OPTION;
        dispose();
    }

    /**
     * Populate a set of palettes from the PaletteEntry objects provided.
     * @param palettes      Palettes holding the entries that describe the palettes of
     *                       predefined images.
     */
    public void createPalettes(Palettes palettes)
    {
        if (palettes == null)
        {
            return;
        }
        Iterator iteratePalettes = palettes.paletteEntryIterator();
        while (iteratePalettes.hasNext())
        {
            PaletteEntry paletteEntry = (PaletteEntry) iteratePalettes.next();
            // Palette entries that are not visible get no tab.
            if (paletteEntry.isVisible())
            {
                addImagePalettePane(paletteEntry);
            }
        }
    }

    /**
     * Add a scrollable image palette frame to the tabbed images palette pane.
     * Called by createPalettes().
     */
    public void addImagePalettePane(PaletteEntry paletteEntry)
    {
        // buttonGroup is a member so that its elements can be flushed if/when the dialog is disposed.
        ImageTable imageTable = ImageTable.tableFromResource(paletteEntry, mouseListener, paletteButtonGroup);
        // A palette whose table cannot be built adds no tab.
        if (imageTable == null)
        {
            return;
        }
        String resourceTitle = paletteEntry.getLocalizedPaletteTitle();
        JScrollPane scrollPane = new JScrollPane(imageTable);
        scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        scrollPane.addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentResized(ComponentEvent e)
            {
                // The scroll pane is taken from the event source, so the handler does not depend
                // on the enclosing variable.
                JScrollPane scrollPane = (JScrollPane) e.getSource();
                JViewport viewPort = scrollPane.getViewport();
                // The viewport's only child is the table. It is resized to the viewport's current
                // size each time the scroll pane changes size.
                Component comp = viewPort.getComponent(0);
                if (comp instanceof ImageTable)
                {
                    ((ImageTable) comp).resizeHarbour(viewPort.getBounds().width, viewPort.getBounds().height);
                }
            }
        });
        // With the horizontal bar never shown and the vertical bar always shown, the table's
        // available width stays fixed whatever its height.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
        // One scroll unit is one button row.
        scrollBar.setUnitIncrement(imageTable.getButtonHeight());
        int block = scrollBar.getBlockIncrement();
        // The block increment is rounded down to whole rows. For example, 100 with 32-pixel
        // buttons gives 3 rows, so 96. If the block is smaller than one row, the quotient is 0 and
        // the increment is left unchanged.
        block /= imageTable.getButtonHeight();
        if (block > 0)
        {
            scrollBar.setBlockIncrement(block * imageTable.getButtonHeight());
        }
        imagePalette.add(resourceTitle, scrollPane);
    }

    /**
     * MouseEvent listener.  Allows the user to select the image from palette
     * buttons.
     */
    public void selectionListener(MouseEvent e)
    {
        if (e.getSource() instanceof ImageSelectionButton)
        {
            ImageSelectionButton imageSelectionButton = (ImageSelectionButton) e.getSource();
            selectedPaletteItem = imageSelectionButton.getData();
            // A double-click returns the image at once. A single click only selects it and enables
            // OK.
            if (e.getClickCount() > 1)
            {
                returnSelectedPaletteImage();
            }
            else
            {
                okButton.setEnabled(true);
            }
        }
    }
}
