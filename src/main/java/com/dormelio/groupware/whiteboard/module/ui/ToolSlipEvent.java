package com.dormelio.groupware.whiteboard.module.ui;

import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;
import com.dormelio.groupware.whiteboard.tools.AbstractToolModel;

import java.util.EventObject;

/**
 * The tool slip's news that a tool is being made: the screen and container it goes in, the
 * tool template chosen, and, for tools that need inking, the live tool made at once.
 * Type 0 starts a tool, 2 ends it in favour of select mode.
 */
public class ToolSlipEvent extends EventObject
{
    /** Response: the tool was made. */
    public static final int RESPONSE_COMPLETE = 1;
    /** Response: the tool was not finished and is dropped. */
    public static final int RESPONSE_ABANDONED = 3;

    private final ScreenModel screen;
    private final EventObject cause;
    private final int type;
    private final AbstractToolModel tool;
    private final AbstractToolModel toolTemplate;
    private final WBNode container;
    private final boolean reciprocal;
    private int response = 0;

    public ToolSlipEvent(Object source, ScreenModel screen, EventObject cause, int type,
        AbstractToolModel tool, AbstractToolModel toolTemplate, WBNode container, boolean reciprocal)
    {
        super(source);
        this.screen = screen;
        this.cause = cause;
        this.type = type;
        this.tool = tool;
        this.toolTemplate = toolTemplate;
        this.container = container;
        this.reciprocal = reciprocal;
    }

    public ScreenModel getScreen()
    {
        return screen;
    }

    public EventObject getCause()
    {
        return cause;
    }

    public int getType()
    {
        return type;
    }

    /**
     * @return the live tool, or null when only the template was chosen
     */
    public AbstractToolModel getTool()
    {
        return tool;
    }

    public AbstractToolModel getToolTemplate()
    {
        return toolTemplate;
    }

    public WBNode getContainer()
    {
        return container;
    }

    public boolean isReciprocal()
    {
        return reciprocal;
    }

    public int getResponse()
    {
        return response;
    }

    /**
     * Ends the event with a response. An abandoned live tool is taken off its parent and
     * deleted.
     * @param response RESPONSE_COMPLETE or RESPONSE_ABANDONED
     */
    public void processResponse(int response)
    {
        this.response = response;
        if (response == RESPONSE_ABANDONED && tool != null && !tool.isDeleted())
        {
            if (tool.getParent() != null)
                tool.getParent().remove(tool);
            tool.delete();
        }
    }
}
