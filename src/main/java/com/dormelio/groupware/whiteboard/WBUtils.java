package com.dormelio.groupware.whiteboard;

import com.dormelio.groupware.whiteboard.dataModel.RegisteredTemplate;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Stream reading that names what was being read when it fails, and names
 * of objects for logs.
 */
public class WBUtils
{
	private WBUtils()
	{
	}

	private static IOException failure(String what, IOException cause)
	{
		IOException ex = new IOException("Reading " + what + ": " + cause.getMessage());
		ex.initCause(cause);
		return ex;
	}

	public static byte readByte(DataInputStream istr, String what) throws IOException
	{
		try
		{
			return istr.readByte();
		}
		catch (IOException ex)
		{
			throw failure(what, ex);
		}
	}

	public static short readShort(DataInputStream istr, String what) throws IOException
	{
		try
		{
			return istr.readShort();
		}
		catch (IOException ex)
		{
			throw failure(what, ex);
		}
	}

	public static int readInt(DataInputStream istr, String what) throws IOException
	{
		try
		{
			return istr.readInt();
		}
		catch (IOException ex)
		{
			throw failure(what, ex);
		}
	}

	public static boolean readBoolean(DataInputStream istr, String what) throws IOException
	{
		try
		{
			return istr.readBoolean();
		}
		catch (IOException ex)
		{
			throw failure(what, ex);
		}
	}

	public static String readUTF(DataInputStream istr, String what) throws IOException
	{
		try
		{
			return istr.readUTF();
		}
		catch (IOException ex)
		{
			throw failure(what, ex);
		}
	}

	/**
	 * @return the id in hex, or "null"
	 */
	public static String uniqueIDAsHex(Long uid)
	{
		return (uid == null ? "null" : Long.toHexString(uid.longValue()));
	}

	/**
	 * @return the name of the object of the id in the context, with the id
	 */
	public static String objectName(Long uid, WhiteboardContext context)
	{
		RegisteredTemplate object = (context == null ? null :
			context.getObjectManager().getObjectFromMap(uid));
		return (object == null ? "unknown" : object.getName()) + "(" + uniqueIDAsHex(uid) + ")";
	}

	/**
	 * @return the name of the object, with its class
	 */
	public static String objectName(Object object)
	{
		if (object == null)
			return "null";
		if (object instanceof RegisteredTemplate)
			return ((RegisteredTemplate)object).getName() + " (" +
				object.getClass().getSimpleName() + ")";
		return object.getClass().getName();
	}
}
