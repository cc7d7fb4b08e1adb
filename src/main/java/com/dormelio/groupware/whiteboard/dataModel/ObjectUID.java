package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.conference.WBInputStream;
import com.dormelio.util.log.LogSupport;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class is a collection of utilities to handle object ID manipulation
 * and storage. The only releavant member area is the objecUID.  Many of the
 * other member values and methods here are added to allow legacy processing
 * of objectID data.<br><br>
 * The ObjectUID is a 64 bit unique identifier for an object. It is composed
 * of two smaller ids: the sequence id for the org, and the client ID for
 * the station.
 */

public class ObjectUID
{
  private int objectSequence;
  private short clientId;
  private Long uid = null;

  /**
   * Layout: client id in bits 32 to 45 (14 bits, SEED_MASK), sequence in bits 0 to 29 (30 bits);
   * other bits are dropped on decode.
   */
  public static final int SEQUENCE_MASK = 0x3fffffff;
  public static final short SEED_MASK =   0x00003fff;
  public static final short LOCAL_SEED =  0x0000;

  public static final short UID_LENGTH = 3;

  // Constructors

  public ObjectUID()
  {
  }

  public ObjectUID(int sequenceId, short clientId)
  {
    setSequence(sequenceId);
    setClientId(clientId);
  }

  /**
   * Gets the clientId of station that created the uid
   */
  public short getClientId()
  {
    return clientId;
  }
  public void setClientId(short clientId)
  {
    this.clientId = clientId;
    // Clearing uid makes getUID encode again after any change.
    uid=null;
  }

  /**
   * Gets the sequence value of this uid
   */
  public int getSequenceId()
  {
    return objectSequence;
  }
  public void setSequence (int id)
  {
    objectSequence = id;
    uid = null;
  }

  public Long getUID()
  {
    if (uid==null)
    {
      uid = new Long(encodeUID(clientId, objectSequence));
    }
    return uid;
  }

  public static int decodeSequence (long objectID)
  {
    // The cast keeps the low 32 bits before masking.
    return (int)objectID & SEQUENCE_MASK;
  }

  public static int decodeSequence (Long objectID)
  {
    if (objectID == null)
      return -1;

    return decodeSequence(objectID.longValue());
  }


  /**
   * The Client Id for the client
   */
  public static short decodeClientId (long objectID)
  {
    if (objectID < 0)
      LogSupport.error(" decodeSeed of negative id: " + objectID);
    return (short)(objectID>>32 & 0x3fff);
  }

  /**
   * The Client Id for the client sending the objectID
   */
  public static short decodeClientId (Long objectID)
  {
    if (objectID == null)
      return -1;

    return decodeClientId(objectID.longValue());
  }


  public static long encodeUID(short clientId, int objectSequence)
  {
    // Example: clientId 5 and sequence 7 give 0x0000000500000007. A negative clientId sign-extends
    // into the high word and gives a negative id.
    return ((long)clientId<<32) + ((long)objectSequence & SEQUENCE_MASK);
  }


  // The next routine reads an objectID from a data stream, taking conferenceID into account
  public static Long objectUIDFromStream(WBInputStream istr)
  throws IOException
  {
    short clientId = WBUtils.readShort(istr, "ObjUID clientId from stream");
    int sequenceId = WBUtils.readInt(istr, "ObjUID sequence from stream");
    // Two zeros mean null, the form objectUIDToStream writes for a null uid.
    if ((clientId == 0) && (sequenceId == 0))
      return null;

    // If the address cannot be read, -1 is passed on as the sender location.
    short senderLoc = -1;
    try
    {
      // The stream's sender address is used, or this station's own address when the stream has
      // none.
      senderLoc = istr.getAddress() == null ?
          istr.getContext().getIDProcessor().getMyAddress().shortValue():
            istr.getAddress().shortValue();
    }
    catch (Exception e)
    {
      LogSupport.exception(ObjectUID.class,"objectUIDFromStream", e, true,
          "Cannot get address");
    }
    // The client id is mapped from conference numbering to local numbering relative to the sender.
    return encodeUID(istr.getContext().getIDProcessor().conferenceToLocal(clientId, senderLoc),sequenceId);
  }

  public static Long longObjectUIDFromStream(WBInputStream istr)
  throws IOException
  {
    int clientId = WBUtils.readInt(istr, "ObjUID clientId from stream");
    int sequenceId = WBUtils.readInt(istr, "ObjUID sequence from stream");
    if ((clientId == 0) && (sequenceId == 0))
      return null;

    // Such ids are taken as they are, without local mapping. Example: clientId 0x80000001 and
    // sequence 3 give 0x8000000100000003.
    if ((clientId&0x80000000)!=0) // If high bit is set, clientId is large
    {
      long uid = clientId&0xFFFFFFFFl;
      long id = ( uid <<32 ) | (sequenceId & 0xFFFFFFFFl);
      return new Long(id);
    }

    short senderLoc = -1;
    try
    {
      senderLoc = istr.getAddress() == null ?
          istr.getContext().getIDProcessor().getMyAddress().shortValue():
            istr.getAddress().shortValue();
    }
    catch (Exception e)
    {
      LogSupport.exception(ObjectUID.class,"objectUIDFromStream", e, true,
          "Cannot get address");
    }
    // The cast keeps only the low 16 bits of clientId.
    return encodeUID(istr.getContext().getIDProcessor().conferenceToLocal((short)clientId, senderLoc),sequenceId);
  }

  // The next routine writes and ObjectID to a data stream.
  public static void objectUIDToStream(Long uid, DataOutputStream ostr)
  throws IOException
  {
    if (uid==null)
    {
      ostr.writeShort(0);
      ostr.writeInt(0);
      return;
    }

    ostr.writeShort(decodeClientId(uid));
    ostr.writeInt(decodeSequence(uid));
  }

  public static void longObjectUIDToStream(Long uid, DataOutputStream ostr)
  throws IOException
  {
    if (uid==null)
    {
      ostr.writeInt(0);
      ostr.writeInt(0);
      return;
    }

    // decodeClientId yields 0 to 16383, so the high bit is never set on write and readers take the
    // mapped path.
    ostr.writeInt(decodeClientId(uid));
    ostr.writeInt(decodeSequence(uid));
  }

  public static boolean isMyNode(WBNode node)
  {
    // Treats client id 0, equal to LOCAL_SEED, as this station's.
    return decodeClientId(node.getObjectID())==0;
  }

  /**
   * Calculates the jenkins hash for a long value as a 4 byte integer
   * @param uid
   * @return the hash value
   */
  public static int objectUIDHash(Long uid)
  {
    long hash, i, value;
    hash = 0;
    // uid must not be null; unboxing throws otherwise.
    value = uid;
    for(i = 0; i < 8; ++i)
    {
        // Bytes are taken low byte first and sign-extended; sums run in 64 bits and only the low
        // 32 are returned. Changing either alters every hash.
        byte key = (byte)(value & 0xFF);
        value >>>= 8;
        hash += key;
        hash += (hash << 10);
        hash ^= (hash >> 6);
    }
    hash += (hash << 3);
    hash ^= (hash >> 11);
    hash += (hash << 15);
    return (int) (hash & 0xFFFFFFFF);
  }


}
