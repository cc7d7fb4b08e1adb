package com.dormelio.groupware.whiteboard;

import java.util.EventListener;

/**
 * Told when the whiteboard becomes accessible to this station or stops being so.
 */
public interface AccessibleChangeListener extends EventListener
{
	public void onAccessibleChange(boolean accessible);
}
