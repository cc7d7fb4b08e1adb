package com.dormelio.thinClient.mrfclient;

import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;

/**
 * Receives the bytes read from a connection. The buffer is marked before each call.
 */
public interface BufferListener
{
    /**
     * Takes one packet from the buffer.
     *
     * @param buffer the bytes read, from its position to its limit
     * @param key the connection they came from
     * @return true to be called again for the next packet; false when the rest of the buffer
     *         must wait for more bytes (the listener has reset it to the mark) or was dropped
     */
    public boolean onBuffer(ByteBuffer buffer, SelectionKey key);
}
