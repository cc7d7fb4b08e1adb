package com.dormelio.converters;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.icepdf.core.exceptions.PDFException;
import org.icepdf.core.exceptions.PDFSecurityException;
import org.icepdf.core.pobjects.Document;
import org.icepdf.core.pobjects.PDimension;

/**
 * convert a PDF to bounded page images
 */
class PDFConversionEngine extends ConversionEngine {
    /** version of this conversion engine */
    private String version = "0.2";

    /**
     * A fixed list; unlike the office engine this needs no installation check.
     */
    protected static final String[] PDF_SUFFIXES = { ".pdf" };

    /**
     * Creates a converter engine that handles PDF files.
     */
    PDFConversionEngine() {
        super();
        suffixes = PDFConversionEngine.PDF_SUFFIXES;
    }

    /**
     * factory method used to retrieve a conversion engine of this type.
     *
     * @return ConversionEngine
     */
    public ConversionEngine engineFactory(File inputFile, String outputFolder, String baseName,
        long splitPageLimit, int maximageWidth, int maximageHeight, boolean debugFiles) throws Exception {
        // this returns an initialized instance of this conversion engine.
        PDFConversionEngine engine = new PDFConversionEngine();
        engine.init(inputFile, outputFolder, baseName, splitPageLimit, maximageWidth, maximageHeight, debugFiles);
        return engine;
    }

    /**
     * Method used to return version information for this conversion engine.
     *
     * @return String
     */
    public String getVersion() {
        return "PDF Conversion Engine: " + version;
    }

    /**
     * No PDF specific options
     */
    public int processArguments(String arg, String[] args, int index) {
        return -1;
    }

    /**
     * Renders each page of the PDF with ICEpdf into an image and writes the result as a WBD file.
     */
    public void runICEpdf() throws IOException {
        boolean cancelled = false;
        float pageWidth = 0, pageHeight = 0;
        // Reset so that an interrupt left over from an earlier run does not stop this one.
        interrupted = false;

        // load up the document
        Document document = new Document();
        // Every load failure becomes an IOException carrying the cause text, so callers handle a
        // single exception type.
        try {
            document.setFile(inputFile.getPath());
        } catch (PDFException ex) {
            throw new IOException("Error parsing PDF document " + ex);
        } catch (PDFSecurityException ex) {
            throw new IOException("Error encryption not supported " + ex);
        } catch (FileNotFoundException ex) {
            throw new IOException("Error file not found " + ex);
        } catch (IOException ex) {
            throw new IOException("Error handling PDF document " + ex);
        }

        int pageCount, count;
        pageCount = document.getNumberOfPages();
        count = 0;

        BulkConverter.log(3, "page count; " + pageCount + "; " + inputFile.getPath()); //$NON-NLS-2$
        // The loop stops between pages once interrupted. Pages already added still go into the WBD
        // file.
        try {
        for (int i = 0; i < pageCount; i++) {
            if (cancelled || interrupted) {
                break;
            }
            count++;
            BulkConverter.log(3, "parse page; " + count + "; " + inputFile.getPath()); //$NON-NLS-2$

            // get the size of the incoming PDF so we can figure out the best way to
            // handle coordinate systems
            PDimension dimension = document.getPageDimension(i, 0.0f);

            pageWidth = (float) dimension.getWidth();
            pageHeight = (float) dimension.getHeight();

            float width, height;
            width = pageWidth;
            height = pageHeight;

            // Pages are only scaled down, never up, and the smaller ratio keeps the aspect.
            // Example: a 612x792 page with a 800x600 maximum gets scale 600/792 ≈ 0.758, giving
            // about 464x600.
            if (maxWidth > 0 && width > maxWidth) {
                width = maxWidth;
            }
            if (maxHeight > 0 && height > maxHeight) {
                height = maxHeight;
            }

            // zoom to fit screen
            float scale = 1.0f;
            if ((width < pageWidth) || (height < pageHeight)) {
                float scaleX = width / pageWidth;
                float scaleY = height / pageHeight;
                scale = (scaleX < scaleY) ? scaleX : scaleY;
            }

            BufferedImage img = null;
            try {
                img = (BufferedImage) document.getPageImage(i, 1, 2, 0f, scale);
            } catch (InterruptedException ex) {
                interrupted = true;
            }

            // Checked after rendering, so the page just rendered is still written.
            interrupted |= Thread.currentThread().isInterrupted();
            if (img != null) {
                byte[] encoding = null;
                String suffix = null;
                // The format code picks the encoder and the matching suffix. Any other code aborts
                // the conversion.
                switch (imageFormat) {
                    case 0:
                        encoding = createJPEGImage(img, 85);
                        suffix = ".jpg";
                        break;
                    case 1:
                        encoding = createImage(img, "gif");
                        suffix = ".gif";
                        break;
                    case 2:
                        encoding = createPNGImage(img, 9);
                        suffix = ".png";
                        break;
                    default:
                        throw new RuntimeException("Unknown conversion type: " + imageFormat);
                }

                // Debug copies go to outputFolder as input name, page number and suffix, for
                // example slides.pdf.3.png.
                if (debugFiles) {
                    FileOutputStream out = new FileOutputStream(new File(outputFolder,
                        inputFile.getName() + "." + count + suffix));
                    try {
                        out.write(encoding);
                    } finally {
                        out.close();
                    }
                }

                // The page size is the rendered image size, not the PDF size, so entries match the
                // scaled pixels.
                PageEntry pageEntry = new PageEntry("Screen " + count, img.getWidth(), img.getHeight(), true);
                // A page without an encoding is dropped rather than added empty.
                if (encoding != null) {
                    addPageEntry(pageEntry);

                    ImageEntry imageEntry = new ImageEntry(encoding, inputFile.getName() + "." + count + suffix,
                        img.getWidth(), img.getHeight());
                    pageEntry.addImageEntry(imageEntry);
                }

                // help the gc, remove the bufferedimage
                encoding = null;
                img.flush();

            }
        }
        } finally {
        // clean up resources i.e. annotations, fonts, etc.
        document.dispose();
        }

        // handle the wbd output
        createWBDFile(pageEntryList, baseName, inputFile.getPath());
    }

    /**
     * Converts the input PDF file.
     */
    public void run() throws IOException {
        runICEpdf();
    }

}
