package com.dormelio.plan;

import com.dormelio.app.Application;
import com.dormelio.app.ApplicationDialog;
import com.dormelio.platform.Platform;
import com.dormelio.postinstall.utility.registrar.Registrar;
import com.dormelio.registrarui.RegistrarUI;
import com.dormelio.util.I18n;
import com.dormelio.util.VersionManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * The AboutBox contains the About and Information tab information. 
 */
class AboutBox extends ApplicationDialog {
	/**
	 * Create the About box.
	 * 
	 * @param app The main Application reference.
	 * @param i18n Internationalization reference.
	 */
	public AboutBox(Application app, I18n i18n) {
		// Not resizable because the window size is fitted around the About image below, and
		// resizing would undo that fit.
		super(i18n.getString(StringsProperties.ABOUTBOX_TITLE));
		
		setResizable(false);
		
		JPanel contentPane = (JPanel)getContentPane();
		
		contentPane.setLayout(new BorderLayout());
		
		// Create tabs
		JTabbedPane tp = new JTabbedPane();
		contentPane.add(tp, BorderLayout.CENTER);
		
		JLabel image = new JLabel(i18n.getIcon("AboutBox.image"));
		Component aboutTab = createAboutTab(image);
		tp.addTab(i18n.getString(StringsProperties.ABOUTBOX_ABOUTTAB), 
			aboutTab);
		Component informationTab = createInformationTab(app, i18n);
		tp.addTab(i18n.getString(StringsProperties.ABOUTBOX_INFORMATIONTAB), 
			informationTab);

		// Add keystrokes for closing window (Cmd-W)
		InputMap imap = contentPane.getInputMap(
			JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap amap = contentPane.getActionMap();
		// The menu shortcut mask is Cmd on Mac OS and Ctrl on other platforms, so this binding is
		// Cmd-W or Ctrl-W.
		int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		String closeWindowAction = "close-window";
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_W, mask), 
			closeWindowAction);
		amap.put(closeWindowAction, 
			new AbstractAction(closeWindowAction) {
				public void actionPerformed(ActionEvent e)
				{
					// Only hides the dialog without disposing it, so the same instance can be
					// shown again.
					setVisible(false);
				}
			});
		
