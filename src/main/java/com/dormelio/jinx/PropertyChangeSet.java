package com.dormelio.jinx;

import com.dormelio.util.log.LogSupport;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A property change set can be used to batch several property changes into a single property change
 * packet for delivery to other members of a connect group.  The property changes will then be applied
 * atomically at each client.  
 *
 */
public class PropertyChangeSet
{
    private Connection connection = null;
    private short destination = -32767;
    private ProtocolBuffer buffer = null;
    private ObjectOutputStream stream = null;
    
    /**
     *  Constructs a PropertyChangeSet object.  Should only be called by the Connection class.
     * @param con the connection that sends the batched changes.
     * @param dest the destination address.
     */
    protected PropertyChangeSet(Connection con, short dest)
    {
        connection = con;
        destination = dest;
    }
    
    /**
     * This must not be called after commit. The buffer and object stream are created on the first
     * encoded property.
     */
    protected void encodeProperty(byte scope, short owner, short id, Serializable value)
    {
        if(connection == null) 
            throw new IllegalStateException(
                "A PropertyChangeSet cannot be re-used once it has been committed.");
        
        if(stream == null)
        {
            try
            {
                buffer = ProtocolBuffer.getInstance();
                stream = new ObjectOutputStream(buffer.addPayload());
            }
            catch(IOException ex)
            {
            	// After a failure the set is cleared, so any later call throws
            	// IllegalStateException.
            	LogSupport.exception(this, "EncodeProperty", ex, true);
                
                buffer = null;
                stream = null;
                connection = null;
                return;
            }
        }
        
        connection.encodeProperty(stream, scope, owner, id, value);
    }
    
    /**
     * commit sends only if at least one property was encoded. Afterwards the set cannot be used
     * again, and a second commit does nothing.
     */
    public void commit()
    {
        if(stream != null)
            connection.sendProperty(stream, buffer, destination);
        
        connection = null;
        buffer = null;
        stream = null;
    }
    
}
