package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.acl.ACLTerm;
import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;
import com.dormelio.groupware.whiteboard.attributes.PresentersNote;
import com.dormelio.groupware.whiteboard.attributes.ScreenName;
import com.dormelio.groupware.whiteboard.interfaces.ACLList;
import com.dormelio.groupware.whiteboard.interfaces.ToolSelectionListener;
import com.dormelio.groupware.whiteboard.listeners.ScreenChangeListener;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.GroupToolChangeEvent;
import com.dormelio.groupware.whiteboard.tools.GroupToolChangeListener;
import com.dormelio.groupware.whiteboard.tools.GroupToolModel;
import com.dormelio.groupware.whiteboard.xml.WBElement;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;

/**
 * A screen of the whiteboard: its tools, its sub-screens, its name, size
 * and access terms, and the tools selected on it. Its element is named by
 * its template, "Screen", with the attributes size="width,height" and
 * name.
 */
public class ScreenModel extends WBNode implements ACLList, Cloneable
{
	/** The address that reaches every client. */
	public static final Short BROADCAST_ADDRESS = Short.valueOf((short)-1);

	/** The size of a new screen. */
	public static final Dimension DEFAULT_SIZE = new Dimension(651, 551);

	private ScreenName screenName;
	private Dimension screenSize = new Dimension(DEFAULT_SIZE);
	private boolean privateScreen = false;
	private boolean editable = true;
	private double pasteOffset = 10.0;
	private HashMap<String, ACLTerm> aclMap = new HashMap<String, ACLTerm>();
	private ArrayList<AbstractToolModel> selectedTools = new ArrayList<AbstractToolModel>();
	private ArrayList<ACLChangeListener> aclListeners = new ArrayList<ACLChangeListener>();
	private ArrayList<ToolSelectionListener> selectionListeners =
		new ArrayList<ToolSelectionListener>();
	private ArrayList<GroupToolChangeListener> groupListeners =
		new ArrayList<GroupToolChangeListener>();
	private ArrayList<ScreenChangeListener> uiListeners = new ArrayList<ScreenChangeListener>();
	private String altText = null;
	private DisplayModel toolTreeModel = null;

	/** Who sees the screen. */
	protected ACLTerm visibleACL;
	/** Who may work on the screen. */
	protected ACLTerm accessibleACL;
	/** Who gets the screen's data. */
	protected ACLTerm distributionACL;
	/** Who may change the screen's background. */
	protected ACLTerm editBackgroundACL;

	public ScreenModel(WhiteboardContext context)
	{
		this(context, (String)null);
	}

	/**
	 * @param context the context
	 * @param screenName the name of the screen
	 */
	public ScreenModel(WhiteboardContext context, String screenName)
	{
		this(context, new ScreenName(context, screenName, false));
	}

	public ScreenModel(String screenName, WhiteboardContext context)
	{
		this(context, screenName);
	}

	public ScreenModel(WhiteboardContext context, ScreenName screenName)
	{
		super(context, "Screen");
		nodeIsContainer = true;
		toolList = new NodeList(this);
		screenList = new NodeList(this);
		childList = screenList;
		this.screenName = screenName;
		screenName.setParent(this);
		createACLs();
	}

	private void createACLs()
	{
		aclMap = new HashMap<String, ACLTerm>();
		visibleACL = new ACLTerm("visible", this, context, true);
		accessibleACL = new ACLTerm("accessible", this, context, true);
		distributionACL = new ACLTerm("disribution", this, context, true);
		editBackgroundACL = new ACLTerm("edit background", this, context, true);
	}

	// Names and size

	public String getScreenName()
	{
		return screenName.getScreenName();
	}

	public ScreenName getScreenNameAttribute()
	{
		return screenName;
	}

	public void setScreenNameLocal(String name)
	{
		setScreenNameLocal(name, false);
	}

	public void setScreenNameLocal(String name, boolean systemGenerated)
	{
		screenName.setScreenName(name);
		screenName.setASystemGeneratedScreenName(systemGenerated);
		if (context.getController() != null)
			context.getController().screenNameChanged(this);
		fireScreenChange(name);
	}

	/**
	 * Sets a name the user gave.
	 */
	public void setScreenNameFromUi(String name)
	{
		setScreenNameLocal(name, false);
	}

	public String getDisplayName()
	{
		return getScreenName();
	}

	/**
	 * @return the title shown for the screen: its name
	 */
	public String getTitle()
	{
		return getScreenName();
	}

	/**
	 * @return a copy of the screen's size
	 */
	public Dimension getScreenSize()
	{
		return new Dimension(screenSize);
	}

