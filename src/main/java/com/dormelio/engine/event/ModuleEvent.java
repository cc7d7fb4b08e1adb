package com.dormelio.engine.event;

import com.dormelio.engine.ConferencingModule;

import java.util.EventObject;

import javax.swing.JComponent;

/**
 * Tells a {@link ModuleListener} that a module registered a menu item.
 */
public class ModuleEvent extends EventObject
{
    private final JComponent item;

    /**
     * @param module the module
     * @param item the menu item
     */
    public ModuleEvent(ConferencingModule module, JComponent item)
    {
        super(module);
        this.item = item;
    }

    public JComponent getItem()
    {
        return item;
    }
}
