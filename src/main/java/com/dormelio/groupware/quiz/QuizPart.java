package com.dormelio.groupware.quiz;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The common part of a {@link Quiz}, its {@link Question}s and their
 * {@link Answer}s: a text, the part it belongs to, and the listeners told of
 * its changes.
 */
public abstract class QuizPart  implements    Cloneable  {

	private        String            text            = "";
	private        QuizPart          parent          = null;
	private        ArrayList         listeners       = new ArrayList();


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getText
	 *
	 */
	public String getText( )  {  return( this.text );  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * setText
	 *
	 */
	public void setText(
		String          text)  {

		this.text = (text == null ? "" : text);

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getParent
	 *
	 * The part that holds this one, or null if it stands alone.
	 */
	public QuizPart getParent( )  {  return( this.parent );  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * setParent
	 *
	 */
	public void setParent(
		QuizPart        parent)  {

		this.parent = parent;

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * addQuizListener
	 *
	 */
	public synchronized void addQuizListener(
		QuizListener    l)  {

		if( !listeners.contains( l ) )  {  listeners.add( l );  }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * removeQuizListener
	 *
	 */
	public synchronized void removeQuizListener(
		QuizListener    l)  {

		listeners.remove( l );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * fireQuizChange
	 *
	 */
	protected void fireQuizChange(
		byte            action)  {

		fireQuizChange( action, (byte)0, (short)-1, (short)-1 );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * fireQuizChange
	 *
	 */
	protected void fireQuizChange(
		byte            action,
		short           question)  {

		fireQuizChange( action, (byte)0, question, (short)-1 );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * fireQuizChange
	 *
	 */
	protected void fireQuizChange(
		byte            action,
		byte            subAction,
		short           question,
		short           answer)  {

		fireQuizChange( new QuizEvent( this, action, subAction, question, answer ) );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * fireQuizChange
	 *
	 * Tells every listener, on a copy of the list so that a listener may
	 *   remove itself.
	 */
	protected void fireQuizChange(
		QuizEvent       e)  {

		Object[] ls;
		synchronized( this )  {  ls = listeners.toArray();  }

		for( int i=0;  i < ls.length;  i++ )  {
			((QuizListener)ls[i]).onQuizChange( e );

    }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * clone
	 *
	 * The copy has no parent and no listeners.
	 */
	public Object clone( )  {

		try  {
			QuizPart other      = (QuizPart)super.clone();
			other.parent        = null;
			other.listeners     = new ArrayList();
			return( other );

    }
		catch( CloneNotSupportedException ex )  {
			throw( new InternalError( ex.toString() ) );

    }

  }
}