	public void setScreenSize(Dimension size)
	{
		screenSize = new Dimension(size);
	}

	public void setScreenSize(int width, int height)
	{
		setScreenSize(new Dimension(width, height));
	}

	/**
	 * @return the text that describes the screen to those who cannot see it
	 */
	public String getAltTextText()
	{
		return altText;
	}

	public void setAltTextText(String altText)
	{
		this.altText = altText;
	}

	/**
	 * @return the presenter's notes of the screen, or null
	 */
	public PresentersNote getPresentersNotes()
	{
		AbstractAttribute notes = getAttribute("PresentersNote");
		return (notes instanceof PresentersNote ? (PresentersNote)notes : null);
	}

	/**
	 * Sets the presenter's notes of the screen.
	 * @param notes the notes
	 * @param title the title they were written for
	 */
	public void setPresentersNotes(String notes, String title)
	{
		setAttribute(new PresentersNote(context, notes, title));
	}

	/**
	 * Tells the listeners of the screen's presenter's notes, and those of
	 * its sub-screens, as after a change.
	 */
	public void publishPresentersNotes()
	{
		PresentersNote notes = getPresentersNotes();
		if (notes != null)
		{
			notes.setAttributeChanged();
			notes.notifyAttributeChange();
		}
		for (Iterator iter = iterateScreens(); iter.hasNext(); )
			((ScreenModel)iter.next()).publishPresentersNotes();
	}

	/**
	 * @return the tree of the screen's tools that the tool navigator shows
	 */
	public DisplayModel getToolTreeModel()
	{
		return toolTreeModel;
	}

	public void setToolTreeModel(DisplayModel toolTreeModel)
	{
		this.toolTreeModel = toolTreeModel;
	}

	/**
	 * @return the first screen below this one, or null
	 */
	public ScreenModel getFirstScreen()
	{
		return (getScreenCount() > 0 ? (ScreenModel)getScreenAt(0) : null);
	}

	public boolean isPrivate()
	{
		return privateScreen;
	}

	public void setPrivate(boolean privateScreen)
	{
		this.privateScreen = privateScreen;
	}

