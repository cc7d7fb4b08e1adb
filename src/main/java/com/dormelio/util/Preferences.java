package com.dormelio.util;

import java.awt.Color;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Named settings of an application, kept as text in a properties file.
 * Besides strings, settings hold booleans, integers, colors ("#rrggbb", or
 * "#aarrggbb" when not opaque), rectangles ("x,y,width,height") and file
 * lists (paths joined by the path separator). Each change of a setting's
 * text is reported to the setting-change listeners as a PropertyChangeEvent
 * named after the setting, with the old and new text (null when unset);
 * the static <code>...Value</code> methods read such a value back.
 */
public class Preferences
{
	private final Properties settings = new Properties();
	private final CPropertyChangeSupport listeners = new CPropertyChangeSupport(this);
	private File file = null;
	private String comments = null;

	/**
	 * @param f the file that load and save use
	 */
	public void setFile(File f)
	{
		file = f;
	}

	public File getFile()
	{
		return file;
	}

	/**
	 * @param text the comment line written at the top of the file
	 */
	public void setComments(String text)
	{
		comments = text;
	}

	/**
	 * Replaces the settings with those in the file.
	 * @throws IOException if the file cannot be read (for instance, it does not exist yet)
	 */
	public void load() throws IOException
	{
		Properties loaded = new Properties();
		InputStream in = new FileInputStream(file);
		try
		{
			loaded.load(in);
		}
		finally
		{
			in.close();
		}
		synchronized (settings)
		{
			settings.clear();
			settings.putAll(loaded);
		}
	}

	/**
	 * Writes the settings to the file, making its folder if needed.
	 * @throws IOException if the file cannot be written
	 */
	public void save() throws IOException
	{
		File dir = file.getAbsoluteFile().getParentFile();
		if ( dir != null && !dir.isDirectory() )
			dir.mkdirs();

		Properties copy = new Properties();
		synchronized (settings)
		{
			copy.putAll(settings);
		}
		OutputStream out = new FileOutputStream(file);
		try
		{
			copy.store(out, comments);
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * @return the setting's text, or null if it is not set
	 */
	public String getSetting(String name)
	{
		synchronized (settings)
		{
			return settings.getProperty(name);
		}
	}

	public String getSetting(String name, String dflt)
	{
		return stringValue(getSetting(name), dflt);
	}

	public boolean getBooleanSetting(String name, boolean dflt)
	{
		String value = getSetting(name);

		if ( value == null )
			return dflt;
		return Boolean.valueOf(value.trim()).booleanValue();
	}

	public int getIntegerSetting(String name, int dflt)
	{
		return integerValue(getSetting(name), dflt);
	}

	public Color getColorSetting(String name, Color dflt)
	{
		return colorValue(getSetting(name), dflt);
	}

	public Rectangle getRectangleSetting(String name, Rectangle dflt)
	{
		String value = getSetting(name);

		if ( value == null )
			return dflt;
		String[] parts = value.split(",");
		if ( parts.length != 4 )
			return dflt;
		try
		{
			return new Rectangle(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
			Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()));
		}
		catch ( NumberFormatException ex )
		{
			return dflt;
		}
	}

	public File[] getFileListSetting(String name, File[] dflt)
	{
		String value = getSetting(name);

		if ( value == null )
			return dflt;
		String sep = File.pathSeparator;
		ArrayList<File> files = new ArrayList<File>();
		int pos = 0;
		while ( pos < value.length() )
		{
			int idx = StringUtils.indexOfEscaped(value, sep, pos);
			if ( idx < 0 )
				idx = value.length();
			files.add(new File(StringUtils.unescape(value.substring(pos, idx))));
			pos = idx + sep.length();
		}
		return files.toArray(new File[files.size()]);
	}

	/**
	 * Sets the setting's text; null clears the setting.
	 */
	public void setSetting(String name, String value)
	{
		String old;
		synchronized (settings)
		{
			if ( value == null )
				old = (String) settings.remove(name);
			else
				old = (String) settings.setProperty(name, value);
		}
		listeners.firePropertyChange(name, old, value);
	}

	public void setSetting(String name, boolean value)
	{
		setSetting(name, String.valueOf(value));
	}

	public void setSetting(String name, int value)
	{
		setSetting(name, String.valueOf(value));
	}

	public void setSetting(String name, Color value)
	{
		if ( value == null )
		{
			setSetting(name, (String) null);
			return;
		}
		String hex;
		if ( value.getAlpha() == 255 )
			hex = Integer.toHexString(value.getRGB() & 0xFFFFFF | 0x1000000).substring(1);
		else
			hex = Long.toHexString((value.getRGB() & 0xFFFFFFFFL) | 0x100000000L).substring(1);
		setSetting(name, "#" + hex);
	}

	public void setSetting(String name, Rectangle value)
	{
		if ( value == null )
			setSetting(name, (String) null);
		else
			setSetting(name, value.x + "," + value.y + "," + value.width + "," + value.height);
	}

	public void setSetting(String name, File[] value)
	{
		if ( value == null )
		{
			setSetting(name, (String) null);
			return;
		}
		StringBuffer text = new StringBuffer();
		for ( int i = 0; i < value.length; i++ )
		{
			if ( i > 0 )
				text.append(File.pathSeparator);
			text.append(StringUtils.escape(value[i].getPath(), File.pathSeparator));
		}
		setSetting(name, text.toString());
	}

	/**
	 * Removes the setting.
	 */
	public void clearSetting(String name)
	{
		setSetting(name, (String) null);
	}

	/**
	 * @param l listener told of every setting's change
	 */
	public void addSettingChangeListener(PropertyChangeListener l)
	{
		listeners.addPropertyChangeListener(l);
	}

	/**
	 * @param name the setting
	 * @param l    listener told of that setting's change
	 */
	public void addSettingChangeListener(String name, PropertyChangeListener l)
	{
		listeners.addPropertyChangeListener(name, l);
	}

	public void removeSettingChangeListener(PropertyChangeListener l)
	{
		listeners.removePropertyChangeListener(l);
	}

	public void removeSettingChangeListener(String name, PropertyChangeListener l)
	{
		listeners.removePropertyChangeListener(name, l);
	}

	/**
	 * @return the value as text, or dflt if it is null
	 */
	public static String stringValue(Object value, String dflt)
	{
		return (value == null) ? dflt : value.toString();
	}

	/**
	 * @return the value as an integer (an Integer, or decimal text), or dflt if it is
	 * null or not a number
	 */
	public static int integerValue(Object value, int dflt)
	{
		if ( value instanceof Number )
			return ((Number) value).intValue();
		if ( value == null )
			return dflt;
		try
		{
			return Integer.parseInt(value.toString().trim());
		}
		catch ( NumberFormatException ex )
		{
			return dflt;
		}
	}

	/**
	 * @return the value as a color (a Color, or "#rrggbb" / "#aarrggbb" text), or dflt if
	 * it is null or not a color
	 */
	public static Color colorValue(Object value, Color dflt)
	{
		if ( value instanceof Color )
			return (Color) value;
		if ( value == null )
			return dflt;
		String text = value.toString().trim();
		try
		{
			if ( text.startsWith("#") && text.length() == 9 )
				return new Color((int) Long.parseLong(text.substring(1), 16), true);
			return Color.decode(text);
		}
		catch ( NumberFormatException ex )
		{
			return dflt;
		}
	}
}
