/*
 * Screen validation that blocks moving on when the installation path holds an exclamation mark, or
 * when the platform's process listing shows the application running. eval shows a warning and
 * returns false in either case, and returns true otherwise; evaluate casts the context and screen
 * from the argument array and wraps the result. Each process started for a scan is passed to
 * release in a finally block, so its streams are closed and it is destroyed on every exit,
 * including the early returns.
 */
import com.install4j.api.Util;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_15 extends Script {
	private boolean eval(InstallerContext context, InstallerScreen screen) throws Exception {
		String dir = context.getInstallationDirectory().getAbsolutePath();
		// Checks each character of the absolute path, so a path such as C:\a!b is rejected before
		// any process is started.
		for (int i = 0; i < dir.length(); i++) {
			if (dir.charAt(i) == '!') {
				Util.showWarningMessage("Directory names cannot include an exclamation mark (!).");
				return false;
			}
		}

		String warnMessage = "Installer has detected that Plan! is currently running.";
		String moreInfo = "Please close all instances of Dormelio Plan! to proceed.";

		String plan = "Dormelio Plan";

		if (Util.isMacOS()) {
			try {
				// ps -cx lists processes by command name; a line where the name occurs anywhere
				// after the line's first character counts as a running instance.
				Process pr = Runtime.getRuntime().exec("ps -cx");
				try {
				java.io.BufferedReader br = new java.io.BufferedReader(new java.io.InputStreamReader(pr.getInputStream()));
				java.io.BufferedReader errBr = new java.io.BufferedReader(new java.io.InputStreamReader(pr.getErrorStream()));

				String line = null;
				while ((line = br.readLine()) != null) {
					if (line.indexOf(plan) > 0) {
						Util.showWarningMessage(warnMessage + "\n\n" + moreInfo);
						return false;
					}
				}

				errBr.readLine();
				while ((line = errBr.readLine()) != null) {
					System.out.println("Error encountered: " + line);
				}
				} finally {
					release(pr);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return true;
			}
		}
			
		else if (Util.isLinux() || Util.isSolaris()) {
			String s = "ps -cx";
			String look = "plan";
			try {
				Process pr = Runtime.getRuntime().exec(s);
				try {
				java.io.BufferedReader br = new java.io.BufferedReader(new java.io.InputStreamReader(pr.getInputStream()));
				java.io.BufferedReader errBr = new java.io.BufferedReader(new java.io.InputStreamReader(pr.getErrorStream()));

				String line = null;
				while ((line = br.readLine()) != null) {
					if (line.indexOf(look) > 0) {
						Util.showWarningMessage(warnMessage + "\n\n" + moreInfo);
						return false;
					}
				}

				errBr.readLine();
				while ((line = errBr.readLine()) != null) {
					System.out.println("Error encountered: " + line);
				}
				} finally {
					release(pr);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return true;
			}
		}
		else if (Util.isWindows()) {
			try {
				// The /nh flag drops the header row; the image name cut from each non-blank line
				// is matched against the executable name, ignoring case.
				Process pr = Runtime.getRuntime().exec("tasklist.exe /nh");
				try {

				java.io.BufferedReader br = new java.io.BufferedReader(new java.io.InputStreamReader(pr.getInputStream()));
				java.io.BufferedReader errBr = new java.io.BufferedReader(new java.io.InputStreamReader(pr.getErrorStream()));

				String line = null;
				while ((line = br.readLine()) != null) {
					// each tasklist line starts with the image name
					if (!line.trim().equals("")) {
						line = line.substring(0, line.indexOf(" "));
					}
					if (line.equalsIgnoreCase("Plan.exe")) {
						Util.showWarningMessage(warnMessage + "\n\n" + moreInfo);
						return false;
					}
				}

				errBr.readLine();
				while ((line = errBr.readLine()) != null) {
					System.out.println("Error encountered: " + line);
				}

				br.close();
				errBr.close();
				} finally {
					release(pr);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return true;
			}
		}
		else {
			// Platforms other than macOS, Linux, Solaris and Windows skip the process check and
			// pass.
			return true;
		}

		return true;
	}

	/**
	 * Closes the child's three standard streams and ignores an IOException from them; destroy
	 * still runs afterwards, because the exception is caught first.
	 */
	private static void release(Process pr) {
		try {
			pr.getOutputStream().close();
			pr.getInputStream().close();
			pr.getErrorStream().close();
		} catch (java.io.IOException e) {
			// nothing more to do
		}
		pr.destroy();
	}

	protected Object evaluate(Object[] objArray) throws Exception {
		return PrimitiveWrapper.wrap(eval((InstallerContext) objArray[0], (InstallerScreen) objArray[1]));
	}
}
