package com.dormelio.groupware.agenda.module.event;

import java.util.EventListener;

/**
 * Told when the agenda validator finds a problem in an agenda and when a problem is
 * resolved.
 */
public interface AgendaValidatorListener extends EventListener
{
	void problemFound(AgendaValidatorEvent e);

	void problemResolved(AgendaValidatorEvent e);
}
