package com.dormelio.gui;

import com.dormelio.platform.Platform;
import com.dormelio.util.SwingRunnerSupport;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Font utility methods. This class provides several static methods to assist
 * with getting font names from the local environment, getting a font size
 * that fits an allocated space, and encoding a font into a string.
 */
public class FontUtils
{
    /** Client property key for the document listener kept for the sized-to-fit font */
    public static final String TEXT_FIT_INSTALLED_DOC_PROP =
        "com.dormelio.gui.keepTextSizedToFit.documentListener";

    /** Client property key for the component listener kept for the sized-to-fit font */
    public static final String TEXT_FIT_INSTALLED_COMP_PROP =
        "com.dormelio.gui.keepTextSizedToFit.componentListener";

    /**
     * Encode a font to a string. This method encodes the font into a string
     * that conveys the font's family, bold/plain/italic, and size, in a
     * human-readable form.
     *
     * @param font the <code>Font</code> to encode to a <code>String</code> value.
     * @return the font encoded as a string value.
     */
    public static String encode(Font font)
    {
        // The format is family, style word and point size joined by dashes, e.g. a bold italic
        // 12pt Serif font gives "Serif-BOLDITALIC-12".
        StringBuilder fontID = new StringBuilder();
        fontID.append(font.getFamily());
        fontID.append("-");
        // The combined style must be tested first, because a bold italic font also passes the
        // single bold and italic tests.
        if (font.isBold() && font.isItalic())
            fontID.append("BOLDITALIC");
        else if (font.isBold())
            fontID.append("BOLD");
        else if (font.isItalic())
            fontID.append("ITALIC");
        else fontID.append("PLAIN");
        fontID.append("-");
        fontID.append(font.getSize());
        return fontID.toString();
    }

    /**
     * Change the size of a font. This method will change the size of the font
     * specified and return a new font using the new size. The old font is not
     * changed. If the <code>font</code> parameter is <code>null</code>, the
     * standard Swing "Label.font" is used as the base font; this allows
     * any of the other utility methods to be used with a <code>null</code>
     * font parameter to get a font the size specified.
     *
     * @param font the <code>Font</code> to base the change on.
     * @param size the new size for the font.
     * @return a new font using the same style, family and the new size.
     */
    public static Font setFontSize(Font font, int size)
    {
        // The cast matters: deriveFont(float) changes the size, while deriveFont(int) would change
        // the style instead.
        return getFont(font).deriveFont((float)size);
    }

    /**
     * Change the style of a font. This method will change the style of the
     * font specified and returns a new font using the new style. The old
     * font is not changed. If the <code>font</code> parameter is
     * <code>null</code>, the standard Swing "Label.font" is used as the baser
     * font; this allows any of the other utility methods to be used with a
     * <code>null</code> font parameter to get a font the style specified.
     *
     * @param font the <code>Font</code> to base the change on.
     * @param style the new style for the font.
     * @return a new font using the same size, the new style and same family.
     */
    public static Font setFontStyle(Font font, int style)
    {
        // Here the int overload of deriveFont is wanted, so style is taken as a Font style
        // constant and the size is kept.
        return getFont(font).deriveFont(style);
    }

    /**
     * Change the size and style of a font. This method will change the style
     * and size of the font specified and return a new font using the new style
     * and the new size. The old font is not changed. If the <code>font</code>
     * parameter is <code>null</code>, the standard Swing "Label.font" is used
     * as the baser font; this allows any of the other utility methods to be
     * used with a <code>null</code> font parameter to get a font the size
     * and style specified.
     *
     * @param font the <code>Font</code> to base the changes on.
     * @param style the new style for the font.
     * @param size the new size for the font.
     * @return a new font using the same family, the new style, and new size.
     */
    public static Font setFontStyleAndSize(Font font, int style, int size)
    {
        Font f = getFont(font);
        // Size and style are applied in two derive steps, and each keeps what the other set.
        f = setFontSize(f, size);
        f = setFontStyle(f, style);
        return f;
    }

    /**
     * Replace a <code>null</code> font with the standard Swing font. If the
     * font passed in is not <code>null</code>, it is returned as-is, if the
     * font is <code>null</code> then the standard Swing "Label.font" is
     * returned.
     *
     * @param toCheck the <code>Font</code> to check for <code>null</code>
     * @return the <code>Font</code> object, or the standard Swing font if
     *     <code>toCheck</code> is <code>null</code>
     */
    private static Font getFont(Font toCheck)
    {
        // A null font falls back to the look and feel label font, so every setter accepts null.
        return (toCheck == null) ? UIManager.getFont("Label.font") : toCheck;
    }

