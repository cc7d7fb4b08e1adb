package com.dormelio.groupware.agenda;

import com.dormelio.groupware.agenda.event.AgendaLibraryEvent;
import com.dormelio.groupware.agenda.event.AgendaLibraryListener;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.event.EventListenerList;

/**
 * The Agenda package class <code>AgendaLibrary</code> holds a set of agendas,
 * tracks the active and autoloaded agendas and enforces an optional storage
 * quota. Agenda IDs are unique across all libraries.
 * 
 */

public class AgendaLibrary
{
    /** The static map of reserved Agenda IDs to their agendas. */
    private static HashMap<Integer,Agenda> allAgendas = new HashMap<Integer,Agenda>();

    /**
     * Shared by every library. IDs come from the full int range, so they may be negative.
     */
    private static SecureRandom idGenerator = new SecureRandom();

    /** Agendas in this library. */
    private HashMap<Integer,Agenda> agendas = new HashMap<Integer,Agenda>();

    /** The agenda flagged as active. */
    private Agenda activeAgenda = null;

    /** The agendas flagged for automatic load. */
    private ArrayList<Agenda> autoloadedAgendas = new ArrayList<Agenda>();

    /** Indicates the file quota in bytes */
    private long quota = 0;

    /** Indicates that this agenda library uses id indexing */
    private boolean indexed = true;

    /** List of event listeners */
    private EventListenerList listenerList = new EventListenerList();


    /**
     * Default libraries are indexed, so their agendas are reachable through
     * getAgendaByIDFromAnySession.
     */
    public AgendaLibrary()
    {
        this(true);
    }

    /**
     * Creates a library. An indexed library registers the IDs of its agendas
     * in the index shared by all libraries.
     */
    AgendaLibrary(boolean indexed)
    {
        this.indexed = indexed;
    }


    /**
     * A quota of zero or less disables checking, because checkQuota only applies when quota > 0.
     */
    public void setQuota(long quota)
    {
        this.quota = quota;
    }


    public long getQuota()
    {
        return quota;
    }


    /**
     * Sums the current on-disk sizes. Agendas without a file count as zero, and File.length()
     * gives 0 for a missing file.
     */
    public long getQuotaUsed()
    {
        synchronized (agendas) {
            long used = 0;
            Iterator itr = agendas.values().iterator();
            while (itr.hasNext()) {
                Agenda ag = (Agenda) itr.next();
                File f = ag.getFile();
                if (f != null) {
                    used += f.length();
                }
            }
            return used;
        }
    }


    public void checkQuota(long requestedStorage) throws QuotaExceededException
    {
        // Example: quota 1000, used 900. A request of 150 (total 1050) throws, while a request of
        // 100 (exactly 1000) is allowed.
        if (quota > 0 && (getQuotaUsed() + requestedStorage) > quota) {
            throw new QuotaExceededException("The requested storage would "
                    + "exceed the library quota: " + requestedStorage);
        }
    }


    /**
     * Adds the specified agenda to this library. If the agenda already has an
     * id not used in this library, then we will use that value, else it will
     * be assigned a new id.
     * 
     * @param agenda The agenda
     * @param requester
     * @return The ID of the added agenda.
     * @throws QuotaExceededException
     */
    public int addAgenda(Agenda agenda, short requester)
            throws QuotaExceededException
    {
        // Holding the map lock makes the quota check, ID choice and insertion one step with
        // respect to other adders.
        synchronized (agendas) {
            if (agendas.get(new Integer(agenda.getID())) == agenda) {
                return agenda.getID();
            }
            File f = agenda.getFile();
            if (f != null) {
                // The quota is checked before anything changes, so a rejection leaves the library
                // and the ID index untouched.
                checkQuota(f.length());
            }

            int id = agenda.getID();
            // An existing ID is kept unless it is unassigned (-1) or already used by another
            // agenda in this library.
            if (id == -1 || agendas.containsKey(new Integer(id))) {
                id = reserveID();
                agenda.setID(id);
            }
            // Replaces the null placeholder left by reserveID with the agenda itself.
            confirmID(id, agenda);
            agendas.put(new Integer(id), agenda);
            // Event 1 = added. Listeners run while the map lock is still held.
            fireAgendaLibraryEvent(1, agenda,
                    requester);

            return id;
        }
    }


