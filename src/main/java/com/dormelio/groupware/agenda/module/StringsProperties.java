package com.dormelio.groupware.agenda.module;

import com.dormelio.util.PropertiesEnum;

/**
 * The literal key strings to be used when looking up properties in the
 * agenda module.
 */
public enum StringsProperties implements PropertiesEnum
{
   /** Property for the agenda module's icon. */
   AGENDAMODULE_ICON("AgendaModule.icon"),

   /** The icon for the agenda bean's compound action menu. */
   AGENDABEAN_COMPOUNDACTIONICON("AgendaBean.compoundActionIcon"),

   /** Property for the application sharing action icon. */
   ACTIONS_APPSHARINGACTIONICON("Actions.appSharingActionIcon"),

   /** Property for the audio action icon. */
   ACTIONS_AUDIOACTIONICON("Actions.audioActionIcon"),

   /** Property for the breakout room action icon. */
   ACTIONS_BREAKOUTROOMACTIONICON("Actions.breakoutRoomActionIcon"),

   /** Property for the chat action icon. */
   ACTIONS_CHATACTIONICON("Actions.chatActionIcon"),

   /** Property for the file transfer action icon. */
   ACTIONS_FILETRANSFERACTIONICON("Actions.fileTransferActionIcon"),

   /** Property for the multimedia action icon. */
   ACTIONS_MULTIMEDIAACTIONICON("Actions.multimediaActionIcon"),

   /** Property for the polling action icon. */
   ACTIONS_POLLINGACTIONICON("Actions.pollingActionIcon"),

   /** Property for the presentation action icon. */
   ACTIONS_PRESENTATIONACTIONICON("Actions.presentationActionIcon"),

   /** Property for the profile action icon. */
   ACTIONS_PROFILEACTIONICON("Actions.profileActionIcon"),

   /** Property for the quiz action icon. */
   ACTIONS_QUIZACTIONICON("Actions.quizActionIcon"),

   /** Property for the recorder action icon. */
   ACTIONS_RECORDERACTIONICON("Actions.recorderActionIcon"),

   /** Property for the pause-recorder action icon. */
   ACTIONS_RECORDERACTIONPAUSEICON("Actions.recorderActionPauseIcon"),

   /** Property for the record-recorder action icon. */
   ACTIONS_RECORDERACTIONRECORDICON("Actions.recorderActionRecordIcon"),

   /** Property for the telephony action icon. */
   ACTIONS_TELEPHONYACTIONICON("Actions.telephonyActionIcon"),

   /** Property for the timer action icon. */
   ACTIONS_TIMERACTIONICON("Actions.timerActionIcon"),

   /** Property for the video action icon. */
   ACTIONS_VIDEOACTIONICON("Actions.videoActionIcon"),

   /** Property for the web tour action icon. */
   ACTIONS_WEBTOURACTIONICON("Actions.webTourActionIcon"),

   /** Property for the whiteboard action icon. */
   ACTIONS_WHITEBOARDACTIONICON("Actions.whiteboardActionIcon"),

   /** Property for the library/viewer view action icon. */
   AGENDATOOLBAR_VIEWERVIEWICON("AgendaToolBar.viewerViewIcon"),

   /** Property for the toolbar view action icon. */
   AGENDATOOLBAR_TOOLBARVIEWICON("AgendaToolBar.toolBarViewIcon"),

   /** Property for the new agenda action icon. */
   AGENDATOOLBAR_NEWAGENDAICON("AgendaToolBar.newAgendaIcon"),

   /** Property for the open agenda action icon. */
   AGENDATOOLBAR_OPENAGENDAICON("AgendaToolBar.openAgendaIcon"),

   /** Property for the save agenda action icon. */
   AGENDATOOLBAR_SAVEAGENDAICON("AgendaToolBar.saveAgendaIcon"),

   /** Property for the print agenda action icon. */
   AGENDATOOLBAR_PRINTAGENDAICON("AgendaToolBar.printAgendaIcon"),

   /** Property for the delete agenda action icon. */
   AGENDATOOLBAR_DELETEAGENDAICON("AgendaToolBar.deleteAgendaIcon"),

   /** Property for the rename agenda action icon. */
   AGENDATOOLBAR_RENAMEAGENDAICON("AgendaToolBar.renameAgendaIcon"),

   /** Property for the close agenda action icon. */
   AGENDATOOLBAR_CLOSEAGENDAICON("AgendaToolBar.closeAgendaIcon"),

   /** Property for the view agenda action icon. */
   AGENDATOOLBAR_VIEWAGENDAICON("AgendaToolBar.viewAgendaIcon"),

   /** Property for the show agenda action icon. */
   AGENDATOOLBAR_SHOWAGENDAICON("AgendaToolBar.showAgendaIcon"),

   /** Property for the control agenda action icon. */
   AGENDATOOLBAR_CONTROLAGENDAICON("AgendaToolBar.controlAgendaIcon"),

   /** Property for the go to previous agenda item action icon. */
   AGENDATOOLBAR_GOTOPREVIOUSICON("AgendaToolBar.goToPreviousIcon"),

   /** Property for the go to next agenda item action icon. */
   AGENDATOOLBAR_GOTONEXTICON("AgendaToolBar.goToNextIcon"),

   /** Property for the add topic item action icon. */
   AGENDATOOLBAR_ADDTOPICICON("AgendaToolBar.addTopicIcon"),

   /** Property for the add action item action icon. */
   AGENDATOOLBAR_ADDACTIONICON("AgendaToolBar.addActionIcon"),

   /** Property for the add text item action icon. */
   AGENDATOOLBAR_ADDTEXTICON("AgendaToolBar.addTextIcon"),

   /** Property for the add file item action icon. */
   AGENDATOOLBAR_ADDFILEICON("AgendaToolBar.addFileIcon"),

   /** Property for the remove item action icon. */
   AGENDATOOLBAR_REMOVEITEMICON("AgendaToolBar.removeItemIcon"),

   /** Property for the move item up action icon. */
   AGENDATOOLBAR_MOVEITEMUPICON("AgendaToolBar.moveItemUpIcon"),

   /** Property for the move item down action icon. */
   AGENDATOOLBAR_MOVEITEMDOWNICON("AgendaToolBar.moveItemDownIcon"),

   /** Property for the move item left action icon. */
   AGENDATOOLBAR_MOVEITEMLEFTICON("AgendaToolBar.moveItemLeftIcon"),

   /** Property for the move item right action icon. */
   AGENDATOOLBAR_MOVEITEMRIGHTICON("AgendaToolBar.moveItemRightIcon"),

   /** Property for the library panel's 32-pixel elpx document icon. */
   LIBRARYPANEL_ELPXDOCUMENTICON32("LibraryPanel.elpxDocumentIcon32"),

   /** Property for the agenda module's name. */
   AGENDAMODULE_NAME("AgendaModule.name"),

   /** The agenda bean's new agenda title. */
   AGENDABEAN_NEWAGENDATITLE("AgendaBean.newAgendaTitle"),

   /** The agenda bean's new agenda prompt. */
   AGENDABEAN_NEWAGENDAPROMPT("AgendaBean.newAgendaPrompt"),

   /** The agenda bean's name to use when the agenda is untitled. */
   AGENDABEAN_UNTITLEDNAME("AgendaBean.untitledName"),

   /** The agenda bean's rename agenda title. */
   AGENDABEAN_RENAMEAGENDATITLE("AgendaBean.renameAgendaTitle"),

   /** The agenda bean's rename agenda prompt. */
   AGENDABEAN_RENAMEAGENDAPROMPT("AgendaBean.renameAgendaPrompt"),

   /** The agenda bean's failed new agenda operation title. */
   AGENDABEAN_NEWAGENDAFAILEDTITLE("AgendaBean.newAgendaFailedTitle"),

   /** The agenda bean's failed new agenda operation message. */
   AGENDABEAN_NEWAGENDAFAILEDMESSAGE("AgendaBean.newAgendaFailedMessage"),

   /** The agenda bean's failed open agenda operation title. */
   AGENDABEAN_OPENAGENDAFAILEDTITLE("AgendaBean.openAgendaFailedTitle"),

   /** The agenda bean's failed open agenda operation message. */
   AGENDABEAN_OPENAGENDAFAILEDMESSAGE("AgendaBean.openAgendaFailedMessage"),

   /** The agenda bean's agenda compatibility issue title. */
   AGENDABEAN_AGENDACOMPATIBILITYISSUETITLE("AgendaBean.agendaCompatibilityIssueTitle"),

   /** The agenda bean's agenda compatibility unsupported version message. */
   AGENDABEAN_AGENDACOMPATIBILITYUNSUPPORTEDVERSIONMESSAGE("AgendaBean.agendaCompatibilityUnsupportedVersionMessage"),

   /** The agenda bean's agenda compatibility unknown command message. */
   AGENDABEAN_AGENDACOMPATIBILITYUNKNOWNCOMMANDMESSAGE("AgendaBean.agendaCompatibilityUnknownCommandMessage"),

   /** The agenda bean's failed download operation title. */
   AGENDABEAN_DOWNLOADAGENDAFAILEDTITLE("AgendaBean.downloadAgendaFailedTitle"),

   /** The agenda bean's failed download operation message. */
   AGENDABEAN_DOWNLOADAGENDAFAILEDMESSAGE("AgendaBean.downloadAgendaFailedMessage"),

   /** The agenda bean's save agenda title. */
   AGENDABEAN_SAVEAGENDATITLE("AgendaBean.saveAgendaTitle"),

   /** The agenda bean's save agenda required message. */
   AGENDABEAN_SAVEAGENDAREQUIREDMESSAGE("AgendaBean.saveAgendaRequiredMessage"),

   /** The agenda bean's save agenda question. */
   AGENDABEAN_SAVEAGENDAQUESTION("AgendaBean.saveAgendaQuestion"),

   /** The agenda bean's save operation name. */
   AGENDABEAN_SAVEOPERATIONNAME("AgendaBean.saveOperationName"),

   /** The agenda bean's failed save agenda operation title. */
   AGENDABEAN_SAVEAGENDAFAILEDTITLE("AgendaBean.saveAgendaFailedTitle"),

   /** The agenda bean's failed save agenda operation message. */
   AGENDABEAN_SAVEAGENDAFAILEDMESSAGE("AgendaBean.saveAgendaFailedMessage"),

   /** The agenda bean's safe agenda size exceeded title. */
   AGENDABEAN_SAFESIZEEXCEEDEDTITLE("AgendaBean.safeSizeExceededTitle"),

   /** The agenda bean's safe agenda size exceeded message. */
   AGENDABEAN_SAFESIZEEXCEEDEDMESSAGE("AgendaBean.safeSizeExceededMessage"),

   /** The agenda bean's agenda file exists title. */
   AGENDABEAN_AGENDAFILEEXISTSTITLE("AgendaBean.agendaFileExistsTitle"),

   /** The agenda bean's agenda file exists question. */
   AGENDABEAN_AGENDAFILEEXISTSQUESTION("AgendaBean.agendaFileExistsQuestion"),

   /** The agenda bean's failed replace agenda file operation title. */
   AGENDABEAN_REPLACEAGENDAFILEFAILEDTITLE("AgendaBean.replaceAgendaFileFailedTitle"),

   /** The agenda bean's failed replace agenda file operation message. */
   AGENDABEAN_REPLACEAGENDAFILEFAILEDMESSAGE("AgendaBean.replaceAgendaFileFailedMessage"),

   /** The agenda bean's failed print operation title. */
   AGENDABEAN_PRINTAGENDAFAILEDTITLE("AgendaBean.printAgendaFailedTitle"),

   /** The agenda bean's failed print operation message. */
   AGENDABEAN_PRINTAGENDAFAILEDMESSAGE("AgendaBean.printAgendaFailedMessage"),

   /** The agenda bean's confirm delete agenda title. */
   AGENDABEAN_CONFIRMDELETEAGENDATITLE("AgendaBean.confirmDeleteAgendaTitle"),

   /** The agenda bean's confirm delete agenda question. */
   AGENDABEAN_CONFIRMDELETEAGENDAQUESTION("AgendaBean.confirmDeleteAgendaQuestion"),

   /** The agenda bean's confirm delete agenda(s) question. */
   AGENDABEAN_CONFIRMDELETEAGENDASQUESTION("AgendaBean.confirmDeleteAgendasQuestion"),

   /** The agenda bean's failed delete agenda operation title. */
   AGENDABEAN_DELETEAGENDAFAILEDTITLE("AgendaBean.deleteAgendaFailedTitle"),

   /** The agenda bean's failed delete agenda operation message. */
   AGENDABEAN_DELETEAGENDAFAILEDMESSAGE("AgendaBean.deleteAgendaFailedMessage"),

   /** The agenda bean's failed rename agenda operation title. */
   AGENDABEAN_RENAMEAGENDAFAILEDTITLE("AgendaBean.renameAgendaFailedTitle"),

   /** The agenda bean's failed rename agenda operation message. */
   AGENDABEAN_RENAMEAGENDAFAILEDMESSAGE("AgendaBean.renameAgendaFailedMessage"),

   /** The agenda bean's confirm activate agenda title. */
   AGENDABEAN_CONFIRMACTIVATEAGENDATITLE("AgendaBean.confirmActivateAgendaTitle"),

   /** The agenda bean's confirm activate agenda question. */
   AGENDABEAN_CONFIRMACTIVATEAGENDAQUESTION("AgendaBean.confirmActivateAgendaQuestion"),

   /** The agenda bean's failed activate agenda operation title. */
   AGENDABEAN_ACTIVATEAGENDAFAILEDTITLE("AgendaBean.activateAgendaFailedTitle"),

   /** The agenda bean's failed activate agenda operation message. */
   AGENDABEAN_ACTIVATEAGENDAFAILEDMESSAGE("AgendaBean.activateAgendaFailedMessage"),

   /** The agenda bean's failed deactivate agenda operation title. */
   AGENDABEAN_DEACTIVATEAGENDAFAILEDTITLE("AgendaBean.deactivateAgendaFailedTitle"),

   /** The agenda bean's failed deactivate agenda operation message. */
   AGENDABEAN_DEACTIVATEAGENDAFAILEDMESSAGE("AgendaBean.deactivateAgendaFailedMessage"),

   /** The agenda bean's open operation name. */
   AGENDABEAN_OPENOPERATIONNAME("AgendaBean.openOperationName"),

   /** The agenda bean's failed define agenda operation title. */
   AGENDABEAN_DEFINEAGENDAFAILEDTITLE("AgendaBean.defineAgendaFailedTitle"),

