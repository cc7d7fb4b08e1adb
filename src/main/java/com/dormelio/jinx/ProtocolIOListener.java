package com.dormelio.jinx;

import java.io.IOException;

/**
 * Told when a {@link ProtocolBuffer} read or write that did not complete at once completes.
 */
public interface ProtocolIOListener
{
	/**
	 * @param iox the error, or null if the read succeeded
	 */
	void protocolReadComplete(IOException iox);

	/**
	 * @param iox the error, or null if the write succeeded
	 */
	void protocolWriteComplete(IOException iox);
}
