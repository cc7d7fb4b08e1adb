package com.dormelio.groupware.whiteboard.module;

import com.dormelio.engine.CommandContextException;
import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.CommandParameterException;
import com.dormelio.engine.command.AbstractCommand;
import com.dormelio.engine.command.CopyWhiteboardsToMainRoomCommand;
import com.dormelio.groupware.module.Module;
import com.dormelio.groupware.whiteboard.dataModel.DataModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenGroups;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.util.I18n;

import java.util.ArrayList;

/**
 * This command copies whiteboards from breakout rooms to the main room.
 */
public class CopyWhiteboardsToMainRoomCmd extends AbstractCommand implements CopyWhiteboardsToMainRoomCommand
{
	/**
	 * Room names passed unchanged to duplicateRoomsToMainRoom. They are not expanded to all rooms
	 * when empty and are kept across executions.
	 */
	private ArrayList breakoutRooms = new ArrayList();
	private I18n i18n = I18n.create( this );

	/**
	 * Creates a new instance of CopyWhiteboardsToMainRoomCmd class.
	 *
	 * @param module The whiteboard module to acquire the reference to the various classes
	 */
	public CopyWhiteboardsToMainRoomCmd( Module module )
	{
		super( module );
	}

	/**
	 * Look up all of the breakout rooms available and return them as a list.
	 *
	 * @return A list of the breakout rooms
	 */
	public String[] getAvailableBreakoutRooms()
	{
		WhiteboardBean bean = ( ( WhiteboardBean )module.getBean() );
		DataModel model = bean.getContext().getDataModel();
		// Get the screen groups
		ScreenGroups roots = model.getRoot();
		// Make an array list that can be used to return the result
		ArrayList list = new ArrayList();

		// Collect the names of every group that is not the main room
		for ( int i = 0; i < roots.getChildCount(); i++ )
		{
			ScreenRoot root = ( ScreenRoot )roots.getChildAt( i );
			if ( root.getGroupID() != 0 ){
				list.add( root.getDisplayName());
			}	
		}

		// Determine if there is anything to show 
		if ( list.size() == 0 ){
			// Returns null rather than an empty array when no breakout rooms exist.
			return null;
		} else {
			return (String[])list.toArray( new String[0]);
		}
	}

	/**
	 * Add a breakout room to the set that will receive this command.  You
	 * can specify more than one room by calling this method with each one
	 * separately.  To get a list of all the breakout room
	 * names use getAvailableBreakoutRooms().  Names must match exactly.
	 *
	 * @param name The name of the chosen breakout room.
	 */
	public void addBreakoutRoom( String name )
	{
		breakoutRooms.add( name );
	}

	/**
	 * This command takes all whiteboard screens from a specific set of breakout
	 * rooms and sends them to the main room.
	 */
	@Override
	public void doexecute() throws CommandExecutionException
	{
		// We can only move stuff around if we are online and the chair.
		validateIsOnlineAndIsChair();

		WhiteboardBean bean = ( ( WhiteboardBean )module.getBean() );

		DataModel model = bean.getContext().getDataModel();
		ScreenGroups roots = model.getRoot();

		// Determine if the main room is still available first
		if ( model.getPublicScreens()  == null )
		{
			// The main room is checked before any room name, so a missing main room is reported
			// first.
			throw new CommandContextException( "Room not found",
				i18n.getString( StringsProperties.COPYWHITEBOARDCMD_BADCONTEXTNOMAINROOM) );
		}

		String room;

		// Make sure every requested room exists before copying anything
		for ( int i = 0; i < breakoutRooms.size(); i++ )
		{
			// Every name is validated before the copy, so one unknown name leaves all rooms
			// uncopied.
			room = ( String )breakoutRooms.get( i );
			if ( !breakoutRoomExists( room, roots ))
			{
				throw new CommandParameterException( "Room not found",
					i18n.getString( StringsProperties.COPYWHITEBOARDCMD_BADCONTEXTROOMNOTFOUND,
					room ) );
			}
		}

		// Names are handed over as given, not as resolved groups, in the order they were added.
		bean.duplicateRoomsToMainRoom( breakoutRooms );
	}

	/**
	 * Look for breakout rooms
	 *
 	 * @param name A room name to match on
	 * @param roots The collection of rooms to search through
	 * @return True if any breakout room matches that name
	 */
	private boolean breakoutRoomExists( String name, ScreenGroups roots )
	{
		// Go through all the breakout room nodes and see if the names match
		ScreenRoot grp;
		for ( int i = 0; i < roots.getChildCount(); i++ )
		{
			grp = ( ScreenRoot )roots.getChildAt( i );

			if ( grp.getGroupID() != 0 )
			{
				// Exact, case-sensitive match. The main room (group 0) never matches, even when
				// its display name equals the requested name.
				if ( grp.getDisplayName().equals( name )){
					return true;
				}
			}
		}

		return false;
	}
}
