package com.dormelio.groupware.whiteboard.xml;

import org.jdom.Text;

/**
 * The bytes of an image as element text, in hex. The hex text is made only
 * when the document is written out.
 */
public class DeferredImageContent extends Text
{
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private final byte[] bytes;

	public DeferredImageContent(byte[] bytes)
	{
		super();
		this.bytes = bytes;
	}

	public String getText()
	{
		if (bytes == null)
			return "";
		char[] hex = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++)
		{
			hex[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
			hex[i * 2 + 1] = HEX[bytes[i] & 0x0F];
		}
		return new String(hex);
	}

	public String getValue()
	{
		return getText();
	}

	public String getTextTrim()
	{
		return getText();
	}

	public String getTextNormalize()
	{
		return getText();
	}
}
