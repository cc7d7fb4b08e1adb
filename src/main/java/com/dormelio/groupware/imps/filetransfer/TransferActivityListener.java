package com.dormelio.groupware.imps.filetransfer;

import java.util.EventListener;

/**
 * Receives the activity of a file transfer item during a live session.
 */
public interface TransferActivityListener extends EventListener
{
}