    /**
     * Get a list of font names. This method sniffs the system to obtain the
     * names of the fonts available. If a system property named
     * "com.dormelio.vclass.whiteboard.fontlist" exists and is non-null, this
     * is a comma-separated list of font names that can be used. This can be
     * used in places where a font list is needed.
     *
     * @return a <code>String</code> array containing the names of the fonts
     */
    public static String[] getFontNames()
    {
        String fontList = System.getProperty(
            "com.dormelio.vclass.whiteboard.fontlist");
        if (fontList != null) {
            // Tokens are not trimmed, so "Serif, Dialog" yields " Dialog", which the exact-match
            // check in hasFont drops.
            StringTokenizer parser = new StringTokenizer(fontList, ",");
            ArrayList nameList = new ArrayList(parser.countTokens());
            while (parser.hasMoreTokens()) {
                String name = parser.nextToken();
                // Names the system does not have are skipped; if none remain, the code falls
                // through to the other lists below.
                if (hasFont(name)) nameList.add(name);
            }
            if (nameList.size() > 0) {
                String[] result = new String[nameList.size()];
                result = (String[])nameList.toArray(result);
                return result;
            }
        }
        // Only the presence of this property matters; any value, even an empty one, selects the
        // full local font list.
        if (System.getProperty(
            "com.dormelio.vclass.whiteboard.allfonts") != null)
            return getAllFontNames();
        else return getJavaFontNames();
    }

    /**
     * Return a font that fits the space provided, using a minimum size of 4
     * and a maximum size of 200.
     *
     * @param text the <code>String</code> value of the text to find a size for
     * @param font the starting font, must not be <code>null</code>
     * @param size the <code>Dimension</code> of the area to fit the font
     * @param component the <code>Component</code> to do the calculations for
     * @return the adjusted font to use
     */
    public static Font getAdjustedFont(String text, Font font,
        Dimension size, Component component)
    {
        // Uses a 4 to 200 point range, measured against the given component.
        return getAdjustedFont(text, font, 4, 200, size, component);
    }

    /**
     * Return a font that fits the space provided and is reasonably readable.
     * The size of the font is based on the text to use, the component that
     * will work with the font, the bounds the text should fit, and the font
     * and font size to start the search from. Starting point for the size is
     * the baseFont from the arguments, not the default font size.
     * <p>The font that is returned will, as closely as possible, fit the text
     * in the space provided. Fonts are adjusted to fit the height and the
     * width as exact as possible. If the text fits at the starting size, it is
     * grown until the text can no longer fit in either the width or the
     * height. If the text does not fit at the starting size, then the size is
     * reduced until it fits or reaches the <code>minSize</code> value.</p>
     *
     * @param text the <code>String</code> value of the text to find a size for
     * @param baseFont the starting font, must not be <code>null</code>
     * @param minSize the minimum font size
     * @param maxSize the maximum font size
     * @param size the <code>Dimension</code> of the area to fit the font,
     *     including the margins (does <em>not</em> have the insets subtracted
     *     first.)
     * @param component the <code>Component</code> to do the calculations for
     *     (this provides access to the font metrics for the component)
     * @return the adjusted font to use
     */
    public static Font getAdjustedFont(String text, Font baseFont,
        int minSize, int maxSize, Dimension size, Component component)
    {
        Font f = baseFont;
        float min = minSize;
        float max = maxSize;
        // Clamps the starting size into range before measuring, so the search starts inside the
        // limits.
        if (f.getSize() < min)
            f = f.deriveFont(min);
        if (f.getSize() > max)
            f = f.deriveFont(min);

        // If the text is empty, return the base font
        //
        if ((text == null) || (text.length() == 0))
            return f;

        // Get the metrics for the font
        //
        FontMetrics fm = component.getFontMetrics(f);

        // Get a metrics on the text and see if it's too wide
        //
        int w = fm.stringWidth(text);
        // Height is ascent plus descent only; leading is not counted, so lines may touch when
        // stacked.
        int h = fm.getAscent() + fm.getDescent();
        boolean tooWide = (w > size.width);
        boolean tooTall = (h > size.height);

        // If its not too wide or tall, see if we can make the font bigger.
        //
        if ((!tooWide) && (!tooTall)) {
            // Growing keeps only sizes that fit. The first size that overflows ends the loop and
            // is thrown away, so f is the largest fitting size up to max.
            while ((f.getSize() < max) && (!tooWide) && (!tooTall)) {
                Font tempf = f.deriveFont(f.getSize() + 1.0f);
                fm = component.getFontMetrics(tempf);
                w = fm.stringWidth(text);
                h = fm.getAscent() + fm.getDescent();
                tooWide = (w > size.width);
                tooTall = (h > size.height);

                // As long as it still fits, continue to increase the font
                // size.
                //
                if ((!tooWide) && (!tooTall))
                    f = tempf;
            }

        // The text is too wide or too tall for the space at the current
        // font size.
        //
        } else {
            // Shrinking takes every step even when it still overflows, so when nothing fits the
            // result is min rather than the base font.
            while ((f.getSize() > min) && (tooWide || tooTall)) {
                Font tempf = f.deriveFont(f.getSize() - 1.0f);
                fm = component.getFontMetrics(tempf);
                w = fm.stringWidth(text);
                h = fm.getAscent() + fm.getDescent();
                tooWide = (w > size.width);
                tooTall = (h > size.height);
                f = tempf;
            }
        }

        // Return the font to use.
        //
        return f;
    }

