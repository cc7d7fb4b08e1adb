package com.dormelio.groupware.agenda;

import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * An agenda node that runs a command. An action without a command is a
 * compound action: it holds sub-actions, which run in its place. Additions,
 * changes and removals of sub-actions are notified up through the parents
 * to the agenda like those of any other item.
 */
public class AgendaAction extends AgendaNode implements AgendaExecutable
{
    private String commandName = Agenda.ACTION_COMMAND_DEFAULT;
    private String description;
    private String note = Agenda.ACTION_NOTE_DEFAULT;
    private CommandParameters parameters = new CommandParameters();

    private ArrayList<AgendaAction> actions = new ArrayList<AgendaAction>();

    public AgendaAction()
    {
    }

    public String getCommandName()
    {
        return commandName;
    }

    public void setCommandName(String commandName)
    {
        if (!AgendaFile.equal(this.commandName, commandName)) {
            this.commandName = commandName;
            changeItemNotify(this, "command");
        }
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        if (!AgendaFile.equal(this.description, description)) {
            this.description = description;
            changeItemNotify(this, "description");
        }
    }

    public String getNote()
    {
        return note;
    }

    public void setNote(String note)
    {
        if (!AgendaFile.equal(this.note, note)) {
            this.note = note;
            changeItemNotify(this, "note");
        }
    }

    public String[] getCommandParameterNames()
    {
        return parameters.getNames();
    }

    public String getCommandParameter(String name)
    {
        return parameters.get(name);
    }

    public void setCommandParameter(String name, String value)
    {
        if (parameters.set(name, value)) {
            changeItemNotify(this, "parameter:" + name);
        }
    }

    public String getStringParameter(String name)
    {
        return parameters.get(name);
    }

    public Boolean getBooleanParameter(String name)
    {
        return parameters.getBoolean(name);
    }

    public Integer getIntegerParameter(String name)
    {
        return parameters.getInteger(name);
    }

    public Rectangle getRectangleParameter(String name)
    {
        return parameters.getRectangle(name);
    }

    /**
     * Returns true for a compound action, one that has no command of its own
     * and runs its sub-actions instead.
     */
    public boolean isCompoundAction()
    {
        return commandName == null;
    }

    /**
     * Returns true if this action is a sub-action of a compound action.
     */
    public boolean isCompounded()
    {
        return parent instanceof AgendaAction;
    }

    public void addAction(AgendaAction action)
    {
        addAction(action, -1);
    }

    /**
     * Adds a sub-action. An action belongs to one parent at a time, so it is
     * detached first. -1 appends; the index is passed to listeners as given.
     */
    public void addAction(AgendaAction action, int index)
    {
        if (action.parent != null) {
            action.removeFromParent();
        }
        action.parent = this;

        if (index >= 0) {
            actions.add(index, action);
        } else {
            actions.add(action);
        }

        addItemNotify(action, index);
    }

    public void removeAction(AgendaAction action)
    {
        // Listeners hear only about actions that were actually in the list.
        if (actions.remove(action)) {
            removeItemNotify(action);
            action.parent = null;
        }
    }

    public int getActionCount()
    {
        return actions.size();
    }

    public AgendaAction getAction(int index)
    {
        return actions.get(index);
    }

    public int getActionIndex(AgendaAction action)
    {
        return actions.indexOf(action);
    }

    /**
     * Returns a new array of the sub-actions.
     */
    public synchronized AgendaAction[] getActions()
    {
        return actions.toArray(new AgendaAction[0]);
    }

    @Override
    void removeFromParent()
    {
        if (parent instanceof AgendaAction) {
            ((AgendaAction) parent).removeAction(this);
        } else {
            super.removeFromParent();
        }
    }

    @Override
    protected String paramString()
    {
        StringBuffer b = new StringBuffer();
        b.append(super.paramString());
        b.append(",command=");
        b.append(commandName);
        b.append(",description=");
        b.append(description);
        return b.toString();
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // The copy gets its own parameter table and sub-action list, then a copy of each
        // sub-action, added so that its parent is the copy.
        AgendaAction cl = (AgendaAction) super.clone();

        cl.parameters = parameters.copy();
        cl.actions = new ArrayList<AgendaAction>();

        AgendaAction[] acts = getActions();
        for (int i = 0; i < acts.length; i++) {
            cl.addAction((AgendaAction) acts[i].clone());
        }

        return cl;
    }
}
