package com.dormelio.groupware.imps;

import java.awt.Rectangle;
import java.util.EventListener;

/**
 * Receives the pictures a {@link StreamingMediaAPI} source streams.
 */
public interface StreamingMediaListener extends EventListener
{
	/**
	 * A region of the source changed.
	 *
	 * @param c the component to paint
	 * @param r the changed region
	 * @param time when, in milliseconds
	 */
	void imageUpdate(ScalableComponent c, Rectangle r, long time);

	/**
	 * The source was shown or hidden.
	 *
	 * @param visible whether it is shown
	 * @param time when, in milliseconds
	 */
	void setVisible(boolean visible, long time);
}
