package com.dormelio.gui.component;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A label whose text wraps at word boundaries to the label's width. Give it
 * a width (e.g. <code>setSize(300, Integer.MAX_VALUE)</code>) and its preferred
 * height is the height of the wrapped text.
 */
public class MultilineLabel extends JTextArea
{
	public MultilineLabel()
	{
		this(null);
	}

	/**
	 * @param text the text
	 */
	public MultilineLabel(String text)
	{
		super(text);
		setEditable(false);
		setFocusable(false);
		setLineWrap(true);
		setWrapStyleWord(true);
		setOpaque(false);
		setBorder(null);
		setFont(UIManager.getFont("Label.font"));
		setForeground(UIManager.getColor("Label.foreground"));
	}
}
