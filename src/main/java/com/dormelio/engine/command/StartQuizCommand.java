package com.dormelio.engine.command;

/**
 * Command implementation which hands a quiz of the quiz library out to the
 * participants of the live session and starts it.
 *
 */
public interface StartQuizCommand extends Command
{
    /**
     * Sets the name of the quiz to start (the "quizName" parameter).
     */
    public void setQuizName(String quizName);

    /**
     * Sets the time limit in seconds, 0 for none (the "timeLimit" parameter).
     */
    public void setTimeLimit(int timeLimit);
}
