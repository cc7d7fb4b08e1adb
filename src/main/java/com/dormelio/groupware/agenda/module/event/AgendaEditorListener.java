package com.dormelio.groupware.agenda.module.event;

import java.util.EventListener;

/**
 * Told of the clicks in the agenda outline that act on a node: its covered status box,
 * the node itself, its duration, and moves of the current node indicator.
 */
public interface AgendaEditorListener extends EventListener
{
	void nodeStatusClicked(AgendaEditorEvent e);

	void nodeClicked(AgendaEditorEvent e);

	void nodeDurationClicked(AgendaEditorEvent e);

	void currentIndicatorMoved(AgendaEditorEvent e);
}
