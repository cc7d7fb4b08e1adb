package com.dormelio.gui.component;

import com.dormelio.gui.ScreenSnapshot;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A panel that looks transparent: it paints the part of a snapshot of the
 * desktop that lies under it. {@link #refresh()} takes a new snapshot (the
 * caller hides its windows first); {@link #register()} makes the panel
 * repaint whenever its window moves.
 */
public class SeeThruPane extends JPanel
{
	/** The snapshot of the desktop. */
	private final ScreenSnapshot snapshot = new ScreenSnapshot();

	/** The window the panel follows, once registered. */
	private Window registeredWindow;

	/**
	 * @return true if the desktop can be captured here
	 */
	public static boolean isAvailable()
	{
		return ScreenSnapshot.isAvailable();
	}

	/**
	 * @return the snapshot of the desktop
	 */
	public ScreenSnapshot getSnapshot()
	{
		return snapshot;
	}

	/**
	 * Returns an area of the snapshot.
	 *
	 * @param area the area in screen coordinates
	 * @return the image of the area, or null
	 */
	public Image getImage(Rectangle area)
	{
		return snapshot.getImage(area);
	}

	/**
	 * Drops the snapshot.
	 */
	public void clearSnapshot()
	{
		snapshot.clear();
		repaint();
	}

	/**
	 * Takes a new snapshot of the whole desktop.
	 *
	 * @return true if the snapshot was taken
	 */
	public boolean refresh()
	{
		boolean ok = snapshot.takeSnapshot();
		repaint();
		return ok;
	}

	/**
	 * @return the location of the panel on the screen
	 */
	public Point getScreenLocation()
	{
		Point p = new Point(0, 0);
		SwingUtilities.convertPointToScreen(p, this);
		return p;
	}

	/**
	 * @return the area inside the panel's insets, in screen coordinates
	 */
	public Rectangle getDisplayBounds()
	{
		Point p = getScreenLocation();
		Insets ins = getInsets();
		return new Rectangle(p.x + ins.left, p.y + ins.top,
			getWidth() - ins.left - ins.right, getHeight() - ins.top - ins.bottom);
	}

	/**
	 * Makes the panel repaint whenever its window moves or changes size.
	 */
	public void register()
	{
		Window w = SwingUtilities.getWindowAncestor(this);
		if (w == null || w == registeredWindow)
			return;
		registeredWindow = w;
		w.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentMoved(ComponentEvent e)
			{
				repaint();
			}

			@Override
			public void componentResized(ComponentEvent e)
			{
				repaint();
			}
		});
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (!isShowing() || !snapshot.hasSnapshot())
			return;
		Image img = snapshot.getImage();
		Rectangle b = snapshot.getBounds();
		Point p = getScreenLocation();
		g.drawImage(img, b.x - p.x, b.y - p.y, this);
	}
}
