/*
 * Checks how Mnemonic reads a menu title: '&' marks the next character, '&&' becomes one plain
 * ampersand, and an escaped or trailing '&' gives no mnemonic ('\0').
 */
package com.dormelio.gui;

import static org.junit.Assert.assertEquals;

import javax.swing.JMenuItem;

import org.junit.Test;

/**
 * Menu titles mark their mnemonic with '&amp;'; "&amp;&amp;" is a plain ampersand.
 */
public class MnemonicTest
{
	@Test
	public void parsesMarkerAndEscapes()
	{
		assertEquals("Save & Exit", Mnemonic.getText("Save && E&xit"));
		assertEquals('x', Mnemonic.getMnemonic("Save && E&xit"));
		assertEquals('\0', Mnemonic.getMnemonic("A&&B"));
		assertEquals('\0', Mnemonic.getMnemonic("Trailing&"));

		JMenuItem item = new JMenuItem();
		Mnemonic.setTextAndMnemonic(item, "Save && E&xit");
		assertEquals("Save & Exit", item.getText());
		assertEquals('X', item.getMnemonic());
		// 8 is the position of 'x' in the unescaped text "Save & Exit".
		assertEquals(8, item.getDisplayedMnemonicIndex());
	}
}
