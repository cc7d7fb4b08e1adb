package com.dormelio.gui.component;

import com.dormelio.util.I18n;
import com.dormelio.util.SwingRunnerSupport;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * A non-modal dialog that shows the progress of a task: a message, a
 * progress bar, a note below it and an optional cancel button. Progress may
 * be set from any thread. With auto-hide on (the default) the dialog hides
 * itself when the progress reaches the maximum.
 */
public class ProgressDialog extends JDialog
{
	/** Internationalization support. */
	private static final I18n i18n = I18n.create(ProgressDialog.class);

	private final JProgressBar bar = new JProgressBar();
	private final JLabel noteLabel = new JLabel(" ");
	private final JButton cancelButton;
	private volatile boolean canceled = false;
	private boolean autoHide = true;

	/**
	 * @param parent  a component in the owner window, or null
	 * @param message the message above the progress bar
	 * @param title   the title
	 * @param note    the first note below the progress bar
	 */
	public ProgressDialog(Component parent, String message, String title, String note)
	{
		super(parent instanceof Window ? (Window) parent
			: parent == null ? null : SwingUtilities.getWindowAncestor(parent), title,
			ModalityType.MODELESS);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		cancelButton = new JButton(i18n.getString(StringsProperties.PROGRESSDIALOG_CANCELBUTTON));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				canceled = true;
			}
		});
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e)
			{
				if (cancelButton.isVisible() && cancelButton.isEnabled())
					cancelButton.doClick();
			}
		});

		getContentPane().setLayout(new GridBagLayout());
		((JComponent) getContentPane()).setBorder(new EmptyBorder(12, 12, 12, 12));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		getContentPane().add(new JLabel(message), gbc);
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(6, 0, 0, 0);
		getContentPane().add(bar, gbc);
		gbc.gridx = 1;
		gbc.weightx = 0.0;
		gbc.insets = new Insets(6, 6, 0, 0);
		getContentPane().add(cancelButton, gbc);
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 2;
		gbc.insets = new Insets(6, 0, 0, 0);
		getContentPane().add(noteLabel, gbc);
		setNote(note);
		pack();
		setLocationRelativeTo(parent);
	}

	public void setNoteIcon(final Icon icon)
	{
		SwingRunnerSupport.invokeOnEventThread(new Runnable() {
			public void run()
			{
				noteLabel.setIcon(icon);
			}
		});
	}

	public void setNote(final String note)
	{
		SwingRunnerSupport.invokeOnEventThread(new Runnable() {
			public void run()
			{
				noteLabel.setText(note == null || note.length() == 0 ? " " : note);
			}
		});
	}

	public void setAutoHideEnabled(boolean enabled)
	{
		autoHide = enabled;
	}

	public void setCancelVisible(boolean visible)
	{
		cancelButton.setVisible(visible);
	}

	public void setCancelEnabled(boolean enabled)
	{
		cancelButton.setEnabled(enabled);
	}

	/**
	 * Adds a listener told when the user cancels.
	 *
	 * @param l the listener
	 */
	public void addCancelListener(ActionListener l)
	{
		cancelButton.addActionListener(l);
	}

	/**
	 * Cancels the task as if the user had.
	 */
	public void cancel()
	{
		SwingRunnerSupport.invokeOnEventThread(new Runnable() {
			public void run()
			{
				canceled = true;
				// the listeners are told even while the button is hidden or disabled
				ActionListener[] ls = cancelButton.getActionListeners();
				ActionEvent e = new ActionEvent(cancelButton, ActionEvent.ACTION_PERFORMED, "cancel");
				for (int i = 0; i < ls.length; i++)
					ls[i].actionPerformed(e);
			}
		});
	}

	public boolean isCanceled()
	{
		return canceled;
	}

	public void setRange(int min, int max)
	{
		bar.setMinimum(min);
		bar.setMaximum(max);
	}

	public int getMaximum()
	{
		return bar.getMaximum();
	}

	public void setMaximum(int max)
	{
		bar.setMaximum(max);
	}

	public int getProgress()
	{
		return bar.getValue();
	}

	public void setProgress(int value)
	{
		setProgress(value, null);
	}

	/**
	 * Sets the progress and, if not null, the note.
	 *
	 * @param value the progress, between the minimum and maximum
	 * @param note  the new note, or null to keep it
	 */
	public void setProgress(final int value, final String note)
	{
		SwingRunnerSupport.invokeOnEventThread(new Runnable() {
			public void run()
			{
				bar.setValue(value);
				if (note != null)
					setNote(note);
				if (autoHide && value >= bar.getMaximum())
					setVisible(false);
			}
		});
	}
}
