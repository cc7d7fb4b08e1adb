/*
 * Edits one general preference, whether updates are checked automatically, through a single
 * checkbox. createContent builds the checkbox, populate copies the stored value into it, and apply
 * writes its state back, with PlanApp's static helpers doing the reading and writing. Clicking the
 * checkbox marks the panel modified so the owner knows there are changes to apply.
 */
package com.dormelio.plan;

import com.dormelio.gui.component.AbstractPreferencesPanel;
import com.dormelio.gui.component.PreferencesPanelOwner;
import com.dormelio.util.I18n;
import com.dormelio.util.Preferences;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

class GeneralPrefsPanel extends AbstractPreferencesPanel {
	private I18n i18n;
	/**
	 * Assigned only in createContent, yet populate and apply dereference it, so createContent must
	 * run before either.
	 */
	private JCheckBox checkUpdatesAutomaticallyBox;

	/**
	 * Creates a new GeneralPrefsPanel object for the preferences panel.
	 * 
	 * @param owner the owner of this panel.
	 * @param i18n the internationalization resources.
	 */
	public GeneralPrefsPanel(PreferencesPanelOwner owner, I18n i18n) {
		super(owner, i18n.getString(StringsProperties.GENERALPREFERENCES_TITLE));

		this.i18n = i18n;
	}

	/** 
	 * @see com.dormelio.gui.component
	 * .AbstractPreferencesPanel#createContent()
	 */
	protected void createContent() {
		setLayout(new BorderLayout());

		JPanel panel = new JPanel(new GridBagLayout());
		// Placing the grid panel at NORTH keeps the checkbox at its preferred height along the top
		// instead of stretching it to fill the panel.
		add(panel, BorderLayout.NORTH);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		
		//
		// Option: Check for Updates Automatically Checkbox
		//
		gbc.weightx = 100.0;
		checkUpdatesAutomaticallyBox = new JCheckBox(
			i18n.getString(
				StringsProperties.GENERALPREFERENCES_CHECKUPDATESAUTOBOX));
		checkUpdatesAutomaticallyBox
			.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Any click marks the panel modified, even one that restores the value shown
					// by populate.
					setModified(true);
				}
			});
		panel.add(checkUpdatesAutomaticallyBox, gbc);
	}

	/** 
	 * @see com.dormelio.gui.component
	 * .AbstractPreferencesPanel
	 * #populate(com.dormelio.util.Preferences)
	 */
	protected void populate(Preferences preferences) {
		checkUpdatesAutomaticallyBox
			.setSelected(PlanApp.isCheckUpdatesAutomatically(preferences));
	}

	/** 
	 * @see com.dormelio.gui.component
	 * .AbstractPreferencesPanel
	 * #apply(com.dormelio.util.Preferences)
	 */
	protected void apply(Preferences preferences) {
		PlanApp.setCheckUpdatesAutomatically(preferences, 
			checkUpdatesAutomaticallyBox.isSelected());
	}

	/** 
	 * @see com.dormelio.gui.component
	 * .AbstractPreferencesPanel
	 * #reset(com.dormelio.util.Preferences)
	 */
	protected void reset(Preferences preferences) {
		// Resets the stored value only; the checkbox is not updated here.
		PlanApp.resetCheckUpdatesAutomatically(preferences);
	}
}
