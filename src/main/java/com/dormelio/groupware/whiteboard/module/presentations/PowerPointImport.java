/*
 * Imports a presentation by having a platform loader export its slides into a fresh temporary
 * folder, then reading that folder into a PowerPointPresentation whose slide images, titles, notes
 * and alt texts the getters pass on. The loader is chosen once per class load, and only when
 * Platform.getOS() returns 202. The import keeps its result in three fields: the presentation, the
 * export folder and failReason. Each importFromFile and each dispose clears the previous result,
 * deleting the folder's files. A non-modal progress dialog is shown during the import, and its
 * Cancel button ends the import by the exception thrown from checkCancelled.
 */
package com.dormelio.groupware.whiteboard.module.presentations;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.platform.Platform;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.filechooser.FileFilter;

/**
 * Imports PowerPoint presentations through the PowerPoint program of the platform (on Mac OS
 * X the loader macos.MacPPTLoader). Where no such program is, the importer is not available.
 */
public class PowerPointImport extends FileFilter implements PresentationInterface
{
    private static I18n i18n = I18n.create(new Object(){});

    /** The loader of this platform, or null. */
    private static final PowerPointLoader loader = createLoader();

    /**
     * Both stay null until an import succeeds far enough to set them, and dispose resets them to
     * null.
     */
    private PowerPointPresentation presentation = null;
    private File exportFolder = null;
    /**
     * The empty string means that no failure was recorded. It is reset at the start of each
     * import.
     */
    private String failReason = "";

    /**
     * Thrown when the user cancels an import.
     */
    public static class CancelledException extends RuntimeException
    {
        public CancelledException()
        {
            super("Cancelled");
        }
    }

    /**
     * The progress window of an import; its Cancel button makes the next
     * {@link #checkCancelled} throw CancelledException.
     */
    public static class PowerPointLoadDialog extends JDialog
    {
        private final JProgressBar bar = new JProgressBar();
        /**
         * The flag is volatile so that a value set by the button's listener is seen by whichever
         * thread calls checkCancelled. It is never reset, so one dialog serves one import.
         */
        private volatile boolean cancelled = false;