   /** The agenda bean's failed define agenda operation message. */
   AGENDABEAN_DEFINEAGENDAFAILEDMESSAGE("AgendaBean.defineAgendaFailedMessage"),

   /** The agenda bean's failed edit agenda operation title. */
   AGENDABEAN_EDITAGENDAFAILEDTITLE("AgendaBean.editAgendaFailedTitle"),

   /** The agenda bean's failed edit agenda operation message. */
   AGENDABEAN_EDITAGENDAFAILEDMESSAGE("AgendaBean.editAgendaFailedMessage"),

   /** The agenda bean's confirm unedit agenda title. */
   AGENDABEAN_CONFIRMUNEDITAGENDATITLE("AgendaBean.confirmUneditAgendaTitle"),

   /** The agenda bean's confirm unedit agenda question. */
   AGENDABEAN_CONFIRMUNEDITAGENDAQUESTION("AgendaBean.confirmUneditAgendaQuestion"),

   /** The agenda bean's failed unedit agenda operation title. */
   AGENDABEAN_UNEDITAGENDAFAILEDTITLE("AgendaBean.uneditAgendaFailedTitle"),

   /** The agenda bean's failed unedit agenda operation message. */
   AGENDABEAN_UNEDITAGENDAFAILEDMESSAGE("AgendaBean.uneditAgendaFailedMessage"),

   /** The agenda bean's failed close agenda operation title. */
   AGENDABEAN_CLOSEAGENDAFAILEDTITLE("AgendaBean.closeAgendaFailedTitle"),

   /** The agenda bean's failed close agenda operation message. */
   AGENDABEAN_CLOSEAGENDAFAILEDMESSAGE("AgendaBean.closeAgendaFailedMessage"),

   /** The agenda bean's service error title. */
   AGENDABEAN_SERVICEERRORTITLE("AgendaBean.serviceErrorTitle"),

   /** The agenda bean's service error message. */
   AGENDABEAN_SERVICEERRORMESSAGE("AgendaBean.serviceErrorMessage"),

   /** The agenda bean's quota exceeded message. */
   AGENDABEAN_QUOTAEXCEEDEDMESSAGE("AgendaBean.quotaExceededError"),

   /** The agenda bean's bad ZIP file message. */
   AGENDABEAN_BADZIPFILEMESSAGE("AgendaBean.badZIPFileMessage"),

   /** The agenda bean's add action dialog title. */
   AGENDABEAN_ADDACTIONDIALOGTITLE("AgendaBean.addActionDialogTitle"),

   /** The agenda bean's add action palette title. */
   AGENDABEAN_ADDACTIONPALETTETITLE("AgendaBean.addActionPaletteTitle"),

   /** The agenda bean's add action dialog button. */
   AGENDABEAN_ADDACTIONDIALOGBUTTON("AgendaBean.addActionDialogButton"),

   /** The agenda bean default topic name. */
   AGENDABEAN_DEFAULTTOPICNAME("AgendaBean.defaultTopicName"),

   /** The agenda bean's default action description. */
   AGENDABEAN_DEFAULTACTIONDESCRIPTION("AgendaBean.defaultActionDescription"),

   /** The agenda bean's default compound action description. */
   AGENDABEAN_DEFAULTCOMPOUNDACTIONDESCRIPTION("AgendaBean.defaultCompoundActionDescription"),

   /** The agenda bean's default text item. */
   AGENDABEAN_DEFAULTTEXTITEM("AgendaBean.defaultTextItem"),

   /** The agenda bean's failed new item title. */
   AGENDABEAN_NEWITEMFAILEDTITLE("AgendaBean.newItemFailedTitle"),

   /** The agenda bean's failed new item message. */
   AGENDABEAN_NEWITEMFAILEDMESSAGE("AgendaBean.newItemFailedMessage"),

   /** The agenda bean's confirm delete item title. */
   AGENDABEAN_CONFIRMDELETEITEMTITLE("AgendaBean.confirmDeleteItemTitle"),

   /** The agenda bean's confirm delete item question. */
   AGENDABEAN_CONFIRMDELETEITEMQUESTION("AgendaBean.confirmDeleteItemQuestion"),

   /** The agenda bean's failed delete item title. */
   AGENDABEAN_DELETEITEMFAILEDTITLE("AgendaBean.deleteItemFailedTitle"),

   /** The agenda bean's failed delete item message. */
   AGENDABEAN_DELETEITEMFAILEDMESSAGE("AgendaBean.deleteItemFailedMessage"),

   /** The agenda bean's failed download file operation title. */
   AGENDABEAN_DOWNLOADFILEFAILEDTITLE("AgendaBean.downloadFileFailedTitle"),

   /** The agenda bean's failed download file operation message. */
   AGENDABEAN_DOWNLOADFILEFAILEDMESSAGE("AgendaBean.downloadFileFailedMessage"),

   /** The agenda bean's save files title. */
   AGENDABEAN_SAVEFILESTITLE("AgendaBean.saveFilesTitle"),

   /** The agenda bean's save files choose button. */
   AGENDABEAN_SAVEFILESCHOOSEBUTTON("AgendaBean.saveFilesChooseButton"),

   /** The agenda bean's files exist title. */
   AGENDABEAN_FILESEXISTTITLE("AgendaBean.filesExistTitle"),

   /** The agenda bean's files exist question. */
   AGENDABEAN_FILESEXISTQUESTION("AgendaBean.filesExistQuestion"),

   /** The agenda bean's add replace file title. */
   AGENDABEAN_ADDREPLACEFILETITLE("AgendaBean.addReplaceFileTitle"),

   /** The agenda bean's add replace file question. */
   AGENDABEAN_ADDREPLACEFILEQUESTION("AgendaBean.addReplaceFileQuestion"),

   /** The agenda bean's add replace file failed title. */
   AGENDABEAN_ADDREPLACEFILEFAILEDTITLE("AgendaBean.addReplaceFileFailedTitle"),

   /** The agenda bean's add replace file failed message. */
   AGENDABEAN_ADDREPLACEFILEFAILEDMESSAGE("AgendaBean.addReplaceFileFailedMessage"),

   /** The agenda bean's save replace file failed title. */
   AGENDABEAN_SAVEREPLACEFILEFAILEDTITLE("AgendaBean.saveReplaceFileFailedTitle"),

   /** The agenda bean's save replace file failed message. */
   AGENDABEAN_SAVEREPLACEFILEFAILEDMESSAGE("AgendaBean.saveReplaceFileFailedMessage"),

   /** The agenda bean's previous node failed title. */
   AGENDABEAN_PREVIOUSNODEFAILEDTITLE("AgendaBean.previousNodeFailedTitle"),

   /** The agenda bean's previous node failed message. */
   AGENDABEAN_PREVIOUSNODEFAILEDMESSAGE("AgendaBean.previousNodeFailedMessage"),

   /** The agenda bean's next node end reached title. */
   AGENDABEAN_NEXTNODEENDREACHEDTITLE("AgendaBean.nextNodeEndReachedTitle"),

   /** The agenda bean's next node end reached message. */
   AGENDABEAN_NEXTNODEENDREACHEDMESSAGE("AgendaBean.nextNodeEndReachedMessage"),

   /** The agenda bean's next node failed title. */
   AGENDABEAN_NEXTNODEFAILEDTITLE("AgendaBean.nextNodeFailedTitle"),

   /** The agenda bean's next node failed message. */
   AGENDABEAN_NEXTNODEFAILEDMESSAGE("AgendaBean.nextNodeFailedMessage"),

   /** The agenda bean's current node failed title. */
   AGENDABEAN_CURRENTNODEFAILEDTITLE("AgendaBean.currentNodeFailedTitle"),

   /** The agenda bean's current node failed message. */
   AGENDABEAN_CURRENTNODEFAILEDMESSAGE("AgendaBean.currentNodeFailedMessage"),

   /** The agenda bean's item covered failed title. */
   AGENDABEAN_ITEMCOVEREDFAILEDTITLE("AgendaBean.itemCoveredFailedTitle"),

   /** The agenda bean's item covered failed message. */
   AGENDABEAN_ITEMCOVEREDFAILEDMESSAGE("AgendaBean.itemCoveredFailedMessage"),

   /** The agenda bean's timer failed title. */
   AGENDABEAN_TIMERFAILEDTITLE("AgendaBean.timerFailedTitle"),

   /** The agenda bean's timer failed message. */
   AGENDABEAN_TIMERFAILEDMESSAGE("AgendaBean.timerFailedMessage"),

   /** The agenda bean's agenda duration tracking failed title. */
   AGENDABEAN_AGENDATIMETRACKINGFAILEDTITLE("AgendaBean.agendaTimeTrackingFailedTitle"),

   /** The agenda bean's agenda duration tracking failed message. */
   AGENDABEAN_AGENDATIMETRACKINGFAILEDMESSAGE("AgendaBean.agendaTimeTrackingFailedMessage"),

   /** The agenda bean's agenda label type failed title. */
   AGENDABEAN_AGENDALABELTYPEFAILEDTITLE("AgendaBean.agendaLabelTypeFailedTitle"),

   /** The agenda bean's agenda label type failed message. */
   AGENDABEAN_AGENDALABELTYPEFAILEDMESSAGE("AgendaBean.agendaLabelTypeFailedMessage"),

   /** The agenda bean's agenda show icons failed title. */
   AGENDABEAN_AGENDASHOWICONSFAILEDTITLE("AgendaBean.agendaShowIconsFailedTitle"),

   /** The agenda bean's agenda show icons failed message. */
   AGENDABEAN_AGENDASHOWICONSFAILEDMESSAGE("AgendaBean.agendaShowIconsFailedMessage"),

   /** The agenda bean's open agenda document filter label. */
   AGENDABEAN_OPENAGENDADOCUMENTFILTER("AgendaBean.openAgendaDocumentFilter"),

   /** The agenda bean's save agenda document filter label. */
   AGENDABEAN_SAVEAGENDADOCUMENTFILTER("AgendaBean.saveAgendaDocumentFilter"),

   /** The agenda bean's text file filter label. */
   AGENDABEAN_TEXTFILEFILTER("AgendaBean.textFileFilter"),

   /** The agenda bean's folder filter label. */
   AGENDABEAN_FOLDERFILTER("AgendaBean.folderFilter"),

   /** The agenda bean's library window title. */
   AGENDABEAN_LIBRARYWINDOWTITLE("AgendaBean.libraryWindowTitle"),

   /** The agenda bean's agenda window title. */
   AGENDABEAN_AGENDAWINDOWTITLE("AgendaBean.agendaWindowTitle"),

   /** The agenda bean's control request title. */
   AGENDABEAN_CONTROLREQUESTTITLE("AgendaBean.controlRequestTitle"),

   /** The agenda bean's control request question. */
   AGENDABEAN_CONTROLREQUESTQUESTION("AgendaBean.controlRequestQuestion"),

   /** The agenda bean's control request refused title. */
   AGENDABEAN_CONTROLREQUESTREFUSEDTITLE("AgendaBean.controlRequestRefusedTitle"),

   /** The agenda bean's control request refused message. */
   AGENDABEAN_CONTROLREQUESTREFUSEDMESSAGE("AgendaBean.controlRequestRefusedMessage"),

   /** The agenda bean's convert file to whiteboard title. */
   AGENDABEAN_CONVERTFILETOWHITEBOARDTITLE("AgendaBean.convertFileToWhiteboardTitle"),

   /** The agenda bean's convert file to whiteboard failed message. */
   AGENDABEAN_CONVERTFILETOWHITEBOARDFAILEDMESSAGE("AgendaBean.convertFileToWhiteboardFailedMessage"),

   /** The agenda bean's convert file to whiteboard failed title. */
   AGENDABEAN_CONVERTFILETOWHITEBOARDFAILEDTITLE("AgendaBean.convertFileToWhiteboardFailedTitle"),

   /** The agenda bean's convert file to whiteboard question. */
   AGENDABEAN_CONVERTFILETOWHITEBOARDQUESTION("AgendaBean.convertFileToWhiteboardQuestion"),

   /** The agenda bean's failed add quiz actions title. */
   AGENDABEAN_ADDQUIZACTIONSFAILEDTITLE("AgendaBean.addQuizActionsFailedTitle"),

   /** The agenda bean's failed add quiz actions message. */
   AGENDABEAN_ADDQUIZACTIONSFAILEDMESSAGE("AgendaBean.addQuizActionsFailedMessage"),

   /** The agenda bean's failed add whiteboard screen actions title. */
   AGENDABEAN_ADDWHITEBOARDSCREENACTIONSFAILEDTITLE("AgendaBean.addWhiteboardScreenActionsFailedTitle"),

   /** The agenda bean's failed add whiteboard screen actions message. */
   AGENDABEAN_ADDWHITEBOARDSCREENACTIONSFAILEDMESSAGE("AgendaBean.addWhiteboardScreenActionsFailedMessage"),

   /** The file menu's new agenda item. */
   AGENDAMENUBAR_FILENEWAGENDAITEM("AgendaMenuBar.fileNewAgendaItem"),

   /** The file menu's open agenda item. */
   AGENDAMENUBAR_FILEOPENAGENDAITEM("AgendaMenuBar.fileOpenAgendaItem"),

   /** The file menu's save agenda item. */
   AGENDAMENUBAR_FILESAVEAGENDAITEM("AgendaMenuBar.fileSaveAgendaItem"),

   /** The file menu's save as agenda item. */
   AGENDAMENUBAR_FILESAVEASAGENDAITEM("AgendaMenuBar.fileSaveAsAgendaItem"),

   /** The file menu's print agenda item. */
   AGENDAMENUBAR_FILEPRINTAGENDAITEM("AgendaMenuBar.filePrintAgendaItem"),

   /** The tools menu's 'go to previous item' item. */
   AGENDAMENUBAR_TOOLSGOTOPREVIOUS("AgendaMenuBar.toolsGoToPrevious"),

   /** The tools menu's 'go to next item' item. */
   AGENDAMENUBAR_TOOLSGOTONEXT("AgendaMenuBar.toolsGoToNext"),

   /** The tools menu's 'track time automatically' item. */
   AGENDAMENUBAR_TOOLSTRACKTIMEAUTOMATICALLY("AgendaMenuBar.toolsTrackTimeAutomatically"),

   /** The tools menu's 'show icons' item. */
   AGENDAMENUBAR_TOOLSSHOWICONS("AgendaMenuBar.toolsShowIcons"),

   /** The tools menu's 'show labels' menu title. */
   AGENDAMENUBAR_TOOLSLABELS("AgendaMenuBar.toolsLabels"),

