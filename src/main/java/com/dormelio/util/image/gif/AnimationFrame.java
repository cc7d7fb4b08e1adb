package com.dormelio.util.image.gif;

import java.awt.Image;

/**
 * One frame of an image, with the time it is shown.
 */
public class AnimationFrame
{
	private final Image image;
	private final int delay;

	public AnimationFrame(Image image, int delay)
	{
		this.image = image;
		this.delay = delay;
	}

	public Image getImage()
	{
		return image;
	}

	/**
	 * @return the time the frame is shown, in milliseconds
	 */
	public int getDelay()
	{
		return delay;
	}
}
