package com.dormelio.util.image;

import com.dormelio.platform.Platform;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells which images the program can show: PNG, JPEG, GIF and BMP.
 */
public class ImageMimeUtilities
{
	private ImageMimeUtilities()
	{
	}

	/**
	 * @return the mime type without parameters, in lower case, with the
	 * names some programs use for JPEG and PNG mapped to the standard ones
	 */
	public static String getRawImageMimeType(String mimeType)
	{
		if (mimeType == null)
			return null;
		String mime = mimeType;
		int semicolon = mime.indexOf(';');
		if (semicolon >= 0)
			mime = mime.substring(0, semicolon);
		mime = mime.trim().toLowerCase();
		if (mime.equals("image/jpg") || mime.equals("image/pjpeg"))
			return "image/jpeg";
		if (mime.equals("image/x-png"))
			return "image/png";
		if (mime.equals("image/x-bmp"))
			return "image/bmp";
		return mime;
	}

	/**
	 * @return true if images of the mime type can be decoded
	 */
	public static boolean isValidImageMimeType(String mimeType)
	{
		if (mimeType == null)
			return false;
		String mime = getRawImageMimeType(mimeType);
		for (String reader : javax.imageio.ImageIO.getReaderMIMETypes())
			if (mime.equals(getRawImageMimeType(reader)))
				return true;
		return false;
	}

	/**
	 * @return true if the file's name gives an image type that can be decoded
	 */
	public static boolean isValidImageMimeFile(File file)
	{
		return file != null && isValidImageMimeType(Platform.getMimeType(file.getName()));
	}

	/**
	 * @return true if the mime type is one of the common image types
	 */
	public static boolean isCommonImageType(String mimeType)
	{
		if (mimeType == null)
			return false;
		String mime = getRawImageMimeType(mimeType);
		return mime.equals("image/png") || mime.equals("image/jpeg") ||
			mime.equals("image/gif") || mime.equals("image/bmp");
	}

	/**
	 * @return true if the file's content starts as a common image does
	 */
	public static boolean isCommonImageFile(File file)
	{
		byte[] head = new byte[8];
		int read = 0;
		InputStream in = null;
		try
		{
			in = new FileInputStream(file);
			while (read < head.length)
			{
				int n = in.read(head, read, head.length - read);
				if (n < 0)
					break;
				read += n;
			}
		}
		catch (IOException ex)
		{
			return false;
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException ignored)
				{
				}
			}
		}
		if (read >= 8 && (head[0] & 0xFF) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G')
			return true;
		if (read >= 3 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8 && (head[2] & 0xFF) == 0xFF)
			return true;
		if (read >= 6 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8')
			return true;
		return read >= 2 && head[0] == 'B' && head[1] == 'M';
	}
}
