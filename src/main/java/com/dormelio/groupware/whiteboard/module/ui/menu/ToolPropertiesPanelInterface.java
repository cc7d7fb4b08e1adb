package com.dormelio.groupware.whiteboard.module.ui.menu;

/**
 * The window that holds the tool properties panel.
 */
public interface ToolPropertiesPanelInterface
{
    public ToolPropertiesPanel getPanel();

    public void setVisible(boolean visible);

    public void pack();
}