    /**
     * Find and keep the size of the text within the component. This sets
     * up listeners on the text object associated and keeps the font for
     * the text sized to the largest line in the object. As the text is
     * edited, or the object is resized, the font size will change to fit
     * the object.
     *
     * @param text the <code>JTextComponent</code> to keep sized to fit.
     * @param min the minimum font size to use
     * @param max the maximum font size to use
     */
    public static void keepTextSizedToFit(final JTextComponent text, int min,
        int max)
    {
        // If the component is already set up to keep the font
        // scaled, remove the listeners.
        //
        clearTextSizedToFit(text);

        // Create the runnable to scale the font
        //
        Runnable sizeToFit = new Runnable() {
            // The runnable keeps its own copies of the arguments so it can be rerun later from the
            // listeners.
            private JTextComponent textComponent = text;
            private int minTextSize = min;
            private int maxTextSize = max;

            public void run()
            {
                // Find the longest line in the text component.
                //
                String str = findMaxLine(textComponent.getText());
                // The full component size is used, insets included, as getAdjustedFont expects.
                Dimension size = textComponent.getSize();
                Font f = textComponent.getFont();
                // An empty body gives an empty longest line, and then getAdjustedFont returns the
                // current font unchanged.
                f = getAdjustedFont(str, f, minTextSize, maxTextSize, size,
                    textComponent);
                textComponent.setFont(f);
                textComponent.repaint();
            }

            /**
             * Find the longest line of text based on the length of the
             * string object.
             */
            private String findMaxLine(String body)
            {
                // Lines are compared by character count, not pixel width, so a shorter line of
                // wide glyphs can still overflow.
                String result = "";
                // Both CR and LF count as delimiters, and empty tokens are skipped, so CRLF text
                // gives no blank lines.
                StringTokenizer parser = new StringTokenizer(body, "\n\r");
                while (parser.hasMoreTokens()) {
                    String str = parser.nextToken();
                    if (str.length() > result.length()) result = str;
                }
                return result;
            }

        };

        // Create a document listener to keep the font sized, and add the
        // document listener to the document.
        //
        DocumentListener docListener = new DocumentListener()
        {
            /**
             * Content attributes change
             *
             * @param ev the event object
             */
            public void changedUpdate(DocumentEvent ev)
            {
                // Every document change resizes the font; the work is handed to the event thread
                // instead of running inside the notification.
                SwingRunnerSupport.invokeOnEventThread(sizeToFit);
            }

            /**
             * Content inserted
             *
             * @param ev the event object
             */
            public void insertUpdate(DocumentEvent ev)
            {
                SwingRunnerSupport.invokeOnEventThread(sizeToFit);
            }

            /**
             * Content removed
             *
             * @param ev the event object
             */
            public void removeUpdate(DocumentEvent ev)
            {
                SwingRunnerSupport.invokeOnEventThread(sizeToFit);
            }
        };

        // Create a component listener to resize the text when the component
        // changes size.
        //
        ComponentListener compListener = new ComponentAdapter()
        {
            /**
             * Component was resized
             *
             * @param ev the event object
             */
            public void componentResized(ComponentEvent ev)
            {
                // Resizing the component refits the font to the new bounds.
                SwingRunnerSupport.invokeOnEventThread(sizeToFit);
            }
        };

        // Keep the listeners needed, add them, and ask SwingRunnerSupport
        // to schedule the font change to fit the text when the event
        // dispatch thread is available.
        //
        text.putClientProperty(TEXT_FIT_INSTALLED_DOC_PROP, docListener);
        // The exact listener objects are stored so clearTextSizedToFit can find and remove them
        // later; a second call to this method clears them first, so listeners never stack.
        text.putClientProperty(TEXT_FIT_INSTALLED_COMP_PROP, compListener);
        text.getDocument().addDocumentListener(docListener);
        text.addComponentListener(compListener);
        // Performs the first fit right away instead of waiting for the first edit or resize.
        SwingRunnerSupport.invokeOnEventThread(sizeToFit);
    }

