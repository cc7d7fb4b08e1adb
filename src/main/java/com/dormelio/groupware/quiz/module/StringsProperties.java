/*
 * Lists the property keys of the quiz module's localized strings, one enum constant per key. Each
 * constant keeps its key string and hands it back through propName(), which implements
 * PropertiesEnum. Callers pass a constant to I18n.getString to get text, as QuizPublisher and
 * QuizSaveDialog do. Nothing else is stored, so the constant names and key strings are the whole
 * contract between code and string resources.
 */
package com.dormelio.groupware.quiz.module;

import com.dormelio.util.PropertiesEnum;

/**
 * This enum defines the property keys of the quiz module with which localized
 * strings can be associated. The string argument of each constant is its key.
 */
public enum StringsProperties implements PropertiesEnum
{
    /**
     * The string argument, not the constant name, is what propName returns. Renaming a constant
     * leaves its key alone, while editing the string changes the key handed out.
     */
    LOADQUIZCMD_BADPARAMFILENOTSET("LoadQuizCmd.badparamfilenotset"),
    LOADQUIZCMD_BADPARAMINVALIDURL("LoadQuizCmd.badparaminvalidurl"),
    LOADQUIZCMD_BADPARAMURLNOTSUPPORTED("LoadQuizCmd.badparamurlnotsupported"),
    QUIZBEAN_COMPLETEHANDINCONFIRM("QuizBean.completehandinconfirm"),
    QUIZBEAN_HANDINTITLE("QuizBean.handintitle"),
    QUIZBEAN_LOADDURINGTEST("QuizBean.loadduringtest"),
    QUIZBEAN_NEWDURINGTEST("QuizBean.newduringtest"),
    QUIZBEAN_NOQUIZZESTOSAVE("QuizBean.noquizzestosave"),
    QUIZBEAN_OPFAILED("QuizBean.opfailed"),
    QUIZBEAN_PARTIALHANDINCONFIRM("QuizBean.partialhandinconfirm"),
    /**
     * Keys cannot be rebuilt from constant names: QUIZBEAN_QUIZ_COMPLETED_MSG carries
     * "QuizBean.quizCompletedMsg" in camel case, while most other keys are all lower case after
     * the dot. Each key must be written out exactly.
     */
    QUIZBEAN_QUIZ_COMPLETED_MSG("QuizBean.quizCompletedMsg"),
    QUIZBEAN_QUIZ_HANDED_IN_MSG("QuizBean.quizHandedInMsg"),
    QUIZBEAN_QUIZ_STARTED_MSG("QuizBean.quizStartedMsg"),
    QUIZBEAN_QUIZ_STOPPED_MSG("QuizBean.quizStoppedMsg"),
    QUIZBEAN_UNAVAILABLE("QuizBean.unavailable"),
    QUIZLIBRARY_DELMULTIPLEWARNING("QuizLibrary.delmultiplewarning"),
    QUIZLIBRARY_DELTIP("QuizLibrary.deltip"),
    QUIZLIBRARY_DELWARNING("QuizLibrary.delwarning"),
    QUIZLIBRARY_EDITTIP("QuizLibrary.edittip"),
    QUIZLIBRARY_IMPORTERROR("QuizLibrary.importerror"),
    QUIZLIBRARY_LISTTITLE("QuizLibrary.listtitle"),
    QUIZLIBRARY_NEWTIP("QuizLibrary.newtip"),
    QUIZLIBRARY_OPENTIP("QuizLibrary.opentip"),
    QUIZLIBRARY_READFAILED("QuizLibrary.readfailed"),
    QUIZLIBRARY_READFAILTITLE("QuizLibrary.readfailtitle"),
    QUIZLIBRARY_SAVETIP("QuizLibrary.savetip"),
    QUIZLIBRARY_VIEWTIP("QuizLibrary.viewtip"),
    QUIZLIBRARY_WRITEFAILED("QuizLibrary.writefailed"),
    QUIZLIBRARY_WRITEFAILTITLE("QuizLibrary.writefailtitle"),
    QUIZMODULE_CONFIRMEXIT("QuizModule.confirmexit"),
    QUIZMODULE_EXITQUIZBEINGADMINISTERED("QuizModule.exitquizbeingadministered"),
    QUIZMODULE_EXITQUIZLIBRARYNOTSAVED("QuizModule.exitquizlibrarynotsaved"),
    QUIZMODULE_HIDETIP("QuizModule.hidetip"),
    QUIZMODULE_MODIFIEDEXIT("QuizModule.modifiedexit"),
    QUIZMODULE_QUIZMENU("QuizModule.quizmenu"),
    QUIZMODULE_QUIZNOTHANDEDINONEXIT("QuizModule.quiznothandedinonexit"),
    QUIZMODULE_SHOWMENU("QuizModule.showmenu"),
    QUIZMODULE_SHOWTIP("QuizModule.showtip"),
    QUIZMODULE_TITLE("QuizModule.title"),
    /**
     * Declaration order sets each constant's ordinal and the order of values(). The key strings do
     * not depend on it, and the list is not kept alphabetical further down.
     */
    QUIZSAVEDIALOG_TITLE("QuizSaveDialog.title"),
    QUIZSAVE_OVERWRITEDIALOGTITLE("QuizSave.overwritedialogtitle"),
    QUIZSAVE_OVERWRITEWARNING("QuizSave.overwritewarning"),
    QUIZVIEWER_CANCELBUTTON("QuizViewer.cancelbutton"),
    QUIZVIEWER_DONETIP("QuizViewer.donetip"),
    QUIZVIEWER_HANDINTIP("QuizViewer.handintip"),
    QUIZVIEWER_INVALIDTIMEMSG("QuizViewer.invalidtimemsg"),
    QUIZVIEWER_INVALIDTIMETITLE("QuizViewer.invalidtimetitle"),
    QUIZVIEWER_MARKSALL("QuizViewer.marksall"),
    QUIZVIEWER_MARKSNONE("QuizViewer.marksnone"),
    QUIZVIEWER_MARKSSOME("QuizViewer.markssome"),
    QUIZVIEWER_OKBUTTON("QuizViewer.okbutton"),
    QUIZVIEWER_REVIEWTIP("QuizViewer.reviewtip"),
    QUIZVIEWER_SELECTORTIP("QuizViewer.selectortip"),
    QUIZVIEWER_STARTTIP("QuizViewer.starttip"),
    QUIZVIEWER_STATUSCOUNTTIP("QuizViewer.statuscounttip"),
    QUIZVIEWER_STATUSTIMETIP("QuizViewer.statustimetip"),
    QUIZVIEWER_STOPTIP("QuizViewer.stoptip"),
    QUIZVIEWER_SUMMARY("QuizViewer.summary"),
    QUIZVIEWER_TIMEPROMPT("QuizViewer.timeprompt"),
    QUIZVIEWER_TIMETIP("QuizViewer.timetip"),
    QUIZVIEWER_TIMETITLE("QuizViewer.timetitle"),
    QUIZVIEWER_TITLE("QuizViewer.title"),
    STARTQUIZCMD_BADCONTEXTQUIZALREADYQUIZZING("StartQuizCmd.badcontextquizalreadyquizzing"),
    STARTQUIZCMD_BADPARAMQUIZNAMENOTSET("StartQuizCmd.badparamquiznamenotset"),
    STARTQUIZCMD_BADPARAMQUIZNOTFOUND("StartQuizCmd.badparamquiznotfound"),
    STOPQUIZCMD_BADCONTEXTNOTQUIZZING("StopQuizCmd.badcontextnotquizzing"),
    QUIZFILEFILTER_DESCRIPTION("QuizFileFilter.description"),
    /**
     * QuizSaveDialog reads these three keys for its prompt label and its Save and Cancel button
     * texts; it gets its title as a parameter instead.
     */
    QUIZSAVEDIALOG_PROMPT("QuizSaveDialog.prompt"),
    QUIZSAVEDIALOG_SAVEBUTTON("QuizSaveDialog.savebutton"),
    QUIZSAVEDIALOG_CANCELBUTTON("QuizSaveDialog.cancelbutton"),
    /**
     * QuizPublisher reads these four keys: the display name of its metadata and the labels of its
     * started, stopped and handed-in message types.
     */
    QUIZPUBLISHER_DISPLAYNAME("QuizPublisher.displayname"),
    QUIZPUBLISHER_TYPE_STARTED("QuizPublisher.typeStarted"),
    QUIZPUBLISHER_TYPE_STOPPED("QuizPublisher.typeStopped"),
    QUIZPUBLISHER_TYPE_HANDEDIN("QuizPublisher.typeHandedin"),
    QUIZPANEL_NOQUIZ("QuizPanel.noquiz"),
    QUIZPANEL_COUNT("QuizPanel.count"),
    QUIZPANEL_CORRECT("QuizPanel.correct"),
    QUIZPANEL_YOURANSWER("QuizPanel.youranswer"),
    QUIZPANEL_CORRECTANSWER("QuizPanel.correctanswer"),
    QUIZDESIGNER_TITLELABEL("QuizDesigner.titlelabel"),
    QUIZDESIGNER_QUESTIONLABEL("QuizDesigner.questionlabel"),
    QUIZDESIGNER_ANSWERSLABEL("QuizDesigner.answerslabel"),
    QUIZDESIGNER_CORRECTANSWERLABEL("QuizDesigner.correctanswerlabel"),
    QUIZDESIGNER_ADDQUESTIONTIP("QuizDesigner.addquestiontip"),
    QUIZDESIGNER_ADDSHORTQUESTIONTIP("QuizDesigner.addshortquestiontip"),
    QUIZDESIGNER_REMOVEQUESTIONTIP("QuizDesigner.removequestiontip"),
    QUIZDESIGNER_UPTIP("QuizDesigner.uptip"),
    QUIZDESIGNER_DOWNTIP("QuizDesigner.downtip"),
    QUIZDESIGNER_ADDANSWER("QuizDesigner.addanswer"),
    QUIZDESIGNER_REMOVEANSWER("QuizDesigner.removeanswer"),
    QUIZDESIGNER_CORRECTTIP("QuizDesigner.correcttip"),
    QUIZDESIGNER_DONE("QuizDesigner.done"),
    QUIZDESIGNER_CANCEL("QuizDesigner.cancel"),
    QUIZDESIGNER_NEWQUESTION("QuizDesigner.newquestion"),
    QUIZDESIGNER_APPLYCHANGES("QuizDesigner.applychanges"),
    QUIZDESIGNER_DISCARDCHANGES("QuizDesigner.discardchanges"),
    /**
     * The semicolon ends the constant list and must come before the field and constructor that
     * follow.
     */
    QUIZDESIGNER_INVALIDTITLE("QuizDesigner.invalidtitle");

    /**
     * Holds the key given to the constant. It is assigned only by the constructor, once for each
     * constant.
     */
    private String propertyName;

    /**
     * Enum constructors are private by the language rules. Each constant above calls this one
     * once, with its own key, when the enum class is initialized.
     */
    private StringsProperties(String prop)
    {
        propertyName = prop;
    }

    /**
     * Returns the stored key unchanged; for example, QUIZPUBLISHER_DISPLAYNAME yields
     * "QuizPublisher.displayname".
     */
    @Override
    public String propName()
    {
        return propertyName;
    }
}
