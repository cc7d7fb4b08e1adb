package com.dormelio.groupware.module;

import com.dormelio.gui.ManagedHotKey;
import com.dormelio.gui.event.ModalDialogAsyncRequest;
import com.dormelio.util.Preferences;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Map;

import javax.swing.Icon;

/**
 * The application that hosts {@link Module}s: it takes their interface items, preferences
 * panels, columns, hot keys and notifications, and shows or hides them.
 */
public interface ModularApp
{
	void addColumn(Module module, ParticipantInfoColumn col);

	void removeColumn(Module module, ParticipantInfoColumn col);

	void setColumnVisible(Module module, ParticipantInfoColumn col, boolean visible);

	boolean isColumnVisible(Module module, ParticipantInfoColumn col);

	/**
	 * Adds an interface item of a module.
	 *
	 * @param module the module
	 * @param loc where the item goes (ModuleConstants UI_MENU ... UI_PRESENTATION)
	 * @param type the kind of item (ModuleConstants UI_VISIBILITY_ITEM ... UI_HELP_ITEM)
	 * @param item the item
	 */
	void addInterfaceItem(Module module, int loc, int type, Component item);

	void removeInterfaceItem(Module module, int loc, int type, Component item);

	boolean isInterfaceItemVisible(Module module, Component item);

	void setInterfaceItemVisible(Module module, int loc, int type, Component item, boolean visible);

	Preferences getPreferences();

	File getPreferencesDir();

	void addPropertyChangeListener(PropertyChangeListener l);

	void removePropertyChangeListener(PropertyChangeListener l);

	void fireModuleUIStatusListener(Object src, int oldState, int newState, int element,
		boolean available);

	void fireModuleUIStatusListener(Module module, Object src, int oldState, int newState,
		int element, boolean available);

	void updateUI();

	String getAppName();

	Icon getAppIcon();

	Icon getSysIcon();

	Object getEditionOption(String name);

	Map getEditionOptions(String prefix);

	void setAppTitle(String title);

	void setModuleTitle(Module module, String title);

	void setModuleMnemonic(Module module, char mnemonic);

	void setModuleTitleAndMnemonic(Module module, String title, char mnemonic);

	void setModuleTitleAndMnemonic(Module module, String mixed);

	void setModuleDisplayAnnotation(Module module, String note);

	boolean setModuleVisible(Module module, boolean show);

	boolean isModuleVisible(Module module);

	void requestSize(Module module, Dimension size, boolean keepInFront);

	void requestSize(Module module, Dimension size, boolean keepInFront,
		ModularAppSizeNegotiator negotiator);

	void setNonLinear(boolean nLinear);

	boolean isNonLinear();

	void setSeeking(boolean seeking);

	boolean isSeeking();

	void reset();

	Object getCurrentState();

	ManagedHotKey registerHotKey(Module module, String name, String desc, Runnable action,
		int dftKey, int dftMod);

	void registerNotification(String name, String displayName, boolean enabledByDefault);

	ModalDialogAsyncRequest postNotification(String name, String message, int timeout);

	PrinterJob getPrintJob();

	PageFormat getPageFormat();

	/**
	 * Returns the container the application shows its modules in.
	 *
	 * @return the main container
	 */
	Container getMainContainer();
}
