package com.dormelio.gui.textparser;

import com.dormelio.util.browser.BrowserUtil;
import com.dormelio.util.log.LogSupport;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;

/**
 * Finds the links made by {@link TextParserStyledDocument} under the mouse
 * and opens them in the browser when clicked.
 */
public class HyperlinkMouseHandler
{
	/**
	 * Returns the address of the link at a point of a text pane.
	 *
	 * @return the address, or null if there is no link there
	 */
	private static String linkAt(JTextPane pane, Point p)
	{
		int pos = pane.viewToModel2D(p);
		if (pos < 0 || !(pane.getDocument() instanceof StyledDocument))
			return null;
		Element e = ((StyledDocument) pane.getDocument()).getCharacterElement(pos);
		// the position may be just past the end of the run the point is on
		try {
			Rectangle2D r = pane.modelToView2D(pos);
			if (r != null && p.x < r.getX() && pos > 0)
				e = ((StyledDocument) pane.getDocument()).getCharacterElement(pos - 1);
		} catch (Exception ex) {
			return null;
		}
		Object link = e.getAttributes().getAttribute(TextParser.LINK_ATTRIBUTE);
		return (link == null) ? null : link.toString();
	}

	/**
	 * Tells whether a link is at a point of a text pane.
	 *
	 * @param pane the text pane
	 * @param p    the point in the text pane
	 * @return true if a link is there
	 */
	public static boolean isLink(JTextPane pane, Point p)
	{
		return linkAt(pane, p) != null;
	}

	/**
	 * Opens the link under a single left click in the browser, consuming the
	 * event.
	 *
	 * @param p    the point in the text pane
	 * @param e    the mouse release
	 * @param pane the text pane
	 */
	public static void mouseReleased(Point p, MouseEvent e, JTextPane pane)
	{
		if (!SwingUtilities.isLeftMouseButton(e) || e.getClickCount() != 1)
			return;
		String link = linkAt(pane, p);
		if (link == null)
			return;
		e.consume();
		String address = link.startsWith("www.") ? "http://" + link : link;
		try {
			BrowserUtil.gotoURL(address);
		} catch (Exception ex) {
			LogSupport.exception(HyperlinkMouseHandler.class, "mouseReleased", ex, false,
				"address=" + address);
		}
	}
}
