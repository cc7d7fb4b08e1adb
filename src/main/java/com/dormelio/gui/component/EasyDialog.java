package com.dormelio.gui.component;

import com.dormelio.gui.AccessibilityUtils;
import com.dormelio.util.I18n;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * A dialog made of a content component and a row of buttons below it.
 * <p>
 * Buttons made by {@link #makeButton(String)} close the dialog as accepted;
 * the cancel button made by {@link #makeButton(int)} closes it as cancelled.
 * Buttons made elsewhere only run their own listeners. Escape and the window's
 * close box press the cancel button given to {@link #addCancelButton(JButton)},
 * or close the dialog as cancelled when there is none. {@link #wasCanceled()}
 * tells how the dialog was last closed.
 */
public class EasyDialog extends JDialog
{
	/** Button type of {@link #makeButton(int)}: the cancel button. */
	private static final int CANCEL_BUTTON = 0;

	/** The standard insets around the content. */
	private static final Insets STANDARD_INSETS = new Insets(12, 12, 12, 12);

	/** Internationalization support. */
	private static final I18n i18n = I18n.create(EasyDialog.class);

	/** The component the dialog is placed over when first shown. */
	private Component owner;

	/** Holds the content with the content insets. */
	private JPanel contentHolder = new JPanel(new BorderLayout());

	/** The content, or null. */
	private Component content;

	/** The passive components (left) and buttons (right). */
	private JPanel buttonRow = new JPanel();

	/** The passive components at the left of the button row. */
	private Box passiveBox = Box.createHorizontalBox();

	/** The buttons at the right of the button row. */
	private Box buttonBox = Box.createHorizontalBox();

	/** The cancel button, or null. */
	private JButton cancelButton;

	/** The component that gets the focus when the dialog opens, or null. */
	private Component initialFocus;

	/** Whether the dialog was closed as cancelled. */
	private boolean canceled = false;

	/** Whether the dialog has been placed (by the caller or when first shown). */
	private boolean located = false;

	/**
	 * Creates a modal dialog.
	 *
	 * @param owner a component in the owner window, or null
	 * @param title the title, or null
	 */
	public EasyDialog(Component owner, String title)
	{
		this(owner, title, true);
	}

	/**
	 * Creates a dialog.
	 *
	 * @param owner a component in the owner window, or null
	 * @param title the title, or null
	 * @param modal whether the dialog is modal
	 */
	public EasyDialog(Component owner, String title, boolean modal)
	{
		super(windowOf(owner), title, modal ? ModalityType.APPLICATION_MODAL
			: ModalityType.MODELESS);
		this.owner = owner;

		setDefaultCloseOperation(HIDE_ON_CLOSE);
		contentHolder.setBorder(new EmptyBorder(STANDARD_INSETS));

		buttonRow.setLayout(new BoxLayout(buttonRow, BoxLayout.X_AXIS));
		buttonRow.setBorder(new EmptyBorder(0, STANDARD_INSETS.left,
			STANDARD_INSETS.bottom, STANDARD_INSETS.right));
		buttonRow.add(passiveBox);
		buttonRow.add(Box.createHorizontalGlue());
		buttonRow.add(buttonBox);
		buttonRow.setVisible(false);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentHolder, BorderLayout.CENTER);
		getContentPane().add(buttonRow, BorderLayout.SOUTH);

		// The close box and Escape cancel the dialog
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e)
			{
				if (initialFocus != null)
					initialFocus.requestFocusInWindow();
			}

			@Override
			public void windowClosing(WindowEvent e)
			{
				if (getDefaultCloseOperation() == DO_NOTHING_ON_CLOSE)
					return;
				canceled = true;
				if (cancelButton != null && cancelButton.isEnabled())
					cancelButton.doClick();
			}
		});
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "EasyDialog.cancel");
		getRootPane().getActionMap().put("EasyDialog.cancel", new AbstractAction() {
			public void actionPerformed(ActionEvent e)
			{
				dispatchEvent(new WindowEvent(EasyDialog.this, WindowEvent.WINDOW_CLOSING));
			}
		});
	}

	/**
	 * Returns the window of a component, or the component if it is one.
	 */
	private static Window windowOf(Component c)
	{
		if (c == null || c instanceof Window)
			return (Window) c;
		return SwingUtilities.getWindowAncestor(c);
	}

	/**
	 * Sets the content of the dialog.
	 *
	 * @param c the content
	 */
	public void setContent(Component c)
	{
		if (content != null)
			contentHolder.remove(content);
		content = c;
		if (c != null)
			contentHolder.add(c, BorderLayout.CENTER);
		contentHolder.revalidate();
	}

	/**
	 * Sets the space around the content; null leaves none.
	 *
	 * @param insets the insets, or null
	 */
	public void setInsets(Insets insets)
	{
		contentHolder.setBorder(insets == null ? null : new EmptyBorder(insets));
	}

	/**
	 * @return a copy of the standard insets around the content
	 */
	public Insets getStandardInsets()
	{
		return (Insets) STANDARD_INSETS.clone();
	}

	/**
	 * Makes a button that closes the dialog as accepted.
	 *
	 * @param text the button text
	 * @return the button
	 */
	public JButton makeButton(String text)
	{
		JButton b = new JButton(text);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				close(false);
			}
		});
		return b;
	}

	/**
	 * Makes a standard button: type 0 is the cancel button, which closes the
	 * dialog as cancelled.
	 *
	 * @param type the button type
	 * @return the button
	 */
	public JButton makeButton(int type)
	{
		if (type != CANCEL_BUTTON)
			throw new IllegalArgumentException("Unknown button type " + type);
		JButton b = new JButton(i18n.getString(StringsProperties.EASYDIALOG_CANCELBUTTON));
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				close(true);
			}
		});
		return b;
	}

	/**
	 * Adds a button to the button row.
	 *
	 * @param b         the button
	 * @param isDefault whether Enter presses it
	 */
	public void addActionButton(JButton b, boolean isDefault)
	{
		addButton(b);
		if (isDefault)
			getRootPane().setDefaultButton(b);
	}

	/**
	 * Adds the cancel button to the button row; Escape and the close box
	 * press it.
	 *
	 * @param b the button
	 */
	public void addCancelButton(JButton b)
	{
		cancelButton = b;
		addButton(b);
	}

	/**
	 * Adds a button apart from the others, at the left of the button row.
	 *
	 * @param b the button
	 */
	public void addAlternateActionButton(JButton b)
	{
		passiveBox.add(b);
		buttonRow.setVisible(true);
	}

	/**
	 * Adds a component that is not a button, e.g. a progress indicator, at
	 * the left of the button row.
	 *
	 * @param c the component
	 */
	public void addPassiveComponent(Component c)
	{
		passiveBox.add(c);
		buttonRow.setVisible(true);
	}

	private void addButton(JButton b)
	{
		if (buttonBox.getComponentCount() > 0)
			buttonBox.add(Box.createHorizontalStrut(6));
		buttonBox.add(b);
		buttonRow.setVisible(true);
	}

	/**
	 * Sets the component that gets the focus when the dialog opens.
	 *
	 * @param c the component
	 */
	public void setInitialFocus(Component c)
	{
		initialFocus = c;
	}

	/**
	 * @return true if the dialog was last closed as cancelled
	 */
	public boolean wasCanceled()
	{
		return canceled;
	}

	/**
	 * Hides the dialog, recording whether it was cancelled.
	 */
	private void close(boolean cancel)
	{
		canceled = cancel;
		setVisible(false);
	}

	/**
	 * Records that the dialog was placed when its location changes.
	 */
	@Override
	public void setBounds(int x, int y, int width, int height)
	{
		if (x != getX() || y != getY())
			located = true;
		super.setBounds(x, y, width, height);
	}

	/**
	 * Shows the dialog, placed over its owner the first time unless the
	 * caller placed it.
	 */
	@Override
	@Deprecated
	public void show()
	{
		canceled = false;
		if (!located) {
			if (getWidth() == 0 || getHeight() == 0)
				pack();
			setLocationRelativeTo(owner);
			located = true;
		}
		AccessibilityUtils.initComponent(getRootPane());
		super.show();
	}
}
