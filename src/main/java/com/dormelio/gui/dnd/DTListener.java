package com.dormelio.gui.dnd;

import com.dormelio.util.log.LogSupport;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

/**
 * A drop target listener that accepts the data flavors of a
 * {@link DataFlavorManager}: for each drag it picks the best offered flavor,
 * asks that flavor's helper whether the data can be dropped, and hands a
 * drop to the helper.
 */
public class DTListener implements DropTargetListener
{
	private final DataFlavorManager manager;

	/** The helper of the drag in progress, for the exit feedback. */
	private DropHelperInterface dragHelper;

	/**
	 * @param manager the accepted flavors and their helpers
	 */
	public DTListener(DataFlavorManager manager)
	{
		this.manager = manager;
	}

	public void dragEnter(DropTargetDragEvent e)
	{
		drag(e, DropHelperInterface.DRAG_ENTER);
	}

	public void dragOver(DropTargetDragEvent e)
	{
		drag(e, DropHelperInterface.DRAG_OVER);
	}

	public void dropActionChanged(DropTargetDragEvent e)
	{
		drag(e, DropHelperInterface.DRAG_OVER);
	}

	public void dragExit(DropTargetEvent e)
	{
		if (dragHelper != null)
			dragHelper.updateUI(DnDConstants.ACTION_NONE, e.getDropTargetContext(), null,
				DropHelperInterface.DRAG_EXIT, null);
		dragHelper = null;
	}

	private void drag(DropTargetDragEvent e, int phase)
	{
		DataFlavor flavor = manager.getBestFlavor(e.getCurrentDataFlavors());
		DropHelperInterface helper = (flavor == null) ? null : manager.getHelper(flavor);
		Point p = e.getLocation();
		Transferable t = null;
		try {
			t = e.getTransferable();
		} catch (Exception ex) {
			// the data cannot be read during the drag on this platform
		}
		if (helper == null || !helper.isDataValid(t, flavor, phase, p)) {
			if (helper != null)
				helper.updateUI(DnDConstants.ACTION_NONE, e.getDropTargetContext(), flavor,
					phase, p);
			e.rejectDrag();
			return;
		}
		dragHelper = helper;
		int action = e.getDropAction();
		e.acceptDrag(action);
		helper.updateUI(action, e.getDropTargetContext(), flavor, phase, p);
	}

	public void drop(DropTargetDropEvent e)
	{
		dragHelper = null;
		DataFlavor flavor = manager.getBestFlavor(e.getCurrentDataFlavors());
		DropHelperInterface helper = (flavor == null) ? null : manager.getHelper(flavor);
		if (helper == null) {
			e.rejectDrop();
			return;
		}
		e.acceptDrop(e.getDropAction());
		Transferable t = e.getTransferable();
		boolean ok = false;
		try {
			ok = helper.isDataValid(t, flavor, DropHelperInterface.DROP, e.getLocation())
				&& helper.objectDropped(t, flavor, e.getLocation(),
					e.getDropTargetContext().getComponent());
		} catch (Throwable ex) {
			LogSupport.exception(this, "drop", ex, true);
		}
		helper.updateUI(DnDConstants.ACTION_NONE, e.getDropTargetContext(), flavor,
			DropHelperInterface.DROP, e.getLocation());
		e.dropComplete(ok);
	}
}
