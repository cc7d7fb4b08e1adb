/*
 * Builds an agenda viewer preferences page with six check boxes and two color pickers, and moves
 * their state to and from a Preferences store through AgendaPreferences. createContent must run
 * before populate or apply, because both use the widget fields that only createContent assigns.
 * populate copies stored values into the widgets, and apply copies widget values back. reset
 * writes fixed defaults into the store without touching the widgets. Each AgendaPreferences call
 * gets the prefix from getOwnerPrefix(), and user edits to any widget call setModified(true).
 */
package com.dormelio.groupware.agenda.module;

import com.dormelio.gui.component.AbstractPreferencesPanel;
import com.dormelio.gui.component.CColorPicker;
import com.dormelio.util.I18n;
import com.dormelio.util.Preferences;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

class ViewerOptionsPrefsPanel
	extends AbstractPreferencesPanel
{
	/**
	 * Kept because createContent looks up every widget label through it later; the constructor
	 * itself uses it only for the page title.
	 */
	private I18n i18n;

	private JCheckBox openDisplaysAgendaBox;
	private JCheckBox viewActivatesAgendaBox;
	private JCheckBox executeBackwardBox;
	private JCheckBox executeRandomlyBox;
	private JCheckBox clickCurrentsNodeBox;
	private JCheckBox suppressActionErrorsBox;
	private CColorPicker coveredNodeColorPicker;
	private CColorPicker actionHyperlinkColorPicker;

	public ViewerOptionsPrefsPanel(AgendaModule module, I18n i18n)
	{
		super(module, i18n.getString(StringsProperties.VIEWEROPTIONS_TITLE));

		this.i18n = i18n;
	}

	/**
	 * Reuses one GridBagConstraints for every component and resets each field per row, so a row
	 * never depends on values left over from the row before. Rows 0 to 5 hold the check boxes
	 * across five columns; rows 6 and 7 pair a label in columns 0 to 1 with a picker in columns 2
	 * to 4.
	 */
	protected void createContent()
	{
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		// Set once and never changed, so every component hugs the left edge of its cell.
		gbc.anchor = GridBagConstraints.WEST;

		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.gridwidth = 5;
		gbc.weightx = 100.0;
		// Only the first row keeps the default top inset of 0; every later row sets 6 pixels,
		// which spaces each row 6 pixels below the one above.
		gbc.insets.left = 0;
		openDisplaysAgendaBox = new JCheckBox(i18n.getString(StringsProperties.VIEWEROPTIONS_OPENDISPLAYSAGENDABOX));
		openDisplaysAgendaBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setModified(true);
			}
		});
		add(openDisplaysAgendaBox, gbc);

		gbc.gridy++;
		gbc.insets.top = 6;
		gbc.gridx = 0;
		gbc.gridwidth = 5;
		gbc.weightx = 100.0;
		gbc.insets.left = 0;
		viewActivatesAgendaBox = new JCheckBox(i18n.getString(StringsProperties.VIEWEROPTIONS_VIEWACTIVATESAGENDABOX));
		viewActivatesAgendaBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setModified(true);
			}
		});
		add(viewActivatesAgendaBox, gbc);

		gbc.gridy++;
		gbc.insets.top = 6;
		gbc.gridx = 0;
		gbc.gridwidth = 5;
		gbc.weightx = 100.0;
		gbc.insets.left = 0;
		executeBackwardBox = new JCheckBox(i18n.getString(StringsProperties.VIEWEROPTIONS_EXECUTENODESBACKWARDBOX));
		executeBackwardBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setModified(true);
			}
		});
		add(executeBackwardBox, gbc);

		gbc.gridy++;
		gbc.insets.top = 6;
		gbc.gridx = 0;
		gbc.gridwidth = 5;
		gbc.weightx = 100.0;
		gbc.insets.left = 0;
		executeRandomlyBox = new JCheckBox(i18n.getString(StringsProperties.VIEWEROPTIONS_EXECUTENODESRANDOMLYBOX));
		executeRandomlyBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setModified(true);
			}
		});
		add(executeRandomlyBox, gbc);

		gbc.gridy++;
		gbc.insets.top = 6;
		gbc.gridx = 0;
		gbc.gridwidth = 5;
		gbc.weightx = 100.0;
		gbc.insets.left = 0;
		clickCurrentsNodeBox = new JCheckBox(i18n.getString(StringsProperties.VIEWEROPTIONS_CLICKCURRENTSNODEBOX));
		clickCurrentsNodeBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setModified(true);
			}
		});
		add(clickCurrentsNodeBox, gbc);

		gbc.gridy++;
		gbc.insets.top = 6;
		gbc.gridx = 0;
		gbc.gridwidth = 5;
		gbc.weightx = 100.0;
		gbc.insets.left = 0;
		suppressActionErrorsBox = new JCheckBox(i18n.getString(StringsProperties.VIEWEROPTIONS_SUPPRESSACTIONERRORSBOX));
		suppressActionErrorsBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setModified(true);
			}
		});
		add(suppressActionErrorsBox, gbc);

		gbc.gridy++;
		gbc.insets.top = 6;
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		// Zero weight keeps the label at its preferred width, so spare horizontal space goes to
		// the picker, which has weight 100 in the same row.
		gbc.weightx = 0.0;
		gbc.insets.left = 0;
		add(new JLabel(
			i18n.getString(StringsProperties.VIEWEROPTIONS_COVEREDITEMCOLORLABEL)),
			gbc);

		// Same gridy as the label, so the picker sits to its right, and the 6-pixel left inset
		// separates the two.
		gbc.gridx = 2;
		gbc.gridwidth = 3;
		gbc.weightx = 100.0;
		gbc.insets.left = 6;
		coveredNodeColorPicker = new CColorPicker();
		coveredNodeColorPicker.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				// Only changes to the "color" property mark the page modified; the picker's other
				// property change events are ignored.
				if (e.getPropertyName().equals("color"))
				{
					setModified(true);
				}
			}
		});
		add(coveredNodeColorPicker, gbc);

		gbc.gridy++;
		gbc.insets.top = 6;
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		gbc.weightx = 0.0;
		gbc.insets.left = 0;
		add(new JLabel(
			i18n.getString(StringsProperties.VIEWEROPTIONS_ACTIONHYPERLINKCOLORLABEL)),
			gbc);

		gbc.gridx = 2;
		gbc.gridwidth = 3;
		gbc.weightx = 100.0;
		gbc.insets.left = 6;
		actionHyperlinkColorPicker = new CColorPicker();
		actionHyperlinkColorPicker.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				if (e.getPropertyName().equals("color"))
				{
					setModified(true);
				}
			}
		});
		add(actionHyperlinkColorPicker, gbc);
	}

	/**
	 * Reads each stored value under the owner prefix and pushes it into its widget. Calling
	 * setSelected from code does not fire the check boxes' ActionListeners, so loading them does
	 * not by itself call setModified.
	 */
	protected void populate(Preferences preferences)
	{
		String prefix = getOwnerPrefix();

		openDisplaysAgendaBox.setSelected(AgendaPreferences.isOpenFunctionDisplaysAgenda(prefix, preferences));
		viewActivatesAgendaBox.setSelected(AgendaPreferences.isViewFunctionActivatesAgenda(prefix, preferences));
		executeBackwardBox.setSelected(AgendaPreferences.isProgressingBackwardExecutesNodes(prefix, preferences));
		executeRandomlyBox.setSelected(AgendaPreferences.isProgressingRandomlyExecutesNodes(prefix, preferences));
		clickCurrentsNodeBox.setSelected(AgendaPreferences.isClickingNodeMarksAsCurrent(prefix, preferences));
		suppressActionErrorsBox.setSelected(AgendaPreferences.isSuppressActionErrors(prefix, preferences));
		coveredNodeColorPicker.setColor(AgendaPreferences.getCoveredNodeColor(prefix, preferences));
		actionHyperlinkColorPicker.setColor(AgendaPreferences.getActionHyperlinkColor(prefix, preferences));
	}

	/**
	 * Writes each widget's current state under the owner prefix, in the same order that populate
	 * reads them.
	 */
	protected void apply(Preferences preferences)
	{
		String prefix = getOwnerPrefix();

		boolean selected = openDisplaysAgendaBox.isSelected();
		AgendaPreferences.setOpenFunctionDisplaysAgenda(prefix, preferences, selected);

		selected = viewActivatesAgendaBox.isSelected();
		AgendaPreferences.setViewFunctionActivatesAgenda(prefix, preferences, selected);

		selected = executeBackwardBox.isSelected();
		AgendaPreferences.setProgressingBackwardExecutesNodes(prefix, preferences, selected);

		selected = executeRandomlyBox.isSelected();
		AgendaPreferences.setProgressingRandomlyExecutesNodes(prefix, preferences, selected);

		selected = clickCurrentsNodeBox.isSelected();
		AgendaPreferences.setClickingNodeMarksAsCurrent(prefix, preferences, selected);

		selected = suppressActionErrorsBox.isSelected();
		AgendaPreferences.setSuppressActionErrors(prefix, preferences, selected);

		Color color = coveredNodeColorPicker.getColor();
		// A picker with no color leaves the stored covered node color as it was instead of writing
		// null.
		if (color != null)
		{
			AgendaPreferences.setCoveredNodeColor(prefix, preferences, color);
		}

		color = actionHyperlinkColorPicker.getColor();
		// Same rule for the hyperlink color: a null result skips the write.
		if (color != null)
		{
			AgendaPreferences.setActionHyperlinkColor(prefix, preferences, color);
		}
	}

	/**
	 * Writes defaults straight into the store: four options become true, and random execution and
	 * error suppression become false. The widgets keep their old state until populate runs again.
	 */
	protected void reset(Preferences preferences)
	{
		String prefix = getOwnerPrefix();

		AgendaPreferences.setOpenFunctionDisplaysAgenda(prefix, preferences, true);
		AgendaPreferences.setViewFunctionActivatesAgenda(prefix, preferences, true);
		AgendaPreferences.setProgressingBackwardExecutesNodes(prefix, preferences, true);
		AgendaPreferences.setProgressingRandomlyExecutesNodes(prefix, preferences, false);
		AgendaPreferences.setClickingNodeMarksAsCurrent(prefix, preferences, true);
		AgendaPreferences.setSuppressActionErrors(prefix, preferences, false);
		// Both colors come from constants on AgendaPreferences instead of literals, so the
		// defaults live in one place.
		AgendaPreferences.setCoveredNodeColor(prefix, preferences, AgendaPreferences.COVERED_NODE_COLOR_DEFAULT);
		AgendaPreferences.setActionHyperlinkColor(prefix, preferences, AgendaPreferences.ACTION_HYPERLINK_COLOR_DEFAULT);
	}
}
