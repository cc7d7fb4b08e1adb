package com.dormelio.groupware.imps.filetransfer;

import java.util.EventListener;

/**
 * Receives the progress of writing a file transfer item during a live session.
 */
public interface FileTransferProgressListener extends EventListener
{
}
