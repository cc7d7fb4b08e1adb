package com.dormelio.gui.component;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;

/**
 * Makes a button flat, showing its border and background only while the
 * mouse is over it, pressed or selected.
 */
public class RollOverBehavior extends MouseAdapter
{
	private final AbstractButton button;

	private RollOverBehavior(AbstractButton button)
	{
		this.button = button;
	}

	/**
	 * Gives a button the roll-over behaviour.
	 *
	 * @param button the button
	 */
	public static void install(final AbstractButton button)
	{
		button.setRolloverEnabled(true);
		button.setFocusable(false);
		RollOverBehavior b = new RollOverBehavior(button);
		button.addMouseListener(b);
		button.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e)
			{
				showFrame(button, button.getModel().isRollover());
			}
		});
		showFrame(button, false);
	}

	private static void showFrame(AbstractButton button, boolean over)
	{
		boolean show = (over && button.isEnabled()) || button.isSelected();
		button.setBorderPainted(show);
		button.setContentAreaFilled(show);
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
		showFrame(button, true);
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
		showFrame(button, false);
	}
}