   /** The tools menu's 'show to moderators' item. */
   AGENDAMENUBAR_TOOLSSHOWTOMODERATORS("AgendaMenuBar.toolsShowToModerators"),

   /** The tools menu's 'show to everyone' item. */
   AGENDAMENUBAR_TOOLSSHOWTOEVERYONE("AgendaMenuBar.toolsShowToEveryone"),

   /** The tools menu's 'add topic' item. */
   AGENDAMENUBAR_TOOLSADDTOPIC("AgendaMenuBar.toolsAddTopic"),

   /** The tools menu's 'add action' item. */
   AGENDAMENUBAR_TOOLSADDACTION("AgendaMenuBar.toolsAddAction"),

   /** The tools menu's 'add text' item. */
   AGENDAMENUBAR_TOOLSADDTEXT("AgendaMenuBar.toolsAddText"),

   /** The tools menu's 'add file' item. */
   AGENDAMENUBAR_TOOLSADDFILE("AgendaMenuBar.toolsAddFile"),

   /** The tools menu's 'remove' item. */
   AGENDAMENUBAR_TOOLSREMOVE("AgendaMenuBar.toolsRemove"),

   /** The tools menu's 'save embedded file' item. */
   AGENDAMENUBAR_TOOLSSAVEEMBEDDEDFILE("AgendaMenuBar.toolsSaveEmbeddedFile"),

   /** The tools menu's 'move up' item. */
   AGENDAMENUBAR_TOOLSMOVEUP("AgendaMenuBar.toolsMoveUp"),

   /** The tools menu's 'move down' item. */
   AGENDAMENUBAR_TOOLSMOVEDOWN("AgendaMenuBar.toolsMoveDown"),

   /** The tools menu's 'move left' item. */
   AGENDAMENUBAR_TOOLSMOVELEFT("AgendaMenuBar.toolsMoveLeft"),

   /** The tools menu's 'move right' item. */
   AGENDAMENUBAR_TOOLSMOVERIGHT("AgendaMenuBar.toolsMoveRight"),

   /** The tools menu's 'protected' item. */
   AGENDAMENUBAR_TOOLSPROTECTED("AgendaMenuBar.toolsProtected"),

   /** The window menu's agenda item. */
   AGENDAMENUBAR_WINDOWAGENDAITEM("AgendaMenuBar.windowAgendaItem"),

   /** The window menu's actions item. */
   AGENDAMENUBAR_WINDOWACTIONSITEM("AgendaMenuBar.windowActionsItem"),

   /** The labels menu's 'None' labeling type item. */
   AGENDAMENUBAR_LABELTYPENONE("AgendaMenuBar.LabelTypeNone"),

   /** The labels menu's Leader-style labeling item. */
   AGENDAMENUBAR_LABELTYPELEADER("AgendaMenuBar.LabelTypeLeader"),

   /** The labels menu's bulleted labeling item. */
   AGENDAMENUBAR_LABELTYPEBULLET("AgendaMenuBar.LabelTypeBullet"),

   /** The labels menu's numbered labeling item. */
   AGENDAMENUBAR_LABELTYPENUMBER("AgendaMenuBar.LabelTypeNumber"),

   /** The labels menu's Legal-style labeling item. */
   AGENDAMENUBAR_LABELTYPELEGAL("AgendaMenuBar.LabelTypeLegal"),

   /** The labels menu's lowercase letter labeling item. */
   AGENDAMENUBAR_LABELTYPELOWERCASELETTER("AgendaMenuBar.LabelTypeLowercaseLetter"),

   /** The labels menu's uppercase letter labeling item. */
   AGENDAMENUBAR_LABELTYPEUPPERCASELETTER("AgendaMenuBar.LabelTypeUppercaseLetter"),

   /** The executable task's recognized unknown command title. */
   EXECUTABLETASK_COMMANDUNKNOWNTITLE("ExecutableTask.commandUnknownTitle"),

   /** The executable task's recognized unknown command message. */
   EXECUTABLETASK_COMMANDUNKNOWNMESSAGE("ExecutableTask.commandUnknownMessage"),

   /** The executable task's unrecognized command title. */
   EXECUTABLETASK_COMMANDNOTFOUNDTITLE("ExecutableTask.commandNotFoundTitle"),

   /** The executable task's unrecognized command message format. */
   EXECUTABLETASK_COMMANDNOTFOUNDMESSAGE("ExecutableTask.commandNotFoundMessage"),

   /** The executable task's failed command creation title. */
   EXECUTABLETASK_COMMANDCREATIONFAILEDTITLE("ExecutableTask.commandCreationFailedTitle"),

   /** The executable task's failed command creation message format. */
   EXECUTABLETASK_COMMANDCREATIONFAILEDMESSAGE("ExecutableTask.commandCreationFailedMessage"),

   /** The executable task's session offline title. */
   EXECUTABLETASK_COMMANDNOTONLINETITLE("ExecutableTask.commandNotOnlineTitle"),

   /** The executable task's session offline message. */
   EXECUTABLETASK_COMMANDNOTONLINEMESSAGE("ExecutableTask.commandNotOnlineMessage"),

   /** The executable task's not session chair title. */
   EXECUTABLETASK_COMMANDNOTCHAIRTITLE("ExecutableTask.commandNotChairTitle"),

   /** The executable task's not session chair message. */
   EXECUTABLETASK_COMMANDNOTCHAIRMESSAGE("ExecutableTask.commandNotChairMessage"),

   /** The executable task's not playback mode title. */
   EXECUTABLETASK_COMMANDNOTPLAYBACKTITLE("ExecutableTask.commandNotPlaybackTitle"),

   /** The executable task's not playback mode message. */
   EXECUTABLETASK_COMMANDNOTPLAYBACKMESSAGE("ExecutableTask.commandNotPlaybackMessage"),

   /** The executable task's bad command parameter title. */
   EXECUTABLETASK_COMMANDPARAMETERBADTITLE("ExecutableTask.commandParameterBadTitle"),

   /** The executable task's bad command parameter message format. */
   EXECUTABLETASK_COMMANDPARAMETERBADMESSAGE("ExecutableTask.commandParameterBadMessage"),

   /** The executable task's bad command context title. */
   EXECUTABLETASK_COMMANDCONTEXTBADTITLE("ExecutableTask.commandContextBadTitle"),

   /** The executable task's bad command context message format. */
   EXECUTABLETASK_COMMANDCONTEXTBADMESSAGE("ExecutableTask.commandContextBadMessage"),

   /** The executable task's failed command title. */
   EXECUTABLETASK_COMMANDFAILEDTITLE("ExecutableTask.commandFailedTitle"),

   /** The executable task's failed command message format. */
   EXECUTABLETASK_COMMANDFAILEDMESSAGE("ExecutableTask.commandFailedMessage"),

   /** The executable task's failed command with reason message format. */
   EXECUTABLETASK_COMMANDFAILEDWITHREASONMESSAGE("ExecutableTask.commandFailedWithReasonMessage"),

   /** The whiteboard action selection dialog's title. */
   EXECUTABLETASK_WHITEBOARDACTIONSELECTIONDIALOGTITLE("ExecutableTask.whiteboardActionSelectionDialogTitle"),

   /** The whiteboard action selection dialog's command message format. */
   EXECUTABLETASK_WHITEBOARDACTIONSELECTIONDIALOGTEXT("ExecutableTask.whiteboardActionSelectionDialogText"),

   /** The present content selection dialog's title. */
   EXECUTABLETASK_PRESENTCONTENTSELECTIONDIALOGTITLE("ExecutableTask.presentContentSelectionDialogTitle"),

   /** The present content selection dialog's command message format. */
   EXECUTABLETASK_PRESENTCONTENTSELECTIONDIALOGTEXT("ExecutableTask.presentContentSelectionDialogText"),

   /** The message recipient selection dialog's title. */
   EXECUTABLETASK_MESSAGERECIPIENTSELECTIONDIALOGTITLE("ExecutableTask.messageRecipientSelectionDialogTitle"),

   /** The message recipient selection dialog's command message format. */
   EXECUTABLETASK_MESSAGERECIPIENTSELECTIONDIALOGTEXT("ExecutableTask.messageRecipientSelectionDialogText"),

   /** The poll type selection dialog's title. */
   EXECUTABLETASK_POLLTYPESELECTIONDIALOGTITLE("ExecutableTask.pollTypeSelectionDialogTitle"),

   /** The poll type selection dialog's command message format. */
   EXECUTABLETASK_POLLTYPESELECTIONDIALOGTEXT("ExecutableTask.pollTypeSelectionDialogText"),

   /** The profile visibility selection dialog's title. */
   EXECUTABLETASK_PROFILEVISIBILITYSELECTIONDIALOGTITLE("ExecutableTask.profileVisibilitySelectionDialogTitle"),

   /** The profile visibility selection dialog's message. */
   EXECUTABLETASK_PROFILEVISIBILITYDIALOGTEXT("ExecutableTask.profileVisibilityDialogText"),

   /** The notification type selection dialog's title. */
   EXECUTABLETASK_NOTIFICATIONTYPESELECTIONDIALOGTITLE("ExecutableTask.notificationTypeSelectionDialogTitle"),

   /** The notification type selection dialog's message format. */
   EXECUTABLETASK_NOTIFICATIONTYPESELECTIONDIALOGTEXT("ExecutableTask.notificationTypeSelectionDialogText"),

   /** The application selection dialog's title. */
   EXECUTABLETASK_APPLICATIONSELECTIONDIALOGTITLE("ExecutableTask.applicationSelectionDialogTitle"),

   /** The application selection dialog's message format. */
   EXECUTABLETASK_APPLICATIONSELECTIONDIALOGTEXT("ExecutableTask.applicationSelectionDialogText"),

   /** The copy main room selection dialog's title. */
   EXECUTABLETASK_COPYMAINROOMSELECTIONDIALOGTITLE("ExecutableTask.copyMainRoomSelectionDialogTitle"),

   /** The copy breakout rooms selection dialog's title. */
   EXECUTABLETASK_COPYBREAKOUTROOMSSELECTIONDIALOGTITLE("ExecutableTask.copyBreakoutRoomsSelectionDialogTitle"),

   /** The room selection dialog's message format. */
   EXECUTABLETASK_ROOMSELECTIONDIALOGTEXT("ExecutableTask.roomSelectionDialogText"),

   /** The label for dialogs' choose buttons. */
   EXECUTABLETASK_CHOOSEBUTTONLABEL("ExecutableTask.chooseButtonLabel"),

   /** The label for the application selection dialog's browse button. */
   EXECUTABLETASK_BROWSEBUTTONLABEL("ExecutableTask.browseButtonLabel"),

   /** The label for the executable task's launch button. */
   EXECUTABLETASK_LAUNCHBUTTONLABEL("ExecutableTask.launchButtonLabel"),

   /** The description for application selection files on Windows. */
   EXECUTABLETASK_WINDOWSAPPLICATIONFILTERDESCRIPTION("ExecutableTask.windowsApplicationFilterDescription"),

   /** The description for application selection files on the Mac. */
   EXECUTABLETASK_MACAPPLICATIONFILTERDESCRIPTION("ExecutableTask.macApplicationFilterDescription"),

   /** The description for application selection files on *nix systems. */
   EXECUTABLETASK_UNIXAPPLICATIONFILTERDESCRIPTION("ExecutableTask.unixApplicationFilterDescription"),

   /** The viewer options dialog's title. */
   VIEWEROPTIONS_TITLE("ViewerOptions.title"),

   /** The viewer options dialog's 'open displays agenda' box's label. */
   VIEWEROPTIONS_OPENDISPLAYSAGENDABOX("ViewerOptions.openDisplaysAgendaBox"),

   /** The viewer options dialog's 'view activates agenda' box's label. */
   VIEWEROPTIONS_VIEWACTIVATESAGENDABOX("ViewerOptions.viewActivatesAgendaBox"),

   /** The viewer options dialog's 'execute nodes backward' box's label. */
   VIEWEROPTIONS_EXECUTENODESBACKWARDBOX("ViewerOptions.executeNodesBackwardBox"),

   /** The viewer options dialog's 'execute nodes randomly' box's label. */
   VIEWEROPTIONS_EXECUTENODESRANDOMLYBOX("ViewerOptions.executeNodesRandomlyBox"),

   /** The viewer options dialog's 'click current's node' box's label. */
   VIEWEROPTIONS_CLICKCURRENTSNODEBOX("ViewerOptions.clickCurrentsNodeBox"),

   /** The viewer options dialog's 'suppress action errors' box's label. */
   VIEWEROPTIONS_SUPPRESSACTIONERRORSBOX("ViewerOptions.suppressActionErrorsBox"),

   /** The viewer options dialog's 'covered item color' label. */
   VIEWEROPTIONS_COVEREDITEMCOLORLABEL("ViewerOptions.coveredItemColorLabel"),

   /** The viewer options dialog's 'action hyperlink color' label. */
   VIEWEROPTIONS_ACTIONHYPERLINKCOLORLABEL("ViewerOptions.actionHyperlinkColorLabel"),

   /** The editor options dialog's title. */
   EDITOROPTIONS_TITLE("EditorOptions.title"),

   /** The editor options dialog's problem color label. */
   EDITOROPTIONS_PROBLEMCOLORLABEL("EditorOptions.problemColorLabel"),

   /** The editor options dialog's maximum plan size prompt. */
   EDITOROPTIONS_MAXSIZEPROMPT("EditorOptions.maxSizePrompt"),

   /** The editor options dialog's megabyte units abbreviation. */
   EDITOROPTIONS_MEGABYTEUNITS("EditorOptions.megabyteUnits"),

   /** The editor options dialog's transfer quota label. */
   EDITOROPTIONS_TRANSFERQUOTALABEL("EditorOptions.transferQuotaLabel"),

   /** The editor options dialog's multimedia quota label. */
   EDITOROPTIONS_MULTIMEDIAQUOTALABEL("EditorOptions.multimediaQuotaLabel"),

   /** The editor options dialog's whiteboard quota label. */
   EDITOROPTIONS_WHITEBOARDQUOTALABEL("EditorOptions.whiteboardQuotaLabel"),

   /** The editor options dialog's max plan size label. */
   EDITOROPTIONS_MAXPLANSIZELABEL("EditorOptions.maxPlanSizeLabel"),

   /** The editor options dialog's command list label. */
   EDITOROPTIONS_ACTIONLISTLABEL("EditorOptions.actionListLabel"),
   /** The editor options list's command description column title. */
   EDITOROPTIONS_ACTIONCOLUMNTITLE("EditorOptions.actionColumnTitle"),

