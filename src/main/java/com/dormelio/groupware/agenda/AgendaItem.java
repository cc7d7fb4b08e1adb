package com.dormelio.groupware.agenda;

import java.io.Serializable;

/**
 * The Agenda package class <code>AgendaItem</code> ...
 * 
 */

public abstract class AgendaItem extends AgendaObject implements Cloneable, Serializable
{
    /**
     * Returns the agenda that contains this agenda item.
     * 
     * @return The agenda object that contains this item.
     */
    public abstract Agenda getParentAgenda();


    /**
     * Removes this item from its parent.
     */
    abstract void removeFromParent();


    /**
     * Notifies the parent item in the agenda hierarchy that an item was
     * added. Cascade this operation to the parent item.
     * 
     * @param child
     *            The item that was added.
     * @param index
     *            The index the item was inserted at.
     */
    @Override
    void addItemNotify(AgendaItem child, int index)
    {
        // Notifications climb one parent at a time. An item with no parent ends the cascade
        // silently.
        if (parent != null) {
            parent.addItemNotify(child, index);
        }
    }


    /**
     * Same cascade as addItemNotify. The changed item and property name go to each ancestor
     * unchanged.
     */
    @Override
    void changeItemNotify(AgendaItem child, String propName)
    {
        if (parent != null) {
            parent.changeItemNotify(child, propName);
        }
    }


    /**
     * Notifies the parent item in the agenda hierarchy that an item was
     * removed. Cascade this operation to the parent item.
     * 
     * @param child
     *            The item that was removed.
     */
    @Override
    void removeItemNotify(AgendaItem child)
    {
        if (parent != null) {
            parent.removeItemNotify(child);
        }
    }


    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // The copy starts detached, with no parent and ID -1. Adding it somewhere gives it its own
        // identity instead of sharing the source's.
        AgendaItem cl = (AgendaItem) super.clone();
        cl.parent = null;
        cl.id = -1;
        return cl;
    }

    /**
       * @return True if this item can be moved up.
       */
    public abstract boolean canMoveUp();

    /**
     * @return True if this item can be moved down.
     */
    public abstract boolean canMoveDown();

    /**
     * @return True if this item can be moved left.
     */
    public abstract boolean canMoveLeft();

    /**
     * @return True if this item can be moved right.
     */
    public abstract boolean canMoveRight();
}
