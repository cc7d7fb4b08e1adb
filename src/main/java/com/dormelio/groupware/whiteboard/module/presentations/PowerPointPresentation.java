package com.dormelio.groupware.whiteboard.module.presentations;

import com.dormelio.groupware.whiteboard.WhiteboardDebug;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class holds the data from an imported PowerPoint/OpenOffice file. It includes a list of the
 * title and optional presenter notes as well as images for each slide in the file. This is a
 * facade on the PresentationSlide class.
 */
public class PowerPointPresentation {
    /** Minimum number of title characters. */
    public static final int MIN_TITLE_CHARS = 5;

    /**
     * Slot N-1 holds slide number N. It stays null until processing runs and for any number the
     * metadata map lacks.
     */
    private PresentationSlide[] slides = null;
    private I18n i18n = I18n.create(this);

    /** Count of the slides in this Presentation Document, or a negative status */
    int slideCount = 0;

    /**
     * The main document processing method. This method creates PresentationSlides and has them
     * process their part of the work.
     * 
     * @param pptTemporaryDirectoryName The directory the presentation meta data is extracted from.
     * @param progress used to report the progress of the pre-processing task.
     * @param slideType The type of slides being processed.
     * @param loadWidth The width this presentation will be translated to.
     * @param loadHeight The height this presentation will be translated to.
     */
    public void processPresentationSlides(String pptTemporaryDirectoryName, int slideType,
            PowerPointImport.PowerPointLoadDialog progress, int loadWidth, int loadHeight) {

        long t0 = System.currentTimeMillis();

        if (progress != null) {
            progress.setString(i18n.getString(StringsProperties.POWERPOINTIMPORT_LOADING));
        }

        // Get the Meta Data from the temporary directory
        PowerPointMetaData metaData = new PowerPointMetaData();
        metaData.extractMetaData(pptTemporaryDirectoryName);

        slideCount = metaData.getSlideCount();
        // A count below 1 is a status from the metadata. slides stays null, so the getters return
        // null or the placeholder title.
        if (slideCount < 1) {
            LogSupport.message(this, "processPresentationSlides", 
                    "Status from meta data: " + slideCount);
            return;
        }

        initProgress(progress, slideCount);

        slides = new PresentationSlide[slideCount];
        int outputImageCount = 0;
        // All three maps are keyed by the 1-based slide number.
        Map<Integer, List<String>> slideCommentMap = metaData.getNotesDataMap();
        Map<Integer, PowerPointMetaData.MetaDataEntry> metaMap = metaData.getMetaDataMap();
        Map<Integer, String> altTextMap = metaData.getAltTextMap();

        // Process each slide
        for (Integer slideNo : metaMap.keySet()) {
            PresentationSlide slide = new PresentationSlide(slideNo,
                    metaMap.get(slideNo).getFlag(),
                    validateTitle(metaMap.get(slideNo).getTitle(),
                            slideNo),
                    pptTemporaryDirectoryName, slideType,
                    loadWidth, loadHeight, progress,
                    getFileEntryFactory(slideType));

            if (progress != null) {
                progress.checkCancelled();

                progress.setString(i18n.getString(StringsProperties.POWERPOINTIMPORT_PROCESSINGSLIDE,
                        slideNo, slides.length, metaMap.get(slideNo).getTitle()));
                // The value is the slide number, within the 0..slideCount range set by initProgress.
                progress.setValue(slideNo.intValue());
            }

            slide.processSlide(progress);
            slide.setPresenterNotes(slideCommentMap.get(slideNo));
            slide.setAltText(altTextMap.get(slideNo));
            outputImageCount += slide.getOutputImageCount();

            // A slide number above slideCount would throw ArrayIndexOutOfBoundsException here.
            slides[slideNo.intValue() - 1] = slide;
        }

        // One past the maximum marks the work as finished.
        if (progress != null) {
            progress.setValue(slides.length + 1); // go beyond end of list, ie finished
        }

        // Zero images across all slides turns slideCount into status -6. A negative total disposes
        // every processed slide.
        if (outputImageCount == 0) {
            slideCount = -6;
            LogSupport.message(this, "<init>", "ERROR: All slide images are missing");
        } else if (outputImageCount < 0) {
            dispose();
        }

        if (WhiteboardDebug.POWERPOINT.show()) {
            LogSupport.message(this, "<init>", 
                    "Elapsed time: " + (System.currentTimeMillis() - t0) / 1000.0);
        }
    }

    /** Set initial values for the progress dialog */
    private void initProgress(PowerPointImport.PowerPointLoadDialog progress, int slideCount) {
        if (progress != null) {
            progress.setMinimum(0);
            progress.setMaximum(slideCount);
        }
    }

    private String validateTitle(String title, int index) {
        title = trimTitle(title);
        // A title that trims to "" is replaced by the localized default carrying the slide number.
        return "".equals(title) ? i18n.getString(
                StringsProperties.POWERPOINTIMPORT_DEFAULTSLIDETITLE, index) : title;
    }