   /** The editor options list's command parameter column title. */
   EDITOROPTIONS_PARAMETERCOLUMNTITLE("EditorOptions.parameterColumnTitle"),

   /** The editor options list's maximum column title. */
   EDITOROPTIONS_MAXIMUMCOLUMNTITLE("EditorOptions.maximumColumnTitle"),

   /** The display settings dialog's title. */
   DISPLAYSETTINGS_TITLE("DisplaySettings.title"),

   /** The display settings dialog's topic font field label. */
   DISPLAYSETTINGS_TOPICFONTLABEL("DisplaySettings.topicFontLabel"),

   /** The display settings dialog's action font field label. */
   DISPLAYSETTINGS_ACTIONFONTLABEL("DisplaySettings.actionFontLabel"),

   /** The display settings dialog's text font field label. */
   DISPLAYSETTINGS_TEXTFONTLABEL("DisplaySettings.textFontLabel"),

   /** The display settings dialog's note font field label. */
   DISPLAYSETTINGS_NOTEFONTLABEL("DisplaySettings.noteFontLabel"),

   /** The display settings dialog's plain font style label. */
   DISPLAYSETTINGS_FONTSTYLEPLAIN("DisplaySettings.fontStylePlain"),

   /** The display settings dialog's bold font style label. */
   DISPLAYSETTINGS_FONTSTYLEBOLD("DisplaySettings.fontStyleBold"),

   /** The display settings dialog's italic font style label. */
   DISPLAYSETTINGS_FONTSTYLEITALIC("DisplaySettings.fontStyleItalic"),

   /** The display settings dialog's bold+italic font style label. */
   DISPLAYSETTINGS_FONTSTYLEBOLDITALIC("DisplaySettings.fontStyleBoldItalic"),

   /** The application sharing action's group name. */
   ACTIONS_APPSHARINGGROUPNAME("Actions.appSharingGroupName"),

   /** The audio action's group name. */
   ACTIONS_AUDIOGROUPNAME("Actions.audioGroupName"),

   /** The breakout room action's group name. */
   ACTIONS_BREAKOUTGROUPNAME("Actions.breakoutGroupName"),

   /** The chat action's group name. */
   ACTIONS_CHATGROUPNAME("Actions.chatGroupName"),

   /** The file transfer action's group name. */
   ACTIONS_FILETRANSFERGROUPNAME("Actions.fileTransferGroupName"),

   /** The multimedia action's group name. */
   ACTIONS_MULTIMEDIAGROUPNAME("Actions.multimediaGroupName"),

   /** The polling action's group name. */
   ACTIONS_POLLINGGROUPNAME("Actions.pollingGroupName"),

   /** The presentation action's group name. */
   ACTIONS_PRESENTATIONGROUPNAME("Actions.presentationGroupName"),

   /** The profile action's group name. */
   ACTIONS_PROFILEGROUPNAME("Actions.profileGroupName"),

   /** The quiz action's group name. */
   ACTIONS_QUIZGROUPNAME("Actions.quizGroupName"),

   /** The recorder action's group name. */
   ACTIONS_RECORDERGROUPNAME("Actions.recorderGroupName"),

   /** The telephony action's group name. */
   ACTIONS_TELEPHONYGROUPNAME("Actions.telephonyGroupName"),

   /** The timer action's group name. */
   ACTIONS_TIMERGROUPNAME("Actions.timerGroupName"),

   /** The video action's group name. */
   ACTIONS_VIDEOGROUPNAME("Actions.videoGroupName"),

   /** The web tour action's group name. */
   ACTIONS_WEBTOURGROUPNAME("Actions.webTourGroupName"),

   /** The whiteboard action's group name. */
   ACTIONS_WHITEBOARDGROUPNAME("Actions.whiteboardGroupName"),

   /** Property for the library/viewer view action tooltip. */
   AGENDATOOLBAR_VIEWERVIEWTIP("AgendaToolBar.viewerViewTip"),

   /** Property for the toolbar view action tooltip. */
   AGENDATOOLBAR_TOOLBARVIEWTIP("AgendaToolBar.toolBarViewTip"),

   /** Property for the new agenda action tooltip. */
   AGENDATOOLBAR_NEWAGENDATIP("AgendaToolBar.newAgendaTip"),

   /** Property for the open agenda action tooltip. */
   AGENDATOOLBAR_OPENAGENDATIP("AgendaToolBar.openAgendaTip"),

   /** Property for the save agenda action tooltip. */
   AGENDATOOLBAR_SAVEAGENDATIP("AgendaToolBar.saveAgendaTip"),

   /** Property for the print agenda action tooltip. */
   AGENDATOOLBAR_PRINTAGENDATIP("AgendaToolBar.printAgendaTip"),

   /** Property for the delete agenda action tooltip. */
   AGENDATOOLBAR_DELETEAGENDATIP("AgendaToolBar.deleteAgendaTip"),

   /** Property for the rename agenda action tooltip. */
   AGENDATOOLBAR_RENAMEAGENDATIP("AgendaToolBar.renameAgendaTip"),

   /** Property for the close agenda action tooltip. */
   AGENDATOOLBAR_CLOSEAGENDATIP("AgendaToolBar.closeAgendaTip"),

   /** Property for the view agenda action tooltip. */
   AGENDATOOLBAR_VIEWAGENDATIP("AgendaToolBar.viewAgendaTip"),

   /** Property for the activate agenda action tooltip. */
   AGENDATOOLBAR_ACTIVATEAGENDATIP("AgendaToolBar.activateAgendaTip"),

   /** Property for the deactivate agenda action tooltip. */
   AGENDATOOLBAR_DEACTIVATEAGENDATIP("AgendaToolBar.deactivateAgendaTip"),

   /** Property for the control request agenda action tooltip. */
   AGENDATOOLBAR_REQUESTCONTROLAGENDATIP("AgendaToolBar.requestControlAgendaTip"),

   /** Property for the control release agenda action tooltip. */
   AGENDATOOLBAR_RELEASECONTROLAGENDATIP("AgendaToolBar.releaseControlAgendaTip"),

   /** Property for the go to previous agenda item action tooltip. */
   AGENDATOOLBAR_GOTOPREVIOUSTIP("AgendaToolBar.goToPreviousTip"),

   /** Property for the go to next agenda item action tooltip. */
   AGENDATOOLBAR_GOTONEXTTIP("AgendaToolBar.goToNextTip"),

   /** Property for the add topic item action tooltip. */
   AGENDATOOLBAR_ADDTOPICTIP("AgendaToolBar.addTopicTip"),

   /** Property for the add action item action tooltip. */
   AGENDATOOLBAR_ADDACTIONTIP("AgendaToolBar.addActionTip"),

   /** Property for the text of the compound action menu item. */
   AGENDATOOLBAR_COMPOUNDACTIONITEM("AgendaToolBar.compoundActionItem"),

   /** Property for the text of the 'show action palette' menu item. */
   AGENDATOOLBAR_OPENACTIONPALETTEITEM("AgendaToolBar.openActionPaletteItem"),

   /** Property for the add text item action tooltip. */
   AGENDATOOLBAR_ADDTEXTTIP("AgendaToolBar.addTextTip"),

   /** Property for the add file item action tooltip. */
   AGENDATOOLBAR_ADDFILETIP("AgendaToolBar.addFileTip"),

   /** Property for the remove item action tooltip. */
   AGENDATOOLBAR_REMOVEITEMTIP("AgendaToolBar.removeItemTip"),

   /** Property for the save file item action tooltip. */
   AGENDATOOLBAR_SAVEFILETIP("AgendaToolBar.saveFileTip"),

   /** Property for the move item up action tooltip. */
   AGENDATOOLBAR_MOVEITEMUPTIP("AgendaToolBar.moveItemUpTip"),

   /** Property for the move item down action tooltip. */
   AGENDATOOLBAR_MOVEITEMDOWNTIP("AgendaToolBar.moveItemDownTip"),

   /** Property for the move item left action tooltip. */
   AGENDATOOLBAR_MOVEITEMLEFTTIP("AgendaToolBar.moveItemLeftTip"),

   /** Property for the move item right action tooltip. */
   AGENDATOOLBAR_MOVEITEMRIGHTTIP("AgendaToolBar.moveItemRightTip"),

   /** The share application action's name. */
   ACTIONS_SHAREAPPLICATIONNAME("Actions.shareApplicationName"),

   /** The share application action's default description. */
   ACTIONS_SHAREAPPLICATIONDEFAULTDESCRIPTION("Actions.shareApplicationDefaultDescription"),

   /** The share application action's application label. */
   ACTIONS_SHAREAPPLICATIONAPPLICATIONLABEL("Actions.shareApplicationApplicationLabel"),

   /** The share application action's application tip. */
   ACTIONS_SHAREAPPLICATIONAPPLICATIONTIP("Actions.shareApplicationApplicationTip"),

   /** The share application action's application suggestion. */
   ACTIONS_SHAREAPPLICATIONAPPLICATIONSUGGESTION("Actions.shareApplicationApplicationSuggestion"),

   /** The share application action's file label. */
   ACTIONS_SHAREAPPLICATIONFILELABEL("Actions.shareApplicationFileLabel"),

   /** The share application action's file tip. */
   ACTIONS_SHAREAPPLICATIONFILETIP("Actions.shareApplicationFileTip"),

   /** The share application action's 'include menu bar' box label. */
   ACTIONS_SHAREAPPLICATIONINCLUDEMENUBARBOX("Actions.shareApplicationIncludeMenuBarBox"),

   /** The share application action's 'include menu bar' box tip. */
   ACTIONS_SHAREAPPLICATIONINCLUDEMENUBARTIP("Actions.shareApplicationIncludeMenuBarTip"),

   /** The share application action's 'presenter' box label. */
   ACTIONS_SHAREAPPLICATIONPRESENTINGBOX("Actions.shareApplicationPresentingBox"),

   /** The share application action's 'presenter' box tip. */
   ACTIONS_SHAREAPPLICATIONPRESENTINGTIP("Actions.shareApplicationPresentingTip"),

   /** The share desktop action's name. */
   ACTIONS_SHARESCREENNAME("Actions.shareScreenName"),

   /** The share desktop action's default description. */
   ACTIONS_SHARESCREENDEFAULTDESCRIPTION("Actions.shareScreenDefaultDescription"),

   /** The share desktop action's 'presenter' box label. */
   ACTIONS_SHARESCREENPRESENTINGBOX("Actions.shareScreenPresentingBox"),

   /** The share desktop action's 'presenter' box tip. */
   ACTIONS_SHARESCREENPRESENTINGTIP("Actions.shareScreenPresentingTip"),

   /** The share desktop region action's name. */
   ACTIONS_SHARESCREENREGIONNAME("Actions.shareScreenRegionName"),

   /** The share desktop region action's default description. */
   ACTIONS_SHARESCREENREGIONDEFAULTDESCRIPTION("Actions.shareScreenRegionDefaultDescription"),

   /** The share desktop region action's region label. */
   ACTIONS_SHARESCREENREGIONREGIONLABEL("Actions.shareScreenRegionRegionLabel"),

   /** The share desktop region action's region tip. */
   ACTIONS_SHARESCREENREGIONREGIONTIP("Actions.shareScreenRegionRegionTip"),

   /** The share desktop region action's region suggestion. */
   ACTIONS_SHARESCREENREGIONREGIONSUGGESTION("Actions.shareScreenRegionRegionSuggestion"),

   /** The share desktop region action's 'presenter' box label. */
   ACTIONS_SHARESCREENREGIONPRESENTINGBOX("Actions.shareScreenRegionPresentingBox"),

   /** The share desktop region action's 'presenter' box tip. */
   ACTIONS_SHARESCREENREGIONPRESENTINGTIP("Actions.shareScreenRegionPresentingTip"),

   /** The share pause action's name. */
   ACTIONS_PAUSESHARINGNAME("Actions.pauseSharingName"),

   /** The share pause action's default description. */
   ACTIONS_PAUSESHARINGDEFAULTDESCRIPTION("Actions.pauseSharingDefaultDescription"),

   /** The share resume action's name. */
   ACTIONS_RESUMESHARINGNAME("Actions.resumeSharingName"),

   /** The share resume action's default description. */
   ACTIONS_RESUMESHARINGDEFAULTDESCRIPTION("Actions.resumeSharingDefaultDescription"),

   /** The share stop action's name. */
   ACTIONS_STOPSHARINGNAME("Actions.stopSharingName"),

   /** The share stop action's default description. */
   ACTIONS_STOPSHARINGDEFAULTDESCRIPTION("Actions.stopSharingDefaultDescription"),

   /** The transmit audio action's name. */
   ACTIONS_TRANSMITAUDIONAME("Actions.transmitAudioName"),

   /** The transmit audio action's default description. */
   ACTIONS_TRANSMITAUDIODEFAULTDESCRIPTION("Actions.transmitAudioDefaultDescription"),

   /** The stop audio action's name. */
   ACTIONS_STOPAUDIONAME("Actions.stopAudioName"),

   /** The stop audio action's default description. */
   ACTIONS_STOPAUDIODEFAULTDESCRIPTION("Actions.stopAudioDefaultDescription"),

   /** The set maximum talkers action's name. */
   ACTIONS_SETMAXIMUMTALKERSNAME("Actions.setMaximumTalkersName"),

   /** The set maximum talkers action's default description. */
   ACTIONS_SETMAXIMUMTALKERSDEFAULTDESCRIPTION("Actions.setMaximumTalkersDefaultDescription"),

   /** The set maximum talkers action's count label. */
   ACTIONS_SETMAXIMUMTALKERSCOUNTLABEL("Actions.setMaximumTalkersCountLabel"),

   /** The set maximum talkers action's count tip. */
   ACTIONS_SETMAXIMUMTALKERSCOUNTTIP("Actions.setMaximumTalkersCountTip"),

   /** The create room action's name. */
   ACTIONS_CREATEROOMNAME("Actions.createRoomName"),

   /** The create room action's default description. */
   ACTIONS_CREATEROOMDEFAULTDESCRIPTION("Actions.createRoomDefaultDescription"),

   /** The create room action's token description. */
   ACTIONS_CREATEROOMTOKENDESCRIPTION("Actions.createRoomTokenDescription"),

   /** The create room action's room name label. */
   ACTIONS_CREATEROOMNAMELABEL("Actions.createRoomNameLabel"),

   /** The create room action's room name tip. */
   ACTIONS_CREATEROOMNAMETIP("Actions.createRoomNameTip"),

