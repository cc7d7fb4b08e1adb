/*
 * Gives empty bodies for the nine callbacks that ModuleAdapter.fireModuleUIStatusListener picks by
 * event element, so a subclass overrides only the changes it needs.
 */
package com.dormelio.groupware.module;

/**
 * Adapter for {@link ModuleUIStatusListener}.
 */
public class ModuleUIStatusAdapter implements ModuleUIStatusListener
{
	/**
	 * Called for element 1 (container), which ModuleAdapter.isVisible names for following
	 * visibility changes.
	 */
	public void moduleContainerChanged(ModuleUIStatusEvent ev)
	{
	}

	public void moduleParentChanged(ModuleUIStatusEvent ev)
	{
	}

	public void moduleColumnChanged(ModuleUIStatusEvent ev)
	{
	}

	public void moduleMenuChanged(ModuleUIStatusEvent ev)
	{
	}

	public void moduleParticipantMenuChanged(ModuleUIStatusEvent ev)
	{
	}

	public void moduleToolbarChanged(ModuleUIStatusEvent ev)
	{
	}

	public void moduleStatusBarChanged(ModuleUIStatusEvent ev)
	{
	}

	public void moduleAuxControllerChanged(ModuleUIStatusEvent ev)
	{
	}

	/**
	 * Called for element 9 (auxiliary content), which ModuleAdapter.isContentVisible names
	 * alongside the container change.
	 */
	public void moduleAuxContentChanged(ModuleUIStatusEvent ev)
	{
	}
}
