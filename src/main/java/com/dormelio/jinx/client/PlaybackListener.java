package com.dormelio.jinx.client;

import java.util.EventListener;

/**
 * Follows the buffering and playing of a recording.
 */
public interface PlaybackListener extends EventListener
{
	void playbackStatus(PlaybackEvent e);
}
