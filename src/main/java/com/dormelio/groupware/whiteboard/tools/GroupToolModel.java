package com.dormelio.groupware.whiteboard.tools;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.NodeList;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.interfaces.VisibleObject;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Icon;

/**
 * Tools grouped into one, the template "Group". Its bounds are those of its
 * tools; moving it moves them. A group whose last tool leaves it leaves its
 * own parent.
 */
public class GroupToolModel extends AbstractToolModel
{
	private double pasteOffset = 10.0;
	private ArrayList<GroupToolChangeListener> groupListeners =
		new ArrayList<GroupToolChangeListener>();

	public GroupToolModel(WhiteboardContext context)
	{
		this(context, "Group");
	}

	protected GroupToolModel(WhiteboardContext context, String name)
	{
		super(context, name);
		nodeIsContainer = true;
		toolList = new NodeList(this);
		childList = toolList;
	}

	public double getPasteOffset()
	{
		return pasteOffset;
	}

	public void setPasteOffset(double pasteOffset)
	{
		this.pasteOffset = pasteOffset;
	}

	public Rectangle2D getDoubleBounds()
	{
		Rectangle2D result = null;
		for (WBNode node : toolList)
		{
			if (!(node instanceof AbstractToolModel))
				continue;
			Rectangle2D b = ((AbstractToolModel)node).getDoubleBounds();
			if (result == null)
				result = b;
			else
				result.add(b);
		}
		return (result != null ? result : super.getDoubleBounds());
	}

	public void moveTool(double dx, double dy)
	{
		for (WBNode node : toolList)
			if (node instanceof AbstractToolModel)
				((AbstractToolModel)node).moveTool(dx, dy);
		super.moveTool(dx, dy);
	}

	public void addGroupToolChangeListener(GroupToolChangeListener listener)
	{
		if (!groupListeners.contains(listener))
			groupListeners.add(listener);
	}

	public void removeGroupToolChangeListener(GroupToolChangeListener listener)
	{
		groupListeners.remove(listener);
	}

	/**
	 * Tells this group's listeners, and the screen's, that a tool joined or
	 * left the group.
	 */
	private void fireGroupToolChange(WBNode node, boolean added)
	{
		GroupToolChangeEvent event = new GroupToolChangeEvent(this, node);
		for (GroupToolChangeListener listener :
			new ArrayList<GroupToolChangeListener>(groupListeners))
		{
			if (added)
				listener.groupToolAdded(event);
			else
				listener.groupToolRemoved(event);
		}
		if (getScreenParent() != null)
			getScreenParent().fireGroupToolChange(this, node, added);
	}

	protected void nodeAdded(WBNode node, int index)
	{
		super.nodeAdded(node, index);
		fireGroupToolChange(node, true);
	}

	public void remove(WBNode node)
	{
		if (toolList.contains(node))
			fireGroupToolChange(node, false);
		boolean hadTools = !toolList.isEmpty();
		if (node instanceof AbstractToolModel)
			bounds = (Rectangle2D.Double)toRectangle(getDoubleBounds());
		super.remove(node);
		if (hadTools && toolList.isEmpty() && getParent() != null)
			getParent().remove(this);
	}

	private static Rectangle2D toRectangle(Rectangle2D b)
	{
		return new Rectangle2D.Double(b.getX(), b.getY(), b.getWidth(), b.getHeight());
	}

	public Object clone() throws CloneNotSupportedException
	{
		GroupToolModel clone = (GroupToolModel)super.clone();
		clone.groupListeners = new ArrayList<GroupToolChangeListener>();
		return clone;
	}

	/**
	 * @param reciprocal true for the button that breaks the group up
	 * @return the icon of the button
	 */
	public Icon getIcon(boolean reciprocal)
	{
		if (!reciprocal)
			return getIcon();
		return (templateString(".reciprocalIcon") == null ? null :
			i18n.getIcon(getName() + ".reciprocalIcon"));
	}

	/**
	 * @param reciprocal true for the button that breaks the group up
	 * @return the tip of the button
	 */
	public String getToolTip(boolean reciprocal)
	{
		if (!reciprocal)
			return getToolTip();
		String tip = templateString(".reciprocalToolTip");
		return (tip != null ? tip : getToolTip());
	}

	/**
	 * A group is made from the selection, not drawn.
	 */
	public boolean doesToolNeedInking()
	{
		return false;
	}

	/**
	 * The reciprocal action breaks the group up.
	 */
	public boolean hasReciprocalAction()
	{
		return true;
	}

	/**
	 * Grouping works on the selection, so it keeps it.
	 */
	public boolean unselectOnCreation()
	{
		return false;
	}

	public boolean isInitialized()
	{
		return !toolList.isEmpty();
	}

	/**
	 * Groups the selected tools of the screen (into its background when the
	 * template is a background), or with reciprocal set breaks the group up:
	 * the selected groups, or the container when it is a background.
	 *
	 * @param screen the screen
	 * @param container the node the action is for
	 * @param reciprocal true to ungroup
	 * @param template the template of the group
	 * @return the group made, or null
	 */
	public AbstractToolModel toolFactory(ScreenModel screen, WBNode container,
		boolean reciprocal, GroupToolModel template)
	{
		if (reciprocal)
		{
			if (template instanceof BackgroundTool && container instanceof BackgroundTool)
				ActionUtilities.ungroupTools(new AbstractToolModel[] {(AbstractToolModel)container},
					screen, context);
			else
				ActionUtilities.ungroupSelectedTools(screen, context);
			return null;
		}
		if (template instanceof BackgroundTool)
		{
			ActionUtilities.groupSelectedToolsToBackground(screen, context);
			return ActionUtilities.getFirstBackground(screen);
		}
		ActionUtilities.groupSelectedTools(screen, context);
		for (AbstractToolModel tool : screen.getSelectedToolList())
			if (tool instanceof GroupToolModel)
				return tool;
		return null;
	}

	public void render(Graphics2D g2)
	{
		for (Iterator iter = iterateTools(); iter.hasNext(); )
		{
			Object tool = iter.next();
			if (tool instanceof VisibleObject)
				((VisibleObject)tool).render(g2);
		}
	}
}
