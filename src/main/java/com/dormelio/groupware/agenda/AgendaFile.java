package com.dormelio.groupware.agenda;

import java.awt.Rectangle;

/**
 * A file embedded in an agenda. Its path names the file on disk while the
 * agenda is open; in a saved agenda the file is stored under its base name
 * in the archive's "Files" folder. A file carries the command that loads it
 * and that command's parameters.
 */
public class AgendaFile extends AgendaItem implements AgendaExecutable
{
    private String name;
    private String path = Agenda.FILE_PATH_DEFAULT;
    private long size = 0;
    private boolean autoload = Agenda.FILE_AUTO_LOAD_DEFAULT;
    private String commandName = Agenda.FILE_COMMAND_DEFAULT;
    private CommandParameters parameters = new CommandParameters();

    public AgendaFile()
    {
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        if (!equal(this.name, name)) {
            this.name = name;
            changeItemNotify(this, "name");
        }
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        if (!equal(this.path, path)) {
            this.path = path;
            changeItemNotify(this, "path");
        }
    }

    public long getSize()
    {
        return size;
    }

    public void setSize(long size)
    {
        if (this.size != size) {
            this.size = size;
            changeItemNotify(this, "size");
        }
    }

    /**
     * Returns true if the file is loaded when the agenda is started.
     */
    public boolean isAutoload()
    {
        return autoload;
    }

    public void setAutoload(boolean autoload)
    {
        if (this.autoload != autoload) {
            this.autoload = autoload;
            changeItemNotify(this, "autoload");
        }
    }

    public String getCommandName()
    {
        return commandName;
    }

    public void setCommandName(String commandName)
    {
        if (!equal(this.commandName, commandName)) {
            this.commandName = commandName;
            changeItemNotify(this, "command");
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
     * Returns the agenda that holds this file, or null when detached.
     */
    @Override
    public Agenda getParentAgenda()
    {
        return (parent instanceof Agenda) ? (Agenda) parent : null;
    }

    @Override
    void removeFromParent()
    {
        if (parent instanceof Agenda) {
            ((Agenda) parent).removeFile(this);
        }
    }

    /**
     * Files move within the agenda's file list: up when one comes before.
     */
    @Override
    public boolean canMoveUp()
    {
        Agenda ag = getParentAgenda();
        return ag != null && ag.getFileIndex(this) > 0;
    }

    /**
     * Down when one comes after.
     */
    @Override
    public boolean canMoveDown()
    {
        Agenda ag = getParentAgenda();
        if (ag == null) {
            return false;
        }
        int index = ag.getFileIndex(this);
        return index != -1 && index < ag.getFileCount() - 1;
    }

    /**
     * Files are not nested, so they never move left.
     */
    @Override
    public boolean canMoveLeft()
    {
        return false;
    }

    /**
     * Files are not nested, so they never move right.
     */
    @Override
    public boolean canMoveRight()
    {
        return false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // The copy gets its own parameter table, so editing one leaves the other alone.
        AgendaFile cl = (AgendaFile) super.clone();
        cl.parameters = parameters.copy();
        return cl;
    }

    @Override
    protected String paramString()
    {
        StringBuffer b = new StringBuffer();
        b.append(super.paramString());
        b.append(",name=");
        b.append(name);
        b.append(",path=");
        b.append(path);
        b.append(",size=");
        b.append(size);
        return b.toString();
    }

    static boolean equal(String a, String b)
    {
        return (a == null) ? b == null : a.equals(b);
    }
}
