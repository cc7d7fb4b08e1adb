package com.dormelio.groupware.quiz.module;

import com.dormelio.groupware.quiz.Quiz;

import java.awt.Frame;

/**
 * The work the quiz module's panels (library, designer, viewer) hand on:
 * implemented by {@link QuizBean}, which carries it out locally or through the
 * live session.
 */
public interface QuizManager
{
    /** Starts a new quiz in the designer. */
    public void create();

    /** Opens a quiz of the library in the designer. */
    public void edit(Quiz q);

    /** Shows a quiz and its results in the viewer. */
    public void view(Quiz q);

    /** Removes a quiz from the library. */
    public void delete(Quiz q);

    /** Asks for a quiz library file and adds its quizzes to the library. */
    public boolean load();

    /** Asks for the quizzes to save and the file, and saves them. */
    public boolean save();

    /** Puts a quiz finished in the designer into the library. */
    public void update(Quiz q);

    /** Lets go of a quiz being designed or viewed, without changes. */
    public void release(Quiz q);

    /** Hands a quiz out to the participants, with a time limit in milliseconds (0 or less for none). */
    public void start(Quiz q, long timeLimit);

    /** Stops a running quiz. */
    public void stop(Quiz q);

    /** Hands in this user's responses. */
    public void handIn(Quiz q, boolean force);

    /** Sends this user's responses so far. */
    public void checkpoint(Quiz q);

    /** Shows the participants the results. */
    public void review(Quiz q);

    /** The frame dialogs are shown over. */
    public Frame getAppFrame();
}
