/*
 * Condition for the desktop link on Linux or Solaris: true only when createDesktopLinkAction is
 * true and the installer runs on either platform; evaluate casts both arguments and wraps the
 * boolean.
 */
import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_20 extends Script {
	private boolean eval(InstallerContext context, InstallAction action) throws Exception {
		boolean makeIcon = context.getBooleanVariable("createDesktopLinkAction");
		if (makeIcon && (Util.isLinux() || Util.isSolaris())) {
			return true;
		}

		return false;
	}

	protected Object evaluate(Object[] objArray) throws Exception {
		return PrimitiveWrapper.wrap(eval((InstallerContext) objArray[0], (InstallAction) objArray[1]));
	}
}
