package com.dormelio.groupware.agenda;

/**
 * The common base of the agenda and its items. It holds the identifier and
 * the link to the containing object, and declares the notifications that
 * items send up the hierarchy until they reach the agenda.
 */
public abstract class AgendaObject
{
    /** The object that contains this one, or null when detached. */
    AgendaObject parent;

    /** The identifier; -1 means none assigned. */
    int id = -1;


    /**
     * Returns the identifier of this object.
     *
     * @return the identifier, or -1 if none is assigned
     */
    public int getID()
    {
        return id;
    }


    /**
     * Sets the identifier of this object.
     *
     * @param id the identifier
     */
    public void setID(int id)
    {
        this.id = id;
    }


    /**
     * Notifies that an item was added below this object.
     *
     * @param item the added item
     * @param index the index it was inserted at, or -1 for an append
     */
    abstract void addItemNotify(AgendaItem item, int index);


    /**
     * Notifies that a property of an item below this object changed.
     *
     * @param item the changed item
     * @param property the property name
     */
    abstract void changeItemNotify(AgendaItem item, String property);


    /**
     * Notifies that an item was removed from below this object.
     *
     * @param item the removed item
     */
    abstract void removeItemNotify(AgendaItem item);


    /**
     * Returns the parameter part of the string form of this object.
     *
     * @return the parameters
     */
    protected String paramString()
    {
        return "id=" + id;
    }


    @Override
    public String toString()
    {
        return getClass().getName() + "[" + paramString() + "]";
    }
}
