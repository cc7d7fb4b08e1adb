package com.dormelio.groupware.whiteboard;

/**
 * Limits of the whiteboard's settings.
 */
public class WhiteboardConfig
{
	/** The smallest font size of text tools, in points. */
	public static final Integer MIN_FONT_SIZE = Integer.valueOf(6);
	/** The largest font size of text tools, in points. */
	public static final Integer MAX_FONT_SIZE = Integer.valueOf(200);

	private WhiteboardConfig()
	{
	}
}
