package com.dormelio.thinClient.client;

import javax.swing.JScrollPane;

/**
 * This interface defines the method to be invoked when the contents of the
 * thin client panel have changed.
 *
 */
public interface ScrollerListener
{
	/**
	 * Invoked when the contents of the thin client panel have changed.
	 *
	 * @param scroller the scroll pane associated with the panel
	 */
	public void scrollerChanged(JScrollPane scroller);
}
