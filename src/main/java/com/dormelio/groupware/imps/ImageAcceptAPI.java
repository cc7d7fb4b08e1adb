package com.dormelio.groupware.imps;

import com.dormelio.imps.ImpsAPI;

import java.awt.Component;
import java.awt.Image;

/**
 * Accepts images that other modules push in (the whiteboard places them on its screens).
 */
public interface ImageAcceptAPI extends ImpsAPI
{
	/**
	 * Returns whether images are accepted with the given insertion mode now.
	 *
	 * @param insertionMode one of the ImageAcceptData INSERT_ modes
	 * @return true if images are accepted
	 */
	boolean isAccessible(int insertionMode);

	/**
	 * Places a picture of a component.
	 *
	 * @param component the component to paint
	 * @param payloadName the label of the image
	 * @param acceptData how to place it, or null for the defaults
	 * @return the outcome
	 */
	ImageAcceptData setImage(Component component, String payloadName, ImageAcceptData acceptData);

	/**
	 * Places an image.
	 *
	 * @param image the image
	 * @param payloadName the label of the image
	 * @param acceptData how to place it, or null for the defaults
	 * @return the outcome
	 */
	ImageAcceptData setImage(Image image, String payloadName, ImageAcceptData acceptData);

	void addAccessibleListener(ImageAcceptAccessibleListener l);

	void removeAccessibleListener(ImageAcceptAccessibleListener l);
}
