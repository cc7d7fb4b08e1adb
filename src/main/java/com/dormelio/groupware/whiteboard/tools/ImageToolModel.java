package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.attributes.ToolColor;
import com.dormelio.groupware.whiteboard.attributes.ToolStroke;
import com.dormelio.groupware.whiteboard.attributes.WBImage;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.xml.WBElement;
import com.dormelio.util.ExternalDataBean;
import com.dormelio.util.image.ImageSupport;
import com.dormelio.util.log.LogSupport;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.File;
import java.io.UncheckedIOException;

import org.jdom.Attribute;

/**
 * An image on a screen, the template "ImageTool". The image is the
 * attribute "Image"; it is drawn scaled to the tool's bounds, with a frame
 * in the attribute "BorderColor" when the frame is visible.
 */
public class ImageToolModel extends AbstractToolModel
{
	private boolean frameVisible = false;

	public ImageToolModel(WhiteboardContext context)
	{
		super(context, "ImageTool");
		setAttribute(new ToolStroke(context));
		setAttribute(new ToolColor(context, "BorderColor", Color.black));
	}

	/**
	 * An image tool of image bytes, in an area of the screen.
	 *
	 * @param context the context
	 * @param bytes the image file's bytes
	 * @param name the image file name
	 * @param displayName the name shown for the image
	 * @param area the tool's bounds
	 */
	public ImageToolModel(WhiteboardContext context, byte[] bytes, String name,
		String displayName, Rectangle area)
	{
		this(context);
		setAttribute(new WBImage(context, bytes, name, displayName));
		setBounds(area);
	}

	/**
	 * An image is chosen in a dialog rather than drawn.
	 */
	public boolean doesToolNeedInking()
	{
		return false;
	}

	public boolean isInitialized()
	{
		return hasImage();
	}

	/**
	 * Makes an image tool of an image file, an image or image file bytes,
	 * at the image's own size.
	 */
	public AbstractToolModel toolFactory(ExternalDataBean toolData, ScreenModel screen,
		WBNode container, boolean reciprocal)
	{
		Object data = (toolData == null ? null : toolData.getData());
		WBImage image = null;
		try
		{
			if (data instanceof File)
				image = new WBImage(context, (File)data);
			else if (data instanceof Image)
				image = new WBImage(context, ImageSupport.encodeAsPNG((Image)data),
					"image.png", "image.png");
			else if (data instanceof byte[])
				image = new WBImage(context, (byte[])data, "image.png", "image.png");
		}
		catch (UncheckedIOException ex)
		{
			LogSupport.exception(this, "toolFactory", ex, false);
		}
		if (image == null || !image.hasImage() || image.getImageObject() == null)
			return null;
		ImageToolModel tool;
		try
		{
			tool = (ImageToolModel)clone();
		}
		catch (CloneNotSupportedException ex)
		{
			return null;
		}
		tool.setAttribute(image);
		tool.setOriginator();
		context.getObjectManager().setObjectInMap(tool);
		tool.setBounds(new Rectangle(0, 0, image.getImageObject().getWidth(),
			image.getImageObject().getHeight()));
		return tool;
	}

	/**
	 * @return the tool's image attribute, or null
	 */
	public WBImage getImage()
	{
		AbstractAttribute image = getAttribute("Image");
		return (image instanceof WBImage ? (WBImage)image : null);
	}

	public boolean hasImage()
	{
		return getImage() != null && getImage().hasImage();
	}

	/**
	 * @return the decoded image, or null when there is none or it cannot be
	 * decoded
	 */
	private Image getDecodedImage()
	{
		WBImage image = getImage();
		if (image == null || !image.hasImage() || image.getImageObject() == null)
			return null;
		return image.getImage();
	}


	public boolean visibleBorder()
	{
		return frameVisible;
	}

	public void setFrameVisible(boolean frameVisible)
	{
		this.frameVisible = frameVisible;
		notifyChanged();
	}

	public void render(Graphics2D g2)
	{
		Rectangle b = getBounds();
		Image image = getDecodedImage();
		if (image != null)
		{
			g2.drawImage(image, b.x, b.y, b.width, b.height, null);
			getImage().imageRendered();
		}
		if (frameVisible)
		{
			AbstractAttribute border = getAttribute("BorderColor");
			g2.setColor(border instanceof ToolColor ? ((ToolColor)border).getColor() : Color.black);
			g2.setStroke(getStroke());
			g2.drawRect(b.x, b.y, b.width, b.height);
		}
	}

	protected void writeElementAttributes(WBElement element)
	{
		super.writeElementAttributes(element);
		if (frameVisible)
			element.setAttribute(new Attribute("frame", "true"));
	}

	protected void readElementAttributes(WBElement element)
	{
		super.readElementAttributes(element);
		frameVisible = "true".equals(element.getAttributeValue("frame"));
	}
}
