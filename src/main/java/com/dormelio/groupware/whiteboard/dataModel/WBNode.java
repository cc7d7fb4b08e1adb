package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.BackgroundTool;
import com.dormelio.groupware.whiteboard.xml.WBElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.Icon;

import org.jdom.Attribute;

/**
 * A node of the whiteboard tree. A node has attributes (by name), tools (in
 * z-order, the first at the bottom) and screens; {@link #getChildAt} and
 * {@link #getChildCount} walk the node's main children, the screens of a
 * screen and the tools of a tool.
 */
public abstract class WBNode extends RegisteredTemplate
{
	protected WBNode parent = null;
	protected NodeList childList = null;
	protected NodeList toolList = null;
	protected NodeList screenList = null;
	protected LinkedHashMap<String, AbstractAttribute> attributeMap =
		new LinkedHashMap<String, AbstractAttribute>();
	protected boolean nodeIsContainer = false;

	private Long objectID = null;
	private short revision = 0;
	private Short originator = null;
	private Short modifiedById = null;
	private boolean asTool = false;
	private boolean reparenting = false;
	private boolean replacingProxy = true;
	private boolean inConference = false;
	private boolean deleted = false;
	private DisplayNode displayPeer = null;

	public WBNode(WhiteboardContext context)
	{
		this(context, "Node");
	}

	public WBNode(WhiteboardContext context, String name)
	{
		super(context, name);
	}

	// Identity and state

	public Long getObjectID()
	{
		return objectID;
	}

	public void setObjectID(Long objectID)
	{
		this.objectID = objectID;
	}

	public short getRevision()
	{
		return revision;
	}

	public void setRevision(short revision)
	{
		this.revision = revision;
	}

	public Short getOriginator()
	{
		return originator;
	}

	public void setOriginator(Short originator)
	{
		this.originator = originator;
	}

	/**
	 * Makes this station the originator of the next change.
	 */
	public void setOriginator()
	{
		originator = context.getIDProcessor().getMyId();
		modifiedById = originator;
	}


	public void setModifiedById(Short modifiedById)
	{
		this.modifiedById = modifiedById;
	}

	public boolean isTool()
	{
		return asTool;
	}

	public void setAsTool(boolean asTool)
	{
		this.asTool = asTool;
	}

	public boolean isReparenting()
	{
		return reparenting;
	}

	public void setNodeReparenting(boolean reparenting)
	{
		this.reparenting = reparenting;
	}

	public void clearNodeReparenting()
	{
		reparenting = false;
	}


	public void setNodeReplacingProxy(boolean replacingProxy)
	{
		this.replacingProxy = replacingProxy;
	}

	public boolean isConferenceNode()
	{
		return inConference;
	}

	public void setInConference(boolean inConference)
	{
		this.inConference = inConference;
	}

	/**
	 * Gives every node below this one this node's conference state.
	 */
	public void propagateInConference()
	{
		for (WBNode child : allChildren())
		{
			child.setInConference(inConference);
			child.propagateInConference();
		}
	}

	public boolean isDeleted()
	{
		return deleted;
	}

	/**
	 * Deletes this node and everything below it.
	 */
	public void delete()
	{
		if (deleted)
			return;
		deleted = true;
		for (WBNode child : allChildren())
			child.delete();
		if (objectID != null && context.getObjectManager().getObjectFromMap(objectID) == this)
			context.getObjectManager().removeObjectFromMap(objectID);
	}

	// Tree

	public WBNode getParent()
	{
		return parent;
	}

	public void setParent(WBNode parent)
	{
		this.parent = parent;
	}

	public boolean isContainer()
	{
		return nodeIsContainer;
	}

	public boolean isLeaf()
	{
		return getChildCount() == 0;
	}

	/**
	 * @return the list a child of the kind goes to, or null if this node
	 * holds none of them
	 */
	protected NodeList listFor(WBNode node)
	{
		if (node instanceof ScreenModel)
			return screenList;
		return toolList;
	}

	/**
	 * @return the attributes, tools and screens of this node
	 */
	protected List<WBNode> allChildren()
	{
		ArrayList<WBNode> all = new ArrayList<WBNode>(attributeMap.values());
		if (toolList != null)
			all.addAll(toolList);
		if (screenList != null && screenList != toolList)
			all.addAll(screenList);
		return all;
	}

	/**
	 * Adds a child on top of its kind; an attribute replaces the attribute
	 * of its name. A node of another parent leaves that parent first.
	 */
	public void add(WBNode node)
	{
		if (node instanceof AbstractAttribute)
		{
			setAttribute((AbstractAttribute)node);
			return;
		}
		NodeList list = listFor(node);
		int index = (list == null ? 0 : list.size());
		if (node instanceof AbstractToolModel)
		{
			int zOrder = ((AbstractToolModel)node).getZOrder();
			if (zOrder >= 0)
				index = zOrder;
			((AbstractToolModel)node).setZOrder(-1);
		}
		insert(node, index);
	}

