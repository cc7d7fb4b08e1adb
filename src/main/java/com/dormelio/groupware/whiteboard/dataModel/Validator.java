package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.WBUtils;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.util.Debug;
import com.dormelio.util.log.LogSupport;

import java.util.Iterator;

/**
 * This class manages the validation of the Whiteboard data structures.
 * It validates the screens, the data exporter and the display model,
 * and logs a text dump of the resident data.
 *
 */
public class Validator
{
	/**
	 * This is a static flag, so enableLogging changes it for every caller even though it is called
	 * on an instance.
	 */
	public static boolean logging = true;

	/**
	 * This method validates all parts of the whiteboard, logging
	 * any issues or concerns in validation.
	 * 
	 * After the fact, this method restores the previous logging setting.
	 * @param prefixArg
	 * @param context
	 * @return false if any part failed validation
	 */
	public static boolean validate(String prefixArg, WhiteboardContext context)
	{
		boolean valid = true;
		String prefix = prefixArg;
		boolean prefixEmitted = false;
		
		// The lockEnter/lockLeave trace brackets the synchronized block. lockLeave follows the
		// catch, so an Exception inside still reaches it.
		Debug.lockEnter(null, "Validator.validate", "DataModel",
			context.getDataModel());		
		try
		{
			synchronized(context.getDataModel())
			{
				// Screen checks run only while logging is on. The exporter and display model are
				// validated either way.
				if(logging)
				{
					Iterator iter = 
						context.getDataModel().getRoot().iterateScreens();
					while(iter.hasNext())
					{
						Object obj = iter.next();
						if(obj instanceof ScreenRoot)
							valid &= ((ScreenRoot)obj).validate();
						else
						{
							log("ScreenGroup child is not a ScreenRoot: " + 
								WBUtils.objectName(obj));
							valid = setValid(valid, false);
						}							
					}
				}
				valid &= context.getDataExporter().validate();
				if(context.getDataModel().getDisplayModel() != null)
					valid &= context.getDataModel().getDisplayModel().validate();
				
				boolean oldLogging = logging;
				// Logging is forced on so the state dump is written even when logging was
				// disabled.
				logging = true;
				try
				{
				StringBuffer buf = new StringBuffer();
				buf.append(context.toString());
				Iterator iter = context.getDataModel().getRoot().iterateScreens();
				while(iter.hasNext())
				{
					Object obj = iter.next();
					if(obj instanceof ScreenRoot)
						buf.append(((ScreenRoot)obj).display(getParticipant(context) + " - "));
				}
				buf.append(context.getDataExporter().exportStatus());
				buf.append(context.getMediaCache().toString());
				buf.append(context.getACLManager().toString());
				buf.append(context.getIDProcessor().toString());
				buf.append("\n ObjectMap: \n" + context.getObjectManager().toString());
				if(buf.length() > 0)
					log(buf.toString());
				}
				finally
				{
					logging = oldLogging;
				}
			}		
		}
		catch(Exception ex)
		{
			LogSupport.exception(Validator.class, "validate", ex, true);
		}
		Debug.lockLeave(null, "Validator.validate", "DataModel", 
			context.getDataModel());		
		// On any failure the caller's stack is dumped in addition to the dumps from setValid.
		if(!valid)
			Thread.dumpStack();
		return valid;
	}

	public void enableLogging(boolean logging)
	{
		this.logging = logging;
	}
	
	/**
	 * Combines the two results with AND and dumps the stack at each individual failure, so the
	 * failing check can be located.
	 */
	public static boolean setValid(boolean valid, boolean newValid)
	{
		if(!newValid)
			Thread.dumpStack();
		return valid & newValid;
	}
	
	public static void logAlways(String msg)
	{
		LogSupport.message(msg);
	}

	public static void log(String msg)
	{
		if(!logging)
			return;
		logAlways(msg);
	}

	public static String getParticipant(WhiteboardContext context)
	{
		// Returns "Offline" when there is no context or no client list.
		return (context != null && context.getClientList() != null ? 
			context.getClientList().getMyName() : "Offline");
	}
}
