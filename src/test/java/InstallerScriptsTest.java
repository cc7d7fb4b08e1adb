/*
 * Runs the installer's numbered condition scripts through InstallerConditions and checks the
 * Boolean each one returns. The config is loaded once for the class. Every test then goes through
 * run, which builds an uninstaller context for scripts 25 and 26 and an installer context for all
 * others, passing on the directory and both flags unchanged. The clean-up test builds its own
 * install directory and checks which seeded files survive.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UninstallerContext;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** The installer condition scripts, evaluated as the install4j runtime does (on Linux). */
public class InstallerScriptsTest {
	/**
	 * Created and loaded once by loadConfig, then used by most tests as the install directory.
	 */
	static File dir;

	@BeforeClass
	public static void loadConfig() throws Exception {
		dir = Files.createTempDirectory("plan-install").toFile();
		InstallerConditions.loadInstallerConfig(dir);
	}

	static Object run(String n, File d, boolean desktop, boolean quick) throws Exception {
		// The script number picks the context type, so a script that expects an uninstaller
		// context must be added to this test.
		return InstallerConditions.evaluate(n, n.equals("25") || n.equals("26")
				? InstallerConditions.context(UninstallerContext.class, d, desktop, quick)
				: InstallerConditions.context(InstallerContext.class, d, desktop, quick));
	}

	@Test
	public void platformConditions() throws Exception {
		assertEquals(Boolean.FALSE, run("14", dir, true, true));
		assertEquals(Boolean.FALSE, run("22", dir, true, true));
		assertEquals(Boolean.TRUE, run("23", dir, true, true));
		assertEquals(Boolean.FALSE, run("25", dir, true, true));
	}

	@Test
	public void desktopLinkConditions() throws Exception {
		assertEquals(Boolean.TRUE, run("20", dir, true, false));
		// Scripts 20 and 21 give opposite answers for the same two flag patterns, (true, false)
		// and (false, true).
		assertEquals(Boolean.FALSE, run("20", dir, false, true));
		assertEquals(Boolean.FALSE, run("18", dir, true, true));
		assertEquals(Boolean.FALSE, run("19", dir, true, true));
		assertEquals(Boolean.TRUE, run("21", dir, false, true));
		assertEquals(Boolean.FALSE, run("21", dir, true, false));
	}

	@Test
	public void installDirectoryCheck() throws Exception {
		assertEquals(Boolean.TRUE, run("15", dir, true, true));
		// The subdirectory is never created; the path differs from the passing case only in its
		// last part, which contains a '!'.
		assertEquals(Boolean.FALSE, run("15", new File(dir, "a!b"), true, true));
	}

	@Test
	public void upgradeCleanUp() throws Exception {
		File install = Files.createTempDirectory("plan-upgrade").toFile();
		File lib = new File(install, "Whiteboard Converter/lib");
		lib.mkdirs();
		File[] old = { new File(lib, "Multivalent20060102.jar"), new File(lib, "unoil.jar"),
				new File(install, "Document.ico"), new File(install, "ELPXDocument.ico"), new File(install, "plan") };
		for (File f : old) {
			f.createNewFile();
		}
		File kept = new File(lib, "other.jar");
		kept.createNewFile();
		// not yet an installation of this application: nothing is removed
		assertEquals(Boolean.TRUE, run("17", install, true, true));
		assertTrue(old[0].exists());
		// an earlier installation of the same application id: the old files go
		File marker = new File(install, ".install4j/i4jparams.conf");
		marker.getParentFile().mkdirs();
		// The marker's applicationId has to equal APPLICATION_ID. The first call above ran without
		// any marker and left old[0] in place.
		Files.writeString(marker.toPath(), "<config><general applicationId=\""
				+ InstallerConditions.APPLICATION_ID + "\"/></config>");
		assertEquals(Boolean.TRUE, run("17", install, true, true));
		for (File f : old) {
			assertFalse(f.getName(), f.exists());
		}
		// other.jar sits in the same lib folder as the removed jars, so the clean-up must not
		// empty that folder.
		assertTrue(kept.exists());
	}
}
