package com.dormelio.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.dormelio.app.Application;
import com.dormelio.engine.ConferencingEngine;
import com.dormelio.engine.event.EngineListener;
import com.dormelio.groupware.whiteboard.module.ProtectedPolicyAPI;
import com.dormelio.imps.Imps;
import com.dormelio.util.I18n;
import com.dormelio.util.Preferences;

import java.awt.Rectangle;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The planner's start and shell behind the licence check: the planner is started the way applicationLaunched does
 * after the check (preferences, engine, the three modules, main window); the window has its
 * tabs and menus, a new agenda is open, View switches tabs, Close asks every module, and
 * quitting saves the window bounds and the modules' settings under their names. Runs once the three modules are in the build.
 */
public class PlannerLaunchTest
{
	private static boolean present(String cls)
	{
		try
		{
			Class.forName(cls);
			return true;
		}
		catch (Throwable t)
		{
			return false;
		}
	}

	/**
	 * Returns the planner: Application keeps the first PlanApp made as its instance, which the
	 * static parts (recent documents, preferences) read.
	 */
	static PlanApp planner() throws Exception
	{
		Field f = Application.class.getDeclaredField("instance");
		f.setAccessible(true);

		if (f.get(null) == null)
		{
			Constructor<PlanApp> c = PlanApp.class.getDeclaredConstructor();
			c.setAccessible(true);
			c.newInstance();
		}

		return (PlanApp) f.get(null);
	}

	private static void set(Object o, String name, Object v) throws Exception
	{
		Field f = PlanApp.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, v);
	}

	@Test
	public void mainWindowWithModulesOpensAndQuits() throws Exception
	{
		assumeTrue(present("com.dormelio.groupware.agenda.module.AgendaModule")
			&& present("com.dormelio.groupware.quiz.module.QuizModule")
			&& present("com.dormelio.groupware.whiteboard.module.WhiteboardModule"));

		PlanApp app = planner();
		I18n i18n = I18n.create(PlanApp.class);

		SplashScreen splash = new SplashScreen(i18n);
		splash.show();
		set(app, "splashScreen", splash);
		File prefsFile = File.createTempFile("plan", ".properties");
		Preferences prefs = new Preferences();
		prefs.setFile(prefsFile);
		set(app, "preferences", prefs);
		set(app, "generalPrefsPanel", new GeneralPrefsPanel(app, i18n));

		ConferencingEngine engine = ConferencingEngine.getInstance();
		engine.setName(PlanApp.getName());
		engine.setPreferences(prefs);
		engine.setVersioningContext(app);
		Field l = PlanApp.class.getDeclaredField("engineListener");
		l.setAccessible(true);
		EngineListener listener = (EngineListener) l.get(app);
		engine.addEngineListener(listener);
		engine.loadModule("Agenda");
		engine.loadModule("Quiz");
		Imps.provideAPI(ProtectedPolicyAPI.class, new NotProtectedPolicy());
		engine.loadModule("Whiteboard");

		final MainFrame frame = new MainFrame(i18n);
		set(app, "mainWindow", frame);
		engine.start(frame);
		frame.populate();
		app.newDocumentRequested(null);

		assertTrue(frame.isVisible());
		assertEquals("plan", frame.getCurrentTab());
		assertNotNull(engine.getModule("Agenda").getComponent());
		SwingUtilities.invokeAndWait(() -> {
			frame.setCurrentTab(MainFrame.WHITEBOARD_TAB);
			frame.setTabBarVisible(true);
		});
		assertEquals("whiteboard", frame.getCurrentTab());
		assertTrue(engine.getModule("Whiteboard").getComponent().isShowing());
		assertTrue(frame.canClose(false));

		frame.setBounds(new Rectangle(10, 20, 640, 480));
		app.applicationQuitting(null);
		engine.removeEngineListener(listener);
		Preferences saved = new Preferences();
		saved.setFile(prefsFile);
		saved.load();
		assertEquals(new Rectangle(10, 20, 640, 480), saved.getRectangleSetting("plan.mainWindowBounds", null));
		// Each module loads its settings under its name at start and saves them at stop.
		assertEquals(new Rectangle(100, 100, 640, 480), saved.getRectangleSetting("Agenda.bounds", null));
		assertNotNull(saved.getSetting("Whiteboard.Thumbnails"));
	}
}
