package com.dormelio.util;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Represents a resource file stored so it can be accessed by ClassLoader.
 */
public class Resource
{
	/**
	 * A Class, any other object (used by its class), or null to look the path up through a class
	 * loader.
	 */
	private Object context = null;
	private String relPath;

	public Resource(String relPath)
	{
		this.relPath = relPath;
	}

	public Resource(Object context, String relPath)
	{
		this.context = context;
		this.relPath = relPath;
	}


	public String getPath()
	{
		return relPath;
	}

	public boolean exists()
	{
		URL url = find();
		InputStream stream = null;

		if ( url == null )
		{
			return false;
		}
		else
		{
			try
			{
				// The stream is opened only to prove the resource can be read, and closed at once.
				stream = url.openStream();
				stream.close();
				return true;
			}
			catch ( IOException ex )
			{
				return false;
			}
			catch ( NullPointerException ne )
			{
				return false;
			}
		}
	}

	/**
	 * The same relPath is read two ways: Class.getResource takes it relative to the class's
	 * package unless it begins with "/", while ClassLoader.getResource always takes it from the
	 * root, without a leading "/".
	 */
	public URL find()
	{
		if ( context != null )
		{
			// a Class context is used as is, any other object by its class
			Class contextClass = (context instanceof Class) ? (Class) context : context.getClass();
			return contextClass.getResource(relPath);
		}
		else
		{
			// look up the path through this class's loader, or the
			// system class loader if there is none
			ClassLoader cl = getClass().getClassLoader();
			if ( cl != null )
				return cl.getResource(relPath);
			return ClassLoader.getSystemResource(relPath);
		}
	}

	/**
	 * Returns an array of the resource's bytes, or null if this
	 * resource does not exist.
	 */
	public byte[] load() throws IOException
	{
		URL resourceURL = find();

		if ( resourceURL != null )
		{
			InputStream resourceStm = null;
			// The capacity is only a starting size; the buffer grows for larger resources.
			ByteArrayOutputStream dataStm = new ByteArrayOutputStream(32768);
			byte[] resource = null;

			try
			{
				// An IOException from opening or reading propagates after both streams are closed.
				resourceStm = resourceURL.openStream();
				copy(resourceStm, dataStm);
				resource = dataStm.toByteArray();
			}
			finally
			{
				if ( resourceStm != null )
				{
					try
					{
						resourceStm.close();
					}
					catch ( Throwable t )
					{
					}  // prevent exception if close fails
				}

				if ( dataStm != null )
				{
					try
					{
						dataStm.close();
					}
					catch ( Throwable t )
					{
					}  // prevent exception if close fails
				}
			}

			if ( UtilDebug.RESOURCE.show() )
				Debug.message(this, "load", "Read " + resource.length + " bytes from " + relPath);
			return resource;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns a Java text string representing the character-decoded contents of
	 * this resource, or null if this resource does not exist.
	 */
	public String readString() throws IOException
	{
		String result = null;
		URL resourceURL = find();

		if ( resourceURL != null )
		{
			// length() loads the whole resource once more just to size the buffer; its byte count
			// serves only as a capacity hint for the characters.
			StringBuffer resbuf = new StringBuffer(length());
			// Decodes with the platform's default charset.
			InputStreamReader reader = new InputStreamReader(resourceURL.openStream());

			try
			{
				int ch;

				while ( (ch = reader.read()) >= 0 )
					resbuf.append((char) ch);
			}
			finally
			{
				reader.close();
			}

			result = resbuf.toString();

			if ( UtilDebug.RESOURCE.show() )
				Debug.message(this, "readString", "Read " +
					result.length() + " characters from " +
					relPath);
		}

		return result;
	}

	/**
	 * Returns the length of this resource in bytes.
	 */
	public int length()
	{
		byte[] resource = null;
		try
		{
			resource = load();
		}
		catch ( Throwable t )
		{
			// never throws exception - return 0 on error
			return 0;
		}
		// A missing resource and a failed read both give 0, the same as an empty one.
		if ( resource == null )
			return 0;
		return resource.length;
	}

	/**
	 * Saves this resource in a file.
	 */
	public void save(String filePath) throws IOException
	{
		// Nothing is written when the resource cannot be found.
		URL resourceURL = find();

		if ( resourceURL != null )
		{
			File targetFile = new File(filePath);
			FileOutputStream targetStm = null;
			InputStream resourceStm = null;

			try
			{
				resourceStm = resourceURL.openStream();
				// An existing file is overwritten; if the copy fails, the partly written file
				// stays in place.
				targetStm = new FileOutputStream(targetFile);
				int nBytes = copy(resourceStm, targetStm);

				if ( UtilDebug.RESOURCE.show() )
					Debug.message(this, "save", "Saved " + nBytes + " bytes from " + relPath + " to file " + filePath);
			}
			finally
			{
				if ( resourceStm != null )
				{
					try
					{
						resourceStm.close();
					}
					catch ( Throwable t )
					{
					}  // prevent exception if close fails
				}
				if ( targetStm != null )
				{
					try
					{
						targetStm.close();
					}
					catch ( Throwable t )
					{
					}  // prevent exception if close fails
				}
			}
		}
	}


	/**
	 * Loads the resource bundle named <code>pkg + "." + bndle</code> for the
	 * default locale.
	 * @param pkg package name
	 * @param bndle bundle base name
	 * @param cls class whose class loader is used
	 * @return the ResourceBundle, or null if it cannot be loaded
	 */
	public static ResourceBundle getResourceFor(String pkg, String bndle, Class cls)
	{
		ResourceBundle rsrc = null;
		// use the class's loader, or the system's if it has none

		ClassLoader loader = cls.getClassLoader();
		if ( loader == null )
			loader = ClassLoader.getSystemClassLoader();
		try
		{
			// For pkg "com.dormelio.util" and bndle "Strings" this loads
			// "com.dormelio.util.Strings"; a MissingResourceException or any other Exception
			// results in null.
			rsrc = ResourceBundle.getBundle(pkg + "." + bndle, Locale.getDefault(), loader);
		}
		catch ( Exception ex )
		{
			// no bundle: return null
		}
		return rsrc;
	}

	/**
	 * Copy data from the given input stream to the given output
	 * stream.
	 * @throws IOException if unable to complete data transfer
	 */
	private int copy(InputStream is, OutputStream os) throws IOException
	{
		int result = 0;
		int retryCount = 0;
		int nRead = 0;
		byte[] buffer = new byte[4096];

		while ( nRead >= 0 )
		{
			try
			{
				nRead = is.read(buffer);
			}
			catch ( EOFException eofx )
			{
				// An EOFException is treated as a normal end of stream.
				nRead = -1;
			}

			// Any data resets the stall counter.
			if ( nRead > 0 )
			{
				retryCount = 0;
				os.write(buffer, 0, nRead);
				result += nRead;
			}
			else if ( nRead == 0 )
			{
				// Zero-byte reads are retried: the first four in a row pass at once, the next nine
				// sleep 100 to 300 ms (1.8 s in total), and the fourteenth throws.
				if ( retryCount > 12 )
				{
					throw new IOException("Transfer stalled.");
				}

				if ( retryCount > 3 )
				{
					try
					{
						// An interrupt during the pause is swallowed and the copy continues.
						Thread.sleep(25 * retryCount);
					}
					catch ( InterruptedException ix )
					{
					}
				}
				retryCount++;
			}
		}
		// The output is flushed but left open for the caller to close; the total number of bytes
		// copied is returned.
		os.flush();
		return result;
	}
}
