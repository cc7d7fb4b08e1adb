package com.dormelio.groupware.whiteboard.module.ui.menu;

import com.dormelio.groupware.whiteboard.attributes.AbstractAttribute;

/**
 * An editor shown below the canvas for the attributes of the selected tools: the tool
 * properties panel hands it each attribute of the tools selected and taken away.
 */
public interface QuickEditorInterface
{
    public void addQuickAttribute(AbstractAttribute attribute, ToolPropertiesPanel panel);

    public void removeQuickAttribute(AbstractAttribute attribute);
}
