package com.dormelio.jinx.client;

import java.util.EventListener;

/**
 * Follows the steps of a call made by a {@link Dialer}.
 */
public interface CallStatusListener extends EventListener
{
	void callStatusChanged(CallStatusEvent e);
}
