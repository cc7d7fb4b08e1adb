/*
 * Builds one agenda before each test: an embedded text file, a topic holding a text and a two-step
 * compound action, and a covered closing text. The tests run it through the agenda package's
 * operations. They save it as an .elpx ZIP and load it back, comparing the written definitions as
 * strings. They also export it as indented text, refuse ZIP entries and file paths that leave
 * their folder, and read the embedded file through the agenda URL protocol. Inputs and outputs
 * live in the TemporaryFolder; the escape test looks for the load cache under java.io.tmpdir
 * instead.
 */
package com.dormelio.groupware.agenda;

import static org.junit.Assert.*;

import com.dormelio.groupware.agenda.protocols.agenda.Handler;
import com.dormelio.util.net.URLProtocolMgr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The agenda file format (.elpx): save, load, text export and the path checks
 * of loading, through the operations the agenda module runs.
 */
public class AgendaFileFormatTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * These are shared with the tests: the source text file, the agenda, and the compound action
     * whose two sub-actions the load and export tests expect.
     */
    private File slides;
    private Agenda agenda;
    private AgendaAction compound;

    @Before
    public void buildAgenda() throws IOException
    {
        slides = tmp.newFile("My slides.txt");
        // Two lines of known content let the extracted copy be compared byte for byte.
        Files.write(slides.toPath(), "screen one\nscreen two\n".getBytes(StandardCharsets.UTF_8));

        agenda = new Agenda("Plan");
        AgendaFile af = new AgendaFile();
        // Name, absolute path and size describe the source file. In the saved archive it sits
        // under Files/ and the definition's path attribute holds only the name.
        af.setName(slides.getName());
        af.setPath(slides.getAbsolutePath());
        af.setSize(slides.length());
        af.setCommandName("com.dormelio.engine.command.LoadFileCommand");
        // This is stored as a string and read back after loading as Boolean.FALSE through
        // getBooleanParameter.
        af.setCommandParameter("promptParticipants", "false");
        agenda.addFile(af);

        AgendaTopic intro = new AgendaTopic();
        intro.setName("Intro");
        intro.setNote("Say hello");
        intro.setDuration(90);
        agenda.addNode(intro);

        AgendaText welcome = new AgendaText();
        welcome.setText("Welcome");
        intro.addNode(welcome);

        compound = new AgendaAction();
        compound.setDescription("Start");
        intro.addNode(compound);

        AgendaAction load = new AgendaAction();
        load.setDescription("Load slides");
        load.setCommandName("com.dormelio.engine.command.LoadFileCommand");
        // The file parameter names the embedded file by its name, not by its path.
        load.setCommandParameter("file", slides.getName());
        compound.addAction(load);

        AgendaAction region = new AgendaAction();
        region.setDescription("Share region");
        region.setCommandName("com.dormelio.engine.command.ShareScreenRegionCommand");
        // The value is kept as text. After loading, getRectangleParameter turns it into x 10, y
        // 20, width 640 and height 480.
        region.setCommandParameter("region", "10,20,640,480");
        compound.addAction(region);

        AgendaText wrap = new AgendaText();
        wrap.setText("Wrap up");
        // A covered text still appears in the text export, as "Wrap up" in both expected outputs.
        wrap.setCovered(true);
        agenda.addNode(wrap);

        // A current node makes the IDs part of the saved definition.
        agenda.setCurrentNode(welcome);
    }

    @Test
    public void savedAgendaLoadsBackEqual() throws Exception
    {
        File target = new File(tmp.getRoot(), "Plan.elpx");
        // After a save the agenda counts as unmodified.
        new SaveAgendaOperation(agenda, target, "save").run();

        assertTrue(target.isFile());
        assertFalse(agenda.isModified());

        // The archive holds the definition and the embedded file, nothing else.
        try (ZipFile zf = new ZipFile(target)) {
            List<String> names = new ArrayList<String>();
            for (Enumeration<? extends ZipEntry> en = zf.entries(); en.hasMoreElements();) {
                names.add(en.nextElement().getName());
            }
            // Sorting keeps the comparison independent of the order in which entries were written.
            Collections.sort(names);
            assertEquals(List.of("Agenda.ead", "Files/My slides.txt"), names);
            try (InputStream in = zf.getInputStream(zf.getEntry("Agenda.ead"))) {
                Document doc = new SAXBuilder().build(in);
                assertEquals("agenda", doc.getRootElement().getName());
                // The definition refers to the file by name only, matching the Files/ entry.
                assertEquals("My slides.txt",
                    doc.getRootElement().getChild("file").getAttributeValue("path"));
            }
        }

        // This constructor ties the agenda to the archive. Loading reads the definition and
        // unpacks the embedded file.
        Agenda loaded = new Agenda("Plan", target);
        new LoadAgendaOperation(loaded, "load").run();

        assertTrue(loaded.isLoaded());
        assertFalse(loaded.isModified());
        // Comparing the definitions as text checks the whole tree at once, including the IDs that
        // the current node set before each test brings into the output.
        assertEquals(definition(agenda), definition(loaded));

        AgendaTopic intro = (AgendaTopic) loaded.getNode(0);
        AgendaAction start = (AgendaAction) intro.getNode(1);
        assertTrue(start.isCompoundAction());
        assertEquals(2, start.getActionCount());
        // The second sub-action reports isCompounded because it sits under the compound action.
        assertTrue(start.getAction(1).isCompounded());
        assertEquals(new java.awt.Rectangle(10, 20, 640, 480),
            start.getAction(1).getRectangleParameter("region"));
        assertEquals(Boolean.FALSE, loaded.getFile(0).getBooleanParameter("promptParticipants"));
        // assertSame requires the loaded current node to be the very Welcome object at index 0 of
        // the loaded Intro topic.
        assertSame(intro.getNode(0), loaded.getCurrentNode());

        // The embedded file is unpacked into the cache with its content.
        File extracted = new File(loaded.getFile(0).getPath());
        // The extracted copy lives at a different path from the source, so the content check below
        // really reads the unpacked file.
        assertNotEquals(slides.getCanonicalFile(), extracted.getCanonicalFile());
        assertArrayEquals(Files.readAllBytes(slides.toPath()), Files.readAllBytes(extracted.toPath()));
        // The loaded agenda is unloaded at the end of the test.
        loaded.unload();
    }

    @Test
    public void newAgendaDefinesEmptyAndTracksChanges()
    {
        // A new agenda has no file; defining it gives an empty, unmodified agenda.
        Agenda ag = new Agenda("Untitled");
        // Running the load operation on an agenda with no file still leaves it loaded, new and
        // unmodified.
        new LoadAgendaOperation(ag, "define").run();
        assertTrue(ag.isLoaded());
        assertTrue(ag.isNew());
        assertFalse(ag.isModified());

        AgendaTopic topic = new AgendaTopic();
        topic.setName("First");
        ag.addNode(topic);
        // Adding one node is enough to mark the agenda modified.
        assertTrue(ag.isModified());
        ag.unload();
    }

    @Test
    public void textExportIndentsNodesAndExpandsCompoundActionsOnRequest() throws Exception
    {
        // The export ends lines with the platform separator, so the expected text is built with
        // it.
        String nl = System.lineSeparator();
        File text = new File(tmp.getRoot(), "plan.txt");

        SaveAgendaTextOperation op = new SaveAgendaTextOperation(agenda, text, "text");
        // With expansion on, each sub-action gets one more tab than its compound action: Start at
        // one tab and its two steps at two.
        op.setExpandCompoundActions(true);
        op.run();
        assertEquals("Intro" + nl + "\tWelcome" + nl + "\tStart" + nl + "\t\tLoad slides" + nl
            + "\t\tShare region" + nl + "Wrap up" + nl, read(text));

        // A fresh operation without the setter lists Start but not its sub-actions, so expansion
        // is off by default.
        new SaveAgendaTextOperation(agenda, text, "text").run();
        assertEquals("Intro" + nl + "\tWelcome" + nl + "\tStart" + nl + "Wrap up" + nl, read(text));
    }

    @Test
    public void entriesEscapingTheCacheAreRefused() throws Exception
    {
        // A plain ZIP with an entry climbing out of the destination folder.
        File zip = tmp.newFile("evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // This entry resolves to cache/escaped.txt, one level above dest. unzip must throw
            // IOException and leave nothing there.
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write(1);
            out.closeEntry();
        }
        File dest = tmp.newFolder("cache", "inner");
        try {
            AgendaUtils.unzip(zip, dest);
            fail("entry outside the folder was extracted");
        } catch (IOException expected) {
        }
        assertFalse(new File(dest.getParentFile(), "escaped.txt").exists());

        // An agenda whose file path resolves outside its Files folder does not load, and its
        // cache is removed.
        String name = "Escape" + System.nanoTime();
        File elpx = tmp.newFile(name + ".elpx");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(elpx))) {
            out.putNextEntry(new ZipEntry("Agenda.ead"));
            // The file's path attribute is "..", which resolves to the parent of the Files folder.
            out.write("<agenda version=\"1.0\"><file name=\"x\" path=\"..\" size=\"1\"/></agenda>"
                .getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
            // An archive entry with the same climbing name goes with the bad path.
            out.putNextEntry(new ZipEntry("Files/.."));
            out.write(1);
            out.closeEntry();
        }
        Agenda ag = new Agenda(name, elpx);
        new LoadAgendaOperation(ag, "load").run();
        assertFalse(ag.isLoaded());
        // This agenda's cache would be plan-<name> under java.io.tmpdir. After the failed load
        // that folder must not exist.
        assertFalse(new File(System.getProperty("java.io.tmpdir"), "plan-" + name).exists());
    }

    @Test
    public void embeddedFileOpensThroughAgendaURL() throws Exception
    {
        URLProtocolMgr.getInstance().addHandler("agenda", new Handler());
        AgendaLibrary library = new AgendaLibrary();
        // Adding the agenda to a library gives it the ID that the URL's host part names.
        library.addAgenda(agenda, (short) -32767);
        try {
            URL url = new URL("agenda://" + agenda.getID() + "/files/"
                + URLEncoder.encode(slides.getName(), "UTF-8"));
            try (InputStream in = url.openStream()) {
                assertArrayEquals(Files.readAllBytes(slides.toPath()), in.readAllBytes());
            }
            try {
                // A name the agenda does not hold must fail with IOException instead of returning
                // a stream.
                new URL("agenda://" + agenda.getID() + "/files/missing.wbd").openStream();
                fail("a file the agenda does not hold was opened");
            } catch (IOException expected) {
            }
        } finally {
            // Removing the agenda in finally also drops it from the static ID lookup, which later
            // tests share.
            library.removeAgenda(agenda, (short) -32767);
        }
    }

    /**
     * Writes the definition to memory and decodes it as UTF-8, so two agendas can be compared as
     * strings.
     */
    private static String definition(Agenda ag) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ag.writeDefinition(out);
        return out.toString("UTF-8");
    }

    private static String read(File f) throws IOException
    {
        return new String(Files.readAllBytes(f.toPath()));
    }
}
