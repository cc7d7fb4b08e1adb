package com.dormelio.groupware.whiteboard.dataModel;

import com.dormelio.groupware.whiteboard.WhiteboardContext;

/**
 * The root of the screens of one group. The main group is group 0.
 */
public class ScreenRoot extends ScreenModel
{
	private short groupID = 0;
	private int nextScreenSequence = 1;

	public ScreenRoot(WhiteboardContext context)
	{
		this(null, context);
	}

	public ScreenRoot(String name, WhiteboardContext context)
	{
		super(context, name);
		setName("ScreenRoot");
	}

	public ScreenRoot(String name, short groupID, WhiteboardContext context)
	{
		this(name, context);
		this.groupID = groupID;
	}

	public short getGroupID()
	{
		return groupID;
	}

	public void setGroupID(short groupID)
	{
		this.groupID = groupID;
	}

	/**
	 * @return the number for the next new screen of this root
	 */
	public int getNextScreenSequence()
	{
		return nextScreenSequence++;
	}

	/**
	 * @return the first screen of the root, or the root when it has none
	 */
	public ScreenModel getScreenDelegate()
	{
		return (getScreenCount() > 0 ? (ScreenModel)getScreenAt(0) : this);
	}
}
