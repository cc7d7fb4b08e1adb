package com.dormelio.jinx;

import java.util.EventListener;

/**
 * Follows how much of a recording has been loaded.
 */
public interface VCRBufferListener extends EventListener
{
	void bufferStatus(VCRBufferEvent e);
}
