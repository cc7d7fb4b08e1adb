package com.dormelio.groupware.whiteboard.attributes;

import com.dormelio.util.image.gif.ImageObject;

import javax.swing.ImageIcon;

/**
 * The images of one pointer: the pointer itself, its button's icon and
 * animated image, and the hot spot, the point of the image that points.
 */
public class PointerImageData
{
	private final ImageObject image;
	private final ImageIcon buttonImage;
	private final ImageObject animatedButtonImage;
	private final int hotSpotX;
	private final int hotSpotY;

	public PointerImageData(ImageObject image, ImageIcon buttonImage,
		ImageObject animatedButtonImage, int hotSpotX, int hotSpotY)
	{
		this.image = image;
		this.buttonImage = buttonImage;
		this.animatedButtonImage = animatedButtonImage;
		this.hotSpotX = hotSpotX;
		this.hotSpotY = hotSpotY;
	}

	public ImageObject getImage()
	{
		return image;
	}

	public ImageIcon getButtonImage()
	{
		return buttonImage;
	}

	public ImageObject getAnimatedButtonImageObject()
	{
		return animatedButtonImage;
	}


	public int getHotSpotX()
	{
		return hotSpotX;
	}

	public int getHotSpotY()
	{
		return hotSpotY;
	}

	/**
	 * Drops the images' data.
	 */
	public void flush()
	{
		if (image != null)
			image.flush();
		if (animatedButtonImage != null && animatedButtonImage != image)
			animatedButtonImage.flush();
	}
}
