package com.dormelio.groupware.module;

import com.dormelio.jinx.Client;
import com.dormelio.util.Preferences;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.Icon;

/**
 * A part of the program that a {@link ModularApp} loads, configures, installs and starts.
 * {@link ModuleAdapter} implements it.
 */
public interface Module extends ModuleConstants
{
	/**
	 * Returns the name that identifies the module.
	 *
	 * @return the module name
	 */
	String getModuleName();

	/**
	 * Returns the user-readable title of the module.
	 *
	 * @return the title, or null
	 */
	String getTitle();

	/**
	 * Returns the icon of the module.
	 *
	 * @return the icon, or null
	 */
	Icon getIcon();

	/**
	 * Returns the module's user interface.
	 *
	 * @return the component, or null before the module is configured
	 */
	Component getComponent();

	/**
	 * Returns the module's bean.
	 *
	 * @return the bean, or null before the module is configured
	 */
	ApplicationBean getBean();

	/**
	 * Returns the classes of the commands the module implements.
	 *
	 * @return the command classes, or null
	 */
	Class[] getCommandClasses();

	/**
	 * Attaches the module to the application that hosts it.
	 *
	 * @param app the hosting application
	 */
	void setApplication(ModularApp app);

	/**
	 * Returns the application that hosts the module.
	 *
	 * @return the application, or null
	 */
	ModularApp getApplication();

	/**
	 * Sets the prefix that scopes the module's settings and notifications.
	 *
	 * @param prefix the prefix
	 */
	void setPrefix(String prefix);

	/**
	 * Loads the module's settings, stored under "prefix.", from the preferences.
	 *
	 * @param prefix the prefix
	 * @param p the preferences
	 */
	void loadPreferences(String prefix, Preferences p);

	/**
	 * Saves the module's settings under "prefix." in the preferences.
	 *
	 * @param prefix the prefix
	 * @param p the preferences
	 */
	void savePreferences(String prefix, Preferences p);

	/**
	 * Configures the module for the given client and application frame.
	 *
	 * @param c the client
	 * @param f the application frame
	 * @throws ModuleException if the configuration fails
	 */
	void configure(Client c, Frame f) throws ModuleException;

	/**
	 * Configures the module without a client.
	 *
	 * @throws ModuleException if the configuration fails
	 */
	void configure() throws ModuleException;

	/**
	 * Releases what configure set up.
	 */
	void unconfigure();

	/**
	 * Hands the module's interface items to the application.
	 */
	void install();

	/**
	 * Takes the module's interface items back from the application.
	 */
	void uninstall();

	/**
	 * Starts the module once it is installed.
	 */
	void start();

	/**
	 * Stops the module.
	 */
	void stop();

	/**
	 * Asks the module to close.
	 *
	 * @return true if the module accepts
	 */
	boolean requestClose();
}