        public PowerPointLoadDialog(Frame owner, String title)
        {
            // The dialog is not modal (the false argument), so setVisible returns at once and
            // importFromFile can carry on with the export while the dialog is shown.
            super(owner, title, false);
            bar.setStringPainted(true);
            JButton cancel = new JButton(i18n.getString(StringsProperties.POWERPOINTIMPORT_CANCEL));
            cancel.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    cancelled = true;
                }
            });
            JPanel panel = new JPanel(new BorderLayout(6, 6));
            panel.add(bar, BorderLayout.CENTER);
            panel.add(cancel, BorderLayout.EAST);
            getContentPane().add(panel);
            setSize(400, 80);
            setLocationRelativeTo(owner);
        }

        public void setString(String text)
        {
            bar.setString(text);
        }

        public void setMinimum(int value)
        {
            bar.setMinimum(value);
        }

        public void setMaximum(int value)
        {
            bar.setMaximum(value);
        }

        public void setValue(int value)
        {
            bar.setValue(value);
        }

        /**
         * The loading code must call this between steps, because a press of Cancel has no effect
         * until the next such call.
         */
        public void checkCancelled()
        {
            if (cancelled)
                throw new CancelledException();
        }
    }

    private static PowerPointLoader createLoader()
    {
        // On any other value there is no loader, so isAvailable is false and accept admits only
        // the three binary extensions.
        if (Platform.getOS() != 202)
            return null;
        try
        {
            // The class is found by name at run time, under this package's macos subpackage. Any
            // Throwable (the class is absent, it does not implement PowerPointLoader, or its
            // constructor fails) is logged, and null is returned, which leaves the import
            // unavailable.
            return (PowerPointLoader)Class.forName(PowerPointImport.class.getPackage().getName()
                + ".macos.MacPPTLoader").getDeclaredConstructor().newInstance();
        }
        catch (Throwable t)
        {
            LogSupport.exception(PowerPointImport.class, "createLoader", t, true);
            return null;
        }
    }

    /**
     * @return true if this platform has a usable PowerPoint program
     */
    public static boolean isAvailable()
    {
        return loader != null && loader.isAvailable();
    }

    public boolean accept(File f)
    {
        // Directories are accepted so the chooser can browse into folders.
        if (f.isDirectory())
            return true;
        // The name is lower-cased first, so "Deck.PPT" matches ".ppt".
        String name = f.getName().toLowerCase();
        if (name.endsWith(".ppt") || name.endsWith(".pps") || name.endsWith(".pot"))
            return true;
        // The x-suffixed formats are admitted only when a loader exists and reports XML support.
        return loader != null && loader.isXMLSupported()
            && (name.endsWith(".pptx") || name.endsWith(".ppsx") || name.endsWith(".potx"));
    }

    public String getDescription()
    {
        return i18n.getString(StringsProperties.POWERPOINTIMPORT_DESCRIPTION);
    }

    public void addChoosableFileFilter(JFileChooser chooser)
    {
        chooser.addChoosableFileFilter(this);
    }

    public void importFromFile(File file, WhiteboardContext context, int width, int height) throws Exception
    {
        failReason = "";
        // This clears the previous import before the availability check, so even a failed call
        // leaves no old slides or temporary folder behind.
        dispose();
        if (!isAvailable())
        {
            failReason = i18n.getString(StringsProperties.POWERPOINTIMPORT_UNAVAILABLE);
            return;
        }
        PowerPointLoadDialog progress = new PowerPointLoadDialog(context.getFrame(),
            i18n.getString(StringsProperties.POWERPOINTIMPORT_LOADING));
        progress.setVisible(true);
        try
        {
            dispose();
            // A new temporary folder holds the exported slide files and the metadata file written
            // by the loader. The whole folder is deleted by dispose.
            exportFolder = Files.createTempDirectory("pptimport").toFile();
            loader.load(exportFolder, file, new File(exportFolder, PowerPointMetaData.FILE_NAME),
                getDesiredSlideType(), width, height);
            presentation = new PowerPointPresentation();
            presentation.processPresentationSlides(exportFolder.getPath(), getDesiredSlideType(), progress, width, height);
            // With no slides, failReason is set but the presentation is kept. screenCount then
            // returns 0.
            if (presentation.getSlideCount() < 1)
                failReason = i18n.getString(StringsProperties.POWERPOINTIMPORT_NOSLIDES,
                    Integer.valueOf(presentation.getSlideCount()));
        }
        catch (CancelledException e)
        {
            // Only a cancel is caught here. Any other exception reaches the caller after the
            // dialog is closed, and the temporary folder stays until the next dispose.
            failReason = i18n.getString(StringsProperties.POWERPOINTIMPORT_CANCELLED);
            presentation = null;
        }
        finally
        {
            // The progress dialog is closed on every path, whether the import succeeds, is
            // cancelled or fails.
            progress.dispose();
        }
    }

    public int screenCount(int slideType)
    {
        // The slideType argument is ignored, and Math.max keeps the count from going below 0.
        return presentation == null ? 0 : Math.max(0, presentation.getSlideCount());
    }

    public int getDesiredSlideType()
    {
        return PresentationImport.BETTER;
    }

    public PresentationImage[] getScreenImages(int screenId, int slideType)
    {
        return presentation == null ? null : presentation.getImages(screenId);
    }

    public String getSlideTitle(int index)
    {
        return presentation == null ? null : presentation.getSlideTitle(index);
    }

    public String getSlideNotes(int screenId)
    {
        // The note lines are joined with "\n". For example, ["a", "b"] gives "a\nb". Both null and
        // an empty list give null.
        List<String> lines = presentation == null ? null : presentation.getSlideNotes(screenId);
        if (lines == null || lines.isEmpty())
            return null;
        return String.join("\n", lines);
    }

    public String getSlideAltText(int screenId)
    {
        return presentation == null ? null : presentation.getSlideAltText(screenId);
    }

    public boolean isNotesIncluded()
    {
        return true;
    }

    public String getFailReason()
    {
        return failReason;
    }

    /**
     * Only the files directly inside the folder are deleted, and then the folder itself. This can
     * be called again safely, since both fields are null afterwards.
     */
    public void dispose()
    {
        if (presentation != null)
            presentation.dispose();
        presentation = null;
        if (exportFolder != null)
        {
            File[] files = exportFolder.listFiles();
            // listFiles returns null when the folder can no longer be listed, and the loop
            // condition then skips the deletion.
            for (int i = 0; files != null && i < files.length; i++)
                files[i].delete();
            exportFolder.delete();
            exportFolder = null;
        }
    }

    /**
     * On shutdown the temporary export folder is removed as well.
     */
    public void onShutdown()
    {
        dispose();
    }
}
