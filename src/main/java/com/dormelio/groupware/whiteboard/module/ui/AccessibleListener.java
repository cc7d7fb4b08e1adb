package com.dormelio.groupware.whiteboard.module.ui;

import java.util.EventListener;

/**
 * Told when the whiteboard becomes accessible (its tools can be used) or not.
 */
public interface AccessibleListener extends EventListener
{
    public void onAccessible(boolean accessible);
}
