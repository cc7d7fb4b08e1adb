package com.dormelio.plan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dormelio.engine.ConferencingEngine;
import com.dormelio.engine.event.EngineListener;
import com.dormelio.groupware.imps.OpenDocumentAPI;
import com.dormelio.imps.Imps;
import com.dormelio.util.Preferences;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Recent documents: a document a module reports as opened (OpenDocumentAPI, provided by the engine) goes to
 * the front of the planner's recent documents, which keep 10 at most and can be cleared. The
 * planner is set up behind the licence check as applicationLaunched does.
 */
public class RecentDocumentsTest
{
	private static Field field(String name) throws Exception
	{
		Field f = PlanApp.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	@Test
	public void openedDocumentsAreListedNewestFirst() throws Exception
	{
		PlanApp app = PlannerLaunchTest.planner();
		Preferences prefs = new Preferences();
		field("preferences").set(app, prefs);

		ConferencingEngine engine = ConferencingEngine.getInstance();
		engine.setPreferences(prefs);
		EngineListener listener = (EngineListener) field("engineListener").get(app);
		engine.addEngineListener(listener);

		OpenDocumentAPI api = (OpenDocumentAPI) Imps.findBest(OpenDocumentAPI.class);
		for (int i = 0; i < 12; i++)
			api.documentOpened(new File("/tmp/doc" + i + ".elpx"));
		api.documentOpened(new File("/tmp/doc5.elpx"));

		File[] recent = PlanApp.getRecentDocuments();
		assertEquals(10, recent.length);
		assertEquals(new File("/tmp/doc5.elpx"), recent[0]);
		assertEquals(new File("/tmp/doc11.elpx"), recent[1]);
		assertEquals(new File("/tmp/doc2.elpx"), recent[9]);

		PlanApp.clearRecentDocuments();
		assertArrayEquals(new File[0], PlanApp.getRecentDocuments());
		engine.removeEngineListener(listener);
	}
}
