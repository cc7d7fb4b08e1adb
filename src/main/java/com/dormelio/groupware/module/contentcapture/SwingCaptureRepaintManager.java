package com.dormelio.groupware.module.contentcapture;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * A custom repaint manager intended to keep track of simple dirty regions in
 * java swing components in order to limit the transmission of dirty areas to
 * attendees when capturing swing component data. This repaint manager works
 * in conjunction with the <code>ComponentRepaintManager</code> to track dirty
 * regions for the registered top-level swing containers.
 *
 * @see ComponentRepaintManager
 */
public class SwingCaptureRepaintManager extends RepaintManager
{
	/** The repaint manager for all of swingCapture */
	private static SwingCaptureRepaintManager myRepaintManager;

	/** A root pane used to compare rootpanes for panel components */
	private JRootPane oldRootPane;

	/** The registered component repaint manager for this swing capture repaint manager */
	private static ComponentRepaintManager componentRepaintManager;

	static
	{
		componentRepaintManager = ComponentRepaintManager.getInstance();
	}

	/**
	 * Creates a new instance of <code>SwingCaptureRepaintManager</code> and
	 * sets this new repaint manager as the current manager if currently
	 * capturing swing component data.
	 */
	private SwingCaptureRepaintManager()
	{
		// The manager is installed as Swing's current manager only if capture is already active
		// when the single instance is first built.
		if (AttendeeService.isCapturingData())
		{
			RepaintManager.setCurrentManager(this);
		}
	}

	/**
	 * Returns a single instance of the swing capture repaint manager for use
	 * by swing capturing.
	 *
	 * @return the capture repaint manager
	 */
	public static SwingCaptureRepaintManager getRepaintManager()
	{
		// Lazily creates the single instance on first call. Later calls return that same instance
		// whatever the capture state is by then.
		if (myRepaintManager == null)
		{
			myRepaintManager = new SwingCaptureRepaintManager();
		}

		return myRepaintManager;
	}

	/**
	 * Invoked by the event dispatch thread to trigger the painting
	 * of the dirty areas previously added to swing components.
	 */
	@Override
	public void paintDirtyRegions()
	{
		// This reduces to "paint unless capturing without echoing". While capturing without echo,
		// regions are still recorded but not painted locally.
		if ((AttendeeService.isCapturingData() && AttendeeService.isEchoingData()) ||
			!AttendeeService.isCapturingData())
		{
			super.paintDirtyRegions();
		}
	}

	/**
	 * Adds a dirty region to the registered <code>ComponentRepaintManager</code>
	 * such that dirty regions for all swing components that we are tracking
	 * can be transmitted to attendees.
	 *
	 * @param c	component that is dirty
	 * @param x x-location
	 * @param y y-location
	 * @param w width of the rectangle to draw
	 * @param h height of the rectangle to draw
	 */
	@Override
	public void addDirtyRegion(final JComponent c, final int x,
		final int y, final int w, final int h)
	{
		// Swing's own bookkeeping is updated first and unconditionally, so local repainting works
		// whether or not capture is on.
		super.addDirtyRegion(c, x, y, w, h);

		if (AttendeeService.isCapturingData())
		{
			// The component manager is only ever called on the event dispatch thread. Calls from
			// other threads are queued with invokeLater, so its copy of the region may arrive
			// after Swing's.
			if (SwingUtilities.isEventDispatchThread())
			{
				componentRepaintManager.addDirtyRegion(c, x, y, w, h);
			}
			else
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						componentRepaintManager.addDirtyRegion(c, x, y, w, h);
					}
				});
			}
		}
	}
}
