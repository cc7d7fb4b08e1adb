/*
 * Returns true only when the installer runs on macOS, so the action it guards runs only there;
 * evaluate casts the context and action from the argument array.
 */
import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_22 extends Script {
	private boolean eval(InstallerContext context, InstallAction action) throws Exception {

		return Util.isMacOS();
	}

	protected Object evaluate(Object[] objArray) throws Exception {
		return PrimitiveWrapper.wrap(eval((InstallerContext) objArray[0], (InstallAction) objArray[1]));
	}
}
