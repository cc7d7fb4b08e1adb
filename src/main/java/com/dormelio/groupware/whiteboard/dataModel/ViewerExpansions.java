package com.dormelio.groupware.whiteboard.dataModel;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 *  This class manages the saving and restoring of the expansions in a tree that
 *  may have a parent that gets disassociated with a display tree and reassociated
 *  with it. 
 *
 */
public class ViewerExpansions
{
	/**
	 * This class maintains a single expansion in the tree.
	 *
	 */
	public class Expansion
	{
		/**
		 * Each expansion keeps its own viewer because a model can have several viewers, each with
		 * its own expansion state.
		 */
		JTree viewer;
		TreePath path;
		
		public Expansion(JTree viewer, TreePath path)
		{
			this.viewer = viewer;
			this.path = path;
		}
		
		/**
		 * This method will expand the saved path in its viewer.
		 */
		public void applyExpansion()
		{
			viewer.expandPath(path);
		}
	}
	
	DisplayModel displayModel = null;
	LinkedList expansions = null;
	
	/**
	 * This constructor extracts all of the current expansions of the given
	 * node and creates objects to save them for later re-application.
	 * 
	 * @param displayNode
	 */
	public ViewerExpansions(DisplayNode displayNode)
	{
		// Without a node, model or viewer, expansions stays null and applyExpansions does nothing.
		if(displayNode == null || displayNode.getDisplayModel() == null)
			return;
		
		displayModel = displayNode.getDisplayModel();
		if(displayModel.getViewersCount() == 0)
			return;
		
		TreePath path = new TreePath(displayModel.getPathToRoot(displayNode));
		expansions = new LinkedList();
		JTree[] trees = displayModel.getViewers();
		for (int i = 0; i < trees.length; i++)
		{
			// JTree returns null here when the path itself is not expanded in this viewer.
			Enumeration enumeration = trees[i].getExpandedDescendants(path);
			if(enumeration != null)
			{
				while(enumeration.hasMoreElements())
					expansions.add(new Expansion(
							trees[i], (TreePath)enumeration.nextElement()));
			}
		}			
	}

	/**
	 * This method will apply the expansions to the current tree.
	 */
	public void applyExpansions()
	{
		if(expansions == null)
			return;
		
		Iterator iter = expansions.iterator();
		while(iter.hasNext())
			((Expansion)iter.next()).applyExpansion();
	}
}