    /**
     * Removes the specified agenda from this library. If the specified agenda
     * is the active agenda for this library, it is deactivated. If the agenda
     * is present in the autoload list, it is removed. The agenda's ID is
     * released and the remove method returns.
     * 
     * @param agenda
     * @return True if this removal occured.
     */
    public boolean removeAgenda(Agenda agenda, short requester)
    {
        synchronized (agendas) {
            Integer id = new Integer(agenda.getID());
            Agenda ag = agendas.get(id);
            // Identity check: a different agenda that happens to carry the same ID is not removed.
            if (ag == null || ag != agenda) {
                return false;
            }

            // Deactivate first, because deactivateAgenda requires the agenda to still be in the
            // library. Otherwise no deactivation event would fire.
            if (isActiveAgenda(ag)) {
                deactivateAgenda(ag, requester);
            }

            if (isAgendaAutoloaded(ag)) {
                // Autoload membership is dropped without firing an event.
                autoloadedAgendas.remove(ag);
            }

            // Indexed libraries registered the ID in the shared index; non-indexed ones may
            // have left a null placeholder there.
            if (indexed || getAgendaByIDFromAnySession(id.intValue()) == null) {
                releaseID(id);
            }
            agendas.remove(id);
            // Event 2 = removed.
            fireAgendaLibraryEvent(2, agenda,
                    requester);

            // Stop the timer of the node that is still running, if any.
            AgendaNode node = ag.getRunningNode();
            if (node != null)
                ag.cancelTimer(node);

            // Reset the agenda ID to identify this agenda as not part of a library.
            agenda.setID(-1);

            return true;
        }
    }


    /**
     * Removes all agendas from this library.
     * 
     * @param requester
     */
    public void removeAllAgendas(short requester)
    {
        synchronized (agendas) {
            // Iterates a snapshot, because removeAgenda changes the map during the loop.
            Agenda[] ags = getAllAgendas();
            for (int i = 0; i < ags.length; i++) {
                removeAgenda(ags[i], requester);
            }
        }
    }


    /**
     * Returns true if this library contains the specified agenda.
     * 
     * @param agenda The agenda to check for.
     * @return True if the agenda is in this library, false otherwise.
     */
    public boolean contains(Agenda agenda)
    {
        // Linear scan of the values using equals().
        return agendas.containsValue(agenda);
    }


    /**
     * Returns an Agenda by name.
     * 
     * @param name The name to find
     * @return The named Agenda or null.
     */
    public Agenda getAgenda(String name)
    {
        // Returns the first match. HashMap order is unspecified, so with duplicate names the
        // result is arbitrary.
        synchronized (agendas) {
            Iterator itr = agendas.values().iterator();
            while (itr.hasNext()) {
                Agenda ag = (Agenda) itr.next();
                if (ag.getName().equals(name)) {
                    return ag;
                }
            }
            return null;
        }
    }


    /**
     * Returns all agendas within this library.
     * 
     * @return An array of agendas.
     */
    public Agenda[] getAllAgendas()
    {
        // A copy in unspecified order; later library changes do not affect it.
        return agendas.values().toArray(new Agenda[0]);
    }


    /**
     * Finds an Agenda within this library by the unique identifier of that
     * agenda.
     * 
     * @param id The Agenda ID.
     * @return The Agenda within this library with the specified ID.
     */
    public Agenda getAgendaByID(int id)
    {
        return agendas.get(new Integer(id));
    }


    /**
     * Finds an Agenda by the unique identifier of the agenda. This is a
     * singleton reference so it involves record keeping of already
     * distributed IDs. This is a static reference because parts of the system
     * may access agenda from different sessions but still need to have unique
     * IDs. This only works for an auto-indexed Agenda Library.
     * 
     * @param id The Agenda ID.
     * @return The Agenda within any active library with the specified ID.
     */
    public static Agenda getAgendaByIDFromAnySession(int id)
    {
        // Also returns null for an ID that is reserved but not yet confirmed, or that belongs to a
        // non-indexed library.
        return allAgendas.get(new Integer(id));
    }


    /**
     * Generates a new Agenda ID and adds a null entry into allAgendas. This
     * prevents us from reassigning recently used IDs.
     * 
     * @return An unused unique Agenda ID.
     */
    public static int reserveID()
    {
        // Obtain a new ID for this agenda, the trivial size of this
        // list should not matter for performance.
        synchronized (allAgendas) {
            Integer uid = null;
            // Draws until the ID is unused among reserved and confirmed IDs alike.
            do {
                uid = new Integer(idGenerator.nextInt());
            } while (allAgendas.containsKey(uid));
            // The null placeholder keeps concurrent reservers from receiving the same ID before
            // confirmID runs.
            allAgendas.put(uid, null);
            return uid.intValue();
        }
    }


    /**
     * Replaces an Agenda entry into allAgendas. This message assumes that a
     * random agenda ID has already been obtained via reserveID().
     * 
     * @param id The recently obtained Agenda ID
     * @param agenda The agenda to store with this ID
     */
    private void confirmID(int id, Agenda agenda)
    {
        synchronized (allAgendas) {
            // Non-indexed libraries leave the placeholder null, so the ID stays reserved but maps
            // to nothing.
            if (indexed) {
                allAgendas.put(new Integer(id), agenda);
            }
        }
    }