    /**
     * Remove the document and component listeners from the text component. If
     * {@link #keepTextSizedToFit} has been called on the text component, this
     * removes the auto-size listeners. If it has not been called then this
     * method has no effect.
     *
     * @param text the <code>JTextComponent</code> to update.
     */
    public static void clearTextSizedToFit(JTextComponent text)
    {
        // If previous listeners exist in this component, they must
        // be removed.
        //
        DocumentListener dl = (DocumentListener)text.getClientProperty(
            TEXT_FIT_INSTALLED_DOC_PROP);
        // With no stored listener the removal is skipped, so calling this on a component that was
        // never set up does nothing.
        if (dl != null)
            text.getDocument().removeDocumentListener(dl);
        ComponentListener cl = (ComponentListener)text.getClientProperty(
            TEXT_FIT_INSTALLED_COMP_PROP);
        if (cl != null)
            text.removeComponentListener(cl);
        // Clearing both properties marks the component as no longer sized to fit.
        text.putClientProperty(TEXT_FIT_INSTALLED_DOC_PROP, null);
        text.putClientProperty(TEXT_FIT_INSTALLED_COMP_PROP, null);
    }

    /**
     * Get the list of Java built in font names. This is a convenience method for
     * the calling classes to get the list of Java built in fonts as a string
     * array.
     *
     * @return A string array containing the names of the Java built in fonts.
     */
    public static String[] getJavaFontNames()
    {
        // These are the logical Java font names. A new array is built on each call, so callers may
        // change it.
        String[] names = new String[] {
            Font.DIALOG, Font.SANS_SERIF,
            Font.SERIF, Font.MONOSPACED,
            Font.DIALOG_INPUT };
        return names;
    }

    /**
     * Get a list of all the local font names. This method enumerates the fonts
     * available in the local environment, eliminating duplicates, and returns
     * a <code>String</code> array containing the names of the fonts.
     *
     * @return an array containing the names of fonts available.
     */
    public static String[] getAllFontNames()
    {
        // The logical names are excluded from the local list and also serve as the fallback.
        String [] javaFonts = getJavaFontNames();
        String [] result = null;
        try {
            // Any failure while listing local fonts, for example with no graphics environment,
            // falls back to the logical names.
            result = getFontFamilyNames(javaFonts);
        } catch (Throwable t) {
            result = javaFonts;
        }
        return result;
    }

    private static volatile Set<String> fontSet = null;

    /**
     * Returns true if the implementation has a font with the given name. The
     * comparison is done using full case-sensitive spelling of the font - it
     * is not case-insensitive and it is not allowed to be underspecified.
     *
     * @param  fontname the name of the font to look for
     * @return true if the font is known by the system.
     */
    public static boolean hasFont(String fontname)
    {
        // The set is loaded lazily. loadFontSet checks again under its lock, so concurrent first
        // calls load it only once.
        if (fontSet == null) loadFontSet();
        return fontSet.contains(fontname);
    }
    
    /**
     * Load the set of font names.
     */
    private static synchronized void loadFontSet()
    {
        /** Already done it? */
        if (fontSet != null) return;

        /** Poll for the font names */
        GraphicsEnvironment genv = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // These are family names, so hasFont matches families, not face names such as bold
        // variants.
        String [] names = genv.getAvailableFontFamilyNames();

        /** Store results in a set */
        Set<String> set = new HashSet<String>((names.length*4 + 2)/3);
        // The capacity is about n / 0.75 rounded up, so the default load factor never forces a
        // rehash; 100 names give 134.
        for (int ix = 0; ix < names.length; ++ix)
            set.add(names[ix]);
        fontSet = set;
    }

