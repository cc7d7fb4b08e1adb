package com.dormelio.gui;

/**
 * Hot-keys for global use.  A <code>HotKey</code> is a unique key specification,
 * and a runnable object (a task) to run when it is triggered by the user.
 */
public interface HotKey
{
	/**
	 * Get the key code for this hot key.  This is one of the key codes defined
	 * by java.awt.event.KeyEvent.
	 *
	 * @return key code for this hot key, only valid if {@link #isValid()} is
	 *   <tt>true</tt>.
	 * @see java.awt.event.KeyEvent
	 */
	public int getKeyCode();

	/**
	 * Get the modifiers value for this hot key.  This is the logical ORed value
	 * of zero or more KeyEvent modifier constants:
	 * <ul>
	 * <li>SHIFT_MASK - shift modifier key
	 * <li>ALT_MASK - alternate modifier key
	 * <li>ALT_GRAPH_MASK - alternate-graph modifier key
	 * <li>META_MASK - meta modifier key
	 * <li>CTRL_MASK - control modifier key
	 * </ul>
	 *
	 * @return modifiers value for this hot key, only valid if {@link #isValid()}
	 *   is <tt>true</tt>.
	 * @see java.awt.event.InputEvent
	 */
	public int getModifiers();

	/**
	 * Get the hot key description code.  This is the string for the platform
	 * used to represent the key sequence, for example "Shift Ctrl F5".
	 *
	 * @return the textual representation of the hot key sequence.
	 */
	public String getKeyDesc();

	/**
	 * Test if an action has been assigned to this hot key.
	 *
	 * @return <tt>true</tt> if a runnable has been assigned.
	 */
	public boolean hasAction();

	/**
	 * Assign a runnable task to this hot-key.
	 *
	 * @param r a runnable task or <tt>null</tt> to clear the task.
	 */
	public void setAction(Runnable r);

	/**
	 * Run the action for this hot key.
	 */
	public void runAction();

	/**
	 * Test if this hot key is currently enabled.
	 *
	 * @return <tt>true</tt> if this hot key is enabled.
	 * @see #setEnabled(boolean)
	 */
	public boolean isEnabled();

	/**
	 * Enable or disable this hot key.
	 *
	 * @param enable if <tt>true</tt>, enable this hot key.
	 * @see #isEnabled()
	 */
	public void setEnabled(boolean enable);

	/**
	 * Test if this hot key is valid (if an operation is registered with the
	 * operating system).
	 *
	 * @return <tt>true</tt> if this hot key is in effect.
	 */
	public boolean isValid();

	/**
	 * Dispose of this hot key and relase resources.
	 *
	 * @see #isDisposed()
	 */
	public void dispose();

	/**
	 * Test if this hot key has been disposed of.  If this method returns
	 * <tt>true</tt>, the hot key object may be discarded by the application.
	 *
	 * @return <tt>true</tt> if this hot key should be discarded by the
	 *   application.
	 * @see #dispose()
	 */
	public boolean isDisposed();
}
