package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.groupware.whiteboard.conference.WBOutputStream;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;
import com.dormelio.groupware.whiteboard.tools.GroupToolModel;
import com.dormelio.util.log.LogSupport;

/**
 * Holds only the object ID, revision, originator and flags of a node. It is always a leaf, and
 * every structural edit on it throws.
 */
public class WBNodeProxy extends WBNode implements Cloneable
{
  private static final boolean DEBUG = false;

  /**
   * These bits share one flag byte on the wire, so each must stay a distinct power of two.
   */
  private static final byte SET_AS_TOOL   = 1;
  private static final byte NODE_REPARENTING  = 2;
  
  private NodeList parentList = null;

  public WBNodeProxy(WhiteboardContext context)
  {
    super(context);
  }

  public WBNodeProxy(WhiteboardContext context, WBNode node)
  {
  	this(context);
    
    setObjectID(node.getObjectID());
    setRevision(node.getRevision());
    setOriginator(node.getOriginator());
    setAsTool(node.isTool());
    setNodeReparenting(node.isReparenting());
  }

  public Object clone()
    throws CloneNotSupportedException
  {
  	WBNodeProxy proxy = (WBNodeProxy)super.clone();
  	
    proxy.setObjectID(getObjectID());
    proxy.setRevision(getRevision());
    // A clone keeps the ID and revision but has no originator.
    proxy.setOriginator(null);

    return proxy;
  }  
  
  public NodeList getParentList()
  {
  	return parentList;
  }
  
  public void setParentList(NodeList parent)
  {
  	this.parentList = parent;
  }
  
  public void add(WBNode node)
  {
  	throw new RuntimeException("Should not add to WBNodeProxy.");
  }
  
  public void add(WBNode node, Object oldNode)
  {
    throw new RuntimeException("Should not add to WBNodeProxy.");
  }
  
  public void insert(WBNode node, int index)
  {
    throw new RuntimeException("Should not insert to WBNodeProxy.");
  }
    
  public void remove(WBNode node)
  {
    throw new RuntimeException("Should not remove from WBNodeProxy.");
  }

  public void createPeer()
  {
  }
  
  public int getIndex(WBNode node)
  {
    return -1;
  }

  public boolean isLeaf()
  {
    return true;
  }
  
