package com.dormelio.gui.textparser;

import com.dormelio.util.I18n;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Finds smileys (e.g. ":-)") and links (e.g. "http://host/path",
 * "www.host.org") in text, and makes the attributes that show them.
 */
public class TextParser
{
	/** Attribute holding the pattern of a smiley. */
	public static final String SMILEY_ATTRIBUTE = "com.dormelio.gui.textparser.smiley";

	/** Attribute holding the address of a link. */
	public static final String LINK_ATTRIBUTE = "com.dormelio.gui.textparser.link";

	/** The smiley patterns, longest first, with the keys of their icons. */
	private static final String[][] SMILEYS = {
		{":-)", "TextParser.smileIcon"}, {":)", "TextParser.smileIcon"},
		{";-)", "TextParser.winkIcon"}, {";)", "TextParser.winkIcon"},
		{":-(", "TextParser.frownIcon"}, {":(", "TextParser.frownIcon"},
		{":-D", "TextParser.laughIcon"}, {":D", "TextParser.laughIcon"},
		{":-P", "TextParser.tongueIcon"}, {":P", "TextParser.tongueIcon"},
		{":-O", "TextParser.surpriseIcon"}, {":O", "TextParser.surpriseIcon"}
	};

	/** Links: a scheme or "www." followed by non-blank characters. */
	private static final Pattern LINK = Pattern.compile(
		"\\b(?:(?:https?|ftp)://|mailto:|www\\.)[^\\s<>\"]*[^\\s<>\".,;:!?)\\]}']");

	/** Internationalization support (icon paths). */
	private static final I18n i18n = I18n.create(TextParser.class);

	/** A smiley or link found in a text. */
	public static class Token
	{
		/** Offset in the text. */
		public final int offset;
		/** The text of the token. */
		public final String text;
		/** Whether the token is a smiley (else a link). */
		public final boolean smiley;

		Token(int offset, String text, boolean smiley)
		{
			this.offset = offset;
			this.text = text;
			this.smiley = smiley;
		}
	}

	/**
	 * Finds the links, and if asked the smileys, of a text, in order.
	 *
	 * @param text    the text
	 * @param smileys whether to look for smileys
	 * @return the tokens found
	 */
	public static List parse(String text, boolean smileys)
	{
		List tokens = new ArrayList();
		Matcher m = LINK.matcher(text);
		int pos = 0;
		while (pos < text.length()) {
			int linkStart = m.find(pos) ? m.start() : text.length();
			if (smileys)
				findSmileys(text, pos, linkStart, tokens);
			if (linkStart < text.length()) {
				tokens.add(new Token(m.start(), m.group(), false));
				pos = m.end();
			} else {
				pos = linkStart;
			}
		}
		return tokens;
	}

	private static void findSmileys(String text, int from, int to, List tokens)
	{
		for (int i = from; i < to; i++) {
			for (int s = 0; s < SMILEYS.length; s++) {
				String p = SMILEYS[s][0];
				if (i + p.length() <= to && text.startsWith(p, i)) {
					tokens.add(new Token(i, p, true));
					i += p.length() - 1;
					break;
				}
			}
		}
	}

	/**
	 * Makes the attributes that show a smiley: its icon and its pattern.
	 *
	 * @param pattern the smiley pattern, e.g. ":-)"
	 * @return the attributes; without an icon if the pattern is unknown
	 */
	public static MutableAttributeSet getSmiley(String pattern)
	{
		MutableAttributeSet set = new SimpleAttributeSet();
		set.addAttribute(SMILEY_ATTRIBUTE, pattern);
		for (int s = 0; s < SMILEYS.length; s++) {
			if (SMILEYS[s][0].equals(pattern)) {
				Icon icon = i18n.getIcon(SMILEYS[s][1]);
				if (icon != null)
					StyleConstants.setIcon(set, icon);
				break;
			}
		}
		return set;
	}

	/**
	 * Makes the attributes that show a link.
	 *
	 * @param address the address of the link
	 * @return the attributes
	 */
	public static MutableAttributeSet getLink(String address)
	{
		MutableAttributeSet set = new SimpleAttributeSet();
		set.addAttribute(LINK_ATTRIBUTE, address);
		StyleConstants.setUnderline(set, true);
		StyleConstants.setForeground(set, Color.blue);
		return set;
	}
}
