package com.dormelio.groupware.agenda.module.event;

import com.dormelio.groupware.agenda.AgendaNode;

import java.util.EventObject;

/**
 * A click in the agenda outline on a node, with the modifier keys held at the time.
 */
public class AgendaEditorEvent extends EventObject
{
	private AgendaNode node;
	private int modifiers;

	public AgendaEditorEvent(Object source, AgendaNode node, int modifiers)
	{
		super(source);
		this.node = node;
		this.modifiers = modifiers;
	}

	public AgendaNode getAgendaNode()
	{
		return node;
	}

	/**
	 * @return the modifiers of the input event (InputEvent masks)
	 */
	public int getModifiers()
	{
		return modifiers;
	}
}