	/**
	 * Adds a child next to another; without one, on top.
	 * @param node the new child
	 * @param oldNode the child to put it above, or null
	 */
	public void add(WBNode node, Object oldNode)
	{
		NodeList list = listFor(node);
		if (list != null && oldNode instanceof WBNode && list.contains(oldNode))
			insert(node, list.indexOf(oldNode) + 1);
		else
			add(node);
	}

	/**
	 * Inserts a child at the index of its kind's list.
	 */
	public void insert(WBNode node, int index)
	{
		if (node instanceof AbstractAttribute)
		{
			setAttribute((AbstractAttribute)node);
			return;
		}
		NodeList list = listFor(node);
		if (list == null)
			throw new RuntimeException(getName() + " cannot hold " + WBUtils.objectName(node));
		if (node.getParent() != null)
		{
			if (node.getParent() == this && list.contains(node))
			{
				int old = list.indexOf(node);
				if (node instanceof AbstractToolModel)
					node.removePeer();
				list.remove(old);
				context.getDataModel().fireNodeRemoved(node, old, this);
				if (old < index)
					index--;
			}
			else
				node.getParent().remove(node);
		}
		if (index < 0 || index > list.size())
			index = list.size();
		list.add(index, node);
		node.setParent(this);
		if (objectID != null)
			registerTree(node);
		nodeAdded(node, index);
		if (node instanceof AbstractToolModel && findScreenParent() != null)
		{
			if (findScreenParent().getToolTreeModel() != null)
				node.createPeer();
			findScreenParent().fireScreenChange(node);
		}
	}

	/**
	 * Gives the node and the nodes below it that have no id one, so that
	 * everything in a registered node is registered too.
	 */
	private void registerTree(WBNode node)
	{
		if (node instanceof AbstractAttribute)
			return;
		if (node.getObjectID() == null)
			context.getObjectManager().setObjectInMap(node);
		if (node.toolList != null)
			for (WBNode child : node.toolList)
				registerTree(child);
		if (node.screenList != null && node.screenList != node.toolList)
			for (WBNode child : node.screenList)
				registerTree(child);
	}

	/**
	 * Called after a child is added.
	 */
	protected void nodeAdded(WBNode node, int index)
	{
		context.getDataModel().fireNodeAdded(node, this);
	}

	public void remove(WBNode node)
	{
		if (node instanceof AbstractAttribute)
		{
			if (attributeMap.get(node.getName()) == node)
			{
				attributeMap.remove(node.getName());
				node.setParent(null);
			}
			return;
		}
		NodeList list = listFor(node);
		int index = (list == null ? -1 : list.indexOf(node));
		if (index >= 0)
		{
			if (node instanceof AbstractToolModel)
				node.removePeer();
			list.remove(index);
			node.setParent(null);
			context.getDataModel().fireNodeRemoved(node, index, this);
			if (node instanceof AbstractToolModel && findScreenParent() != null)
				findScreenParent().fireScreenChange(((AbstractToolModel)node).getVBounds());
		}
	}

	public int getChildCount()
	{
		return (childList == null ? 0 : childList.size());
	}

	/**
	 * @return the count of the children of the node's kind
	 */
	public int getChildCount(WBNode node)
	{
		NodeList list = listFor(node);
		return (list == null ? 0 : list.size());
	}

	public WBNode getChildAt(int index)
	{
		return childList.get(index);
	}

	/**
	 * @return the index of this node among its parent's children of its
	 * kind, or -1
	 */
	public int getIndex()
	{
		return (parent == null ? -1 : parent.getIndex(this));
	}

	public int getIndex(WBNode node)
	{
		NodeList list = listFor(node);
		return (list == null ? -1 : list.indexOf(node));
	}

	public NodeList getTools()
	{
		return toolList;
	}

	public int getToolCount()
	{
		return (toolList == null ? 0 : toolList.size());
	}

	public WBNode getToolAt(int index)
	{
		return toolList.get(index);
	}

	public Iterator iterateTools()
	{
		return (toolList == null ? new ArrayList<WBNode>() :
			new ArrayList<WBNode>(toolList)).iterator();
	}

	public Iterator iterateScreens()
	{
		return (screenList == null ? new ArrayList<WBNode>() :
			new ArrayList<WBNode>(screenList)).iterator();
	}

	public int getScreenCount()
	{
		return (screenList == null ? 0 : screenList.size());
	}

	public WBNode getScreenAt(int index)
	{
		return screenList.get(index);
	}

	/**
	 * @return the count of screens below this node, at any depth
	 */
	public int getRealScreenCount()
	{
		int count = 0;
		if (screenList != null)
			for (WBNode screen : screenList)
				count += 1 + screen.getRealScreenCount();
		return count;
	}

	/**
	 * @return the index of the first tool at or after start that is not a
	 * background
	 */
	public int firstNonBackground(int start)
	{
		int i = start;
		while (toolList != null && i < toolList.size() &&
			toolList.get(i) instanceof BackgroundTool)
			i++;
		return i;
	}

	/**
	 * @return the screen this node is on, or null; a screen gives the
	 * screen above it (see ScreenModel)
	 */
	public ScreenModel getScreenParent()
	{
		return findScreenParent();
	}

