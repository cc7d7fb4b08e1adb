/*
 * Gives the whiteboard's debug flags as constants, fetched through DebugFlag.get when the class is
 * first initialised, so callers test a shared flag without looking it up again.
 */
package com.dormelio.groupware.whiteboard;

import com.dormelio.util.DebugFlag;

/**
 * The debug flags of the whiteboard, each looked up once by its dotted name.
 */
public class WhiteboardDebug
{
	public static final DebugFlag DATAFLAVORS = DebugFlag.get("whiteboard.dataFlavors");
	public static final DebugFlag IMAGELOAD = DebugFlag.get("whiteboard.imageLoad");
	public static final DebugFlag MEMORY = DebugFlag.get("whiteboard.memory");
	public static final DebugFlag POWERPOINT = DebugFlag.get("whiteboard.powerPoint");
	public static final DebugFlag PPT_ASCRIPT = DebugFlag.get("whiteboard.powerPoint.appleScript");
	public static final DebugFlag PPT_WRKFLOW = DebugFlag.get("whiteboard.powerPoint.workflow");
	public static final DebugFlag STAROFFICE = DebugFlag.get("whiteboard.starOffice");

	/**
	 * Private so that no instance is made; the class only holds constants.
	 */
	private WhiteboardDebug()
	{
	}
}
