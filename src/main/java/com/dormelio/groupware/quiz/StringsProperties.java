package com.dormelio.groupware.quiz;

import com.dormelio.util.PropertiesEnum;

/**
 * This enum defines the property keys of the quiz model with which localized
 * strings can be associated. The string argument of each constant is its key.
 */
public enum StringsProperties implements PropertiesEnum
{
    QUIZ_DEFAULTTITLE("Quiz.defaultTitle"),
    QUIZ_MASTER("Quiz.master"),
    QUIZ_WRITTEN("Quiz.written"),
    QUIZREQUESTEXCEPTION_NOTFOUND("QuizRequestException.notFound"),
    QUIZREQUESTEXCEPTION_NOACCESS("QuizRequestException.noAccess"),
    QUIZREQUESTEXCEPTION_LOCKED("QuizRequestException.locked"),
    QUIZREQUESTEXCEPTION_INVALIDSTATE("QuizRequestException.invalidState"),
    QUIZREQUESTEXCEPTION_NOSTUDENTS("QuizRequestException.noStudents");

    private String propertyName;

    private StringsProperties(String prop)
    {
        propertyName = prop;
    }

    @Override
    public String propName()
    {
        return propertyName;
    }
}
