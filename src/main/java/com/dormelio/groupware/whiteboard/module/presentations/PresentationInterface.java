package com.dormelio.groupware.whiteboard.module.presentations;

import com.dormelio.groupware.whiteboard.ShutdownListener;
import com.dormelio.groupware.whiteboard.WhiteboardContext;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * A presentation importer. It is also the file filter of its presentation files in the
 * open dialog: a file chosen with it is imported by {@link #importFromFile}, after which
 * its slides are read by screen number (1 based; the title by 0-based index).
 */
public interface PresentationInterface extends ShutdownListener
{
    /**
     * @return true if the importer reads the file
     */
    public boolean accept(File f);

    public String getDescription();

    /**
     * Adds the importer as a filter of the chooser.
     */
    public void addChoosableFileFilter(JFileChooser chooser);

    /**
     * Converts the presentation to slide images of the given size.
     */
    public void importFromFile(File file, WhiteboardContext context, int width, int height) throws Exception;

    /**
     * @return the number of screens the import gave, 0 if it failed
     */
    public int screenCount(int slideType);

    /**
     * @return the slide quality asked for (PresentationImport.FASTER, BETTER or BEST)
     */
    public int getDesiredSlideType();

    /**
     * @return the images of a screen (1 based), or null
     */
    public PresentationImage[] getScreenImages(int screenId, int slideType);

    /**
     * @return the title of a slide (0-based index)
     */
    public String getSlideTitle(int index);

    /**
     * @return the presenter's notes of a screen (1 based), or null
     */
    public String getSlideNotes(int screenId);

    /**
     * @return the text on a screen (1 based), or null
     */
    public String getSlideAltText(int screenId);

    /**
     * @return true if the presenter's notes go into the screens
     */
    public boolean isNotesIncluded();

    /**
     * @return why the last import gave no screens
     */
    public String getFailReason();

    /**
     * Releases what the last import holds.
     */
    public void dispose();
}
