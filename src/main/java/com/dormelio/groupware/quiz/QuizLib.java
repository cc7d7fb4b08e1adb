package com.dormelio.groupware.quiz;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A library of quizzes by ID. A quiz is changed by first acquiring it for a
 * client address (-32767 stands for this client alone, 0 for the server) and
 * then updating it, which releases it again.
 * <P>
 * The library hands out IDs counting away from zero from the first ID it is
 * given: a library made with -1 (this client's own) gives -1, -2, ..., one
 * made with 1 gives 1, 2, ...
 */
public class QuizLib  {

	private        long              nextID;
	private        long              step;
	/** ID (Long) to Quiz, in the order the quizzes were added. */
	private        LinkedHashMap     quizzes         = new LinkedHashMap();
	/** ID (Long) to the address (Short) of the client holding the quiz. */
	private        HashMap           locks           = new HashMap();
	private        ArrayList         listeners       = new ArrayList();


	/* ***** [ Constructor ] **************************************************** */
	/**
	 * QuizLib
	 *
	 */
	public QuizLib(
		long            firstID)  {

		this.nextID = (firstID == 0L ? 1L : firstID);
		this.step   = (this.nextID < 0L ? -1L : 1L);

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getNextID
	 *
	 * Hands out the next unused ID.
	 */
	public synchronized long getNextID( )  {

		while( quizzes.containsKey( Long.valueOf( nextID ) ) )  {  nextID += step;  }

		long id = nextID;
		nextID += step;
		return( id );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * add
	 *
	 * Adds a quiz under the next ID, which the quiz takes.
	 */
	public void add(
		Quiz            q)  {

		add( q, getNextID() );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * add
	 *
	 * Adds a quiz under the given ID, which the quiz takes. A quiz already
	 *   under that ID is replaced.
	 */
	public void add(
		Quiz            q,
		long            id)  {

		Object old;
		synchronized( this )  {
			q.setID( id );
			old = quizzes.put( Long.valueOf( id ), q );

    }

		fireLibraryChanged( (old == null ? QuizLibEvent.ADDED : QuizLibEvent.MODIFIED), q );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * get
	 *
	 */
	public synchronized Quiz get(
		long            id)  throws QuizException  {

		Quiz q = (Quiz)quizzes.get( Long.valueOf( id ) );
		if( q == null )  {
			throw( new QuizRequestException( QuizProtocol.FAIL_NOT_FOUND, id ) );

    }

		return( q );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * acquire
	 *
	 * Locks a quiz for the client at address who. A client may acquire a quiz
	 *   it already holds.
	 */
	public synchronized void acquire(
		long            id,
		short           who)  throws QuizException  {

		get( id );
		checkLock( id, who, false );
		locks.put( Long.valueOf( id ), Short.valueOf( who ) );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * update
	 *
	 * Replaces the quiz under id, which the client at address who must hold,
	 *   and releases it.
	 */
	public void update(
		long            id,
		short           who,
		Quiz            q)  throws QuizException  {

		synchronized( this )  {
			get( id );
			checkLock( id, who, true );

			q.setID( id );
			quizzes.put( Long.valueOf( id ), q );
			locks.remove( Long.valueOf( id ) );

    }

		fireLibraryChanged( QuizLibEvent.MODIFIED, q );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * remove
	 *
	 * Removes the quiz under id, unless another client holds it.
	 */
	public void remove(
		long            id,
		short           who)  throws QuizException  {

		Quiz q;
		synchronized( this )  {
			q = get( id );
			checkLock( id, who, false );

			quizzes.remove( Long.valueOf( id ) );
			locks.remove( Long.valueOf( id ) );

    }

		fireLibraryChanged( QuizLibEvent.REMOVED, q );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * changeID
	 *
	 * Moves the quiz under oldID to newID; the quiz takes the new ID.
	 */
	public synchronized void changeID(
		long            oldID,
		long            newID)  throws QuizException  {

		Quiz q = get( oldID );

		quizzes.remove( Long.valueOf( oldID ) );
		q.setID( newID );
		quizzes.put( Long.valueOf( newID ), q );

		Object lock = locks.remove( Long.valueOf( oldID ) );
		if( lock != null )  {  locks.put( Long.valueOf( newID ), lock );  }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * clear
	 *
	 * Removes every quiz; each removal is reported.
	 */
	public void clear( )  {

		ArrayList all;
		synchronized( this )  {
			all = new ArrayList( quizzes.values() );
			quizzes.clear();
			locks.clear();

    }

		for( int i=0;  i < all.size();  i++ )  {
			fireLibraryChanged( QuizLibEvent.REMOVED, (Quiz)all.get( i ) );

    }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * size
	 *
	 */
	public synchronized int size( )  {  return( quizzes.size() );  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getQuizzes
	 *
	 * A copy of the list of quizzes, in the order they were added.
	 */
	public synchronized ArrayList getQuizzes( )  {

		return( new ArrayList( quizzes.values() ) );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * isModified
	 *
	 * True if any quiz of the library has changes not yet saved.
	 */
	public synchronized boolean isModified( )  {

		Iterator it = quizzes.values().iterator();
		while( it.hasNext() )  {
			if( ((Quiz)it.next()).needsSaving() )  {  return( true );  }

    }

		return( false );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * addQuizLibListener
	 *
	 */
	public synchronized void addQuizLibListener(
		QuizLibListener l)  {

		if( !listeners.contains( l ) )  {  listeners.add( l );  }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * removeQuizLibListener
	 *
	 */
	public synchronized void removeQuizLibListener(
		QuizLibListener l)  {

		listeners.remove( l );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * checkLock
	 *
	 * Fails if another client holds the quiz, or if mustHold and nobody does.
	 */
	private void checkLock(
		long            id,
		short           who,
		boolean         mustHold)  throws QuizException  {

		Short lock = (Short)locks.get( Long.valueOf( id ) );
		if( lock == null )  {
			if( mustHold )  {
				throw( new QuizRequestException( QuizProtocol.FAIL_NOT_LOCKED, id ) );

      }

			return;

    }

		if( lock.shortValue() != who )  {
			throw( new QuizRequestException( QuizProtocol.FAIL_LOCKED, id, lock.shortValue() ) );

    }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * fireLibraryChanged
	 *
	 */
	private void fireLibraryChanged(
		byte            action,
		Quiz            q)  {

		Object[] ls;
		synchronized( this )  {  ls = listeners.toArray();  }

		QuizLibEvent e      = new QuizLibEvent( this, action, q );
		for( int i=0;  i < ls.length;  i++ )  {
			((QuizLibListener)ls[i]).libraryChanged( e );

    }

  }
}
