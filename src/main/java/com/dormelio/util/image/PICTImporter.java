package com.dormelio.util.image;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;

/**
 * Converts Macintosh PICT pictures. No decoder of PICT is at hand on this
 * platform (javax.imageio has none), so PICT is reported as unsupported and
 * a conversion fails with an IOException.
 */
public class PICTImporter
{
	private PICTImporter()
	{
	}

	/**
	 * @return true if the mime type is PICT's
	 */
	public static boolean isPICT(String mimeType)
	{
		String mime = ImageMimeUtilities.getRawImageMimeType(mimeType);
		return "image/pict".equals(mime) || "image/x-pict".equals(mime) ||
			"image/x-macpict".equals(mime);
	}

	/**
	 * @return true if PICT pictures can be converted here
	 */
	public static boolean isSupported()
	{
		for (String mime : javax.imageio.ImageIO.getReaderMIMETypes())
			if (isPICT(mime))
				return true;
		return false;
	}

	/**
	 * Converts a PICT picture to an image.
	 * @param in the picture
	 * @param skipHeader true if the stream starts with PICT's 512-byte file
	 * header
	 * @return the image
	 */
	public static Image convertPICT(InputStream in, boolean skipHeader) throws IOException
	{
		if (!isSupported())
			throw new IOException("PICT pictures are not supported on this platform");
		if (skipHeader && in.skip(512) != 512)
			throw new IOException("PICT header missing");
		Image image = javax.imageio.ImageIO.read(in);
		if (image == null)
			throw new IOException("Not a PICT picture");
		return image;
	}
}
