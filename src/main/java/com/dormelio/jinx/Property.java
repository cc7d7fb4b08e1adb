/*
 * Holds one named value together with a short id and an optional PropertyAccessController. set
 * builds a PropertyChangeEvent from the old and new values, lets the controller veto it, and on
 * approval stores the value and fires the event through the given store.
 */
package com.dormelio.jinx;

import com.dormelio.util.log.LogSupport;

import java.beans.PropertyChangeEvent;
import java.io.Serializable;

/**
 * Internal class used to encapsulate a property, so that the user can reference a non-HashMap based API.
 * Changes may be vetoed by an optional {@link PropertyAccessController}.
 */
class Property implements Cloneable 
{
    /**
     * An id of -1 marks a local property; isShared treats every other id as shared.
     */
    public static final short NullID = -1;

    private short id = NullID;
    private String name = null;
    private PropertyAccessController access = null;
    
    private Object value = null;
    
    Property(String name, Object value, short id)
    {
        this.name = name;
        this.value = value;
        this.id = id;
    }
    
    public Property(String name, Object value)
    {
        this(name, value, NullID);
    }
    
    public boolean set(AbstractPropertyStore store, short who, Object newValue)
    {
        Object old = value;
        PropertyChangeEvent event = new PropertyChangeEvent(store, name, old, newValue);
        
        // With no controller every change is accepted; a veto leaves the value untouched and fires
        // nothing.
        if(access == null || access.propertyChangeAllowed(who, event)) 
        {
            // Only ids above zero get the cast, so a non-serializable value throws
            // ClassCastException before the value or any listener is touched.
            if(id > 0)
            {
                // Shared properties must hold serializable values
                Serializable s = (Serializable)newValue;
                value = s;
                
                store.firePropertyChange(event);
            }
            else
            {    
                value = newValue;
                store.firePropertyChange(event);
            }
            
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public boolean isShared()
    {
        return id != NullID;
    }
    
    public String getName() { return name; }
    
    public short getID() { return id; }
    
    public Object getValue() { return value; }
    
    public void setAccessController(PropertyAccessController ctl) 
    { 
        access = ctl; 
    }
    
    public Object clone() 
    {
        try
        {
            // Object.clone copies fields shallowly, so the clone shares the same value object and
            // access controller.
            return super.clone();
        }
        catch(Exception ex)
        { 
        	LogSupport.exception(this, "clone", ex, true);
            return null;
        }
    }
}
