package com.dormelio.gui.dnd;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetContext;

/**
 * Handles the drops of the data flavors it is registered for in a
 * {@link DataFlavorManager}; a {@link DTListener} calls it while data is
 * dragged over the drop target and when it is dropped.
 */
public interface DropHelperInterface
{
	/** Drag phase: the drag entered the drop target. */
	public static final int DRAG_ENTER = 0;

	/** Drag phase: the drag moved over the drop target. */
	public static final int DRAG_OVER = 1;

	/** Drag phase: the drag left the drop target. */
	public static final int DRAG_EXIT = 2;

	/** Drag phase: the data was dropped. */
	public static final int DROP = 3;

	/**
	 * Tells whether the dragged data can be dropped.
	 *
	 * @param t        the dragged data
	 * @param flavor   the flavor the data would be read in
	 * @param position the drag phase (DRAG_ENTER, DRAG_OVER or DROP)
	 * @param location the pointer location in the drop target
	 * @return true if the data can be dropped
	 */
	public boolean isDataValid(Transferable t, DataFlavor flavor, int position, Point location);

	/**
	 * Shows drag feedback in the drop target.
	 *
	 * @param action   the drop action, or DnDConstants.ACTION_NONE when the data is refused
	 * @param context  the drop target context
	 * @param flavor   the flavor the data would be read in, or null
	 * @param position the drag phase
	 * @param p        the pointer location in the drop target, or null on exit
	 */
	public void updateUI(int action, DropTargetContext context, DataFlavor flavor,
		int position, Point p);

	/**
	 * Takes the dropped data.
	 *
	 * @param t              the dropped data
	 * @param flavor         the flavor to read the data in
	 * @param cursorLocation the drop location in the drop target
	 * @param dropSource     the drop target component
	 * @return true if the drop succeeded
	 */
	public boolean objectDropped(Transferable t, DataFlavor flavor, Point cursorLocation,
		Object dropSource);
}
