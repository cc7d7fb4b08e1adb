package com.dormelio.groupware.whiteboard.module.ui.attributeEditors;

import java.util.EventListener;

/**
 * Told by an attribute editor that the user changed a value (to be applied) or that the
 * editors are to be evaluated again.
 */
public interface TabPropertiesChangeListener extends EventListener
{
    public void onTabPropertiesChange(AbstractToolEditorUI ui);

    public void onEvaluate(AbstractToolEditorUI ui);
}
