package com.dormelio.util.image.gif;

import javax.swing.Timer;

/**
 * The running animation of an image for one user of it. Each time the image
 * is drawn, the next frame is due after the shown frame's delay; then the
 * user is asked to draw the image again.
 */
public abstract class AnimationInstance
{
	private int frameIndex = 0;
	private Timer timer = null;
	private long nextFrameTime = 0;

	public AnimationInstance(ImageObject image)
	{
	}

	/**
	 * @return the frame of the image that is shown now
	 */
	public AnimationFrame getAnimationFrame(ImageObject image)
	{
		return image.getAnimationFrame(frameIndex % Math.max(image.getFrameCount(), 1));
	}

	/**
	 * Called after the image was drawn: schedules the next frame.
	 */
	public synchronized void imageRendered(final ImageObject image)
	{
		if (timer != null || image == null || image.getFrameCount() < 2 || !canAnimate())
			return;
		int delay = getAnimationFrame(image).getDelay();
		nextFrameTime = System.currentTimeMillis() + delay;
		timer = new Timer(delay, e -> {
			synchronized (AnimationInstance.this)
			{
				timer = null;
				frameIndex = (frameIndex + 1) % image.getFrameCount();
			}
			if (canAnimate())
				animate(0, 0, image.getWidth(), image.getHeight());
		});
		timer.setRepeats(false);
		timer.start();
	}

	/**
	 * @return the milliseconds until the next frame is due; 0 when none is
	 * scheduled
	 */
	public synchronized long getTimeRemaining()
	{
		if (timer == null)
			return 0;
		return Math.max(0, nextFrameTime - System.currentTimeMillis());
	}

	/**
	 * @return true while the image is to animate
	 */
	protected abstract boolean canAnimate();

	/**
	 * Asks for the area of the image to be drawn again.
	 */
	protected abstract void animate(int xOffset, int yOffset, int width, int height);

	/**
	 * @return the frame shown now
	 */
	protected abstract AnimationFrame getFrame();
}
