package com.dormelio.groupware.whiteboard.module.ui;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * A mouse event passed on to a tool's component in that component's coordinates; it keeps
 * the event it was made from.
 */
public class TranslatedMouseEvent extends MouseEvent
{
    private final MouseEvent originalEvent;

    /**
     * @param target        the component the event is passed to
     * @param originalEvent the event as it arrived
     * @param x             the location in the target
     * @param y             the location in the target
     */
    public TranslatedMouseEvent(Component target, MouseEvent originalEvent, int x, int y)
    {
        super(target, originalEvent.getID(), originalEvent.getWhen(), originalEvent.getModifiersEx(),
            x, y, originalEvent.getClickCount(), originalEvent.isPopupTrigger(), originalEvent.getButton());
        this.originalEvent = originalEvent;
    }

    public MouseEvent getOriginalEvent()
    {
        return originalEvent;
    }
}
