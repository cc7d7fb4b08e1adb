package com.dormelio.gui.component;

import com.dormelio.util.Preferences;

import javax.swing.JPanel;

/**
 * A panel of the {@link PreferencesDialog}. Subclasses build their controls
 * in {@link #createContent()}, which runs once before the panel is first
 * shown, copy the settings into the controls in {@link #populate},
 * store the controls' values in {@link #apply}, and put the default settings
 * back in {@link #reset}. A subclass calls <code>setModified(true)</code>
 * when the user changes a control; this fires the bound property
 * "modified".
 */
public abstract class AbstractPreferencesPanel extends JPanel
{
	private final PreferencesPanelOwner owner;
	private final String title;
	private boolean contentCreated = false;
	private boolean modified = false;

	/**
	 * @param owner the owner of the panel
	 * @param title the title of the panel
	 */
	public AbstractPreferencesPanel(PreferencesPanelOwner owner, String title)
	{
		this.owner = owner;
		this.title = title;
	}

	/** Builds the panel's controls. */
	protected abstract void createContent();

	/**
	 * Copies the settings into the controls.
	 *
	 * @param preferences the settings
	 */
	protected abstract void populate(Preferences preferences);

	/**
	 * Stores the controls' values in the settings.
	 *
	 * @param preferences the settings
	 */
	protected abstract void apply(Preferences preferences);

	/**
	 * Puts the panel's default settings back.
	 *
	 * @param preferences the settings
	 */
	protected abstract void reset(Preferences preferences);

	/**
	 * @return the owner of the panel
	 */
	public PreferencesPanelOwner getOwner()
	{
		return owner;
	}

	/**
	 * @return the owner's prefix for preference names
	 */
	protected String getOwnerPrefix()
	{
		return owner.getPrefix();
	}

	/**
	 * @return the title of the panel
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * @return whether the controls hold changes not yet applied
	 */
	public boolean isModified()
	{
		return modified;
	}

	/**
	 * Records whether the controls hold changes not yet applied.
	 *
	 * @param modified the new state
	 */
	protected void setModified(boolean modified)
	{
		boolean old = this.modified;
		this.modified = modified;
		firePropertyChange("modified", old, modified);
	}

	/**
	 * Builds the controls the first time.
	 */
	void ensureContent()
	{
		if (!contentCreated) {
			contentCreated = true;
			createContent();
		}
	}
}
