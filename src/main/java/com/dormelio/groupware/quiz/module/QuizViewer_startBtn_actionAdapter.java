package com.dormelio.groupware.quiz.module;

import java.awt.event.ActionEvent;

/* private support class to differentiate start button actions of the quiz viewer from others */
class QuizViewer_startBtn_actionAdapter implements java.awt.event.ActionListener
{
    QuizViewer adaptee;

    QuizViewer_startBtn_actionAdapter(QuizViewer adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.startBtn_actionPerformed(e);
    }
}
