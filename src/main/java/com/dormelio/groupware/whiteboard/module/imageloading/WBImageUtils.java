package com.dormelio.groupware.whiteboard.module.imageloading;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Image helpers of the palette builder.
 */
public class WBImageUtils
{
    private WBImageUtils()
    {
    }

    /**
     * Cuts an area out of an image given as ARGB pixels, row by row; the image is as wide as
     * the area's right edge (area.x + area.width).
     * @param pixels the image's pixels
     * @param area   the area to keep
     * @return an image of the area
     */
    public static Image clipImage(int[] pixels, Rectangle area)
    {
        int scan = area.x + area.width;
        BufferedImage image = new BufferedImage(Math.max(1, area.width), Math.max(1, area.height),
            BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, area.width, area.height, pixels, area.y * scan + area.x, scan);
        return image;
    }
}
