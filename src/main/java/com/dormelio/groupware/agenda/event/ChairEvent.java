package com.dormelio.groupware.agenda.event;

import java.util.EventObject;

/**
 * Tells that a client became or stopped being a chair.
 */
public class ChairEvent extends EventObject
{
    private boolean me;

    /**
     * Creates an event.
     *
     * @param source the object that fired it
     * @param me true if the client concerned is the local one
     */
    public ChairEvent(Object source, boolean me)
    {
        super(source);
        this.me = me;
    }

    /**
     * Returns true if the client concerned is the local client.
     */
    public boolean clientIsMe()
    {
        return me;
    }
}
