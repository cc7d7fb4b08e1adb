/*
 * Passes the createQuicklaunchIconAction installer variable through as the action's condition, so
 * the action runs only when that variable is true; evaluate casts the context and action.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_21 extends Script {
	private boolean eval(InstallerContext context, InstallAction action) throws Exception {
		return context.getBooleanVariable("createQuicklaunchIconAction");
	}

	protected Object evaluate(Object[] objArray) throws Exception {
		return PrimitiveWrapper.wrap(eval((InstallerContext) objArray[0], (InstallAction) objArray[1]));
	}
}
