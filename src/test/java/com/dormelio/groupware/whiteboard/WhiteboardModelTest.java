/*
 * Works on screens made with ActionUtilities.createScreen in the public screens of one context
 * shared by the whole class. The tests group and ungroup selected tools, and follow style runs
 * through text edits. They also count references to the media of equal images, and render a
 * screen's tools with ImageWriterGraphics into an image that is read back from a PNG file.
 */
package com.dormelio.groupware.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dormelio.groupware.whiteboard.attributes.ToolStyleRunList;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ImageWriterGraphics;
import com.dormelio.groupware.whiteboard.dataModel.MediaID;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.tools.EllipseToolModel;
import com.dormelio.groupware.whiteboard.tools.GroupToolModel;
import com.dormelio.groupware.whiteboard.tools.ImageToolModel;
import com.dormelio.groupware.whiteboard.tools.LineToolModel;
import com.dormelio.groupware.whiteboard.tools.RectangleToolModel;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Grouping tools on a screen and rendering a screen to an image.
 */
public class WhiteboardModelTest
{
	/**
	 * Shared by every test here, so screens and cached media added by one test are still present
	 * when the next test runs.
	 */
	private static WhiteboardContext context = new WhiteboardContext(true, false);

	private static ScreenModel newScreen()
	{
		// Each call adds another screen under the public screens, named with the next screen name.
		return ActionUtilities.createScreen(ActionUtilities.nextScreenNameObj(
			context.getDataModel().getPublicScreens(), context), context, null,
			context.getDataModel().getPublicScreens(), 0, false);
	}

	@Test
	public void groupAndUngroupSelectedTools()
	{
		ScreenModel screen = newScreen();
		RectangleToolModel below = new RectangleToolModel(context);
		RectangleToolModel rect = new RectangleToolModel(context);
		EllipseToolModel ellipse = new EllipseToolModel(context);
		rect.setBounds(new Rectangle(10, 10, 20, 20));
		ellipse.setBounds(new Rectangle(50, 40, 30, 10));
		screen.add(below);
		screen.add(rect);
		screen.add(ellipse);
		// The ellipse is selected before the rectangle, yet the group keeps the rectangle first,
		// the order the two tools had on the screen.
		screen.selectTool(ellipse);
		screen.selectTool(rect);

		ActionUtilities.groupSelectedTools(screen, context);

		assertEquals(2, screen.getToolCount());
		assertSame(below, screen.getToolAt(0));
		GroupToolModel group = (GroupToolModel)screen.getToolAt(1);
		assertSame(rect, group.getChildAt(0));
		assertSame(ellipse, group.getChildAt(1));
		// The group's bounds are the union of both shapes. x runs from 10 to 80, since the ellipse
		// ends at 50 + 30, and y runs from 10 to 50 (40 + 10), giving 70 by 40.
		assertEquals(new Rectangle(10, 10, 70, 40), group.getBounds());
		assertTrue(screen.getSelectedToolList().contains(group));

		// Ungrouping puts both children back where the group was, at index 1 and 2 above the
		// unselected rectangle. It leaves both selected and detaches the group.
		ActionUtilities.ungroupSelectedTools(screen, context);

		assertEquals(3, screen.getToolCount());
		assertSame(rect, screen.getToolAt(1));
		assertSame(ellipse, screen.getToolAt(2));
		assertSame(screen, rect.getParent());
		assertEquals(2, screen.getSelectedToolCount());
		assertTrue(group.getParent() == null);
	}

