package com.dormelio.groupware.quiz;

import java.util.EventObject;

/**
 * A change to a {@link QuizLib}: action 1 a quiz added, 2 removed, 3 modified.
 */
public class QuizLibEvent extends EventObject  {

	public static final byte    ADDED       = 1;
	public static final byte    REMOVED     = 2;
	public static final byte    MODIFIED    = 3;

	private byte    action;
	private Quiz    quiz;

	public QuizLibEvent(
		QuizLib source,
		byte    action,
		Quiz    quiz)  {

		super( source );

		this.action = action;
		this.quiz   = quiz;

  }

	public byte getAction( )  {  return( this.action );  }

	/** The quiz concerned. */
	public Quiz getQuiz( )  {  return( this.quiz );  }
}
