package com.dormelio.groupware.agenda.event;

import java.util.EventListener;

/**
 * Receives the events of an agenda library.
 */
public interface AgendaLibraryListener extends EventListener
{
    /** An agenda was added to the library (event 1). */
    void agendaAdded(AgendaLibraryEvent e);

    /** An agenda was removed from the library (event 2). */
    void agendaRemoved(AgendaLibraryEvent e);

    /** An agenda became the active one (event 3). */
    void agendaActivated(AgendaLibraryEvent e);

    /** The active agenda was deactivated (event 4). */
    void agendaDeactivated(AgendaLibraryEvent e);

    /** An agenda was flagged for automatic load (event 5). */
    void agendaAutoloaded(AgendaLibraryEvent e);
}
