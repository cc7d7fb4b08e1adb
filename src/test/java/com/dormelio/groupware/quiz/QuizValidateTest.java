/*
 * Builds a valid two-question quiz, then breaks one part of a fresh copy at a time. Each time,
 * validate must throw QuizException carrying the localized QuizInvalidException text for that
 * rule, with the offending question's text or participant name filled in. A last test checks that
 * removing or moving a question carries its correct response along with it.
 */
package com.dormelio.groupware.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dormelio.util.I18n;

import org.junit.Test;

/**
 * Quiz.validate: a complete quiz passes, and each rule it checks gives its own message.
 */
public class QuizValidateTest
{
    /** A multiple-choice and a short-answer question with their marking guide. */
    public static Quiz sample()
    {
        Quiz quiz = new Quiz("Geography");
        Question mc = new Question("Capital of France?");
        mc.add(new Answer("Paris", true));
        mc.add(new Answer("Rome", true));
        quiz.add(mc);
        Question sa = new Question("Longest river of France?");
        // An empty answer built with false makes question 1 short-answer: a second such answer
        // gives oneShortAnswer, and one added to question 0 gives mixedResponses.
        sa.add(new Answer("", false));
        quiz.add(sa);
        // Question 0's guide selects answer 0, Paris, while question 1's guide is the text Loire.
        quiz.setCorrectResponse((short)0, new Response((short)0));
        quiz.setCorrectResponse((short)1, new Response("Loire"));
        return quiz;
    }

    /**
     * Fails when validate succeeds; otherwise the message must equal the bundle entry for
     * "QuizInvalidException." plus key, formatted with arg.
     */
    private static void expect(Quiz quiz, String key, String arg)
    {
        try
        {
            quiz.validate();
            fail("validate passed; expected " + key);
        }
        catch (QuizException ex)
        {
            String text = I18n.create(QuizInvalidException.class)
                .getStringLegacy("QuizInvalidException." + key, arg);
            assertEquals(text, ex.getMessage());
        }
    }

    @Test
    public void completeQuizPasses() throws QuizException
    {
        sample().validate();
    }

    @Test
    public void quizLevelRules()
    {
        Quiz q = sample();
        q.setText("");
        expect(q, "nullTitle", "");

        expect(new Quiz("Empty"), "noQuestions", "");

        q = sample();
        q.getQuestion((short)0).setText("");
        expect(q, "nullQuestion", "");

        q = sample();
        q.getQuestion((short)0).getAnswer((short)1).setText("");
        expect(q, "nullAnswer", "");

        q = sample();
        q.setCorrectResponse((short)1, null);
        expect(q, "noCorrectResponse", "Longest river of France?");
    }

    @Test
    public void answerKindRules()
    {
        Quiz q = sample();
        q.getQuestion((short)1).add(new Answer("", false));
        expect(q, "oneShortAnswer", "Longest river of France?");

        q = sample();
        q.getQuestion((short)0).add(new Answer("", false));
        expect(q, "mixedResponses", "Capital of France?");

        q = sample();
        q.getQuestion((short)1).remove((short)0);
        expect(q, "noResponses", "Longest river of France?");
    }

    @Test
    public void responseRules()
    {
        Quiz q = sample();
        // Selection 2 lies past question 0's answers, which are numbered 0 and 1.
        q.setCorrectResponse((short)0, new Response((short)2));
        expect(q, "badSelection", "Capital of France?");

        q = sample();
        q.setCorrectResponse((short)0, new Response("Paris"));
        expect(q, "notShortAnswer", "Capital of France?");

        q = sample();
        Responses r = new Responses("ann");
        // Question index 5 lies past both questions, and this message names the participant rather
        // than a question.
        r.setResponse((short)5, new Response((short)0));
        q.setResponsesFor("ann", r);
        expect(q, "responseOutOfRange", "ann");
    }

    @Test
    public void removingAQuestionMovesTheGuideWithIt()
    {
        Quiz q = sample();
        // Question 1's guide shifts down to index 0 along with its question, which leaves index 1
        // without a guide.
        q.remove((short)0);
        assertEquals("Loire", q.getCorrectResponse((short)0).getText());
        assertEquals(null, q.getCorrectResponse((short)1));

        q = sample();
        q.moveQuestion((short)1, (short)0);
        assertEquals("Loire", q.getCorrectResponse((short)0).getText());
        assertEquals(0, q.getCorrectResponse((short)1).getSelection());
    }
}
