package com.dormelio.groupware.quiz.module;

import java.awt.event.ActionEvent;

/* private support class to differentiate handIn button actions of the quiz viewer from others */
class QuizViewer_handInBtn_actionAdapter implements java.awt.event.ActionListener
{
    QuizViewer adaptee;

    QuizViewer_handInBtn_actionAdapter(QuizViewer adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.handInBtn_actionPerformed(e);
    }
}
