package com.dormelio.gui.textparser;

import java.awt.Cursor;

/**
 * A text view that tells the cursor it shows outside links.
 */
public interface CursorInfo
{
	/**
	 * @return the cursor shown outside links
	 */
	public Cursor getCursor();
}
