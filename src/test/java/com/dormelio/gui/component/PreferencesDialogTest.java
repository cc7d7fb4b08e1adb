/*
 * Builds a PreferencesDialog over one check-box panel and drives it on the event thread. Clicking
 * the box must enable Apply without storing anything, and Apply stores the value and disables
 * itself. Reset writes the panel's default and refreshes the box, and Cancel leaves an unapplied
 * change out of the settings.
 */
package com.dormelio.gui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dormelio.util.Preferences;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The preferences dialog fills its panels from the settings when shown, stores a changed panel
 * on Apply and puts the shown panel's defaults back on Reset. Needs a display (xvfb-run).
 */
public class PreferencesDialogTest
{
	/**
	 * Button captions are looked up here so the search matches whatever text the dialog actually
	 * shows.
	 */
	private static final ResourceBundle STRINGS =
		ResourceBundle.getBundle("com.dormelio.gui.component.Strings");

	/** A panel with one check box stored as "<prefix>.flag", default false. */
	static class FlagPanel extends AbstractPreferencesPanel
	{
		JCheckBox box;

		FlagPanel(PreferencesPanelOwner owner)
		{
			super(owner, "Flags");
		}

		/**
		 * Each click reports the panel as modified, which is what enables the dialog's Apply
		 * button in the test.
		 */
		protected void createContent()
		{
			box = new JCheckBox("Flag");
			box.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					setModified(true);
				}
			});
			add(box);
		}

		protected void populate(Preferences p)
		{
			box.setSelected(p.getBooleanSetting(getOwnerPrefix() + ".flag", false));
		}

		protected void apply(Preferences p)
		{
			p.setSetting(getOwnerPrefix() + ".flag", box.isSelected());
		}

		/**
		 * Writes the default without touching the box; the test then expects the box unchecked, so
		 * the dialog must refill the panel after a reset.
		 */
		protected void reset(Preferences p)
		{
			p.setSetting(getOwnerPrefix() + ".flag", false);
		}
	}

	/**
	 * Depth-first search by localized caption; returns the first match, or null if there is none.
	 */
	private static AbstractButton button(Container c, String key)
	{
		String text = STRINGS.getString(key);
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))
				return (AbstractButton) k;
			if (k instanceof Container) {
				AbstractButton b = button((Container) k, key);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	private static void onEdt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	@Test
	public void appliesChangesAndResetsToDefaults() throws Exception
	{
		final Preferences prefs = new Preferences();
		prefs.setSetting("mod.flag", false);
		// Prefix "mod" makes the panel's key "mod.flag", the one seeded above.
		final PreferencesPanelOwner owner = new PreferencesPanelOwner() {
			public String getPrefix() { return "mod"; }
			public String getTitle() { return "Module"; }
			public Icon getIcon() { return null; }
		};
		// One-element arrays let the anonymous runnables hand back what they create.
		final PreferencesDialog[] d = new PreferencesDialog[1];
		final FlagPanel[] panel = new FlagPanel[1];
		onEdt(new Runnable() { public void run() {
			d[0] = new PreferencesDialog(null, prefs);
			panel[0] = new FlagPanel(owner);
			d[0].addPanel(panel[0]);
		}});
		// Shown with invokeLater, not onEdt, so that a blocking setVisible does not hold this
		// thread; the loop then waits, with no limit, until the dialog is on screen.
		SwingUtilities.invokeLater(new Runnable() { public void run() { d[0].setVisible(true); } });
		while (!d[0].isShowing())
			Thread.sleep(50);

		final AbstractButton apply = button(d[0].getContentPane(), "PreferencesDialog.applyButton");
		final AbstractButton reset = button(d[0].getContentPane(), "PreferencesDialog.resetButton");
		onEdt(new Runnable() { public void run() {
			assertFalse(apply.isEnabled());
			panel[0].box.doClick();
			assertTrue(apply.isEnabled());
			assertFalse(prefs.getBooleanSetting("mod.flag", false));
			apply.doClick();
			assertTrue(prefs.getBooleanSetting("mod.flag", false));
			assertFalse(apply.isEnabled());

			reset.doClick();
			assertEquals("false", prefs.getSetting("mod.flag"));
			assertFalse(panel[0].box.isSelected());

			// a change that is cancelled is dropped, and the next show fills the panel again
			panel[0].box.doClick();
			button(d[0].getContentPane(), "EasyDialog.cancelButton").doClick();
		}});
		// Still false: Cancel dropped the box change that was never applied.
		assertFalse(prefs.getBooleanSetting("mod.flag", false));
		assertTrue(d[0].wasCanceled());
		d[0].dispose();
	}
}
