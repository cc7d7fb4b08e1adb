package com.dormelio.groupware.quiz;

import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * A <CODE>Quiz</CODE> is a quiz made up of
 * {@link Question}s.
 */
public class Quiz  extends QuizPart implements    Cloneable  {

	static private I18n i18n    = I18n.create(Quiz.class);

	/**
	 * Names the participant that the "  *** ME ***  " alias stands for in getResponsesFor and
	 * setResponseFor.
	 */
	private        String            me              = null;

	private        long              id              = 0L;
	private        ArrayList         questions       = new ArrayList();
	private        Responses         markingGuide    = null;
	/**
	 * Participant name to Responses. A name may map to null, meaning someone who has not answered
	 * yet; the counts and writers below treat null that way.
	 */
	private        HashMap           participants    = new HashMap();
	private        QuizStats         stats           = null;

	private        Date              dateGiven       = null;
	private        byte              state           =
		QuizProtocol.QUIZ_STATE_UNKNOWN;


	/* ***** [ Constructor ] **************************************************** */
	/**
	 * Quiz
	 *
	 */
	public Quiz( )  {

		this( i18n.getString( StringsProperties.QUIZ_DEFAULTTITLE ) );

  }


	/* ***** [ Constructor ] **************************************************** */
	/**
	 * Quiz
	 *
	 */
	public Quiz(
		String          title)  {

		// A new quiz starts as modified, so needsSaving reports true until it is written.
		setText( title );

		//Mark it as needing to be saved
		this.state = QuizProtocol.QUIZ_MODIFIED;

  }


