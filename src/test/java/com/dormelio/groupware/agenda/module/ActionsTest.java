/*
 * Reads the static action registry in Actions: it counts groups and actions and picks the load
 * action for several file extensions. It also runs an AgendaValidator over actions set up from
 * command classes. Validation runs in the background, so problems are polled with sleeps under a
 * ten-second limit instead of being read once.
 */
package com.dormelio.groupware.agenda.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dormelio.engine.command.LoadFileCommand;
import com.dormelio.engine.command.LoadMultimediaCommand;
import com.dormelio.engine.command.LoadQuizCommand;
import com.dormelio.engine.command.LoadWhiteboardCommand;
import com.dormelio.engine.command.PauseSharingCommand;
import com.dormelio.engine.command.ResumeSharingCommand;
import com.dormelio.engine.command.ShareScreenCommand;
import com.dormelio.groupware.agenda.Agenda;
import com.dormelio.groupware.agenda.AgendaAction;
import com.dormelio.groupware.agenda.module.action.ActionGroup;
import com.dormelio.groupware.agenda.module.event.AgendaValidatorEvent;

import org.junit.Test;

/**
 * The action registry: groups and actions, the load action for a file type, and the
 * dependencies between actions as the validator applies them.
 */
public class ActionsTest
{
	@Test
	public void registersSixteenGroupsOfSixtyActionsAndFindsTheLoadActionForAFile()
	{
		ActionGroup[] groups = Actions.getGroups();
		int actions = 0;
		// The total is summed over the groups; the registry must hold 60 actions in 16 groups.
		for (int i = 0; i < groups.length; i++)
			actions += groups[i].getActions().length;
		assertEquals(16, groups.length);
		assertEquals(60, actions);

		assertEquals(LoadWhiteboardCommand.class, Actions.getBestLoadAction("wbd").getCommandInterface());
		assertEquals(LoadQuizCommand.class, Actions.getBestLoadAction("vcq").getCommandInterface());
		assertEquals(LoadMultimediaCommand.class, Actions.getBestLoadAction("mp4").getCommandInterface());
		// no action lists pdf: the action that takes any file
		assertEquals(LoadFileCommand.class, Actions.getBestLoadAction("pdf").getCommandInterface());
	}

	/**
	 * Sets the action up for the command class and appends it at the agenda's top level, so the
	 * order of calls is the order of nodes.
	 */
	private static AgendaAction action(Agenda ag, Class cmd)
	{
		AgendaAction a = new AgendaAction();
		Actions.setupExecutable(a, cmd);
		ag.addNode(a);
		return a;
	}

	/**
	 * Checks every 200 ms for up to ten seconds. Returns the code of the first problem reported
	 * for the action, or -1 if none appears in time.
	 */
	private static int dependencyProblem(AgendaValidator v, AgendaAction a) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end)
		{
			Thread.sleep(200);
			AgendaValidatorEvent[] ps = v.getProblems(a);
			if (ps != null)
				return ps[0].getProblem();
		}
		return -1;
	}

	@Test
	public void dependenciesNeedAnActivatingAndAnEnablingAction() throws Exception
	{
		Agenda ag = new Agenda("deps");
		AgendaAction resume = action(ag, ResumeSharingCommand.class);
		AgendaAction pause = action(ag, PauseSharingCommand.class);
		AgendaValidator v = new AgendaValidator();
		// Monitoring starts validation of the agenda. Results arrive later, hence the polling
		// helper.
		v.monitor(ag);

		// resume starts disabled and nothing paused before it; pause needs sharing first
		assertEquals(41, dependencyProblem(v, resume));
		assertEquals(42, dependencyProblem(v, pause));

		// share, pause, resume: both are satisfied
		ag.removeNode(resume);
		ag.addNode(resume);
		AgendaAction share = new AgendaAction();
		Actions.setupExecutable(share, ShareScreenCommand.class);
		ag.addNode(share, 0);
		long end = System.currentTimeMillis() + 10000;
		// Waits until neither action has problems or ten seconds pass. The asserts below fail if
		// either still has one.
		while ((v.getProblems(pause) != null || v.getProblems(resume) != null)
			&& System.currentTimeMillis() < end)
			Thread.sleep(200);
		assertNull(v.getProblems(pause));
		assertNull(v.getProblems(resume));
		// Monitoring of this agenda ends here.
		v.stopMonitoring(ag);
	}
}
