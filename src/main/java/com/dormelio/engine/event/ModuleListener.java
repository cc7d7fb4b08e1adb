package com.dormelio.engine.event;

import java.util.EventListener;

/**
 * Receives the menu items that a module registers after it was started.
 */
public interface ModuleListener extends EventListener
{
    /**
     * The module registered an item for its own menu.
     *
     * @param e the event carrying the item
     */
    void moduleItemShown(ModuleEvent e);

    /**
     * The module registered an item for the Window menu.
     *
     * @param e the event carrying the item
     */
    void windowItemShown(ModuleEvent e);
}
