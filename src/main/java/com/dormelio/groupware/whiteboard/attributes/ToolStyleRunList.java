package com.dormelio.groupware.whiteboard.attributes;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.attributes.subattributes.StyleRunSubAttribute;
import com.dormelio.groupware.whiteboard.attributes.subattributes.StyleSubAttribute;

import java.util.ArrayList;

/**
 * The runs of a text in its styles of one kind (its fonts or its colors):
 * in order, not overlapping, each naming its style by id. Runs follow the
 * text as characters are inserted and removed.
 */
public class ToolStyleRunList extends AbstractAttributeMap
{
	public ToolStyleRunList(WhiteboardContext context)
	{
		this(context, "ToolStyleRuns");
	}

	public ToolStyleRunList(WhiteboardContext context, String name)
	{
		super(context, name);
	}

	protected StyleSubAttribute newSubAttribute()
	{
		return new StyleRunSubAttribute(context);
	}

	/**
	 * Characters were inserted: the runs after them move on, a run they fall
	 * into is split, and the new characters get a run of their style.
	 *
	 * @param offset where the characters were inserted
	 * @param length how many were inserted
	 * @param saId the id of their style
	 * @param docLength the length of the text now
	 */
	public void insertUpdate(int offset, int length, short saId, int docLength)
	{
		ArrayList<StyleRunSubAttribute> runs = new ArrayList<StyleRunSubAttribute>();
		for (StyleSubAttribute sa : subAttributes)
		{
			StyleRunSubAttribute run = (StyleRunSubAttribute)sa;
			if (run.getEnd() <= offset)
				runs.add(run);
			else if (run.getOffset() >= offset)
			{
				run.setOffset(run.getOffset() + length);
				runs.add(run);
			}
			else
			{
				runs.add(new StyleRunSubAttribute(context, run.getOffset(),
					offset - run.getOffset(), run.getSaId()));
				runs.add(new StyleRunSubAttribute(context, offset + length,
					run.getEnd() - offset, run.getSaId()));
			}
		}
		int index = 0;
		while (index < runs.size() && runs.get(index).getOffset() < offset)
			index++;
		runs.add(index, new StyleRunSubAttribute(context, offset, length, saId));
		setRuns(runs, docLength);
	}

	/**
	 * Characters were removed: the runs lose them and the runs after them
	 * move back.
	 *
	 * @param offset where the characters were
	 * @param length how many were removed
	 */
	public void removeUpdate(int offset, int length)
	{
		int end = offset + length;
		ArrayList<StyleRunSubAttribute> runs = new ArrayList<StyleRunSubAttribute>();
		for (StyleSubAttribute sa : subAttributes)
		{
			StyleRunSubAttribute run = (StyleRunSubAttribute)sa;
			int start = (run.getOffset() <= offset ? run.getOffset() :
				(run.getOffset() >= end ? run.getOffset() - length : offset));
			int stop = (run.getEnd() <= offset ? run.getEnd() :
				(run.getEnd() >= end ? run.getEnd() - length : offset));
			if (stop > start)
			{
				run.setOffset(start);
				run.setLength(stop - start);
				runs.add(run);
			}
		}
		setRuns(runs, Integer.MAX_VALUE);
	}

	/**
	 * Keeps the runs, cut at the text's end, with neighbours of one style
	 * joined.
	 */
	private void setRuns(ArrayList<StyleRunSubAttribute> runs, int docLength)
	{
		subAttributes.clear();
		StyleRunSubAttribute last = null;
		for (StyleRunSubAttribute run : runs)
		{
			if (run.getOffset() >= docLength)
				continue;
			if (run.getEnd() > docLength)
				run.setLength(docLength - run.getOffset());
			if (run.getLength() <= 0)
				continue;
			if (last != null && last.getSaId() == run.getSaId() && last.getEnd() == run.getOffset())
				last.setLength(last.getLength() + run.getLength());
			else
			{
				subAttributes.add(run);
				last = run;
			}
		}
		setAttributeChanged();
	}
}
