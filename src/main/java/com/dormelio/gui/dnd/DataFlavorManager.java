package com.dormelio.gui.dnd;

import com.dormelio.gui.GUIDebug;
import com.dormelio.util.log.LogSupport;

import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;

/**
 * The data flavors a drop target accepts, each with the helper that takes
 * it and a priority: when the dragged data comes in several accepted
 * flavors, the one with the lowest priority number is used.
 */
public class DataFlavorManager
{
	/** A registered flavor. */
	private static class Entry
	{
		final DataFlavor flavor;
		final DropHelperInterface helper;
		final int priority;

		Entry(DataFlavor flavor, DropHelperInterface helper, int priority)
		{
			this.flavor = flavor;
			this.helper = helper;
			this.priority = priority;
		}
	}

	/** The registered flavors, in order of priority, then of registration. */
	private final ArrayList entries = new ArrayList();

	/**
	 * Registers a flavor.
	 *
	 * @param flavor   the flavor
	 * @param helper   the helper that takes data of this flavor
	 * @param priority the priority, lower numbers first
	 */
	public synchronized void addDataFlavor(DataFlavor flavor, DropHelperInterface helper,
		int priority)
	{
		int ix = 0;
		while (ix < entries.size() && ((Entry) entries.get(ix)).priority <= priority)
			ix++;
		entries.add(ix, new Entry(flavor, helper, priority));
	}

	/**
	 * Returns the accepted flavor of the highest priority among the offered
	 * ones.
	 *
	 * @param offered the flavors the data is offered in
	 * @return the flavor, or null if none is accepted
	 */
	public synchronized DataFlavor getBestFlavor(DataFlavor[] offered)
	{
		for (int i = 0; i < entries.size(); i++) {
			Entry e = (Entry) entries.get(i);
			for (int j = 0; j < offered.length; j++) {
				if (e.flavor.equals(offered[j])) {
					if (GUIDebug.DATA_FLAVORS.show())
						LogSupport.message(this, "getBestFlavor", "Using " + offered[j]);
					return offered[j];
				}
			}
		}
		return null;
	}

	/**
	 * Returns the helper registered for a flavor.
	 *
	 * @param flavor the flavor
	 * @return the helper, or null
	 */
	public synchronized DropHelperInterface getHelper(DataFlavor flavor)
	{
		for (int i = 0; i < entries.size(); i++) {
			Entry e = (Entry) entries.get(i);
			if (e.flavor.equals(flavor))
				return e.helper;
		}
		return null;
	}
}
