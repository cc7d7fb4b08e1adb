package com.dormelio.engine.model;

import javax.swing.Icon;

/**
 * A running application whose windows can be shared in a session.
 */
public interface ShareableApplication
{
    String getPath();

    Object getUID();

    String getDisplayName();

    Icon getSmallIcon();

    /**
     * Returns the titles of the application's windows.
     *
     * @return the titles, never null
     */
    String[] getWindowTitles();
}