    private static String [] getFontFamilyNames(String [] ignoring)
    {
        /**
         * This gets all the local fonts into an array. Each font varies by name
         * and display style, where as the family represents only the name.
         * We only want the families of the local fonts, so we need to loop
         * through all the fonts, determine if its been seen for this font, and
         * then add the family names to a hash map, keeping the name of the
         * font as the value.
         */
        Font [] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts ();
        // The map is keyed by family, so each family is kept once with the first face name seen
        // for it.
        HashMap map = new HashMap (fonts.length);
        fontLoop:
        for (int ix = 0; ix < fonts.length; ++ix) {
            String family = fonts [ix].getFamily ();
            String name = fonts [ix].getName ();
            // Fonts whose name starts with a dot are left out of the list.
            if (name.startsWith (".")) continue;
            for (int jx = 0; jx < ignoring.length; ++jx) {
                // A font is skipped when its name or family equals an ignored name, or its name
                // begins with that name in lower case plus a dot, for example "dialog.bold".
                if (name.equalsIgnoreCase (ignoring [jx]) ||
                    family.equalsIgnoreCase(ignoring [jx]) ||
                    name.startsWith (ignoring [jx].toLowerCase() + "."))
                    continue fontLoop;
            }
            // The containsKey(name) check stops a face from being added under another family when
            // its name was already used as a family key.
            if (!map.containsKey (family) && !map.containsKey(name))
                map.put(family, name);
        }

        /**
         * Turn the results into a string array that can be returned to the
         * caller that has all the font families.
         */
        String [] result = new String [map.size ()];
        // The values are face names, not family keys, and their order follows the HashMap, so it
        // is unspecified.
        result = (String [])map.values ().toArray (result);
        return result;
    }

	/* Font sizes offered for chat. A scaled size is rounded up to the next
	 * size in this list.
	 */
	private static int[] CHAT_DEFAULT_SIZES = { 8, 9, 10, 11, 12, 13,
			14, 16, 18, 20, 24, 28, 32, 36, 48, 72};

	/**
	 * This is the reference size; at this size requested chat sizes are used unchanged.
	 */
	private static final int DEFAULT_WINDOWS_SYSTEMFIXED_FONT_SIZE = 12;

	private static int sizeOfWindows7FixedFont = DEFAULT_WINDOWS_SYSTEMFIXED_FONT_SIZE;

	static {
		// On Windows with a newer OS version, pick up the status font height
		// from the desktop so user scaling is taken into account.
		if (Platform.getPlatform() == 1 && Platform.getOS() > 406) {
			// Only the platform and OS values tested above read the desktop status font height. A
			// missing value, or one that is not an Integer, keeps the default.
			try {
				Object o = Toolkit.getDefaultToolkit().getDesktopProperty("win.status.font.height");
				if (o != null) {
					sizeOfWindows7FixedFont = ((Integer) o).intValue();
				}
			} catch (Exception e) {
				// keep the default size
			}
		}
	}
	
	/**
	 * Overrides the value read at class load; later calls to getAcceptableFontSize use the new
	 * size.
	 */
	static void setsizeOfWindowsFixedFont(int size) {
		sizeOfWindows7FixedFont = size;
	}

	/**
	 * Finds the font size to set for the given size. If the Windows fixed font
	 * size differs from the default, the size is scaled by the ratio of the
	 * two and rounded up to the next size in the chat size list.
	 *
	 * @param sizeSetInElive the requested font size
	 * @return the font size to use.
	 */
	public static int getAcceptableFontSize(int sizeSetInElive)
	{
		// At the default size the request is returned as is, even when it is not in the chat size
		// list.
		if (sizeOfWindows7FixedFont == DEFAULT_WINDOWS_SYSTEMFIXED_FONT_SIZE) {
			return sizeSetInElive;
		}

		// find the size that would be set to be in par with
		// system fixed font size on windows.

		int sizeSelected = (sizeSetInElive * sizeOfWindows7FixedFont) / DEFAULT_WINDOWS_SYSTEMFIXED_FONT_SIZE;

		// With a fixed font of 15 and a request of 12: 12*15/12 = 15, which rounds up to 16. A
		// request of 10 gives 150/12 = 12, because integer division truncates first, and stays 12.
		for (int i = 0 ; i < CHAT_DEFAULT_SIZES.length; i++) {
			if (sizeSelected <= CHAT_DEFAULT_SIZES[i]) {
				return CHAT_DEFAULT_SIZES[i];
			}
		}
		// Any scaled size above the largest entry is capped at 72.
		return CHAT_DEFAULT_SIZES[CHAT_DEFAULT_SIZES.length -1];
	}
}
