package com.dormelio.groupware.quiz;

import java.util.EventObject;

/**
 * A change to a quiz or one of its parts.
 * <P>
 * Actions: 1 responses (or the user they are shown for) changed, 2 statistics
 * changed, 3 structure changed (a question added, removed or moved; the
 * sub-action is 1 added, 2 removed, 0 moved or renumbered).
 */
public class QuizEvent extends EventObject  {

	private byte    action;
	private byte    subAction;
	private short   question;
	private short   answer;

	public QuizEvent(
		Object  source,
		byte    action,
		byte    subAction,
		short   question,
		short   answer)  {

		super( source );

		this.action     = action;
		this.subAction  = subAction;
		this.question   = question;
		this.answer     = answer;

  }

	public byte getAction( )  {  return( this.action );  }

	public byte getSubAction( )  {  return( this.subAction );  }

	/** Index of the question concerned, or -1 for the whole quiz. */
	public short getQuestion( )  {  return( this.question );  }

	/** Index of the answer concerned, or -1 for the whole question. */
	public short getAnswer( )  {  return( this.answer );  }

	public String toString( )  {

		return( "QuizEvent[action=" + action + ", sub=" + subAction +
				", question=" + question + ", answer=" + answer + "]" );

  }
}
