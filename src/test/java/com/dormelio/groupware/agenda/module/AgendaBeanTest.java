/*
 * Drives AgendaBean, the bean of the loaded Agenda module, on the Swing event thread and checks
 * the agenda it targets. startModule loads the module once per class and starts the engine when
 * needed; a daemon thread answers save dialogs. Each test then begins with a fresh new agenda.
 * Opening, validation and command execution finish off the calling thread, so tests poll with
 * sleeps and deadlines before asserting. One test also reads the editor's list model, found by
 * walking the bean's component tree.
 */
package com.dormelio.groupware.agenda.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dormelio.engine.ConferencingEngine;
import com.dormelio.engine.ConferencingModule;
import com.dormelio.engine.command.LoadFileCommand;
import com.dormelio.engine.command.LoadWhiteboardCommand;
import com.dormelio.groupware.agenda.Agenda;
import com.dormelio.groupware.agenda.AgendaAction;
import com.dormelio.groupware.agenda.AgendaFile;
import com.dormelio.groupware.agenda.AgendaNode;
import com.dormelio.groupware.agenda.AgendaTopic;
import com.dormelio.groupware.agenda.AgendaUtils;
import com.dormelio.groupware.agenda.SaveAgendaOperation;
import com.dormelio.groupware.agenda.module.event.AgendaValidatorEvent;
import com.dormelio.groupware.agenda.module.event.AgendaValidatorListener;
import com.dormelio.util.I18n;
import com.dormelio.util.Preferences;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The plan tab's agenda jobs through AgendaBean, with the Agenda module loaded and started by
 * the engine the way the planner's launch does behind its licence check: new, open and save, adding items,
 * validation and executing an action.
 * Needs a display (xvfb-run).
 */
