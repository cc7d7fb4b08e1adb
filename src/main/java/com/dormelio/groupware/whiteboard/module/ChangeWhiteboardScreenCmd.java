package com.dormelio.groupware.whiteboard.module;

import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.CommandParameterException;
import com.dormelio.engine.command.ChangeWhiteboardScreenCommand;
import com.dormelio.groupware.module.Module;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.util.I18n;

/**
 * Changes the whiteboard's current screen to the appropriate one.
 */
public class ChangeWhiteboardScreenCmd extends AbstractWhiteboardCommand implements ChangeWhiteboardScreenCommand
{
	/** The screen name, or index of the screen .  */
	protected String screen = null;
	/** If true, then the queries will be based off of the root */
	protected boolean rootSearch = false;
	/** This can be set if the request to go to a screen is based on children 
	 * searches or based only on the root screen group. */
	protected boolean searchChildren = false;
	private I18n i18n = I18n.create( this );

	/**
	 * Creates a new instance of ChangeWhiteboardScreenCmd class.  Set the screen
	 * via the call setScreen( string ) method.
	 *
	 * @param mod  The whiteboard plug-in module
	 */
	public ChangeWhiteboardScreenCmd( Module mod )
	{
		super( mod );
	}

	/**
	 * Set the target screen for the result of this command. This can be a 
	 * complex name like "bar:fly" which would look for a screen
	 * called fly inside one of the child screens of a screen called bar.
	 * If you just specify "fly" then the fly screen can be located anywhere
	 * if it is a parent or a child.  <br> Names are also treated as ordinals
	 * nominally.
	 * To select a numerical ordinal you specify
	 * the screen order starting at 1 (one).  For example, if screen 2 (two) 
	 * is your target then you would specify "2" as the screen name. Ordinals
	 * are position based in the screen list. For example, to select
	 * child screen 2 in screen 3 you would use the string "3:2"
	 *
	 * @param name  The name of the screen we want to change the canvas to.
	 */
	public void setScreen( String name )
	{
		screen = name;
	}

	/**
	 * Tell the command to search the root node for the target screen instead
	 * of the current group.
	 * @param mainRoot  The boolean state.
	 */
	public void setSearchFromScreenGroup( boolean mainRoot )
	{
		// When true, the search starts at the root of the current screen's tree instead of the
		// current screen's parent.
		rootSearch = mainRoot;
	}

	/**
	 * Tell the command to search in children for the named screen as well as
	 * the root node.
	 */
	public void setSearchSubTopics( boolean children )
	{
		searchChildren = children;
	}

	/** 
	 * Executes the command to change the canvas to a different
	 * whiteboard screen.  The screen name (ordinal supported)
	 * must have already been set.
	 */
	@Override
	public void doexecute() throws CommandExecutionException
	{
		// This is rejected up front because an empty key would make findScreenInCurrentGroup
		// return the current screen, so the command would do nothing.
		if (( screen == null ) || ( screen.length() == 0 )){
			throw new CommandParameterException( "Screen not set",
					i18n.getString( StringsProperties.CHANGEWHITEBOARDSCREENCMD_BADPARAMSCREENNOTSET ) );
		}

		WhiteboardBean bean = ( ( WhiteboardBean )module.getBean() );

		// While online and following the instructor, you must be the chair to change the screen.
		if ( isOnline() && bean.getContext().getController().isFollowInstructorSelected() )
		{
			validateIsChair();
		}

		// Find the requested screen in the current group.
		ScreenModel scr = findScreenInCurrentGroup( screen, rootSearch, searchChildren );
		if ( scr != null )
		{
			// The chair check above applies only when online with follow-instructor selected;
			// otherwise no chair check is made.
			bean.getContext().getController().gotoUIScreen( scr.getObjectID() , false );
		} else {
			throw new CommandExecutionException( "Could not find the requested ScreenModel",
					i18n.getString( StringsProperties.WHITEBOARDCMD_BADRESULTSCREENNOTFOUND,  screen ) );
		}
	}
}
