package com.dormelio.groupware.quiz.module;

import java.awt.event.ActionEvent;

/* private support class to differentiate stop button actions of the quiz viewer from others */
class QuizViewer_stopBtn_actionAdapter implements java.awt.event.ActionListener
{
    QuizViewer adaptee;

    QuizViewer_stopBtn_actionAdapter(QuizViewer adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.stopBtn_actionPerformed(e);
    }
}
