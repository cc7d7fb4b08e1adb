package com.dormelio.thinClient.client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/**
 * <b>ImageFeedPanel</b> provides an AbstractFeedPanel
 * for images
 */
public class ImageFeedPanel extends AbstractFeedPanel
{
	/** Panel that is used for painting the image tiles. */
	private ImagePanel imagePanel;

	/**
	 * While false, every setImageSize call resizes the scroller and reports the new frame size to
	 * the feed data.
	 */
	private boolean sizeSet = false;

	/**
	 * Creates an ImageFeedPanel
	 *
	 * @param  feedName           FeedName used to lookup the localized name of the panel.
	 * @param  feedType           Type descriptor of the feed.
	 * @param  feedIndex          Feed identifier for the panel.
	 * @param  serverCommunications  ServerCommunications object
	 * @param  options            Options for the panel.
	 * @param  feedData                    FeedData containing any extra input feed data.
	 * @param  repaintComponent   Java component where the panel resides.  Can be null.
	 */
	public ImageFeedPanel(String feedName, byte feedType, short feedIndex,
		ServerCommunications serverCommunications, byte options, FeedData feedData,
		JComponent repaintComponent)
	{
		// The superclass must be initialised first because the scroller, mouseAdapter and
		// autoActionListener fields used below are inherited.
		super(feedName, feedType, feedIndex, serverCommunications, options, feedData,
			repaintComponent);

		setLayout(new BorderLayout());

		imagePanel = new ImagePanel(feedName, repaintComponent);

		scroller = new JScrollPane(imagePanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// This must run before any autoscale change, since ImagePanel.setAutoScale and setScale
		// read the scroller and its viewport.
		imagePanel.setScroller(scroller);
		add(scroller, BorderLayout.CENTER);
		// This is a starting size only; setImageSize replaces it once the feed reports real
		// dimensions.
		scroller.setSize(320, 240);

		setOpaque(false);
		scroller.setOpaque(false);

		autoActionListener = new ActionListener()
			{
				public void actionPerformed(ActionEvent ev)
				{
					if(ev.getSource() instanceof AbstractButton)
					{
						setAutoScale(((AbstractButton) ev.getSource()).isSelected());
					}
				}
			};
		// This is called after imagePanel exists because the override forwards the value to it.
		setAlpha(255);

		imagePanel.addMouseListener(mouseAdapter);
		imagePanel.addMouseMotionListener(mouseAdapter);
	}

	/**
	 * Sets the alpha value of the image panel.
	 *
	 * @param  alpha  alpha value in the range 0..255
	 */
	public void setAlpha(int alpha)
	{
		super.setAlpha(alpha);
		imagePanel.setAlpha(alpha);
	}

	/**
	 * Sets the autoscale state of the image panel.
	 *
	 * @param  autoScale  true for display autoscaling, false otherwise.
	 */
	public void setAutoScale(boolean autoScale)
	{
		super.setAutoScale(autoScale);
		imagePanel.setAutoScale(autoScale);
	}

	public void setFeedImage(final long sentTime, final int tileNumber, final int[] imageData)
	{
		// Tiles are drawn on the event thread. The array is handed over as is, so callers must not
		// reuse it after this call.
		SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					imagePanel.setTile(tileNumber, imageData, sentTime);
				}
			});
	}

	public void setImageSize(final int width, final int height)
	{
		SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					imagePanel.setImageSize(width, height);

					if(!sizeSet)
					{
						// Border insets and 6 extra pixels are added to the content size. For
						// example, a 320x240 image with 1-pixel scroller insets and a 1-pixel
						// border gives 322x242 + 2 + 6 = 330x250.
						Dimension scrollSize = imagePanel.getScrollerSize(scroller, width, height);
						// The scroller must have a border here; with none, getBorder() returns
						// null.
						Insets insets = scroller.getBorder().getBorderInsets(scroller);
						scroller.setSize(
							new Dimension(scrollSize.width + insets.left + insets.right + 6,
								scrollSize.height + insets.top + insets.bottom + 6));

						getFeedData().setFrameSize(scroller.getSize().width,
							scroller.getSize().height);
					}
				}
			});
	}

	/**
	 * Sets condition for feed image data
	 *
	 * @param  data  byte array for condition data
	 */
	public void setConditionData(byte[] data)
	{
		// data[0] selects the condition and unknown values are ignored. Condition 0 reads data[1],
		// so it needs at least two bytes, and an empty array throws.
		switch(data[0])
		{
			case 0: // repaint each tile condition state
				setRepaintEachTile(data[1] != 0);
				break;
		}
	}

	/**
	 * tiles[0] is the source tile and the remaining entries receive copies of it.
	 */
	public void setDuplicateTiles(final long sentTime, final short[] tiles)
	{
		SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					imagePanel.duplicateTiles(tiles, sentTime);
				}
			});
	}

	public void repaint()
	{
		super.repaint();
	}

	/**
	 * Sets a flag indicating whether or not to repaint
	 * on individual tile arrival.  Defaults to true.
	 *
	 * @param  repaintEachTile  flag
	 */
	public void setRepaintEachTile(boolean repaintEachTile)
	{
		imagePanel.setRepaintEachTile(repaintEachTile);
	}

	public void setSubscribed(boolean subscribed)
	{
		// no subscription handling required
	}

	public void validate()
	{
		super.validate();
	}
}
