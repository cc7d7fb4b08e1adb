/*
 * Wraps either a GIF's decoded frames or one still image as a frame list with a size, so callers
 * treat both alike.
 */
package com.dormelio.util.image.gif;

import java.awt.Image;
import java.util.ArrayList;

/**
 * An image with its frames: one for a still image, each frame of a GIF.
 */
public class ImageObject
{
	private final String name;
	private ArrayList<AnimationFrame> frames;
	private final int width;
	private final int height;

	public ImageObject(GifFile gifFile, String name) throws InterruptedException
	{
		this.name = name;
		// A separate list, though the frame images are the ones GifFile holds; an interrupted
		// decode propagates to the caller.
		frames = new ArrayList<AnimationFrame>(gifFile.getFrames());
		width = gifFile.getWidth();
		height = gifFile.getHeight();
	}

	public ImageObject(Image image, String name)
	{
		this.name = name;
		frames = new ArrayList<AnimationFrame>();
		frames.add(new AnimationFrame(image, 0));
		width = image.getWidth(null);
		height = image.getHeight(null);
	}

	public String getName()
	{
		return name;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public int getFrameCount()
	{
		return frames.size();
	}

	/**
	 * @return the first frame
	 */
	public AnimationFrame getAnimationFrame()
	{
		return getAnimationFrame(0);
	}

	public AnimationFrame getAnimationFrame(int index)
	{
		// Indexes wrap: with 5 frames, index 7 gives frame 2.
		return frames.get(index % frames.size());
	}

	/**
	 * Drops the frames' image data.
	 */
	public void flush()
	{
		// Frames from a GifFile share their images with its cached list, so this flushes those
		// too.
		for (AnimationFrame frame : frames)
			if (frame.getImage() != null)
				frame.getImage().flush();
	}
}
