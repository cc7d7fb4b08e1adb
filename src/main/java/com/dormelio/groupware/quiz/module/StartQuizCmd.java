/*
 * Starts a quiz chosen by name from the module's quiz library, with a time limit given in seconds.
 * Both setters must be called before doexecute. It rejects the call when not online or not the
 * chair, when a quiz is already running, when the name is empty, or when no quiz text matches it
 * ignoring case. The limit is converted to milliseconds and handed to the bean's start method.
 */
package com.dormelio.groupware.quiz.module;

import com.dormelio.engine.CommandContextException;
import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.CommandParameterException;
import com.dormelio.engine.command.AbstractCommand;
import com.dormelio.engine.command.StartQuizCommand;
import com.dormelio.groupware.module.Module;
import com.dormelio.groupware.quiz.Quiz;
import com.dormelio.util.I18n;

import java.util.ArrayList;
import java.util.Iterator;

public class StartQuizCmd extends AbstractCommand
                          implements StartQuizCommand
{
    private String quizName = null;
    /**
     * Limit in seconds; 0 unless setTimeLimit is called.
     */
    private int timeLimit = 0;
    private I18n i18n = I18n.create(this);

    public StartQuizCmd(Module mod)
    {
        super(mod);
    }

    public void setQuizName(String quizName)
    {
        this.quizName = quizName;
    }

    public void setTimeLimit(int timeLimit)
    {
        this.timeLimit = timeLimit;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void doexecute() throws CommandExecutionException
    {
        // Session and role checks run before the quiz and parameter checks, so those errors are
        // reported first.
        validateIsOnlineAndIsChair();

        QuizBean bean = (QuizBean)module.getBean();

        if (bean.isTesting())
        {
            throw new CommandContextException
                    ("A quiz is already running",
                    i18n.getString(StringsProperties.STARTQUIZCMD_BADCONTEXTQUIZALREADYQUIZZING));
        }

        if (quizName == null || quizName.length() == 0)
        {
            throw new CommandParameterException
                    ("Quiz name must be set",
                    i18n.getString(StringsProperties.STARTQUIZCMD_BADPARAMQUIZNAMENOTSET));
        }

        // Lookup the quiz from the library.  Make sure there is a match
        Quiz q = null;
        ArrayList quizzes = bean.getQuizLib().getQuizzes();
        // The first quiz whose text matches ignoring case is used, so Algebra and ALGEBRA select
        // the same quiz.
        for (Iterator it=quizzes.iterator(); it.hasNext();)
        {
            Quiz nextQuiz = (Quiz)it.next();
            if (nextQuiz.getText().equalsIgnoreCase(quizName))
            {
                q = nextQuiz;
                break;
            }
        }
        if (q == null)
        {
            throw new CommandParameterException
                    ("No quiz named " + quizName + " exists",
                    i18n.getString(StringsProperties.STARTQUIZCMD_BADPARAMQUIZNOTFOUND, quizName));
        }

        // Convert the time limit from seconds to milliseconds as an object.
        Long tl = new Long(timeLimit * 1000);

        // The bean gets the limit in milliseconds, so 90 seconds arrives as 90000.
        bean.start(q,tl);
    }
}
