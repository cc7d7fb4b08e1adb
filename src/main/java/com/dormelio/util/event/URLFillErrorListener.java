package com.dormelio.util.event;

import java.util.EventListener;

/**
 * Listens for errors while data is filled in from a URL (such as a
 * recording being played back).
 */
public interface URLFillErrorListener extends EventListener
{
}
