package com.dormelio.groupware.whiteboard.module.ui.attributeEditors;

import com.dormelio.groupware.whiteboard.attributes.AttributeEditorInterface;
import com.dormelio.groupware.whiteboard.attributes.AttributeSetEvent;
import com.dormelio.groupware.whiteboard.attributes.AttributeSetListener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Base of the attribute editors of the tool properties panel and of its quick editors:
 * it keeps the listeners that are told when the user changed a value or when the editors
 * are to be evaluated again. A text editor tool's pane tells the quick editors the
 * attributes of the text selected in it.
 */
public abstract class AbstractToolEditorUI extends JPanel implements AttributeEditorInterface, AttributeSetListener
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
     * The attributes of the text selected in a text editor tool changed; an editor that
     * shows them (the font editor) overrides this, the others show the tools' attributes.
     */
    public void onAttributeSetChange(AttributeSetEvent e)
    {
        evaluateAttributes();
    }

    /**
     * Shows or hides the editor when it serves as a quick editor: it is shown while the
     * selected tools have exactly one source of its attribute.
     */
    public abstract void validateQuickVisibility();
}
