package com.dormelio.jinx;

import com.dormelio.util.Debug;
import com.dormelio.util.log.LogSupport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.TooManyListenersException;

/**
 * The abstract base class for every class involved in establishing and using a connection to a
 * remote node (host, server, or client.) This provides the basic input and output infrastructure
 * that is shared by all subclasses of this class; namely the packet event service and the
 * connection status listener service. The Transceiver class itself defines the required, common
 * high-level use APIs for all connection types.
 */
public abstract class TransceiverAdapter implements Transceiver
{
   /**
    * Starts at -32767 until setAddress() assigns a real address.
    */
   private short address = -Short.MAX_VALUE;
   private short group = 0;
   private String name = null;
   private String conf = null;
   private PacketListener pListener = null;
   private ArrayList<TransceiverListener> tListener = new ArrayList<TransceiverListener>();
   private Object listenerLock = new Object();
   /**
    * Volatile so getState(), isEnabled() and isConnected() see the latest state from any thread
    * without taking a lock.
    */
   private volatile byte state = TransceiverEvent.DISCONNECTED;
   private Object license = null;
   protected ClientStats stats = new ClientStats();

   // multithreaded statistics support objects
   private static Object statsLock = new Object();
   /**
    * Shared by every instance in the JVM and guarded by statsLock. Holds only network transceivers
    * that have reached ENABLED and not yet DISCONNECTED.
    */
   private static HashSet<Transceiver> transceivers = new HashSet<Transceiver>();
   private static ClientStats cumulativeStats = new ClientStats();

   /**
    * Set the address for this transceiver. This can change during negotiation if there is an
    * address conflict detected.
    * 
    * @param addr the (possibly new) address
    */
   public void setAddress(final short addr)
   {
      address = addr;
   }

   public short getAddress()
   {
      return address;
   }

   /**
    * Use this to set an associated "license" object for this Transceiver. This is an opaque
    * mechanism for tracking which license is in use for this connected Transceiver.
    * 
    * @param lic the license object that is in use
    */
   public void setLicense(final Object lic)
   {
      license = lic;
   }

   /**
    * Use this to get the associated "license" object for this Transceiver. This is an opaque
    * mechanism for tracking which license is in use for this connected Transceiver.
    * 
    * @return the license object that has been set, or null if not set
    */
   public Object getLicense()
   {
      return license;
   }

   public void setGroup(final short grp)
   {
      group = grp;
   }

   public short getGroup()
   {
      return group;
   }

   /**
    * Set the name of the user for this Transceiver in a multi-user logical enviroment.
    * 
    * @param who the (possibly new) user name
    */
   public void setName(final String who)
   {
      name = who;
   }

   public String getName()
   {
      return name;
   }

   /**
    * Set the name of the conference for this Transceiver to work in.
    * 
    * @param nm the name of the new conference
    */
   public void setConferenceName(final String nm)
   {
      conf = nm;
   }

   /**
    * Gets the name of the current conference.
    * 
    * @return the name of the conference
    */
   public String getConferenceName()
   {
      return conf;
   }

   /**
    * Return the current state of the connection.
    * 
    * @return one of the state definitions from TransceiverEvent
    */
   public byte getState()
   {
      return state;
   }

   /**
    * Sets the new state of this connection. Subclasses may use this to change the state of their
    * connection. Automatically adjusts statistics for the transceiver.
    * 
    * @param newState the new state of the connection
    * @return the previous state of the connection
    */
   protected byte setState(final byte newState)
   {
      // Only ENABLED and DISCONNECTED touch statistics; ESTABLISHED just records the state.
      // Setting ENABLED twice calls stats.connect() twice, while the registry, being a set, keeps
      // one entry. The old state is returned so the caller can pass it on as the previous state of
      // an event.
      byte prev;
      prev = state;
      state = newState;

      switch (state)
      {
         case TransceiverEvent.ENABLED:
            // Registry membership is skipped when isNetwork() returns false, but the transceiver's
            // own stats still count connects and disconnects.
            if (isNetwork())
            {
               txListAdd();
            }
            stats.connect();
            break;

         case TransceiverEvent.DISCONNECTED:
            if (isNetwork())
            {
               txListDel();
            }
            stats.disconnect();
            break;
      }

      return prev;
   }

   /**
    * Adds this transceiver to the global list of transceivers to be used in statistics reports (
    * {@link #getCumulativeStats()} and {@link #getTransceiverCount()}).
    */
   private void txListAdd()
   {
      synchronized (statsLock)
      {
         transceivers.add(this);
      }
   }

   /**
    * Removes this transceiver from the list used for statistics reports. See {@link #txListAdd()}.
    */
   private void txListDel()
   {
      synchronized (statsLock)
      {
         transceivers.remove(this);
      }
   }

   public boolean isEnabled()
   {
      return getState() == TransceiverEvent.ENABLED;
   }

   public boolean isConnected()
   {
      return getState() != TransceiverEvent.DISCONNECTED;
   }

   public boolean isNetwork()
   {
      // Subclasses that return false stay out of the cumulative statistics registry.
      return true;
   }

   public boolean isSecure()
   {
      return false;
   }

   public String getCipher()
   {
      return null;
   }

   public ClientStats getStatistics()
   {
      return stats;
   }

