package com.dormelio.gui;

/**
 * A hot key owned by a {@link HotKeyMgr}. It keeps its default key sequence
 * and wraps the hot key made by {@link GuiUtils#createHotKey(int, int, Runnable)};
 * the manager changes its key sequence and disposes of it through the
 * <code>mgr</code> methods.
 */
public class ManagedHotKey implements HotKey
{
	/** The hot key registered for the current key sequence, or null. */
	private HotKey hotKey;

	private int keyCode;
	private int modifiers;
	private Runnable action;
	private boolean enabled = true;
	private boolean disposed = false;

	private int defaultKeyCode;
	private int defaultModifiers;

	/**
	 * Creates a hot key for a key sequence and registers it.
	 *
	 * @param keyCode   the key code (KeyEvent.VK_...)
	 * @param modifiers the modifiers (InputEvent masks)
	 * @param r         the action, or null
	 */
	public ManagedHotKey(int keyCode, int modifiers, Runnable r)
	{
		this.keyCode = keyCode;
		this.modifiers = modifiers;
		this.action = r;
		hotKey = GuiUtils.createHotKey(keyCode, modifiers, new Runnable() {
			public void run()
			{
				runAction();
			}
		});
		defaultKeyCode = keyCode;
		defaultModifiers = modifiers;
	}

	public int getKeyCode()
	{
		return keyCode;
	}

	public int getModifiers()
	{
		return modifiers;
	}

	public String getKeyDesc()
	{
		return GuiUtils.getKeystrokeText(keyCode, modifiers);
	}

	public boolean hasAction()
	{
		return action != null;
	}

	public void setAction(Runnable r)
	{
		action = r;
	}

	public void runAction()
	{
		Runnable r = action;
		if (r != null && enabled && !disposed)
			r.run();
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enable)
	{
		enabled = enable;
		if (hotKey != null)
			hotKey.setEnabled(enable);
	}

	public boolean isValid()
	{
		return !disposed && hotKey != null && hotKey.isValid();
	}

	/**
	 * Releases the registration for good, as the manager does.
	 */
	public void dispose()
	{
		mgrDispose();
	}

	public boolean isDisposed()
	{
		return disposed;
	}

	public int getDefaultKeyCode()
	{
		return defaultKeyCode;
	}

	public void setDefaultKeyCode(int keyCode)
	{
		defaultKeyCode = keyCode;
	}

	public int getDefaultModifiers()
	{
		return defaultModifiers;
	}

	public void setDefaultModifiers(int modifiers)
	{
		defaultModifiers = modifiers;
	}

	/**
	 * Changes the key sequence: the old registration is released and a new one
	 * made for the new sequence.
	 *
	 * @param key the new key code
	 * @param mod the new modifiers
	 * @return true if the new sequence is registered
	 */
	boolean mgrChangeKey(int key, int mod)
	{
		if (disposed)
			return false;
		if (hotKey != null)
			hotKey.dispose();
		keyCode = key;
		modifiers = mod;
		hotKey = GuiUtils.createHotKey(key, mod, new Runnable() {
			public void run()
			{
				runAction();
			}
		});
		if (hotKey != null)
			hotKey.setEnabled(enabled);
		return hotKey != null && hotKey.isValid();
	}

	/**
	 * Releases the registration for good.
	 */
	void mgrDispose()
	{
		if (hotKey != null)
			hotKey.dispose();
		hotKey = null;
		action = null;
		disposed = true;
	}
}