	/**
	 * @return the top screen above the screen this node is on, or null
	 */
	public ScreenModel getRoot()
	{
		ScreenModel screen = findScreenParent();
		return (screen == null ? null : screen.getRoot());
	}

	/**
	 * @return the screen this node is on (a screen is on itself), or null
	 */
	public ScreenModel findScreenParent()
	{
		for (WBNode node = this; node != null; node = node.getParent())
			if (node instanceof ScreenModel)
				return (ScreenModel)node;
		return null;
	}

	/**
	 * @return the screen whose child this node is, or null
	 */
	public ScreenModel getBoardParent()
	{
		return (parent instanceof ScreenModel ? (ScreenModel)parent : null);
	}

	// Attributes

	public AbstractAttribute getAttribute(String name)
	{
		return attributeMap.get(name);
	}

	/**
	 * Sets an attribute, replacing the attribute of its name.
	 */
	public void setAttribute(AbstractAttribute attribute)
	{
		AbstractAttribute old = attributeMap.put(attribute.getName(), attribute);
		if (old != null && old != attribute)
			old.setParent(null);
		attribute.setParent(this);
	}

	public ArrayList<AbstractAttribute> getAttributeList()
	{
		return new ArrayList<AbstractAttribute>(attributeMap.values());
	}

	/**
	 * Called by an attribute of this node when it changes.
	 */
	public void attributeChanged(AbstractAttribute attribute)
	{
	}

	// Display

	public DisplayNode getDisplayPeer()
	{
		return displayPeer;
	}

	public void setDisplayPeer(DisplayNode displayPeer)
	{
		this.displayPeer = displayPeer;
	}

	/**
	 * Makes the display node of this node in its parent's display node.
	 */
	public void createPeer()
	{
	}

	/**
	 * Drops the display node of this node.
	 */
	public void removePeer()
	{
		if (displayPeer != null)
		{
			DisplayModel model = displayPeer.getDisplayModel();
			if (model != null && displayPeer.getParent() != null)
				model.removeNodeFromParent(displayPeer);
			displayPeer = null;
		}
		for (WBNode child : allChildren())
			child.removePeer();
	}

	/**
	 * Links the node to the context whose templates it is made from.
	 */
	public void setTemplate(WhiteboardContext context)
	{
		this.context = context;
	}

	public Icon getIcon()
	{
		return null;
	}

	public String getDisplayName()
	{
		return getName();
	}

	// Document conversion

	/**
	 * Writes the element's own XML attributes. Nodes with data override it.
	 */
	protected void writeElementAttributes(WBElement element)
	{
		if (objectID != null)
			element.setAttribute(new Attribute("id", Long.toString(objectID.longValue())));
	}

	/**
	 * Reads the element's own XML attributes. Nodes with data override it.
	 */
	protected void readElementAttributes(WBElement element)
	{
	}

	/**
	 * Fills the node from its element. The children of the element are
	 * made by whoever reads the document, and added to this node.
	 */
	public RegisteredTemplate elementToObject(WBElement element, ProgressUpdate progress)
		throws Exception
	{
		readElementAttributes(element);
		return null;
	}

	/**
	 * Adds the element of this node, with its attributes, tools and screens,
	 * to the parent element.
	 */
	public WBElement objectToElement(WBElement parent, ProgressUpdate progress)
		throws Exception
	{
		WBElement element = new WBElement(getName());
		writeElementAttributes(element);
		for (WBNode child : allChildren())
			child.objectToElement(element, progress);
		parent.addContent(element);
		if (progress != null)
			progress.setValue(progress.getValue() + 1);
		return element;
	}

	/**
	 * Clones the node with everything below it. The clone has no id, no
	 * parent and no display node.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		WBNode clone = (WBNode)super.clone();
		clone.parent = null;
		clone.objectID = null;
		clone.displayPeer = null;
		clone.deleted = false;
		clone.attributeMap = new LinkedHashMap<String, AbstractAttribute>();
		NodeList oldTools = toolList;
		NodeList oldScreens = screenList;
		boolean childIsTools = (childList == toolList);
		clone.toolList = (oldTools == null ? null : new NodeList(clone));
		clone.screenList = (oldScreens == null ? null :
			(oldScreens == oldTools ? clone.toolList : new NodeList(clone)));
		clone.childList = (childList == null ? null :
			(childIsTools ? clone.toolList : clone.screenList));
		for (AbstractAttribute attribute : attributeMap.values())
			clone.setAttribute((AbstractAttribute)attribute.clone());
		if (oldTools != null)
			for (WBNode tool : oldTools)
				clone.cloneChild(tool, clone.toolList);
		if (oldScreens != null && oldScreens != oldTools)
			for (WBNode screen : oldScreens)
				clone.cloneChild(screen, clone.screenList);
		return clone;
	}

	private void cloneChild(WBNode child, NodeList list) throws CloneNotSupportedException
	{
		WBNode childClone = (WBNode)child.clone();
		list.add(childClone);
		childClone.setParent(this);
	}

	public String toString()
	{
		return getName() + "(" + WBUtils.uniqueIDAsHex(objectID) + ")";
	}
}
