package com.dormelio.jinx;

import com.dormelio.util.CPropertyChangeSupport;
import com.dormelio.util.log.LogSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * This is a concrete subclass of AbstractPropertyStore, providing a classical observable store
 * with publicly available property support.
 * 
 * This class maintains its own change support object and provides firePropertyChange() to make all
 * events known to the listeners.
 */
public class PropertyStore extends AbstractPropertyStore
{
   /**
    * Each store owns its support object, created with this store as the event source, so listeners
    * only hear about this store.
    */
   private CPropertyChangeSupport changeSupport;

   /**
    * Create a new, unbound, empty PropertyStore instance.
    * 
    * @param connection the connection for this store
    */
   public PropertyStore(final Connection connection)
   {
      super(connection);

      changeSupport = new CPropertyChangeSupport(this);
   }

   /**
    * Create a new, bound, empty PropertyStore instance.
    * 
    * @param connection the connection for this store
    * @param scope the scope of this store
    * @param addr the address of this store
    */
   public PropertyStore(final Connection connection, final byte scope, final short addr)
   {
      super(connection, scope, addr);

      changeSupport = new CPropertyChangeSupport(this);
   }

   /**
    * The listener methods delegate to changeSupport unchanged; named registrations are matched by
    * property name when an event fires.
    */
   @Override
   public void addPropertyChangeListener(final PropertyChangeListener lst)
   {
      changeSupport.addPropertyChangeListener(lst);
   }

   @Override
   public void addPropertyChangeListener(final String prop, final PropertyChangeListener lst)
   {
      changeSupport.addPropertyChangeListener(prop, lst);
   }

   @Override
   public void removePropertyChangeListener(final PropertyChangeListener lst)
   {
      changeSupport.removePropertyChangeListener(lst);
   }

   @Override
   public void removePropertyChangeListener(final String prop, final PropertyChangeListener lst)
   {
      changeSupport.removePropertyChangeListener(prop, lst);
   }

   @Override
   protected void firePropertyChange(final PropertyChangeEvent e)
   {
      // The log text is only built when the PROPERTIES flag shows, so the old and new values are
      // not turned into strings otherwise.
      if (DebugFlags.PROPERTIES.show())
      {
         LogSupport.message(this, "firePropertyChange" + dbWhich, "firing " + e.getPropertyName()
               + ": " + e.getOldValue() + " -> " + e.getNewValue());
      }

      changeSupport.firePropertyChange(e);
   }
}
