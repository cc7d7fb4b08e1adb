package com.dormelio.gui.component;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A button that opens a menu below itself when pressed. Items and
 * separators are added to the button as to a menu.
 */
public class CMenuButton extends JButton
{
	/** The menu opened by the button. */
	private final JPopupMenu menu = new JPopupMenu();

	/**
	 * @param icon the icon
	 */
	public CMenuButton(Icon icon)
	{
		super(icon);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e)
			{
				if (isEnabled() && menu.getComponentCount() > 0)
					menu.show(CMenuButton.this, 0, getHeight());
			}
		});
	}

	/**
	 * Adds an item, or a submenu, to the menu.
	 *
	 * @param item the item
	 * @return the item
	 */
	public JMenuItem add(JMenuItem item)
	{
		return menu.add(item);
	}

	/**
	 * Adds a separator to the menu.
	 */
	public void addSeparator()
	{
		menu.addSeparator();
	}
}
