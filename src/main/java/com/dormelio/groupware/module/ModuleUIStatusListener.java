package com.dormelio.groupware.module;

/**
 * This interface specifies the method(s) to be informed regarding
 * the user interface state of the module.
 */
public interface ModuleUIStatusListener
{
	/**
	 * This method is invoked when the activity status of the specified
	 * module's &quot;Container&quot; pane has changed.
	 *
	 * @param evt the event initiator.
	 */
	void moduleContainerChanged(ModuleUIStatusEvent evt);

	/**
	 * This method is invoked when the activity status of the specified
	 * module's parent pane has changed.
	 *
	 * @param evt the event initiator.
	 */
	void moduleParentChanged(ModuleUIStatusEvent evt);

	/**
	 * This method is invoked when the activity status of the specified
	 * module's column display has changed.
	 *
	 * @param evt the event initiator.
	 */
	void moduleColumnChanged(ModuleUIStatusEvent evt);

	/**
	 * This method is invoked when the activity status of the specified
	 * module's menu has changed.
	 *
	 * @param evt the event initiator.
	 */
	void moduleMenuChanged(ModuleUIStatusEvent evt);

	/**
	 * This method is invoked when the activity status of the specified
	 * module's participant information (PI) menu has changed.
	 *
	 * @param evt the event initiator.
	 */
	void moduleParticipantMenuChanged(ModuleUIStatusEvent evt);

	/**
	 * This method is invoked when the activity status of the specified
	 * module's toolbar has changed.
	 *
	 * @param evt the event initiator.
	 */
	void moduleToolbarChanged(ModuleUIStatusEvent evt);

	/**
	 * This method is invoked when the activity status of the specified
	 * module's status bar has changed.
	 *
	 * @param evt the event initiator.
	 */
	void moduleStatusBarChanged(ModuleUIStatusEvent evt);

	/**
	 * This method is invoked when the activity status of the specified
	 * module's mini-controller has changed.
	 *
	 * @param evt the event initiator.
	 */
	void moduleAuxControllerChanged(ModuleUIStatusEvent evt);

	/**
	 * This method is invoked when activity status of the specified
	 * module's mini-content pane has changed.
	 *
	 * @param evt the event initiator.
	 */
	void moduleAuxContentChanged(ModuleUIStatusEvent evt);
}
