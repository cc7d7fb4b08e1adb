package com.dormelio.groupware.imps.filetransfer;

import java.util.EventListener;

/**
 * Receives the outcome of requests made of a file transfer client during a live session.
 */
public interface FileTransferRequestListener extends EventListener
{
}
