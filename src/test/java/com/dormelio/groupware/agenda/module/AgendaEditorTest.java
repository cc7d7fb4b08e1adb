/*
 * Tests two static helpers of the agenda editor. AgendaEditor.getLabel is checked under each label
 * type for an agenda of two topics, the second holding 27 texts, and DurationEditor is checked as
 * it formats and parses durations held as seconds.
 */
package com.dormelio.groupware.agenda.module;

import static org.junit.Assert.assertEquals;

import com.dormelio.groupware.agenda.Agenda;
import com.dormelio.groupware.agenda.AgendaText;
import com.dormelio.groupware.agenda.AgendaTopic;

import org.junit.Test;

/**
 * The outline's row labels for each label type and the duration text of its rows and spinners.
 */
public class AgendaEditorTest
{
	@Test
	public void labelsFollowTheAgendasLabelType()
	{
		Agenda ag = new Agenda("labels");
		AgendaTopic first = new AgendaTopic();
		AgendaTopic second = new AgendaTopic();
		ag.addNode(first);
		ag.addNode(second);
		AgendaText inner = null;
		// Twenty-seven children put the last text's letter label one past Z, so it becomes AA.
		for (int i = 0; i < 27; i++)
		{
			inner = new AgendaText();
			second.addNode(inner);
		}

		assertEquals("", AgendaEditor.getLabel(second, Agenda.LABEL_NONE));
		assertEquals("2.", AgendaEditor.getLabel(second, Agenda.LABEL_NUMBER));
		assertEquals("27.", AgendaEditor.getLabel(inner, Agenda.LABEL_NUMBER));
		// A legal label joins the position at every level, the second topic's 2 and the text's 27,
		// while a number label gives only the node's own position.
		assertEquals("2.27.", AgendaEditor.getLabel(inner, Agenda.LABEL_LEGAL));
		assertEquals("b.", AgendaEditor.getLabel(second, Agenda.LABEL_LETTER_LOWERCASE));
		assertEquals("AA.", AgendaEditor.getLabel(inner, Agenda.LABEL_LETTER_UPPERCASE));
	}

	@Test
	public void durationsReadAndWriteMinutesAndHours() throws Exception
	{
		assertEquals("5:00", DurationEditor.format(300));
		assertEquals("1:02:05", DurationEditor.format(3725));
		assertEquals(3725, DurationEditor.parse("1:02:05"));
		assertEquals(90, DurationEditor.parse("1:30"));
		assertEquals(45, DurationEditor.parse("45"));
		try
		{
			// A seconds field of 75 must give ParseException rather than roll over into minutes.
			DurationEditor.parse("1:75");
			throw new AssertionError("accepted 75 seconds");
		}
		catch (java.text.ParseException expected)
		{
		}
	}
}
