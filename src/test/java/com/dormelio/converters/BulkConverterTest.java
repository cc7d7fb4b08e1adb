/*
 * Runs BulkConverter end to end in a separate java process on this test's class path, then checks
 * the results. Inputs are a hand-built PDF and a minimal OpenDocument presentation. The checks
 * cover the .wbd XML, the decoded page images, the exit codes and the progress lines in the merged
 * log. Each run overwrites dir/run.log, so log(dir) shows only the latest run. Two tests instead
 * call PDFConversionEngine.createWBDFile directly with made-up page entries, to check part
 * splitting and non-BMP file names.
 */
package com.dormelio.converters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The converter program run the way its launcher runs it: BulkConverter.main in its own java
 * process (it ends with System.exit), on this test's class path. The office test needs soffice
 * on PATH (LibreOffice from Debian's packages, with libreoffice-java-common).
 */
public class BulkConverterTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Starts the converter in dir with the given arguments; stdout and stderr go to log. */
	private static Process start(File dir, File log, String... args) throws Exception
	{
		List<String> cmd = new ArrayList<String>();
		// The child uses the same JVM and class path as the test, so it runs the same compiled
		// converter classes.
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(BulkConverter.class.getName());
		cmd.addAll(Arrays.asList(args));
		// redirectErrorStream merges stderr into stdout. Redirecting to a file truncates it, so
		// each start begins a fresh log.
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
			.redirectOutput(log).start();
	}

	/** Runs the converter to its end and returns its exit code; the output is in dir/run.log. */
	private static int run(File dir, String... args) throws Exception
	{
		Process p = start(dir, new File(dir, "run.log"), args);
		// Gives up after 180 seconds with a failed assertion. exitValue is only read after waitFor
		// reports that the process ended, so it cannot throw.
		assertTrue("converter did not finish", p.waitFor(180, TimeUnit.SECONDS));
		return p.exitValue();
	}

	private static String log(File dir) throws Exception
	{
		return new String(Files.readAllBytes(new File(dir, "run.log").toPath()), StandardCharsets.UTF_8);
	}

	/** A two-page PDF written by hand: a blue box on page 1, a red one on page 2. */
	static File twoPagePdf(File file) throws Exception
	{
		// The two content streams fill a 200 by 300 rectangle at (100,100) in blue and a 100 by
		// 100 rectangle at (300,400) in red, in PDF units with the origin at the bottom left.
		String[] content = { "0 0 1 rg 100 100 200 300 re f", "1 0 0 rg 300 400 100 100 re f" };
		List<String> objs = new ArrayList<String>();
		objs.add("<< /Type /Catalog /Pages 2 0 R >>");
		objs.add("<< /Type /Pages /Kids [3 0 R 5 0 R] /Count 2 >>");
		for (int i = 0; i < 2; i++)
		{
			// The objects are numbered i + 1 in list order: 1 catalog, 2 pages, 3 and 5 pages, 4
			// and 6 contents. That is why the Kids array names 3 and 5 and page i points at 4 +
			// 2i.
			objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents " + (4 + 2 * i) + " 0 R >>");
			// /Length counts chars, which equals bytes only because the text is ASCII and is
			// written as US-ASCII below.
			objs.add("<< /Length " + content[i].length() + " >>\nstream\n" + content[i] + "\nendstream");
		}
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<Integer>();
		for (int i = 0; i < objs.size(); i++)
		{
			// Each object's start offset is recorded before it is appended. The xref table needs
			// the byte position of every "n 0 obj" line.
			offsets.add(pdf.length());
			pdf.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
		}
		int xref = pdf.length();
		// The entry count is objects plus one (here 7), because entry 0 is the fixed free-list
		// head.
		pdf.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
		for (int off : offsets)
		{
			// Every xref entry is exactly 20 bytes: a 10-digit offset, a 5-digit generation, the
			// type and a space plus newline.
			pdf.append(String.format("%010d 00000 n \n", off));
		}
		pdf.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
			.append(xref).append("\n%%EOF\n");
		Files.write(file.toPath(), pdf.toString().getBytes(StandardCharsets.US_ASCII));
		return file;
	}

	/** A two-slide OpenDocument presentation written as a minimal zip. */
	public static File twoSlideOdp(File file) throws Exception
	{
		String ns = " xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\""
			+ " xmlns:draw=\"urn:oasis:names:tc:opendocument:xmlns:drawing:1.0\""
			+ " xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\""
			+ " xmlns:svg=\"urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0\"";
		StringBuilder content = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<office:document-content"
			+ ns + " office:version=\"1.2\"><office:body><office:presentation>");
		for (int i = 1; i <= 2; i++)
		{
			content.append("<draw:page draw:name=\"Slide").append(i).append("\"><draw:frame svg:x=\"2cm\" svg:y=\"2cm\"")
				.append(" svg:width=\"20cm\" svg:height=\"3cm\"><draw:text-box><text:p>Slide ").append(i)
				.append("</text:p></draw:text-box></draw:frame></draw:page>");
		}
		content.append("</office:presentation></office:body></office:document-content>");
		String mime = "application/vnd.oasis.opendocument.presentation";
		String manifest = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<manifest:manifest"
			+ " xmlns:manifest=\"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0\" manifest:version=\"1.2\">"
			+ "<manifest:file-entry manifest:full-path=\"/\" manifest:media-type=\"" + mime + "\"/>"
			+ "<manifest:file-entry manifest:full-path=\"content.xml\" manifest:media-type=\"text/xml\"/>"
			+ "</manifest:manifest>";
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		byte[] m = mime.getBytes(StandardCharsets.US_ASCII);
		// The mimetype entry is written first and uncompressed, as OpenDocument packages expect.
		ZipEntry e = new ZipEntry("mimetype");
		e.setMethod(ZipEntry.STORED);
		// ZipOutputStream needs the size and CRC of a STORED entry before putNextEntry, and throws
		// otherwise.
		e.setSize(m.length);
		CRC32 crc = new CRC32();
		crc.update(m);
		e.setCrc(crc.getValue());
		zip.putNextEntry(e);
		zip.write(m);
		// The other entries use the default DEFLATED method, so their sizes are filled in by the
		// stream.
		zip.putNextEntry(new ZipEntry("content.xml"));
		zip.write(content.toString().getBytes(StandardCharsets.UTF_8));
		zip.putNextEntry(new ZipEntry("META-INF/manifest.xml"));
		zip.write(manifest.getBytes(StandardCharsets.UTF_8));
		zip.close();
		return file;
	}

	/** The real path of soffice on PATH. */
	static String soffice() throws Exception
	{
		// The first directory on PATH holding a file named soffice wins, in PATH order.
		for (String dir : System.getenv("PATH").split(File.pathSeparator))
		{
			File f = new File(dir, "soffice");
			if (f.isFile())
			{
				// toRealPath resolves symbolic links, so the converter gets the installed binary
				// rather than a link to it.
				return f.toPath().toRealPath().toString();
			}
		}
		throw new AssertionError("soffice is not on PATH (install libreoffice-impress-nogui and libreoffice-java-common)");
	}

	/**
	 * Checks the .wbd XML: one screen per page, each holding one background image whose hex
	 * bytes decode to an image of the stated size. Returns the first page's image.
	 */
	static BufferedImage assertScreens(File wbd, int pages) throws Exception
	{
		assertTrue("missing " + wbd, wbd.isFile());
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(wbd);
		assertEquals("Whiteboard", doc.getDocumentElement().getTagName());
		NodeList screens = doc.getElementsByTagName("screen");
		assertEquals(pages, screens.getLength());
		BufferedImage first = null;
		for (int i = 0; i < pages; i++)
		{
			Element screen = (Element) screens.item(i);
			NodeList images = screen.getElementsByTagName("image");
			assertEquals(1, images.getLength());
			Element image = (Element) images.item(0);
			String hex = image.getTextContent();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The text is read as two hex digits per byte, so "ff00" gives bytes 255 and 0. An odd
			// length would fail on the last substring.
			for (int k = 0; k < hex.length(); k += 2)
			{
				bytes.write(Integer.parseInt(hex.substring(k, k + 2), 16));
			}
			// The size attribute has to match the decoded byte count exactly.
			assertEquals(Integer.parseInt(image.getAttribute("size")), bytes.size());
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes.toByteArray()));
			assertNotNull("page " + (i + 1) + " image does not decode", img);
			assertEquals(image.getAttribute("w"), String.valueOf(img.getWidth()));
			assertEquals(image.getAttribute("h"), String.valueOf(img.getHeight()));
			// The screen's size attribute has to read "w,h" with the image's own attribute values.
			assertEquals(image.getAttribute("w") + "," + image.getAttribute("h"), screen.getAttribute("size"));
			if (first == null)
			{
				first = img;
			}
		}
		return first;
	}

	@Test
	public void pdfBecomesOneScreenPerPageWithProgressLines() throws Exception
	{
		File dir = tmp.newFolder("pdf");
		File pdf = twoPagePdf(new File(dir, "slides.pdf"));
		File out = new File(dir, "out");
		// The planner's own arguments: limits, output folder created, progress log.
		assertEquals(0, run(dir, "-maxwidth", "306", "-maxheight", "600", "-outputfolder", out.getPath(),
			"-createfolder", "-logprogress", pdf.getAbsolutePath()));
		File wbd = new File(out, "slides.wbd");
		BufferedImage page1 = assertScreens(wbd, 2);
		// Scaled by the smaller ratio, 306/612, and the blue box rendered at its place.
		assertEquals(306, page1.getWidth());
		assertEquals(396, page1.getHeight());
		// Pixel (100,300) from the top is PDF point (200, (396 − 300) × 2 = 192), which lies
		// inside the blue box at x 100–300, y 100–400. Pixel (10,10) lies outside both boxes, so
		// it is white.
		assertEquals(0x0000FF, page1.getRGB(100, 300) & 0xFFFFFF);
		assertEquals(0xFFFFFF, page1.getRGB(10, 10) & 0xFFFFFF);
		// The lines plan.BulkConverter reads for its progress and result.
		String log = log(dir);
		assertTrue(log, log.contains("; page count; 2; "));
		assertTrue(log, log.contains("; parse page; 2; "));
		assertTrue(log, log.contains("; Screen count; 2; "));
		assertTrue(log, log.contains("; Finished File; " + wbd.getAbsolutePath()));

		// Without an output folder, each output goes beside its own input.
		File a = twoPagePdf(new File(tmp.newFolder("a"), "x.pdf"));
		File b = twoPagePdf(new File(tmp.newFolder("b"), "y.pdf"));
		// The two runs share dir for their log, but each output is checked next to its own input.
		assertEquals(0, run(dir, a.getAbsolutePath(), b.getAbsolutePath()));
		assertScreens(new File(a.getParentFile(), "x.wbd"), 2);
		assertScreens(new File(b.getParentFile(), "y.wbd"), 2);
	}

	@Test
	public void presentationConvertsThroughLibreOffice() throws Exception
	{
		File dir = tmp.newFolder("odp");
		File odp = twoSlideOdp(new File(dir, "deck.odp"));
		// Its own port, so that no other running office is reached and stopped.
		assertEquals(0, run(dir, "-staroffice", soffice(), "-starport", "8131", "-maxwidth", "800",
			"-logprogress", odp.getName()));
		// The input is given by its name only, so it resolves against the process directory dir,
		// where the output then appears too.
		BufferedImage slide1 = assertScreens(new File(dir, "deck.wbd"), 2);
		assertEquals(800, slide1.getWidth());
		String log = log(dir);
		assertTrue(log, log.contains("OpenOffice Started; true"));
		assertTrue(log, log.contains("; page count; 2; "));
	}

	@Test
	public void optionsListFormatsAndRefuseUnknownArguments() throws Exception
	{
		File dir = tmp.newFolder("opts");
		assertEquals(0, run(dir, "-staroffice", soffice(), "-formats"));
		// Only the last log line is split, so any startup output printed before the format list is
		// ignored.
		String[] lines = log(dir).trim().split("\n");
		List<String> formats = Arrays.asList(lines[lines.length - 1].split(";"));
		assertTrue(formats.toString(), formats.containsAll(Arrays.asList("pdf", "odp", "ppt", "pptx", "sxi")));

		assertEquals(0, run(dir, "-imageformats"));
		assertTrue(log(dir), log(dir).contains("jpg;jpeg;png"));

		assertEquals(1, run(dir, "-nosuchoption"));
		assertTrue(log(dir), log(dir).contains("Unknown argument: -nosuchoption\nUsage: wbdconvert"));
		// A folder without an output folder is refused before anything runs.
		assertEquals(1, run(dir, "-inputfolder", dir.getPath()));
		assertTrue(log(dir), log(dir).contains("-inputfolder requires -outputfolder be specified."));
	}

	@Test
	public void folderModeConvertsADroppedFileAndMovesItToCompleted() throws Exception
	{
		File dir = tmp.newFolder("bulk");
		File in = new File(dir, "in");
		File out = new File(dir, "out");
		File done = new File(dir, "done");
		// Another input's output, older than the dropped file: its name only starts like drop's.
		out.mkdirs();
		File other = new File(out, "drop-notes.wbd");
		Files.write(other.toPath(), "<Whiteboard/>".getBytes(StandardCharsets.UTF_8));
		// Dated an hour back, so it is older than drop.pdf. The later assert shows the converter
		// does not remove it.
		other.setLastModified(System.currentTimeMillis() - 3600000);
		// One worker, so the second file waits for the same, idle, thread.
		Process p = start(dir, new File(dir, "run.log"), "-inputfolder", in.getPath(), "-outputfolder", out.getPath(),
			"-completedfolder", done.getPath(), "-createfolder", "-scanperiod", "10", "-maxworkers", "1");
		try
		{
			// Dropped after the monitor's first scan of the created folder: the next scan finds it.
			long end = System.currentTimeMillis() + 60000;
			// The converter creates in itself (-createfolder), so the test polls until it exists.
			// The wait is bounded by the 60-second deadline.
			while (!in.isDirectory() && System.currentTimeMillis() < end)
			{
				Thread.sleep(200);
			}
			Thread.sleep(1000);
			// Written beside in and then moved in by rename, so the folder never holds a partly
			// written drop.pdf.
			File dropped = twoPagePdf(new File(dir, "drop.pdf"));
			Files.move(dropped.toPath(), new File(in, "drop.pdf").toPath());
			File moved = new File(done, "drop.pdf");
			// The file counts as processed only once it is in done and gone from in. The deadline
			// is shared with the folder wait above.
			while ((!moved.isFile() || new File(in, "drop.pdf").exists()) && System.currentTimeMillis() < end)
			{
				Thread.sleep(500);
			}
			assertTrue(log(dir), moved.isFile());
			assertFalse(new File(in, "drop.pdf").exists());
			assertScreens(new File(out, "drop.wbd"), 2);
			assertTrue(log(dir), log(dir).contains("Queue; " + new File(in, "drop.pdf").getPath()));
			assertTrue(other.isFile());

			// The second drop gets a fresh 60-second deadline. It must be picked up by the single
			// worker after the first conversion.
			Files.move(twoPagePdf(new File(dir, "next.pdf")).toPath(), new File(in, "next.pdf").toPath());
			moved = new File(done, "next.pdf");
			end = System.currentTimeMillis() + 60000;
			while (!moved.isFile() && System.currentTimeMillis() < end)
			{
				Thread.sleep(500);
			}
			assertTrue(log(dir), moved.isFile());
			assertScreens(new File(out, "next.wbd"), 2);
		}
		finally
		{
			// Folder mode keeps running until stopped, so the process is always destroyed, even
			// when an assertion fails.
			p.destroy();
			p.waitFor(10, TimeUnit.SECONDS);
		}
	}

	@Test
	public void pagesPastHalfTheSplitSizeGoToNumberedPartsWithOverwrite() throws Exception
	{
		File out = tmp.newFolder("split");
		PDFConversionEngine engine = new PDFConversionEngine();
		// 1000 is the split size that the page data is measured against.
		engine.init(new File(out, "deck.pdf"), out.getPath(), out.getPath(), 1000, 0, 0, false);
		engine.setOverwrite(true);
		LinkedList<PageEntry> pages = new LinkedList<PageEntry>();
		// Page data is 600 and then 100 bytes. 600 already exceeds 500, half of 1000, so page 2
		// opens a new part.
		for (int size : new int[] { 600, 100 })
		{
			PageEntry page = new PageEntry("Screen", 10, 10, true);
			page.addImageEntry(new ImageEntry(new byte[size], "deck.png", 10, 10));
			pages.add(page);
		}
		// Parts are named deck.1.wbd, deck.2.wbd and so on, each holding one screen here.
		// setOverwrite lets them replace any earlier files.
		engine.createWBDFile(pages, out.getPath(), new File(out, "deck.pdf").getPath());
		// The first page's data passes half the split size, so the second page starts part 2.
		for (int part = 1; part <= 2; part++)
		{
			File wbd = new File(out, "deck." + part + ".wbd");
			assertTrue(wbd.getName(), wbd.isFile());
			assertEquals(1, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(wbd)
				.getElementsByTagName("screen").getLength());
		}
	}

	@Test
	public void nameOutsideTheBasicPlaneGivesAReadableWhiteboard() throws Exception
	{
		File out = tmp.newFolder("names");
		// The surrogate pair makes a single character outside the Basic Multilingual Plane, which
		// takes two Java chars.
		String name = "deck \uD83D\uDE00.pdf";
		PDFConversionEngine engine = new PDFConversionEngine();
		engine.init(new File(out, name), out.getPath(), out.getPath(), 20 * 1024 * 1024, 0, 0, false);
		LinkedList<PageEntry> pages = new LinkedList<PageEntry>();
		PageEntry page = new PageEntry("Screen 1", 10, 10, true);
		page.addImageEntry(new ImageEntry(new byte[4], name + ".1.png", 10, 10));
		pages.add(page);
		engine.createWBDFile(pages, out.getPath(), new File(out, "deck.pdf").getPath());
		// The output is named after the path passed to createWBDFile (deck.pdf), not the file
		// given to init. The test then checks that the image name attribute comes back unchanged.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(out, "deck.wbd"));
		assertEquals(name + ".1.png", ((Element) doc.getElementsByTagName("image").item(0)).getAttribute("name"));
	}
}
