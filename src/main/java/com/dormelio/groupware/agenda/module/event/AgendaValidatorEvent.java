package com.dormelio.groupware.agenda.module.event;

import com.dormelio.groupware.agenda.Agenda;
import com.dormelio.groupware.agenda.AgendaItem;

import java.util.EventObject;

/**
 * A problem found (ID 1) or resolved (ID 2) by the agenda validator: the agenda, the
 * item (null for a problem of the whole agenda), the problem number and the culprit
 * (a node, a parameter name or a command interface, or null). Two events are equal
 * when all of these are.
 */
public class AgendaValidatorEvent extends EventObject
{
	private int id;
	private Agenda agenda;
	private AgendaItem item;
	private int problem;
	private Object culprit;

	public AgendaValidatorEvent(Object source, int id, Agenda agenda, AgendaItem item,
		int problem, Object culprit)
	{
		super(source);
		this.id = id;
		this.agenda = agenda;
		this.item = item;
		this.problem = problem;
		this.culprit = culprit;
	}

	public int getID()
	{
		return id;
	}

	public Agenda getAgenda()
	{
		return agenda;
	}

	public AgendaItem getItem()
	{
		return item;
	}

	public int getProblem()
	{
		return problem;
	}

	public Object getCulprit()
	{
		return culprit;
	}

	public boolean equals(Object obj)
	{
		if(!(obj instanceof AgendaValidatorEvent))
			return false;
		AgendaValidatorEvent e = (AgendaValidatorEvent)obj;
		return e.id == id && e.agenda == agenda && e.item == item &&
			e.problem == problem &&
			(culprit == null ? e.culprit == null : culprit.equals(e.culprit));
	}

	public int hashCode()
	{
		return id * 31 + problem;
	}
}
