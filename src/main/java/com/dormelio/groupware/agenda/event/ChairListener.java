package com.dormelio.groupware.agenda.event;

import java.util.EventListener;

/**
 * Receives notice of clients becoming or ceasing to be the chair
 * (moderator) of the session.
 */
public interface ChairListener extends EventListener
{
    /** A client became a chair. */
    void chairAdded(ChairEvent e);

    /** A client stopped being a chair. */
    void chairRemoved(ChairEvent e);
}
