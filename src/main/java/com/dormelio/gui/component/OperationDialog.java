package com.dormelio.gui.component;

import com.dormelio.util.I18n;
import com.dormelio.util.SwingRunnerSupport;
import com.dormelio.util.event.Operation;
import com.dormelio.util.event.OperationEvent;
import com.dormelio.util.event.OperationListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * Implements a simple dialog for displaying the progress of a long-term
 * {@link Operation}.  The default cancel button simply cancels the operation.
 * 
 * <p>The {@link #trackProgress(Operation, Component, int)} method displays a
 * progress dialog for an operation after a certain amount time.</p>
 */
public class OperationDialog extends EasyDialog
{
	/** The delay (milliseconds) between progress bar updates.  */
	private static final int REFRESH_INTERVAL = 50;
	
	/**
	 * When gradually setting a new progress bar value, the amount of time
	 * (milliseconds) to take to reach the destination.
	 */
	private static final int REACH_TARGET_INTERVAL = 1000;
	
	/** The operation to display. */
	private Operation operation;
	
	/** A message label. */
	private JLabel messageLabel;
	
	/** A progress bar label. */
	private JProgressBar progressBar;
	
	/** The cancel button. */
	private JButton cancelButton;
	
	/** A status label. */
	private JLabel statusLabel;
	
	/** Timer used for gradual animation of the progress bar. */
	private Timer animationTimer;
	
	/** Internal animation value, used to smooth changes in progress. */
	private float animationValue = 0;
	
	/** Animation target, used to smooth changes in progress. */
	private int animationTarget = 0;
	
	/** Animation rate, used to smooth changes in progress. */
	private float animationStep = 0;
	
	//============================================================================
	// Static methods
	//============================================================================
	
	/**
	 * Transparently adds a progress tracker to an operation, with the dialog
	 * being displayed after a default delay of 1.0 seconds.
	 * 
	 * @param operation  the operation to display in the dialog.
	 * @param owner      the parent component.
	 */
	public static void trackProgress(Operation operation, Component owner)
	{
		// The default show delay reuses REACH_TARGET_INTERVAL (1000 ms), so changing the animation
		// duration also changes how long a short operation runs before its dialog appears.
		trackProgress(operation, owner, REACH_TARGET_INTERVAL);
	}

	/**
	 * Transparently adds a progress tracker to an operation, with the dialog
	 * being displayed after a configurable delay.
	 * 
	 * @param operation  the operation to display in the dialog.
	 * @param owner      the parent component.
	 * @param delay      the delay before displaying the dialog (-1 means never
     *                   display the dialog).
	 */
	public static void trackProgress(Operation operation, Component owner,
			int delay)
	{
		// The listener removes itself when the operation finishes, is canceled or fails, and shows
		// the dialog only if the operation is still running when the delay ends.
		operation.addOperationListener(new ProgressListener(operation, owner,
				delay));
	}
	
	/**
	 * Transparently adds a progress tracker to an operation, with the dialog
     * being displayed immediately.
	 * 
	 * @param operation  the operation to display in the dialog.
	 * @param owner      the parent component.
	 */
	public static void trackProgressAndWait(Operation operation, Component owner)
	{
        // A delay of -1 creates no show timer, so the dialog appears only through the showDialog
        // call below.
        ProgressListener l = new ProgressListener(operation, owner);
        // The listener is registered before the dialog is built, so progress events raised while
        // the dialog exists reach it.
        operation.addOperationListener(l);
		l.showDialog();
	}
	
	//============================================================================
	// Constructors and Initializers
	//============================================================================
	
	/**
	 * Creates a new operation dialog with no operation.
	 * 
	 * @param owner  the parent window.
	 */
	public OperationDialog(Component owner)
	{
		this(owner, null);
	}
	
	/**
	 * Creates a new operation dialog for a designated operation.
	 * 
	 * @param owner      the parent window.
	 * @param operation  the operation to display.
	 */
	public OperationDialog(Component owner, Operation operation)
	{
		super(owner, null);
		this.operation = operation;
		
		// Setup i18n strings
		I18n i18n = I18n.create(this);
		
		// Define dialog title
		setTitle(i18n.getString(StringsProperties.OPERATIONDIALOG_TITLE));
		// Closing the window is routed through the listener below, so closing it while the
		// operation runs cancels the operation instead of hiding the dialog.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e)
			{
				// Cancel a running operation, otherwise close the dialog
				Operation op = operation;
				// With no operation, or one that has already finished, the dialog closes itself.
				if(op != null && !op.isFinished())
					op.cancel();
				else {
					setVisible(false);
					dispose();
				}
			}
		});
		
		// Create the main panel
		JPanel c = new JPanel(new GridBagLayout());
		setContent(c);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
		// Define the operation message
		gbc.gridy = 0;
		// Column 0 is never used. The message spans both the bar column and the button column.
		gbc.gridx = 1;
		gbc.gridwidth = 2;
		gbc.weightx = 1.0;
		gbc.insets.left = 0;
		messageLabel = new JLabel(" ");
		// The message stays hidden until setMessage gets a non-blank message.
		messageLabel.setVisible(false);
		c.add(messageLabel, gbc);
		
		// Create and add the progress bar
		gbc.gridy++;
		gbc.insets.top = 6;
		gbc.gridx = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.insets.left = 0;
		progressBar = new JProgressBar();
		// The width is fixed at 250 pixels and the bar keeps its default height.
		progressBar.setPreferredSize(new Dimension(250, progressBar.getPreferredSize().height));
		// The bar stays indeterminate until setProgress receives a non-negative value or the
		// animation timer first fires.
		progressBar.setIndeterminate(true);
		c.add(progressBar, gbc);
		
		// Create and add the cancel button
		gbc.gridx = 2;
		gbc.gridwidth = 1;
		// A weight of zero keeps the button at its preferred width, so any extra width goes to the
		// progress bar.
		gbc.weightx = 0.0;
		gbc.insets.left = 6;
		cancelButton = new JButton(i18n.getString(StringsProperties.OPERATIONDIALOG_CANCELBUTTON));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// Cancel a running operation, otherwise close the dialog
				Operation op = operation;
				if(op != null && !op.isFinished())
					op.cancel();
				else {
					setVisible(false);
					dispose();
				}
			}
		});
		c.add(cancelButton, gbc);
		
		// Create and add an optional status message below it
		gbc.gridy++;
		gbc.insets.top = 6;
		gbc.gridx = 1;
		gbc.gridwidth = 2;
		gbc.weightx = 1.0;
		gbc.insets.left = 0;
		statusLabel = new JLabel(" ");
		statusLabel.setFont(statusLabel.getFont().deriveFont(Font.PLAIN, 11f));
		statusLabel.setVisible(false);
		c.add(statusLabel, gbc);
		
		// This packs with both labels hidden. setMessage and setStatus pack again only when a
		// label's visibility changes.
		pack();
		
		// Timer used to smooth changes in progress
		animationTimer = new Timer(REFRESH_INTERVAL , new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				if(progressBar.isIndeterminate())
					progressBar.setIndeterminate(false);

				// First test to see if we actually need to animate
				if((int)animationValue != animationTarget) {
					animationValue += animationStep;
					if(animationStep == 0
							|| (animationStep > 0 && animationValue > animationTarget)
							|| (animationStep < 0 && animationValue < animationTarget))
						animationValue = animationTarget;
					progressBar.setValue((int)animationValue);
				} else
					animationTimer.stop();
			}
		});
	}
	
	//============================================================================
	// Methods
	//============================================================================
	
	/**
	 * Sets the dialog's message.
	 * 
	 * @param message  the new message.
	 */
	public void setMessage(final String message)
	{
		SwingRunnerSupport.invokeOnEventThread(new Runnable() {
			public void run()
			{
				messageLabel.setText(message);
				// A null or blank message hides the label. Packing only on a visibility change
				// keeps text updates from resizing the dialog.
				if(message == null || message.trim().length() == 0) {
					if(messageLabel.isVisible()) {
						messageLabel.setVisible(false);
						pack();
					}
				} else {
					if(!messageLabel.isVisible()) {
						messageLabel.setVisible(true);
						pack();
					}
				}
			}
		});
	}
	
	/**
	 * Sets the progress bar's percent complete.
	 * 
	 * @param progress  the percent complete (0-100), or -1 for indeterminate.
	 */
	public void setProgress(int progress)
	{
		setProgress(progress, true);
	}
	
	/**
	 * Sets the progress bar's percent complete.
     * 
	 * @param progress  the percent complete (0-100), or -1 for indeterminate.
	 * @param gradual   whether to update the progress bar gradually.
	 */
	public void setProgress(final int progress, final boolean gradual)
	{
		SwingRunnerSupport.invokeOnEventThread(new Runnable() {
			public void run()
			{
		// Any negative value, not only -1, switches the bar to indeterminate.
		if(progress < 0) {
			if(!progressBar.isIndeterminate())
				progressBar.setIndeterminate(true);
		} else {
			if(progressBar.isIndeterminate())
				progressBar.setIndeterminate(false);

			if(gradual) {
                // Setup animation parameters
                animationTarget = progress;
                // The step spreads the change over REACH_TARGET_INTERVAL / REFRESH_INTERVAL = 20
                // ticks. For example, going from 10 to 70 gives (60 * 50) / 1000 = 3 per tick. The
                // step is negative when progress moves backward.
                animationStep = (progress - progressBar.getValue()) *
                        REFRESH_INTERVAL / (float)REACH_TARGET_INTERVAL;

                // The timer starts only when it is idle, so a new target during an animation just
                // changes the step and target.
                synchronized(animationTimer) {
                    if(!animationTimer.isRunning())
                        animationTimer.start();
                }
            } else {
                // Set the progress bar value immediately, and stop the timer
                // that does the animation in order to prevent an overwritting
                // of the value.
                animationTimer.stop();
                // The accumulator is resynchronised so that a later gradual update continues from
                // this value instead of from a stale one.
                animationValue = progress;
                animationTarget = progress;
                animationStep = 0;
                
				// The bar value is set on the event thread.
				SwingRunnerSupport.invokeOnEventThread(new Runnable() {
					public void run()
					{
	                    progressBar.setValue(progress);
					}
				});
            }
		}
			}
		});
	}
	
	/**
	 * Sets the dialog's status message.
	 * 
	 * @param status  the new status message.
	 */
	public void setStatus(final String status)
	{
		SwingRunnerSupport.invokeOnEventThread(new Runnable() {
			public void run()
			{
				// Display or hide the status label as necessary
				statusLabel.setText(status);
				if(status == null || status.trim().length() == 0) {
					if(statusLabel.isVisible()) {
						statusLabel.setVisible(false);
						pack();
					}
				} else {
					if(!statusLabel.isVisible()) {
						statusLabel.setVisible(true);
						pack();
					}
				}
			}
		});
	}
	
	/**
	 * Adds a cancel listener, which will also be notified simultaneously with
	 * the cancellation of the operation being monitored by the dialog.
	 * 
	 * @param l  the listener to add.
	 */
	public void addCancelListener(ActionListener l)
	{
		// These listeners sit on the cancel button itself, so they fire on every click, including
		// the click that only closes a finished dialog. Closing the window does not notify them.
		cancelButton.addActionListener(l);
	}
	
	/**
	 * Removes a cancel listener.
	 * 
	 * @param l  the listener to remove.
	 */
	public void removeCancelListener(ActionListener l)
	{
		cancelButton.removeActionListener(l);
	}
	
	/**
	 * Override to stop timers used internally.
	 */
	@Override
	public void dispose()
	{
		// The animation timer is stopped first so it does not keep firing against a disposed
		// dialog.
		animationTimer.stop();
		super.dispose();
	}

	//============================================================================
	// Inner Classes
	//============================================================================
	
	/**
	 * The listener and holder of listeners for tracking/displaying progress of
	 * an operation.
	 */
	private static class ProgressListener implements ActionListener, OperationListener
	{
		/** The operation to watch.  */
		private Operation operation;
		
		/** The parent component used to position the dialog. */
		private Component owner;
		
		/** The timer used to delay showing the dialog. */
		private Timer showTimer;
		
		/** The dialog, set to null if never shown. */
		private OperationDialog dialog;
		
		/**
		 * Create a new progress showing listener without a delay timer; the
		 * dialog is displayed through {@link #showDialog()}.
		 * 
		 * @param operation  the operation.
		 * @param owner      the owner component.
		 */
		public ProgressListener(Operation operation, Component owner)
		{
			// A delay of -1 means no show timer is created.
			this(operation, owner, -1);
		}
		
		/**
		 * Create a new progress showing listener, with the dialog being
		 * displayed after a delay.
		 * 
		 * @param operation  the operation.
		 * @param owner      the owner component.
		 * @param delay      the delay (milliseconds).
		 */
		public ProgressListener(Operation operation, Component owner, int delay)
		{
			this.operation = operation;
			this.owner = owner;
			
			// The timer fires once. Its callback is actionPerformed below, which builds and shows
			// the dialog.
			if(delay != -1) {
				showTimer = new Timer(delay, this);
				showTimer.setRepeats(false);
			}
			
			// If the operation is already running, progressStarted will not come again, so the
			// timer starts here. If the operation has not started yet, progressStarted starts the
			// timer later.
			if(operation.isFinished())
				operation.removeOperationListener(this);
			else if(operation.isRunning()) {
				if(showTimer != null)
					showTimer.start();
			}
		}
		
		/**
		 * Displays a new dialog.
		 */
		public void showDialog()
		{
			// showDialog takes the same path as the timer callback, passing a null event.
			actionPerformed(null);
		}
		
		/*
		 * (non-Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e)
		{
			// Stop timer if there is one
			if(showTimer != null)
				showTimer.stop();
			
			// Show the progress dialog
			dialog = new OperationDialog(owner, operation);
			
			// Setup message
			dialog.setMessage(operation.getName());
			
			// Setup status
			dialog.setStatus(operation.getProgressStatus());
			
			// Setup progress
			long size = operation.getSize();
			// A size of -1 means the total is unknown, so the bar is shown as indeterminate.
			if(size == -1)
				dialog.setProgress(-1);
			else {
				// The initial percent is set at once, without animation. For example, 30 of 120
				// units gives (int)(3000 / 120.0) = 25.
				dialog.setProgress((int)(100L * operation.getProgressSize() / (double)size), false);
			}
			
			// The operation may have ended while the timer was pending. In that case the dialog is
			// disposed without being shown.
			if(operation.isFinished())
				dialog.dispose();
			else
				dialog.setVisible(true);
		}

		/*
		 * (non-Javadoc)
		 * @see com.dormelio.util.event.OperationListener#progressStarted(com.dormelio.util.event.OperationEvent)
		 */
		public void progressStarted(OperationEvent e)
		{
			// Start timer if there is one
			if(showTimer != null)
				showTimer.start();
		}

		/*
		 * (non-Javadoc)
		 * @see com.dormelio.util.event.OperationListener#progressChanged(com.dormelio.util.event.OperationEvent)
		 */
		public void progressChanged(OperationEvent e)
		{
			// Events that arrive before the dialog exists are ignored. The dialog reads the
			// current state when it is created.
			if(dialog != null) {
				// Setup progress
				long size = operation.getSize();
				if(size == -1)
					dialog.setProgress(-1);
				else
					dialog.setProgress((int)(100L * operation.getProgressSize() / (double)size));
				
				// Setup status
				dialog.setStatus(operation.getProgressStatus());
			}
		}

		/*
		 * (non-Javadoc)
		 * @see com.dormelio.util.event.OperationListener#progressFinished(com.dormelio.util.event.OperationEvent)
		 */
		public void progressFinished(OperationEvent e)
		{
			// Stopping the pending timer means a short operation never shows its dialog.
			operation.removeOperationListener(this);
			if(showTimer != null)
				showTimer.stop();
			
			if(dialog != null) {
				dialog.setVisible(false);
				dialog.dispose();
			}
		}

		/*
		 * (non-Javadoc)
		 * @see com.dormelio.util.event.OperationListener#progressCanceled(com.dormelio.util.event.OperationEvent)
		 */
		public void progressCanceled(OperationEvent e)
		{
			operation.removeOperationListener(this);
			if(showTimer != null)
				showTimer.stop();
			
			if(dialog != null) {
				dialog.setVisible(false);
				dialog.dispose();
			}
		}

		/*
		 * (non-Javadoc)
		 * @see com.dormelio.util.event.OperationListener#progressError(com.dormelio.util.event.OperationEvent)
		 */
		public void progressError(OperationEvent e)
		{
			operation.removeOperationListener(this);
			if(showTimer != null)
				showTimer.stop();
			
			if(dialog != null) {
				dialog.setVisible(false);
				dialog.dispose();
			}
		}
	}
}
