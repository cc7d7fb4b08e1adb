package com.dormelio.util;

import java.beans.PropertyChangeListener;

/**
 * Information about a debug group for configuration and display purposes.
 */
public final class DebugFlag {
    /** Property name used for enabled flag change events. */
    public static final String SHOW_PROPERTY = "debugEnabled";

    /**
     * Flags start disabled; equality and hashing depend only on name.
     */
    private boolean enabled = false;
    private String name = null;
    private CPropertyChangeSupport pcs = null;

    /**
     * Constructor; creates a flag with the specified name, initially
     * disabled.
     * 
     * @param nm
     *            Name of new tag
     */
    DebugFlag(String nm) {
        // Package-private constructor: only code in com.dormelio.util can create flags.
        name = nm;
        pcs = new CPropertyChangeSupport(this);
    }

    /**
     * Get (or create) the named debug flag; the same as Debug.getDebugFlag.
     * 
     * @param nm
     *            Name of the flag
     * @return The flag with that name
     */
    public static DebugFlag get(String nm) {
        return Debug.getDebugFlag(nm);
    }

    /**
     * Add a property change listener for all properties.
     * 
     * @param lst
     *            Listener to be added
     */
    public void addPropertyChangeListener(PropertyChangeListener lst) {
        pcs.addPropertyChangeListener(lst);
    }

    /**
     * Add a property change listener for a specific property.
     * 
     * @param prop
     *            Name of the property
     * @param lst
     *            Listener to be added
     */
    public void addPropertyChangeListener(String prop, PropertyChangeListener lst) {
        pcs.addPropertyChangeListener(prop, lst);
    }

    /**
     * Remove a property change listener (all properties).
     * 
     * @param lst
     *            Listener to be removed
     */
    public void removePropertyChangeListener(PropertyChangeListener lst) {
        pcs.removePropertyChangeListener(lst);
    }

    /**
     * Remove a property change listener (specific property).
     * 
     * @param prop
     *            Property name to remove the listener from
     * @param lst
     *            Listener to be removed
     */
    public void removePropertyChangeListener(String prop, PropertyChangeListener lst) {
        pcs.removePropertyChangeListener(prop, lst);
    }

    /**
     * @return Returns the debug flag name.
     */
    public String getName() {
        return name;
    }

    /**
     * @return Returns a formatted name = ON/OFF string.
     */
    public String toString() {
        // Example: an enabled flag named "net" prints "net=ON".
        return name + "=" + (enabled ? "ON" : "OFF");
    }

    /**
     * Called to determine if debugging is enabled for this flag.
     * 
     * @return True if debugging is enabled, false otherwise.
     */
    public boolean show() {
        return enabled;
    }

    /**
     * @return True if debug output is enabled for this tag, false otherwise.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Set the enabled state for this tag. A property change event is fired if
     * the enabled state changes from its previous value.
     * 
     * @param state
     *            The new enabled state.
     */
    public void setEnabled(boolean state) {
        // The previous value is kept so listeners get old and new; nothing fires and nothing is
        // logged when the state is unchanged.
        boolean prev = enabled;
        enabled = state;
        if (prev != enabled) {
            // Listeners are notified before the Debug message is written.
            pcs.firePropertyChange(SHOW_PROPERTY, prev, enabled);

            Debug.message(this, "setEnabled", toString());
        }
    }

    /**
     * Determines if this DebugFlag equals another DebugFlag. Two DebugFlag are
     * equal if their names are the same, regardless of their enabled states.
     * 
     * @param o
     *            The object being compared.
     * @return True if this DebugFlag matches the other, false if not.
     */
    public boolean equals(Object o) {
        // Name must not be null, since equals and hashCode both dereference it.
        if (o instanceof DebugFlag) {
            return name.equals(((DebugFlag) o).getName());
        }

        return false;
    }

    /**
     * Calculates the hash code for this object.
     * 
     * @return The hash code.
     */
    public int hashCode() {
        // Matches equals, so flags with the same name act as one key in hash-based collections.
        return name.hashCode();
    }
}
