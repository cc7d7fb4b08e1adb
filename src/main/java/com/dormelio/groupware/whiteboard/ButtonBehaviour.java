package com.dormelio.groupware.whiteboard;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * How the whiteboard's tool buttons look: with the normal border style a
 * button shows a raised border, lowered while it is selected; with another
 * style it shows no border.
 */
public class ButtonBehaviour
{
	/** A raised border that is lowered while the button is selected. */
	public static final int normalBorder = 0;

	private static final String STYLE = "ButtonBehaviour.style";

	private static final ItemListener SHOW_ON_CHANGE = new ItemListener()
	{
		public void itemStateChanged(ItemEvent e)
		{
			if (e.getSource() instanceof AbstractButton)
				showBehaviour((AbstractButton)e.getSource());
		}
	};

	/**
	 * Gives a button its behaviour and shows its current state.
	 * @param button the button
	 * @param style normalBorder, or another value for no border
	 * @param rollover true to let the button show the mouse over it
	 */
	public void setButtonBehaviour(AbstractButton button, int style, boolean rollover)
	{
		button.putClientProperty(STYLE, Integer.valueOf(style));
		button.setRolloverEnabled(rollover);
		button.setFocusPainted(false);
		button.setBorderPainted(style == normalBorder);
		button.removeItemListener(SHOW_ON_CHANGE);
		button.addItemListener(SHOW_ON_CHANGE);
		showBehaviour(button);
	}

	/**
	 * Shows the state of a button by its border.
	 */
	public static void showBehaviour(AbstractButton button)
	{
		Object style = button.getClientProperty(STYLE);
		if (style != null && ((Integer)style).intValue() != normalBorder)
			return;
		Border border = (button.isSelected() ? BorderFactory.createLoweredBevelBorder() :
			BorderFactory.createRaisedBevelBorder());
		button.setBorder(border);
		((JComponent)button).repaint();
	}

	/**
	 * Shows the state of each button of a group.
	 */
	public static void showBehaviours(ButtonGroup group)
	{
		for (Enumeration<AbstractButton> e = group.getElements(); e.hasMoreElements(); )
			showBehaviour(e.nextElement());
	}
}
