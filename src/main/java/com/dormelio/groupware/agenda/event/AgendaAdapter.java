/*
 * Gives every AgendaListener method an empty body, so a subclass overrides only the agenda events
 * it cares about and ignores the rest.
 */
package com.dormelio.groupware.agenda.event;

/**
 * An agenda listener that does nothing; subclasses override the methods
 * they need.
 */
public class AgendaAdapter implements AgendaListener
{
    public void editorChanged(AgendaEvent e)
    {
    }

    public void agendaPropertyChanged(AgendaEvent e)
    {
    }

    public void itemAdded(AgendaEvent e)
    {
    }

    public void itemRemoved(AgendaEvent e)
    {
    }

    public void itemPropertyChanged(AgendaEvent e)
    {
    }

    public void timerStarted(AgendaEvent e)
    {
    }

    public void timerStopped(AgendaEvent e)
    {
    }

    /**
     * Transfer events are dropped like all others unless a subclass overrides this method and
     * transferRemoved.
     */
    public void transferAdded(AgendaEvent e)
    {
    }

    public void transferRemoved(AgendaEvent e)
    {
    }
}
