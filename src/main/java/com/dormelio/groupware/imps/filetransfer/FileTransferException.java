package com.dormelio.groupware.imps.filetransfer;

import com.dormelio.util.I18nMessage;

/**
 * <b>INTERNAL USE ONLY:<Br>
 * Do not use this class outside of the designated software modules it was
 * designed for.  Please note that property types, values and names may change
 * without notice.</b>
 */
public class FileTransferException extends Exception
{
  private I18nMessage msg = null;
  /**
   * Stays -1 unless the (int, I18nMessage) constructor was used, so -1 means no request is tied to
   * this error.
   */
  private int req         = -1;

  public FileTransferException()
  {
  }
  public FileTransferException(I18nMessage msg)
  {
    this.msg = msg;
  }
  public FileTransferException(int req, I18nMessage msg)
  {
    this.req = req;
    this.msg = msg;
  }

  public String getMessage()
  {
    // With no I18nMessage the message is null rather than some placeholder text.
    if (msg == null)
      return null;

    return msg.toString();
  }

  public int getRequestID()
  {
    return req;
  }
}
