package com.dormelio.groupware.whiteboard.conference;

import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;

import java.util.HashMap;

/**
 * Description: ItemCache manages the reference counting and
 * buffering associated with templates. Template data that must be
 * retained across templates must registers with ItemCache to allow
 * the Template data to be kept for the listeners. Template buffer
 * data is reference counted to allow multiple uses of the same buffer.
 * The buffers are used to transfer data to and from other stations and
 * streams. <br><br>
 */

public class ItemCache
{

  private final static boolean DEBUG = false;

  /**
   * Maps a NodeKey (node plus revision) to its ItemCacheEntry; every accessor builds a fresh
   * NodeKey to look the entry up.
   */
  private HashMap cacheMap;


  public ItemCache()
  {
    cacheMap = new HashMap();
  }



  /**
   * Gets a data buffer for node registered with ItemCache.  Returns
   * null if the node is not registered.
   */
  public byte[] getBuffer(RegisteredTemplate node, short revision)
  {
    byte [] retv = null;
    NodeKey key = new NodeKey(node, revision);
    ItemCacheEntry icd = (ItemCacheEntry)cacheMap.get(key);
    // Also false when the lookup found nothing, so an unregistered node or revision gives null.
    if (icd instanceof ItemCacheEntry)
    {
      retv = icd.getBuffer();
    }
    return retv;
  }

  /**
   * Gets a data buffer for node registered with ItemCache.  Returns
   * null if the node is not registered.  Increments the reference count
   * for the entry.
   */
  public byte[] refBuffer(RegisteredTemplate node, short revision)
  {
    byte [] retv = null;
    NodeKey key = new NodeKey(node, revision);
    ItemCacheEntry icd = (ItemCacheEntry)cacheMap.get(key);
    if (icd instanceof ItemCacheEntry)
    {
      // The count is raised before the buffer is returned, so each refBuffer call is matched by
      // one disposeBuffer.
      icd.incrementRefCount();
      retv = icd.getBuffer();
    }
    return retv;
  }

  /**
   * Adds a data buffer to ItemCache and associates it with node.
   * If an entry already exists for node, it returns the current
   * reference count for the entry.. so this can be called repeatedly
   * for the same entry to reflect reference counting.
   */
  public int putBuffer(RegisteredTemplate node,
      byte[] buf)
  {
    // Register the node if necessary

    NodeKey dataNodeKey = new NodeKey(node);
    // This key takes its revision from the node itself when it is a WBNode, so later lookups must
    // pass that same revision.
    ItemCacheEntry cacheEntry = (ItemCacheEntry)cacheMap.get(dataNodeKey);
    // An existing entry keeps its buffer and count; buf is then not stored and the count comes
    // back unchanged.
    if (cacheEntry == null)
    {
      cacheEntry = new ItemCacheEntry(buf);
      cacheMap.put(dataNodeKey, cacheEntry);
    }
    return cacheEntry.getRefCount();
  }

  /**
   * Reduces the reference count for buffer for node. If the reference count
   * goes to 0, the entry is removed. Returns the
   * updated reference count for this entry (e.g. return 0 indicates the entry
   * is removed).
   */
  public int disposeBuffer(RegisteredTemplate node, short revision)
  {
    NodeKey dataNodeKey = new NodeKey(node,revision);
    ItemCacheEntry icd = (ItemCacheEntry)cacheMap.get(dataNodeKey);
    // A missing entry and an entry just removed both return 0.
    if (icd == null)
      return 0;

    int rc = icd.decrementRefCount();
    if (rc == 0)
    {
      cacheMap.remove(dataNodeKey);
    }
    return icd.getRefCount();
  }

  /**
   * Gets the reference count for the buffer for the node. Returns -1
   * If the buffer does not exist.
   */
  public int getBufferRef(RegisteredTemplate node, short revision)
  {
    NodeKey dataNodeKey = new NodeKey(node,revision);
    ItemCacheEntry cacheEntry = (ItemCacheEntry)cacheMap.get(dataNodeKey);
    if ( cacheEntry!=null )
    {
      return cacheEntry.getRefCount();
    }
    else
    {
      // -1 tells "no entry" apart from a count of 0, unlike disposeBuffer, which returns 0 for
      // both.
      return -1;
    }
  }

  /**
   * The key used to map the cached data for the nodes
   */
  class NodeKey
  {
    RegisteredTemplate node;
    int hash;
    int revision = 0;
    public NodeKey(RegisteredTemplate node)
    {
      this.node = node;
      if (node instanceof WBNode)
        revision = ((WBNode)node).getRevision();
      // The hash is fixed here, so a key with another revision lands in another bucket even for an
      // equal node. Example: hashCode 0x10 with revision 3 gives 0x13.
      hash =  node.hashCode() ^ revision;
    }
    public NodeKey(RegisteredTemplate node, short revision)
    {
      this.node = node;
      this.revision = revision;
      this.hash = node.hashCode() ^ (int)revision;
    }
    @Override
    public boolean equals(Object obj)
    {
      if (!(obj instanceof NodeKey))
        return false;
      NodeKey nkey = (NodeKey)obj;
      if ( !node.equals(nkey.node))
        return false;
      // The revision recorded in the other key is checked against this key's
      // revision; other nodes match on equals alone.
      if (nkey.node instanceof WBNode)
        return nkey.revision==revision;
      return true;
    }
    @Override
    public int hashCode()
    {
      return hash;
    }
    @Override
    public String toString()
    {
      return "NodeKey: "+ node + ", hash: "+ hash
        + ", revision: " + revision;
    }
  }


}
