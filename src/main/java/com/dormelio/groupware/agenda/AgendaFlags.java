package com.dormelio.groupware.agenda;

import com.dormelio.util.DebugFlag;

/**
 * Debug flags used by the agenda package.
 */
public class AgendaFlags
{
    /**
     * One flag instance shared by the whole agenda package, keyed by this name.
     */
    public static final DebugFlag MESSAGE_DECODE = DebugFlag.get("agenda.messageDecode");
}
