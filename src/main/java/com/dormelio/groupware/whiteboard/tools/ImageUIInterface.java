package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.WBImage;

import java.awt.Image;
import java.io.File;
import java.io.InputStream;

/**
 * The user interface of the image tool: it loads the images the user
 * chooses.
 */
public interface ImageUIInterface
{
	public WBImage loadImage(WhiteboardContext context, File selectedFile);

	public WBImage loadImage(WhiteboardContext context, Image image);

	public WBImage loadImage(WhiteboardContext context, InputStream is);
}
