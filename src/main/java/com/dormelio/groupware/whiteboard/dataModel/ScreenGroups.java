package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.WhiteboardContext;

import javax.swing.Icon;

public class ScreenGroups
extends WBNode
{

  public ScreenGroups(WhiteboardContext context)
  {
    super(context);
    // Children live in screenList; childList refers to the same list.
    nodeIsContainer = true;
    screenList = new NodeList(this);
    childList = screenList;
    // The group is registered in the object map on creation.
    context.getObjectManager().setObjectInMap(this);

  }

  public void add(int index,WBNode element)
  {
    // Anything but a ScreenRoot is ignored without notice; index is not used and screens are
    // appended.
    if (!(element instanceof ScreenRoot))
    {
        return;
    }

    // The screen is appended before its parent is set and its peer created; listeners are notified
    // last.
    screenList.add(element);

    // Set the parent and create a Screen Peer Group
    element.setParent(this);
    ((ScreenRoot) element).createPeer();

    // Notify listeners of addition
    context.getDataModel().fireNodeAdded(element, this);
  }
  @Override
  public void add(WBNode o) 
  {
    add(-1,o);
  }
  @Override
  public void add(WBNode emptyModel, Object data)
  {
    add(emptyModel);
  }

  @Override
  public void insert(WBNode node, int index)
  {
    if (node instanceof ScreenModel)
    {
      ScreenModel screenModel = (ScreenModel) node;
      // Screens without an object ID are registered first; add then keeps only ScreenRoot
      // instances.
      if (screenModel.getObjectID()==null)
        context.getObjectManager().setObjectInMap(screenModel);
      add(index, screenModel);
    }
  }


  @Override
  public void remove(WBNode node)
  {
    screenList.remove(node);
    // The node is unlinked before its peer is removed and the deletion fired.
    node.setParent(null);

    // Remove the proxy nodes from all peers
    node.removePeer();
    context.fireDeletion(node.getObjectID());

  }	

  @Override
  public Icon getIcon()
  {
    return null;
  }

  @Override
  public String getDisplayName()
  {
    return toString();
  }

  @Override
  public String toString()
  {
    return "ScreenGroup";
  }

  @Override
  public WBNode getParent()
  {
    // This is the top of the tree: it has no parent, and setParent, createPeer and removePeer all
    // throw.
    return null;
  }

  @Override
  public void setParent(WBNode parent)
  {
    throw new RuntimeException("ScreenGroups(setParent): should not be called");
    // NOT allowed
  }

  /**
   * Tells if this node can have children. Always true for ScreenGroup instances.
   *
   * @return true
   */
  public boolean getAllowsChildren()
  {
    return true;
  }	

  /**
   * Tests whether or not this node is a <b>leaf</b>.
   * @return true iff this node has no children
   */
  @Override
  public boolean isLeaf()
  {
    return getChildCount()==0;
  }



  @Override
  public void createPeer()
  {
    throw new RuntimeException("ScreenGroups do not create peers");
  }

  @Override
  public void removePeer()
  {
    throw new RuntimeException("ScreenGroups do not remove peers");
  }

}
