/*
 * Starts a slow cancelable Operation and tracks it with OperationDialog on the event thread. It
 * then finds the dialog among the open windows and clicks its localized Cancel button. Finally it
 * checks that the operation ended canceled and the dialog is no longer showing.
 */
package com.dormelio.gui.component;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dormelio.util.event.Operation;
import com.dormelio.util.event.OperationProgressException;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The progress dialog over a running operation cancels the operation from its Cancel button,
 * and closes when the operation ends. Needs a display (xvfb-run).
 */
public class OperationDialogTest
{
	private static JButton find(Container c, String text)
	{
		for (Component k : c.getComponents()) {
			if (k instanceof JButton && text.equals(((JButton) k).getText()))
				return (JButton) k;
			if (k instanceof Container) {
				JButton b = find((Container) k, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	@Test
	public void cancelButtonCancelsTheOperationAndTheDialogCloses() throws Exception
	{
		// A full run is 1000 steps of 20 ms, about 20 seconds, so an end within the 5-second wait
		// below points to the cancel, which checkCanceled gets a chance to act on at each step.
		final Operation op = new Operation(null, "Working", 1000) {
			protected void perform() throws OperationProgressException
			{
				for (int i = 0; i < 1000; i++) {
					checkCanceled();
					setProgressSize(i);
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		op.start();
		// Queued with invokeLater so the tracking runs on the event thread while this thread keeps
		// polling.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				OperationDialog.trackProgressAndWait(op, null);
			}
		});

		String cancel = ResourceBundle.getBundle("com.dormelio.gui.component.Strings")
			.getString("OperationDialog.cancelButton");
		OperationDialog dialog = null;
		// Polls every 50 ms, at most 100 times (about 5 seconds), for a visible OperationDialog.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof OperationDialog && w.isShowing())
					dialog = (OperationDialog) w;
		}
		assertTrue("dialog shown", dialog != null);
		final JButton b = find(dialog.getContentPane(), cancel);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run()
			{
				b.doClick();
			}
		});
		for (int i = 0; i < 100 && !op.isFinished(); i++)
			Thread.sleep(50);
		// An empty task, run and awaited on the event thread, makes sure work queued there earlier
		// has finished before the dialog's state is checked.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });

		assertTrue(op.isCanceled());
		assertTrue(op.isFinished());
		assertFalse(dialog.isShowing());
	}
}
