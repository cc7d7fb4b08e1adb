package com.dormelio.groupware.whiteboard.module;

import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.CommandParameterException;
import com.dormelio.engine.command.AbstractCommand;
import com.dormelio.engine.command.GoToPreviousWhiteboardScreenCommand;
import com.dormelio.groupware.module.Module;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.util.I18n;

/**
 * Implements the goto previous whiteboard screen command.
 *
 */
public class GoToPreviousWhiteboardScreenCmd extends AbstractCommand
	implements GoToPreviousWhiteboardScreenCommand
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
	public GoToPreviousWhiteboardScreenCmd(Module module)
	{
		super(module);
	}

	
	/**
	 * Tells the command if the attempted move should be only within the current
	 * topic. If this is set to <CODE>true</CODE>, this command will only look
	 * for the previous screen within the parent topic. If set to 
	 * <CODE>false</CODE> it will go to the very previous screen on the board, 
	 * even if that screen is in a different topic.
	 * 
	 * @param	withinCurrentTopic	set to <CODE>true</CODE> to go to the 
	 * 		previous screen within the parent topic. Default value is 
	 * 		<CODE>true</CODE>.
	 */
	public void setWithinCurrentTopic(boolean withinCurrentTopic)
	{
		this.withinCurrentTopic = withinCurrentTopic;
	}
	
	
	/**
	 * Executes a goto previous whiteboard screen command.
	 *
	 * @exception CommandExecutionException if there is an error executing the
	 * command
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
		ScreenModel prev = null;
		
		ScreenModel scr = cur;
		for(;;)
		{
			ScreenModel p = scr.getScreenParent();
			if (p == null)
				break;
			int index = p.getIndex(scr);
			if (index == -1)
				break;				 
			while (index > 0 && !(p.getScreenAt(index-1) instanceof ScreenModel))
				index--;
			if (index <=0)
			{
				if (withinCurrentTopic)
					break;
			}
			else
			{
				if ((index-1) >= 0)
				{
					scr = (ScreenModel)p.getScreenAt(index-1);
					if (!withinCurrentTopic)
					{
						// Descends while the screen still has child screens; at each level the
						// inner loop picks the last ScreenModel child.
						for(;;)
						{
							int n = scr.getScreenCount();
							if (scr.getRealScreenCount() == 0)
								break;
							for(int i=n-1; i>=0; i--)
							{
								if (scr.getScreenAt(i) instanceof ScreenModel)
								{
									scr = (ScreenModel)scr.getScreenAt(i);
									break;
								}
							}
						}
					}
					prev = scr;
					break;
				}
			}
			if (!withinCurrentTopic)
			{
				// The root is never a navigation target, so a first child of the root has no
				// previous screen.
				if (p instanceof ScreenRoot)
					break;
				prev = p;
				break;
			}
		}
		
		// No preceding screen was found.
		if (prev == null)
		{
			throw new CommandParameterException(
				"The current screen is the first screen",
				i18n.getString(
					StringsProperties.GOTOPREVIOUSWHITEBOARDSCREENCMD_BADCONTEXTFIRSTSCREEN));
		}
		
		bean.getContext().getController().gotoUIScreen(prev.getObjectID(), false);
	}
}
