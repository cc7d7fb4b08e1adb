package com.dormelio.gui.component;

import javax.swing.Icon;

/**
 * The owner of a group of preferences panels, e.g. the application or a
 * module. The {@link PreferencesDialog} shows the panels of each owner
 * together under the owner's title and icon; the panels store their settings
 * under the owner's prefix.
 */
public interface PreferencesPanelOwner
{
	/**
	 * @return the prefix of the owner's preference names
	 */
	public String getPrefix();

	/**
	 * @return the title of the owner's group of panels
	 */
	public String getTitle();

	/**
	 * @return the icon of the owner's group of panels, or null
	 */
	public Icon getIcon();
}
