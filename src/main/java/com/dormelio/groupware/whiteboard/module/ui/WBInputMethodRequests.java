package com.dormelio.groupware.whiteboard.module.ui;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.TextHitInfo;
import java.awt.im.InputMethodRequests;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

import javax.swing.SwingUtilities;

/**
 * The InputMethodSupport for whiteboard input purposes
 */
public class WBInputMethodRequests implements InputMethodRequests
{
	/**
	 * Every answer describes empty, uncommitted text at the top-left corner of comp. Each call is
	 * also echoed to standard output.
	 */
	private Component comp;

	public WBInputMethodRequests(Component comp)
	{
		this.comp = comp;
	}

	/**
	 * getTextLocation - gets a Rectangle containing location of text specified
	 * by TextHitInfo
	 */
	public Rectangle getTextLocation(TextHitInfo offset)
	{
		Point point = new Point();

		// Converts (0,0) into comp's top-left corner on screen.
		SwingUtilities.convertPointToScreen(point, comp);

		// Fixed 500x23 area, whatever offset is asked for.
		Rectangle hitRectangle = new Rectangle(point.x, point.y, 500, 23);

		System.out.println("getTextLocation: " + hitRectangle);

		return hitRectangle;
	}

	/**
	 * getLocationOffset - gets location's TextHitInfo
	 */
	public TextHitInfo getLocationOffset(int x, int y)
	{
		// Always the position before the first character, whatever x and y are.
		TextHitInfo hitInfo = TextHitInfo.afterOffset(0);

		System.out.println("getLocationOffset: " + hitInfo);

		return hitInfo;
	}

	/**
	 * getInsertPositionOffset - gets insert position offset
	 */
	public int getInsertPositionOffset()
	{
		// No text is ever committed, so the insert position is always 0.
		int offset = 0;

		System.out.println("getInsertPositionOffset: " + offset);

		return offset;
	}

	/**
	 * getCommittedText - gets text in front of insert position
	 */
	public AttributedCharacterIterator getCommittedText(int beginIndex, int endIndex,
		AttributedCharacterIterator.Attribute[] attributes)
	{
		AttributedString str = new AttributedString("");
		// On an empty string only beginIndex and endIndex of 0 are in range. Any other value makes
		// getIterator throw IllegalArgumentException.
		AttributedCharacterIterator iter = str.getIterator(attributes, beginIndex, endIndex);

		System.out.println("getCommittedText: " + iter);

		return iter;
	}

	/**
	 * getCommittedTextLength - return length of text to the left of input
	 * position
	 */
	public int getCommittedTextLength()
	{
		int len = 0;

		System.out.println("getCommittedTextLength: " + len);

		return len;
	}

	/**
	 * cancelLatestCommittedText - cancels and returns the latest committed text
	 */
	public AttributedCharacterIterator cancelLatestCommittedText(AttributedCharacterIterator.Attribute[] attributes)
	{
		AttributedString str = new AttributedString("");
		// Nothing is ever committed, so there is nothing to cancel and the iterator is empty.
		AttributedCharacterIterator iter = str.getIterator(attributes);

		System.out.println("cancelLatestCommittedText: " + iter);

		return iter;
	}

	/**
	 * getSelectedText - gets text corresponding to current selection
	 */
	public AttributedCharacterIterator getSelectedText(AttributedCharacterIterator.Attribute[] attributes)
	{
		AttributedString str = new AttributedString("");
		AttributedCharacterIterator iter = str.getIterator(attributes);

		System.out.println("getSelectedText: " + iter);

		return iter;
	}

}
