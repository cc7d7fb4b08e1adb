package com.dormelio.groupware.agenda.module.action;

/**
 * How an action depends on an earlier action of another (or the same) command.
 * The relationship is 1 when the other command activates this action, 2 when it
 * deactivates it, 3 when it enables it and 4 when it disables it. For activating and
 * enabling relationships a parameter of this action may have to match a parameter of
 * the other one (for example a quiz name that must be in the loaded file).
 */
public class ActionDependency
{
	private int relationship;
	private Class otherCommand;
	private String parameter;
	private String otherParameter;

	/**
	 * Creates a dependency without parameters.
	 *
	 * @param relationship 1 activated by, 2 deactivated by, 3 enabled by, 4 disabled by
	 * @param otherCommand the command interface of the other action
	 */
	public ActionDependency(int relationship, Class otherCommand)
	{
		this(relationship, otherCommand, null, null);
	}

	/**
	 * Creates a dependency whose parameter must match the other action's parameter.
	 *
	 * @param relationship 1 activated by, 2 deactivated by, 3 enabled by, 4 disabled by
	 * @param otherCommand the command interface of the other action
	 * @param parameter the name of this action's parameter
	 * @param otherParameter the name of the other action's parameter
	 */
	public ActionDependency(int relationship, Class otherCommand, String parameter,
		String otherParameter)
	{
		this.relationship = relationship;
		this.otherCommand = otherCommand;
		this.parameter = parameter;
		this.otherParameter = otherParameter;
	}

	public int getRelationship()
	{
		return relationship;
	}

	public Class getOtherCommand()
	{
		return otherCommand;
	}

	/**
	 * @return the name of this action's parameter, or null
	 */
	public String getParameter()
	{
		return parameter;
	}

	/**
	 * @return the name of the other action's parameter, or null
	 */
	public String getOtherParameter()
	{
		return otherParameter;
	}
}