    private FileEntry.Factory getFileEntryFactory(int slideType) {
        // Slide type 1 gets the plain factory with no sharing. Other types share identical images
        // between slides. It is sized from slideCount, which is set before this is called.
        return (slideType == 1) ? new FileEntry.Factory()
                : new CommonBackgroundFactory(slideCount);
    }

    /**
     * Return the processed slide images, ready for loading into the whiteboard. Call this after the
     * processing has completed.
     * 
     * @param index 1-based index of slide to return. Use slide number.
     * @return array of converted images for the given slide, or null if the index is out of range.
     */
    public PresentationImage[] getImages(int index) {
        // Index is 1-based, like getSlideNotes and getSlideAltText.
        PresentationSlide slide = slideAt(index);
        return (slide != null) ? slide.getOutputImages() : null;
    }

    /** Get the number of slides, or a negative status. */
    public int getSlideCount() {
        return slideCount;
    }

    /** Get the slide title */
    public String getSlideTitle(int slideIdx) {
        // Unlike the other getters this index is 0-based. A missing slide gives the " ****** "
        // placeholder.
        return (slides != null && slideIdx >= 0 && slideIdx < slides.length && slides[slideIdx] 
                != null) ? slides[slideIdx].getSlideTitle() : " ****** ";
    }

    /** Get the presenter notes */
    public List<String> getSlideNotes(int slideIdx) {
        PresentationSlide slide = slideAt(slideIdx);
        return (slide != null) ? slide.getPresenterNotes() : null;
    }

    /** Get the slide alt text */
    public String getSlideAltText(int slideIdx) {
        PresentationSlide slide = slideAt(slideIdx);
        return (slide != null) ? slide.getAltText() : null;
    }

    /** The slide with the given 1-based number, or null when out of range or not processed. */
    private PresentationSlide slideAt(int slideNo) {
        return (slides != null && slideNo >= 1 && slideNo <= slides.length) ? slides[slideNo - 1] : null;
    }

    /**
     * Dispose of any non-GC resources. Call this when done viewing the translation results.
     */
    public void dispose() {
        if (slides != null) {
            for (int i = 0; i < slides.length; i++) {
                if (slides[i] != null) {
                    slides[i].dispose();
                }
            }
        }
    }

    /** Collapse runs of whitespace to a single space and drop ignorable characters */
    private String trimTitle(String title) {
        // Example: "A \t\n B" becomes "A B". Leading or trailing whitespace leaves one space.
        StringBuffer tbuf = new StringBuffer(title.length());
        boolean lastWhite = false;
        for (int i = 0; i < title.length(); i++) {
            char ch = title.charAt(i);
            if (Character.isWhitespace(ch)) {
                if (!lastWhite) {
                    tbuf.append(' ');
                    lastWhite = true;
                }
            } else if (!Character.isIdentifierIgnorable(ch)) {
                tbuf.append(ch);
                lastWhite = false;
            }
        }
        return tbuf.toString();
    }

    /**
     * This factory returns an existing file entry when a new image is identical to one made before,
     * such as a background image shared by several slides. Images are compared by length and then
     * by checksum. This factory is used for slide types other than 1.
     */
    static class CommonBackgroundFactory extends FileEntry.Factory {
        private ArrayList list = null;

        CommonBackgroundFactory(int nSlides) {
            // Initial capacity only, since the list grows as needed.
            list = new ArrayList(nSlides*2);
        }

        FileEntry make(int slideIndex, String containingDirectory, String prefix,
                String mimeType, PowerPointImport.PowerPointLoadDialog progress) {
            @SuppressWarnings("unused")
            String extension = mimeType.equals("image/png") ? ".png" : ".jpg";
            FileEntry fe = super.make(slideIndex, containingDirectory, prefix, mimeType, progress);
            // Empty entries are never compared. They go straight into the list.
            if (!fe.isEmpty()) {
                // it's not empty, so look for identical image files

                Long crc = null;
                for (Iterator it = list.iterator(); it.hasNext();) {
                    // this will catch identical background files
                    FileEntry fe2 = (FileEntry) it.next();
                    // Lengths are compared first. A checksum is read only on a length match, and
                    // the new file's checksum at most once, after which its data is released.
                    if (fe2.fileLength == fe.fileLength) {
                        // files same length. Get checksums to compare
                        // images

                        if (crc == null) {
                            // file length compare passed - get for new
                            // file
                            crc = fe.getEncodingChecksum();
                            fe.forgetData();
                        }

                        // If the older entry's data was not in memory before its checksum was
                        // read, it is released again so the comparison leaves no extra images
                        // loaded.
                        boolean wasRead2 = fe2.isDataRead();
                        Long crc2 = fe2.getEncodingChecksum();

                        if (!wasRead2) {
                            fe2.forgetData(); // toss now if was tossed
                            // before
                        }

                        // On a match the new entry is disposed and the old one gains a reference.
                        // The new entry is not added to the list.
                        if (crc2.equals(crc)) {
                            // files are the same
                            fe.dispose(); // make sure images are NOT
                            // kept in memory
                            fe2.addRef();

                            return fe2; // send the OLD file
                        }
                    }
                }
            }
            // Only entries with no match are kept for later comparisons.
            list.add(fe);
            return fe;
        }
    }
}