   /** The create rooms and distribute action's name. */
   ACTIONS_CREATEROOMSANDDISTRIBUTENAME("Actions.createRoomsAndDistributeName"),

   /** The create rooms and distribute action's default description. */
   ACTIONS_CREATEROOMSANDDISTRIBUTEDEFAULTDESCRIPTION("Actions.createRoomsAndDistributeDefaultDescription"),

   /** The create rooms and distribute action's room count label. */
   ACTIONS_CREATEROOMSANDDISTRIBUTEROOMCOUNTLABEL("Actions.createRoomsAndDistributeRoomCountLabel"),

   /** The create rooms and distribute action's room count tip. */
   ACTIONS_CREATEROOMSANDDISTRIBUTEROOMCOUNTTIP("Actions.createRoomsAndDistributeRoomCountTip"),

   /** The create rooms and distribute action's baseroom name label. */
   ACTIONS_CREATEROOMSANDDISTRIBUTEBASEROOMNAMELABEL("Actions.createRoomsAndDistributeBaseRoomNameLabel"),

   /** The create rooms and distribute action's baseroom name tip. */
   ACTIONS_CREATEROOMSANDDISTRIBUTEBASEROOMNAMETIP("Actions.createRoomsAndDistributeBaseRoomNameTip"),

   /** Default string for create rooms and distribute action. */
   ACTIONS_CREATEROOMSANDDISTRIBUTEDEFAULTBASEROOMNAME("Actions.createRoomsAndDistributeDefaultBaseRoomName"),

   /** The create rooms and distribute action's 'include moderators' box label. */
   ACTIONS_CREATEROOMSANDDISTRIBUTEINCLUDEMODERATORSBOX("Actions.createRoomsAndDistributeIncludeModeratorsBox"),

   /** The create rooms and distribute action's 'include moderators' box tip. */
   ACTIONS_CREATEROOMSANDDISTRIBUTEINCLUDEMODERATORSTIP("Actions.createRoomsAndDistributeIncludeModeratorsTip"),

   /** The create rooms and split action's name. */
   ACTIONS_CREATEROOMSANDSPLITNAME("Actions.createRoomsAndSplitName"),

   /** The create rooms and split action's default description. */
   ACTIONS_CREATEROOMSANDSPLITDEFAULTDESCRIPTION("Actions.createRoomsAndSplitDefaultDescription"),

   /** The create rooms and split action's group size label. */
   ACTIONS_CREATEROOMSANDSPLITGROUPSIZELABEL("Actions.createRoomsAndSplitGroupSizeLabel"),

   /** The create rooms and split action's group size tip. */
   ACTIONS_CREATEROOMSANDSPLITGROUPSIZETIP("Actions.createRoomsAndSplitGroupSizeTip"),

   /** The create rooms and split action's baseroom name label. */
   ACTIONS_CREATEROOMSANDSPLITBASEROOMNAMELABEL("Actions.createRoomsAndSplitBaseRoomNameLabel"),

   /** The create rooms and split action's baseroom name tip. */
   ACTIONS_CREATEROOMSANDSPLITBASEROOMNAMETIP("Actions.createRoomsAndSplitBaseRoomNameTip"),

   /** The default base room name for the create rooms and split action. */
   ACTIONS_CREATEROOMSANDSPLITDEFAULTBASEROOMNAME("Actions.createRoomsAndSplitDefaultBaseRoomName"),

   /** The create rooms and split action's 'include moderators' box label. */
   ACTIONS_CREATEROOMSANDSPLITINCLUDEMODERATORSBOX("Actions.createRoomsAndSplitIncludeModeratorsBox"),

   /** The create rooms and split action's 'include moderators' box tip. */
   ACTIONS_CREATEROOMSANDSPLITINCLUDEMODERATORSTIP("Actions.createRoomsAndSplitIncludeModeratorsTip"),

   /** The return all participants to main room action's name. */
   ACTIONS_RETURNALLPARTICIPANTSTOMAINROOMNAME("Actions.returnAllParticipantsToMainRoomName"),

   /** The return all participants to main room action's default description. */
   ACTIONS_RETURNALLPARTICIPANTSTOMAINROOMDEFAULTDESCRIPTION("Actions.returnAllParticipantsToMainRoomDefaultDescription"),

   /** The return all participants to split rooms action's name. */
   ACTIONS_RETURNALLPARTICIPANTSTOPREVIOUSROOMSNAME("Actions.returnAllParticipantsToPreviousRoomsName"),

   /** The return all participants to split rooms action's default description. */
   ACTIONS_RETURNALLPARTICIPANTSTOPREVIOUSROOMDEFAULTDESCRIPTION("Actions.returnAllParticipantsToPreviousRoomDefaultDescription"),

   /** The return all participants to split rooms action's 'include moderators' box label. */
   ACTIONS_RETURNALLPARTICIPANTSTOPREVIOUSROOMSINCLUDEMODERATORSBOX("Actions.returnAllParticipantsToPreviousRoomsIncludeModeratorsBox"),

   /** The return all participants to split rooms action's 'include moderators' box tip. */
   ACTIONS_RETURNALLPARTICIPANTSTOPREVIOUSROOMSINCLUDEMODERATORSTIP("Actions.returnAllParticipantsToPreviousRoomsIncludeModeratorsTip"),

   /** The close room action's name. */
   ACTIONS_CLOSEROOMNAME("Actions.closeRoomName"),

   /** The close room action's default description. */
   ACTIONS_CLOSEROOMDEFAULTDESCRIPTION("Actions.closeRoomDefaultDescription"),

   /** The close room action's room name label. */
   ACTIONS_CLOSEROOMNAMELABEL("Actions.closeRoomNameLabel"),

   /** The close room action's room name tip. */
   ACTIONS_CLOSEROOMNAMETIP("Actions.closeRoomNameTip"),

   /** Default string for close room dialog. */
   ACTIONS_CLOSEROOMDEFAULTROOMNAME("Actions.closeRoomDefaultRoomName"),

   /** The close all rooms action's name. */
   ACTIONS_CLOSEALLROOMSNAME("Actions.closeAllRoomsName"),

   /** The close all rooms action's default description. */
   ACTIONS_CLOSEALLROOMSDEFAULTDESCRIPTION("Actions.closeAllRoomsDefaultDescription"),

   /** The send chat message action's name. */
   ACTIONS_SENDCHATMESSAGENAME("Actions.sendChatMessageName"),

   /** The send chat message action's default description. */
   ACTIONS_SENDCHATMESSAGEDEFAULTDESCRIPTION("Actions.sendChatMessageDefaultDescription"),

   /** The send chat message action's text label. */
   ACTIONS_SENDCHATMESSAGETEXTLABEL("Actions.sendChatMessageTextLabel"),

   /** The send chat message action's text tip. */
   ACTIONS_SENDCHATMESSAGETEXTTIP("Actions.sendChatMessageTextTip"),

   /** The send chat message action's recipients label. */
   ACTIONS_SENDCHATMESSAGERECIPIENTSLABEL("Actions.sendChatMessageRecipientsLabel"),

   /** The send chat message action's recipients tip. */
   ACTIONS_SENDCHATMESSAGERECIPIENTSTIP("Actions.sendChatMessageRecipientsTip"),

   /** The send chat message action's 'all breakout rooms' choice. */
   ACTIONS_SENDCHATMESSAGEALLROOMS("Actions.sendChatMessageAllRooms"),

   /** The send chat message action's 'this room' choice. */
   ACTIONS_SENDCHATMESSAGETHISROOM("Actions.sendChatMessageThisRoom"),

   /** The send chat message action's 'moderators' choice. */
   ACTIONS_SENDCHATMESSAGEMODERATORS("Actions.sendChatMessageModerators"),

   /** The send chat message action's 'announce' box label. */
   ACTIONS_SENDCHATMESSAGEANNOUNCINGBOX("Actions.sendChatMessageAnnouncingBox"),

   /** The send chat message action's 'announce' box tip. */
   ACTIONS_SENDCHATMESSAGEANNOUNCINGTIP("Actions.sendChatMessageAnnouncingTip"),

   /** The load file action's name. */
   ACTIONS_LOADFILENAME("Actions.loadFileName"),

   /** The load file action's default description. */
   ACTIONS_LOADFILEDEFAULTDESCRIPTION("Actions.loadFileDefaultDescription"),

   /** The load file action's token description. */
   ACTIONS_LOADFILETOKENDESCRIPTION("Actions.loadFileTokenDescription"),

   /** The load file action's file label. */
   ACTIONS_LOADFILEFILELABEL("Actions.loadFileFileLabel"),

   /** The load file action's file tip. */
   ACTIONS_LOADFILEFILETIP("Actions.loadFileFileTip"),

   /** The load file action's 'prompt participants' box label. */
   ACTIONS_LOADFILEPROMPTPARTICIPANTSBOX("Actions.loadFilePromptParticipantsBox"),

   /** The load file action's 'prompt participants' box tip. */
   ACTIONS_LOADFILEPROMPTPARTICIPANTSTIP("Actions.loadFilePromptParticipantsTip"),

   /** The prompt-to-save file action's name. */
   ACTIONS_PROMPTTOSAVEFILENAME("Actions.promptToSaveFileName"),

   /** The prompt-to-save file action's default description. */
   ACTIONS_PROMPTTOSAVEFILEDEFAULTDESCRIPTION("Actions.promptToSaveFileDefaultDescription"),

   /** The prompt-to-save file action's token description. */
   ACTIONS_PROMPTTOSAVEFILETOKENDESCRIPTION("Actions.promptToSaveFileTokenDescription"),

   /** The prompt-to-save file action's file name label. */
   ACTIONS_PROMPTTOSAVEFILENAMELABEL("Actions.promptToSaveFileNameLabel"),

   /** The prompt-to-save file action's file name tip. */
   ACTIONS_PROMPTTOSAVEFILENAMETIP("Actions.promptToSaveFileNameTip"),

   /** The load multimedia action's name. */
   ACTIONS_LOADMULTIMEDIANAME("Actions.loadMultimediaName"),

   /** The load multimedia action's default description. */
   ACTIONS_LOADMULTIMEDIADEFAULTDESCRIPTION("Actions.loadMultimediaDefaultDescription"),

   /** The load multimedia action's token description. */
   ACTIONS_LOADMULTIMEDIATOKENDESCRIPTION("Actions.loadMultimediaTokenDescription"),

   /** The load multimedia action's file label. */
   ACTIONS_LOADMULTIMEDIAFILELABEL("Actions.loadMultimediaFileLabel"),

   /** The load multimedia action's file tip. */
   ACTIONS_LOADMULTIMEDIAFILETIP("Actions.loadMultimediaFileTip"),

   /** The play multimedia action's name. */
   ACTIONS_PLAYMULTIMEDIANAME("Actions.playMultimediaName"),

   /** The play multimedia action's default description. */
   ACTIONS_PLAYMULTIMEDIADEFAULTDESCRIPTION("Actions.playMultimediaDefaultDescription"),

   /** The play multimedia action's token description. */
   ACTIONS_PLAYMULTIMEDIATOKENDESCRIPTION("Actions.playMultimediaTokenDescription"),

   /** The play multimedia action's file label. */
   ACTIONS_PLAYMULTIMEDIAFILENAMELABEL("Actions.playMultimediaFileNameLabel"),

   /** The play multimedia action's file tip. */
   ACTIONS_PLAYMULTIMEDIAFILENAMETIP("Actions.playMultimediaFileNameTip"),

   /** The stop multimedia action's name. */
   ACTIONS_STOPMULTIMEDIANAME("Actions.stopMultimediaName"),

   /** The stop multimedia action's default description. */
   ACTIONS_STOPMULTIMEDIADEFAULTDESCRIPTION("Actions.stopMultimediaDefaultDescription"),

   /** The set poll type action's name. */
   ACTIONS_SETPOLLTYPENAME("Actions.setPollTypeName"),

   /** The set poll type action's default description. */
   ACTIONS_SETPOLLTYPEDEFAULTDESCRIPTION("Actions.setPollTypeDefaultDescription"),

   /** The set poll type action's poll type label. */
   ACTIONS_SETPOLLTYPEPOLLTYPELABEL("Actions.setPollTypePollTypeLabel"),

   /** The set poll type action's poll type tip. */
   ACTIONS_SETPOLLTYPEPOLLTYPETIP("Actions.setPollTypePollTypeTip"),

   /** The set poll type action's 'no type' poll type choice. */
   ACTIONS_SETPOLLTYPEOPTIONNONE("Actions.setPollTypeOptionNone"),

   /** The set poll type action's 'Yes/No' poll type choice. */
   ACTIONS_SETPOLLTYPEOPTIONYESNO("Actions.setPollTypeOptionYesNo"),

   /** The set poll type action's 'A-C' poll type choice. */
   ACTIONS_SETPOLLTYPEOPTIONATOC("Actions.setPollTypeOptionAToC"),

   /** The set poll type action's 'A-D' poll type choice. */
   ACTIONS_SETPOLLTYPEOPTIONATOD("Actions.setPollTypeOptionAToD"),

   /** The set poll type action's 'A-E' poll type choice. */
   ACTIONS_SETPOLLTYPEOPTIONATOE("Actions.setPollTypeOptionAToE"),

   /** The set poll type action's 'pace' poll type choice. */
   ACTIONS_SETPOLLTYPEOPTIONPACE("Actions.setPollTypeOptionPace"),

   /** The hide poll responses' name. */
   ACTIONS_HIDEPOLLRESPONSESNAME("Actions.hidePollResponsesName"),

   /** The hide poll responses' default description. */
   ACTIONS_HIDEPOLLRESPONSESDEFAULTDESCRIPTION("Actions.hidePollResponsesDefaultDescription"),

   /** The show poll responses' name. */
   ACTIONS_SHOWPOLLRESPONSESNAME("Actions.showPollResponsesName"),

   /** The show poll responses' default description. */
   ACTIONS_SHOWPOLLRESPONSESDEFAULTDESCRIPTION("Actions.showPollResponsesDefaultDescription"),

   /** The lock poll responses' name. */
   ACTIONS_LOCKPOLLRESPONSESNAME("Actions.lockPollResponsesName"),

   /** The lock poll responses' default description. */
   ACTIONS_LOCKPOLLRESPONSESDEFAULTDESCRIPTION("Actions.lockPollResponsesDefaultDescription"),

   /** The unlock poll responses' name. */
   ACTIONS_UNLOCKPOLLRESPONSESNAME("Actions.unlockPollResponsesName"),

