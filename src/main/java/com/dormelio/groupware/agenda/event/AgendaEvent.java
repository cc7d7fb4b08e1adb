package com.dormelio.groupware.agenda.event;

import com.dormelio.groupware.agenda.Agenda;
import com.dormelio.groupware.agenda.AgendaItem;
import com.dormelio.groupware.agenda.Transfer;

import java.util.EventObject;

/**
 * An event fired by an agenda. The ID tells the kind: 1 editor changed,
 * 2 agenda property changed, 3 item added, 4 item removed, 5 item property
 * changed, 6 timer started, 7 timer stopped, 8 transfer added, 9 transfer
 * removed.
 */
public class AgendaEvent extends EventObject
{
    private int id;
    private AgendaItem item;
    private String property;
    private int index;
    private Transfer transfer;

    /**
     * Creates an event.
     *
     * @param agenda the agenda that fired it
     * @param id the event ID
     * @param item the item concerned, or null
     * @param property the property that changed, or null
     * @param index the index an item was added at, or -1
     * @param transfer the transfer concerned, or null
     */
    public AgendaEvent(Agenda agenda, int id, AgendaItem item,
        String property, int index, Transfer transfer)
    {
        super(agenda);
        this.id = id;
        this.item = item;
        this.property = property;
        this.index = index;
        this.transfer = transfer;
    }

    public int getID()
    {
        return id;
    }

    public Agenda getAgenda()
    {
        return (Agenda) getSource();
    }

    public AgendaItem getItem()
    {
        return item;
    }

    public String getProperty()
    {
        return property;
    }

    public int getIndex()
    {
        return index;
    }

    public Transfer getTransfer()
    {
        return transfer;
    }
}
