package com.dormelio.groupware.whiteboard.module.ui.attributeEditors;

import com.dormelio.groupware.whiteboard.attributes.AttributeEditorInterface;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Base of the attribute editors of the tool properties panel and of its quick editors:
 * it keeps the listeners that are told when the user changed a value or when the editors
 * are to be evaluated again.
 */
public abstract class AbstractToolEditorUI extends JPanel implements AttributeEditorInterface
{
    private final List<TabPropertiesChangeListener> tabListeners = new ArrayList<TabPropertiesChangeListener>();

    public void addTabPropertiesChangeListener(TabPropertiesChangeListener l)
    {
        if (!tabListeners.contains(l))
            tabListeners.add(l);
    }

    public void removeTabPropertiesChangeListener(TabPropertiesChangeListener l)
    {
        tabListeners.remove(l);
    }

    /**
     * Tells the listeners the user changed a value of the editor.
     */
    protected void fireTabPropertiesChange(AbstractToolEditorUI ui)
    {
        for (TabPropertiesChangeListener l : new ArrayList<TabPropertiesChangeListener>(tabListeners))
            l.onTabPropertiesChange(ui);
    }

    /**
     * Asks the listeners to evaluate the editors again.
     */
    protected void fireEvaluate(AbstractToolEditorUI ui)
    {
        for (TabPropertiesChangeListener l : new ArrayList<TabPropertiesChangeListener>(tabListeners))
            l.onEvaluate(ui);
    }

    /**
     * Shows or hides the editor when it serves as a quick editor: it is shown while the
     * selected tools have exactly one source of its attribute.
     */
    public abstract void validateQuickVisibility();
}
