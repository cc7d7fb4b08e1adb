package com.dormelio.groupware.quiz;

import com.dormelio.jinx.ClientList;

import java.io.DataOutputStream;

/**
 * The base of the quiz failures. A failure carries the reason code of the
 * quiz protocol ({@link QuizProtocol#FAIL} and above), the request that failed
 * and the ID of the quiz it was made for; the networked kinds write themselves
 * to a channel with {@link #encode}.
 */
public abstract class QuizException extends Exception
{
	/** Reason code of the failure, one of the QuizProtocol FAIL codes. */
	protected byte          reason      = QuizProtocol.FAIL;

	/** The command that failed. */
	protected byte          request     = QuizProtocol.CMD_NONE;

	/** ID of the quiz the failed request was for. */
	protected long          id          = 0L;

	/** Participants, used to name the client a failure refers to. */
	protected ClientList    clients     = null;

	protected QuizException( )  {

		super();

  }

	/**
	 * Sets the participant list used to name clients in the message.
	 */
	public void setClientList(
		ClientList  clients)  {

		this.clients = clients;

  }

	public byte getReason( )  {  return( this.reason );  }

	public byte getRequest( )  {  return( this.request );  }

	public void setRequest(
		byte    request)  {

		this.request = request;

  }

	public long getID( )  {  return( this.id );  }

	public void setID(
		long    id)  {

		this.id = id;

  }

	/**
	 * Writes the failure's fields; the reason travels as the message's command.
	 */
	public abstract void encode(
		DataOutputStream    str,
		boolean             close);
}
