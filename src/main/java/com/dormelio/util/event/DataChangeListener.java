package com.dormelio.util.event;

import java.util.EventListener;

/**
 * Listens for changes of data that a provider holds (such as the playback
 * time of a recording).
 */
public interface DataChangeListener extends EventListener
{
}
