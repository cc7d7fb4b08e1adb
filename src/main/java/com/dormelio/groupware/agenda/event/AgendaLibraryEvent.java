package com.dormelio.groupware.agenda.event;

import com.dormelio.groupware.agenda.Agenda;
import com.dormelio.groupware.agenda.AgendaLibrary;

import java.util.EventObject;

/**
 * An event fired by an agenda library. The ID tells the kind: 1 added,
 * 2 removed, 3 activated, 4 deactivated, 5 autoloaded. The requester is
 * the address of the client that asked for the change, or -32767 for
 * nobody.
 */
public class AgendaLibraryEvent extends EventObject
{
    private int id;
    private Agenda agenda;
    private short requester;

    public AgendaLibraryEvent(AgendaLibrary library, int id, Agenda agenda,
        short requester)
    {
        super(library);
        this.id = id;
        this.agenda = agenda;
        this.requester = requester;
    }

    public int getID()
    {
        return id;
    }

    public Agenda getAgenda()
    {
        return agenda;
    }

    public short getRequester()
    {
        return requester;
    }
}
