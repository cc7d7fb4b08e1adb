/*
 * Holds one exported slide. The constructor only records its number, flag, title, folder, quality
 * and screen size, and processSlide reads the image later, so getOutputImages returns an empty
 * array until then. Notes and text are attached afterwards through the setters, and dispose frees
 * the image bytes and the file entry, leaving the slide with no images again.
 */
package com.dormelio.groupware.whiteboard.module.presentations;

import java.awt.Rectangle;
import java.util.List;

/**
 * A slide of a PowerPoint export: its title, notes and text, and its image, read from the
 * export folder (Slide1.png ...) and placed on the whole screen.
 */
public class PresentationSlide
{
    private final int slideNo;
    private final int flag;
    private final String title;
    private final String directory;
    private final int slideType;
    private final int width;
    private final int height;
    private final FileEntry.Factory factory;
    /**
     * Kept so dispose can release it; null before processSlide and after dispose.
     */
    private FileEntry entry = null;
    /**
     * Empty rather than null, so the count and dispose work before any image is read.
     */
    private PresentationImage[] images = new PresentationImage[0];
    private List<String> presenterNotes = null;
    private String altText = null;

    public PresentationSlide(int slideNo, int flag, String title, String directory, int slideType,
        int width, int height, PowerPointImport.PowerPointLoadDialog progress, FileEntry.Factory factory)
    {
        this.slideNo = slideNo;
        this.flag = flag;
        this.title = title;
        this.directory = directory;
        this.slideType = slideType;
        this.width = width;
        this.height = height;
        this.factory = factory;
    }

    /**
     * Reads the slide's image.
     */
    public void processSlide(PowerPointImport.PowerPointLoadDialog progress)
    {
        // For example, BETTER with FORCE_PNG off asks for image/jpeg, while BEST always asks for
        // image/png.
        String mimeType = (PresentationImport.FORCE_PNG || slideType == PresentationImport.BEST) ? "image/png" : "image/jpeg";
        entry = factory.make(slideNo, directory, "Slide", mimeType, progress);
        if (entry.isEmpty())
        {
            images = new PresentationImage[0];
            return;
        }
        // The image takes the entry's own media type and file name, and spans the whole screen
        // from 0,0.
        images = new PresentationImage[] {new PresentationImage(entry.getFile().getName(), entry.getMimeType(),
            entry.getData(), new Rectangle(0, 0, width, height))};
    }

    public PresentationImage[] getOutputImages()
    {
        return images;
    }

    public int getOutputImageCount()
    {
        return images.length;
    }

    public String getSlideTitle()
    {
        return title;
    }

    public int getFlag()
    {
        return flag;
    }

    public void setPresenterNotes(List<String> presenterNotes)
    {
        this.presenterNotes = presenterNotes;
    }

    public List<String> getPresenterNotes()
    {
        return presenterNotes;
    }

    public void setAltText(String altText)
    {
        this.altText = altText;
    }

    public String getAltText()
    {
        return altText;
    }

    public void dispose()
    {
        for (PresentationImage image : images)
            image.dispose();
        images = new PresentationImage[0];
        if (entry != null)
            entry.dispose();
        entry = null;
    }
}
