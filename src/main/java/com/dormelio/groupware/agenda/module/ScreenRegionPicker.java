package com.dormelio.groupware.agenda.module;

import java.awt.AWTException;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JDialog;

/**
 * Modal window over the whole desktop that shows a picture of the screens and lets the
 * user drag out a region of them. Releasing the mouse picks the region; Escape, or a
 * region of no size, cancels. The region is in screen coordinates.
 */
class ScreenRegionPicker extends JDialog
{
	private String prompt;
	private Rectangle desktop;
	private BufferedImage picture;
	private Point start;
	private Rectangle region;
	private boolean cancelled = true;

	/**
	 * @param prompt the text shown at the top of the screen
	 */
	ScreenRegionPicker(String prompt)
	{
		this.prompt = prompt;
		setModal(true);
		setUndecorated(true);

		desktop = new Rectangle();
		GraphicsDevice[] devs = GraphicsEnvironment.getLocalGraphicsEnvironment()
			.getScreenDevices();
		for(int i = 0; i < devs.length; i++)
			desktop = desktop.union(devs[i].getDefaultConfiguration().getBounds());
		try
		{
			picture = new Robot().createScreenCapture(desktop);
		}
		catch(AWTException ex)
		{
			picture = null;
		}
		catch(SecurityException ex)
		{
			picture = null;
		}

		setContentPane(new Canvas());
		addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
				{
					cancelled = true;
					dispose();
				}
			}
		});
		setBounds(desktop);
	}

	/**
	 * @return true unless the user picked a region
	 */
	boolean wasCancelled()
	{
		return cancelled;
	}

	/**
	 * @return the picked region in screen coordinates, or null if cancelled
	 */
	Rectangle getSelectedRegion()
	{
		return cancelled ? null : region;
	}

	private class Canvas extends JComponent
	{
		private MouseAdapter mouse = new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				start = e.getPoint();
				region = new Rectangle(start.x + desktop.x, start.y + desktop.y, 0, 0);
				repaint();
			}

			public void mouseDragged(MouseEvent e)
			{
				if(start == null)
					return;
				Point p = e.getPoint();
				region = new Rectangle(Math.min(start.x, p.x) + desktop.x,
					Math.min(start.y, p.y) + desktop.y,
					Math.abs(p.x - start.x), Math.abs(p.y - start.y));
				repaint();
			}

			public void mouseReleased(MouseEvent e)
			{
				mouseDragged(e);
				cancelled = (region == null) || region.width == 0 || region.height == 0;
				dispose();
			}
		};

		Canvas()
		{
			addMouseListener(mouse);
			addMouseMotionListener(mouse);
		}

		protected void paintComponent(Graphics g)
		{
			Graphics2D g2 = (Graphics2D)g;
			if(picture != null)
				g2.drawImage(picture, 0, 0, null);
			g2.setColor(new Color(0, 0, 0, 64));
			g2.fillRect(0, 0, getWidth(), getHeight());
			g2.setFont(new Font("Dialog", Font.BOLD, 14));
			g2.setColor(Color.WHITE);
			if(prompt != null)
				g2.drawString(prompt, 20, 30);
			if(region != null)
			{
				Rectangle r = new Rectangle(region.x - desktop.x, region.y - desktop.y,
					region.width, region.height);
				if(picture != null)
					g2.drawImage(picture, r.x, r.y, r.x + r.width, r.y + r.height,
						r.x, r.y, r.x + r.width, r.y + r.height, null);
				g2.setColor(Color.RED);
				g2.setStroke(new BasicStroke(2f));
				g2.drawRect(r.x, r.y, r.width, r.height);
			}
		}
	}
}
