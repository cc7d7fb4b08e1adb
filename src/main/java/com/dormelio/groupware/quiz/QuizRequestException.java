package com.dormelio.groupware.quiz;

import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.ClientInfo;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An exception that occurred during an attempted change to quiz state.
 */
public class QuizRequestException
    extends QuizException
{
  /** Internationalized string resources */
  private static I18n i18n = I18n.create(QuizRequestException.class);

  /**
   * Extra value passed by the message-only constructors. It is stored only when the reason is 97
   * or 101.
   */
  private static final short NONE = -32767;

  // -32767 marks "no client"
  private short who = -32767;
  private short state = 0;
  private String message = "";

  /**
   * Create a QuizRequestException with just a reason code.
   *
   * @param reason the reason code for this error
   */
  public QuizRequestException(byte reason)
  {
    // Passing -32767 as extra keeps the "no client" marker even if the reason is 97.
    this(reason, 0L, (short) -32767);
  }

  /**
   * Create a QuizRequestException with a reason code and a requestId.
   *
   * @param reason    the reason code for this error
   * @param requestId the request id that caused the error
   */
  public QuizRequestException(byte reason, long requestId)
  {
    this(reason, requestId, (short) -32767);
  }

  /**
   * Create a QuizRequestException with a reason code, requestId, and extra
   * information that varies depending on the reason code.  For the locked
   * reason (97), the additional information should be a client address. For
   * the invalid state reason (101), the additional information should be a
   * quiz state.
   *
   * @param reason    the reason code for this error
   * @param requestId the request id that caused the error
   * @param extra     the additional information for the reason
   */
  public QuizRequestException(byte reason, long requestId, short extra)
  {
    this(reason, requestId, extra, null);
  }

  public QuizRequestException(byte reason, String message)
  {
    this(reason, 0L, NONE, message);
  }

  public QuizRequestException(byte reason, long requestId, String message)
  {
    this(reason, requestId, NONE, message);
  }

  /**
   * Create a QuizRequestException with a reason code, requestId, and extra
   * information that varies depending on the reason code.  For the locked
   * reason (97), the additional information should be a client address. For
   * the invalid state reason (101), the additional information should be a
   * quiz state.
   *
   * @param reason    the reason code for this error
   * @param requestId the request id that caused the error
   * @param extra     the additional information for the reason
   */
  public QuizRequestException(byte reason, long requestId,
                              short extra, String message)
  {
    super();

    this.reason = reason;
    this.id = requestId;
    // A null message is stored as empty text, so encode's writeUTF always gets a string.
    this.message = (message == null) ? "" : message;

    // The extra value lands in exactly one field, chosen by the reason. For any other reason it is
    // dropped.
    if (reason == 97)
      who = extra;
    else if (reason == 101)
      state = extra;
  }

  /**
   * Construct a QuizRequestException from the data in an event.
   *
   * @param evt the event to decode
   *
   * @throws java.io.IOException if the event data can't be decoded
   */
  public QuizRequestException(ChannelDataEvent evt)
      throws IOException
  {
    // Reads the event's data and closes the stream afterwards.
    this(evt.getCommand(), evt.read(), true);
  }

  /**
   * Construct a QuizRequestException from the data in a stream.
   *
   * @param in the stream to decode
   *
   * @throws java.io.IOException if the data can't be decoded
   */
  public QuizRequestException(byte cmd, DataInputStream in, boolean close)
      throws IOException
  {
    // The reason is taken from the command byte, not the stream. The read order must match encode:
    // request byte, id, message, then a short only for reasons 97 and 101.
    reason = cmd;
    request = in.readByte();
    id = in.readLong();
    message = in.readUTF();

    if (reason == 97)
      who = in.readShort();
    else if (reason == 101)
      state = in.readShort();

    if (close)
      in.close();
  }

  @Override
  public void encode(DataOutputStream out, boolean close)
  {
    try
    {
      // The reason is not written here; the receiver takes it from the command byte.
      out.writeByte(request);
      out.writeLong(id);
      out.writeUTF(message);

      if (reason == 97)
        out.writeShort(who);
      else if (reason == 101)
        out.writeShort(state);

      if (close)
        out.close();
    }
    catch (IOException ex)
    {
      // Write failures are logged and not passed on to the caller.
      LogSupport.exception(this, "encode", ex, true);
    }
  }

  /**
   * Return the address associated with the error. This method is only useful
   * for the locked reason.
   *
   * @return the address of the client responsible
   */
  public short getAddress()
  {
    return who;
  }

  /**
   * Return the name associated with the error. This method is only useful for
   * the locked reason.
   *
   * @return the name of the client responsible
   */
  public String getName()
  {
    // The no-client marker gives the localized "nobody" text before any lookup.
    if (who == -32767)
      return i18n.getStringLegacy("QuizRequestException.nobody");

    // Without a client table the address is returned as plain digits, e.g. "12".
    if (clients == null)
      return Short.toString(who);

    ClientInfo ci = clients.get(who);

    // An unknown address gives the not-found text followed by the address, e.g. "...(12)".
    if (ci == null)
      return i18n.getString(
          StringsProperties.QUIZREQUESTEXCEPTION_NOTFOUND )
          + "(" + who + ")";

    return ci.getDisplayName();
  }

  /**
   * Return the quiz state associated with the error. This method is only useful
   * for the invalid state reason.
   *
   * @return the state associated with the error
   */
  public short getState()
  {
    return state;
  }

  /**
   * Return a textual name for the quiz state associated with the error. This
   * method is only useful for the invalid state reason.
   *
   * @return the name of the state associated with the error
   *
   * @see #getState()
   */
  public String getStateName()
  {
    // These names are fixed English text. Values outside 0 to 5 give e.g. "Unknown state 7".
    switch (state)
    {
    case 0:
      return "Idle";
    case 1:
      return "Setup";
    case 2:
      return "Testing";
    case 3:
      return "Cleanup";
    case 4:
      return "Done";
    case 5:
      return "Review";
    default:
      return "Unknown state "+state;
    }
  }

  @Override
  public String getMessage()
  {
    return toString();
  }

  @Override
  public String toString()
  {
    String msg = "";

    // Reasons 98 and 100 share the no-access text. Any unlisted reason leaves msg empty.
    switch (reason)
    {
    case 98:
        msg = i18n.getString(
                StringsProperties.QUIZREQUESTEXCEPTION_NOACCESS);
      break;
    case 97:
        msg = i18n.getString(
            StringsProperties.QUIZREQUESTEXCEPTION_LOCKED, getName());
      break;
    case 101:
        msg = i18n.getString(
                StringsProperties.QUIZREQUESTEXCEPTION_INVALIDSTATE,
                getStateName());
      break;
    case 102:
        msg = i18n.getString(
                StringsProperties.QUIZREQUESTEXCEPTION_NOSTUDENTS);
      break;
    case 100:
        msg = i18n.getString(
                StringsProperties.QUIZREQUESTEXCEPTION_NOACCESS);
      break;
    case 99:
        msg = i18n.getString(
                StringsProperties.QUIZREQUESTEXCEPTION_NOTFOUND);
      break;
    }

    // The stored message is appended. The indented line break is added only when both parts are
    // present.
    String extra = message;

    if (extra != null && !extra.equals(""))
    {
      if (!msg.equals(""))
        msg += "\n  ";

      msg += extra;
    }

    return msg;
  }
}
