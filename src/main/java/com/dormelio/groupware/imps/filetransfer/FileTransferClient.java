/*
 * Declares the client side of a file transfer system. It holds items keyed by an integer uid and
 * adds them from a local File or a URL with an attribute map. It can also remove items and change
 * their attributes. Each change comes in two forms: one that may throw FileTransferException, and
 * one that takes a FileTransferRequestListener and returns an int.
 */
package com.dormelio.groupware.imps.filetransfer;

import java.io.File;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public interface FileTransferClient
{
  /** Returns a reference to the internal sync'd lock for this system. */
  public Object getLock();

  public int size();

  public Iterator iterator();

  public FileTransferItem getItem(int uid);

  public FileTransferItem addItem(File file, Map attributes) throws FileTransferException;

  public FileTransferItem addItem(URL url, Map attributes) throws FileTransferException;

  public void removeItem(int uid) throws FileTransferException;

  public int addItem(File file, Map attributes, FileTransferRequestListener listener);

  public int addItem(URL url, Map attributes, FileTransferRequestListener listener);

  public int removeItem(int uid, FileTransferRequestListener listener);

  public int setItemAttributes(int uid, Map attributes, FileTransferRequestListener listener);

  public byte[] getStatusThresholds();

  public void dispose();
}
