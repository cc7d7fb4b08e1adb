/*
 * Reads whiteboard documents into a WhiteboardModel. read parses the bytes with
 * WhiteboardDataFile.readDataStream and builds the screens with processJDOM, in a context whose
 * intrinsic objects are registered first. One test feeds in a document laid out as the converter
 * writes it, then pastes its screens into the context's public screens. The other writes a screen
 * of four tools with writeData, reads it into a second context, and writes it again so the two
 * saves can be compared.
 */
package com.dormelio.groupware.whiteboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dormelio.converters.ConversionEngine;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.groupware.whiteboard.dataModel.Validator;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.dataModel.WhiteboardModel;
import com.dormelio.groupware.whiteboard.tools.BackgroundTool;
import com.dormelio.groupware.whiteboard.tools.ImageToolModel;
import com.dormelio.groupware.whiteboard.tools.LineToolModel;
import com.dormelio.groupware.whiteboard.tools.NoUIProgress;
import com.dormelio.groupware.whiteboard.tools.RectangleToolModel;
import com.dormelio.groupware.whiteboard.tools.TextToolModel;
import com.dormelio.groupware.whiteboard.xml.WhiteboardDataFile;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Whiteboard documents: a .wbd as the converter writes it loads, and a
 * screen saves and loads back equal.
 */
public class WhiteboardDocumentTest
{
	private static WhiteboardContext newContext()
	{
		// registerIntrinsicObjects runs on each new context before any document is read into it.
		WhiteboardContext context = new WhiteboardContext(true, false);
		InitializeWhiteboard.registerIntrinsicObjects(context);
		return context;
	}

