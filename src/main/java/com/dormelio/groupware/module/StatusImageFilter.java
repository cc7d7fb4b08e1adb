/*
 * Paints a fixed rectangle of each image in one tag color while the image passes down a filter
 * chain. Both setPixels variants end in the int version. Byte pixels are first expanded to RGB
 * ints through their color model. Int pixels not already in default RGB are converted in place.
 * Pixels inside the status rectangle are then overwritten with the tag, and the block is forwarded
 * in default RGB.
 */
package com.dormelio.groupware.module;

import com.dormelio.util.image.ChainableImageFilter;
import com.dormelio.util.log.LogSupport;

import java.awt.Rectangle;
import java.awt.image.ColorModel;

public class StatusImageFilter extends ChainableImageFilter
{
	Rectangle status;
	int tag;

    static ColorModel dftModel = ColorModel.getRGBdefault();

	public StatusImageFilter(int tagColor, int x, int y, int w, int h)
	{
		status = new Rectangle(x, y, w, h);
		tag = tagColor;
	}

    // All pixels are passed on in the default RGB color model.

	public void setColorModel(ColorModel cm)
	{
        consumer.setColorModel(dftModel);
	}

	public void setPixels(int x, int y, int w, int h, ColorModel m,
		int[] pixels, int off, int scansize)
	{
		Rectangle rect = new Rectangle(x, y, w, h);

        // Only the w pixels of each scan line from off are converted, in the caller's array; a
        // pixel that fails to decode becomes 0.
        if (!m.equals(dftModel)) {
            for (int row = 0; row < h; row++) {
            int start = off + row * scansize;
            int lim = start + w;
            for (int i = start; i < lim; i++) {
                try {
                    pixels[i] = m.getRGB(pixels[i]);
                } catch (Throwable ex) {
                    LogSupport.exception(this, "setPixels", ex, true,
                        "Error decoding pixel value " + pixels[i]);
                    pixels[i] = 0;
                }
            }
            }
        }

		if(rect.intersects(status))
		{
			Rectangle region = rect.intersection(status);
			int xlim = region.x + region.width;
			int ylim = region.y + region.height;

			for(int px = region.x; px < xlim; px++)
			{
				for(int py = region.y; py < ylim; py++)
				{
					// Maps image coordinates to the buffer index: with off 0, scansize 10 and the
					// block at x 0, y 0, pixel (3, 2) is at 2 * 10 + 3 = 23.
					int loc = off + (py - y) * scansize + px - x;

					if((loc < 0) || (loc >= pixels.length))
					{
						LogSupport.error(this, "setPixels", "Index out of range: " + loc +
							" length=" + pixels.length);
					}

					pixels[loc] = tag;
				}
			}
		}

        consumer.setPixels(x, y, w, h, dftModel, pixels, off, scansize);
	}

	public void setPixels(int x, int y, int w, int h, ColorModel m,
		byte[] pixels, int off, int scansize)
	{
        int[] rgb = new int[pixels.length];

        for (int i = off; i < rgb.length; i++) {
            int pix = pixels[i] & 0xff;
            try {
                rgb[i] = m.getRGB(pix);
            } catch (Throwable ex) {
                LogSupport.exception(this, "setPixels", ex, true,
                    "Error decoding pixel value " + pix);
                rgb[i] = 0;
            }
        }

        // Because rgb is passed with dftModel, the int version skips its conversion loop.
        setPixels(x, y, w, h, dftModel, rgb, off, scansize);
	}
}
