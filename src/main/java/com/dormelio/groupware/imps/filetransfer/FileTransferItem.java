package com.dormelio.groupware.imps.filetransfer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Represents a file item in the file transfer system.
 */
public interface FileTransferItem
{
  /** Returns UID of this file. */
  public int getUID();

  /** Returns the name of this file. */
  public String getName();

  /** Returns the MIME type of this file. */
  public String getMimeType();

  /** Returns the owner of this file. */
  public String getOwner();

  /** Returns the total length in bytes of this file. */
  public long getLength();

  /** Returns the current length in bytes of this file. */
  public long getPosition();

  /** Returns true if any part of this file is being uploaded or downloaded. */
  public boolean isActive();

  /** Returns true if this part of the file is being uploaded or downloaded. */
  public boolean isActive(short part);

  /** Sets the state of this part of the file to being uploaded or downloaded. */
  public void setActive(short part, boolean val);

  /** Adds a listener for file transfer events for this item. */
  public void addActivityListener(TransferActivityListener listener);

  /** Removes a listener for file transfer events for this item. */
  public void removeActivityListener(TransferActivityListener listener);

  /** Returns true if the current position includes all uploaded data. */
  public boolean isComplete();

  /**
   * Returns a copy of the map of status values for this download at the curren
   * time.  This copy will not be updated if the status changes.
   */
  public short[] getStatusHist();

  /**
   * Fills a buffer with the values of the states of all the parts of the file
   * where the values range from 0 to 255 inclusive representing the state of
   * the part from not downloaded to totally downloaded.  If the provided array
   * is smaller than the number of parts this file is broken into, recurrent
   * parts of the file are compressed into the buffer until the entire file is
   * represented.
   */
  public void getStatusHist(short[] hist);

  /**
   * Returns the percentage of the total file which has been uplaoded to the
   * server.
   */
  public int getServerPercent();

  /**
   * Returns true if this is an upload file item, false if it is not.
   */
  public boolean isUploading();

  /**
   * Writes the file to a local file location.
   * @exception IOException  throws exceptions while writing
   */
  public void write(File file) throws IOException;

  /**
   * Writes the file to the stream.
   * @exception IOException  throws streaming exceptions while writing
   */
  public void write(OutputStream out) throws IOException;

  /**
   * Starts a thread to write the file to a local file location with the ability
   * to notify other classes on progress and completion.  Any methods called on
   * this object via a reference to a FileTransferRequestListener will be
   * called on the Swing event thread.
   */
  public int write(File file, FileTransferProgressListener handler);

  /**
   * Starts a thread to write the file to a the output stream param with the
   * ability to notify other classes on progress and completion.  Any methods
   * called on this object via a reference to a FileTransferRequestListener
   * will be called on the Swing event thread.
   */
  public int write(OutputStream out, FileTransferProgressListener handler);

  /**
   * Cancels an active writeTofile request if it exists
   */
  public void cancelWrite(int id);

  /** Returns the attribute mapped to the given key. */
  public String getAttribute(String key);

  /** Returns a copy of the attributes Map. */
  public Map getAttributes();

  /** Returns the save location (URL or full local filesystem path) of this file. */
  public String getSaveLocation();
}
