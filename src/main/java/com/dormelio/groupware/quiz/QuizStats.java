package com.dormelio.groupware.quiz;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;

/**
 * Counts of the responses to a quiz: how many participants responded, how
 * many responded to each question, and how many chose each answer (for a
 * short answer question, its one answer counts every typed response).
 */
public class QuizStats  {

	private        short             total           = 0;
	private        short[]           questionCounts  = new short[0];
	private        short[][]         answerCounts    = new short[0][];


	/* ***** [ Constructor ] **************************************************** */
	/**
	 * QuizStats
	 *
	 * Counts the responses the quiz holds now.
	 */
	public QuizStats(
		Quiz            quiz)  {

		short nQuestions    = quiz.getQuestionCount();
		questionCounts      = new short[nQuestions];
		answerCounts        = new short[nQuestions][];
		for( short i=0;  i < nQuestions;  i++ )  {
			answerCounts[i] = new short[quiz.getQuestion( i ).getAnswerCount()];

    }

		Iterator ptrav      = quiz.participantIterator();
		while( ptrav.hasNext() )  {
			Responses resp = quiz.getResponsesFor( (String)ptrav.next() );
			if( resp == null )  {  continue;  }

			total++;
			for( short i=0;  i < nQuestions;  i++ )  {
				Response r = resp.getResponse( i );
				if( r == null )  {  continue;  }

				questionCounts[i]++;

				short a = (r.hasSelection() ? r.getSelection() : (short)0);
				if( (a >= 0) && (a < answerCounts[i].length) )  {  answerCounts[i][a]++;  }

      }

    }

  }


	/* ***** [ Constructor ] **************************************************** */
	/**
	 * QuizStats
	 *
	 * Reads what encode writes.
	 */
	public QuizStats(
		DataInputStream str)  throws IOException  {

		this.total          = str.readShort();

		short nQuestions    = str.readShort();
		if( nQuestions < 0 )  {
			throw( new IOException( "Invalid question count: " + nQuestions ) );

    }

		questionCounts      = new short[nQuestions];
		answerCounts        = new short[nQuestions][];
		for( short i=0;  i < nQuestions;  i++ )  {
			questionCounts[i] = str.readShort();

			short nAnswers  = str.readShort();
			if( nAnswers < 0 )  {
				throw( new IOException( "Invalid answer count: " + nAnswers ) );

      }

			answerCounts[i] = new short[nAnswers];
			for( short a=0;  a < nAnswers;  a++ )  {  answerCounts[i][a] = str.readShort();  }

    }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * encode
	 *
	 */
	public void encode(
		DataOutputStream str)  throws IOException  {

		str.writeShort( this.total );
		str.writeShort( questionCounts.length );
		for( int i=0;  i < questionCounts.length;  i++ )  {
			str.writeShort( questionCounts[i] );
			str.writeShort( answerCounts[i].length );
			for( int a=0;  a < answerCounts[i].length;  a++ )  {  str.writeShort( answerCounts[i][a] );  }

    }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getTotal
	 *
	 * The number of participants who responded.
	 */
	public short getTotal( )  {  return( this.total );  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getCount
	 *
	 * The number of responses to a question; 0 for an unknown question.
	 */
	public short getCount(
		short           question)  {

		if( (question < 0) || (question >= questionCounts.length) )  {  return( (short)0 );  }
		return( questionCounts[question] );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getCount
	 *
	 * The number of participants who chose an answer; 0 for an unknown one.
	 */
	public short getCount(
		short           question,
		short           answer)  {

		if( (question < 0) || (question >= answerCounts.length) ||
				(answer < 0) || (answer >= answerCounts[question].length) )  {
			return( (short)0 );

    }

		return( answerCounts[question][answer] );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * toString
	 *
	 */
	public String toString(
		String          prefix)  {

		StringBuffer buf = new StringBuffer();

		buf.append( prefix );
		buf.append( "Responded: " );
		buf.append( this.total );
		buf.append( "\n" );

		for( int i=0;  i < questionCounts.length;  i++ )  {
			buf.append( prefix );
			buf.append( "    " );
			buf.append( i );
			buf.append( ": " );
			buf.append( questionCounts[i] );
			buf.append( " [" );
			for( int a=0;  a < answerCounts[i].length;  a++ )  {
				if( a > 0 )  {  buf.append( ", " );  }
				buf.append( answerCounts[i][a] );

      }

			buf.append( "]\n" );

    }

		return( buf.toString() );

  }
}
