package com.dormelio.groupware.imps.filetransfer;

/**
 * <b>INTERNAL USE ONLY:<Br>
 * Do not use this class outside of the designated software modules it was
 * designed for.  Please note that property types, values and names may change
 * without notice.</b>
 */
public interface FileTransferListener
{
  public void fileAdded(FileTransferItem item);

  public void fileRemoved(FileTransferItem item);

  public void fileAttributeChanged(FileTransferItem item, String attr);

  /** Called when the content of any part of the file changes. */
  public void fileChanged(FileTransferItem item);

  /**
   * The exception's getRequestID() is -1 when the failure did not come from a numbered request.
   */
  public void transferError(FileTransferException ex);
}
