/*
 * Imports a presentation by handing it to an office program through a loader, then serves the
 * exported slides back by screen number. findStarOffice records the office program's path in the
 * shared office information. importFromFile then reuses or creates a loader, connects, converts
 * the file into a fresh temporary folder and stores the image count. The screen, title, notes and
 * text getters read from that loader, bounded by the count, and onShutdown also releases the
 * shared loader.
 */
package com.dormelio.groupware.whiteboard.module.presentations;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.module.StarOfficeInformation;
import com.dormelio.groupware.whiteboard.module.StarOfficeLoaderInterface;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Imports presentations (odp, sxi, ppt, pptx ...) through OpenOffice.org / LibreOffice: the
 * office program found (by file type, else soffice on the PATH) is started and driven over
 * UNO by the office loader, which exports every slide as an image of the screen size.
 */
public class StarOfficeImport extends FileFilter implements PresentationInterface
{
    private static I18n i18n = I18n.create(new Object(){});

    /** The UNO host and port the loader connects to. */
    public static final String HOST = "localhost";
    public static final String PORT = "8100";

    /**
     * These formats are always accepted; accept checks the OOXML list only when the office
     * information reports that pptx files can be read.
     */
    private static final String[] EXTENSIONS = {"sxi", "sdd", "sdp", "odp", "sti", "otp", "ppt", "pps", "pot"};
    private static final String[] OOXML_EXTENSIONS = {"pptx", "ppsx", "potx"};

    /**
     * Loader of the last import, taken from the office information; it stays null until an import
     * gets past the validity check.
     */
    private StarOfficeLoaderInterface loader = null;
    private File tempFolder = null;
    /**
     * Screens produced by the last import: 0 before any import or after a failure, and the upper
     * bound for screen and title lookups.
     */
    private int imageCount = 0;
    private String failReason = "";

    /**
     * @return true where the office import can work: on every platform the office runs on
     */
    public static boolean isSupported()
    {
        return true;
    }

    /**
     * @return true if a valid office installation is known
     */
    public static boolean isAvailable()
    {
        return StarOfficeInformation.instance().isValid();
    }

    /**
     * Looks for the office: the program the platform opens presentations with, else soffice
     * (or soffice.exe) on the PATH; the office information takes what is found.
     */
    public static void findStarOffice()
    {
        File app = StarOfficeInformation.getAppByExtensions();
        if (app == null)
            app = findOnPath();
        StarOfficeInformation.instance().setStarOfficeApplicationPath(app == null ? null : app.getPath());
    }

    private static File findOnPath()
    {
        // PATH entries are scanned in order, and within each one soffice is tried before
        // soffice.exe, so the first executable file found wins.
        String path = System.getenv("PATH");
        if (path == null)
            return null;
        for (String dir : path.split(File.pathSeparator))
        {
            for (String name : new String[] {"soffice", "soffice.exe"})
            {
                File f = new File(dir, name);
                if (f.isFile() && f.canExecute())
                {
                    try
                    {
                        // The canonical form resolves links to the real program; if that fails,
                        // the plain path is still returned.
                        return f.getCanonicalFile();
                    }
                    catch (IOException e)
                    {
                        return f;
                    }
                }
            }
        }
        return null;
    }

    // FileFilter

    public boolean accept(File f)
    {
        // Directories must pass so the file chooser can browse into them.
        if (f.isDirectory())
            return true;
        String name = f.getName().toLowerCase();
        for (String ext : EXTENSIONS)
            if (name.endsWith("." + ext))
                return true;
        if (StarOfficeInformation.canReadPptxFormatFiles())
            for (String ext : OOXML_EXTENSIONS)
                if (name.endsWith("." + ext))
                    return true;
        return false;
    }

    public String getDescription()
    {
        return i18n.getString(StringsProperties.STAROFFICEIMPORT_DESCRIPTION);
    }

    public void addChoosableFileFilter(JFileChooser chooser)
    {
        chooser.addChoosableFileFilter(this);
    }

    // Import