    /**
     * Removes the entry whether it is only reserved or confirmed.
     */
    public static void releaseID(int id)
    {
        synchronized (allAgendas) {
            allAgendas.remove(new Integer(id));
        }
    }


    /**
     * Returns the active agenda in this library.
     * 
     * @return The active agenda.
     */
    public synchronized Agenda getActiveAgenda()
    {
        return activeAgenda;
    }


    public boolean isActiveAgenda(Agenda agenda)
    {
        // Identity comparison. Passing null returns true when no agenda is active.
        return (agenda == activeAgenda);
    }


    /**
     * Sets the active agenda in this library to the specified agenda.
     * 
     * @param agenda The agenda to activate.
     * @param requester
     */
    public synchronized boolean activateAgenda(Agenda agenda, short requester)
    {
        // Returns false if the agenda is not in this library or is already active. Otherwise the
        // previous agenda's deactivated event (4) fires before the activated event (3).
        if (contains(agenda) && !isActiveAgenda(agenda)) {
            if (activeAgenda != null) {
                deactivateAgenda(activeAgenda, requester);
            }
            activeAgenda = agenda;
            fireAgendaLibraryEvent(3, agenda,
                    requester);
            return true;
        }
        return false;
    }


    /**
     * Clears the currently active agenda.
     * 
     * @param agenda
     * @param requester
     */
    public synchronized boolean deactivateAgenda(Agenda agenda, short requester)
    {
        // Returns false unless the agenda is both in this library and currently active.
        if (contains(agenda) && isActiveAgenda(agenda)) {
            activeAgenda = null;
            fireAgendaLibraryEvent(4,
                    agenda, requester);
            return true;
        }
        return false;
    }


    /**
     * Returns an array of the currently flagged autoloaded agendas.
     * 
     * @return An array of agendas.
     */
    public Agenda[] getAutoloadedAgendas()
    {
        return autoloadedAgendas.toArray(new Agenda[0]);
    }


    /**
     * Uses equals() on a list, so this is a linear scan.
     */
    public boolean isAgendaAutoloaded(Agenda agenda)
    {
        return autoloadedAgendas.contains(agenda);
    }


    /**
     * Flags an agenda of this library to be autoloaded.
     * 
     * @param agenda The agenda to load.
     * @param requester
     */
    public boolean autoloadAgenda(Agenda agenda, short requester)
    {
        // Only agendas in this library are accepted, each at most once. Event 5 = autoloaded.
        if (contains(agenda) && !autoloadedAgendas.contains(agenda)) {
            autoloadedAgendas.add(agenda);
            fireAgendaLibraryEvent(5,
                    agenda, requester);
            return true;
        }
        return false;
    }


    /**
     * Register a AgendaLibraryListener on this AgendaLibrary.
     * 
     * @param l The AgendaLibraryListener.
     */
    public void addAgendaLibraryListener(AgendaLibraryListener l)
    {
        listenerList.add(AgendaLibraryListener.class, l);
    }


    /**
     * Unregister a AgendaLibraryListener on this AgendaLibrary.
     * 
     * @param l The AgendaLibraryListener.
     */
    public void removeAgendaLibraryListener(AgendaLibraryListener l)
    {
        listenerList.remove(AgendaLibraryListener.class, l);
    }


    /**
     * Fire an AgendaLibraryEvent on this object.
     * 
     * @param eventID The event identifier.
     * @param agenda The agenda.
     */
    protected void fireAgendaLibraryEvent(int eventID, Agenda agenda,
            short requester)
    {
        AgendaLibraryEvent e = new AgendaLibraryEvent(this, eventID, agenda,
                requester);

        // Guaranteed to return a non-null array.
        Object[] ls = listenerList.getListenerList();
        // The listener array holds (class, listener) pairs. Walking backwards notifies listeners
        // in reverse order of registration.
        for (int i = ls.length - 2; i >= 0; i -= 2) {
            if (ls[i] == AgendaLibraryListener.class) {
                AgendaLibraryListener l = (AgendaLibraryListener) ls[i + 1];
                // Any event ID outside 1-5 notifies nobody.
                switch (eventID) {
                case 1:
                    l.agendaAdded(e);
                    break;
                case 2:
                    l.agendaRemoved(e);
                    break;
                case 3:
                    l.agendaActivated(e);
                    break;
                case 4:
                    l.agendaDeactivated(e);
                    break;
                case 5:
                    l.agendaAutoloaded(e);
                    break;
                }
            }
        }
    }
}
