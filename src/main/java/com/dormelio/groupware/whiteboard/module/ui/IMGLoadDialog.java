package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.ShutdownListener;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.WBImage;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WhiteboardModel;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.tools.BackgroundTool;
import com.dormelio.groupware.whiteboard.tools.ImageToolModel;
import com.dormelio.groupware.whiteboard.xml.WBElement;
import com.dormelio.gui.ModalDialog;
import com.dormelio.gui.swing.CDialog;
import com.dormelio.util.I18n;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.WorkerThread;
import com.dormelio.util.log.LogSupport;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * This dialog manages the loading and displaying of images from image files and
 * handles the loading of the files.
 */
//===========================================================================
public class IMGLoadDialog extends CDialog implements ProgressUpdate
{
    /** Standard string accessor. */
    private static final I18n i18n = I18n.create (new Object() {});

    private static final String NULL_IMAGE = i18n.getString (
        StringsProperties.IMGDIALOG_NULLIMAGE
    );

    private WhiteboardContext context = null;

    private File[] filesToLoad = null;

    private WBImage[] images = null;

    private int modalReturn = 64;

    private Point origin = null;

    private JProgressBar progress = null;

    private WhiteboardModel modelRead = null;

    private int delta = 0;

    private JPanel panel = new JPanel();

    private GridBagLayout progressLayout = new GridBagLayout();

    private JLabel fileName = new JLabel();

    private JProgressBar readProgress = new JProgressBar();

    private String progressName;

    private int nameWidth = 0;

    private Thread imageLoader = null;

    private boolean runningFileProcessing = false;

    //-----------------------------------------------------------------------
    /**
     * Creates a new <code>IMGLoadDialog</code> instance.
     *
     * @param context the WhiteboardContext for this dialog
     * @param owner the Frame that owns this dialog
     * @param title this dialog's title
     * @param images the image files to load
     * @param modal whether this dialog is modal
     */
    public IMGLoadDialog(WhiteboardContext context, Frame owner, String title,
        File[] images, boolean modal)
    {
        super (owner, title, modal);
        getRootPane().putClientProperty("Window.style", "small");
        // getLocationOnScreen requires the owner to be showing on screen when the dialog is built.
        origin = owner.getLocationOnScreen();
        this.context = context;
        filesToLoad = images;
        // Loaded images are kept in an array parallel to filesToLoad, one slot per file.
        this.images = new WBImage[images.length];

        try {
            jbInit();
            pack();
        } catch (Exception ex) {
            // A failure during layout is logged, not rethrown, so the dialog is still constructed.
            LogSupport.exception(this, "constructor", ex, true);
        }
    }

