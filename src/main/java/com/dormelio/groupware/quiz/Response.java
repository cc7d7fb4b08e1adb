package com.dormelio.groupware.quiz;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.jdom.Element;

/**
 * A response to one question: the index of the selected answer of a multiple
 * choice question, or the text typed for a short answer.
 */
public class Response  implements    Cloneable  {

	private        short             selection       = -1;
	private        String            text            = null;


	/* ***** [ Constructor ] **************************************************** */
	/**
	 * Response
	 *
	 * The selection of the answer at index selection.
	 */
	public Response(
		short           selection)  {

		this.selection = selection;

  }


	/* ***** [ Constructor ] **************************************************** */
	/**
	 * Response
	 *
	 * A short answer.
	 */
	public Response(
		String          text)  {

		this.text = (text == null ? "" : text);

  }


	/* ***** [ Constructor ] **************************************************** */
	/**
	 * Response
	 *
	 * Reads what encode writes.
	 */
	public Response(
		DataInputStream str)  throws IOException  {

		if( str.readBoolean() )  {  this.selection = str.readShort();  }
		else  {  this.text = str.readUTF();  }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * encode
	 *
	 */
	public void encode(
		DataOutputStream str)  throws IOException  {

		str.writeBoolean( hasSelection() );
		if( hasSelection() )  {  str.writeShort( this.selection );  }
		else  {  str.writeUTF( this.text );  }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * hasSelection
	 *
	 * True for a multiple choice response, false for a short answer.
	 */
	public boolean hasSelection( )  {  return( this.text == null );  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getSelection
	 *
	 * The index of the selected answer; -1 for a short answer.
	 */
	public short getSelection( )  {  return( this.selection );  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getText
	 *
	 * The text of a short answer; empty for a selection.
	 */
	public String getText( )  {  return( this.text == null ? "" : this.text );  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * writeXML
	 *
	 * A selection as the attribute selection, a short answer as the text.
	 */
	public void writeXML(
		Element         top)  {

		if( hasSelection() )  {  top.setAttribute( "selection", Short.toString( this.selection ) );  }
		else  {  top.setText( this.text );  }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * readXML
	 *
	 */
	static Response readXML(
		String          src,
		Element         top)  throws QuizException  {

		String sel = top.getAttributeValue( "selection" );
		if( sel == null )  {  return( new Response( top.getText() ) );  }

		try  {  return( new Response( Short.parseShort( sel ) ) );  }
		catch( NumberFormatException ex )  {
			throw( new QuizReadException( src, "badSelection", sel ) );

    }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * clone
	 *
	 */
	public Object clone( )  {

		try  {  return( super.clone() );  }
		catch( CloneNotSupportedException ex )  {
			throw( new InternalError( ex.toString() ) );

    }

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * toString
	 *
	 */
	public String toString( )  {

		return( hasSelection() ? ("selection " + this.selection) : ("'" + this.text + "'") );

  }
}