	public boolean isEditable()
	{
		return editable;
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	public double getPasteOffset()
	{
		return pasteOffset;
	}

	public void setPasteOffset(double pasteOffset)
	{
		this.pasteOffset = pasteOffset;
	}

	/**
	 * @return the group of the screen's root, 0 for the main group
	 */
	public short getGroupID()
	{
		ScreenModel root = getRoot();
		if (root instanceof ScreenRoot && root != this)
			return root.getGroupID();
		return 0;
	}

	/**
	 * @return the top screen above this one: its screen root, or the top of
	 * a screen tree that has none
	 */
	public ScreenModel getRoot()
	{
		ScreenModel root = this;
		while (root.getParent() instanceof ScreenModel)
			root = (ScreenModel)root.getParent();
		return root;
	}

	/**
	 * @return the screen shown for this one
	 */
	public ScreenModel getScreenDelegate()
	{
		return this;
	}

	/**
	 * @return the count of the screen's tools that are not backgrounds
	 */
	public int getForegroundToolCount()
	{
		int count = 0;
		for (WBNode tool : toolList)
			if (!(tool instanceof com.dormelio.groupware.whiteboard.tools.BackgroundTool))
				count++;
		return count;
	}

	public boolean hasForegroundTools()
	{
		return getForegroundToolCount() > 0;
	}

	/**
	 * @return the last screen in the tree below this one, or this one
	 */
	public ScreenModel getLastScreen()
	{
		ScreenModel last = this;
		while (last.getScreenCount() > 0)
			last = (ScreenModel)last.getScreenAt(last.getScreenCount() - 1);
		return last;
	}

	// Access

	public ACLTerm getACLTerm(String name)
	{
		return aclMap.get(name);
	}

	public ArrayList<ACLTerm> getACLTerms()
	{
		return new ArrayList<ACLTerm>(aclMap.values());
	}

	public void addACLTerm(ACLTerm aclTerm)
	{
		aclMap.put(aclTerm.getName(), aclTerm);
	}

	public void removeACLTerm(String name)
	{
		aclMap.remove(name);
	}

	public ACLList getACLParent()
	{
		return getBoardParent();
	}

	public void addACLChangeListener(ACLChangeListener listener)
	{
		if (!aclListeners.contains(listener))
			aclListeners.add(listener);
	}

	public void removeACLChangeListener(ACLChangeListener listener)
	{
		aclListeners.remove(listener);
	}

	/**
	 * Tells the listeners that a term of this screen changed.
	 */
	public void fireACLChange(ACLTerm term)
	{
		for (ACLChangeListener listener : new ArrayList<ACLChangeListener>(aclListeners))
			listener.onACLChange(term);
	}

	private boolean accepts(ACLTerm term)
	{
		return term == null || term.isAccepted();
	}

	public boolean isVisible()
	{
		return accepts(visibleACL);
	}

	public boolean isAccessible()
	{
		return accepts(accessibleACL);
	}

	/**
	 * @return true if this station may change the screen: offline, or as the
	 * chair, or where the screen is editable and accessible
	 */
	private boolean mayChange()
	{
		return context.isChair() || (editable && isAccessible());
	}

	public boolean canCreate()
	{
		return mayChange();
	}

	public boolean canDelete()
	{
		return mayChange();
	}

	public boolean canCopy()
	{
		return isAccessible() || context.isChair();
	}

	public boolean canSave()
	{
		return canCopy();
	}

	public boolean canLoad()
	{
		return mayChange();
	}

	public boolean canAccessTools()
	{
		return isAccessible() || context.isChair();
	}

	public boolean canEditBackground()
	{
		return context.isChair() || accepts(editBackgroundACL);
	}

	public boolean canDeleteOwnTools()
	{
		return canAccessTools();
	}

	public boolean canDeleteOthersTools()
	{
		return context.isChair();
	}

	// Selection

	public void selectTool(AbstractToolModel tool)
	{
		if (tool != null && !selectedTools.contains(tool))
		{
			selectedTools.add(tool);
			tool.setSelected(true);
			context.fireSelection(tool, true);
			fireSelectTool(tool, true);
		}
	}

	public void deSelectTool(AbstractToolModel tool)
	{
		if (selectedTools.remove(tool))
		{
			tool.setSelected(false);
			context.fireSelection(tool, false);
			fireSelectTool(tool, false);
		}
	}

	public void deSelectAllTools()
	{
		for (AbstractToolModel tool : new ArrayList<AbstractToolModel>(selectedTools))
			deSelectTool(tool);
	}

	public void addToolSelectionListener(ToolSelectionListener listener)
	{
		if (!selectionListeners.contains(listener))
			selectionListeners.add(listener);
	}

	public void removeToolSelectionListener(ToolSelectionListener listener)
	{
		selectionListeners.remove(listener);
	}

	private void fireSelectTool(AbstractToolModel tool, boolean selected)
	{
		for (ToolSelectionListener listener :
			new ArrayList<ToolSelectionListener>(selectionListeners))
		{
			if (selected)
				listener.onSelectTool(tool);
			else
				listener.onDeSelectTool(tool);
		}
	}

	/**
	 * Adds a view of this screen.
	 */
	public void addScreenUIListener(ScreenChangeListener listener)
	{
		if (!uiListeners.contains(listener))
			uiListeners.add(listener);
	}

	public void removeScreenUIListener(ScreenChangeListener listener)
	{
		uiListeners.remove(listener);
	}

	/**
	 * Tells the views that something of the screen changed.
	 * @param object the new name, the changed visible object or area, or
	 * null for the whole screen
	 */
	public void fireScreenChange(Object object)
	{
		ScreenChangeEvent event = new ScreenChangeEvent(this, object);
		for (ScreenChangeListener listener : new ArrayList<ScreenChangeListener>(uiListeners))
			listener.onScreenChange(event);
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
	 * Tells the listeners that a tool joined or left a group on this screen.
	 */
	public void fireGroupToolChange(GroupToolModel group, WBNode tool, boolean added)
	{
		GroupToolChangeEvent event = new GroupToolChangeEvent(group, tool);
		for (GroupToolChangeListener listener :
			new ArrayList<GroupToolChangeListener>(groupListeners))
		{
			if (added)
				listener.groupToolAdded(event);
			else
				listener.groupToolRemoved(event);
		}
	}

	public List<AbstractToolModel> getSelectedToolList()
	{
		return selectedTools;
	}

	public Iterator<AbstractToolModel> getSelectedToolListIterator()
	{
		return new ArrayList<AbstractToolModel>(selectedTools).iterator();
	}

	public int getSelectedToolCount()
	{
		return selectedTools.size();
	}

	public boolean selectedToolListIsEmpty()
	{
		return selectedTools.isEmpty();
	}

	// Tree

	/**
	 * @return the screen above this one (the root for a top screen), or
	 * null for a root
	 */
	public ScreenModel getScreenParent()
	{
		return (getParent() == null ? null : getParent().findScreenParent());
	}

	/**
	 * An attribute of the screen changed: the views and the attribute's
	 * listeners are told.
	 */
	public void attributeChanged(AbstractAttribute attribute)
	{
		context.fireAttributeChange(attribute);
		fireScreenChange(null);
	}

	protected void nodeAdded(WBNode node, int index)
	{
		if (node instanceof ScreenModel && getDisplayPeer() != null)
			createPeerTree((ScreenModel)node);
		super.nodeAdded(node, index);
	}

	private static void createPeerTree(ScreenModel screen)
	{
		screen.createPeer();
		for (Iterator iter = screen.iterateScreens(); iter.hasNext(); )
			createPeerTree((ScreenModel)iter.next());
	}

	public void remove(WBNode node)
	{
		if (node instanceof ScreenModel)
			node.removePeer();
		if (node instanceof AbstractToolModel)
			deSelectTool((AbstractToolModel)node);
		super.remove(node);
	}

	/**
	 * Makes the display node of this screen under the parent's display node,
	 * in the tree the parent's node is in.
	 */
	public void createPeer()
	{
		if (parent == null || parent.getDisplayPeer() == null)
			return;
		DisplayNode parentPeer = parent.getDisplayPeer();
		DisplayModel model = parentPeer.getDisplayModel();
		DisplayNode peer = new DisplayNode(this, true);
		int index = getIndex();
		if (index < 0 || index > parentPeer.getChildCount())
			index = parentPeer.getChildCount();
		setDisplayPeer(peer);
		if (model != null)
			model.insertNodeInto(peer, parentPeer, index);
		else
			parentPeer.insert(peer, index);
	}

	public void delete()
	{
		deSelectAllTools();
		super.delete();
	}

	/**
	 * A clone has its own terms, with the entries of this screen's, and no
	 * selection.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		ScreenModel clone = (ScreenModel)super.clone();
		clone.selectedTools = new ArrayList<AbstractToolModel>();
		clone.aclListeners = new ArrayList<ACLChangeListener>();
		clone.selectionListeners = new ArrayList<ToolSelectionListener>();
		clone.groupListeners = new ArrayList<GroupToolChangeListener>();
		clone.toolTreeModel = null;
		clone.uiListeners = new ArrayList<ScreenChangeListener>();
		clone.screenSize = new Dimension(screenSize);
		clone.screenName = (ScreenName)screenName.clone();
		clone.screenName.setParent(clone);
		clone.createACLs();
		clone.visibleACL.copyEntries(visibleACL);
		clone.accessibleACL.copyEntries(accessibleACL);
		clone.distributionACL.copyEntries(distributionACL);
		clone.editBackgroundACL.copyEntries(editBackgroundACL);
		return clone;
	}

	// Document conversion

	protected void writeElementAttributes(WBElement element)
	{
		super.writeElementAttributes(element);
		element.setAttribute(new Attribute("size", screenSize.width + "," + screenSize.height));
		if (getScreenName() != null)
			element.setAttribute(new Attribute("name", getScreenName()));
	}

	protected void readElementAttributes(WBElement element)
	{
		double[] size = element.getNumbersAttribute("size");
		if (size != null && size.length >= 2)
			screenSize = new Dimension((int)size[0], (int)size[1]);
		String name = element.getAttributeValue("name");
		if (name != null)
			screenName.setScreenName(name);
	}

	/**
	 * @return a text dump of the screen and its tree, for logs
	 */
	public String display(String prefix)
	{
		StringBuffer buf = new StringBuffer();
		buf.append(prefix + toString() + "\n");
		for (Iterator iter = iterateTools(); iter.hasNext(); )
			buf.append(prefix + "  " + iter.next() + "\n");
		for (Iterator iter = iterateScreens(); iter.hasNext(); )
		{
			Object screen = iter.next();
			if (screen instanceof ScreenModel)
				buf.append(((ScreenModel)screen).display(prefix + "  "));
		}
		return buf.toString();
	}

	/**
	 * Checks the screen's tree: each child's parent is this screen, and the
	 * selected tools are on the screen.
	 * @return true if the tree is consistent
	 */
	public boolean validate()
	{
		boolean valid = true;
		for (WBNode child : allChildren())
		{
			if (child.getParent() != this)
			{
				Validator.log("Child " + child + " of " + this + " has parent " + child.getParent());
				valid = Validator.setValid(valid, false);
			}
			if (child instanceof ScreenModel)
				valid &= ((ScreenModel)child).validate();
		}
		for (AbstractToolModel tool : selectedTools)
		{
			if (tool.getScreenParent() != this)
			{
				Validator.log("Selected tool " + tool + " is not on " + this);
				valid = Validator.setValid(valid, false);
			}
		}
		return valid;
	}

	public String toString()
	{
		return "Screen \"" + getScreenName() + "\" " + super.toString();
	}
}