public class AgendaBeanTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Static because startModule runs once for the class; the tests all share this module and its
	 * bean.
	 */
	private static AgendaModule module;
	private static AgendaBean bean;

	@BeforeClass
	public static void startModule() throws Exception
	{
		// Without a display the whole class is skipped rather than failed.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		System.setProperty("com.dormelio.groupware.agenda.standalone", "true");
		final ConferencingEngine engine = ConferencingEngine.getInstance();
		engine.setPreferences(new Preferences());
		ConferencingModule cm = engine.loadModule("Agenda");
		module = (AgendaModule)cm.getModule();
		// A test class run before in this JVM (the planner's launch test) may have stopped the engine.
		if (module.getBean() == null || !module.isInstalled())
		{
			// invokeAndWait runs start on the event thread and returns only after it finishes, so
			// the bean can be read right after.
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					engine.start(new JFrame());
				}
			});
		}
		// This is read only after the possible start, since the check above treats a null bean as
		// not started.
		bean = (AgendaBean)module.getBean();

		// Answers "No" to the save question when a modified agenda is closed between tests.
		Thread answerer = new Thread()
		{
			public void run()
			{
				while (true)
				{
					for (Window w : Window.getWindows())
					{
						JOptionPane p = optionPane(w);
						// Only yes/no/cancel panes are answered; the single-button message the
						// whiteboard test waits for is left alone. Setting the value ends the
						// dialog with No.
						if (p != null && p.getOptionType() == JOptionPane.YES_NO_CANCEL_OPTION)
							p.setValue(Integer.valueOf(JOptionPane.NO_OPTION));
					}
					try
					{
						Thread.sleep(100);
					}
					catch (InterruptedException ex)
					{
						// An interrupt ends the loop. Otherwise the daemon flag keeps it from
						// holding the JVM open.
						return;
					}
				}
			}
		};
		answerer.setDaemon(true);
		answerer.start();
	}

	private static JOptionPane optionPane(Window w)
	{
		// Matches dialogs whose content pane has a JOptionPane as its first component. Any other
		// window gives null.
		if (w instanceof JDialog && w.isShowing() && ((JDialog)w).getContentPane().getComponentCount() != 0
			&& ((JDialog)w).getContentPane().getComponent(0) instanceof JOptionPane)
			return (JOptionPane)((JDialog)w).getContentPane().getComponent(0);
		return null;
	}

	@Before
	public void newAgenda() throws Exception
	{
		edt(new Runnable()
		{
			public void run()
			{
				// Each test starts from one new agenda, whatever the previous test left open.
				bean.doCloseAgenda(true);
				bean.doNewAgenda();
			}
		});
		// The new agenda can appear after invokeAndWait returns, so the test waits up to five
		// seconds for it.
		long end = System.currentTimeMillis() + 5000;
		while (agenda() == null && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertNotNull(agenda());
	}

	private static Agenda agenda()
	{
		// Only a single targeted agenda counts; none or several give null.
		Agenda[] ags = bean.getTargetedAgendas();
		return (ags != null && ags.length == 1) ? ags[0] : null;
	}

	/**
	 * Depth-first walk of the component tree that returns the first component of the type, or
	 * null.
	 */
	private static <T> T find(java.awt.Container c, Class<T> type)
	{
		for (java.awt.Component k : c.getComponents())
		{
			if (type.isInstance(k))
				return type.cast(k);
			if (k instanceof java.awt.Container)
			{
				T p = find((java.awt.Container)k, type);
				if (p != null)
					return p;
			}
		}
		return null;
	}

	private static void edt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	private File handout() throws Exception
	{
		File f = tmp.newFile("handout.txt");
		// This uses the default charset; the content is ASCII, so the later UTF-8 read matches it.
		FileWriter w = new FileWriter(f);
		w.write("hello handout");
		w.close();
		return f;
	}

	@Test
	public void newAgendaWithTopicActionAndFileIsSavedAndReopened() throws Exception
	{
		final File src = handout();
		edt(new Runnable()
		{
			public void run()
			{
				bean.doAddTopic();
				bean.doAddAction(LoadFileCommand.class);
				bean.doAddFiles(new File[] { src });
			}
		});
		Agenda ag = agenda();
		// The topic and the action are top-level nodes. The file goes to the file list, not to the
		// nodes.
		assertEquals(2, ag.getNodeCount());
		assertEquals(1, ag.getFileCount());

		final File saved = new File(tmp.getRoot(), "plan.elpx");
		// The target file is set on the agenda before saving, and the assert below expects the
		// archive there.
		ag.setFile(saved);
		final boolean[] ok = new boolean[1];
		edt(new Runnable()
		{
			public void run()
			{
				ok[0] = bean.doSaveAgenda(false, false);
				bean.doCloseAgenda(true);
			}
		});
		assertTrue(ok[0]);
		assertTrue(saved.isFile());
		// After closing, the bean targets no agenda.
		assertNull(agenda());

		edt(new Runnable()
		{
			public void run()
			{
				try
				{
					bean.openAgenda(saved, false);
				}
				catch (Exception ex)
				{
					throw new RuntimeException(ex);
				}
			}
		});
		// Opening continues after invokeAndWait returns. The test waits up to ten seconds for a
		// loaded agenda with both nodes.
		long end = System.currentTimeMillis() + 10000;
		while ((agenda() == null || !agenda().isLoaded() || agenda().getNodeCount() < 2)
			&& System.currentTimeMillis() < end)
			Thread.sleep(100);

		Agenda back = agenda();
		assertNotNull(back);
		assertEquals(2, back.getNodeCount());
		assertTrue(back.getNode(0) instanceof AgendaTopic);
		assertEquals(LoadFileCommand.class.getName(),
			((AgendaAction)back.getNode(1)).getCommandName());
		AgendaFile f = back.getFileByName("handout.txt");
		assertNotNull(f);
		// The reopened file's path points at its unpacked copy, whose content is read back.
		assertEquals("hello handout", new String(Files.readAllBytes(new File(f.getPath()).toPath()), "UTF-8"));
		// the outline shows the reopened topic and action
		Thread.sleep(300);
		AgendaEditor outline = find(bean, AgendaEditor.class);
		assertEquals(2, outline.getModel().getSize());
		assertEquals(back.getNode(1), outline.getModel().getElementAt(1));
	}

	@Test
	public void validatorReportsAnActionWhoseFileIsMissing() throws Exception
	{
		final File src = handout();
		edt(new Runnable()
		{
			public void run()
			{
				bean.doAddFiles(new File[] { src });
				bean.doAddAction(LoadFileCommand.class);
			}
		});
		final Agenda ag = agenda();
		// The loop keeps the last top-level action, which is the one just added.
		AgendaAction act = null;
		for (int i = 0; i < ag.getNodeCount(); i++)
			if (ag.getNode(i) instanceof AgendaAction)
				act = (AgendaAction)ag.getNode(i);
		// Pointing the action at the embedded file by name means the validator should at first
		// find no problem.
		act.setCommandParameter("file", "handout.txt");

		final BlockingQueue<AgendaValidatorEvent> found = new ArrayBlockingQueue<AgendaValidatorEvent>(10);
		AgendaValidator v = new AgendaValidator();
		v.addAgendaValidatorListener(ag, new AgendaValidatorListener()
		{
			public void problemFound(AgendaValidatorEvent e)
			{
				found.add(e);
			}

			public void problemResolved(AgendaValidatorEvent e)
			{
			}
		});
		v.monitor(ag);
		// A fixed wait for the validator's first pass before checking that no problem is reported.
		Thread.sleep(2500);
		assertNull(v.getProblems(act));

		final AgendaFile file = ag.getFileByName("handout.txt");
		edt(new Runnable()
		{
			public void run()
			{
				// Removing the file on the event thread leaves the action's file parameter naming
				// a file the agenda no longer holds.
				ag.removeFile(file);
			}
		});
		// The listener's event must name the action as its item and the file parameter as its
		// culprit.
		AgendaValidatorEvent e = found.poll(10, TimeUnit.SECONDS);
		assertNotNull(e);
		assertEquals(act, e.getItem());
		assertEquals(16, e.getProblem());
		assertEquals("file", e.getCulprit());
		v.stopMonitoring(ag);
	}

	@Test
	public void itemMovesUpAndDown() throws Exception
	{
		edt(new Runnable()
		{
			public void run()
			{
				bean.doAddTopic();
				bean.doAddAction(LoadFileCommand.class);
			}
		});
		final Agenda ag = agenda();
		final AgendaNode action = ag.getNode(1);
		edt(new Runnable()
		{
			public void run()
			{
				// Selecting the action in the EditorPanel gives the move commands their node.
				find(bean, EditorPanel.class).setSelectedNode(action);
				bean.doMoveItemUp();
			}
		});
		// Moving up from index 1 puts the action before the topic, and moving down returns it to
		// index 1.
		assertEquals(0, ag.getNodeIndex(action));
		edt(new Runnable()
		{
			public void run()
			{
				bean.doMoveItemDown();
			}
		});
		assertEquals(1, ag.getNodeIndex(action));
	}

	@Test
	public void whiteboardActionReachesTheWhiteboardCommandOrTheModulesMessage() throws Exception
	{
		edt(new Runnable()
		{
			public void run()
			{
				bean.doAddAction(LoadWhiteboardCommand.class);
			}
		});
		Agenda ag = agenda();
		AgendaAction act = (AgendaAction)ag.getNode(0);
		I18n i18n = I18n.create(AgendaModule.class);
		// The task runs on its own thread while this thread watches for the message pane it shows.
		final ExecutableTask task = new ExecutableTask(module, i18n, ag, act, false);
		Thread t = new Thread(task);
		t.start();

		JOptionPane pane = null;
		long end = System.currentTimeMillis() + 10000;
		while (pane == null && System.currentTimeMillis() < end)
		{
			Thread.sleep(100);
			for (Window w : Window.getWindows())
			{
				JOptionPane p = optionPane(w);
				// The answerer skips DEFAULT_OPTION panes, so this loop is what confirms the
				// task's message with OK.
				if (p != null && p.getOptionType() == JOptionPane.DEFAULT_OPTION)
				{
					pane = p;
					p.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
				}
			}
		}
		assertNotNull(pane);
		String name = AgendaUtils.getShortItemName(act);
		// The expected text depends on whether the engine has a Whiteboard module. Without one it
		// is the command-not-found message, with one the not-chair message; both are filled in
		// with the action's short name.
		if (ConferencingEngine.getInstance().getModule("Whiteboard") == null)
			assertEquals(i18n.getString(StringsProperties.EXECUTABLETASK_COMMANDNOTFOUNDMESSAGE, name),
				pane.getMessage());
		else
			// LoadWhiteboardCmd ran: offline, the planner's user is not the chair it asks for
			assertEquals(i18n.getString(StringsProperties.EXECUTABLETASK_COMMANDNOTCHAIRMESSAGE, name),
				pane.getMessage());
		// Gives the task up to five seconds to finish after its message is answered.
		t.join(5000);
	}

	@Test
	public void agendaFileWithUpperCaseExtensionOpens() throws Exception
	{
		Agenda given = new Agenda("PLAN");
		AgendaTopic topic = new AgendaTopic();
		topic.setName("Intro");
		given.addNode(topic);
		// Both the file name and the extension are upper case, and opening through the bean must
		// still accept them.
		final File saved = new File(tmp.getRoot(), "PLAN.ELPX");
		// The save goes through the operation directly, so only the opening goes through the bean.
		new SaveAgendaOperation(given, saved, "save").run();
		edt(new Runnable()
		{
			public void run()
			{
				bean.doCloseAgenda(true);
				try
				{
					bean.openAgenda(saved, false);
				}
				catch (Exception ex)
				{
					throw new RuntimeException(ex);
				}
			}
		});
		long end = System.currentTimeMillis() + 10000;
		while ((agenda() == null || !agenda().isLoaded()) && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertNotNull(agenda());
		assertEquals(1, agenda().getNodeCount());
	}
}
