package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.whiteboard.module.presentations.PresentationImage;
import com.dormelio.util.I18n;

import java.io.File;
import java.util.List;

import javax.swing.JProgressBar;

/**
 * What the whiteboard asks of the office loader (presentations.loader.StarOfficeLoader),
 * which StarOfficeInformation loads through its own class loader next to the office jars.
 */
public interface StarOfficeLoaderInterface
{
    /**
     * Must run before connect.
     */
    void initialize(String host, String port, String starOfficeProgramPath, I18n i18n);

    boolean connect(StarOfficeInformation starOfficeInformation, JProgressBar progress);

    boolean isConnected();

    void stopStarOffice();

    boolean convertFile(StarOfficeInformation starOfficeInformation, File source,
        File destinationFolder, JProgressBar progress, int screenWidth, int screenHeight,
        boolean forceWidth, boolean forceHeight, int fileIndex, int fileTotal, int slideType)
        throws Exception;

    PresentationImage[] getImages(int slideIndex);

    String getTitle(int slideIndex);

    List<String> getSlideNotes(int slideIndex);

    String getSlideAltText(int slideIndex);

    int getImageCount();

    void endConversion();
}
