package com.dormelio.groupware.whiteboard.module;

import com.dormelio.engine.CommandContextException;
import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.CommandParameterException;
import com.dormelio.engine.command.CopyWhiteboardToBreakoutRoomsCommand;
import com.dormelio.groupware.module.Module;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.comm.GoToScreen;
import com.dormelio.groupware.whiteboard.dataModel.ActionUtilities;
import com.dormelio.groupware.whiteboard.dataModel.DataModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenGroups;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.util.I18n;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Copies a whiteboard screen to the breakout rooms that are currently available.
 */
public class CopyWhiteboardToBreakoutRoomsCmd extends AbstractWhiteboardCommand implements CopyWhiteboardToBreakoutRoomsCommand
{
	private String screen;
	private boolean searchFromScreenGroup = false;
	private boolean searchSubTopics = false;
	/**
	 * Room names kept across executions of this instance. When the list is empty, every breakout
	 * room is targeted.
	 */
	private ArrayList breakoutRooms = new ArrayList();
	private I18n i18n = I18n.create( this );

	/**
	 * Creates a new instance of CopyWhiteboardToBreakoutRoomsCmd class.
	 *
	 * @param module The whiteboard module 
	 */
	public CopyWhiteboardToBreakoutRoomsCmd( Module module )
	{
		super( module );
	}

	/**
	 * Set the target screen for the result of this command. Screen is optional but
	 * is the ordinal number of the screen you want to go to.  For example, if
	 * this whiteboard has 5 screens and you want to transfer screen 2, then specify
	 * 2.
	 *
	 * @param screen The optional screen to use instead of the current screen.
	 */
	public void setScreen( String screen )
	{
		this.screen = screen;
	}

	/**
	 * Enable searching of the root screen group instead of the level of
	 * the main room's current screen.
	 *
	 * @param searchFromScreenGroup If the search should begin at the root node
	 */
	public void setSearchFromScreenGroup( boolean searchFromScreenGroup )
	{
		this.searchFromScreenGroup = searchFromScreenGroup;
	}

	/**
	 * Whether the search for the screen should also look through
	 * child screens.
	 */
	public void setSearchSubTopics( boolean subTopics )
	{
		searchSubTopics = subTopics;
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
			// Group ID 0 is the main room and is left out of the breakout list.
			if ( root.getGroupID() != 0 ){
				list.add( root.getDisplayName());
			}	
		}

