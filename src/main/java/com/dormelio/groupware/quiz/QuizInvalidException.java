/*
 * Carries a quiz validation failure as a message key plus argument, tagged with the FAIL_INVALID
 * reason, and can travel over a data stream. The stream constructor reads the request byte, id,
 * key and argument in the same order encode writes them.
 */
package com.dormelio.groupware.quiz;

import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Thrown when an invalid quiz is detected
 */
public class QuizInvalidException extends QuizException  {

	private static I18n i18n    = I18n.create(QuizInvalidException.class);
	private String msg;
	private String arg;

	public QuizInvalidException(
		String          msg,
		String          arg)  {

		// Nulls become empty strings so encode always has a string for writeUTF, which rejects
		// null.
		this.msg        = (msg == null? "" : msg);
		this.arg        = (arg == null? "" : arg);
		reason=QuizProtocol.FAIL_INVALID;

  }

	public QuizInvalidException(
		byte            cmd,
		DataInputStream str,
		boolean         close)
		throws IOException  {

		reason=cmd;

		// This read order must stay in step with the write order in encode.
		this.request    = str.readByte();
		this.id         = str.readLong();
		this.msg        = str.readUTF();
		this.arg        = str.readUTF();

		if( close )  {  str.close();  }

  }

	public void encode(
		DataOutputStream str,
		boolean                close  )  {

		try  {
			str.writeByte( this.request );
			str.writeLong( this.id );
			str.writeUTF( this.msg );
			str.writeUTF( this.arg );

			if( close )  {  str.close();  }

    }
		catch( IOException ex )  {
			LogSupport.exception( this, "encode", ex, true );

    }

  }

	public String getMessage( )  {
		return( toString() );

  }

	public String toString( )  {
		// The key selects the localized text, e.g. "noQuestions" looks up
		// "QuizInvalidException.noQuestions", with the argument filled in.
		return( i18n.getStringLegacy(
			"QuizInvalidException." + this.msg, this.arg ) );

  }
}
