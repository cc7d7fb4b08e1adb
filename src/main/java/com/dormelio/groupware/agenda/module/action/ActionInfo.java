package com.dormelio.groupware.agenda.module.action;

import java.util.ArrayList;

import javax.swing.Icon;

/**
 * Describes an action type: the command interface it runs, its icon and names, its
 * parameters, its dependencies on other actions and the file extensions it can load
 * or refer to. An action whose command interface is named Load... is a load action:
 * it loads a file given by its "file" parameter.
 */
public class ActionInfo
{
	private Class commandInterface;
	private Icon icon;
	private String displayName;
	private String defaultDescription;
	private String tokenDescription;
	private boolean defaultEnabled = true;
	private ArrayList parameters = new ArrayList();
	private ArrayList dependencies = new ArrayList();
	private ArrayList extensions = new ArrayList();

	/**
	 * @param commandInterface the command interface the action runs
	 * @param icon the action's icon, or null
	 * @param displayName the localized name of the action
	 */
	public ActionInfo(Class commandInterface, Icon icon, String displayName)
	{
		this.commandInterface = commandInterface;
		this.icon = icon;
		this.displayName = displayName;
	}

	public Class getCommandInterface()
	{
		return commandInterface;
	}

	public Icon getIcon()
	{
		return icon;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDefaultDescription(String defaultDescription)
	{
		this.defaultDescription = defaultDescription;
	}

	public String getDefaultDescription()
	{
		return defaultDescription;
	}

	/**
	 * @param tokenDescription a MessageFormat pattern whose {0} takes a token such as a
	 * file or room name
	 */
	public void setTokenDescription(String tokenDescription)
	{
		this.tokenDescription = tokenDescription;
	}

	public String getTokenDescription()
	{
		return tokenDescription;
	}

	/**
	 * @param defaultEnabled false if the action is disabled until another action
	 * enables it
	 */
	public void setDefaultEnabled(boolean defaultEnabled)
	{
		this.defaultEnabled = defaultEnabled;
	}

	public boolean isDefaultEnabled()
	{
		return defaultEnabled;
	}

	/**
	 * @return true if the action's command is a load command
	 */
	public boolean isLoadAction()
	{
		String name = commandInterface.getName();
		return name.substring(name.lastIndexOf('.') + 1).startsWith("Load");
	}

	public void addParameter(ActionParameter parameter)
	{
		parameters.add(parameter);
	}

	/**
	 * @return the parameters in the order they were added
	 */
	public ActionParameter[] getParameters()
	{
		return (ActionParameter[])parameters.toArray(new ActionParameter[0]);
	}

	/**
	 * @param name the parameter's name
	 * @return the parameter, or null if the action has none of that name
	 */
	public ActionParameter getParameter(String name)
	{
		for(int i = 0; i < parameters.size(); i++)
		{
			ActionParameter p = (ActionParameter)parameters.get(i);
			if(p.getName().equals(name))
				return p;
		}
		return null;
	}

	public void addDependency(ActionDependency dependency)
	{
		dependencies.add(dependency);
	}

	/**
	 * @param relationship 1 activated by, 2 deactivated by, 3 enabled by, 4 disabled by
	 * @return the dependencies of that relationship, in the order they were added
	 */
	public ActionDependency[] getDependencies(int relationship)
	{
		ArrayList l = new ArrayList();
		for(int i = 0; i < dependencies.size(); i++)
		{
			ActionDependency d = (ActionDependency)dependencies.get(i);
			if(d.getRelationship() == relationship)
				l.add(d);
		}
		return (ActionDependency[])l.toArray(new ActionDependency[0]);
	}

	/**
	 * @param otherCommand the command interface of another action
	 * @return the first dependency on that command, or null
	 */
	public ActionDependency getDependency(Class otherCommand)
	{
		for(int i = 0; i < dependencies.size(); i++)
		{
			ActionDependency d = (ActionDependency)dependencies.get(i);
			if(d.getOtherCommand() == otherCommand)
				return d;
		}
		return null;
	}

	/**
	 * @return true if an earlier action must activate this one
	 */
	public boolean requiresActivation()
	{
		return getDependencies(1).length != 0;
	}

	/**
	 * @return true if the action starts disabled, so an earlier action must enable it
	 */
	public boolean requiresEnabling()
	{
		return !defaultEnabled;
	}

	/**
	 * @param extension a file extension in lower case, or "*" for any file
	 */
	public void addExtension(String extension)
	{
		extensions.add(extension);
	}

	/**
	 * @param extension a file extension, or "*"
	 * @return true if the action lists the extension (ignoring case)
	 */
	public boolean containsExtension(String extension)
	{
		if(extension == null)
			return false;
		for(int i = 0; i < extensions.size(); i++)
		{
			if(((String)extensions.get(i)).equalsIgnoreCase(extension))
				return true;
		}
		return false;
	}

	public String toString()
	{
		return displayName;
	}
}
