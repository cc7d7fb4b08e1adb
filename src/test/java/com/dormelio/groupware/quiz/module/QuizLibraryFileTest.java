/*
 * Exercises the quiz library as QuizBean holds it without a session. update adds or replaces
 * quizzes, libraryPanel.save writes them to a file and clears the modified flag, and a second
 * bean's load reads them back. The delete path is driven through the panel's button handler. A
 * library file is also read through the QuizModelAPI that Imps finds once the Quiz module is
 * loaded.
 */
package com.dormelio.groupware.quiz.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dormelio.engine.ConferencingEngine;
import com.dormelio.groupware.imps.QuizModelAPI;
import com.dormelio.imps.Imps;

import com.dormelio.groupware.quiz.Quiz;
import com.dormelio.groupware.quiz.QuizValidateTest;
import com.dormelio.groupware.quiz.Response;
import com.dormelio.groupware.quiz.Responses;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.JDialog;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The quiz library through QuizBean, offline: .vcq save and open, update and delete, and
 * QuizModelAPI, through which other modules read a library file.
 */
public class QuizLibraryFileTest
{
    /**
     * Gives each test its own folder for the .vcq files, removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savedLibraryOpensEqual() throws Exception
    {
        QuizBean bean = new QuizBean();
        Quiz master = QuizValidateTest.sample();
        bean.update(master);

        // A quiz given in the afternoon, with a non-ASCII title and one participant's responses.
        Quiz given = QuizValidateTest.sample();
        given.setText("G\u00e9ographie");
        // Every field is set down to the millisecond, because Calendar.getInstance starts from the
        // current time.
        Calendar when = Calendar.getInstance();
        when.set(2024, Calendar.MARCH, 5, 15, 30, 0);
        when.set(Calendar.MILLISECOND, 0);
        given.setDateGiven(when.getTime());
        Responses ann = new Responses("ann");
        ann.setResponse((short)0, new Response((short)1));
        ann.setResponse((short)1, new Response("Loire"));
        ann.setComplete(true);
        given.setResponsesFor("ann", ann);
        // computeStats runs before update, so the quiz that enters the library, and is compared
        // later, already has its statistics computed.
        given.computeStats();
        bean.update(given);
        assertTrue(bean.getQuizLib().isModified());

        File file = tmp.newFile("lib.vcq");
        bean.libraryPanel.save(bean.getQuizLib().getQuizzes(), file);
        assertFalse(bean.getQuizLib().isModified());

        QuizBean other = new QuizBean();
        assertTrue(other.load(file));
        ArrayList back = other.getQuizLib().getQuizzes();
        assertEquals(2, back.size());
        // Quizzes are compared through their toString("") text, in the order they were added.
        assertEquals(master.toString(""), ((Quiz)back.get(0)).toString(""));
        assertEquals(given.toString(""), ((Quiz)back.get(1)).toString(""));
        assertFalse(other.getQuizLib().isModified());
    }

    @Test
    public void editedQuizReplacesItsEntryAndDeleteRemovesIt()
    {
        QuizBean bean = new QuizBean();
        bean.update(QuizValidateTest.sample());
        bean.update(QuizValidateTest.sample());
        Quiz first = (Quiz)bean.getQuizLib().getQuizzes().get(0);

        // edit hands a quiz to the design panel. Updating with that panel's quiz replaces the
        // first entry in place, keeping its ID, instead of adding a third entry.
        bean.edit(first);
        Quiz edited = bean.designPanel.getQuiz();
        edited.setText("Rivers");
        bean.update(edited);

        ArrayList quizzes = bean.getQuizLib().getQuizzes();
        assertEquals(2, quizzes.size());
        assertEquals("Rivers", ((Quiz)quizzes.get(0)).getText());
        assertEquals(first.getID(), ((Quiz)quizzes.get(0)).getID());

        bean.delete((Quiz)quizzes.get(0));
        quizzes = bean.getQuizLib().getQuizzes();
        assertEquals(1, quizzes.size());
        assertEquals("Geography", ((Quiz)quizzes.get(0)).getText());
    }

    @Test
    public void closingTheDeleteQuestionKeepsTheQuizzes() throws Exception
    {
        // Skipped without a display, since the delete asks its question in a dialog.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        final QuizBean bean = new QuizBean();
        bean.update(QuizValidateTest.sample());
        bean.libraryPanel.library.selectAll();
        // The handler runs off the test thread because it stays blocked while its question dialog
        // is open.
        Thread delete = new Thread()
        {
            public void run()
            {
                bean.libraryPanel.delBtn_actionPerformed();
            }
        };
        delete.start();
        // The question is closed by its window's close box, not answered.
        JDialog question = null;
        // Polls every 100 ms, for up to about ten seconds, until a JDialog is showing.
        for (int i = 0; i < 100 && question == null; i++)
        {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    question = (JDialog)w;
        }
        // A WINDOW_CLOSING event stands for the window's close box; none of the dialog's buttons
        // is pressed.
        Toolkit.getDefaultToolkit().getSystemEventQueue()
            .postEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING));
        // The handler must return within five seconds, and the quiz must still be in the library.
        delete.join(5000);
        assertFalse(delete.isAlive());
        assertEquals(1, bean.getQuizLib().getQuizzes().size());
    }

    @Test
    public void otherModulesReadALibraryThroughQuizModelAPI() throws Exception
    {
        // The Quiz module is loaded first, so that Imps.findBest can return a QuizModelAPI.
        ConferencingEngine.getInstance().loadModule("Quiz");
        QuizModelAPI api = (QuizModelAPI)Imps.findBest(QuizModelAPI.class);

        QuizBean bean = new QuizBean();
        bean.update(QuizValidateTest.sample());
        File file = tmp.newFile("api.vcq");
        bean.libraryPanel.save(bean.getQuizLib().getQuizzes(), file);

        com.dormelio.groupware.imps.quiz.Quiz[] quizzes = api.readQuizLibrary(file);
        assertEquals(1, quizzes.length);
        assertEquals("Geography", quizzes[0].getName());

        File other = tmp.newFile("other.vcq");
        // Well-formed XML with another root element must raise IOException rather than give an
        // empty array.
        Files.write(other.toPath(), "<agenda/>".getBytes("UTF-8"));
        try
        {
            api.readQuizLibrary(other);
            fail("a file that is not a quiz library was read");
        }
        catch (IOException expected)
        {
        }
    }
}
