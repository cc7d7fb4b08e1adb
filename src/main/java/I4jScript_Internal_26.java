/*
 * Uninstaller screen check that reads the platform's process listing and returns false after a
 * warning while the application appears to be running, which keeps the uninstaller from going on.
 * Each branch reads through the two shared readers, and its finally block hands them to
 * closeQuietly, so they are closed on every exit, including the early return. Any exception is
 * printed and yields true, and so does a platform other than macOS, Linux, Solaris or Windows.
 */
import com.install4j.api.Util;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.screens.UninstallerScreen;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_26 extends Script {
	private boolean eval(UninstallerContext context, UninstallerScreen screen) throws Exception {

		String warnMessage = "Uninstall has detected that Plan! is currently running.";
		String moreInfo = "Please close all instances of Dormelio Plan! to proceed.";
		String plan = "Dormelio Plan";

		// Assigned in each branch; each branch closes them when it is done.
		java.io.BufferedReader br = null;
		java.io.BufferedReader errBr = null;

		if (Util.isMacOS()) {
			try {

				Process pr = Runtime.getRuntime().exec("ps -cx");
				br = new java.io.BufferedReader(new java.io.InputStreamReader(pr.getInputStream()));
				errBr = new java.io.BufferedReader(new java.io.InputStreamReader(pr.getErrorStream()));
				String line = null;

				while ((line = br.readLine()) != null) {
					// A line that contains the name anywhere after its first character counts as a
					// running instance.
					if (line.indexOf(plan) > 0) {
						Util.showWarningMessage(warnMessage + "\n\n" + moreInfo);
						return false;
					}
				}
				errBr.readLine();
				while ((line = errBr.readLine()) != null) {
					System.out.println("Error encountered: " + line);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return true;
			} finally {
				closeQuietly(br);
				closeQuietly(errBr);
			}
		}
		else if (Util.isLinux() || Util.isSolaris()) {
			String s = "ps -cx";
			String look = "plan";
			try {
				Process pr = Runtime.getRuntime().exec(s);
				br = new java.io.BufferedReader(new java.io.InputStreamReader(pr.getInputStream()));
				errBr = new java.io.BufferedReader(new java.io.InputStreamReader(pr.getErrorStream()));

				String line = null;
				while ((line = br.readLine()) != null) {
					if (line.indexOf(look) > 0) {
						Util.showWarningMessage(warnMessage + "\n\n" + moreInfo);
						return false;
					}
				}
				errBr.readLine();
				// Lines left on stderr are echoed to standard output for diagnosis and never
				// change the result.
				while ((line = errBr.readLine()) != null) {
					System.out.println("Error encountered: " + line);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return true;
			} finally {
				closeQuietly(br);
				closeQuietly(errBr);
			}

		}
		else if (Util.isWindows()) {

			try {
				// The /nh flag drops the header row; the image name cut from each non-blank line
				// is matched against the executable name, ignoring case.
				Process pr = Runtime.getRuntime().exec("tasklist.exe /nh");

				br = new java.io.BufferedReader(new java.io.InputStreamReader(pr.getInputStream()));
				errBr = new java.io.BufferedReader(new java.io.InputStreamReader(pr.getErrorStream()));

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
			} catch (Exception e) {
				e.printStackTrace();
				return true;
			} finally {
				closeQuietly(br);
				closeQuietly(errBr);
			}

		}
		else {
			return true;
		}

		return true;
	}

	/**
	 * Closes one reader. A null reader, left when exec fails before the readers are assigned, is
	 * skipped. An IOException is printed rather than thrown, so the second close in a finally
	 * block still runs.
	 */
	private static void closeQuietly(java.io.Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}

	protected Object evaluate(Object[] objArray) throws Exception {
		return PrimitiveWrapper.wrap(eval((UninstallerContext) objArray[0], (UninstallerScreen) objArray[1]));
	}
}