		// Determine if there is anything to show 
		if ( list.size() == 0 ){
			// Returns null rather than an empty array when there are no breakout rooms.
			return null;
		} else {
			return (String[])list.toArray( new String[0]);
		}
	}

	/**
	 * Add a breakout room to the set that will receive this command.  You
	 * can specify more than one room by calling this method with each one
	 * separately. If no rooms are specified then it is assumed that this command
	 * should be performed on all the rooms.  To get a list of all the breakout room
	 * names use getAvailableBreakoutRooms(). Names must match exactly.
	 *
	 * @param name  The name of the breakout room to add to the list
	 */
	public void addBreakoutRoom( String name )
	{
		breakoutRooms.add( name );
	}

	/**
	 * The copy result command.  This has the following behavior for
	 * locating the correct screen result to copy:
	 * <UL>
	 * <LI>
	 * If it is declared that the copy comes from the root then the search will
	 * be based on the path or number (ordinal non zero) for the target screen.
	 * </UL><UL>
	 * <LI>
	 * If the searchSubTopics is set to true then the screen will be locatable
	 * by name or ordinal among the child screens as well.
	 * </UL><UL>
	 * <LI>If there is no particular path then the current screen of the main
	 * group is used and no searching by path occurs.
	 * </UL>
	 */
	@Override
	public void doexecute() throws CommandExecutionException
	{
		// We can only move stuff around if we are online and the chair.
		validateIsOnlineAndIsChair();

		WhiteboardBean bean = ( ( WhiteboardBean )module.getBean() );

		// Get the breakout rooms since we need it
		DataModel model = bean.getContext().getDataModel();
		ScreenGroups roots = model.getRoot();

		// Locate the screen to copy in the main room
		ScreenModel scr = findScreenInMainGroup(screen, searchFromScreenGroup, searchSubTopics );
		// A null or empty screen key means the main group's current screen. A failed name or
		// ordinal lookup lands here.
		if ( scr == null ){
			throw new CommandParameterException( "Screen not found",
					i18n.getString( StringsProperties.WHITEBOARDCMD_BADRESULTSCREENNOTFOUND,
					screen ) );			
		}

		ScreenRoot grp;
		ArrayList groups = new ArrayList();

		// Collect the target rooms
		if ( breakoutRooms.size() != 0 )
		{
			// Get each of the breakout rooms specifically mentioned
			for ( Iterator itr = breakoutRooms.iterator(); itr.hasNext();){
				String room = ( String )itr.next();
				// Any unknown name aborts the command before anything is copied.
				grp = getBreakoutRoom( room, roots );

				if ( grp == null ){
					throw new CommandParameterException( "Room not found",
						i18n.getString( StringsProperties.COPYWHITEBOARDCMD_BADCONTEXTROOMNOTFOUND,
						room ) );
				} else {
					// A name added twice puts the same room in the list twice.
					groups.add( grp );
				}
			}
		} else {
			// Add all rooms that are not the main room by default
			for ( int i = 0; i < roots.getChildCount(); i++ )
			{
				grp = ( ScreenRoot )roots.getChildAt( i );
				if ( grp.getGroupID() != 0 ){
					groups.add( grp );
				}	
			}
		}

		// No rooms remaining
		if ( groups.size() == 0 ){
			// Only the default path can reach this, when no group other than the main room exists.
			throw new CommandContextException( "No breakout rooms",
				i18n.getString( StringsProperties.COPYWHITEBOARDCMD_BADCONTEXTNOBREAKOUTROOMS) );
		}
		// These groups are all still in known existence so we can now copy to them
		ScreenRoot[] grps = ( ScreenRoot[] )groups.toArray( new ScreenRoot[0] );

		// Okay, we have a list of rooms and a screen to duplicate.
		WhiteboardContext context = bean.getContext();
		// The single chosen screen is copied into every target room.
		ActionUtilities.duplicateScreensToGroups( context, new ScreenModel[]{ scr }, grps );

		/*
			The screen duplication does not move the users, so send each room
			to the first screen of that room.
		*/
		for ( int i = 0; i < grps.length; i++ )
		{
			grp = grps[ i ];	
			// After the copy, each room is moved to its screen at index 0, so every target room
			// must hold at least one screen.
			scr = ( ScreenModel )grp.getScreenAt( 0 );
			GoToScreen gotoScreen = new GoToScreen( context, scr.getObjectID(), Short.valueOf(grp.getGroupID()));
			// One directive is sent per target room, carrying that room's group ID.
			context.getDataProcessor().sendDirective( ( byte )5, gotoScreen );
		}
	}

	/**
	 * Locate the breakout room identified by name.  The name search is done on
	 * the group's display name and is case sensitive.
	 *
	 * @param name  The name of the breakout room to search for
	 * @param roots  The pool of rooms to search through
	 * @return The room or <code>null</code> if it can't be found.
	 */
	private ScreenRoot getBreakoutRoom( String name, ScreenGroups roots )
	{
		// Go through all the breakout room nodes and see if the names match
		ScreenRoot grp;
		for ( int i = 0; i < roots.getChildCount(); i++ )
		{
			grp = ( ScreenRoot )roots.getChildAt( i );

			if ( grp.getGroupID() != 0 )
			{
				// Exact, case-sensitive match. The main room is never returned, and among rooms
				// with the same display name the first one wins.
				if ( grp.getDisplayName().equals( name )){
					return grp;
				}
			}
		}

		return null;
	}
}
