package com.dormelio.groupware.module;

import java.util.EventListener;

/**
 * Receives the context menu requests of a {@link ParticipantInfoManager}'s participant list.
 */
public interface ContextMenuListener extends EventListener
{
}
