package com.dormelio.groupware.whiteboard.module.ui;

/**
 * Told by the navigator pane which screen the user asked to see.
 */
public interface NavigationListener
{
    /**
     * @param screenUID the object id of the screen to show
     */
    public void onGotoScreen(final Long screenUID);
}
