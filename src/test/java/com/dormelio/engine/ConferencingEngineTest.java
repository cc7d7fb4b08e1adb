/*
 * Checks ConferencingEngine through its singleton. An OpenDocumentAPI implementation found by
 * Imps.findBest has to reach a registered listener as exactly one openDocument event. loadModule
 * and newCommand have to throw the engine's own not-found exceptions for a module name and a
 * command interface that nothing provides.
 */
package com.dormelio.engine;

import static org.junit.Assert.assertEquals;

import com.dormelio.engine.command.Command;
import com.dormelio.engine.event.EngineAdapter;
import com.dormelio.engine.event.EngineEvent;
import com.dormelio.groupware.imps.OpenDocumentAPI;
import com.dormelio.imps.Imps;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The engine turns OpenDocumentAPI calls into engine events, and reports modules and
 * commands it does not have with its own exceptions.
 */
public class ConferencingEngineTest
{
	@Test
	public void openDocumentRequestsReachEngineListeners()
	{
		final List<String> seen = new ArrayList<String>();
		ConferencingEngine engine = ConferencingEngine.getInstance();
		EngineAdapter l = new EngineAdapter() {
			public void openDocument(EngineEvent e) { seen.add("open " + e.getFile().getName()); }
		};
		engine.addEngineListener(l);

		((OpenDocumentAPI) Imps.findBest(OpenDocumentAPI.class)).openDocument(new File("a.vcq"));
		// Removed before the assert, so the shared singleton does not keep this listener for later
		// tests.
		engine.removeEngineListener(l);

		assertEquals("[open a.vcq]", seen.toString());
	}

	@Test(expected = ModuleNotFoundException.class)
	public void unknownModuleIsNotFound() throws Exception
	{
		ConferencingEngine.getInstance().loadModule("Nosuch");
	}

	/**
	 * Declared empty inside the test, so no module can implement it.
	 */
	public interface UnknownCommand extends Command
	{
	}

	@Test(expected = CommandNotFoundException.class)
	public void commandNoModuleImplementsIsNotFound() throws Exception
	{
		ConferencingEngine.getInstance().newCommand(UnknownCommand.class);
	}
}
