package com.dormelio.groupware.module.contentcapture;

import java.io.IOException;

/**
 * Receives text that was typed into a captured java swing component.
 */
public interface TextSubscriber
{
	/**
	 * Signals the subscriber to start producing output.
	 */
	public void startOutput();

	/**
	 * Notifies the subscriber that text was set to be displayed along with
	 * the color to use.
	 *
	 * @param color which text color to use
	 * @param text the text to set
	 * @param overwrite overwrite existing text?
	 *
	 * @throws IOException
	 */
	public void setText(short color, String text, boolean overwrite) throws IOException;
}
