import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UninstallerContext;
import com.install4j.runtime.installer.config.InstallerConfig;
import com.install4j.runtime.installer.helper.InstallerUtil;
import com.install4j.runtime.installer.helper.Script;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

/**
 * Does the installer's part for the I4jScript condition scripts: loads an installer
 * configuration, builds the installer and uninstaller contexts with the variables the scripts
 * read, and prints what each script's condition gives.
 * <p>
 * Usage: InstallerConditions [installation directory] [desktop link true|false]
 * [quick launch true|false]
 */
public class InstallerConditions {
	/** The application id of the installer configuration the example loads. */
	static final String APPLICATION_ID = "0000-1111-2222-3333";

	public static void main(String[] args) throws Exception {
		File dir = args.length > 0 ? new File(args[0]) : Files.createTempDirectory("plan-install").toFile();
		boolean desktopLink = args.length > 1 ? Boolean.parseBoolean(args[1]) : true;
		boolean quickLaunch = args.length > 2 ? Boolean.parseBoolean(args[2]) : true;
		loadInstallerConfig(dir);
		InstallerContext installer = context(InstallerContext.class, dir, desktopLink, quickLaunch);
		UninstallerContext uninstaller = context(UninstallerContext.class, dir, desktopLink, quickLaunch);
		System.out.println("installation directory: " + dir);
		for (String n : new String[] { "14", "15", "17", "18", "19", "20", "21", "22", "23" }) {
			System.out.println("I4jScript_Internal_" + n + ": " + evaluate(n, installer));
		}
		for (String n : new String[] { "25", "26" }) {
			System.out.println("I4jScript_Internal_" + n + ": " + evaluate(n, uninstaller));
		}
	}

	/**
	 * Loads the installer's configuration as the install4j runtime does at its start, in console
	 * mode so that a script's warning is printed rather than shown in a window.
	 */
	static void loadInstallerConfig(File dir) throws Exception {
		File conf = File.createTempFile("i4jparams", ".conf");
		conf.deleteOnExit();
		try (FileWriter w = new FileWriter(conf)) {
			w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config install4jVersion=\"12.0.2\" type=\"unix\">"
					+ "<general applicationId=\"" + APPLICATION_ID + "\" applicationName=\"Plan\"/></config>\n");
		}
		Field current = InstallerConfig.class.getDeclaredField("currentConfig");
		current.setAccessible(true);
		current.set(null, InstallerConfig.getGeneralConfigFromFile(conf));
		InstallerUtil.setConsole(true);
	}

	/** A context of the given kind that answers the variables the scripts read. */
	static <T> T context(Class<T> kind, File dir, boolean desktopLink, boolean quickLaunch) {
		return kind.cast(Proxy.newProxyInstance(kind.getClassLoader(), new Class<?>[] { kind }, (proxy, method, a) -> {
			switch (method.getName()) {
			case "getInstallationDirectory":
				return dir;
			case "getVariable":
				return "sys.installationDir".equals(a[0]) ? dir.getPath() : null;
			case "getBooleanVariable":
				return "createDesktopLinkAction".equals(a[0]) ? desktopLink
						: "createQuicklaunchIconAction".equals(a[0]) && quickLaunch;
			case "toString":
				return kind.getSimpleName();
			default:
				return null;
			}
		}));
	}

	/** Evaluates script number n the way the runtime calls a condition: context, then bean. */
	static Object evaluate(String n, Context context) throws Exception {
		Script script = (Script) Class.forName("I4jScript_Internal_" + n).getDeclaredConstructor().newInstance();
		return script.evaluate(context, null, new Object[0]);
	}
}
