package com.dormelio.gui;

import com.dormelio.platform.Platform;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

/**
 * Static helpers for windows, screens, labels, key strokes and hot keys.
 */
public class GuiUtils
{
	/** The modifier masks in display order, with their Mac key names. */
	private static final int[] MOD_MASKS = {
		InputEvent.CTRL_DOWN_MASK, InputEvent.META_DOWN_MASK,
		InputEvent.ALT_DOWN_MASK, InputEvent.SHIFT_DOWN_MASK,
		InputEvent.ALT_GRAPH_DOWN_MASK
	};

	/** Hot keys made by {@link #createHotKey(int, int, Runnable)} and not disposed of. */
	private static final ArrayList hotKeys = new ArrayList();

	/** The dispatcher that runs hot keys, installed with the first hot key. */
	private static KeyEventDispatcher hotKeyDispatcher = null;

	/**
	 * Returns the identifier of the current look and feel, e.g. "Metal". The
	 * platform layer calls this through reflection.
	 *
	 * @return the look and feel id, or null if none is set
	 */
	public static String getLAFID()
	{
		return UIManager.getLookAndFeel() == null ? null : UIManager.getLookAndFeel().getID();
	}

	/**
	 * Returns the component that labels the given one (set by
	 * JLabel.setLabelFor), or null.
	 *
	 * @param item the labelled component
	 * @return the label component or null
	 */
	public static Component getLabelOf(JComponent item)
	{
		Object lbl = item.getClientProperty("labeledBy");
		return (lbl instanceof Component) ? (Component) lbl : null;
	}

	/**
	 * Returns the bounds of the whole desktop, the union of all screens.
	 *
	 * @return the desktop bounds in virtual screen coordinates
	 */
	public static Rectangle getDesktopBounds()
	{
		Rectangle desktop = new Rectangle();
		getScreenBounds(desktop);
		return desktop;
	}

