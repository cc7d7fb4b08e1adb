package com.dormelio.groupware.whiteboard.module.presentations;

import java.awt.Rectangle;

/**
 * An image of an imported slide: its encoded bytes, their media type, its name and the area
 * of the screen it covers.
 */
public class PresentationImage
{
    private final String imageName;
    private final String mimeType;
    private byte[] imageData;
    private final Rectangle area;

    public PresentationImage(String imageName, String mimeType, byte[] imageData, Rectangle area)
    {
        this.imageName = imageName;
        this.mimeType = mimeType;
        this.imageData = imageData;
        this.area = area;
    }

    public String getImageName()
    {
        return imageName;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public byte[] getImageData()
    {
        return imageData;
    }

    public Rectangle getArea()
    {
        return area;
    }

    /**
     * Drops the image bytes.
     */
    public void dispose()
    {
        imageData = null;
    }
}