	/** Text style runs follow insertions and removals, split and join. */
	@Test
	public void styleRunsFollowTheText()
	{
		ToolStyleRunList runs = new ToolStyleRunList(context, "ToolFontRuns");
		// Five characters of style 1 give Run[0+5:1]. Inserting three of style 2 at offset 2 then
		// splits that run into 0+2, 2+3 and 5+3.
		runs.insertUpdate(0, 5, (short)1, 5);
		runs.insertUpdate(2, 3, (short)2, 8);
		assertEquals("[Run[0+2:1], Run[2+3:2], Run[5+3:1]]", runs.getAttributeList().toString());
		// Removing offsets 1 to 3 takes one character from the first run and two from the second,
		// so the runs become 0+1, 1+1 and 2+3.
		runs.removeUpdate(1, 3);
		assertEquals("[Run[0+1:1], Run[1+1:2], Run[2+3:1]]", runs.getAttributeList().toString());
		// Removing the last style-2 character leaves two style-1 runs side by side, and they join
		// into one run of length 4.
		runs.removeUpdate(1, 1);
		assertEquals("[Run[0+4:1]]", runs.getAttributeList().toString());
	}

	/** Equal images share one media item, which goes when the last tool using it is deleted. */
	@Test
	public void imagesShareMediaUntilTheirToolsAreDeleted() throws Exception
	{
		ScreenModel screen = newScreen();
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		// Both tools get the bytes of the same 8 by 8 PNG, so they end up sharing one media item.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		ImageToolModel first = new ImageToolModel(context, png.toByteArray(), "a.png", "a.png",
			new Rectangle(0, 0, 8, 8));
		ImageToolModel second = new ImageToolModel(context, png.toByteArray(), "b.png", "b.png",
			new Rectangle(20, 0, 8, 8));
		screen.add(first);
		screen.add(second);
		MediaID id = first.getImage().getMediaData().getMediaID();
		assertSame(first.getImage().getMediaData(), second.getImage().getMediaData());
		assertEquals(2, context.getMediaCache().getRefCount(id));

		// Each deletion drops one reference, and at zero the item leaves the cache.
		ActionUtilities.deleteTool(first, context);
		assertEquals(1, context.getMediaCache().getRefCount(id));
		ActionUtilities.deleteTool(second, context);
		assertTrue(!context.getMediaCache().contains(id));
	}

	@Test
	public void screenRendersToPngWithItsShapes() throws Exception
	{
		ScreenModel screen = newScreen();
		RectangleToolModel rect = new RectangleToolModel(context, true);
		rect.setBounds(new Rectangle(20, 20, 60, 40));
		rect.setColor(Color.blue);
		LineToolModel line = new LineToolModel(context);
		line.setLine(0, 150, 199, 150);
		line.setColor(Color.red);
		BufferedImage green = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 10; x++)
			for (int y = 0; y < 10; y++)
				green.setRGB(x, y, Color.green.getRGB());
		java.io.ByteArrayOutputStream greenPng = new java.io.ByteArrayOutputStream();
		ImageIO.write(green, "png", greenPng);
		screen.add(rect);
		screen.add(line);
		screen.add(new ImageToolModel(context, greenPng.toByteArray(), "g.png", "g.png",
			new Rectangle(120, 20, 40, 40)));

		BufferedImage image = ImageWriterGraphics.processToolToImage(null, screen.iterateTools(),
			0, 0, 200, 200, true, null, null);
		File png = Files.createTempFile("screen", ".png").toFile();
		png.deleteOnExit();
		// Writing and then reading a PNG file means the checks apply to the pixels after encoding,
		// not to the image in memory.
		ImageIO.write(image, "png", png);
		BufferedImage read = ImageIO.read(png);

		// Each probe lies in one shape. (50, 40) is in the rectangle from 20,20 to 80,60, (100,
		// 150) is on the line at y 150, and (140, 40) is in the image from 120,20 to 160,60. (180,
		// 50) lies outside all of them, so it must be white.
		assertEquals(Color.blue.getRGB(), read.getRGB(50, 40));
		assertEquals(Color.red.getRGB(), read.getRGB(100, 150));
		assertEquals(Color.green.getRGB(), read.getRGB(140, 40));
		assertEquals(Color.white.getRGB(), read.getRGB(180, 50));
	}
}
