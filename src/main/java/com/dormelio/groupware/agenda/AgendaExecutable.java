package com.dormelio.groupware.agenda;

import java.awt.Rectangle;

/**
 * An agenda item that runs a command: a file that is loaded or an action.
 * The command is named by its command interface's class name, and its
 * parameters are held as text by parameter name.
 */
public interface AgendaExecutable
{
    /**
     * Returns the class name of the command interface.
     *
     * @return the command name, or null for none
     */
    String getCommandName();

    /**
     * Sets the class name of the command interface.
     *
     * @param commandName the command name, or null for none
     */
    void setCommandName(String commandName);

    /**
     * Returns the names of the command parameters, in the order they were
     * first set.
     *
     * @return the parameter names
     */
    String[] getCommandParameterNames();

    /**
     * Returns a command parameter as stored.
     *
     * @param name the parameter name
     * @return the value, or null if the parameter is not set
     */
    String getCommandParameter(String name);

    /**
     * Sets a command parameter. A null value removes the parameter.
     *
     * @param name the parameter name
     * @param value the value
     */
    void setCommandParameter(String name, String value);

    /**
     * Returns a text parameter.
     *
     * @param name the parameter name
     * @return the value, or null if not set
     */
    String getStringParameter(String name);

    /**
     * Returns a boolean parameter ("true" or "false").
     *
     * @param name the parameter name
     * @return the value, or null if not set or empty
     */
    Boolean getBooleanParameter(String name);

    /**
     * Returns an integer parameter.
     *
     * @param name the parameter name
     * @return the value, or null if not set or not a number
     */
    Integer getIntegerParameter(String name);

    /**
     * Returns a rectangle parameter stored as "x,y,width,height".
     *
     * @param name the parameter name
     * @return the value, or null if not set or malformed
     */
    Rectangle getRectangleParameter(String name);
}