   /** The unlock poll responses' default description. */
   ACTIONS_UNLOCKPOLLRESPONSESDEFAULTDESCRIPTION("Actions.unlockPollResponsesDefaultDescription"),

   /** The publish poll statistics' name. */
   ACTIONS_PUBLISHPOLLSTATISTICSTOWHITEBOARDNAME("Actions.publishPollStatisticsToWhiteboardName"),

   /** The publish poll statistics' default description. */
   ACTIONS_PUBLISHPOLLSTATISTICSTOWHITEBOARDDEFAULTDESCRIPTION("Actions.publishPollStatisticsToWhiteboardDefaultDescription"),

   /** The present action's name. */
   ACTIONS_PRESENTNAME("Actions.presentName"),

   /** The present action's default description. */
   ACTIONS_PRESENTDEFAULTDESCRIPTION("Actions.presentDefaultDescription"),

   /** The present action's content label. */
   ACTIONS_PRESENTCONTENTLABEL("Actions.presentContentLabel"),

   /** The present action's content tip. */
   ACTIONS_PRESENTCONTENTTIP("Actions.presentContentTip"),

   /** The present action's 'present locally' box label. */
   ACTIONS_PRESENTLOCALLYBOX("Actions.presentLocallyBox"),

   /** The present action's 'present locally' box tip. */
   ACTIONS_PRESENTLOCALLYTIP("Actions.presentLocallyTip"),

   /** The present action's 'application sharing' choice. */
   ACTIONS_PRESENTOPTIONAPPLICATIONSHARING("Actions.presentOptionApplicationSharing"),

   /** The present action's 'whiteboard' choice. */
   ACTIONS_PRESENTOPTIONWHITEBOARD("Actions.presentOptionWhiteboard"),

   /** The stop presenting action's name. */
   ACTIONS_STOPPRESENTINGNAME("Actions.stopPresentingName"),

   /** The stop presenting action's default description. */
   ACTIONS_STOPPRESENTINGDEFAULTDESCRIPTION("Actions.stopPresentingDefaultDescription"),

   /** The set viewable profiles action's name. */
   ACTIONS_SETVIEWABLEPROFILESNAME("Actions.setViewableProfilesName"),

   /** The set viewable profiles action's default description. */
   ACTIONS_SETVIEWABLEPROFILESDEFAULTDESCRIPTION("Actions.setViewableProfilesDefaultDescription"),

   /** The set viewable profiles action's mode label. */
   ACTIONS_SETVIEWABLEPROFILESMODELABEL("Actions.setViewableProfilesModeLabel"),

   /** The set viewable profiles action's mode tip. */
   ACTIONS_SETVIEWABLEPROFILESMODETIP("Actions.setViewableProfilesModeTip"),

   /** The set viewable profiles action's 'hidden' mode choice. */
   ACTIONS_SETVIEWABLEPROFILESMODENONE("Actions.setViewableProfilesModeNone"),

   /** The set viewable profiles action's 'moderators' mode choice. */
   ACTIONS_SETVIEWABLEPROFILESMODEMODERATORS("Actions.setViewableProfilesModeModerators"),

   /** The set viewable profiles action's 'all participants' mode choice. */
   ACTIONS_SETVIEWABLEPROFILESMODEALL("Actions.setViewableProfilesModeAll"),

   /** The load quiz action's name. */
   ACTIONS_LOADQUIZNAME("Actions.loadQuizName"),

   /** The load quiz action's default description. */
   ACTIONS_LOADQUIZDEFAULTDESCRIPTION("Actions.loadQuizDefaultDescription"),

   /** The load quiz action's token description. */
   ACTIONS_LOADQUIZTOKENDESCRIPTION("Actions.loadQuizTokenDescription"),

   /** The load quiz action's file label. */
   ACTIONS_LOADQUIZFILELABEL("Actions.loadQuizFileLabel"),

   /** The load quiz action's file tip. */
   ACTIONS_LOADQUIZFILETIP("Actions.loadQuizFileTip"),

   /** The start quiz action's name. */
   ACTIONS_STARTQUIZNAME("Actions.startQuizName"),

   /** The start quiz action's default description. */
   ACTIONS_STARTQUIZDEFAULTDESCRIPTION("Actions.startQuizDefaultDescription"),

   /** The start quiz action's token description. */
   ACTIONS_STARTQUIZTOKENDESCRIPTION("Actions.startQuizTokenDescription"),

   /** The start quiz action's name label. */
   ACTIONS_STARTQUIZNAMELABEL("Actions.startQuizNameLabel"),

   /** The start quiz action's name tip. */
   ACTIONS_STARTQUIZNAMETIP("Actions.startQuizNameTip"),

   /** The start quiz action's time limit label. */
   ACTIONS_STARTQUIZTIMELIMITLABEL("Actions.startQuizTimeLimitLabel"),

   /** The start quiz action's time limit tip. */
   ACTIONS_STARTQUIZTIMELIMITTIP("Actions.startQuizTimeLimitTip"),

   /** The stop quiz action's name. */
   ACTIONS_STOPQUIZNAME("Actions.stopQuizName"),

   /** The stop quiz action's default description. */
   ACTIONS_STOPQUIZDEFAULTDESCRIPTION("Actions.stopQuizDefaultDescription"),

   /** The start recording action's name. */
   ACTIONS_STARTRECORDINGNAME("Actions.startRecordingName"),

   /** The start recording action's default description. */
   ACTIONS_STARTRECORDINGDEFAULTDESCRIPTION("Actions.startRecordingDefaultDescription"),

   /** The pause recording action's name. */
   ACTIONS_PAUSERECORDINGNAME("Actions.pauseRecordingName"),

   /** The pause recording action's default description. */
   ACTIONS_PAUSERECORDINGDEFAULTDESCRIPTION("Actions.pauseRecordingDefaultDescription"),

   /** The add recording index entry action's name. */
   ACTIONS_ADDRECORDINGINDEXENTRYNAME("Actions.addRecordingIndexEntryName"),

   /** The add recording index entry action's default description. */
   ACTIONS_ADDRECORDINGINDEXENTRYDEFAULTDESCRIPTION("Actions.addRecordingIndexEntryDefaultDescription"),

   /** The add recording index entry action's description label. */
   ACTIONS_ADDRECORDINGINDEXENTRYDESCRIPTIONLABEL("Actions.addRecordingIndexEntryDescriptionLabel"),

   /** The add recording index entry action's description tip. */
   ACTIONS_ADDRECORDINGINDEXENTRYDESCRIPTIONTIP("Actions.addRecordingIndexEntryDescriptionTip"),

   /** The configure teleconference action's name. */
   ACTIONS_CONFIGURETELECONFERENCENAME("Actions.configureTeleconferenceName"),

   /** The configure teleconference action's default description. */
   ACTIONS_CONFIGURETELECONFERENCEDEFAULTDESCRIPTION("Actions.configureTeleconferenceDefaultDescription"),

   /** The configure teleconference action's participant telephone label. */
   ACTIONS_CONFIGURETELECONFERENCEPARTICIPANTTELEPHONELABEL("Actions.configureTeleconferenceParticipantTelephoneLabel"),

   /** The configure teleconference action's participant telephone tip. */
   ACTIONS_CONFIGURETELECONFERENCEPARTICIPANTTELEPHONETIP("Actions.configureTeleconferenceParticipantTelephoneTip"),

   /** The configure teleconference action's participant PIN label. */
   ACTIONS_CONFIGURETELECONFERENCEPARTICIPANTPINLABEL("Actions.configureTeleconferenceParticipantPINLabel"),

   /** The configure teleconference action's participant PIN tip. */
   ACTIONS_CONFIGURETELECONFERENCEPARTICIPANTPINTIP("Actions.configureTeleconferenceParticipantPINTip"),

   /** The configure teleconference action's moderator telephone label. */
   ACTIONS_CONFIGURETELECONFERENCEMODERATORTELEPHONELABEL("Actions.configureTeleconferenceModeratorTelephoneLabel"),

   /** The configure teleconference action's moderator telephone tip. */
   ACTIONS_CONFIGURETELECONFERENCEMODERATORTELEPHONETIP("Actions.configureTeleconferenceModeratorTelephoneTip"),

   /** The configure teleconference action's moderator PIN label. */
   ACTIONS_CONFIGURETELECONFERENCEMODERATORPINLABEL("Actions.configureTeleconferenceModeratorPINLabel"),

   /** The configure teleconference action's moderator PIN tip. */
   ACTIONS_CONFIGURETELECONFERENCEMODERATORPINTIP("Actions.configureTeleconferenceModeratorPINTip"),

   /** The configure teleconference action's custom telephone (SIP) label. */
   ACTIONS_CONFIGURETELECONFERENCESESSIONTELEPHONESIPLABEL("Actions.configureTeleconferenceSessionTelephoneSIPLabel"),

   /** The configure teleconference action's custom telephone (SIP) tip. */
   ACTIONS_CONFIGURETELECONFERENCESESSIONTELEPHONESIPTIP("Actions.configureTeleconferenceSessionTelephoneSIPTip"),

   /** The configure teleconference action's custom PIN label. */
   ACTIONS_CONFIGURETELECONFERENCESESSIONPINLABEL("Actions.configureTeleconferenceSessionPINLabel"),

   /** The configure teleconference action's custom PIN tip. */
   ACTIONS_CONFIGURETELECONFERENCESESSIONPINTIP("Actions.configureTeleconferenceSessionPINTip"),

   /** The connect teleconference action's name. */
   ACTIONS_CONNECTTELECONFERENCENAME("Actions.connectTeleconferenceName"),

   /** The connect teleconference action's default description. */
   ACTIONS_CONNECTTELECONFERENCEDEFAULTDESCRIPTION("Actions.connectTeleconferenceDefaultDescription"),

   /** The disconnect teleconference action's name. */
   ACTIONS_DISCONNECTTELECONFERENCENAME("Actions.disconnectTeleconferenceName"),

   /** The disconnect teleconference action's default description. */
   ACTIONS_DISCONNECTTELECONFERENCEDEFAULTDESCRIPTION("Actions.disconnectTeleconferenceDefaultDescription"),

   /** The start timer action's name. */
   ACTIONS_STARTTIMERNAME("Actions.startTimerName"),

   /** The start timer action's default description. */
   ACTIONS_STARTTIMERDEFAULTDESCRIPTION("Actions.startTimerDefaultDescription"),

   /** The start timer action's start time label. */
   ACTIONS_STARTTIMERSTARTTIMELABEL("Actions.startTimerStartTimeLabel"),

   /** The start timer action's start time tip. */
   ACTIONS_STARTTIMERSTARTTIMETIP("Actions.startTimerStartTimeTip"),

   /** The start timer action's notification type label. */
   ACTIONS_STARTTIMERNOTIFICATIONTYPELABEL("Actions.startTimerNotificationTypeLabel"),

   /** The start timer action's notification type tip. */
   ACTIONS_STARTTIMERNOTIFICATIONTYPETIP("Actions.startTimerNotificationTypeTip"),

   /** The start timer action's notification 'none' option. */
   ACTIONS_STARTTIMERNOTIFICATIONOPTIONNONE("Actions.startTimerNotificationOptionNone"),

   /** The start timer action's notification 'message' option. */
   ACTIONS_STARTTIMERNOTIFICATIONOPTIONMESSAGE("Actions.startTimerNotificationOptionMessage"),

   /** The start timer action's notification 'sound' option. */
   ACTIONS_STARTTIMERNOTIFICATIONOPTIONSOUND("Actions.startTimerNotificationOptionSound"),

   /** The start timer action's notification 'both' option. */
   ACTIONS_STARTTIMERNOTIFICATIONOPTIONBOTH("Actions.startTimerNotificationOptionBoth"),

   /** The start timer action's 'visible to participants' box label. */
   ACTIONS_STARTTIMERVISIBLETOPARTICIPANTSBOX("Actions.startTimerVisibleToParticipantsBox"),

   /** The start timer action's 'visible to participants' box tip. */
   ACTIONS_STARTTIMERVISIBLETOPARTICIPANTSTIP("Actions.startTimerVisibleToParticipantsTip"),

   /** The start timer action's message label. */
   ACTIONS_STARTTIMERMESSAGELABEL("Actions.startTimerMessageLabel"),

   /** The start timer action's message tip. */
   ACTIONS_STARTTIMERMESSAGETIP("Actions.startTimerMessageTip"),

   /** The pause timer action's name. */
   ACTIONS_PAUSETIMERNAME("Actions.pauseTimerName"),

   /** The pause timer action's default description. */
   ACTIONS_PAUSETIMERDEFAULTDESCRIPTION("Actions.pauseTimerDefaultDescription"),

   /** The resume timer action's name. */
   ACTIONS_RESUMETIMERNAME("Actions.resumeTimerName"),

   /** The resume timer action's default description. */
   ACTIONS_RESUMETIMERDEFAULTDESCRIPTION("Actions.resumeTimerDefaultDescription"),

   /** The stop timer action's name. */
   ACTIONS_STOPTIMERNAME("Actions.stopTimerName"),

   /** The stop timer action's default description. */
   ACTIONS_STOPTIMERDEFAULTDESCRIPTION("Actions.stopTimerDefaultDescription"),

   /** The preview video action's name. */
   ACTIONS_PREVIEWVIDEONAME("Actions.previewVideoName"),

   /** The preview video action's default description. */
   ACTIONS_PREVIEWVIDEODEFAULTDESCRIPTION("Actions.previewVideoDefaultDescription"),

   /** The transmit video action's name. */
   ACTIONS_TRANSMITVIDEONAME("Actions.transmitVideoName"),

   /** The transmit video action's default description. */
   ACTIONS_TRANSMITVIDEODEFAULTDESCRIPTION("Actions.transmitVideoDefaultDescription"),

   /** The stop video action's name. */
   ACTIONS_STOPVIDEONAME("Actions.stopVideoName"),

   /** The stop video action's default description. */
   ACTIONS_STOPVIDEODEFAULTDESCRIPTION("Actions.stopVideoDefaultDescription"),

   /** The set maximum cameras action's name. */
   ACTIONS_SETMAXIMUMCAMERASNAME("Actions.setMaximumCamerasName"),

   /** The set maximum cameras action's default description. */
   ACTIONS_SETMAXIMUMCAMERASDEFAULTDESCRIPTION("Actions.setMaximumCamerasDefaultDescription"),

   /** The set maximum cameras action's count label. */
   ACTIONS_SETMAXIMUMCAMERASCOUNTLABEL("Actions.setMaximumCamerasCountLabel"),

