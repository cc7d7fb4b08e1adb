package com.dormelio.groupware.agenda.module;

import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.text.DefaultFormatterFactory;

/**
 * Spinner editor for a duration held as a number of seconds. The text reads "m:ss" below
 * an hour and "h:mm:ss" from an hour on, so 300 is "5:00" and 3725 is "1:02:05". Typed
 * text is read as seconds, minutes:seconds or hours:minutes:seconds.
 */
class DurationEditor extends JSpinner.DefaultEditor
{
	DurationEditor(JSpinner spinner)
	{
		super(spinner);
		JFormattedTextField tf = getTextField();
		tf.setEditable(true);
		tf.setHorizontalAlignment(JFormattedTextField.RIGHT);
		tf.setFormatterFactory(new DefaultFormatterFactory(new DurationFormatter()));
		tf.setColumns(7);
	}

	/**
	 * @param seconds the duration in seconds
	 * @return the duration as "m:ss" or "h:mm:ss"
	 */
	static String format(int seconds)
	{
		int h = seconds / 3600;
		int m = (seconds / 60) % 60;
		int s = seconds % 60;
		StringBuffer b = new StringBuffer();
		if(h != 0)
		{
			b.append(h).append(':');
			if(m < 10)
				b.append('0');
		}
		b.append(m).append(':');
		if(s < 10)
			b.append('0');
		b.append(s);
		return b.toString();
	}

	/**
	 * @param text seconds, "m:ss" or "h:mm:ss"
	 * @return the duration in seconds
	 * @throws ParseException if the text is not a duration
	 */
	static int parse(String text) throws ParseException
	{
		String[] parts = text.trim().split(":", -1);
		if(parts.length > 3)
			throw new ParseException(text, 0);
		int total = 0;
		for(int i = 0; i < parts.length; i++)
		{
			try
			{
				int v = Integer.parseInt(parts[i].trim());
				if(v < 0 || (i > 0 && v > 59))
					throw new ParseException(text, 0);
				total = total * 60 + v;
			}
			catch(NumberFormatException ex)
			{
				throw new ParseException(text, 0);
			}
		}
		return total;
	}

	private static class DurationFormatter extends JFormattedTextField.AbstractFormatter
	{
		public Object stringToValue(String text) throws ParseException
		{
			return Integer.valueOf(parse(text));
		}

		public String valueToString(Object value) throws ParseException
		{
			if(value == null)
				return "";
			return format(((Number)value).intValue());
		}
	}
}
