/*
 * On an update installation, deletes files left by earlier releases: two jars in a lib
 * subdirectory, two icons in the installation root and, on Linux or Solaris, a file named plan. A
 * file is deleted only if it exists, and the result of delete is ignored, so the action returns
 * true whatever happens.
 */
import com.install4j.api.ApplicationRegistry;
import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.io.File;

public class I4jScript_Internal_17 extends Script {
	private boolean eval(InstallerContext context, InstallAction action) throws Exception {
//check if upgrade
		Object installdir = context.getVariable("sys.installationDir");
		// isUpdateDirectory reports whether the chosen directory already holds an installation; a
		// fresh install skips every deletion.
		if (ApplicationRegistry.isUpdateDirectory(new File((String) installdir))) {

//check multivalent
			String path = installdir + "/Whiteboard Converter/lib";
			File mv = new File(path, "Multivalent20060102.jar");
			if (mv.exists()) {
				mv.delete();
			}
//check unoil.jar
			File uno = new File(installdir + "/Whiteboard Converter/lib", "unoil.jar");
			if (uno.exists()) {
				uno.delete();
			}
//check Document.ico
			File doc = new File((String) installdir, "Document.ico");
			if (doc.exists()) {
				doc.delete();
			}
			File elpx = new File((String) installdir, "ELPXDocument.ico");
			if (elpx.exists()) {
				elpx.delete();
			}

//check for linux loader
			if (Util.isLinux() || Util.isSolaris()) {
				doc = new File((String) installdir, "plan");
				if (doc.exists()) {
					doc.delete();
				}
			}
		}

		return true;
	}

	protected Object evaluate(Object[] objArray) throws Exception {
		return PrimitiveWrapper.wrap(eval((InstallerContext) objArray[0], (InstallAction) objArray[1]));
	}
}