   public void addPacketListener(final PacketListener lst) throws TooManyListenersException
   {
      Debug.lockEnter(this, "addPacketListener", "listenerLock", listenerLock);
      synchronized (listenerLock)
      {
         // At most one PacketListener; a second add throws until the first is removed.
         if (pListener != null)
         {
            throw new TooManyListenersException(getClass().getName() + ": only 1 PacketListener allowed.");
         }

         pListener = lst;
      }
      Debug.lockLeave(this, "addPacketListener", "listenerLock", listenerLock);
   }

   public void removePacketListener(final PacketListener lst)
   {
      Debug.lockEnter(this, "removePacketListener", "listenerLock", listenerLock);
      synchronized (listenerLock)
      {
         // Removing a listener that is not the registered one is ignored.
         if (pListener == lst)
         {
            pListener = null;
         }
      }
      Debug.lockLeave(this, "removePacketListener", "listenerLock", listenerLock);
   }

   /**
    * Dispatches an API message event to the PacketListener. Exceptions are trapped and logged with
    * this being reported as the source.
    * 
    * @param event the event for dispatch
    */
   protected void fireOnPacket(final PacketEvent event)
   {
      try
      {
         // Read once into a local so a concurrent removePacketListener() between the test and the
         // call cannot cause a null dereference.
         final PacketListener l = pListener;

         if (l != null)
            l.onPacket(event);
      }
      catch (final Throwable t)
      {
         // Throwable is caught so a failing listener never propagates out to the thread delivering
         // packets.
         LogSupport.exception(this, "fireOnPacket", t, true, "processing " + event.toString(true));
      }
      finally
      {
         // Disposal happens after the listener returns or throws, and also when no listener is
         // registered.
         event.dispose();
      }
   }

   /**
    * Dispatches a transmit complete event to the PacketListener. Exceptions are trapped and logged
    * with this being reported as the source.
    * 
    * @param event the event for dispatch
    */
   protected void fireTransmitComplete(final TransmitStatusEvent event)
   {
      try
      {
         final PacketListener l = pListener;

         if (l != null)
            l.onTransmitStatus(event);
      }
      catch (final Exception ex)
      {
         LogSupport.exception(this, "fireTransmitComplete", ex, true);
      }
   }

   public void addTransceiverListener(final TransceiverListener lst)
   {
      Debug.lockEnter(this, "addTransceiverListener", "listenerLock", listenerLock);
      synchronized (listenerLock)
      {
         // Duplicate adds are ignored; tListener is only reassigned while holding listenerLock.
         if (!tListener.contains(lst))
         {
            // replace list; methods that operate over listeners
            // will be using their references to the old one
            final ArrayList<TransceiverListener> t = new ArrayList<TransceiverListener>(tListener);
            t.add(lst);
            tListener = t;
         }
      }
      Debug.lockLeave(this, "addTransceiverListener", "listenerLock", listenerLock);
   }

   public void removeTransceiverListener(final TransceiverListener lst)
   {
      Debug.lockEnter(this, "removeTransceiverListener", "listenerLock", listenerLock);
      synchronized (listenerLock)
      {
         // Removing an unregistered listener leaves the list untouched.
         if (tListener.contains(lst))
         {
            // replace list; methods that operate over listeners
            // will be using their references to the old one
            final ArrayList<TransceiverListener> t = new ArrayList<TransceiverListener>(tListener);
            t.remove(lst);
            tListener = t;
         }
      }
      Debug.lockLeave(this, "removeTransceiverListener", "listenerLock", listenerLock);
   }

   /**
    * Notifies the connection state listeners of an event.
    * 
    * @param action the action that has taken place
    * @param previous the previous state, before the action took place
    * @param reason the reason for the disconnect, or REASON_NONE if not appropriate
    * @throws JinxConnectionException if a listener throws it; it is re-thrown to the caller
    */
   protected void fireTransceiverStatusChanged(final byte action, final byte previous,
         final byte reason) throws JinxConnectionException
   {
      final TransceiverEvent e = new TransceiverEvent(this, this, action, previous, reason);

      // Iterates whichever list tListener referred to when the loop began; listeners added or
      // removed during dispatch take effect from the next event.
      for (final TransceiverListener lst : tListener)
      {
         try
         {
            lst.transceiverStatusChanged(e);
         }
         catch (final JinxConnectionException ex)
         {
            // A JinxConnectionException stops delivery to the remaining listeners and reaches the
            // caller; any other exception is logged and delivery continues.
            throw ex;
         }
         catch (final Exception ex)
         {
            LogSupport.exception(this, "fireTransceiverStatusChanged", ex, true);
         }
      }
   }

   /**
    * Gets the cumulative statistics for all active transceivers.
    * 
    * @return an object with the accumulated value of the statistics
    */
   public static ClientStats getCumulativeStats()
   {
      synchronized (statsLock)
      {
         // Accumulates every registered transceiver into a fresh cumulativeStats object,
         // which is also the object returned.
         cumulativeStats = new ClientStats();
         for (final Transceiver tx : transceivers)
            cumulativeStats.accumulate(tx.getStatistics());

         return cumulativeStats;
      }
   }

   /**
    * Gets the current number of active transceivers in the JVM.
    * 
    * @return the current number of active transceivers
    */
   public static int getTransceiverCount()
   {
      // Counts the registry entries, i.e. network transceivers between ENABLED and DISCONNECTED.
      synchronized (statsLock)
      {
         return transceivers.size();
      }
   }
}
