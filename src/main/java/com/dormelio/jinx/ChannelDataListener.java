package com.dormelio.jinx;

import java.util.EventListener;

/**
 * Receives the messages that arrive on a {@link Channel}.
 */
public interface ChannelDataListener extends EventListener
{
	void onChannelData(ChannelDataEvent e);
}
