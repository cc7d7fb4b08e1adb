package com.dormelio.groupware.quiz;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Element;

/**
 * The responses of one participant to the questions of a quiz, by question
 * index, and whether the participant has handed them in. A quiz's marking
 * guide is a <CODE>Responses</CODE> holding the correct response of each
 * question.
 */
public class Responses  implements    Cloneable  {

	private        String            owner           = null;
	private        boolean           complete        = false;
	/** Question index (Short) to Response, in question order. */
	private        TreeMap           responses       = new TreeMap();


	/* ***** [ Constructor ] **************************************************** */
	/**
	 * Responses
	 *
	 */
	public Responses(
		String          owner)  {

		this.owner = owner;

  }


	/* ***** [ Constructor ] **************************************************** */
	/**
	 * Responses
	 *
	 * Reads what encode writes: owner, complete flag, count, then index and
	 *   response of each.
	 */
	public Responses(
		DataInputStream str)  throws IOException  {

		this.owner      = str.readUTF();
		this.complete   = str.readBoolean();

		int nCount      = str.readInt();
		if( (nCount < 0) || (nCount > Short.MAX_VALUE) )  {
			throw( new IOException( "Invalid response count: " + nCount ) );

    }

		for( int i=0;  i < nCount;  i++ )  {
			short q = str.readShort();
			responses.put( Short.valueOf( q ), new Response( str ) );

    }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * encode
	 *
	 */
	public void encode(
		DataOutputStream str)  throws IOException  {

		str.writeUTF( this.owner );
		str.writeBoolean( this.complete );
		str.writeInt( responses.size() );

		Iterator it         = responses.entrySet().iterator();
		while( it.hasNext() )  {
			Map.Entry e = (Map.Entry)it.next();
			str.writeShort( ((Short)e.getKey()).shortValue() );
			((Response)e.getValue()).encode( str );

    }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getResponseOwner
	 *
	 */
	public String getResponseOwner( )  {  return( this.owner );  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * isComplete
	 *
	 * True once the responses are handed in.
	 */
	public boolean isComplete( )  {  return( this.complete );  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * setComplete
	 *
	 */
	public void setComplete(
		boolean         complete)  {

		this.complete = complete;

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getResponse
	 *
	 * The response to the question at index question, or null if none.
	 */
	public Response getResponse(
		short           question)  {

		return( (Response)responses.get( Short.valueOf( question ) ) );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * setResponse
	 *
	 * A null response removes the question's response.
	 */
	public void setResponse(
		short           question,
		Response        resp)  {

		if( resp == null )  {  responses.remove( Short.valueOf( question ) );  }
		else  {  responses.put( Short.valueOf( question ), resp );  }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getResponseCount
	 *
	 * The number of questions responded to.
	 */
	public short getResponseCount( )  {  return( (short)responses.size() );  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * trim
	 *
	 * Drops the responses to questions at index count and above.
	 */
	public void trim(
		short           count)  {

		responses.tailMap( Short.valueOf( count ) ).clear();

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * validate
	 *
	 * Checks that each response answers an existing question in the way the
	 *   question is answered: a selection of one of its choices, or the text of
	 *   a short answer.
	 */
	public void validate(
		Quiz            quiz)  throws QuizException  {

		Iterator it         = responses.entrySet().iterator();
		while( it.hasNext() )  {
			Map.Entry e = (Map.Entry)it.next();
			short idx = ((Short)e.getKey()).shortValue();
			Response resp = (Response)e.getValue();

			if( (idx < 0) || (idx >= quiz.getQuestionCount()) )  {
				throw( new QuizInvalidException( "responseOutOfRange", this.owner ) );

      }

			Question q = quiz.getQuestion( idx );
			if( resp.hasSelection() )  {
				short sel = resp.getSelection();
				if( (sel < 0) || (sel >= q.getAnswerCount()) ||
						!q.getAnswer( sel ).isSelectable() )  {
					throw( new QuizInvalidException( "badSelection", q.getText() ) );

        }

      }
			else if( !q.isShortAnswer() )  {
				throw( new QuizInvalidException( "notShortAnswer", q.getText() ) );

      }

    }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * clone
	 *
	 * Copies each response too.
	 */
	public Object clone( )  {

		try  {
			Responses other     = (Responses)super.clone();
			other.responses     = new TreeMap();

			Iterator it         = responses.entrySet().iterator();
			while( it.hasNext() )  {
				Map.Entry e = (Map.Entry)it.next();
				other.responses.put( e.getKey(), ((Response)e.getValue()).clone() );

      }

			return( other );

    }
		catch( CloneNotSupportedException ex )  {
			throw( new InternalError( ex.toString() ) );

    }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * writeXML
	 *
	 * Attributes owner and complete, one &lt;entry question="n"&gt; per
	 *   response.
	 */
	public void writeXML(
		Element         top)  {

		top.setAttribute( "owner", this.owner );
		top.setAttribute( "complete", String.valueOf( this.complete ) );

		Iterator it         = responses.entrySet().iterator();
		while( it.hasNext() )  {
			Map.Entry me = (Map.Entry)it.next();
			Element e = new Element( "entry" );
			e.setAttribute( "question", me.getKey().toString() );
			((Response)me.getValue()).writeXML( e );
			top.addContent( e );

    }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * readXML
	 *
	 * The owner attribute, where present, replaces the owner given to the
	 *   constructor.
	 */
	public void readXML(
		String          src,
		Element         top)  throws QuizException  {

		String nm = top.getAttributeValue( "owner" );
		if( nm != null )  {  this.owner = nm;  }
		if( (this.owner == null) || this.owner.equals( "" ) )  {
			throw( new QuizReadException( src, "noOwner" ) );

    }

		this.complete = "true".equals( top.getAttributeValue( "complete" ) );

		Iterator it         = top.getChildren( "entry" ).iterator();
		while( it.hasNext() )  {
			Element e = (Element)it.next();
			String q = e.getAttributeValue( "question" );

			short idx;
			try  {  idx = Short.parseShort( q );  }
			catch( NumberFormatException ex )  {
				throw( new QuizReadException( src, "badQuestionIndex", q ) );

      }

			setResponse( idx, Response.readXML( src, e ) );

    }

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
		buf.append( "Responses of '" );
		buf.append( this.owner );
		buf.append( this.complete ? "' (complete)" : "'" );
		buf.append( "\n" );

		Iterator it         = responses.entrySet().iterator();
		while( it.hasNext() )  {
			Map.Entry e = (Map.Entry)it.next();
			buf.append( prefix );
			buf.append( "    " );
			buf.append( e.getKey() );
			buf.append( ": " );
			buf.append( e.getValue() );
			buf.append( "\n" );

    }

		return( buf.toString() );

  }
}
