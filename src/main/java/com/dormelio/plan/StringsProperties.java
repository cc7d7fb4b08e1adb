/*
 * Defines the keys under which the application's localized strings are stored, with each constant
 * carrying a dotted key such as "Plan.name". The key is exposed through propName() from
 * PropertiesEnum. propName() returns the stored key, or falls back to the constant's own name when
 * no key was given. The constants are grouped by the prefix before the dot.
 */
package com.dormelio.plan;

import com.dormelio.util.PropertiesEnum;

/**
 * This enum defines all property keys specific to the application with which
 * localized strings can be associated.
 *
 */
public enum StringsProperties implements PropertiesEnum
{
    /**
     * Constant names follow their keys: the key is uppercased and its dot becomes an underscore,
     * so "Plan.systemMenuIcon" is PLAN_SYSTEMMENUICON. Keeping that pattern lets a maintainer find
     * the constant for a key found in a strings file, and the reverse.
     */
    PLAN_SYSTEMMENUICON("Plan.systemMenuIcon"),
    PLAN_APPLICATIONPREFERENCESGROUPICON("Plan.applicationPreferencesGroupIcon"),
    ABOUTBOX_IMAGE("AboutBox.image"),
    SPLASHSCREEN_IMAGE("SplashScreen.image"),
    PLAN_NAME("Plan.name"),
    PLAN_VERSION("Plan.version"),
    PLAN_HOMEURL("Plan.homeURL"),
    PLAN_HELPURL("Plan.helpURL"),
    PLAN_SAMPLESURL("Plan.samplesURL"),
    PLAN_EXTRAURL("Plan.extraURL"),
    PLAN_UPDATEURL("Plan.updateURL"),
    PLAN_SUPPORTURL("Plan.supportURL"),
    PLAN_EXTRAMESSAGE("Plan.extraMessage"),
    PLAN_LOADINGPREFERENCESMESSAGE("Plan.loadingPreferencesMessage"),
    PLAN_LOADINGMESSAGE("Plan.loadingMessage"),
    PLAN_LOADINGAGENDAMESSAGE("Plan.loadingAgendaMessage"),
    PLAN_LOADINGQUIZMESSAGE("Plan.loadingQuizMessage"),
    PLAN_LOADINGWHITEBOARDMESSAGE("Plan.loadingWhiteboardMessage"),
    PLAN_STARTINGMESSAGE("Plan.startingMessage"),
    /**
     * Update-check keys come as title and message pairs, followed by a question and three button
     * labels for the update-found case.
     */
    PLAN_UPDATECHECKFAILEDTITLE("Plan.updateCheckFailedTitle"),
    PLAN_UPDATECHECKFAILEDMESSAGE("Plan.updateCheckFailedMessage"),
    PLAN_UPTODATETITLE("Plan.upToDateTitle"),
    PLAN_UPTODATEMESSAGE("Plan.upToDateMessage"),
    PLAN_UPDATEFOUNDTITLE("Plan.updateFoundTitle"),
    PLAN_UPDATEFOUNDQUESTION("Plan.updateFoundQuestion"),
    PLAN_UPDATEGETBUTTON("Plan.updateGetButton"),
    PLAN_UPDATEREMINDBUTTON("Plan.updateRemindButton"),
    PLAN_UPDATEIGNOREBUTTON("Plan.updateIgnoreButton"),
    PLAN_APPLICATIONPREFERENCESGROUPNAME("Plan.applicationPreferencesGroupName"),
    /**
     * License keys start with the two button labels, then title and message pairs for the
     * corrupted, expired and expiring cases, with separate messages for today, tomorrow and soon.
     */
    PLAN_LICENSEQUITBUTTON("Plan.licenseQuitButton"),
    PLAN_LICENSEENTERLICENSEBUTTON("Plan.licenseEnterLicenseButton"),
    PLAN_LICENSECORRUPTEDTITLE("Plan.licenseCorruptedTitle"),
    PLAN_LICENSECORRUPTEDMESSAGE("Plan.licenseCorruptedMessage"),
    PLAN_LICENSEEXPIREDTITLE("Plan.licenseExpiredTitle"),
    PLAN_LICENSEEXPIREDMESSAGE("Plan.licenseExpiredMessage"),
    PLAN_LICENSEEXPIRATIONTITLE("Plan.licenseExpirationTitle"),
    PLAN_LICENSEEXPIRESTODAYMESSAGE("Plan.licenseExpiresTodayMessage"),
    PLAN_LICENSEEXPIRESTOMORROWMESSAGE("Plan.licenseExpiresTomorrowMessage"),
    PLAN_LICENSEEXPIRESSOONMESSAGE("Plan.licenseExpiresSoonMessage"),
    PLAN_LICENSEEXPIRATIONCONTINUEBUTTON("Plan.licenseExpirationContinueButton"),
    PLAN_LICENSINGERRORTITLE("Plan.licensingErrorTitle"),
    PLAN_LICENSINGERRORMESSAGE("Plan.licensingErrorMessage"),
    PLAN_REGISTRATIONERRORTITLE("Plan.registrationErrorTitle"),
    PLAN_REGISTRATIONERRORMESSAGE("Plan.registrationErrorMessage"),
    /**
     * The "SplashScreen." and "AboutBox." keys sit apart from their earlier image keys at the top,
     * so a search by prefix is needed to see all of a group.
     */
    SPLASHSCREEN_VERSIONLABEL("SplashScreen.versionLabel"),
    ABOUTBOX_TITLE("AboutBox.title"),
    ABOUTBOX_ABOUTTAB("AboutBox.aboutTab"),
    ABOUTBOX_VERSIONLABEL("AboutBox.versionLabel"),
    ABOUTBOX_INFORMATIONTAB("AboutBox.informationTab"),
    ABOUTBOX_COMPONENTSSECTION("AboutBox.componentsSection"),
    ABOUTBOX_SYSTEMSECTION("AboutBox.systemSection"),
    ABOUTBOX_JAVASECTION("AboutBox.javaSection"),
    MAINFRAME_PLANTAB("MainFrame.planTab"),
    MAINFRAME_QUIZTAB("MainFrame.quizTab"),
    MAINFRAME_WHITEBOARDTAB("MainFrame.whiteboardTab"),
    /**
     * Menu keys use "Menu" for menus and "Item" for entries, e.g. MENUBAR_OPENRECENTMENU holds
     * MENUBAR_CLEARRECENTITEM in name only; the enum itself records no nesting.
     */
    MENUBAR_FILEMENU("MenuBar.fileMenu"),
    MENUBAR_NEWITEM("MenuBar.newItem"),
    MENUBAR_OPENITEM("MenuBar.openItem"),
    MENUBAR_OPENRECENTMENU("MenuBar.openRecentMenu"),
    MENUBAR_CLEARRECENTITEM("MenuBar.clearRecentItem"),
    MENUBAR_CLOSEITEM("MenuBar.closeItem"),
    MENUBAR_SAVEITEM("MenuBar.saveItem"),
    MENUBAR_SAVEASITEM("MenuBar.saveAsItem"),
    MENUBAR_PAGESETUPITEM("MenuBar.pageSetupItem"),
    MENUBAR_PRINTITEM("MenuBar.printItem"),
    MENUBAR_EXITITEM("MenuBar.exitItem"),
    MENUBAR_QUITITEM("MenuBar.quitItem"),
    MENUBAR_EDITMENU("MenuBar.editMenu"),
    MENUBAR_CUTITEM("MenuBar.cutItem"),
    MENUBAR_COPYITEM("MenuBar.copyItem"),
    MENUBAR_PASTEITEM("MenuBar.pasteItem"),
    MENUBAR_SELECTALLITEM("MenuBar.selectAllItem"),
    MENUBAR_PREFERENCESITEM("MenuBar.preferencesItem"),
    MENUBAR_VIEWMENU("MenuBar.viewMenu"),
    MENUBAR_SHOWTABBARITEM("MenuBar.showTabBarItem"),
    MENUBAR_HIDETABBARITEM("MenuBar.hideTabBarItem"),
    MENUBAR_VIEWPLANITEM("MenuBar.viewPlanItem"),
    MENUBAR_VIEWQUIZITEM("MenuBar.viewQuizItem"),
    MENUBAR_VIEWWHITEBOARDITEM("MenuBar.viewWhiteboardItem"),
    MENUBAR_PLANMENU("MenuBar.planMenu"),
    MENUBAR_WHITEBOARDMENU("MenuBar.whiteboardMenu"),
    MENUBAR_WINDOWMENU("MenuBar.windowMenu"),
    MENUBAR_HELPMENU("MenuBar.helpMenu"),
    MENUBAR_HELPITEM("MenuBar.helpItem"),
    MENUBAR_SAMPLESITEM("MenuBar.samplesItem"),
    MENUBAR_LICENSEITEM("MenuBar.licenseItem"),
    MENUBAR_REGISTERITEM("MenuBar.registerItem"),
    MENUBAR_HOMEITEM("MenuBar.homeItem"),
    MENUBAR_CHECKFORUPDATEITEM("MenuBar.checkForUpdateItem"),
    MENUBAR_ABOUTITEM("MenuBar.aboutItem"),
    GENERALPREFERENCES_TITLE("GeneralPreferences.title"),
    GENERALPREFERENCES_CHECKUPDATESAUTOBOX("GeneralPreferences.checkUpdatesAutoBox"),
    /**
     * The semicolon ends the constant list; the field, constructors and method must come after it,
     * as Java requires for an enum with a body.
     */
    BULKCONVERTER_CONVERSIONMESSAGE("BulkConverter.conversionMessage"),
    BULKCONVERTER_CONVERSIONSTATUSSTARTING("BulkConverter.conversionStatusStarting"),
    BULKCONVERTER_CONVERSIONSTATUSREADINGSCREEN("BulkConverter.conversionStatusReadingScreen"),
    BULKCONVERTER_CONVERSIONSTATUSWRITINGFILE("BulkConverter.conversionStatusWritingFile");

    /**
     * Holds the dotted key. It stays null only for a constant declared with the no-argument
     * constructor.
     */
    private String propertyName;

    /**
     * Lets a constant be declared without a key. Its propertyName stays null and propName() then
     * returns name().
     */
    private StringsProperties()
    {
    }

    /**
     * Stores the given key as is; passing null here would have the same effect as the no-argument
     * constructor.
     */
    private StringsProperties(String prop)
    {
        propertyName = prop;
    }

    @Override
    public String propName()
    {
        // Only null triggers the fallback. For example, PLAN_NAME returns "Plan.name", while a
        // constant declared as FOO with no argument would return "FOO".
        return propertyName == null ? name() : propertyName;
    }

}