    //-----------------------------------------------------------------------
    /**
     * Component initialization.
     *
     * @throws Exception not thrown
     */
    //=======================================================================
    void jbInit() throws Exception
    {

        panel.setLayout(progressLayout);

        setLabelText(fileName, "");
        fileName.setHorizontalAlignment(JLabel.CENTER);

        readProgress.setMinimumSize(new Dimension(300, 16));
        readProgress.setPreferredSize(new Dimension(300, 16));

        fileName.setPreferredSize(new Dimension(250, 23));

        readProgress.setStringPainted(true);

        // add all graphics components
        getContentPane().add(panel);

        panel.add(fileName,
            new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(2, 2, 2, 2), 0, 0));
        panel.add(readProgress,
            new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(2, 2, 2, 2), 0, 0));

        // start loading once the dialog is shown
        addWindowListener (new WindowAdapter() {
            public void windowOpened (WindowEvent e)
            {
                // windowOpened is delivered only the first time the window is shown, so the thread
                // is started at most once. imageLoader is null unless processFile was called
                // first.
                if (imageLoader != null) {
                    imageLoader.start();
                }
            }
        });
    }

    //-----------------------------------------------------------------------
    /**
     * Inner class to start a new thread and run the Image load background thread.
     * This is to keep the dialog active while we're processing images.
     */
    //=======================================================================
    private class ImageLoadRunnable implements Runnable, ShutdownListener
    {

        public void onShutdown()
        {
            runningFileProcessing = false;
        }

        public void run()
        {
            // Both loops check this flag. onShutdown clears it, so the loops stop between files
            // rather than in the middle of one.
            runningFileProcessing = true;
            try {
                //set up the progress bar
                IMGLoadDialog.this.progress = readProgress;
                // There are two steps per file: one when the file is read and one when its screen
                // is created. For example, 3 files give a maximum of 6.
                setMaximum(filesToLoad.length * 2);
                Integer max = new Integer(filesToLoad.length);

                //read the files
                for (int i = 0; i < filesToLoad.length && runningFileProcessing;
                    i++) {
                    setString(i18n.getString(
                        StringsProperties.IMGDIALOG_FILEREADING, new Integer(i), max));
                    try {
                        setLabelText(fileName, filesToLoad[i].getName());
                        images[i] = ImageUI.loadImage(filesToLoad[i], context,
                            null, null, null, IMGLoadDialog.this);
                        // A null image or missing media data ends loading quietly. modelRead stays
                        // null, so getModel reports that nothing was loaded.
                        if (images[i] == null || images[i].getMediaData() == null) {
                            setVisible(false);
                            return;
                        } else {
                            setValue(i + 1);
                        }
                    } catch (Exception ex) {
                        // The progress dialog is hidden before the error message is shown.
                        // modelRead stays null.
                        setVisible(false);
                        ModalDialog.showMessageDialog (context.getComponent(),
                                                       ex.getMessage(),
                                                       i18n.getString(StringsProperties.IMGDIALOG_ERRORREADINGIMG,
                                                                      filesToLoad[i].getName()),
                                                       JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
                // modelRead is set only after every file has been read. If shutdown stops
                // importImages early, the partial model is still stored.
                modelRead = importImages(images);
            } finally {
                runningFileProcessing = false;
            }
            // Hiding the dialog releases a caller blocked in a modal setVisible(true).
            setVisible(false);
        }

    }

    //-----------------------------------------------------------------------
    /**
     * Sets up the backgound Image load process.
     *
     * @param visible flag if the dialog should be visible or not.  If visible is
     * true, the dialog is shown and the loader thread starts once it opens,
     * otherwise the loader thread is started directly.
     */
    //=======================================================================
    public void processFile(boolean visible)
    {
        ImageLoadRunnable imageLoadRunnable = new ImageLoadRunnable();
        imageLoader = new WorkerThread(imageLoadRunnable,
            "Whiteboard Image Loader");
        // A daemon thread does not keep the JVM running if the application exits while loading.
        imageLoader.setDaemon(true);

        // The size comes from the pack() in the constructor. The dialog is centred on the context
        // frame. For example, a 1000x800 frame at (100,50) and a 304x60 dialog put the dialog at
        // (448,420).
        Dimension dlgSize = getSize();

        Frame frame = context.getFrame();
        Point loc = frame.getLocation();
        Dimension size = frame.getSize();
        setLocation(loc.x + (size.width - dlgSize.width) / 2,
            loc.y + (size.height - dlgSize.height) / 2);

        // When shown, the loader starts from windowOpened. If the dialog is modal, this call
        // blocks until the loader hides the dialog.
        if (visible == true) {
            setVisible(visible);
        } else {
            imageLoader.start();
        }
    }

    //-----------------------------------------------------------------------
    /**
     * This method imports images(WhiteboardFile's) into a WhiteboardModel object
     * and returns it.
     *
     * @param images the images to import
     *
     * @return the generated model
     */

    //=======================================================================
    private WhiteboardModel importImages(WBImage[] images)
    {
        // One Rectangle is reused for every image, and its fields are overwritten on each pass.
        Rectangle bounds = new Rectangle();
        // import all the images
        WhiteboardModel model = new WhiteboardModel(context);
        model.setTemplate(context);

        // A null array yields an empty model that still has the context template applied.
        if (images == null) {
            return model;
        }

        Integer max = new Integer(filesToLoad.length);

        // This loop stops early if shutdown clears the flag. The screens built so far are still
        // returned.
        for (int i = 0; i < filesToLoad.length && runningFileProcessing; i++) {
            setString(i18n.getString(
                StringsProperties.IMGDIALOG_SCREENCREATE, new Integer(i), max));
            if (images[i] != null) {
                setLabelText(fileName, images[i].getImageFilename());
                // create a screen
                ScreenModel screenName = null;
                ScreenModel screen =
                    new ScreenModel(
                        ActionUtilities.nextScreenName(screenName, context) +
                        " - " + images[i].getDisplayName(), context);
                screen.setTemplate(context);
                screen.setOriginator();
                // Each new object is registered with the object manager before it is added to the
                // model.
                context.getObjectManager().setObjectInMap(screen);

                // create a background tool
                BackgroundTool background = new BackgroundTool(context);
                background.setTemplate(context);
                background.setOriginator();
                context.getObjectManager().setObjectInMap(background);

                // add the background tool to the model
                model.add(screen);
                screen.add(background);

                // now create an image tool
                if (images[i] != null) {
                    String filename = images[i].getImageFilename();
                    int width = images[i].getSize().width;
                    int height = images[i].getSize().height;
                    // A zero size is reported, but processing continues, and the screen falls back
                    // to the minimum size.
                    if (width == 0 && height == 0) {
                        ModalDialog.showMessageDialog(this,
                            i18n.getString(
                            StringsProperties.IMGDIALOG_BADSIZE, filename),
                            i18n.getString(
                            StringsProperties.IMGDIALOG_BADSIZETITLE),
                            JOptionPane.ERROR_MESSAGE);
                    }
                    // Screens are at least 651x551. A smaller image is centred on the screen: a
                    // 400x300 image gets offsets (125,125). A larger image sets the screen size to
                    // match it, which gives offsets of 0.
                    if (width < 651) {
                        width = 651;
                    }
                    if (height < 551) {
                        height = 551;
                    }
                    screen.setScreenSize(width, height);

                    if (images[i] != null) {
                        // center the image on the screen
                        bounds.width = images[i].getSize().width;
                        bounds.height = images[i].getSize().height;
                        int wDiff = (screen.getScreenSize().width -
                            bounds.width);
                        int hDiff = (screen.getScreenSize().height -
                            bounds.height);
                        bounds.x = wDiff / 2;
                        bounds.y = hDiff / 2;
                        ImageToolModel imageTool = new ImageToolModel(context,
                            images[i].getImageBytes(), images[i].getImageFilename(),
                            images[i].getDisplayName(), bounds);
                        context.getObjectManager().setObjectInMap(imageTool);
                        imageTool.setOriginator();
                        imageTool.setFrameVisible(false);
                        background.add(imageTool);
                        // The image is deleted only after its bytes have been handed to the image
                        // tool.
                        images[i].delete();
                    }
                }
                // set the component progress value
                setValue(filesToLoad.length + i + 1);
            }
        }
        return model;
    }

    /**
     * Returns the model built from the loaded images.
     *
     * @return the generated model, or null if loading did not complete.
     */
    public WhiteboardModel getModel()
    {
        return modelRead;
    }

    //-----------------------------------------------------------------------
    /**
     * This method allows the caller to set the maximum number of elements for
     * this progressbar.
     *
     * @param value the maximum value
     */
    public void setMaximum(final int value)
    {
        // Progress updates are throttled to steps of about one percent of the maximum. For a
        // maximum of 400 the step is 4; a maximum under 100 gives 0, so every value that does not
        // go backward is posted. This is computed even while no progress bar is attached.
        delta = value / 100;
        if (progress != null) {
            // Callers run on the loader thread, so Swing changes are posted to the event thread.
            SwingRunnerSupport.invokeLater(new Runnable() {
                public void run()
                {
                    progress.setMaximum (value);
                }
            });
        }
    }

    /**
     * This method allows the caller to increment the maximum number of elements for
     * this progressbar by <code>increment</code> elements.
     *
     * @param increment the amount to increase the maximum
     */
    public void incrementMaximum (final int increment)
    {
        if (progress != null) {
            SwingRunnerSupport.invokeLater(new Runnable() {
                public void run()
                {
                    progress.setMaximum (progress.getMaximum() + increment);
                }
            });
        }
    }

    /**
     * This returns the current progress value.
     *
     * @return the progress value, or 0 if there is no progress bar.
     */
    //=======================================================================
    public int getValue()
    {
        return progress != null?progress.getValue():0;
    }

    /**
     * This sets the progress value to the passed value.
     *
     * @param value
     */
    //=======================================================================
    public void setValue(final int value)
    {
        // A value is posted only if it has advanced by at least delta from the current bar value,
        // or if it reaches the maximum. With delta 4 and the bar at 10, a value of 13 is dropped
        // and 14 is posted. A lower value is dropped unless it is at the maximum.
        if (progress != null &&
            ((value - delta >= progress.getValue()) ||
            (value >= progress.getMaximum())))
        {
            SwingRunnerSupport.invokeLater (new Runnable() {
                public void run()
                {
                    progress.setValue(value);
                }
            });
        }
    }

    /**
     * This sets a label to a given string
     *
     * @param label
     * @param string
     */
    //=======================================================================
    public void setLabelText(final JLabel label, final String string)
    {
        if (label != null) {
            SwingRunnerSupport.invokeLater (new Runnable() {
                public void run()
                {
                    label.setText (string);
                }
            });
        }
    }

    /**
     * This sets the string in the progressbar
     *
     * @param string
     */
    //=======================================================================
    public void setString(final String string)
    {
        if (progress != null) {
            SwingRunnerSupport.invokeLater (new Runnable() {
                public void run() {
                    progress.setString (string);
                }
            });
        }
    }

    /**
     * This sets the progress value to the passed value element's instance count.
     *
     * @param element
     */
    //=======================================================================
    public void setValue(WBElement element)
    {
        // The element's instance count is used as the progress value, subject to the same
        // throttling.
        setValue(element.getInstanceCount());
    }

    /**
     * This sets the filename value.
     *
     * @param name
     */
    //=======================================================================
    public void setFilename(String name)
    {
        // The runnable reads the field when it runs, so it shows whichever name was set last.
        progressName = name;
        SwingRunnerSupport.invokeLater (new Runnable() {
            public void run()
            {
                fileName.setText(progressName);
            }
        });
    }
}
