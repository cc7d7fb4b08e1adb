/*
 * Uninstall action condition that holds only on Windows; evaluate casts the uninstaller context
 * and action from the argument array and wraps the resulting boolean.
 */
import com.install4j.api.Util;
import com.install4j.api.actions.UninstallAction;
import com.install4j.api.context.UninstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_25 extends Script {
	private boolean eval(UninstallerContext context, UninstallAction action) throws Exception {

		return Util.isWindows();
	}

	protected Object evaluate(Object[] objArray) throws Exception {
		return PrimitiveWrapper.wrap(eval((UninstallerContext) objArray[0], (UninstallAction) objArray[1]));
	}
}
