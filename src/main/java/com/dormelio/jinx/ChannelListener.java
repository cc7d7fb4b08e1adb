package com.dormelio.jinx;

import java.util.EventListener;

/**
 * Receives the state changes of a {@link Channel}.
 */
public interface ChannelListener extends EventListener
{
	void channelStateChanged(ChannelEvent e);
}
