package com.dormelio.groupware.agenda;

import com.dormelio.groupware.ChairProtocol;
import com.dormelio.groupware.agenda.event.ChairEvent;
import com.dormelio.groupware.agenda.event.ChairListener;
import com.dormelio.jinx.Client;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.EventListenerList;

/**
 * Turns changes of the session's chair property (the short[] of chair
 * addresses that {@link ChairProtocol} defines) into chair events: each
 * address that joins the list is reported as added, each that leaves it as
 * removed, telling whether it is the local client.
 */
public class ChairEventSupport
{
    private Client client;
    private EventListenerList listenerList = new EventListenerList();

    /**
     * Creates the support and starts listening to the client's chair
     * property.
     *
     * @param client the local client
     */
    public ChairEventSupport(Client client)
    {
        this.client = client;

        client.getClientList().addPropertyChangeListener(ChairProtocol.PROPERTY,
            new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e)
                {
                    chairChanged(asList(e.getOldValue()), asList(e.getNewValue()));
                }
            });
    }

    public void addChairListener(ChairListener l)
    {
        listenerList.add(ChairListener.class, l);
    }

    private void chairChanged(short[] oldList, short[] newList)
    {
        short me = client.getAddress();

        for (int i = 0; i < newList.length; i++) {
            if (!contains(oldList, newList[i])) {
                fireChairEvent(true, newList[i] == me);
            }
        }
        for (int i = 0; i < oldList.length; i++) {
            if (!contains(newList, oldList[i])) {
                fireChairEvent(false, oldList[i] == me);
            }
        }
    }

    private void fireChairEvent(boolean added, boolean isMe)
    {
        ChairEvent e = new ChairEvent(this, isMe);
        Object[] ls = listenerList.getListenerList();

        for (int i = ls.length - 2; i >= 0; i -= 2) {
            if (ls[i] == ChairListener.class) {
                ChairListener l = (ChairListener) ls[i + 1];
                if (added) {
                    l.chairAdded(e);
                } else {
                    l.chairRemoved(e);
                }
            }
        }
    }

    private static short[] asList(Object value)
    {
        return (value instanceof short[]) ? (short[]) value : new short[0];
    }

    private static boolean contains(short[] list, short addr)
    {
        for (int i = 0; i < list.length; i++) {
            if (list[i] == addr) {
                return true;
            }
        }
        return false;
    }
}
