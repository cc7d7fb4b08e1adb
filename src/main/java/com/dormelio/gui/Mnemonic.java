package com.dormelio.gui;

import javax.swing.AbstractButton;

/**
 * Parses texts that mark their mnemonic with an ampersand, for example
 * "E&amp;xit", where the character after the marker is the mnemonic. A
 * doubled marker "&amp;&amp;" stands for a plain ampersand.
 */
public class Mnemonic
{
	/** The character that marks the mnemonic. */
	private static final char MARKER = '&';

	/**
	 * Returns the index, in the raw text, of the marker that introduces the
	 * mnemonic, or -1 if there is none.
	 *
	 * @param mixed the text with an optional mnemonic marker
	 * @return the marker index, or -1
	 */
	private static int markerIndex(String mixed)
	{
		if (mixed == null)
			return -1;
		for (int i = 0; i < mixed.length() - 1; i++) {
			if (mixed.charAt(i) == MARKER) {
				if (mixed.charAt(i + 1) != MARKER)
					return i;
				// skip the escaped marker
				i++;
			}
		}
		return -1;
	}

	/**
	 * Returns the plain text, with the mnemonic marker removed and doubled
	 * markers turned into single ampersands.
	 *
	 * @param mixed the text with an optional mnemonic marker
	 * @return the displayable text
	 */
	public static String getText(String mixed)
	{
		if (mixed == null)
			return null;
		StringBuffer buf = new StringBuffer(mixed.length());
		for (int i = 0; i < mixed.length(); i++) {
			char c = mixed.charAt(i);
			if (c == MARKER && i < mixed.length() - 1) {
				// "&&" gives '&'; "&x" gives 'x'
				i++;
				c = mixed.charAt(i);
			}
			buf.append(c);
		}
		return buf.toString();
	}

	/**
	 * Returns the mnemonic character of the text, or '\0' if the text has
	 * no mnemonic marker.
	 *
	 * @param mixed the text with an optional mnemonic marker
	 * @return the mnemonic character or '\0'
	 */
	public static char getMnemonic(String mixed)
	{
		int ix = markerIndex(mixed);
		return (ix < 0) ? '\0' : mixed.charAt(ix + 1);
	}

	/**
	 * Sets the plain text and the mnemonic of a button or menu item from a
	 * text with an optional mnemonic marker.
	 *
	 * @param button the button or menu item
	 * @param mixed  the text with an optional mnemonic marker
	 */
	public static void setTextAndMnemonic(AbstractButton button, String mixed)
	{
		String text = getText(mixed);
		button.setText(text);
		char mnemonic = getMnemonic(mixed);
		if (mnemonic != '\0') {
			button.setMnemonic(Character.toUpperCase(mnemonic));
			// The index in the plain text: every escaped marker before the
			// mnemonic shortens the text by one character.
			int ix = markerIndex(mixed);
			String before = getText(mixed.substring(0, ix));
			button.setDisplayedMnemonicIndex(before.length());
		}
		if (GUIDebug.MNEMONICS.show())
			com.dormelio.util.log.LogSupport.message(Mnemonic.class,
				"setTextAndMnemonic", "'" + mixed + "' -> '" + text + "', " + mnemonic);
	}
}