   /** The set maximum cameras action's count tip. */
   ACTIONS_SETMAXIMUMCAMERASCOUNTTIP("Actions.setMaximumCamerasCountTip"),

   /** The start web tour action's name. */
   ACTIONS_STARTWEBTOURNAME("Actions.startWebTourName"),

   /** The start web tour action's default description. */
   ACTIONS_STARTWEBTOURDEFAULTDESCRIPTION("Actions.startWebTourDefaultDescription"),

   /** The start web tour action's URL label. */
   ACTIONS_STARTWEBTOURURLLABEL("Actions.startWebTourURLLabel"),

   /** The start web tour action's URL tip. */
   ACTIONS_STARTWEBTOURURLTIP("Actions.startWebTourURLTip"),

   /** The stop web tour action's name. */
   ACTIONS_STOPWEBTOURNAME("Actions.stopWebTourName"),

   /** The stop web tour action's default description. */
   ACTIONS_STOPWEBTOURDEFAULTDESCRIPTION("Actions.stopWebTourDefaultDescription"),

   /** The publish web tour URL to chat action's name. */
   ACTIONS_PUBLISHWEBTOURURLTOCHATNAME("Actions.publishWebTourURLToChatName"),

   /** The publish web tour URL to chat action's default description. */
   ACTIONS_PUBLISHWEBTOURURLTOCHATDEFAULTDESCRIPTION("Actions.publishWebTourURLToChatDefaultDescription"),

   /** The push URL action's name. */
   ACTIONS_PUSHURLNAME("Actions.pushURLName"),

   /** The push URL action's default description. */
   ACTIONS_PUSHURLDEFAULTDESCRIPTION("Actions.pushURLDefaultDescription"),

   /** The push URL action's URL label. */
   ACTIONS_PUSHURLLABEL("Actions.pushURLLabel"),

   /** The push URL action's URL tip. */
   ACTIONS_PUSHURLTIP("Actions.pushURLTip"),

   /** The load whiteboard action's name. */
   ACTIONS_LOADWHITEBOARDNAME("Actions.loadWhiteboardName"),

   /** The load whiteboard action's default description. */
   ACTIONS_LOADWHITEBOARDDEFAULTDESCRIPTION("Actions.loadWhiteboardDefaultDescription"),

   /** The load whiteboard action's token description. */
   ACTIONS_LOADWHITEBOARDTOKENDESCRIPTION("Actions.loadWhiteboardTokenDescription"),

   /** The load whiteboard action's file label. */
   ACTIONS_LOADWHITEBOARDFILELABEL("Actions.loadWhiteboardFileLabel"),

   /** The load whiteboard action's file tip. */
   ACTIONS_LOADWHITEBOARDFILETIP("Actions.loadWhiteboardFileTip"),

   /** The load whiteboard action's 'existing action' label. */
   ACTIONS_LOADWHITEBOARDACTIONLABEL("Actions.loadWhiteboardActionLabel"),

   /** The load whiteboard action's 'existing action' tip. */
   ACTIONS_LOADWHITEBOARDACTIONTIP("Actions.loadWhiteboardActionTip"),

   /** The 'Load whiteboard' action's 'Position after' choice. */
   ACTIONS_LOADWHITEBOARDACTIONOPTIONAFTER("Actions.loadWhiteboardActionOptionAfter"),

   /** The 'Load whiteboard' action's 'Replace all' choice. */
   ACTIONS_LOADWHITEBOARDACTIONOPTIONREPLACEALL("Actions.loadWhiteboardActionOptionReplaceAll"),

   /** The 'Load whiteboard' action's 'Add to end' choice. */
   ACTIONS_LOADWHITEBOARDACTIONOPTIONEND("Actions.loadWhiteboardActionOptionEnd"),

   /** The load whiteboard action's series anchor screen label. */
   ACTIONS_LOADWHITEBOARDTARGETSCREENLABEL("Actions.loadWhiteboardTargetScreenLabel"),

   /** The load whiteboard action's target screen tip. */
   ACTIONS_LOADWHITEBOARDTARGETSCREENTIP("Actions.loadWhiteboardTargetScreenTip"),

   /** The load whiteboard action's target location group box. */
   ACTIONS_LOADWHITEBOARDSEARCHFROMSCREENGROUPBOX("Actions.loadWhiteboardSearchFromScreenGroupBox"),

   /** The load whiteboard action's target location group box tip. */
   ACTIONS_LOADWHITEBOARDSEARCHFROMSCREENGROUPTIP("Actions.loadWhiteboardSearchFromScreenGroupTip"),

   /** The load whiteboard action's traverse topics box. */
   ACTIONS_LOADWHITEBOARDSEARCHSUBTOPICSBOX("Actions.loadWhiteboardSearchSubTopicsBox"),

   /** The load whiteboard action's traverse topics box tip. */
   ACTIONS_LOADWHITEBOARDSEARCHSUBTOPICSTIP("Actions.loadWhiteboardSearchSubTopicsTip"),

   /** The go to next whiteboard screen action's name. */
   ACTIONS_GOTONEXTWHITEBOARDSCREENNAME("Actions.goToNextWhiteboardScreenName"),

   /** The go to next whiteboard screen action's default description. */
   ACTIONS_GOTONEXTWHITEBOARDSCREENDEFAULTDESCRIPTION("Actions.goToNextWhiteboardScreenDefaultDescription"),

   /** The go to next whiteboard screen action's traverse topics box label. */
   ACTIONS_GOTONEXTWHITEBOARDSCREENWITHINCURRENTTOPIC("Actions.goToNextWhiteboardScreenWithinCurrentTopic"),

   /** The go to next whiteboard screen action's traverse topics box tip. */
   ACTIONS_GOTONEXTWHITEBOARDSCREENWITHINCURRENTTIP("Actions.goToNextWhiteboardScreenWithinCurrentTip"),

   /** The previous whiteboard screen action's name. */
   ACTIONS_GOTOPREVIOUSWHITEBOARDSCREENNAME("Actions.goToPreviousWhiteboardScreenName"),

   /** The previous whiteboard screen action's traverse topics box label. */
   ACTIONS_GOTOPREVIOUSWHITEBOARDSCREENWITHINCURRENTTOPIC("Actions.goToPreviousWhiteboardScreenWithinCurrentTopic"),

   /** The previous whiteboard screen action's traverse topics box tip. */
   ACTIONS_GOTOPREVIOUSWHITEBOARDSCREENWITHINCURRENTTIP("Actions.goToPreviousWhiteboardScreenWithinCurrentTip"),

   /** The previous whiteboard screen action's default description. */
   ACTIONS_GOTOPREVIOUSWHITEBOARDSCREENDEFAULTDESCRIPTION("Actions.goToPreviousWhiteboardScreenDefaultDescription"),

   /** The change whiteboard screen action's name. */
   ACTIONS_CHANGEWHITEBOARDSCREENNAME("Actions.changeWhiteboardScreenName"),

   /** The change whiteboard screen action's default description. */
   ACTIONS_CHANGEWHITEBOARDSCREENDEFAULTDESCRIPTION("Actions.changeWhiteboardScreenDefaultDescription"),

   /** The change whiteboard screen action's token description. */
   ACTIONS_CHANGEWHITEBOARDSCREENTOKENDESCRIPTION("Actions.changeWhiteboardScreenTokenDescription"),

   /** The change whiteboard screen action's series anchor screen label. */
   ACTIONS_CHANGEWHITEBOARDTARGETSCREENLABEL("Actions.changeWhiteboardTargetScreenLabel"),

   /** The change whiteboard screen action's target screen tip. */
   ACTIONS_CHANGEWHITEBOARDTARGETSCREENTIP("Actions.changeWhiteboardTargetScreenTip"),

   /** The change whiteboard screen action's target location group box. */
   ACTIONS_CHANGEWHITEBOARDSCREENSEARCHFROMSCREENGROUPBOX("Actions.changeWhiteboardScreenSearchFromScreenGroupBox"),

   /** The change whiteboard screen action's target location group box tip. */
   ACTIONS_CHANGEWHITEBOARDSCREENSEARCHFROMSCREENGROUPTIP("Actions.changeWhiteboardScreenSearchFromScreenGroupTip"),

   /** The change whiteboard screen action's traverse topics box label. */
   ACTIONS_CHANGEWHITEBOARDSCREENSEARCHSUBTOPICSBOX("Actions.changeWhiteboardScreenSearchSubTopicsBox"),

   /** The change whiteboard screen action's traverse topics box tip. */
   ACTIONS_CHANGEWHITEBOARDSCREENSEARCHSUBTOPICSTIP("Actions.changeWhiteboardScreenSearchSubTopicsTip"),

   /** The copy whiteboards to main room action's name. */
   ACTIONS_COPYWHITEBOARDSTOMAINROOMNAME("Actions.copyWhiteboardsToMainRoomName"),

   /** The copy whiteboards to main room action's default description. */
   ACTIONS_COPYWHITEBOARDSTOMAINROOMDEFAULTDESCRIPTION("Actions.copyWhiteboardsToMainRoomDefaultDescription"),

   /** The copy whiteboards to main room action's token description. */
   ACTIONS_COPYWHITEBOARDSTOMAINROOMTOKENDESCRIPTION("Actions.copyWhiteboardsToMainRoomTokenDescription"),

   /** The copy whiteboards to main room action's 'rooms' label. */
   ACTIONS_COPYWHITEBOARDSTOMAINROOMROOMSLABEL("Actions.copyWhiteboardsToMainRoomRoomsLabel"),

   /** The copy whiteboards to main room action's 'rooms' tip. */
   ACTIONS_COPYWHITEBOARDSTOMAINROOMROOMSTIP("Actions.copyWhiteboardsToMainRoomRoomsTip"),

   /** The copy whiteboards to breakout rooms action's name. */
   ACTIONS_COPYWHITEBOARDTOBREAKOUTROOMSNAME("Actions.copyWhiteboardToBreakoutRoomsName"),

   /** The copy whiteboards to breakout rooms action's default description. */
   ACTIONS_COPYWHITEBOARDTOBREAKOUTROOMSDEFAULTDESCRIPTION("Actions.copyWhiteboardToBreakoutRoomsDefaultDescription"),

   /** The copy whiteboards to breakout rooms action's token description. */
   ACTIONS_COPYWHITEBOARDTOBREAKOUTROOMSTOKENDESCRIPTION("Actions.copyWhiteboardToBreakoutRoomsTokenDescription"),

   /** The copy whiteboards to breakout rooms action's series anchor screen label. */
   ACTIONS_COPYWHITEBOARDTOBREAKOUTROOMSSCREENLABEL("Actions.copyWhiteboardToBreakoutRoomsScreenLabel"),

   /** The copy whiteboards to breakout rooms action's target screen tip. */
   ACTIONS_COPYWHITEBOARDTOBREAKOUTROOMSSCREENTIP("Actions.copyWhiteboardToBreakoutRoomsScreenTip"),

   /** The copy whiteboards to breakout rooms action's target location group box. */
   ACTIONS_COPYWHITEBOARDTOBREAKOUTROOMSSEARCHFROMSCREENGROUPBOX("Actions.copyWhiteboardToBreakoutRoomsSearchFromScreenGroupBox"),

   /** The copy whiteboards to breakout rooms action's target location group box tip. */
   ACTIONS_COPYWHITEBOARDTOBREAKOUTROOMSSEARCHFROMSCREENGROUPTIP("Actions.copyWhiteboardToBreakoutRoomsSearchFromScreenGroupTip"),

   /** The copy whiteboards to breakout rooms action's traverse topics box label. */
   ACTIONS_COPYWHITEBOARDTOBREAKOUTROOMSSEARCHSUBTOPICSBOX("Actions.copyWhiteboardToBreakoutRoomsSearchSubTopicsBox"),

   /** The copy whiteboards to breakout rooms action's traverse topics box tip. */
   ACTIONS_COPYWHITEBOARDTOBREAKOUTROOMSSEARCHSUBTOPICSTIP("Actions.copyWhiteboardToBreakoutRoomsSearchSubTopicsTip"),

   /** The copy whiteboards to breakout rooms action's 'rooms' label. */
   ACTIONS_COPYWHITEBOARDTOBREAKOUTROOMSTARGETROOMSLABEL("Actions.copyWhiteboardToBreakoutRoomsTargetRoomsLabel"),

   /** The copy whiteboards to breakout rooms action's 'rooms' tip. */
   ACTIONS_COPYWHITEBOARDTOBREAKOUTROOMSTARGETROOMSTIP("Actions.copyWhiteboardToBreakoutRoomsTargetRoomsTip"),

   /** The protect whiteboard action's name. */
   ACTIONS_PROTECTWHITEBOARDNAME("Actions.protectWhiteboardName"),

   /** The protect whiteboard action's default description. */
   ACTIONS_PROTECTWHITEBOARDDEFAULTDESCRIPTION("Actions.protectWhiteboardDefaultDescription"),

   /** The unprotect whiteboard action's name. */
   ACTIONS_UNPROTECTWHITEBOARDNAME("Actions.unprotectWhiteboardName"),

   /** The unprotect whiteboard action's default description. */
   ACTIONS_UNPROTECTWHITEBOARDDEFAULTDESCRIPTION("Actions.unprotectWhiteboardDefaultDescription"),

   /** The property editor's agenda panel title. */
   PROPERTYEDITOR_AGENDAPANELTITLE("PropertyEditor.agendaPanelTitle"),

   /** The property editor's agenda duration tracking label. */
   PROPERTYEDITOR_AGENDADURATIONTRACKINGLABEL("PropertyEditor.agendaDurationTrackingLabel"),

   /** The property editor's agenda duration tracking box label. */
   PROPERTYEDITOR_AGENDADURATIONTRACKINGBOX("PropertyEditor.agendaDurationTrackingBox"),

   /** The property editor's agenda duration tracking box tip. */
   PROPERTYEDITOR_AGENDADURATIONTRACKINGTIP("PropertyEditor.agendaDurationTrackingTip"),

   /** The property editor's agenda decorations label. */
   PROPERTYEDITOR_AGENDADECORATIONSLABEL("PropertyEditor.agendaDecorationsLabel"),

   /** The property editor's agenda show icons box label. */
   PROPERTYEDITOR_AGENDASHOWICONSBOX("PropertyEditor.agendaShowIconsBox"),

   /** The property editor's agenda show icons box tip. */
   PROPERTYEDITOR_AGENDASHOWICONSTIP("PropertyEditor.agendaShowIconsTip"),