    public void importFromFile(File file, WhiteboardContext context, int width, int height) throws Exception
    {
        imageCount = 0;
        failReason = "";
        StarOfficeInformation info = StarOfficeInformation.instance();
        // Without a valid office installation the import ends at once, with the office
        // information's reason and zero screens.
        if (!info.isValid())
        {
            failReason = StarOfficeInformation.getInvalidReason();
            return;
        }
        loader = info.getLoader();
        if (loader == null)
            loader = info.createLoader(i18n, HOST, PORT);
        if (loader == null)
        {
            failReason = i18n.getString(StringsProperties.STAROFFICEIMPORT_NOLOADER);
            return;
        }

        JProgressBar progress = new JProgressBar();
        progress.setStringPainted(true);
        JDialog dialog = null;
        // The dialog only shows progress; without a screen or a frame, the progress bar is still
        // passed to the loader but is not displayed.
        if (!GraphicsEnvironment.isHeadless() && context != null && context.getFrame() != null)
        {
            // The dialog is non-modal and is shown later on the event thread, so this method keeps
            // converting while it is visible.
            dialog = new JDialog(context.getFrame(), i18n.getString(StringsProperties.STAROFFICEIMPORT_PROGRESSTITLE), false);
            dialog.getContentPane().add(progress, BorderLayout.CENTER);
            dialog.setSize(360, 70);
            dialog.setLocationRelativeTo(context.getFrame());
            final JDialog shown = dialog;
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    shown.setVisible(true);
                }
            });
        }
        info.setRunning(true);
        try
        {
            // An office that makes a new user profile restarts itself once, which drops the
            // first connection; the import is then tried once more with a new loader.
            for (int attempt = 0; attempt < 2 && imageCount == 0; attempt++)
            {
                // There are at most two attempts, and a second only if the first gave no screens;
                // for example, a first attempt returning 5 images ends the loop.
                if (attempt > 0)
                {
                    info.disposeLoader();
                    loader = info.createLoader(i18n, HOST, PORT);
                    if (loader == null)
                        break;
                    info.setRunning(true);
                }
                // A connection failure returns at once without a second attempt; the finally block
                // still closes the dialog.
                if (!loader.isConnected() && !loader.connect(info, progress))
                {
                    failReason = i18n.getString(StringsProperties.STAROFFICEIMPORT_NOCONNECTION, info.getStarOfficeExecutable());
                    return;
                }
                // Each attempt discards the previous folder and converts into a fresh one, so the
                // importer holds at most one temporary folder.
                deleteTempFolder();
                tempFolder = Files.createTempDirectory("wbimport").toFile();
                if (loader.convertFile(info, file, tempFolder, progress, width, height, false, false, 1, 1,
                    getDesiredSlideType()))
                    imageCount = loader.getImageCount();
            }
            // Reached after both attempts, or after a failed loader creation on the second
            // attempt, when nothing was converted.
            if (imageCount == 0)
                failReason = i18n.getString(StringsProperties.STAROFFICEIMPORT_NOSLIDES, file.getName());
        }
        finally
        {
            // Closed in finally, so the dialog goes away on every exit, including exceptions from
            // the conversion.
            if (dialog != null)
            {
                final JDialog shown = dialog;
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        shown.dispose();
                    }
                });
            }
        }
    }

    public int screenCount(int slideType)
    {
        return imageCount;
    }

    public int getDesiredSlideType()
    {
        return PresentationImport.BETTER;
    }

    public PresentationImage[] getScreenImages(int screenId, int slideType)
    {
        // Screens are 1 based but the loader's images are 0 based: screen 3 reads getImages(2),
        // and screen 0 or a screen past the count gives null.
        return (loader != null && screenId >= 1 && screenId <= imageCount) ? loader.getImages(screenId - 1) : null;
    }

    public String getSlideTitle(int index)
    {
        String title = (loader != null && index >= 0 && index < imageCount) ? loader.getTitle(index) : null;
        // A missing or blank title falls back to the default title numbered from 1, so index 0
        // becomes slide 1.
        return (title == null || title.trim().length() == 0)
            ? i18n.getString(StringsProperties.POWERPOINTIMPORT_DEFAULTSLIDETITLE, Integer.valueOf(index + 1)) : title;
    }

    public String getSlideNotes(int screenId)
    {
        List<String> lines = loader == null ? null : loader.getSlideNotes(screenId);
        if (lines == null || lines.isEmpty())
            return null;
        StringBuilder b = new StringBuilder();
        // Lines are joined by single newlines with none at the end, so two lines a and b give a, a
        // newline, then b; a null or empty list gives null.
        for (String line : lines)
        {
            if (b.length() > 0)
                b.append('\n');
            b.append(line);
        }
        return b.toString();
    }

    public String getSlideAltText(int screenId)
    {
        return loader == null ? null : loader.getSlideAltText(screenId);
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
     * Ends a conversion in progress and deletes the slide images; the office keeps running
     * for the next import.
     */
    public void dispose()
    {
        StarOfficeInformation.instance().setRunning(false);
        if (loader != null)
            loader.endConversion();
        deleteTempFolder();
    }

    private void deleteTempFolder()
    {
        if (tempFolder == null)
            return;
        // Only files directly in the folder are deleted; listFiles may return null, which the loop
        // checks.
        File[] files = tempFolder.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
            files[i].delete();
        tempFolder.delete();
        tempFolder = null;
    }

    /**
     * The whiteboard shuts down: the office is stopped.
     */
    public void onShutdown()
    {
        try
        {
            dispose();
            // Unlike dispose, this also releases the shared loader; any exception is logged so
            // that shutdown continues.
            StarOfficeInformation.instance().disposeLoader();
        }
        catch (Exception e)
        {
            LogSupport.exception(this, "onShutdown", e, true);
        }
    }
}
