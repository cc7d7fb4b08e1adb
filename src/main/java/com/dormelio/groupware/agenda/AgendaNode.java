package com.dormelio.groupware.agenda;

/**
 * The Agenda package class <code>AgendaNode</code> ...
 * 
 */

public abstract class AgendaNode extends AgendaItem
{
  /**
   * Indicates that this node is displayed with a coverage indication in the
   * visual agenda.
   * 
   * @serial The coverage state of this node.
   */
  protected boolean covered = false;


  /**
   * The duration of this node in seconds.
   * 
   * @serial The duration in seconds of this node.
   */
  private int duration = 0;


  /**
   * Returns the node that contains this node.
   * 
   * @return The node that contains this node
   */
  public AgendaNode getParent()
  {
    // Null for a top-level node (parent is the Agenda) and for a detached node.
    return (parent instanceof AgendaNode ? (AgendaNode) parent : null);
  }


  @Override
  public Agenda getParentAgenda()
  {
    // Walks up through nested nodes. Returns null if the chain does not end in an Agenda.
    AgendaObject p = parent;
    if (p instanceof Agenda) {
      return (Agenda) p;
    } else if (p instanceof AgendaNode) {
      return ((AgendaNode) p).getParentAgenda();
    }
    return null;
  }


  /**
   * Returns true if the specified node is a descendent of this node.
   * 
   * @param node The node to check.
   * @return True if this node is an ancestor of the specified node.
   */
  public boolean isAncestorOf(AgendaNode node)
  {
    // Starts at the node's parent, so a node is never its own ancestor.
    AgendaNode p = node.getParent();
    while (p != null) {
      if (p == this) {
        return true;
      }
      p = p.getParent();
    }
    return false;
  }


  /**
   * Removes this node from its parent agenda or topic.
   */
  @Override
  void removeFromParent()
  {
    // Does nothing if the node is detached.
    AgendaObject p = parent;
    if (p instanceof Agenda) {
      ((Agenda) p).removeNode(this);
    } else if (p instanceof AgendaTopic) {
      ((AgendaTopic) p).removeNode(this);
    }
  }


  /**
   * Returns true if this node is replaced with a coverage indication in the
   * visual agenda.
   * 
   * @return True if this node is covered in the visual agenda.
   * @see #setCovered(boolean)
   */
  public boolean isCovered()
  {
    return covered;
  }


  /**
   * Sets the coverage state of this node.
   * 
   * @param covered The coverage state of this node.
   */
  public void setCovered(boolean covered)
  {
    // Notifies only on an actual change, so setting the same value fires nothing.
    if (this.covered != covered) {
      this.covered = covered;
      changeItemNotify(this, "covered");
    }
  }


  /**
   * Returns the duration of this node in seconds. Set this property to
   * zero if the duration is variable or unbound.
   * 
   * @return The duration.
   * @see #setDuration(int)
   */
  public int getDuration()
  {
    return duration;
  }


  /**
   * Sets the duration of this node in seconds. Set this property to zero if
   * the duration is variable or unbound.
   * 
   * @param duration The duration in seconds.
   */
  public void setDuration(int duration)
  {
    // Same rule as setCovered: only a real change is notified.
    if (this.duration != duration) {
      this.duration = duration;
      changeItemNotify(this, "duration");
    }
  }

  /**
   * @return True if this item can be moved up.
   */
  @Override
  public boolean canMoveUp()
  {
    Agenda ag = getParentAgenda();
    if (ag != null) {
      // Any node before this one in the agenda's order allows moving up. A detached node cannot
      // move.
      return ag.getNodeBefore(this, false) != null;
    }
    return false;
  }


  /**
   * @return True if this item can be moved down.
   */
  @Override
  public boolean canMoveDown()
  {
    Agenda ag = getParentAgenda();
    if (ag != null) {
      AgendaNode n = this;
      // Skips this node's own descendants. Only a following node outside this subtree allows
      // moving down.
      while ((n = ag.getNodeAfter(n, false)) != null) {
        if (!isAncestorOf(n)) {
          return true;
        }
      }
    }
    return false;
  }


  /**
   * @return True if this item can be moved left.
   */
  @Override
  public boolean canMoveLeft()
  {
    // Only nodes nested in a topic can move left, and only when they are that topic's last child.
    if (!(parent instanceof AgendaTopic)) {
      return false;
    }

    AgendaTopic top = (AgendaTopic) parent;
    return (top.getNodeIndex(this) == top.getNodeCount() - 1);
  }


  /**
   * @return True if this item can be moved right.
   */
  @Override
  public boolean canMoveRight()
  {
    Agenda ag = getParentAgenda();
    if (ag != null) {
      // Moving right requires the preceding sibling to be a topic.
      AgendaNode prev = ag.getSiblingNodeBefore(this);
      return (prev instanceof AgendaTopic);
    }
    return false;
  }


  @Override
  protected String paramString()
  {
    // Extends the parent's parameter string with covered and duration, in that order.
    StringBuffer b = new StringBuffer();
    b.append(super.paramString());
    b.append(",covered=");
    b.append(covered);
    b.append(",duration=");
    b.append(duration);
    return b.toString();
  }
}
