package com.dormelio.engine.model;

import javax.swing.Icon;

/**
 * Content that can be presented in a session.
 */
public interface PresentableContent
{
    String getName();

    String getDisplayName();

    Icon getIcon();
}
