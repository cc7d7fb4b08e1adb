package com.dormelio.groupware.quiz.module;

import java.awt.event.ActionEvent;

/* private support class to differentiate done button actions of the quiz viewer from others */
class QuizViewer_doneBtn_actionAdapter implements java.awt.event.ActionListener
{
    QuizViewer adaptee;

    QuizViewer_doneBtn_actionAdapter(QuizViewer adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.doneBtn_actionPerformed(e);
    }
}
