package com.dormelio.groupware.whiteboard.module.ui;

import java.util.EventListener;

/**
 * Told when the tool slip starts making a tool (or ends: the event is then null).
 */
public interface ToolSlipListener extends EventListener
{
    public void onToolSlipEvent(ToolSlipEvent event);
}
