package com.dormelio.lm;

import com.dormelio.util.I18nText;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The base class for license manager runtime exceptions.
 */
public class LMException
  extends Exception
{
  /**
   * Each code goes out as a single byte and must stay unique, since read picks the subclass by it.
   */
  public static final byte OK = 0;

  public static final byte FAIL_SERVER_UNAVAILABLE = 17;
  public static final byte FAIL_TIMEOUT = 18;
  public static final byte FAIL_SERVER_ERROR = 19;
  public static final byte FAIL_INVALID_LICENSE = 20;
  public static final byte FAIL_MESSAGE_SIZE = 21;
  public static final byte FAIL_INTERRUPTED = 22;

  public static final byte FAIL_INVALID_MODE = 33;
  public static final byte FAIL_AUTH_FAILED = 34;

  public static final byte FAIL_LICENSE_LIMIT = 49;
  public static final byte FAIL_PARTITION_LIMIT = 50;
  public static final byte FAIL_LICENSE_EXPIRED = 51;

  public static final byte FAIL_UNKNOWN_TARGET = 65;
  public static final byte FAIL_UNKNOWN_PARTITION = 66;
  public static final byte FAIL_DUP_PARTITION = 67;
  public static final byte FAIL_INVALID_LIMITS = 68;
  public static final byte FAIL_NOT_FOUND = 69;

  public static final byte FAIL_PARTITION_IN_USE = 81;
  public static final byte FAIL_OVERCOMMIT = 82;

  /**
   * Shared instance with reason OK, empty argument and zero limit; read never returns it, because
   * an OK reason decodes to null.
   */
  public static final LMException NONE = new LMException();


  /**
   * Subclasses build their localized messages through this table.
   */
  protected static I18nText i18n = new I18nText(LMException.class);

  /**
   * The reason for failure result.
   *
   * @serial
   */
  private byte reason = OK;

  /**
   * A reason-dependent argument.
   *
   * @serial
   */
  private String arg = "";

  /**
   * A reason-dependent limit parameter.
   *
   * @serial
   */
  private long limit = 0;

  /**
   * Create a new <code>LMException</code> exception signaling a successful
   * result.
   */
  private LMException()
  {
  }

  /**
   * Create a new <code>LMException</code> exception with the specified reason
   * code, argument, and limit.
   *
   * @param reason the exception reason code
   * @param arg a reason-dependent argument
   * @param limit a reason-dependent limit parameter
   */
  protected LMException(final byte reason, final String arg,
    final long limit)
  {
    this.reason = reason;
    // Null becomes an empty string because writeUTF cannot encode null; getArg therefore never
    // returns null.
    this.arg = (arg != null) ? arg : "";
    this.limit = limit;
  }

  /**
   * Return the exception reason code.
   *
   * @return the exception reason code
   */
  public byte getReason()
  {
    return reason;
  }

  /**
   * Return the exception argument.
   *
   * @return the exception argument
   */
  public String getArg()
  {
    return arg;
  }

  /**
   * Return the exception limit parameter.
   *
   * @return the exception limit parameter
   */
  public long getLimit()
  {
    return limit;
  }

  /**
   * Return the limit parameter as an <code>Integer</code>.
   *
   * @return the limit parameter as an <code>Integer</code>
   */
  protected Integer getIntLimit()
  {
    // Narrows to int, so a limit outside int range loses its high bits: 2^32 + 5 becomes 5.
    return new Integer((int) limit);
  }

  /**
   * Write this exception to the indicated output stream.
   *
   * @param ostr the output stream to write to
   *
   * @exception IOException if an error occurs while writing to the output stream
   */
  public void write(final DataOutputStream ostr)
    throws IOException
  {
    // Field order must match read and getEncodedLength: one reason byte, the UTF argument, then an
    // eight-byte limit.
    ostr.writeByte(reason);
    ostr.writeUTF(arg);
    ostr.writeLong(limit);
  }

  /**
   * Return the encoded length in bytes of this reply exception.
   *
   * @return the encoded length in bytes of this reply exception
   */
  public int getEncodedLength()
  {
    // One byte for the reason, the encoded argument, and eight bytes for the limit, in the layout
    // write produces.
    return 1 + LMIO.UTFLength(arg) + 8;
  }

  /**
   * Create and return a license reply exception from the given input stream.
   *
   * @param istr the input stream to read from
   *
   * @exception IOException if an error occurs while reading from the input
   *    stream
   */
  public static LMException read(final DataInputStream istr)
    throws IOException
  {
    // All three fields are read before dispatch, so the whole record is consumed whatever the
    // reason.
    final byte t = istr.readByte();
    final String s = istr.readUTF();
    final long l = istr.readLong();

    switch (t)
    {
    case (OK):
      // Success maps to null rather than NONE, so callers test the result for null.
      return null;

    case (FAIL_SERVER_UNAVAILABLE):
      // The limit field holds a port, mode byte or count depending on the reason, hence the
      // narrowing casts.
      return new LMUnavailableException(s, (int) l);

    case (FAIL_TIMEOUT):
      // Timeout, message size and interrupted replies drop the received argument and limit.
      return new LMTimeoutException();

    case (FAIL_SERVER_ERROR):
      return new LMServerException(s);

    case (FAIL_INVALID_LICENSE):
      return new LMLicenseException(s);

    case (FAIL_MESSAGE_SIZE):
      return new LMMessageSizeException();

    case (FAIL_INTERRUPTED):
      return new LMInterruptedException();

    case (FAIL_INVALID_MODE):
      return new LMModeException(s, (byte) l);

    case (FAIL_AUTH_FAILED):
      return new LMAuthException(s);

    case (FAIL_LICENSE_LIMIT):
      return new LMLimitException((int) l);

    case (FAIL_PARTITION_LIMIT):
      return new LMLimitException(s, (int) l);

    case (FAIL_LICENSE_EXPIRED):
      // Expiry keeps the full long, because the limit here is a timestamp in milliseconds.
      return new LMExpiredException(s, l);

    case (FAIL_UNKNOWN_TARGET):
      return new LMTargetNameException(s);

    case (FAIL_UNKNOWN_PARTITION):
      return new LMPartitionNameException(s);

    case (FAIL_DUP_PARTITION):
      return new LMDupPartitionException(s);

    case (FAIL_INVALID_LIMITS):
      return new LMInvalidLimitException(s, (int) l);

    default:
      // Codes with no case, such as FAIL_NOT_FOUND, FAIL_PARTITION_IN_USE and FAIL_OVERCOMMIT,
      // decode to a plain LMException that keeps all three fields.
      return new LMException(t, s, l);
    }
  }
}
