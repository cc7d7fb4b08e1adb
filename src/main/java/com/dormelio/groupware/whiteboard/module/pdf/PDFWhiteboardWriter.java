package com.dormelio.groupware.whiteboard.module.pdf;

import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.module.ImageSaveProcessor;
import com.dormelio.groupware.whiteboard.module.SaveProcessor;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * Writes whiteboard screens to a PDF file, one page per screen, each page the size of its
 * screen (one point per screen pixel) showing the screen as drawn.
 */
public class PDFWhiteboardWriter
{
    private final String fileName;
    private String title = null;
    private PDDocument document = null;
    private volatile boolean canceled = false;

    /**
     * @param fileName the PDF file to write
     */
    public PDFWhiteboardWriter(String fileName)
    {
        this.fileName = fileName;
    }

    /**
     * @param title the document title written in the document information
     */
    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * Draws the screens into the document and saves it.
     * @param screens  the selected screens
     * @param depth    how many levels of sub-screens are included
     * @param progress advanced once a page, or null
     * @throws IOException if the file cannot be written or the writing was ended
     */
    public void writePdf(ScreenModel[] screens, int depth, ProgressUpdate progress) throws IOException
    {
        List<ScreenModel> pages = SaveProcessor.flattenScreens(screens, depth);
        if (pages.isEmpty())
            throw new IOException("No screens to write");
        if (progress != null)
            progress.setMaximum(pages.size());

        document = new PDDocument();
        if (title != null)
            document.getDocumentInformation().setTitle(title);

        for (int i = 0; i < pages.size(); i++)
        {
            if (canceled)
                throw new IOException("Canceled");
            ScreenModel screen = pages.get(i);
            Dimension size = screen.getScreenSize();
            BufferedImage image = ImageSaveProcessor.renderScreen(screen, null);

            PDPage page = new PDPage(new PDRectangle(image.getWidth(), image.getHeight()));
            document.addPage(page);
            PDImageXObject xobject = LosslessFactory.createFromImage(document, image);
            PDPageContentStream content = new PDPageContentStream(document, page);
            try
            {
                content.drawImage(xobject, 0, 0, image.getWidth(), image.getHeight());
            }
            finally
            {
                content.close();
            }
            if (progress != null)
                progress.setValue(i + 1);
        }
        document.save(new File(fileName));
    }

    /**
     * Releases the document; the file stays as written.
     */
    public void closePDF()
    {
        if (document != null)
        {
            try
            {
                document.close();
            }
            catch (IOException e)
            {
                // nothing is left to release
            }
            document = null;
        }
    }

    /**
     * Ends a writePdf in progress before its next page.
     */
    public void endOperation()
    {
        canceled = true;
    }
}
