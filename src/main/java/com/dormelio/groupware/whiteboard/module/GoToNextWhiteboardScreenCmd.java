package com.dormelio.groupware.whiteboard.module;

import com.dormelio.engine.CommandContextException;
import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.command.AbstractCommand;
import com.dormelio.engine.command.GoToNextWhiteboardScreenCommand;
import com.dormelio.groupware.module.Module;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.util.I18n;

/**
 * Implements the goto next whiteboard screen command.
 *
 */
public class GoToNextWhiteboardScreenCmd extends AbstractCommand
	implements GoToNextWhiteboardScreenCommand
{
	/** Remembers if the attempted move is only work the current topic. */
	private boolean withinCurrentTopic = true;
	
	/** For fetching localized strings. */
	private I18n i18n = I18n.create(this);

	
	/**
	 * Constructor.
	 *
	 * @param  module  the module this command belongs too.
	 */
	public GoToNextWhiteboardScreenCmd(Module module)
	{
		super(module);
	}

	
	/**
	 * Tells the command if the attempted move should be only within the current
	 * topic. If this is set to <CODE>true</CODE>, this command will only look
	 * for the next screen within the parent topic. If set to <CODE>false</CODE>
	 * it will go to the very next screen on the board, even if that screen is
	 * in a different topic.
	 * 
	 * @param	withinCurrentTopic	set to <CODE>true</CODE> to go to the next 
	 * 	screen within the parent topic. Default value is <CODE>true</CODE>.
	 */
	public void setWithinCurrentTopic(boolean withinCurrentTopic)
	{
		this.withinCurrentTopic = withinCurrentTopic;
	}
	
	
	/**
	 * Executes a goto next whiteboard screen command.
	 *
	 * @exception CommandExecutionException if there is an error executing the command
	 */
	public void doexecute() throws CommandExecutionException
	{
		WhiteboardBean bean = (WhiteboardBean)module.getBean();
		
		// The chair check applies only while online with follow-instructor selected.
		if (isOnline() && 
			bean.getContext().getController().isFollowInstructorSelected())
		{
			validateIsChair();
		}
		
		ScreenModel cur = bean.getContext().getController().getScreen();
		ScreenModel next = null;
		
		if (withinCurrentTopic || cur.getRealScreenCount() == 0)
		{
			ScreenModel scr = cur;
			for(;;)
			{
				ScreenModel p = scr.getScreenParent();
				if (p == null)
					break;
				int index = p.getIndex(scr);
				if (index == -1)
					break;				 
				if (index >=p.getScreenCount()-1)
				{
					if (withinCurrentTopic)
						break;
				}
				else
				{
					if (index+1 < p.getScreenCount())
					{
						for(int i=index+1; i<p.getScreenCount(); i++)
						{
							// Children that are not ScreenModel instances are skipped.
							if (p.getScreenAt(i) instanceof ScreenModel)
							{
								next = (ScreenModel)p.getScreenAt(i);
								break;
							}
						}
						break;
					}
				}
				// Climbing only happens across topics; within a topic the loop ends after one
				// pass.
				if (!withinCurrentTopic)
					scr = p;
			}
		}
		else
		{
			for(int i=0; i<cur.getScreenCount(); i++)
			{
				if (cur.getScreenAt(i) instanceof ScreenModel)
				{
					next = (ScreenModel)cur.getScreenAt(i);
					break;
				}
			}
		}
		
		// No following screen was found.
		if (next == null)
		{
			throw new CommandContextException(
				"The current screen is the last screen",
				i18n.getString(
					StringsProperties.GOTONEXTWHITEBOARDSCREENCMD_BADCONTEXTLASTSCREEN));
		}
		
		bean.getContext().getController().gotoUIScreen(next.getObjectID(), false);
	}
}
