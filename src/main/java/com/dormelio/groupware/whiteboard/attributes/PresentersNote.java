/*
 * Keeps a screen's presenter notes as a list of strings plus an optional title, and carries them
 * through the element. writeElementAttributes puts the title in a "title" attribute and each note
 * in its own "note" child, in list order, and elementToObject reads them back in that order. merge
 * takes over another note's list and title wholesale, and clone gives the copy a list of its own.
 */
package com.dormelio.groupware.whiteboard.attributes;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;
import com.dormelio.groupware.whiteboard.interfaces.ProgressUpdate;
import com.dormelio.groupware.whiteboard.xml.WBElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;

/**
 * The presenter's notes of a screen, with the title they were written for.
 * Its element holds one "note" element for each note.
 */
public class PresentersNote extends AbstractAttribute
{
	private ArrayList<String> notes = new ArrayList<String>();
	private String title = null;

	public PresentersNote(WhiteboardContext context)
	{
		super(context, "PresentersNote");
	}

	public PresentersNote(WhiteboardContext context, String note, String title)
	{
		this(context);
		if (note != null)
			notes.add(note);
		this.title = title;
	}

	/**
	 * Returns the live list, not a copy, so a caller that adds to it changes this attribute.
	 */
	public List getPresentersNotes()
	{
		return notes;
	}

	public String getTitle()
	{
		return title;
	}

	public boolean isVisible()
	{
		return false;
	}

	public Object clone() throws CloneNotSupportedException
	{
		PresentersNote clone = (PresentersNote)super.clone();
		clone.notes = new ArrayList<String>(notes);
		return clone;
	}

	public void merge(AbstractAttribute newAttribute)
	{
		if (newAttribute instanceof PresentersNote)
		{
			// Replaces rather than appends: after merge the notes equal the other's, held in a
			// fresh list so the two attributes never share one.
			notes = new ArrayList<String>(((PresentersNote)newAttribute).notes);
			title = ((PresentersNote)newAttribute).title;
			setAttributeChanged();
			notifyAttributeChange();
		}
	}

	protected void writeElementAttributes(WBElement element)
	{
		if (title != null)
			element.setAttribute(new Attribute("title", title));
		for (String note : notes)
		{
			WBElement noteElement = new WBElement("note");
			noteElement.setText(note);
			element.addContent(noteElement);
		}
	}

	/**
	 * Reads the notes and takes their elements out, so they are not read as
	 * objects of their own.
	 */
	public RegisteredTemplate elementToObject(WBElement element, ProgressUpdate progress)
	{
		title = element.getAttributeValue("title");
		notes.clear();
		// Iterates a copy of the "note" children because each one is removed from the element
		// inside the loop.
		for (Iterator iter = new ArrayList(element.getChildren("note")).iterator(); iter.hasNext(); )
		{
			WBElement noteElement = (WBElement)iter.next();
			notes.add(noteElement.getText());
			element.removeContent(noteElement);
		}
		return null;
	}
}
