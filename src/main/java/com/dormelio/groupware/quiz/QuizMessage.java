package com.dormelio.groupware.quiz;

import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.util.log.LogSupport;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The data of one message on the quiz channel.
 * <P>
 * A failure (command {@link QuizProtocol#FAIL} and above) carries only its
 *   {@link QuizException}. Any other message starts with a mask of the fields
 *   it holds, followed by those fields in mask order:
 * <PRE>
 *      1 quiz ID                  64 date the quiz was given
 *      2 request answered        128 one participant's responses
 *      4 quiz (title, questions) 256 time limit and time left
 *      8 marking guide           512 description
 *     16 participants' responses 1024 file URL
 *     32 statistics
 * </PRE>
 * The sender's mask chooses among the fields set; a field that is not set
 *   (or a quiz part the quiz lacks) is left out and its bit cleared.
 */
public class QuizMessage  {

	public static final short   ID          =    1;
	public static final short   REQUEST     =    2;
	public static final short   QUIZ        =    4;
	public static final short   GUIDE       =    8;
	public static final short   RESPONSES   =   16;
	public static final short   STATS       =   32;
	public static final short   DATE        =   64;
	public static final short   RESPONSE    =  128;
	public static final short   TIME        =  256;
	public static final short   DESC        =  512;
	public static final short   FILE        = 1024;

	private        byte              command         = QuizProtocol.CMD_NONE;
	private        long              id              = 0L;
	private        boolean           hasID           = false;
	private        byte              request         = QuizProtocol.CMD_NONE;
	private        boolean           hasRequest      = false;
	private        Quiz              quiz            = null;
	private        Responses         response        = null;
	private        long              timeLimit       = -1L;
	private        long              timeLeft        = -1L;
	private        String            desc            = null;
	private        String            fileURL         = null;
	private        QuizException     exception       = null;


	/* ***** [ Constructor ] **************************************************** */
	/**
	 * QuizMessage
	 *
	 * An empty message to fill in and send.
	 */
	public QuizMessage( )  {

  }


	/* ***** [ Constructor ] **************************************************** */
	/**
	 * QuizMessage
	 *
	 * The message an event carries.
	 */
	public QuizMessage(
		ChannelDataEvent e)  {

		this( e.getCommand(), e.read() );

  }


	/* ***** [ Constructor ] **************************************************** */
	/**
	 * QuizMessage
	 *
	 * Reads the message of the given command from the stream. A message that
	 *   cannot be read is logged and keeps the fields read so far.
	 */
	public QuizMessage(
		byte            cmd,
		DataInputStream str)  {

		this.command = cmd;

		try  {
			if( isFailure( cmd ) )  {
				if( cmd == QuizProtocol.FAIL_INVALID )  {
					this.exception = new QuizInvalidException( cmd, str, false );

        }
				else  {
					this.exception = new QuizRequestException( cmd, str, false );

        }

				this.id         = this.exception.getID();
				this.hasID      = true;
				this.request    = this.exception.getRequest();
				this.hasRequest = true;
				return;

      }

			short mask      = str.readShort();

			if( (mask & ID) != 0 )  {  setID( str.readLong() );  }
			if( (mask & REQUEST) != 0 )  {  setRequest( str.readByte() );  }
			if( (mask & QUIZ) != 0 )  {
				this.quiz = new Quiz( str, (mask & GUIDE) != 0, (mask & RESPONSES) != 0,
									  (mask & STATS) != 0, (mask & DATE) != 0 );

      }

			if( (mask & RESPONSE) != 0 )  {  this.response = new Responses( str );  }
			if( (mask & TIME) != 0 )  {
				this.timeLimit  = str.readLong();
				this.timeLeft   = str.readLong();

      }

			if( (mask & DESC) != 0 )  {  this.desc = str.readUTF();  }
			if( (mask & FILE) != 0 )  {  this.fileURL = str.readUTF();  }

    }
		catch( IOException ex )  {
			LogSupport.exception( this, "QuizMessage", ex, true );

    }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * encode
	 *
	 * Writes the fields that are set and chosen by mask to the event.
	 *
	 * @return false if the message could not be written
	 */
	public boolean encode(
		ChannelDataEvent e,
		short           mask)  {

		DataOutputStream str = e.write();

		try  {
			if( isFailure( e.getCommand() ) )  {
				if( this.exception == null )  {  return( false );  }

				this.exception.encode( str, false );
				str.flush();
				return( true );

      }

			short have      = 0;
			if( hasID )  {  have |= ID;  }
			if( hasRequest )  {  have |= REQUEST;  }
			if( quiz != null )  {
				have |= (QUIZ | RESPONSES);
				if( quiz.hasMarkingGuide() )  {  have |= GUIDE;  }
				if( quiz.hasStats() )  {  have |= STATS;  }
				if( quiz.hasDateGiven() )  {  have |= DATE;  }

      }

			if( response != null )  {  have |= RESPONSE;  }
			if( timeLimit > 0 )  {  have |= TIME;  }
			if( desc != null )  {  have |= DESC;  }
			if( fileURL != null )  {  have |= FILE;  }

			mask &= have;
			// Quiz parts go only with the quiz itself.
			if( (mask & QUIZ) == 0 )  {  mask &= ~(GUIDE | RESPONSES | STATS | DATE);  }

			str.writeShort( mask );

			if( (mask & ID) != 0 )  {  str.writeLong( this.id );  }
			if( (mask & REQUEST) != 0 )  {  str.writeByte( this.request );  }
			if( (mask & QUIZ) != 0 )  {
				quiz.encode( str, (mask & GUIDE) != 0, (mask & RESPONSES) != 0,
							 (mask & STATS) != 0, (mask & DATE) != 0 );

      }

			if( (mask & RESPONSE) != 0 )  {  this.response.encode( str );  }
			if( (mask & TIME) != 0 )  {
				str.writeLong( this.timeLimit );
				str.writeLong( this.timeLeft );

      }

			if( (mask & DESC) != 0 )  {  str.writeUTF( this.desc );  }
			if( (mask & FILE) != 0 )  {  str.writeUTF( this.fileURL );  }

			str.flush();
			return( true );

    }
		catch( IOException ex )  {
			LogSupport.exception( this, "encode", ex, true );
			return( false );

    }

  }


	private static boolean isFailure(
		byte            cmd)  {

		return( (cmd >= QuizProtocol.FAIL) && (cmd <= QuizProtocol.FAIL_INVALID) );

  }


	public long getID( )  {  return( this.id );  }

	public void setID(
		long            id)  {

		this.id     = id;
		this.hasID  = true;

  }

	/** The command this message answers (in an OK reply). */
	public byte getRequest( )  {  return( this.request );  }

	public void setRequest(
		byte            request)  {

		this.request    = request;
		this.hasRequest = true;

  }

	public Quiz getQuiz( )  {  return( this.quiz );  }

	/**
	 * Sets the quiz, its ID and, unless set, the description (the quiz title).
	 */
	public void setQuiz(
		Quiz            q)  {

		this.quiz = q;
		setID( q.getID() );
		if( this.desc == null )  {  this.desc = q.getText();  }

  }

	/** One participant's responses. */
	public Responses getResponse( )  {  return( this.response );  }

	public void setResponse(
		Responses       resp)  {

		this.response = resp;

  }

	/** Sets the time limit in milliseconds; the whole of it is left. */
	public void setTimeLimit(
		long            limit)  {

		this.timeLimit  = limit;
		this.timeLeft   = limit;

  }

	public boolean hasTimeLimit( )  {  return( this.timeLimit > 0 );  }

	public long getTimeLimit( )  {  return( this.timeLimit );  }

	public long getTimeLeft( )  {  return( this.timeLeft );  }

	/** The description, the quiz title by default. */
	public String getDesc( )  {  return( this.desc == null ? "" : this.desc );  }

	public String getFileURL( )  {  return( this.fileURL );  }

	public void setFileURL(
		String          url)  {

		this.fileURL = url;

  }

	/** The failure a FAIL message carries, or null. */
	public QuizException getException( )  {  return( this.exception );  }

	public String toString( )  {

		if( this.exception != null )  {  return( this.exception.toString() );  }

		StringBuffer buf = new StringBuffer();
		buf.append( "id=" ).append( this.id );
		if( hasRequest )  {  buf.append( ", request=" ).append( this.request );  }
		if( quiz != null )  {  buf.append( ", quiz='" ).append( quiz.getText() ).append( "'" );  }
		if( response != null )  {  buf.append( ", responses of " ).append( response.getResponseOwner() );  }
		if( timeLimit > 0 )  {  buf.append( ", time " ).append( timeLeft ).append( "/" ).append( timeLimit );  }
		if( fileURL != null )  {  buf.append( ", file=" ).append( fileURL );  }
		return( buf.toString() );

  }
}
