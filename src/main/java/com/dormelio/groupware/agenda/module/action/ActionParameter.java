package com.dormelio.groupware.agenda.module.action;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Describes one parameter of an action: its name in the agenda, its label and help
 * text, its type and the limits and defaults of its value. The types are 1 boolean,
 * 2 integer, 3 text, 4 file, 5 application, 6 embedded file or URL, 7 screen region,
 * 8 list, 9 and 10 durations, 11 embedded file, 12 quiz, 13 screen, 14 list with
 * other values allowed, 15 web address, 16 telephone number, 17 telephone number or SIP
 * address and 18 PIN. A change of the maximum is reported as the property
 * "maximumValue".
 */
public class ActionParameter
{
	private String name;
	private String displayName;
	private int type;
	private String helpText;
	private boolean required;
	private String defaultValue;
	private int minimumValue = -1;
	private int maximumValue = -1;
	private ArrayList possibleValues = new ArrayList();
	private HashMap problemSuggestions = new HashMap();
	private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	/**
	 * @param name the parameter's name in the agenda
	 * @param displayName the localized label
	 * @param type the parameter type
	 * @param helpText the localized help text
	 */
	public ActionParameter(String name, String displayName, int type, String helpText)
	{
		this.name = name;
		this.displayName = displayName;
		this.type = type;
		this.helpText = helpText;
	}

	public String getName()
	{
		return name;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public int getType()
	{
		return type;
	}

	public String getHelpText()
	{
		return helpText;
	}

	public void setRequired(boolean required)
	{
		this.required = required;
	}

	public boolean isRequired()
	{
		return required;
	}

	/**
	 * @param defaultValue the default in its text form, or null for none
	 */
	public void setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	public String getDefaultValue()
	{
		return defaultValue;
	}

	/**
	 * @param minimumValue the smallest integer allowed, -1 for no limit
	 */
	public void setMinimumValue(int minimumValue)
	{
		this.minimumValue = minimumValue;
	}

	public int getMinimumValue()
	{
		return minimumValue;
	}

	/**
	 * @param maximumValue the largest integer allowed, -1 for no limit
	 */
	public void setMaximumValue(int maximumValue)
	{
		int old = this.maximumValue;
		this.maximumValue = maximumValue;
		changeSupport.firePropertyChange("maximumValue", old, maximumValue);
	}

	public int getMaximumValue()
	{
		return maximumValue;
	}

	public void addPossibleValue(ActionParameterValue value)
	{
		possibleValues.add(value);
	}

	/**
	 * @return the values offered for a list parameter, in the order they were added
	 */
	public ActionParameterValue[] getPossibleValues()
	{
		return (ActionParameterValue[])possibleValues.toArray(new ActionParameterValue[0]);
	}

	/**
	 * Sets the suggestion shown when the parameter has the given kind of problem.
	 *
	 * @param problem the validator's problem number
	 * @param suggestion the localized suggestion
	 */
	public void setProblemSuggestion(int problem, String suggestion)
	{
		problemSuggestions.put(Integer.valueOf(problem), suggestion);
	}

	/**
	 * @param problem the validator's problem number
	 * @return the suggestion for that problem, or null
	 */
	public String getProblemSuggestion(int problem)
	{
		return (String)problemSuggestions.get(Integer.valueOf(problem));
	}

	public void addPropertyChangeListener(PropertyChangeListener l)
	{
		changeSupport.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l)
	{
		changeSupport.removePropertyChangeListener(l);
	}
}
