/*
 * Returns true only when the installer runs on Windows, so the action it guards runs only there;
 * evaluate casts the context and action from the argument array and wraps the boolean.
 */
import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_14 extends Script {
	private boolean eval(InstallerContext context, InstallAction action) throws Exception {

		return Util.isWindows();
	}

	protected Object evaluate(Object[] objArray) throws Exception {
		return PrimitiveWrapper.wrap(eval((InstallerContext) objArray[0], (InstallAction) objArray[1]));
	}
}
