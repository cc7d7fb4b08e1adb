package com.dormelio.gui.textparser;

import java.util.Iterator;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;

/**
 * A styled document that turns the links, and if asked the smileys, of the
 * text inserted into link and smiley runs. A smiley is shown as its icon on
 * one space, followed by {@link #getSmileySpacePadding(String)} more spaces;
 * {@link #getRawText()} gives the text with the smiley patterns back.
 */
public class TextParserStyledDocument extends DefaultStyledDocument
{
	/** Whether smileys are turned into icons. */
	private final boolean parseSmileys;

	/**
	 * @param parseSmileys whether smileys are turned into icons
	 */
	public TextParserStyledDocument(boolean parseSmileys)
	{
		this.parseSmileys = parseSmileys;
	}

	/**
	 * Inserts text, turning its links and smileys into runs.
	 */
	@Override
	public void insertString(int offset, String text, AttributeSet attr)
		throws BadLocationException
	{
		if (text == null || text.length() == 0)
			return;
		List tokens = TextParser.parse(text, parseSmileys);
		int pos = 0;
		int at = offset;
		for (Iterator i = tokens.iterator(); i.hasNext();) {
			TextParser.Token t = (TextParser.Token) i.next();
			if (t.offset > pos) {
				superInsertString(at, text.substring(pos, t.offset), attr);
				at += t.offset - pos;
			}
			String run;
			MutableAttributeSet set = new SimpleAttributeSet();
			if (attr != null)
				set.addAttributes(attr);
			if (t.smiley) {
				set.addAttributes(TextParser.getSmiley(t.text));
				// each smiley its own run, so neighbouring smileys are not joined
				set.addAttribute("com.dormelio.gui.textparser.run", new Object());
				StringBuffer spaces = new StringBuffer(" ");
				for (int n = getSmileySpacePadding(t.text); n > 0; n--)
					spaces.append(' ');
				run = spaces.toString();
			} else {
				set.addAttributes(TextParser.getLink(t.text));
				run = t.text;
			}
			superInsertString(at, run, set);
			at += run.length();
			pos = t.offset + t.text.length();
		}
		if (pos < text.length())
			superInsertString(at, text.substring(pos), attr);
	}

	/**
	 * Inserts text as it is, without looking for links and smileys.
	 */
	public void superInsertString(int offset, String text, AttributeSet attr)
		throws BadLocationException
	{
		super.insertString(offset, text, attr);
	}

	/**
	 * Returns the number of spaces that follow a smiley's own space; this
	 * document uses none.
	 *
	 * @param smileyPattern the smiley pattern
	 * @return the padding
	 */
	protected int getSmileySpacePadding(String smileyPattern)
	{
		return 0;
	}

	/**
	 * @return the text, with each smiley's pattern in place of its spaces
	 */
	public String getRawText()
	{
		StringBuffer buf = new StringBuffer();
		try {
			appendRaw(getDefaultRootElement(), buf);
		} catch (BadLocationException ex) {
			throw new IllegalStateException(ex);
		}
		return buf.toString();
	}

	private void appendRaw(Element e, StringBuffer buf) throws BadLocationException
	{
		if (!e.isLeaf()) {
			for (int i = 0; i < e.getElementCount(); i++)
				appendRaw(e.getElement(i), buf);
			return;
		}
		Object pattern = e.getAttributes().getAttribute(TextParser.SMILEY_ATTRIBUTE);
		int start = e.getStartOffset();
		int end = Math.min(e.getEndOffset(), getLength());
		if (pattern != null)
			buf.append(pattern);
		else if (end > start)
			buf.append(getText(start, end - start));
	}
}
