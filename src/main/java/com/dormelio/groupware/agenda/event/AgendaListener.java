package com.dormelio.groupware.agenda.event;

import java.util.EventListener;

/**
 * Receives the events of an agenda.
 */
public interface AgendaListener extends EventListener
{
    /** The client editing the agenda changed (event 1). */
    void editorChanged(AgendaEvent e);

    /** A property of the agenda itself changed (event 2). */
    void agendaPropertyChanged(AgendaEvent e);

    /** An item was added (event 3). */
    void itemAdded(AgendaEvent e);

    /** An item was removed (event 4). */
    void itemRemoved(AgendaEvent e);

    /** A property of an item changed (event 5). */
    void itemPropertyChanged(AgendaEvent e);

    /** The timer of a node started (event 6). */
    void timerStarted(AgendaEvent e);

    /** The timer of a node stopped (event 7). */
    void timerStopped(AgendaEvent e);

    /** A transfer was added (event 8). */
    void transferAdded(AgendaEvent e);

    /** A transfer was removed (event 9). */
    void transferRemoved(AgendaEvent e);
}
