package com.dormelio.groupware.whiteboard.module.imageloading;

import java.awt.Image;
import java.io.File;

import javax.swing.ImageIcon;

/**
 * An image of a palette: its bytes and file name (the name inside the palette), the palette
 * file and URL it came from, the text shown for it and, once decoded, its image and a
 * scaled icon.
 */
public class ImageData implements Cloneable
{
    private byte[] imageBytes;
    private String pathname;
    private String sourceFile;
    private String url;
    private Image image;
    private String toolTipString = null;
    private ImageIcon imageIcon = null;
    private int iconWidth = -1;
    private int iconHeight = -1;

    /**
     * @param imageBytes the image file's bytes
     * @param pathname   the image's file name inside the palette
     * @param sourceFile the palette (or image) file it was read from
     * @param url        the URL or resource path of that file
     * @param image      the decoded image, or null to decode it when needed
     */
    public ImageData(byte[] imageBytes, String pathname, String sourceFile, String url, Image image)
    {
        this.imageBytes = imageBytes;
        this.pathname = pathname;
        this.sourceFile = sourceFile;
        this.url = url;
        this.image = image;
    }

    public byte[] getImageBytes()
    {
        return imageBytes;
    }

    public String getPathname()
    {
        return pathname;
    }

    public String getSourceFile()
    {
        return sourceFile;
    }

    public String getURL()
    {
        return url;
    }

    /**
     * @return the image's file name with its extension
     */
    public String getSuffixedFileName()
    {
        return new File(pathname).getName();
    }

    /**
     * @return the image's file name without its extension
     */
    public String getName()
    {
        String name = getSuffixedFileName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public String getMimeType()
    {
        String name = pathname.toLowerCase();
        if (name.endsWith(".gif"))
            return "image/gif";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg"))
            return "image/jpeg";
        if (name.endsWith(".bmp"))
            return "image/bmp";
        return "image/png";
    }

    public String getToolTipString()
    {
        return toolTipString;
    }

    public void setToolTipString(String toolTipString)
    {
        this.toolTipString = toolTipString;
    }

    /**
     * @return the image, decoded from the bytes on first use
     */
    public synchronized Image getImage()
    {
        if (image == null && imageBytes != null)
            image = new ImageIcon(imageBytes).getImage();
        return image;
    }

    public int getWidth()
    {
        Image img = getImage();
        return img == null ? 0 : img.getWidth(null);
    }

    public int getHeight()
    {
        Image img = getImage();
        return img == null ? 0 : img.getHeight(null);
    }

    public synchronized boolean isImageIconSet()
    {
        return imageIcon != null;
    }

    /**
     * @return the image as an icon that fits in the size (never enlarged); the icon is kept
     *         for the next call with the same size
     */
    public synchronized ImageIcon getImageIcon(int width, int height)
    {
        if (imageIcon != null && iconWidth == width && iconHeight == height)
            return imageIcon;
        Image img = getImage();
        if (img == null)
            return null;
        int w = Math.max(1, img.getWidth(null));
        int h = Math.max(1, img.getHeight(null));
        double scale = Math.min(1.0, Math.min((double)width / w, (double)height / h));
        Image scaled = scale < 1.0
            ? img.getScaledInstance(Math.max(1, (int)(w * scale)), Math.max(1, (int)(h * scale)), Image.SCALE_SMOOTH)
            : img;
        imageIcon = new ImageIcon(scaled);
        iconWidth = width;
        iconHeight = height;
        return imageIcon;
    }

    /**
     * Frees the decoded image and icon; the bytes stay.
     */
    public synchronized void flushImageData()
    {
        if (image != null)
            image.flush();
        image = null;
        if (imageIcon != null)
            imageIcon.getImage().flush();
        imageIcon = null;
    }

    public Object clone() throws CloneNotSupportedException
    {
        ImageData copy = (ImageData)super.clone();
        copy.image = null;
        copy.imageIcon = null;
        return copy;
    }

    public String toString()
    {
        return "ImageData[" + pathname + " from " + sourceFile + "]";
    }
}
