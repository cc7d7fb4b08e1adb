/*
 * Keeps an ordered list of child nodes and ties the topic's covered flag to them. Setting the flag
 * pushes it down to each child, while a covered change on another item that reaches
 * changeItemNotify makes the topic recompute its flag from its children. Name, note, covered and
 * child changes each raise a notification, and clone copies every child into a fresh list.
 */
package com.dormelio.groupware.agenda;

import java.util.ArrayList;
import java.util.Iterator;

public class AgendaTopic extends AgendaNode
{
    private String          name;
    private String          note = Agenda.TOPIC_NOTE_DEFAULT;

    private ArrayList nodes = new ArrayList();
    
    public AgendaTopic()
    {
    }

    @Override
    public void setCovered(boolean covered)
    {
        // Only real changes go further, so setting the same value raises no notification and
        // touches no child.
        if (this.covered != covered) {
            synchronized (nodes) {
                Iterator itr = nodes.iterator();
                while (itr.hasNext()) {
                    AgendaNode node = (AgendaNode)itr.next();
                    if (node.isCovered() != covered) {
                        node.setCovered(covered);
                    }
                }
            }

            // Re-checked because updating children can reach updateCovered through
            // changeItemNotify and may already have changed the flag; this keeps the notification
            // from firing twice.
            if (this.covered != covered) {
                setCoveredInternal(covered);
            }

        }
    }

    private void setCoveredInternal(boolean covered)
    {
        this.covered = covered;

        changeItemNotify(this, "covered");
    }

    /**
     * Recomputes the flag from the children; covered only when every child is.
     */
    private void updateCovered()
    {
        // With no children the loop never runs, so an empty topic counts as covered.
        boolean covered = true;

        synchronized (nodes) {
            Iterator itr = nodes.iterator();
            while (itr.hasNext()) {
                if (!((AgendaNode)itr.next()).isCovered()) {
                    covered = false;
                    break;
                }
            }
        }

        if (this.covered != covered) {
            setCoveredInternal(covered);
        }
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        // A null-aware inequality test: null to null or "a" to "a" does nothing, while "a" to null
        // or null to "a" assigns and notifies.
        if ((this.name == null && this.name != name) 
             || (this.name != null && !this.name.equals(name))) {
            this.name = name;

            changeItemNotify(this, "name");
        }
    }

    public String getNote()
    {
        return note;
    }
    
    public void setNote(String note)
    {
        if ((this.note == null && this.note != note) 
             || (this.note != null && !this.note.equals(note))) {
            this.note = note;

            changeItemNotify(this, "note");
        }
    }

    public void addNode(AgendaNode node)
    {
        addNode(node, -1);
    }

    public void addNode(AgendaNode node, int index)
    {
        // Detaches the node from any earlier parent first so it is never listed under two topics.
        if (node.parent != null) {
            node.removeFromParent();
        }
        node.parent = this;

        // A negative index, as from the one-argument overload, appends, and that same -1 is what
        // addItemNotify receives.
        if (index >= 0) {
            nodes.add(index, node);
        } else {
            nodes.add(node);
        }

        addItemNotify(node, index);

        // A new uncovered child makes a covered topic uncovered again.
        updateCovered();
    }

    public void removeNode(AgendaNode node)
    {
        if (nodes.remove(node)) {
            removeItemNotify(node);

            // When the last child goes, the flag is left as it was rather than being recomputed to
            // covered.
            if (!nodes.isEmpty()) {
                updateCovered();
            }
        }
    }

    public int getNodeCount()
    {
        return nodes.size();
    }
    
    public AgendaNode getNode(int index)
    {
        return (AgendaNode)nodes.get(index);
    }

    public int getNodeIndex(AgendaNode node)
    {
        return nodes.indexOf(node);
    }

    public synchronized AgendaNode[] getNodes()
    {
        // Returns a snapshot array, so later adds or removes do not change what the caller holds.
        ArrayList list = new ArrayList();

        Iterator itr = nodes.iterator();
        while (itr.hasNext()) {
            AgendaNode node = (AgendaNode)itr.next();

            list.add(node);
        }

        return (AgendaNode[])list.toArray(new AgendaNode[0]);
    }

    /* (non-Javadoc)
     * @see com.dormelio.groupware.agenda.AgendaNode#changeItemNotify(com.dormelio.groupware.agenda.AgendaItem, java.lang.String)
     */
    @Override
    void changeItemNotify(AgendaItem item, String property)
    {
        super.changeItemNotify(item, property);

        if (item != this && property.equals("covered")) {
            updateCovered();
        }
    }

    /* (non-Javadoc)
     * @see com.dormelio.groupware.agenda.AgendaItem#paramString()
     */
    @Override
    protected String paramString()
    {
        StringBuffer b = new StringBuffer();
        b.append(super.paramString());
        b.append(",name=");
        b.append(name);

        return b.toString();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        AgendaTopic cl = (AgendaTopic)super.clone();

        // A fresh list keeps the clone from sharing children with this topic; each child is cloned
        // and attached through addNode.
        cl.nodes = new ArrayList();

        synchronized (nodes) {
            Iterator itr = nodes.iterator();
            while (itr.hasNext()) {
                AgendaNode node = (AgendaNode)itr.next();

                cl.addNode((AgendaNode)node.clone());
            }
        }

        return cl;
    }
}