		// Add keystrokes for closing window (escape)
		String escapeAction = "escape";
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), escapeAction);
		amap.put(escapeAction, 
			new AbstractAction(escapeAction) {
				public void actionPerformed(ActionEvent e)
				{
					setVisible(false);
				}
			});

		// Remove all borders from the contentPane and keep track of the size
		contentPane.setBorder(null);
		// First pack lays out all components so the image label has real bounds; before layout its
		// bounds are all zero.
		pack();

		// Calculate the border we need so the image panel is proper size
		JRootPane root = getRootPane();
		Rectangle bounds = image.getBounds();

		// Translate the absolute bounds of the image
		bounds = SwingUtilities.convertRectangle(aboutTab, bounds, root);

		// Create a 'zero inset' from the root i.e., the bounds
		// of a panel with no space around the image.
		Rectangle rootBounds = root.getBounds();
		// Insets are negative gaps that pull the content pane in so the second pack wraps the
		// image tightly. Left is minus the image x, bottom is minus (root height minus image
		// bottom), right is minus (root width minus image right). For a 400 px wide root with the
		// image from x=12 to x=388, left and right are both -12. Top stays 0 so the tab strip
		// keeps its space.
		Insets ins = 
			new Insets(
				0,
		 		-bounds.x,
		 		-(rootBounds.y + rootBounds.height -
		 		(bounds.y + bounds.height) - rootBounds.y),
		 		-(rootBounds.x + rootBounds.width -
		 		(bounds.x + bounds.width) - rootBounds.x));
		contentPane.setBorder(
			BorderFactory.createEmptyBorder(
				ins.top, ins.left, ins.bottom, ins.right));
		
		// Pack, centering the window
		pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = getSize();
		// Centers on the primary screen, e.g. a 400x300 dialog on a 1280x800 screen goes to (440,
		// 250). A dialog larger than the screen gets a negative origin.
		setLocation(
			(screenSize.width - size.width) / 2, 
			(screenSize.height - size.height) / 2);
	}

	/**
	 * Create the content of the About tab.
	 * 
	 * @param image the resource to be used for the image in the
	 * about tab.
	 * @return the AWT component for the tab.
	 */
	private static Component createAboutTab(JLabel image) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(image, BorderLayout.CENTER);

		return panel;
	}

	/** 
	 * Create the content of the Information tab.
	 * 
	 * @param app the Application reference.
	 * @param i18n the internationalization reference.
	 * @return the AWT component for the tab.
	 */
	private static Component createInformationTab(Application app, I18n i18n) {
		JTextPane tp = new JTextPane();
		tp.setContentType("text/html");
		tp.setEditable(false);
		tp.setMargin(new Insets(0, 10, 0, 10));

		// The same white is written into the HTML body style so the page and the pane around it
		// match.
		Color bg = Color.WHITE;
		tp.setBackground(bg);

		Color fg = tp.getForeground();
		Font font = tp.getFont();

		tp.setText(
			createInformationHTML(
				app, i18n, bg, fg, font.getName(), font.getSize()));
		// Moves the caret to the start so the scroll pane opens at the top of the text rather than
		// where setText left the caret.
		tp.getCaret().setDot(0);
		
		JScrollPane sp = 
			new JScrollPane(
				tp, 
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, 
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// The small preferred size keeps the Information tab from growing the dialog, so the About
		// image decides the window size and this tab scrolls vertically instead.
		sp.setPreferredSize(new Dimension(100, 100));
		sp.setBorder(BorderFactory.createEmptyBorder());
		
		return sp;
	}

	/**
	 * Create the HTML content for the Information tab.
	 * 
	 * @param app the Application reference.
	 * @param i18n the internationalization reference.
	 * @param background The background color.
	 * @param foreground The foreground color.
	 * @param fontName The font name. 
	 * @param fontSize The font size. 
	 * @return string containing the HTML content.
	 */
	private static String createInformationHTML(
		Application app,
		I18n i18n,
		Color background,
		Color foreground,
		String fontName,
		int fontSize)
	{
		VersionManager mgr = VersionManager.getInstance();
		StringBuffer html = new StringBuffer();
		// Swing's HTML support follows HTML 3.2 with a limited CSS subset, so the page keeps to
		// simple tables and body styles.
		html.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2 Final//EN\">\n");
		html.append("<html>\n");
		html.append("<head>\n");
		html.append("<title>Information</title>\n");
		html.append("<style>\n");
		html.append("<!--\n");
		html.append("body { color: " + color2html(foreground) + ";\n");
		html.append("background-color: " + color2html(background) + ";\n");
		// sans-serif is the fallback when the pane's font name is not recognised.
		html.append("font-family: \"" + fontName + "\",sans-serif;\n");
		html.append("font-size: " + fontSize + "pt;}\n");
		html.append("-->\n");
		html.append("</style>\n");
		html.append("</head>\n");
		html.append("<body>\n");
		
		String vers = Application.getVersion().toString();

		String build = mgr.getProductBuild();
		// A build number is appended with an underscore, e.g. version "1.0" and build "42" give
		// "1.0_42". Without a build only the version is shown.
		if (build != null)
			vers = vers + "_" + build;

		html.append(
			"<p><b>" + mgr.getProductName() + " " + vers + "</b></p>\n");
		html.append(
			"<p>" + fold(mgr.getCopyrights()) + "</p>\n");
		html.append(
			"<p><b>" + 
			i18n.getString(StringsProperties.ABOUTBOX_COMPONENTSSECTION) + 
			"</b></p>\n");
		html.append(
			"<table width=\"100%\" border=\"0\" cellspacing=\"0\" " +
			"cellpadding=\"1\">\n");
		html.append("<tr>\n");
		// Every row starts with an empty 20 px indent cell and has a 10 px spacer before the
		// version column.
		html.append("<td width=\"20\"></td>");
		html.append("<td><b>" + Registrar.getUtilityName() + "</b></td>\n");
		html.append("<td width=\"10\"></td>");
		html.append("<td>" + Registrar.getUtilityVersion() + "</td>");
		html.append("</tr>\n");
		html.append("<tr>\n");
		html.append("<td width=\"20\"></td>");
		html.append("<td><b>" + RegistrarUI.getName() + "</b></td>\n");
		html.append("<td width=\"10\"></td>");
		html.append("<td>" + RegistrarUI.getVersion() + "</td>");
		html.append("</tr>\n");
		
		Iterator itr = mgr.componentIterator();
		while (itr.hasNext()) {
			String comp = (String)itr.next();
			html.append("<tr>\n");
			html.append("<td width=\"20\"></td>");
			html.append("<td><b>" + comp + "</b></td>\n");
			html.append("<td width=\"10\"></td>");
			html.append("<td>" + mgr.getVersionString(comp) + "</td>");
			html.append("</tr>\n");
		}
		
		html.append("</table>\n");
		html.append(
			"<p><b>" + 
			i18n.getString(StringsProperties.ABOUTBOX_SYSTEMSECTION) + 
			"</b></p>");
		html.append(
			"<table width=\"100%\" border=\"0\" cellspacing=\"0\" " +
			"cellpadding=\"4\">\n");
		html.append("<tr>\n");
		html.append("<td width=\"20\"></td>\n");
		html.append("<td>" + Platform.getInfo() + "</td>\n");
		html.append("</tr>\n");
		html.append("</table>\n");
		html.append(
			"<p><b>" + 
			i18n.getString(StringsProperties.ABOUTBOX_JAVASECTION) + 
			"</b></p>");
		html.append(
			"<table width=\"100%\" border=\"0\" cellspacing=\"0\" " +
			"cellpadding=\"4\">\n");
		html.append("<tr>\n");
		html.append("<td width=\"20\"></td>\n");
		html.append("<td>" + Platform.getJavaInfo() + "</td>\n");
		html.append("</tr>\n");
		html.append("</table><br>\n");
		html.append("</body>\n");
		html.append("</html>\n");

		return html.toString();
	}

	/**
	 * Convert Color to HTML representation.
	 * 
	 * @param color Color representation to convert.
	 * 
	 * @return HTML (String) representation of color.
	 */
	private static String color2html(Color color)
	{
		final String HEX = "0123456789ABCDEF";
		StringBuffer buffer = new StringBuffer(7);

		buffer.append("#");

		int rgb = color.getRGB();

		// Reads six 4-bit digits from bit 20 down to bit 0, i.e. only the RGB bytes; alpha is
		// dropped. Color(255,128,0) has getRGB 0xFFFF8000 and yields "#FF8000".
		for (int i = 20; i >= 0; i -= 4)
		{
			int h = (rgb >> i) & 0xF;

			buffer.append(HEX.charAt(h));
		}

		return buffer.toString();
	}

	/**
	 * Fold the lines of the given text. I.e., split the lines at the
	 * positions of the comma signs and add a line break after them. 
	 * 
	 * @param text The text to be formatted.
	 * 
	 * @return The given text with folded lines.
	 */
	private static String fold(String text)
	{
		// Adds a newline and four spaces after each comma, keeping the comma. "A, B" becomes "A,\n
		// B". Text without commas is returned unchanged, an empty string gives an empty string,
		// and a trailing comma leaves the result ending in the indent.
		int off = 0;
		int comma = 0;
		StringBuffer result = new StringBuffer();

		while ((comma = text.indexOf(',', off)) >= 0)
		{
			result.append(text.substring(off, comma + 1));
			result.append("\n    ");

			off = comma + 1;
		}
		result.append(text.substring(off));

		return result.toString();
	}
}
