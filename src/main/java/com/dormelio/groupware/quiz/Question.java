package com.dormelio.groupware.quiz;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Element;

/**
 * A question of a {@link Quiz}: its text and its {@link Answer}s, either
 * several selectable choices or one short answer.
 * <P>
 * A question listens to its quiz and passes the quiz's changes that concern it
 * on to its own listeners.
 */
public class Question  extends QuizPart  implements    QuizListener  {

	private        short             index           = -1;
	private        ArrayList         answers         = new ArrayList();


	/* ***** [ Constructor ] **************************************************** */
	/**
	 * Question
	 *
	 */
	public Question( )  {

  }


	/* ***** [ Constructor ] **************************************************** */
	/**
	 * Question
	 *
	 */
	public Question(
		String          text)  {

		setText( text );

  }


	/* ***** [ Constructor ] **************************************************** */
	/**
	 * Question
	 *
	 * Reads what encode writes: the text, the answer count and the answers.
	 */
	public Question(
		DataInputStream str)  throws IOException  {

		setText( str.readUTF() );

		int nCount      = str.readInt();
		if( (nCount < 0) || (nCount > Short.MAX_VALUE) )  {
			throw( new IOException( "Invalid answer count: " + nCount ) );

    }

		for( short i=0;  i < nCount;  i++ )  {
			add( new Answer( str ) );

    }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * encode
	 *
	 */
	public void encode(
		DataOutputStream str)  throws IOException  {

		str.writeUTF( getText() );
		str.writeInt( answers.size() );

		Iterator atrav      = answers.iterator();
		while( atrav.hasNext() )  {
			((Answer)atrav.next()).encode( str );

    }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getIndex
	 *
	 * The question's position in its quiz; -1 until it is added to one.
	 */
	public short getIndex( )  {  return( this.index );  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * setIndex
	 *
	 */
	public void setIndex(
		short           index)  {

		this.index = index;

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * iterator
	 *
	 * The answers, in order.
	 */
	public Iterator iterator( )  {  return( answers.iterator() );  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getAnswerCount
	 *
	 */
	public short getAnswerCount( )  {  return( (short)answers.size() );  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getAnswer
	 *
	 */
	public Answer getAnswer(
		short           idx)  {

		return( (Answer)answers.get( idx ) );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * isShortAnswer
	 *
	 * True if the question is answered by typing: its first answer is not
	 *   selectable.
	 */
	public boolean isShortAnswer( )  {

		return( !answers.isEmpty() && !getAnswer( (short)0 ).isSelectable() );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * add
	 *
	 */
	public void add(
		Answer          a)  {

		a.setParent( this );
		answers.add( a );
		a.setIndex( (short)(answers.size() - 1) );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * remove
	 *
	 * Removes the answer at idx; the answers after it move up.
	 */
	public void remove(
		short           idx)  {

		Answer a = (Answer)answers.remove( idx );
		a.setParent( null );

		for( short i=idx;  i < answers.size();  i++ )  {
			getAnswer( i ).setIndex( i );

    }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * onQuizChange
	 *
	 * Passes on the quiz's changes that concern this question or the whole quiz.
	 */
	public void onQuizChange(
		QuizEvent       e)  {

		if( (e.getSource() != this) &&
				((e.getQuestion() == -1) || (e.getQuestion() == this.index)) )  {
			fireQuizChange( e );

    }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * validate
	 *
	 * Checks that this question stands at position idx of quiz, and that its
	 *   answers belong to it in order.
	 */
	public void validate(
		Quiz            quiz,
		short           idx)  {

		if( getParent() != quiz )  {
			throw( new IllegalStateException( "Question " + idx + " has another parent" ) );

    }

		if( this.index != idx )  {
			throw( new IllegalStateException( "Question " + idx + " has index " + this.index ) );

    }

		for( short i=0;  i < answers.size();  i++ )  {
			Answer a = getAnswer( i );
			if( (a.getParent() != this) || (a.getIndex() != i) )  {
				throw( new IllegalStateException( "Answer " + i + " of question " + idx +
												  " is out of place" ) );

      }

    }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * repair
	 *
	 * Puts this question at position idx of quiz and renumbers its answers.
	 */
	public void repair(
		Quiz            quiz,
		short           idx)  {

		setParent( quiz );
		this.index = idx;

		for( short i=0;  i < answers.size();  i++ )  {
			Answer a = getAnswer( i );
			a.setParent( this );
			a.setIndex( i );

    }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * clone
	 *
	 * Copies the answers too.
	 */
	public Object clone( )  {

		Question other      = (Question)super.clone();

		other.answers       = new ArrayList();
		for( int i=0;  i < answers.size();  i++ )  {
			Answer c = (Answer)(((Answer)answers.get( i )).clone());
			c.setParent( other );
			other.answers.add( c );

    }

		return( other );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * writeXML
	 *
	 * &lt;text&gt; then one &lt;answer&gt; per answer.
	 */
	public void writeXML(
		Element         top)  {

		Element e       = new Element( "text" );
		e.setText( getText() );
		top.addContent( e );

		Iterator atrav      = answers.iterator();
		while( atrav.hasNext() )  {
			e = new Element( "answer" );
			((Answer)atrav.next()).writeXML( e );
			top.addContent( e );

    }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * readXML
	 *
	 */
	public void readXML(
		String          src,
		Element         top)  throws QuizException  {

		Element e       = top.getChild( "text" );
		if( e == null )  {
			throw( new QuizReadException( src, "noQuestionText" ) );

    }

		setText( e.getText() );

		Iterator atrav      = top.getChildren( "answer" ).iterator();
		while( atrav.hasNext() )  {
			Answer a = new Answer();
			a.readXML( src, (Element)atrav.next() );
			add( a );

    }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * toString
	 *
	 */
	public String toString( )  {  return( getText() );  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * toString
	 *
	 */
	public String toString(
		String          prefix)  {

		StringBuffer buf = new StringBuffer();

		buf.append( prefix );
		buf.append( "Question " );
		buf.append( this.index );
		buf.append( ": '" );
		buf.append( getText() );
		buf.append( "'" );

		Iterator atrav      = answers.iterator();
		while( atrav.hasNext() )  {
			buf.append( "\n" );
			buf.append( ((Answer)atrav.next()).toString( prefix + "    " ) );

    }

		return( buf.toString() );

  }
}
