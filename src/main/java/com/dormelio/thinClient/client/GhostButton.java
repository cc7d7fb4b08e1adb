package com.dormelio.thinClient.client;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Component implementing a button that appears to float above the backdrop by being drawn
 * at a lighter (transparent) shade.  When the cursor moves over the button, the button
 * is drawn opaquely.
 */
public class GhostButton extends JButton
{
	
	/**
	 * Current paint alpha.
	 */
	private float alpha = 1.0f;
	private boolean hovered = false;
	private float defaultAlpha = 0.2f;
	
	/**
	 * C'tor.
	 */
	public GhostButton()
	{
		this(null, null);
	}
	
	/**
	 * C'tor.
	 *
	 * @param icon the button icon
	 */
	public GhostButton(Icon icon)
	{
		this(null, icon);
	}
	
	/**
	 * C'tor.
	 *
	 * @param text the button text
	 */
	public GhostButton(String text)
	{
		this(text, null);
	}
	
	/**
	 *  C'tor.
	 *
	 * @param text the button text
	 * @param icon the button icon
	 */
	public GhostButton(String text, Icon icon)
	{
		super(text, icon);
		
		// The button starts translucent until the mouse first enters.
		alpha = defaultAlpha;
		
		addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)
			{
				hovered = true;
				alpha = 1.0f;
				repaintButton();
			}
			
			public void mouseExited(MouseEvent e)
			{
				hovered = false;
				alpha = defaultAlpha;
				repaintButton();
			}
		});
		addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				//  Force repaint after action
				repaintButton();
			}
		});
	}
	
	/**
	 * Get the alpha value when the button is not being hovered.
	 *
	 * @return the default alpha
	 */
	public float getDefaultAlpha()
	{
		return defaultAlpha;
	}
	
	/**
	 * Set the alpha value when the button is not being hovered.
	 *
	 * @param alpha an alpha value in the range of <code>0.0f</code> and <code>1.0f</code>
	 */
	public void setDefaultAlpha(float alpha)
	{
		defaultAlpha = alpha;
		
		// While hovered, the button stays opaque and picks up the new default on mouse exit.
		if (!hovered)
		{
			// === not being moused over, so update current alpha value ===
			this.alpha = defaultAlpha;
			repaintButton();
		}
	}
	
	/**
	 * Paint the component with the current alpha value if it is below full opacity.
	 *
	 * @param g the graphics context
	 */
	public void paint(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		Composite oldComposite = null;
		
		// The composite is swapped only when translucent. It is restored afterwards so later
		// painting on the shared Graphics is not faded.
		if (alpha < 1.0)
		{
			//  paint in 'transparent' mode
			oldComposite = g2.getComposite();
			Composite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
			g2.setComposite(alphaComposite);
		}
		
		//  Call to super.paint will handle component rendering
		super.paint(g);
		
		if (oldComposite != null)
		{
			//  Restore original Graphics context
			g2.setComposite(oldComposite);
		}
	}
	
	/**
	 * Repaint the parent container if there is one, otherwise just the button.
	 */
	private void repaintButton()
	{
		// A translucent button shows what lies behind it, so the parent must redraw that area too.
		if (getParent() instanceof JComponent)
		{
			((JComponent) getParent()).repaint();
		}
		else
		{
			repaint();
		}
	}
	
}
