package com.dormelio.gui;

import com.dormelio.gui.event.ModalDialogAsyncRequest;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Modal option-pane dialogs that may be asked for from any thread: the
 * dialog is always shown on the event thread, and the calling thread waits
 * for the answer. A null title is replaced by a default title. The
 * <code>Timeout</code> forms close the dialog by themselves after a number of
 * seconds, and the <code>Async</code> forms return at once.
 */
public class ModalDialog
{
	/** Internationalization support. */
	private static final I18n i18n = I18n.create(ModalDialog.class);

	/** A dialog body run on the event thread that gives an answer. */
	private interface Body
	{
		Object run();
	}

	//========================================================================
	// Message dialogs
	//========================================================================

	/**
	 * Shows an information message with the default title.
	 *
	 * @param parent  the component the dialog is centred on, or null
	 * @param message the message
	 */
	public static void showMessageDialog(Component parent, Object message)
	{
		showMessageDialog(parent, message, null, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Shows a message.
	 *
	 * @param parent      the component the dialog is centred on, or null
	 * @param message     the message
	 * @param title       the title, or null for the default
	 * @param messageType the JOptionPane message type
	 */
	public static void showMessageDialog(Component parent, Object message, String title,
		int messageType)
	{
		showMessageDialogTimeout(-1, parent, message, title, messageType);
	}

	/**
	 * Shows a message that closes by itself after a while.
	 *
	 * @param timeout     seconds until the dialog closes, or -1 for none
	 * @param parent      the component the dialog is centred on, or null
	 * @param message     the message
	 * @param title       the title, or null for the default
	 * @param messageType the JOptionPane message type
	 */
	public static void showMessageDialogTimeout(int timeout, Component parent,
		Object message, String title, int messageType)
	{
		JOptionPane pane = new JOptionPane(message, messageType, JOptionPane.DEFAULT_OPTION);
		showPane(timeout, parent, pane, messageTitle(title), null, false);
	}

	/**
	 * Shows an information message with the default title, without waiting
	 * for it to be closed.
	 *
	 * @param timeout seconds until the dialog closes, or -1 for none
	 * @param parent  the component the dialog is centred on, or null
	 * @param message the message
	 * @return the request for the dialog
	 */
	public static ModalDialogAsyncRequest showMessageDialogAsync(int timeout,
		Component parent, Object message)
	{
		return showMessageDialogAsync(timeout, parent, message, null,
			JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Shows a message without waiting for it to be closed.
	 *
	 * @param timeout     seconds until the dialog closes, or -1 for none
	 * @param parent      the component the dialog is centred on, or null
	 * @param message     the message
	 * @param title       the title, or null for the default
	 * @param messageType the JOptionPane message type
	 * @return the request for the dialog
	 */
	public static ModalDialogAsyncRequest showMessageDialogAsync(int timeout,
		Component parent, Object message, String title, int messageType)
	{
		final ModalDialogAsyncRequest request = new ModalDialogAsyncRequest(parent,
			message, messageTitle(title), messageType, timeout);
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				showMessageDialogTimeout(request.getTimeout(), request.getParent(),
					request.getMessage(), request.getTitle(), request.getMessageType());
			}
		});
		return request;
	}

	//========================================================================
	// Confirm, option and input dialogs
	//========================================================================

	/**
	 * Asks a question with a question icon.
	 *
	 * @return the option chosen, or JOptionPane.CLOSED_OPTION
	 */
	public static int showConfirmDialog(Component parent, Object message, String title,
		int optionType)
	{
		return showConfirmDialog(parent, message, title, optionType,
			JOptionPane.QUESTION_MESSAGE);
	}

	/**
	 * Asks a question.
	 *
	 * @return the option chosen, or JOptionPane.CLOSED_OPTION
	 */
	public static int showConfirmDialog(Component parent, Object message, String title,
		int optionType, int messageType)
	{
		return showConfirmDialogTimeout(-1, parent, message, title, optionType,
			messageType, null);
	}

	/**
	 * Asks a question; the dialog closes by itself after a while, which
	 * answers JOptionPane.CLOSED_OPTION.
	 *
	 * @param timeout seconds until the dialog closes, or -1 for none
	 * @return the option chosen, or JOptionPane.CLOSED_OPTION
	 */
	public static int showConfirmDialogTimeout(int timeout, Component parent,
		Object message, String title, int optionType, int messageType, Icon icon)
	{
		JOptionPane pane = new JOptionPane(message, messageType, optionType, icon);
		showPane(timeout, parent, pane, confirmTitle(title), null, false);
		return optionIndex(pane);
	}

	/**
	 * Offers a choice among the given options.
	 *
	 * @return the index of the option chosen, or JOptionPane.CLOSED_OPTION
	 */
	public static int showOptionDialog(Component parent, Object message, String title,
		int optionType, int messageType, Icon icon, Object[] options, Object initialValue)
	{
		JOptionPane pane = new JOptionPane(message, messageType, optionType, icon,
			options, initialValue);
		pane.setInitialValue(initialValue);
		showPane(-1, parent, pane, confirmTitle(title), null, false);
		return optionIndex(pane);
	}

	/**
	 * Asks for a line of text.
	 *
	 * @return the text entered, or null if the dialog was cancelled
	 */
	public static String showInputDialog(Component parent, Object message, String title,
		int messageType, String initialValue)
	{
		JOptionPane pane = new JOptionPane(message, messageType,
			JOptionPane.OK_CANCEL_OPTION);
		pane.setWantsInput(true);
		pane.setInitialSelectionValue(initialValue);
		showPane(-1, parent, pane, title == null ? i18n.getString(
			StringsProperties.MODALDIALOG_DFTINPUTTITLE) : title, null, false);
		Object value = pane.getInputValue();
		if (optionIndex(pane) != JOptionPane.OK_OPTION || value == JOptionPane.UNINITIALIZED_VALUE)
			return null;
		return (String) value;
	}

	/**
	 * Shows a prepared option pane in a modal dialog; the caller reads the
	 * answer from the pane.
	 *
	 * @param parent    the component the dialog is centred on, or null
	 * @param pane      the option pane
	 * @param title     the title, or null for the default
	 * @param focus     the component that gets the focus first, or null
	 * @param resizable whether the dialog may be resized
	 */
	public static void showCustomDialog(Component parent, JOptionPane pane, String title,
		Component focus, boolean resizable)
	{
		showPane(-1, parent, pane, confirmTitle(title), focus, resizable);
	}

	//========================================================================
	// Helpers
	//========================================================================

	private static String messageTitle(String title)
	{
		return title != null ? title
			: i18n.getString(StringsProperties.MODALDIALOG_DFTMESSAGETITLE);
	}

	private static String confirmTitle(String title)
	{
		return title != null ? title
			: i18n.getString(StringsProperties.MODALDIALOG_DFTCONFIRMTITLE);
	}

	/**
	 * Converts the value of a closed option pane to the index of the option
	 * chosen, as JOptionPane does.
	 */
	private static int optionIndex(JOptionPane pane)
	{
		Object value = pane.getValue();
		if (value == null || value == JOptionPane.UNINITIALIZED_VALUE)
			return JOptionPane.CLOSED_OPTION;
		Object[] options = pane.getOptions();
		if (options == null)
			return (value instanceof Integer) ? ((Integer) value).intValue()
				: JOptionPane.CLOSED_OPTION;
		for (int i = 0; i < options.length; i++) {
			if (options[i].equals(value))
				return i;
		}
		return JOptionPane.CLOSED_OPTION;
	}

	/**
	 * Shows the pane in a modal dialog on the event thread and waits until
	 * it is closed.
	 */
	private static void showPane(final int timeout, final Component parent,
		final JOptionPane pane, final String title, final Component focus,
		final boolean resizable)
	{
		onEventThread(new Body() {
			public Object run()
			{
				final JDialog dialog = pane.createDialog(parent, title);
				dialog.setResizable(resizable);
				if (focus != null) {
					// after the option pane has focused its initial button
					dialog.addWindowFocusListener(new WindowAdapter() {
						private boolean done = false;

						@Override
						public void windowGainedFocus(WindowEvent e)
						{
							if (!done) {
								done = true;
								focus.requestFocusInWindow();
							}
						}
					});
				}
				Timer timer = null;
				if (timeout > 0) {
					timer = new Timer(timeout * 1000, new ActionListener() {
						public void actionPerformed(ActionEvent e)
						{
							// Closing without a value answers CLOSED_OPTION.
							pane.setValue(null);
							dialog.setVisible(false);
						}
					});
					timer.setRepeats(false);
					timer.start();
				}
				if (GUIDebug.MODAL_REVEAL.show())
					LogSupport.message(ModalDialog.class, "showPane", "Showing '" + title + "'");
				dialog.setVisible(true);
				if (timer != null)
					timer.stop();
				dialog.dispose();
				return null;
			}
		});
	}

	/**
	 * Runs the body on the event thread and waits for it.
	 */
	private static Object onEventThread(final Body body)
	{
		if (SwingUtilities.isEventDispatchThread())
			return body.run();
		if (GUIDebug.DIALOG_THREAD.show())
			LogSupport.message(ModalDialog.class, "onEventThread",
				"Dialog asked for on " + Thread.currentThread().getName());
		final Object[] result = new Object[1];
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run()
				{
					result[0] = body.run();
				}
			});
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException ex) {
			LogSupport.exception(ModalDialog.class, "onEventThread", ex.getCause(), true);
		}
		return result[0];
	}
}
