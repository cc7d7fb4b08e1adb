package com.dormelio.gui.component;

import com.dormelio.util.I18n;
import com.dormelio.util.SwingRunnerSupport;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * A small non-modal window that lists the steps of a task and marks the
 * step in progress. The task calls {@link #nextStep()} as it goes on, checks
 * {@link #isCanceled()}, and calls {@link #close()} at the end; these may be
 * called from any thread.
 */
public class ProgressSteps
{
	/** Internationalization support. */
	private static final I18n i18n = I18n.create(ProgressSteps.class);

	private final JDialog dialog;
	private final JLabel[] stepLabels;
	private volatile boolean canceled = false;
	private int current = -1;

	/**
	 * Shows the window.
	 *
	 * @param parent  a component in the owner window, or null
	 * @param title   the title
	 * @param message a message above the steps, or null
	 * @param steps   the names of the steps
	 */
	public ProgressSteps(Component parent, String title, String message, String[] steps)
	{
		dialog = new JDialog(parent instanceof Window ? (Window) parent
			: parent == null ? null : SwingUtilities.getWindowAncestor(parent),
			title, JDialog.ModalityType.MODELESS);
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		JComponent c = (JComponent) dialog.getContentPane();
		c.setLayout(new GridBagLayout());
		c.setBorder(new EmptyBorder(12, 12, 12, 12));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 0, 4, 0);
		if (message != null)
			c.add(new JLabel(message), gbc);
		stepLabels = new JLabel[steps.length];
		for (int i = 0; i < steps.length; i++) {
			stepLabels[i] = new JLabel(steps[i]);
			stepLabels[i].setEnabled(false);
			c.add(stepLabels[i], gbc);
		}
		JButton cancel = new JButton(i18n.getString(StringsProperties.PROGRESSSTEPS_CANCELBUTTON));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				canceled = true;
			}
		});
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(8, 0, 0, 0);
		c.add(cancel, gbc);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		SwingRunnerSupport.invokeOnEventThread(new Runnable() {
			public void run()
			{
				dialog.setVisible(true);
			}
		});
		nextStep();
	}

	/**
	 * Marks the previous step done and the next one in progress.
	 */
	public void nextStep()
	{
		final int step = ++current;
		SwingRunnerSupport.invokeOnEventThread(new Runnable() {
			public void run()
			{
				for (int i = 0; i < stepLabels.length; i++) {
					stepLabels[i].setEnabled(i <= step);
					stepLabels[i].setFont(stepLabels[i].getFont().deriveFont(
						i == step ? Font.BOLD : Font.PLAIN));
				}
			}
		});
	}

	/**
	 * @return true if the user cancelled the task
	 */
	public boolean isCanceled()
	{
		return canceled;
	}

	/**
	 * Closes the window.
	 */
	public void close()
	{
		SwingRunnerSupport.invokeOnEventThread(new Runnable() {
			public void run()
			{
				dialog.setVisible(false);
				dialog.dispose();
			}
		});
	}
}
