package com.dormelio.groupware.quiz.module;

import java.awt.event.ActionEvent;

/* private support class to differentiate review button actions of the quiz viewer from others */
class QuizViewer_reviewBtn_actionAdapter implements java.awt.event.ActionListener
{
    QuizViewer adaptee;

    QuizViewer_reviewBtn_actionAdapter(QuizViewer adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.reviewBtn_actionPerformed(e);
    }
}
