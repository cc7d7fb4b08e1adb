package com.dormelio.gui.component;

import com.dormelio.util.I18n;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;

/**
 * A button that shows a color and lets the user choose another one. A change
 * of color fires the bound property "color".
 */
public class CColorPicker extends JButton
{
	/** Internationalization support. */
	private static final I18n i18n = I18n.create(CColorPicker.class);

	/** The color shown. */
	private Color color = Color.black;

	public CColorPicker()
	{
		setIcon(new Swatch());
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				Color c = JColorChooser.showDialog(CColorPicker.this,
					i18n.getString(StringsProperties.CCOLORPICKER_CHOOSERTITLE), color);
				if (c != null)
					setColor(c);
			}
		});
	}

	/**
	 * @return the color shown
	 */
	public Color getColor()
	{
		return color;
	}

	/**
	 * Shows a color.
	 *
	 * @param c the color
	 */
	public void setColor(Color c)
	{
		Color old = color;
		color = c;
		repaint();
		firePropertyChange("color", old, c);
	}

	/** The icon that paints the color. */
	private class Swatch implements Icon
	{
		public int getIconWidth()
		{
			return 32;
		}

		public int getIconHeight()
		{
			return 12;
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			if (color != null) {
				g.setColor(color);
				g.fillRect(x, y, getIconWidth(), getIconHeight());
			}
			g.setColor(Color.darkGray);
			g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
		}
	}
}