   /** The property editor's agenda label type label. */
   PROPERTYEDITOR_AGENDALABELTYPELABEL("PropertyEditor.agendaLabelTypeLabel"),

   /** The property editor's agenda label type tip. */
   PROPERTYEDITOR_AGENDALABELTYPETIP("PropertyEditor.agendaLabelTypeTip"),

   /** The text for the 'None' labeling type. */
   PROPERTYEDITOR_LABELTYPENONE("PropertyEditor.LabelTypeNone"),

   /** The text for Leader-style labeling. */
   PROPERTYEDITOR_LABELTYPELEADER("PropertyEditor.LabelTypeLeader"),

   /** The text for bulleted labeling. */
   PROPERTYEDITOR_LABELTYPEBULLET("PropertyEditor.LabelTypeBullet"),

   /** The text for numbered labeling. */
   PROPERTYEDITOR_LABELTYPENUMBER("PropertyEditor.LabelTypeNumber"),

   /** The text for Legal-style labeling. */
   PROPERTYEDITOR_LABELTYPELEGAL("PropertyEditor.LabelTypeLegal"),

   /** The text for lowercase letter style labeling. */
   PROPERTYEDITOR_LABELTYPELOWERCASELETTER("PropertyEditor.LabelTypeLowercaseLetter"),

   /** The text for uppercase letter style labeling. */
   PROPERTYEDITOR_LABELTYPEUPPERCASELETTER("PropertyEditor.LabelTypeUppercaseLetter"),

   /** The property editor's topic panel title. */
   PROPERTYEDITOR_TOPICPANELTITLE("PropertyEditor.topicPanelTitle"),

   /** The property editor's topic name field label. */
   PROPERTYEDITOR_TOPICNAMELABEL("PropertyEditor.topicNameLabel"),

   /** The property editor's topic name field tip. */
   PROPERTYEDITOR_TOPICNAMETIP("PropertyEditor.topicNameTip"),

   /** The property editor's topic notes field label. */
   PROPERTYEDITOR_TOPICNOTESLABEL("PropertyEditor.topicNotesLabel"),

   /** The property editor's topic duration field label. */
   PROPERTYEDITOR_TOPICDURATIONLABEL("PropertyEditor.topicDurationLabel"),

   /** The property editor's action panel title. */
   PROPERTYEDITOR_ACTIONPANELTITLE("PropertyEditor.actionPanelTitle"),

   /** The property editor's action description field label. */
   PROPERTYEDITOR_ACTIONDESCRIPTIONLABEL("PropertyEditor.actionDescriptionLabel"),

   /** The property editor's action description field tip. */
   PROPERTYEDITOR_ACTIONDESCRIPTIONTIP("PropertyEditor.actionDescriptionTip"),

   /** The property editor's action command field label. */
   PROPERTYEDITOR_ACTIONCOMMANDLABEL("PropertyEditor.actionCommandLabel"),

   /** The property editor's action command field tip. */
   PROPERTYEDITOR_ACTIONCOMMANDTIP("PropertyEditor.actionCommandTip"),

   /** The property editor's action notes field label. */
   PROPERTYEDITOR_ACTIONNOTESLABEL("PropertyEditor.actionNotesLabel"),

   /** The property editor's action duration field label. */
   PROPERTYEDITOR_ACTIONDURATIONLABEL("PropertyEditor.actionDurationLabel"),

   /** The property editor's compound action command list item. */
   PROPERTYEDITOR_ACTIONCOMPOUNDCOMMANDITEM("PropertyEditor.actionCompoundCommandItem"),

   /** The property editor's action parameter field label. */
   PROPERTYEDITOR_ACTIONPARAMETERLABEL("PropertyEditor.actionParameterLabel"),

   /** The property editor's text panel title. */
   PROPERTYEDITOR_TEXTPANELTITLE("PropertyEditor.textPanelTitle"),

   /** The property editor's text field tip. */
   PROPERTYEDITOR_TEXTTIP("PropertyEditor.textTip"),

   /** The property editor's text duration field label. */
   PROPERTYEDITOR_TEXTDURATIONLABEL("PropertyEditor.textDurationLabel"),

   /** The property editor's file panel title. */
   PROPERTYEDITOR_FILEPANELTITLE("PropertyEditor.filePanelTitle"),

   /** The property editor's file name field label. */
   PROPERTYEDITOR_FILENAMELABEL("PropertyEditor.fileNameLabel"),

   /** The property editor's file name field tip. */
   PROPERTYEDITOR_FILENAMETIP("PropertyEditor.fileNameTip"),

   /** The property editor's file automatic load box label. */
   PROPERTYEDITOR_FILEAUTOMATICLOADBOX("PropertyEditor.fileAutomaticLoadBox"),

   /** The property editor's file automatic load box tip. */
   PROPERTYEDITOR_FILEAUTOMATICLOADTIP("PropertyEditor.fileAutomaticLoadTip"),

   /** The property editor's file command label. */
   PROPERTYEDITOR_FILECOMMANDLABEL("PropertyEditor.fileCommandLabel"),

   /** The property editor's file command tip. */
   PROPERTYEDITOR_FILECOMMANDTIP("PropertyEditor.fileCommandTip"),

   /** The property editor's 'no command' command list item. */
   PROPERTYEDITOR_FILENOCOMMANDITEM("PropertyEditor.fileNoCommandItem"),

   /** The property editor's notes field tip. */
   PROPERTYEDITOR_NOTESTIP("PropertyEditor.notesTip"),

   /** The property editor's duration field tip. */
   PROPERTYEDITOR_DURATIONTIP("PropertyEditor.durationTip"),

   /** The property editor's bounds picker prompt. */
   PROPERTYEDITOR_BOUNDSPICKERPROMPT("PropertyEditor.boundsPickerPrompt"),

   /** The property editor's file chooser title. */
   PROPERTYEDITOR_FILECHOOSERTITLE("PropertyEditor.fileChooserTitle"),

   /** The property editor's file chooser prompt. */
   PROPERTYEDITOR_FILECHOOSERPROMPT("PropertyEditor.fileChooserPrompt"),

   /** The property editor's Quiz chooser title. */
   PROPERTYEDITOR_QUIZCHOOSERTITLE("PropertyEditor.quizChooserTitle"),

   /** The property editor's Quiz chooser prompt. */
   PROPERTYEDITOR_QUIZCHOOSERPROMPT("PropertyEditor.quizChooserPrompt"),

   /** The property editor's screen chooser title. */
   PROPERTYEDITOR_SCREENCHOOSERTITLE("PropertyEditor.screenChooserTitle"),

   /** The property editor's screen chooser prompt. */
   PROPERTYEDITOR_SCREENCHOOSERPROMPT("PropertyEditor.screenChooserPrompt"),

   /** The property editor's chooser choose button label. */
   PROPERTYEDITOR_CHOOSERCHOOSEBUTTONLABEL("PropertyEditor.chooserChooseButtonLabel"),

   /** The files editor's file list name. */
   FILESEDITOR_FILELISTNAME("FilesEditor.fileListName"),

   /** The files editor's file size gigabyte units label. */
   FILESEDITOR_FILESIZEGIGABYTES("FilesEditor.fileSizeGigabytes"),

   /** The files editor's file size megabyte units label. */
   FILESEDITOR_FILESIZEMEGABYTES("FilesEditor.fileSizeMegabytes"),

   /** The files editor's file size kilobyte units label. */
   FILESEDITOR_FILESIZEKILOBYTES("FilesEditor.fileSizeKilobytes"),

   /** The files editor's file size byte units label. */
   FILESEDITOR_FILESIZEBYTES("FilesEditor.fileSizeBytes"),

   /** The editor panel's quota exceeded problem message. */
   EDITORPANEL_QUOTAEXCEEDEDPROBLEM("EditorPanel.quotaExceededProblem"),

   /** The editor panel's command not specified problem message. */
   EDITORPANEL_COMMANDNOTSPECIFIEDPROBLEM("EditorPanel.commandNotSpecifiedProblem"),

   /** The editor panel's command invalid problem message. */
   EDITORPANEL_COMMANDINVALIDPROBLEM("EditorPanel.commandInvalidProblem"),

   /** The editor panel's parameter not specified problem message. */
   EDITORPANEL_PARAMETERNOTSPECIFIEDPROBLEM("EditorPanel.parameterNotSpecifiedProblem"),

   /** The editor panel's parameter invalid problem message. */
   EDITORPANEL_PARAMETERINVALIDPROBLEM("EditorPanel.parameterInvalidProblem"),

   /** The editor panel's parameter file invalid problem message. */
   EDITORPANEL_PARAMETERFILEINVALIDPROBLEM("EditorPanel.parameterFileInvalidProblem"),

   /** The editor panel's parameter URL invalid problem message. */
   EDITORPANEL_PARAMETERURLINVALIDPROBLEM("EditorPanel.parameterURLInvalidProblem"),

   /** The editor panel's parameter file type invalid problem message. */
   EDITORPANEL_PARAMETERFILETYPEINVALIDPROBLEM("EditorPanel.parameterFileTypeInvalidProblem"),

   /** The editor panel's phone number invalid problem message. */
   EDITORPANEL_PARAMETERPHONENUMBERINVALIDPROBLEM("EditorPanel.parameterPhoneNumberInvalidProblem"),

   /** The editor panel's phone SIP invalid problem message. */
   EDITORPANEL_PARAMETERPHONESIPINVALIDPROBLEM("EditorPanel.parameterPhoneSIPInvalidProblem"),

   /** The editor panel's phone PIN invalid problem message. */
   EDITORPANEL_PARAMETERPHONEPININVALIDPROBLEM("EditorPanel.parameterPhonePINInvalidProblem"),

   /** The editor panel's integer invalid problem message. */
   EDITORPANEL_PARAMETERINTEGERINVALIDPROBLEM("EditorPanel.parameterIntegerInvalidProblem"),

   /** The editor panel's integer too small problem message. */
   EDITORPANEL_PARAMETERINTEGERTOOSMALLPROBLEM("EditorPanel.parameterIntegerTooSmallProblem"),

   /** The editor panel's integer too large problem message. */
   EDITORPANEL_PARAMETERINTEGERTOOLARGEPROBLEM("EditorPanel.parameterIntegerTooLargeProblem"),

   /** The editor panel's item not enabled problem message. */
   EDITORPANEL_ITEMNOTENABLEDPROBLEM("EditorPanel.itemNotEnabledProblem"),

   /** The editor panel's item not resolved problem message. */
   EDITORPANEL_ITEMNOTRESOLVEDPROBLEM("EditorPanel.itemNotResolvedProblem"),

   /** The editor panel's item disabled problem message. */
   EDITORPANEL_ITEMDISABLEDPROBLEM("EditorPanel.itemDisabledProblem"),

   /** The editor panel's file not loaded message. */
   EDITORPANEL_FILENOTLOADEDPROBLEM("EditorPanel.fileNotLoadedProblem"),

   /** The library panel's active agenda prompt. */
   LIBRARYPANEL_ACTIVEDESCRIPTION("LibraryPanel.activeDescription"),

   /** The library panel's agenda editor prompt. */
   LIBRARYPANEL_EDITORDESCRIPTION("LibraryPanel.editorDescription"),

   /** The library panel's uploading agenda prompt. */
   LIBRARYPANEL_UPLOADINGDESCRIPTION("LibraryPanel.uploadingDescription"),

   /** The agenda popup menu's "Edit" title. */
   AGENDAPOPUPMENU_EDIT("AgendaPopupMenu.edit"),

   /** The agenda popup menu's "Save" item label. */
   AGENDAPOPUPMENU_SAVE("AgendaPopupMenu.save"),

   /** The agenda popup menu's "Cut" item label. */
   AGENDAPOPUPMENU_CUT("AgendaPopupMenu.cut"),

   /** The agenda popup menu's "Copy" item label. */
   AGENDAPOPUPMENU_COPY("AgendaPopupMenu.copy"),

   /** The agenda popup menu's "Paste" item label. */
   AGENDAPOPUPMENU_PASTE("AgendaPopupMenu.paste"),

   /** The agenda popup menu's 'add file' item label. */
   AGENDAPOPUPMENU_ADDFILE("AgendaPopupMenu.addFile"),

   /** The agenda popup menu's 'add topic' item label. */
   AGENDAPOPUPMENU_ADDTOPIC("AgendaPopupMenu.addTopic"),

   /** The agenda popup menu's 'add action' item label. */
   AGENDAPOPUPMENU_ADDACTION("AgendaPopupMenu.addAction"),

   /** The agenda popup menu's 'add text' item label. */
   AGENDAPOPUPMENU_ADDTEXT("AgendaPopupMenu.addText"),

   /** The agenda popup menu's 'remove' item label. */
   AGENDAPOPUPMENU_REMOVE("AgendaPopupMenu.remove"),

   /** The agenda popup menu's 'move up' item label. */
   AGENDAPOPUPMENU_MOVEUP("AgendaPopupMenu.moveUp"),

   /** The agenda popup menu's 'move down' item label. */
   AGENDAPOPUPMENU_MOVEDOWN("AgendaPopupMenu.moveDown"),

   /** The agenda popup menu's 'move left' item label. */
   AGENDAPOPUPMENU_MOVELEFT("AgendaPopupMenu.moveLeft"),

   /** The agenda popup menu's 'move right' item label. */
   AGENDAPOPUPMENU_MOVERIGHT("AgendaPopupMenu.moveRight");

   /**
    * The lookup key for this constant. Only the constructors assign it. It stays null for a
    * constant declared without an argument, and propName() then uses the constant's own name
    * instead.
    */
   private String propertyName;

   /**
    * Leaves propertyName null, so a constant declared with no argument is looked up under its Java
    * identifier. Every constant above passes an explicit key, so none of them takes this path.
    */
   private StringsProperties() {}

   /**
    * Stores the key used for lookup. This string, not the constant's identifier, must match the
    * resource entry: AGENDAMODULE_ICON is looked up as "AgendaModule.icon", so renaming the
    * constant leaves the lookup unchanged, but editing the string does not. Passing null here
    * behaves the same as the no-argument form.
    */
   private StringsProperties(String propName)
   {
      propertyName = propName;
   }

   /**
    * Returns the string to look up for this constant. The result is never null: it is either the
    * key given at construction or, when that is absent, name().
    */
   public String propName()
   {
      // name() returns the identifier exactly as declared, for example "AGENDAMODULE_ICON", and
      // cannot be overridden. The fallback therefore does not depend on any toString() override.
      return propertyName == null ? this.name() : propertyName;
   }
}
// end of StringsProperties.java