  /** 
   * Replaces object with same objectID found in reference table which is 
   * not a WBNodeProxy, if any is found.  Tries to set the originator and 
   * nodeReparenting, and then inserts it in place of proxy in parentNode.
   */
  public boolean proxyReparentsNode(WBNode parent, int reparentingIndex, 
  	int proxyCount)
  {
  	WBNode node = null;
  	try
  	{
  		node = 
  			(WBNode)context.getObjectManager().getObjectFromMap(getObjectID());
  	}
  	catch(Exception ex)
  	{
  		LogSupport.exception(this, "proxyReparentsNode", ex, true);
  	}
    // Returns false when the real node is not yet in the map, when the lookup failed, or when the
    // map holds only another proxy. In these cases nothing is reparented.
    if (node == null || node instanceof WBNodeProxy)
    	return false;
    
    /* Now we have a non-proxy object and we will be reparenting it.
     */
    if (parent instanceof WBNodeProxy)
    {
    	LogSupport.error(this, "proxyReparentsNode",
    		"WBNodeProxy.proxyReparentsNode cannot reparent a WBNodeProxy: " + node);
    	Thread.dumpStack();
    	// Returns true without inserting the node anywhere.
    	return true;
    }

		node.setNodeReparenting(true);
		/* When a proxy is used to reparent a group, all composite objects
		 * in the group, such as text strings, need to know not the replace a
		 * proxy for the group itself.  They only replace proxies for the
		 * parent item, unless they are tools, animations, or screen elements.
		 */
    node.setNodeReplacingProxy(false);
		/* The code following sets the originator of the new node to the
		 * proxy's originator and then inserts the node into wherever the
		 * proxy node was located in the display tree.  The proxy node will
		 * then be in a position to relinquish its children.
		 */
    node.setOriginator(getOriginator());
		node.setModifiedById(getOriginator());
    	// When this proxy has no parent, the node is inserted at reparentingIndex. Otherwise it is
    	// added to the parent next to this proxy.
    	if (getParent() == null)
    	{
    		if (node instanceof AbstractToolModel)
    		{
					/* If this proxy is being used to reparent a tool, then
					 * we will set the Z-order for the tool, insert after the
					 * proxy and later delete the proxy, since there are cases
					 * when a proxy is used that is not the same node type as
					 * the re-parented one, such as when several goup members,
					 * shapes or line tools, are moved.
					 */
    			/* If our new parent is the tool group of the old node and this
    			 * proxy arrives after our insertion index into the tool's parent,
    			 * then increase the reparentingIndex because we are currently
    			 * adding the node above the proxy until it arrives.
    			 */
					if ((node.getParent() instanceof GroupToolModel) &&
						(proxyCount == node.getParent().getToolCount()) &&
						(parent == node.getParent().getParent()) &&
						(reparentingIndex > node.getParent().getIndex()))
					{
						// The node is placed above the proxy until the proxy arrives. For example,
						// with the node's group at index 2 and reparentingIndex 4, the index
						// becomes 5.
						reparentingIndex++;
					}
    			((AbstractToolModel)node).setZOrder(reparentingIndex);
    		}
        parent.insert(node, reparentingIndex);
    	}
    	else
    	{
    		/* Tools that are members of a group won't create a functional 
    		 * peer tool from this location, so we will not create a peer 
    		 * at all.
    		 */
    		AbstractToolModel tool = (node instanceof AbstractToolModel) ?
    			(AbstractToolModel)node : null;
				/* We need selected tools to re-selection itself when it 
				 * creates a peer.  To do this, neither tool can be selected 
				 * when the original tool adds itself to the group.
				 */
      	if(tool != null && tool.isSelected())
      		tool.getScreenParent().deSelectTool(tool);
        parent.add(node, this);
    	}
    return true;
	}
    
  public RegisteredTemplate streamToObject(WBInputStream istr)
    throws Exception
  {
    // Builds a new proxy rather than filling this one. The originator comes from the stream's
    // sender, not from the bytes.
    WBNodeProxy it = new WBNodeProxy(istr.getContext());

		it.setOriginator(istr.getOriginatorId());

		// Layout is one flag byte followed by the object UID, matching nodeToStream.
		byte flags = WBUtils.readByte(istr, "WBNodeProxy reads flags");
    it.setAsTool((flags & SET_AS_TOOL) != 0);
		it.setNodeReparenting((flags & NODE_REPARENTING) != 0);
    it.setObjectID(ObjectUID.objectUIDFromStream(istr));

    return it;
  }

  public void objectToStream(WBOutputStream ostr)
    throws Exception
  {
    WBNodeProxy proxy = this;

		nodeToStream(ostr, proxy);
	}


	public static void nodeToStream(WBOutputStream ostr, WBNode node)
	 			throws Exception
	{
		byte flags = 0;
		// Adding works like OR because the bits are distinct. A reparenting tool gives 1 + 2 = 3.
		flags += (node.isTool()          ? SET_AS_TOOL    : 0);
		flags += (node.isReparenting() ? NODE_REPARENTING : 0);

		ostr.writeByte(flags);
		ObjectUID.objectUIDToStream(node.getObjectID(), ostr);
	}

  
  public String streamToString(WBInputStream istr)
  {
    try
    {
    	// The flag byte is skipped only to reach the UID.
    	WBUtils.readByte(istr, "WBNodeProxy reads flags");
			Long objectId = ObjectUID.objectUIDFromStream(istr);
			
			return "WBNodeProxy(" + 
				WBUtils.objectName(objectId, istr.getContext()) + ")";
		}
		catch(Exception e)
		{
			return "WBNodeProxy - Exception: " + e.getMessage();
		}
  }
 
 	public String toString()
 	{
		return "WBNodeProxy: (" + isTool() + ") uid=" +
			WBUtils.uniqueIDAsHex(getObjectID()) + ", parent: " + getParent();
		
	}
}