	private static byte[] png(Color color) throws Exception
	{
		// A solid 40 by 30 image, the same size the test document declares in its w and h
		// attributes and in its rect.
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 30; y++)
				image.setRGB(x, y, color.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static WhiteboardModel read(WhiteboardContext context, byte[] document) throws Exception
	{
		WhiteboardDataFile file = new WhiteboardDataFile(context);
		// readDataStream must report success before processJDOM turns the parsed document into a
		// model; NoUIProgress receives its progress.
		assertTrue(file.readDataStream(new ByteArrayInputStream(document)));
		return file.processJDOM(file, context, new NoUIProgress());
	}

	/** The screen, background, image tool and image elements the converter writes (ConversionEngine). */
	@Test
	public void converterDocumentLoadsIntoScreensWithItsImage() throws Exception
	{
		byte[] image = png(Color.green);
		// The image is embedded as the hex of its PNG bytes, with size set to their count. The
		// tool's rect gives x 10, y 20, width 40 and height 30.
		String wbd = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Whiteboard>\n"
			+ "<screen size=\"800,600\" name=\"Page 1\">\n"
			+ "<background id=\"1\" rect=\"10,20,40,30\">\n"
			+ "<imagetool id=\"2\" rect=\"10,20,40,30\">\n"
			+ "<toolstroke WIDTH=\"1.0\" CAP=\"2\" JOIN=\"2\" />\n"
			+ "<bordercolor />\n" + "<image name=\"page1.png\" size=\"" + image.length
			+ "\" w=\"40\" h=\"30\">" + ConversionEngine.bytesToHex(image) + "</image>\n"
			+ "</imagetool>\n</background>\n</screen>\n"
			+ "<screen size=\"800,600\" name=\"Page 2\">\n</screen>\n</Whiteboard>\n";

		WhiteboardContext context = newContext();
		WhiteboardModel model = read(context, wbd.getBytes("UTF-8"));

		assertEquals(2, model.getScreenCount());
		ScreenModel screen = (ScreenModel)model.getScreenAt(0);
		assertEquals("Page 1", screen.getScreenName());
		assertEquals(800, screen.getScreenSize().width);
		// Tools nest as they do in the document: the background is the screen's tool 0, and the
		// image tool is the background's tool 0.
		BackgroundTool background = (BackgroundTool)screen.getToolAt(0);
		ImageToolModel imageTool = (ImageToolModel)background.getToolAt(0);
		assertEquals(new Rectangle(10, 20, 40, 30), imageTool.getBounds());
		assertEquals("page1.png", imageTool.getImage().getImageFilename());
		assertArrayEquals(image, imageTool.getImage().getImageBytes());
		assertEquals("Page 2", ((ScreenModel)model.getScreenAt(1)).getScreenName());

		// As the whiteboard loads a file: the screens are pasted into a root of the model.
		ScreenRoot root = context.getDataModel().getPublicScreens();
		ActionUtilities.pasteScreens(new ScreenModel[] {root}, context, ActionUtilities.AFTER,
			new ScreenModel[] {screen, (ScreenModel)model.getScreenAt(1)});
		assertEquals(2, root.getScreenCount());
		ScreenModel pasted = (ScreenModel)root.getScreenAt(0);
		assertEquals("Page 1", pasted.getScreenName());
		// After pasting, the screen's parent is the root, and its image tool is registered in the
		// object manager under its object ID.
		assertSame(root, pasted.getScreenParent());
		WBNode pastedImage = pasted.getToolAt(0).getToolAt(0);
		assertSame(pastedImage, context.getObjectManager().getObjectFromMap(pastedImage.getObjectID()));
		// Validator must then accept the context as it stands after the paste.
		assertTrue(Validator.validate("test", context));
	}

	@Test
	public void screenSavesAndLoadsBackEqual() throws Exception
	{
		WhiteboardContext context = newContext();
		ScreenModel screen = new ScreenModel("Shapes", context);
		screen.setPresentersNotes("Say hello", "Shapes");
		// The true argument makes this rectangle filled, as the loaded copy's isFilled confirms.
		RectangleToolModel rect = new RectangleToolModel(context, true);
		rect.setBounds(new Rectangle(5, 6, 70, 80));
		rect.setColor(Color.red);
		LineToolModel line = new LineToolModel(context);
		line.setLine(1, 2, 300, 200);
		TextToolModel text = new TextToolModel(context);
		text.setBounds(new Rectangle(100, 100, 50, 20));
		text.setText("Hello\nboard");
		byte[] image = png(Color.orange);
		ImageToolModel imageTool = new ImageToolModel(context, image, "pic.png", "pic.png",
			new Rectangle(200, 10, 40, 30));
		screen.add(rect);
		screen.add(line);
		screen.add(text);
		screen.add(imageTool);

		File saved = Files.createTempFile("screen", ".wbd").toFile();
		saved.deleteOnExit();
		new WhiteboardDataFile(context).writeData(saved, new ScreenModel[] {screen}, new NoUIProgress());

		// Reading happens in a second, fresh context rather than the one that wrote the file.
		WhiteboardContext other = newContext();
		WhiteboardModel model = read(other, Files.readAllBytes(saved.toPath()));
		ScreenModel loaded = (ScreenModel)model.getScreenAt(0);

		assertEquals("Shapes", loaded.getScreenName());
		// The four tools load back in the order they were added: rectangle, line, text, image.
		assertEquals(4, loaded.getToolCount());
		assertEquals("Say hello", loaded.getPresentersNotes().getPresentersNotes().get(0));
		RectangleToolModel rect2 = (RectangleToolModel)loaded.getToolAt(0);
		assertTrue(rect2.isFilled());
		assertEquals(rect.getBounds(), rect2.getBounds());
		assertEquals(Color.red, rect2.getColor());
		assertEquals(line.getBounds(), ((LineToolModel)loaded.getToolAt(1)).getBounds());
		assertEquals("Hello\nboard", ((TextToolModel)loaded.getToolAt(2)).getText());
		ImageToolModel image2 = (ImageToolModel)loaded.getToolAt(3);
		assertArrayEquals(image, image2.getImage().getImageBytes());
		assertEquals(imageTool.getBounds(), image2.getBounds());

		// Saved again, the loaded screen gives the same document.
		File again = Files.createTempFile("again", ".wbd").toFile();
		again.deleteOnExit();
		// The loaded model itself is written as the single screen, from the reading context.
		new WhiteboardDataFile(other).writeData(again, new ScreenModel[] {model}, new NoUIProgress());
		// Every id attribute with its leading space, such as ' id="7"', is removed from both
		// texts, so the two saves may differ only in their ids.
		assertEquals(new String(Files.readAllBytes(saved.toPath()), "UTF-8").replaceAll(" id=\"\\d+\"", ""),
			new String(Files.readAllBytes(again.toPath()), "UTF-8").replaceAll(" id=\"\\d+\"", ""));
	}
}