	/**
	 * Returns the bounds of every screen and sets the given rectangle to
	 * their union.
	 *
	 * @param desktop set to the desktop bounds, if not null
	 * @return the bounds of each screen
	 */
	public static Rectangle[] getScreenBounds(Rectangle desktop)
	{
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] devices = ge.getScreenDevices();
		Rectangle[] screens = new Rectangle[devices.length];
		Rectangle union = null;
		for (int i = 0; i < devices.length; i++) {
			GraphicsConfiguration gc = devices[i].getDefaultConfiguration();
			screens[i] = gc.getBounds();
			union = (union == null) ? new Rectangle(screens[i]) : union.union(screens[i]);
		}
		if (desktop != null) {
			if (union != null)
				desktop.setBounds(union);
			else
				desktop.setBounds(0, 0, 0, 0);
		}
		if (GUIDebug.SCREENS.show())
			LogSupport.message(GuiUtils.class, "getScreenBounds", "desktop=" + union);
		return screens;
	}

	/**
	 * Moves a showing window off the desktop, so that it is left out of a
	 * snapshot of the screen. The window stays shown, so a modal show of it
	 * goes on.
	 *
	 * @param w the window
	 * @return an action that moves the window back, or null if it was not showing
	 */
	public static Runnable hideWindow(final Window w)
	{
		if (w == null || !w.isVisible())
			return null;
		final Point at = w.getLocation();
		Rectangle desktop = getDesktopBounds();
		w.setLocation(desktop.x + desktop.width, desktop.y + desktop.height);
		return new Runnable() {
			public void run()
			{
				w.setLocation(at);
			}
		};
	}

	/**
	 * Returns the frame that holds the component, or the component itself if
	 * it is a frame.
	 *
	 * @param c the component
	 * @return the frame, or null if the component is in no frame
	 */
	public static Frame getFrame(Component c)
	{
		for (Component p = c; p != null; p = p.getParent()) {
			if (p instanceof Frame)
				return (Frame) p;
		}
		Window w = (c == null) ? null : SwingUtilities.getWindowAncestor(c);
		while (w != null && !(w instanceof Frame))
			w = w.getOwner();
		return (Frame) w;
	}

	/**
	 * Returns the system icon for a file or application.
	 *
	 * @param file the file
	 * @return the icon, or null if the system has none
	 */
	public static Icon getFileIcon(File file)
	{
		return FileSystemView.getFileSystemView().getSystemIcon(file);
	}

	/**
	 * Returns the text for a key sequence, e.g. "Ctrl+Shift+F5".
	 *
	 * @param keyCode   the key code (KeyEvent.VK_...)
	 * @param modifiers the modifiers (old or extended InputEvent masks)
	 * @return the textual key sequence
	 */
	public static String getKeystrokeText(int keyCode, int modifiers)
	{
		I18n i18n = I18n.create(GuiUtils.class);
		int ex = toExtendedModifiers(modifiers);
		boolean mac = Platform.getPlatform() == Platform.PLATFORM_MACINTOSH;
		String sep = mac ? "" : i18n.getString(StringsProperties.GUISUPPORT_MODKEYSEPARATOR);
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < MOD_MASKS.length; i++) {
			if ((ex & MOD_MASKS[i]) == 0)
				continue;
			if (mac) {
				switch (MOD_MASKS[i]) {
				case InputEvent.CTRL_DOWN_MASK:
					buf.append(i18n.getString(StringsProperties.GUISUPPORT_MACCTRLMODKEY));
					continue;
				case InputEvent.META_DOWN_MASK:
					buf.append(i18n.getString(StringsProperties.GUISUPPORT_MACMETAMODKEY));
					continue;
				case InputEvent.ALT_DOWN_MASK:
					buf.append(i18n.getString(StringsProperties.GUISUPPORT_MACALTMODKEY));
					continue;
				case InputEvent.SHIFT_DOWN_MASK:
					buf.append(i18n.getString(StringsProperties.GUISUPPORT_MACSHIFTMODKEY));
					continue;
				default:
					break;
				}
			}
			buf.append(InputEvent.getModifiersExText(MOD_MASKS[i]));
			buf.append(sep);
		}
		buf.append(KeyEvent.getKeyText(keyCode));
		return buf.toString();
	}

	/**
	 * Turns old-style modifier masks (SHIFT_MASK ...) into extended ones.
	 */
	private static int toExtendedModifiers(int mod)
	{
		int ex = mod & (InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK
			| InputEvent.META_DOWN_MASK | InputEvent.ALT_DOWN_MASK | InputEvent.ALT_GRAPH_DOWN_MASK);
		if ((mod & InputEvent.SHIFT_MASK) != 0) ex |= InputEvent.SHIFT_DOWN_MASK;
		if ((mod & InputEvent.CTRL_MASK) != 0) ex |= InputEvent.CTRL_DOWN_MASK;
		if ((mod & InputEvent.META_MASK) != 0) ex |= InputEvent.META_DOWN_MASK;
		if ((mod & InputEvent.ALT_MASK) != 0) ex |= InputEvent.ALT_DOWN_MASK;
		if ((mod & InputEvent.ALT_GRAPH_MASK) != 0) ex |= InputEvent.ALT_GRAPH_DOWN_MASK;
		return ex;
	}

	/**
	 * Creates a hot key that runs the given action when its key sequence is
	 * pressed in any window of the application. A key code of
	 * VK_UNDEFINED gives a hot key that is not valid.
	 *
	 * @param keyCode   the key code (KeyEvent.VK_...)
	 * @param modifiers the modifiers (old or extended InputEvent masks)
	 * @param r         the action
	 * @return the hot key
	 */
	public static HotKey createHotKey(int keyCode, int modifiers, Runnable r)
	{
		AppHotKey k = new AppHotKey(keyCode, modifiers, r);
		if (k.isValid()) {
			synchronized (hotKeys) {
				hotKeys.add(k);
				if (hotKeyDispatcher == null) {
					hotKeyDispatcher = new KeyEventDispatcher() {
						public boolean dispatchKeyEvent(KeyEvent e)
						{
							return dispatchHotKey(e);
						}
					};
					KeyboardFocusManager.getCurrentKeyboardFocusManager()
						.addKeyEventDispatcher(hotKeyDispatcher);
				}
			}
		}
		if (GUIDebug.HOT_KEYS.show())
			LogSupport.message(GuiUtils.class, "createHotKey", k.getKeyDesc() + " valid=" + k.isValid());
		return k;
	}

	/**
	 * Disposes of all hot keys and removes the hot key dispatcher.
	 */
	public static void shutDownHotKeys()
	{
		Object[] keys;
		synchronized (hotKeys) {
			keys = hotKeys.toArray();
		}
		for (int i = 0; i < keys.length; i++)
			((HotKey) keys[i]).dispose();
		synchronized (hotKeys) {
			if (hotKeyDispatcher != null) {
				KeyboardFocusManager.getCurrentKeyboardFocusManager()
					.removeKeyEventDispatcher(hotKeyDispatcher);
				hotKeyDispatcher = null;
			}
		}
	}

	/**
	 * Runs the first enabled hot key matching a key press.
	 *
	 * @return true if a hot key consumed the event
	 */
	private static boolean dispatchHotKey(KeyEvent e)
	{
		if (e.getID() != KeyEvent.KEY_PRESSED)
			return false;
		AppHotKey match = null;
		synchronized (hotKeys) {
			for (Iterator i = hotKeys.iterator(); i.hasNext();) {
				AppHotKey k = (AppHotKey) i.next();
				if (k.isEnabled() && k.matches(e)) {
					match = k;
					break;
				}
			}
		}
		if (match == null)
			return false;
		match.runAction();
		e.consume();
		return true;
	}

	/**
	 * A hot key of this application, run by the hot key dispatcher.
	 */
	private static class AppHotKey implements HotKey
	{
		private final int keyCode;
		private final int modifiers;
		private Runnable action;
		private boolean enabled = true;
		private boolean disposed = false;

		AppHotKey(int keyCode, int modifiers, Runnable r)
		{
			this.keyCode = keyCode;
			this.modifiers = toExtendedModifiers(modifiers);
			this.action = r;
		}

		boolean matches(KeyEvent e)
		{
			int mask = InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK
				| InputEvent.META_DOWN_MASK | InputEvent.ALT_DOWN_MASK | InputEvent.ALT_GRAPH_DOWN_MASK;
			return e.getKeyCode() == keyCode && (e.getModifiersEx() & mask) == modifiers;
		}

		public int getKeyCode()
		{
			return keyCode;
		}

		public int getModifiers()
		{
			return modifiers;
		}

		public String getKeyDesc()
		{
			return getKeystrokeText(keyCode, modifiers);
		}

		public boolean hasAction()
		{
			return action != null;
		}

		public void setAction(Runnable r)
		{
			action = r;
		}

		public void runAction()
		{
			Runnable r = action;
			if (r != null)
				r.run();
		}

		public boolean isEnabled()
		{
			return enabled && !disposed;
		}

		public void setEnabled(boolean enable)
		{
			enabled = enable;
		}

		public boolean isValid()
		{
			return !disposed && keyCode != KeyEvent.VK_UNDEFINED;
		}

		public void dispose()
		{
			disposed = true;
			synchronized (hotKeys) {
				hotKeys.remove(this);
			}
		}

		public boolean isDisposed()
		{
			return disposed;
		}
	}
}
