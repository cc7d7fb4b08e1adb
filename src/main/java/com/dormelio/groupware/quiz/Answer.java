package com.dormelio.groupware.quiz;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.jdom.Element;

/**
 * One answer of a {@link Question}: either a selectable choice with its text
 * (multiple choice), or the space for a short answer that the participant
 * types (not selectable).
 */
public class Answer  extends QuizPart  {

	private        boolean           selectable      = true;
	private        short             index           = -1;


	/* ***** [ Constructor ] **************************************************** */
	/**
	 * Answer
	 *
	 * A selectable answer with no text.
	 */
	public Answer( )  {

		this( "", true );

  }


	/* ***** [ Constructor ] **************************************************** */
	/**
	 * Answer
	 *
	 */
	public Answer(
		String          text,
		boolean         selectable)  {

		setText( text );
		this.selectable = selectable;

  }


	/* ***** [ Constructor ] **************************************************** */
	/**
	 * Answer
	 *
	 * Reads what encode writes.
	 */
	public Answer(
		DataInputStream str)  throws IOException  {

		this.selectable = str.readBoolean();
		setText( str.readUTF() );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * encode
	 *
	 */
	public void encode(
		DataOutputStream str)  throws IOException  {

		str.writeBoolean( this.selectable );
		str.writeUTF( getText() );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * isSelectable
	 *
	 * True for a multiple choice answer, false for a short answer.
	 */
	public boolean isSelectable( )  {  return( this.selectable );  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * setSelectable
	 *
	 */
	public void setSelectable(
		boolean         selectable)  {

		this.selectable = selectable;

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * getIndex
	 *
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
	 * writeXML
	 *
	 * &lt;answer selectable="true"&gt;text&lt;/answer&gt;
	 */
	public void writeXML(
		Element         top)  {

		top.setAttribute( "selectable", String.valueOf( this.selectable ) );
		top.setText( getText() );

  }


	/* ***** [ Method ] ********************************************************* */
	/**
	 * readXML
	 *
	 */
	public void readXML(
		String          src,
		Element         top)  throws QuizException  {

		String sel = top.getAttributeValue( "selectable" );
		if( (sel == null) || !(sel.equals( "true" ) || sel.equals( "false" )) )  {
			throw( new QuizReadException( src, "badAnswer", sel ) );

    }

		this.selectable = sel.equals( "true" );
		setText( top.getText() );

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

		return( prefix + "Answer " + this.index +
				(this.selectable ? " (choice): '" : " (short answer): '") +
				getText() + "'" );

  }
}