	/* ***** [ Constructor ] **************************************************** */
	/**
	 * Quiz
	 *
	 */
	public Quiz(
		DataInputStream str,
		boolean               readMG,
		boolean               readResp,
		boolean               readStats,
		boolean               readDate)     throws IOException  {

		//--First the overhead
		this.id = str.readLong();
		// Fields are read in exactly the order encode writes them: id, state, title, questions,
		// then the optional parts. The state byte is taken as sent.
		this.state      = str.readByte();
		setText( str.readUTF() );

		//--Then the questions
		int nCount      = str.readInt();
		// The count is checked before it sizes the list. Question indices are shorts, and a
		// negative count fails here as an IOException rather than inside the ArrayList
		// constructor.
		if( (nCount < 0) || (nCount > Short.MAX_VALUE) )  {
			throw( new IOException( "Invalid question count: " + nCount ) );

    }

		this.questions  = new ArrayList( nCount );
		for( short i=0;  i < nCount;  i++ )  {

			Question question = new Question( str );
			this.questions.add( i, question );

			// Gives each decoded question the same parent, listener and index wiring that add()
			// gives, so later checkIndicies calls find a consistent quiz.
			addQuizListener( question );
			question.setParent( this );
			question.setIndex( i );

    }


		//--Finally, the optional parts
		//    ( Marking guide )
		if( readMG )  {  this.markingGuide = new Responses( str );  }

		//    ( Other people's responses )
		if( readResp )  {
			// Each response set is keyed by its own owner, so a repeated owner replaces the
			// earlier entry.
			nCount = str.readInt();

			Responses resp      = null;
			for( int i=0;  i < nCount;  i++ )  {
				resp = new Responses( str );
				this.participants.put( resp.getResponseOwner(), resp );

      }

    }

		//    ( Other people's statistics )
		if( readStats )  {  this.stats = new QuizStats( str );  }

		// The date is present only if the writer passed the matching flag; reader and writer must
		// use the same flags in the same order.
		if( readDate )  {  this.dateGiven = new Date( str.readLong() );  }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * encode
	 *
	 */
	public void encode(
		DataOutputStream str,
		boolean                writeMG,
		boolean                writeResp,
		boolean                writeStats,
		boolean                writeDate)          throws IOException  {

		//--Send ID and formatting state
		str.writeLong( this.id );
		// write(int) emits only the low byte, which matches the readByte in the stream
		// constructor.
		str.write( this.state );

		//--Send the quiz name
		str.writeUTF( getText() );

		//--Send the questions ...
		int nCount = questions.size();
		// The count goes before the question records because the decoder sizes its list from it.
		str.writeInt( nCount );

		Question question   = null;
		Iterator qtrav      = questions.iterator();
		while( qtrav.hasNext() )  {
			question = (Question)(qtrav.next());
			question.encode( str );

    }

		//--Finally, the optional parts
		//    ( Marking guide )
		if( writeMG )  {  this.markingGuide.encode( str );  }

		//    ( Other people's responses )
		if( writeResp )  {

			//    ( Count the responses to send this first )
			//    ( Participants includes people with no current responses )
			str.writeInt( getParticipantCount() );

			//    ( Now, people who have responded )
			Responses resp      = null;
			// Every key is written, including names mapped to null, so the number of records
			// matches the participant count written above. A null entry goes out as an empty
			// Responses for that name.
			Iterator ptrav      = participants.keySet().iterator();
			while( ptrav.hasNext() )  {
				String who = (String)(ptrav.next());
				resp = getResponsesFor( who );

				//      ( Insert dummy response for no participation )
				if( resp == null )  {  (new Responses( who )).encode( str );  }
				else  {  resp.encode( str );  }

      }

    }

		//    ( Stats )
		if( writeStats )  {
			// Stats not yet computed are built from the current contents, so the reader always
			// finds a stats record when the flag is set.
			QuizStats out = (this.stats != null) ? this.stats : new QuizStats( this );
			out.encode( str );

    }

		//And, finally ... the date given
		if( writeDate && (this.dateGiven != null) )  {
			// Epoch milliseconds, read back with new Date(long).
			str.writeLong( this.dateGiven.getTime() );

    }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * setMyName
	 *
	 */
	public void setMyName(
		String          name)  {

		this.me = name;

		//Anyone who is asked should know when this happens ...
		fireQuizChange( (byte)1 );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getMyName
	 *
	 */
	public String getMyName( )  {  return( this.me );  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * setID
	 *
	 */
	public void setID(long id             )  {  this.id = id;  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getID
	 *
	 */
	public long getID()  {  return( this.id );  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * hasDateGiven
	 *
	 */
	public boolean hasDateGiven( )  {  return( this.dateGiven != null );  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getDateGiven
	 *
	 */
	public Date getDateGiven()  {  return( this.dateGiven );  }

	/* ***** [ Method ] ********************************************************* */
	/**
	 * setDateGiven
	 *
	 */
	public void setDateGiven(Date when)  {  this.dateGiven = when;  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * hasStats
	 *
	 */
	public boolean hasStats( )  {  return( this.stats != null );  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * computeStats
	 *
	 */
	public void computeStats( )  {

		// Rebuilds the stats from the current contents, replacing any merged stats.
		this.stats = new QuizStats( this );
		fireQuizChange( (byte)2 );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * mergeStats
	 *
	 */
	public void mergeStats(
		Quiz   other)  {

		if( other.stats != null )  {
			// Takes the other quiz's stats reference as is. A null on the other side leaves ours
			// unchanged and fires nothing.
			this.stats = other.stats;
			fireQuizChange( (byte)2 );

    }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getStatsTotal
	 *
	 */
	public short getStatsTotal( )  {

		if( this.stats == null )  {  return( (short)0 );  }
		return( this.stats.getTotal() );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getStatsCount
	 *
	 */
	public short getStatsCount( )  {

		// Counts participants whose entry is non-null, the same rule as getResponseCount.
		short   count   = 0;

		Iterator it     = null;
		it = participants.keySet().iterator();
		while( it.hasNext() )  {
			if( participants.get( it.next() ) != null )  {  count++;  }

		}

		return( count );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getStatsCount
	 *
	 */
	public short getStatsCount(
		short   question)  {

		if( this.stats == null )  {  return( (short)0 );  }
		return( this.stats.getCount( question ) );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getStatsCount
	 *
	 */
	public short getStatsCount(
		short   question,
		short   answer  )  {

		if( this.stats == null )  {  return( (short)0 );  }
		return( this.stats.getCount( question, answer ) );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getQuestionCount
	 *
	 */
	public short getQuestionCount( )  {

		// Narrowed to short because question indices are shorts throughout; the stream constructor
		// caps counts at Short.MAX_VALUE.
		return( (short)(questions.size()) );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * questionIterator
	 *
	 */
	public Iterator questionIterator( )  {

		return( questions.iterator() );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getQuestion
	 *
	 */
	public Question getQuestion(
		short   idx )  {

		return( (Question)(questions.get( idx )) );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * add
	 *
	 */
	public void add(
		Question      q )  {

		add( q, getQuestionCount() );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * add
	 *
	 */
	public void add(
		Question      q,
		short         idx)  {

		// Indices are checked and repaired before the change, so the renumbering below starts from
		// correct values.
		checkIndicies();

		// A question belongs to one quiz at a time. remove() clears the parent, so a removed
		// question can be added again.
		if( q.getParent() != null )  {
			throw( new RuntimeException( "Add question already part of another quiz." ) );

    }

		// idx may equal the size to append. Outside 0..size, ArrayList throws before the parent is
		// set. The renumbering that follows walks from one past the end down to idx; the first
		// step is skipped by the range check.
		questions.add( idx, q );
		q.setParent( this );

		//Now add our parent as a listener to its changes ...
		addQuizListener( q );

		//Update all question indexes starting from most recently added.
		updateIndicies( getQuestionCount(), idx );

		//Let the user interface know about it
		fireQuizChange( (byte)3, (byte)1, idx, (short)-1 );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * remove
	 *
	 */
	public void remove(
		Question      q )  {

		checkIndicies();

		if( q.getParent() != this )  {
			throw( new RuntimeException( "Remove question not part of this quiz." ) );

    }

		// The parent check above ensures the question is in the list, so indexOf does not return
		// -1 here.
		short idx = (short)(questions.indexOf( q ));
		remove( idx );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * remove
	 *
	 */
	public void remove(
		short   idx)  {

		checkIndicies();

		// An out-of-range idx throws here, before anything changes.
		Question q = (Question)(questions.get( idx ));
		if( q.getParent() != this )  {
			throw( new RuntimeException( "Remove question not part of this quiz." ) );

    }

		q.setParent( null );
		// The short argument widens to int, so this calls remove(int index) rather than
		// remove(Object).
		questions.remove( idx );

		//Remove our parent as a listener to its changes ...
		removeQuizListener( q );

		//Update all question indexes starting from most recent
		updateIndicies( idx, getQuestionCount() );

		//And let the user interface know about it
		fireQuizChange( (byte)3, (byte)2, idx, (short)-1 );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * moveQuestion
	 *
	 */
	public void moveQuestion(
		short   idx,
		short   to )  {

		checkIndicies();

		// Only the destination is range-checked here; a bad source index throws from get below.
		if( (to < 0) || (to >= questions.size()) )  {
			throw( new RuntimeException( "Destination index of question move(" + to + ") out of range (0.." + (questions.size() - 1) + ")" ) );

    }

		// Moving a question to its own position changes nothing and fires no event.
		if( idx == to )  {  return;  }

		Question q = (Question)(questions.get( idx ));
		if( q.getParent() != this )  {
			throw( new RuntimeException( "Move question not part of this quiz." ) );

    }

		//Verified and correct - move the puppy!
		questions.remove( idx );
		// After the removal, to indexes the shortened list, so the question ends up at position to
		// in the final order.
		questions.add( to, q );

		//Update any changed indicies ...
		updateIndicies( idx, to );

		//And let the world know
		fireQuizChange( (byte)3, idx );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * hasParticipants
	 *
	 */
	public boolean hasParticipants( )  {  return( getParticipantCount() > 0 );  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getParticipantCount
	 *
	 */
	public int getParticipantCount()  {  return( participants.size() );  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * participantIterator
	 *
	 */
	public Iterator participantIterator( )  {

		// Read-only view, so callers cannot remove participants through the iterator.
		return( Collections.unmodifiableSet( participants.keySet() ).iterator() );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * hasMarkingGuide
	 *
	 */
	public boolean hasMarkingGuide( )  {

		return( markingGuide != null );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * mergeCorrectResponses
	 *
	 */
	public void mergeCorrectResponses(
		Quiz   other)  {


		//Simple assignment of the (read-only once initialized) reference
		markingGuide = other.markingGuide;

		//Tell the library at large
		fireQuizChange( (byte)1 );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getCorrectCount
	 *
	 */
	public short getCorrectCount( )  {

		short   nCorrect    = 0;
		Response me         = null;

		for( short i=0;  i < getQuestionCount();  i++ )  {

			//No correct answer in marking guide to compare to:
			//   the question is skipped.
			Response correct    = getCorrectResponse( i );
			if( correct == null )  continue;

			//Get my selection or answer
			me = getResponseFor( "  *** ME ***  ", i );

			if( correct.hasSelection() )  {
				//Select style -- correct only if my selection
				//   exactly matches the correct selection

				//A null response is not correct.
				if( (me != null) && (me.getSelection() == correct.getSelection()) )  {
					nCorrect++;

        }

      }
			else  {
				//Fill-in-the-blank:
				//   Cannot be null.
				//   Must exactly match for case and spacing
				if( (me != null) && me.getText().equals( correct.getText() ) )  {
					nCorrect++;

        }

      }

    }

		return( nCorrect );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getIncorrectCount
	 *
	 */
	public short getIncorrectCount( )  {

		short   nWrong      = 0;
		Response me         = null;

		for( short i=0;  i < getQuestionCount();  i++ )  {

			//No correct answer in marking guide to compare to:
			//   the question is not counted.
			Response correct    = getCorrectResponse( i );

			//Get my selection or answer
			me = getResponseFor( "  *** ME ***  ", i );

			// A fill-in answer whose text differs from the guide is not counted here;
			// getUnmarkedCount counts it.
			if( correct != null )  {
				if( correct.hasSelection() )  {
					//Select style -- correct only if my selection
					//   exactly matches the correct selection

					//A null response is wrong.
					if( (me == null) ||
							(me.getSelection() !=
								correct.getSelection()) )  {
						nWrong++;

        }

      }
				else  {
					//Fill-in-the-blank:
					//   Cannot be null.
					if( me == null )  {  nWrong++;  }

      }

    }

			//Otherwise, do not count it ...

    }

		return( nWrong );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getUnmarkedCount
	 *
	 */
	public short getUnmarkedCount( )  {

		short   nUnmarked   = 0;
		Response me         = null;

		for( short i=0;  i < getQuestionCount();  i++ )  {

			//Selection questions with a correct answer are always marked
			Response correct    = getCorrectResponse( i );
			if( (correct != null) &&
					correct.hasSelection() )  {
				continue;

      }

			//It's unmarked - it only counts if I responded
			me = getResponseFor( "  *** ME ***  ", i );
			// A fill-in answer counts as unmarked if the guide has no entry or its text differs.
			// An exact match is counted as correct instead.
			if( (me != null) &&
					((correct == null) || !(me.getText()).equals( correct.getText() )) )  {
				nUnmarked++;

      }

    }

		return( nUnmarked );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getCorrectResponse
	 *
	 */
	public Response getCorrectResponse(
		short   question)  {

		//Did we set up marking yet?
		if( this.markingGuide == null )  {  return( null );  }
		return( this.markingGuide.getResponse( question ) );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * setCorrectResponse
	 *
	 */
	public void setCorrectResponse(
		short     question,
		Response  resp    )  {

		//Did we set up marking yet?
		if( this.markingGuide == null )  {
			// The guide is created lazily under the reserved owner name that readXML and repair
			// also use.
			this.markingGuide = new Responses( "  *** MARKING GUIDE ***  " );

    }

		this.markingGuide.setResponse( question, resp );

		//Let anyone know who wants to
		fireQuizChange( (byte)1, question );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * hasResponses
	 *
	 */
	public boolean hasResponses( )  {

		return( getResponseCount() > 0 );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getResponseCount
	 *
	 */
	public short getResponseCount( )  {

		short   count   = 0;

		Iterator it     = null;
		it = participants.keySet().iterator();
		while( it.hasNext() )  {
			// Names mapped to null count as participants but not as responders.
			if( participants.get( it.next() ) != null )  {  count++;  }

		}

		return( count );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * isComplete
	 *
	 */
	public boolean isComplete( )  {

		// Also true when there are no participants (0 == 0). Null entries count against
		// completion.
		return( getCompleteCount() == getParticipantCount() );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getCompleteCount
	 *
	 */
	public short getCompleteCount( )  {

		short       count       = 0;
		Responses   resp        = null;

		Iterator it         = null;
		it = participants.keySet().iterator();
		while( it.hasNext() )  {
			resp = (Responses)participants.get( it.next() );
			if( (resp != null) && resp.isComplete() )  {  count++;  }

		}

		return( count );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getResponseFor
	 *
	 */
	public Response getResponseFor(
		String  userName,
		short   question)  {

		Responses resp      = getResponsesFor( userName );
		if( resp == null )  return( null );

		return( resp.getResponse( question ) );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * setResponseFor
	 *
	 */
	public void setResponseFor(
		String    userName,
		short     question,
		Response  response)  {

		//Switch ME usersname to real username
		if( userName.equals( "  *** ME ***  " ) )  {
			// Without this check the alias would store responses under a null key.
			if( this.me == null )  {
				throw( new IllegalStateException( "Cant save quiz responses for ME " +
												   "without setting the user name for ME" ) );

      }

			userName = me;

    }

		//Get Response mapping or create it if necessary
		Responses resp      = (Responses)participants.get( userName );
		if( resp == null )  {
			resp = new Responses( userName );
			participants.put( userName, resp );

    }

		//Save it and tell the world ...
		resp.setResponse( question, response );

		//Anyone who is asked should know when this happens ...
		if( userName.equals( this.me ) )  {
			// Only changes to this user's own responses fire an event; other participants are
			// updated silently.
			fireQuizChange( (byte)1, question );

    }


  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getResponsesFor
	 *
	 */
	public Responses getResponsesFor(
		String    userName )  {

		//Switch ME usersname to real username
		if( userName.equals( "  *** ME ***  " ) )  {  userName = me;  }


		// If me is unset, the alias becomes a null key, which HashMap accepts.
		return( (Responses)participants.get( userName ) );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * setResponsesFor
	 *
	 */
	public void setResponsesFor(
		String      userName,
		Responses   responses)  {

		//Save it and tell the world ...
		participants.put( userName, responses );

		//Anyone who is asked should know when this happens ...
		fireQuizChange( (byte)1 );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * clone
	 *
	 */
	public Object clone( )  {

		// The no-argument clone is always a full copy.
		return( clone( true ) );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * clone
	 *
	 */
	public Object clone(
		boolean full)  {

		//Start with a shallow copy
		Quiz other          = (Quiz)super.clone();

		//Then, make copies of any data members
		other.questions     = new ArrayList();
		// Each question is cloned and wired to the copy as parent and listener, so the two quizzes
		// share no questions.
		for( int i=0;  i < questions.size();  i++ )  {
			Question q = (Question)(questions.get( i ));
			Question c = (Question)(q.clone());

			c.setParent( other );
			other.addQuizListener( c );
			other.questions.add( c );

    }


		//Copy the marking guide
		if( this.markingGuide != null )  {
			// The guide is deep-copied, so edits to the copy's correct answers do not reach this
			// quiz.
			other.markingGuide = (Responses)(this.markingGuide.clone());

    }


		//Responses, too, must be cloned.
		other.participants  = new HashMap();

		// A full copy keeps the responses and rebuilds stats from the copy. A partial copy has no
		// participants, stats or date and has id 0, the same as a new Quiz.
		if( full )  {
			Iterator     it      = participants.keySet().iterator();
			String       name    = null;
			Responses    resp    = null;

			while( it.hasNext() )  {
				name = (String)(it.next());
				resp = (Responses)(participants.get( name ));
				if( resp == null )  {
					// A null entry keeps the name as a participant with no responses.
					other.participants.put( name, resp );
					continue;

        }

				other.participants.put( name, resp.clone() );

      }

			if( this.stats != null )  {
				// Stats are recomputed from the copy rather than shared.
				other.stats = new QuizStats( other );

      }

    }
		else  {
			other.id        = 0L;
			other.stats     = null;
			// With no date, toString labels the copy as a master.
			other.dateGiven = null;

    }


		return( other );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * toString
	 *
	 */
	public String toString( )  {

		String desc         = getText();
		if( this.dateGiven == null )  {
			desc += ( " [" + i18n.getString( StringsProperties.QUIZ_MASTER ) + "]" );
		}
		else  {
			desc += ( " [" + i18n.getString( StringsProperties.QUIZ_WRITTEN,
											 this.dateGiven ) + "]" );

    }

		return( desc );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * checkIndicies
	 *
	 * This routine does not take an argument, because it's check MUST start from
	 *   the outermost container (here, the question quiz) and proceed inward.
	 */
	public void checkIndicies()  {

		// Any failure from a question's validate is logged and triggers a full repair instead of
		// propagating, so callers always continue.
		try  {
			for( short i=0;  i < questions.size();  i++ )  {
				Question q = getQuestion( i );

				// Each question is checked against this quiz and the position it should hold.
				q.validate( this, i );

      }

    }
		catch( Exception ex )  {
			LogSupport.exception( this, "checkIndicies", ex, true );

			//Now repair all indicies; each question repairs its own contents.
			repair();

    }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * repair
	 *
	 */
	private void repair( )  {

		//Now all we have to worry about are the questions and responses,
		//  they handle their own inner corruption.
		for( short i=0;  i < questions.size();  i++ )  {
			Question q = getQuestion( i );

			q.repair( this, i );


    }

		//The marking guide is also corruptable
		try  {  markingGuide.validate( this );  }
		catch( Exception ex )  {
			LogSupport.message( this, "checkIndicies",
								 "Marking guide corrupted - " +
								 ex.toString() +
								 "\nmarking guide discarded." );

			// A guide that fails validation is replaced by an empty one under the reserved name,
			// and every correct answer is dropped.
			markingGuide = new Responses( "  *** MARKING GUIDE ***  " );

    }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * updateIndicies
	 *
	 * Keeps the the marking guide in sync as well. It is the need to select the
	 *   correct direction of traversal that makes this method a bit ugly.
	 */
	private void updateIndicies(
		short   from,
		short   to  )  {

		// The direction lets the loop visit from..to inclusive either way. For example, from 5 to
		// 2 visits 5, 4, 3, 2.
		int delta   = (from > to ? -1 : 1);
		int max     = getQuestionCount() - 1;
		short   i;
		Response    resp;

		//Now, update the question indicies
		Responses newMG     = null;
		if( markingGuide != null )  {
			// Works on a copy, so getCorrectResponse(old) still reads the old positions while
			// newMG receives the new ones. trim drops entries past the last question.
			newMG = (Responses)(markingGuide.clone());
			newMG.trim( getQuestionCount() );

    }

		// Uses != rather than < so the end point is included in either direction. i += delta
		// narrows back to short implicitly.
		for( i = from;  i != to + delta;  i += delta )  {

			//Verify range ...
			if( (i < 0) || (i > max) )  {
				// Skips end points outside the list, such as from == size after an add.
				continue;

      }

			//Will need question and old index for marking guide
			Question q = getQuestion( i );
			short old = q.getIndex();
			// Only questions whose stored index differs from their position have their guide entry
			// moved and an event fired.
			if( old != i )  {
				//Move marking guide response if it exists
				if( markingGuide != null )  {
					resp = getCorrectResponse( old );
					newMG.setResponse( i, resp );

        }

				//Update question and tell the world
				q.setIndex( i );
				fireQuizChange( (byte)3, i );

      }

    }

		//Commit the result
		markingGuide = newMG;

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * toString
	 *
	 */
	public String toString(
		String  prefix)  {

		StringBuffer buf = new StringBuffer();

		buf.append( prefix );
		buf.append( "Quiz " );
		buf.append( this.id );
		buf.append( ", nm='" );
		buf.append( getText() );
		buf.append( "', me=" );
		buf.append( getMyName() );

		if( this.dateGiven != null )  {
			buf.append( ", date=" );
			buf.append( this.dateGiven );

    }

		buf.append( ":\n" );

		Iterator qtrav      = questions.iterator();
		while( qtrav.hasNext() )  {
			Question q = (Question)qtrav.next();
			buf.append( q.toString( prefix + "    " ) );
			buf.append( "\n" );

    }

		if( this.markingGuide != null )  {
			buf.append( prefix );
			buf.append( "  Marking Guide:\n" );
			buf.append( markingGuide.toString( prefix + "    " ) );

    }

		if( (participants != null) && !participants.isEmpty() )  {
			buf.append( prefix );
			buf.append( "  Participants:\n" );

			Iterator ptrav      = participants.keySet().iterator();
			while( ptrav.hasNext() )  {
				String nm = (String)(ptrav.next());
				Responses resp = (Responses)(participants.get( nm ));

				if( resp == null )  {
					buf.append( prefix );
					buf.append( "    No responses for '" );
					buf.append( nm );
					buf.append( "'\n" );
					continue;

        }

				buf.append( resp.toString( prefix + "    " ) );

      }

    }

		if( this.stats != null )  {
			buf.append( prefix );
			buf.append( "  Statistics:\n" );
			buf.append( this.stats.toString( prefix + "    " ) );

    }

		return( buf.toString() );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * validate
	 *
	 * Checks that the quiz, its marking guide and its responses are
	 *   structurally complete.
	 */
	public void validate( )  throws QuizException  {

		//Q> Does this quiz have a name?
		String nm = getText();
		// Checks stop at the first failure, in this order: title, question count, each question,
		// guide, participants.
		if( (nm == null) || nm.equals( "" ) )  {
			throw( new QuizInvalidException( "nullTitle", null ) );

    }


		//Q> Does it have questions?
		if( getQuestionCount() == 0 )  {
			throw( new QuizInvalidException( "noQuestions", null ) );

    }


		Question question   = null;

		//Q> Are all its questions valid?
		String quesTxt      = null;
		Answer answer       = null;
		String ansTxt       = null;
		Iterator questionIter   = questionIterator();
		while( questionIter.hasNext() )  {
			question = (Question)questionIter.next();

			//Structural checks on the answer list
			boolean hasMC = false;
			boolean hasSA = false;

			//Question cannot be null
			quesTxt = question.getText();
			if( (quesTxt == null) ||
					quesTxt.equals( "" ) )  {
				throw( new QuizInvalidException( "nullQuestion", null ) );

      }


			//Enumerate the answers and check for validity
			Iterator answerIter     = question.iterator();
			while( answerIter.hasNext() )  {
				answer = (Answer)answerIter.next();

				//Selectable answers must have text
				if( answer.isSelectable() )  {
					ansTxt = answer.getText();
					if( (ansTxt == null) ||
							ansTxt.equals( "" ) )  {
						throw( new QuizInvalidException( "nullAnswer", null ) );

          }

					//One or more multiple choice questions
					hasMC = true;
					continue;

        }

				//Only one short answer per question
				if( hasSA )  {
					throw( new QuizInvalidException( "oneShortAnswer", quesTxt ) );

        }

				// A non-selectable answer is a short answer, and a question may have at most one.
				hasSA = true;

      }



			//Mixed responses are not supported
			if( hasSA && hasMC )  {
				throw( new QuizInvalidException( "mixedResponses", quesTxt ) );

      }

			//Must have at least one response
			if( !hasSA && !hasMC )  {
				throw( new QuizInvalidException( "noResponses", quesTxt ) );

      }


			//Q> Does this quiz have a correct response for each question?
			Response correct    = getCorrectResponse( question.getIndex() );
			// There is at least one question, so passing this check for each one means the guide
			// cannot be null below.
			if( correct == null )  {
				throw( new QuizInvalidException( "noCorrectResponse", quesTxt ) );

      }


    }


		//Q> Is the marking guide structurally sound and containing valid responses
		//     for each question?
		markingGuide.validate( this );


		//Q> Is each participant's response structurally sound
		//     and containing valid responses?
		Iterator    iter    = null;
		Responses   resp    = null;
		String      name    = null;
		iter = this.participants.keySet().iterator();
		while( iter.hasNext() )  {
			name = (String)(iter.next());
			resp = (Responses)(this.participants.get( name ));

			// A name mapped to null has not answered yet and has nothing to validate.
			if( resp == null )  continue;

			resp.validate( this );


    }


  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * writeXML
	 *
	 */
	public void writeXML(
		org.jdom.Element    top )  {

		// readXML parses dates with the same pattern; the two must stay identical.
		DateFormat fmt      = new SimpleDateFormat( "yyyy.MM.dd HH:mm:ss" );

		//Start filling in our portion of the tree
		//Title attribute is mandatory
		top.setAttribute( "title", getText() );

		//Date given attribute only exists if creating in-progress or completed quiz
		if( this.dateGiven != null )  {
			top.setAttribute( "dateGiven", fmt.format( this.dateGiven ) );

    }


		//One subtag per question
		Element e           = null;
		Question q          = null;

		Iterator questionIter   = this.questions.iterator();
		while( questionIter.hasNext() )  {
			q = (Question)(questionIter.next());
			e = new Element( "question" );
			q.writeXML( e );

			top.addContent( e );

    }


		//One Tag for the marking guide
		Responses resp;

		if( markingGuide != null )  {
			e = new Element( "markingGuide" );
			markingGuide.writeXML( e );

			top.addContent( e );

    }


		//One sub tag per response set
		Iterator participantIter    = participants.keySet().iterator();
		while( participantIter.hasNext() )  {
			String who = (String)participantIter.next();
			resp = (Responses)participants.get( who );

			e = new Element( "response" );
			// A null entry is written as an empty set, so the participant's name still appears in
			// the file.
			if( resp == null )  resp = new Responses( who );

			resp.writeXML( e );

			top.addContent( e );

    }


		//Our state now matches the saved state
		this.state = QuizProtocol.QUIZ_SAVED;

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * readXML
	 *
	 */
	public void readXML(
		String                    src,
		org.jdom.Element    top)  throws QuizException  {

		DateFormat fmt      = new SimpleDateFormat( "yyyy.MM.dd HH:mm:ss" );

		//First, the 'current entry' attributes ...
		//    Quiz name
		Attribute attr      = top.getAttribute( "title" );
		// The title is checked before anything changes. A later failure leaves the title and
		// earlier fields already replaced.
		if( (attr == null) || attr.getValue().equals( "" ) )  {
			throw( new QuizReadException( src, "noTitle" ) );

    }

		//Then we can change the quiz name here ...
		setText( attr.getValue() );


		//    Date given (only if existing)
		attr = top.getAttribute( "dateGiven" );
		if( attr != null )  {
			// Same pattern as writeXML.
			try  {  this.dateGiven = fmt.parse( attr.getValue() );  }
			catch( ParseException ex )  {
				throw( new QuizReadException( src, "invalidDate", attr.getValue() ) );

      }

    }


		//Now for each of the multiple questions
		Element e = null;

		Iterator questionIter   = top.getChildren( "question" ).iterator();
		while( questionIter.hasNext() )  {
			e = (Element)questionIter.next();

			Question q = new Question();
			q.readXML( src, e );

			// Questions go through add() for parent, listener and index wiring. They are added
			// before the guide is read, so the index updates in add() do not reshuffle the loaded
			// guide.
			add( q );

    }


		//Now for the marking guide, which is mandatory
		Element mg          = top.getChild( "markingGuide" );
		if( mg == null )  {
			throw( new QuizReadException( src, "noMarkingGuide", getText() ) );

    }

		Responses guide     = new Responses( "  *** MARKING GUIDE ***  " );
		guide.readXML( src, mg );
		this.markingGuide = guide;


		//Finally, for each of the multiple responses
		Iterator responseIter   = top.getChildren( "response" ).iterator();
		while( responseIter.hasNext() )  {
			e = (Element)responseIter.next();

			// The owner comes from the element. The map key is read back after parsing.
			Responses resp = new Responses( "" );
			resp.readXML( src, e );
			// A repeated owner replaces the earlier entry.
			this.participants.put( resp.getResponseOwner(), resp );

    }


		//Our state now matches the loaded state
		this.state = QuizProtocol.QUIZ_LOADED_FROM_FILE;

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * setState
	 *
	 */
	public void setState(
		byte    state)  {

		this.state = state;

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * needsSaving
	 *
	 */
	public boolean needsSaving( )  {
		// Only loaded and saved count as clean; unknown, created and modified all need saving.
		if( (this.state == QuizProtocol.QUIZ_LOADED_FROM_FILE) ||
				(this.state == QuizProtocol.QUIZ_SAVED) )  {
			return( false );

    }

		return( true );

  }
}
