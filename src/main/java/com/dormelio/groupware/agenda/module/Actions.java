package com.dormelio.groupware.agenda.module;

import com.dormelio.engine.command.AddRecordingIndexEntryCommand;
import com.dormelio.engine.command.ChangeWhiteboardScreenCommand;
import com.dormelio.engine.command.CloseAllRoomsCommand;
import com.dormelio.engine.command.CloseRoomCommand;
import com.dormelio.engine.command.Command;
import com.dormelio.engine.command.ConfigureTeleconferenceCommand;
import com.dormelio.engine.command.ConnectTeleconferenceCommand;
import com.dormelio.engine.command.CopyWhiteboardToBreakoutRoomsCommand;
import com.dormelio.engine.command.CopyWhiteboardsToMainRoomCommand;
import com.dormelio.engine.command.CreateRoomCommand;
import com.dormelio.engine.command.CreateRoomsAndDistributeCommand;
import com.dormelio.engine.command.CreateRoomsAndSplitCommand;
import com.dormelio.engine.command.DisconnectTeleconferenceCommand;
import com.dormelio.engine.command.GoToNextWhiteboardScreenCommand;
import com.dormelio.engine.command.GoToPreviousWhiteboardScreenCommand;
import com.dormelio.engine.command.HidePollResponsesCommand;
import com.dormelio.engine.command.LoadFileCommand;
import com.dormelio.engine.command.LoadMultimediaCommand;
import com.dormelio.engine.command.LoadQuizCommand;
import com.dormelio.engine.command.LoadWhiteboardCommand;
import com.dormelio.engine.command.LockPollResponsesCommand;
import com.dormelio.engine.command.PauseRecordingCommand;
import com.dormelio.engine.command.PauseSharingCommand;
import com.dormelio.engine.command.PauseTimerCommand;
import com.dormelio.engine.command.PlayMultimediaCommand;
import com.dormelio.engine.command.PresentCommand;
import com.dormelio.engine.command.PreviewVideoCommand;
import com.dormelio.engine.command.PromptToSaveFileCommand;
import com.dormelio.engine.command.ProtectWhiteboardCommand;
import com.dormelio.engine.command.PublishPollStatisticsToWhiteboardCommand;
import com.dormelio.engine.command.PublishWebTourURLToChatCommand;
import com.dormelio.engine.command.PushURLCommand;
import com.dormelio.engine.command.ResumeSharingCommand;
import com.dormelio.engine.command.ResumeTimerCommand;
import com.dormelio.engine.command.ReturnAllToMainRoomCommand;
import com.dormelio.engine.command.ReturnAllToPreviousRoomsCommand;
import com.dormelio.engine.command.SendChatMessageCommand;
import com.dormelio.engine.command.SetMaximumCamerasCommand;
import com.dormelio.engine.command.SetMaximumTalkersCommand;
import com.dormelio.engine.command.SetPollTypeCommand;
import com.dormelio.engine.command.SetViewableProfilesCommand;
import com.dormelio.engine.command.ShareApplicationCommand;
import com.dormelio.engine.command.ShareScreenCommand;
import com.dormelio.engine.command.ShareScreenRegionCommand;
import com.dormelio.engine.command.ShowPollResponsesCommand;
import com.dormelio.engine.command.StartQuizCommand;
import com.dormelio.engine.command.StartRecordingCommand;
import com.dormelio.engine.command.StartTimerCommand;
import com.dormelio.engine.command.StartWebTourCommand;
import com.dormelio.engine.command.StopAudioCommand;
import com.dormelio.engine.command.StopMultimediaCommand;
import com.dormelio.engine.command.StopPresentingCommand;
import com.dormelio.engine.command.StopQuizCommand;
import com.dormelio.engine.command.StopSharingCommand;
import com.dormelio.engine.command.StopTimerCommand;
import com.dormelio.engine.command.StopVideoCommand;
import com.dormelio.engine.command.StopWebTourCommand;
import com.dormelio.engine.command.TransmitAudioCommand;
import com.dormelio.engine.command.TransmitVideoCommand;
import com.dormelio.engine.command.UnlockPollResponsesCommand;
import com.dormelio.engine.command.UnprotectWhiteboardCommand;
import com.dormelio.engine.model.ChatRecipient;
import com.dormelio.engine.model.PresentableContent;
import com.dormelio.engine.model.ShareableApplication;
import com.dormelio.groupware.agenda.Agenda;
import com.dormelio.groupware.agenda.AgendaAction;
import com.dormelio.groupware.agenda.AgendaExecutable;
import com.dormelio.groupware.agenda.AgendaFile;
import com.dormelio.groupware.agenda.AgendaNode;
import com.dormelio.groupware.agenda.module.action.ActionDependency;
import com.dormelio.groupware.agenda.module.action.ActionGroup;
import com.dormelio.groupware.agenda.module.action.ActionInfo;
import com.dormelio.groupware.agenda.module.action.ActionParameter;
import com.dormelio.groupware.agenda.module.action.ActionParameterValue;
import com.dormelio.gui.component.EasyDialog;
import com.dormelio.gui.component.MultilineLabel;
import com.dormelio.gui.swing.CFileChooser;
import com.dormelio.gui.swing.CList;
import com.dormelio.platform.Platform;
import com.dormelio.util.I18n;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class partially defines the agenda model by populating structures that
 * supply information about the various action types (commands).
 *
 */
class Actions
{

	/**
	 * All of the groups, sorted by their display name.
	 */
	private static TreeSet groups = new TreeSet(new GroupComparator());

	/**
	 * All of the actions, keyed by the name of the command.
	 */
	private static HashMap actions = new HashMap();

	/**
	 * All of the load actions sorted by their display name.
	 */
	private static TreeSet loadActions = new TreeSet(new ActionComparator());

	/**
	 * This block must stay below the three collection fields. Static initializers run in source
	 * order, so init() can only fill groups, actions and loadActions after their initializers have
	 * created them. Moved above them, registerGroup and registerAction would find null fields.
	 */
	static
	{
		init();
	}

	private Actions()
	{
	}

	private static void init()
	{
		// Strings and icons are looked up relative to this class. Every group name, action name,
		// label and tip below comes from these resources.
		I18n i18n = I18n.create(Actions.class);
		Icon appSharingIcon = i18n.getIcon("Actions.appSharingActionIcon");
		// Each group's icon is also passed to every action registered in that group. The recorder
		// group is the exception, where start and pause have icons of their own.
		ActionGroup grp = registerGroup(
			i18n.getString(StringsProperties.ACTIONS_APPSHARINGGROUPNAME),
			appSharingIcon);
		ActionInfo act;
		ActionParameter param;

		// Each action is registered into the current group, so an action's group is decided by
		// which registerGroup call precedes it here.
		act = registerAction(grp, ShareApplicationCommand.class, appSharingIcon,
			i18n.getString(StringsProperties.ACTIONS_SHAREAPPLICATIONNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_SHAREAPPLICATIONDEFAULTDESCRIPTION));
		param = new ActionParameter("application",
			i18n.getString(StringsProperties.ACTIONS_SHAREAPPLICATIONAPPLICATIONLABEL),
			5,
			i18n.getString(StringsProperties.ACTIONS_SHAREAPPLICATIONAPPLICATIONTIP));
		param.setRequired(true);
		// A required parameter can carry a suggestion shown when it has a problem. The first
		// argument selects the kind of problem.
		param.setProblemSuggestion(14,
			i18n.getString(StringsProperties.ACTIONS_SHAREAPPLICATIONAPPLICATIONSUGGESTION));
		act.addParameter(param);
		param = new ActionParameter("includeScreenMenuBar",
			i18n.getString(StringsProperties.ACTIONS_SHAREAPPLICATIONINCLUDEMENUBARBOX),
			1,
			i18n.getString(StringsProperties.ACTIONS_SHAREAPPLICATIONINCLUDEMENUBARTIP));
		param.setDefaultValue(Boolean.FALSE.toString());
		act.addParameter(param);
		param = new ActionParameter("presenting",
			i18n.getString(StringsProperties.ACTIONS_SHAREAPPLICATIONPRESENTINGBOX),
			1,
			i18n.getString(StringsProperties.ACTIONS_SHAREAPPLICATIONPRESENTINGTIP));
		param.setDefaultValue(Boolean.FALSE.toString());
		act.addParameter(param);
		// Each of the three share actions lists StopSharing with kind 3, and all three share
		// actions, itself included, with kind 4. The same four entries are repeated for the screen
		// and region actions, so a new sharing mode needs them added to all three.
		act.addDependency(new ActionDependency(3,
			StopSharingCommand.class));
		act.addDependency(
			new ActionDependency(4, ShareApplicationCommand.class));
		act.addDependency(
			new ActionDependency(4, ShareScreenCommand.class));
		act.addDependency(
			new ActionDependency(4, ShareScreenRegionCommand.class));

		act = registerAction(grp, ShareScreenCommand.class, appSharingIcon,
			i18n.getString(StringsProperties.ACTIONS_SHARESCREENNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_SHARESCREENDEFAULTDESCRIPTION));
		param = new ActionParameter("presenting",
			i18n.getString(StringsProperties.ACTIONS_SHARESCREENPRESENTINGBOX),
			1,
			i18n.getString(StringsProperties.ACTIONS_SHARESCREENPRESENTINGTIP));
		param.setDefaultValue(Boolean.FALSE.toString());
		act.addParameter(param);
		act.addDependency(new ActionDependency(3,
			StopSharingCommand.class));
		act.addDependency(
			new ActionDependency(4, ShareApplicationCommand.class));
		act.addDependency(
			new ActionDependency(4, ShareScreenCommand.class));
		act.addDependency(
			new ActionDependency(4, ShareScreenRegionCommand.class));

		act = registerAction(grp, ShareScreenRegionCommand.class, appSharingIcon,
			i18n.getString(StringsProperties.ACTIONS_SHARESCREENREGIONNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_SHARESCREENREGIONDEFAULTDESCRIPTION));
		param = new ActionParameter("region",
			i18n.getString(StringsProperties.ACTIONS_SHARESCREENREGIONREGIONLABEL),
			7,
			i18n.getString(StringsProperties.ACTIONS_SHARESCREENREGIONREGIONTIP));
		param.setRequired(true);
		param.setProblemSuggestion(14,
			i18n.getString(StringsProperties.ACTIONS_SHARESCREENREGIONREGIONSUGGESTION));
		act.addParameter(param);
		param = new ActionParameter("presenting",
			i18n.getString(StringsProperties.ACTIONS_SHARESCREENREGIONPRESENTINGBOX),
			1,
			i18n.getString(StringsProperties.ACTIONS_SHARESCREENREGIONPRESENTINGTIP));
		param.setDefaultValue(Boolean.FALSE.toString());
		act.addParameter(param);
		act.addDependency(new ActionDependency(3,
			StopSharingCommand.class));
		act.addDependency(
			new ActionDependency(4, ShareApplicationCommand.class));
		act.addDependency(
			new ActionDependency(4, ShareScreenCommand.class));
		act.addDependency(
			new ActionDependency(4, ShareScreenRegionCommand.class));

		act = registerAction(grp, PauseSharingCommand.class, appSharingIcon,
			i18n.getString(StringsProperties.ACTIONS_PAUSESHARINGNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_PAUSESHARINGDEFAULTDESCRIPTION));
		// Pause and resume both list the three share actions with kind 1 and StopSharing with kind
		// 2. Each lists the other with kind 3 and itself with kind 4.
		act.addDependency(
			new ActionDependency(1, ShareApplicationCommand.class));
		act.addDependency(
			new ActionDependency(1, ShareScreenCommand.class));
		act.addDependency(new ActionDependency(1,
			ShareScreenRegionCommand.class));
		act.addDependency(
			new ActionDependency(2, StopSharingCommand.class));
		act.addDependency(
			new ActionDependency(3, ResumeSharingCommand.class));
		act.addDependency(
			new ActionDependency(4, PauseSharingCommand.class));

		act = registerAction(grp, ResumeSharingCommand.class, appSharingIcon,
			i18n.getString(StringsProperties.ACTIONS_RESUMESHARINGNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_RESUMESHARINGDEFAULTDESCRIPTION));
		act.addDependency(
			new ActionDependency(1, ShareApplicationCommand.class));
		act.addDependency(
			new ActionDependency(1, ShareScreenCommand.class));
		act.addDependency(new ActionDependency(1,
			ShareScreenRegionCommand.class));
		act.addDependency(
			new ActionDependency(2, StopSharingCommand.class));
		act.addDependency(
			new ActionDependency(3, PauseSharingCommand.class));
		act.addDependency(
			new ActionDependency(4, ResumeSharingCommand.class));
		// The second action of each opposing pair starts disabled: resume, stop, show, unlock,
		// pause recording, disconnect and unprotect. The same applies to actions that only make
		// sense after another, such as prompting to save a file.
		act.setDefaultEnabled(false);

		act = registerAction(grp, StopSharingCommand.class, appSharingIcon,
			i18n.getString(StringsProperties.ACTIONS_STOPSHARINGNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_STOPSHARINGDEFAULTDESCRIPTION));
		act.addDependency(
			new ActionDependency(3, ShareApplicationCommand.class));
		act.addDependency(
			new ActionDependency(3, ShareScreenCommand.class));
		act.addDependency(
			new ActionDependency(3, ShareScreenRegionCommand.class));
		act.addDependency(
			new ActionDependency(4, StopSharingCommand.class));
		act.setDefaultEnabled(false);

		Icon audioIcon = i18n.getIcon("Actions.audioActionIcon");
		grp = registerGroup(i18n.getString(StringsProperties.ACTIONS_AUDIOGROUPNAME), audioIcon);

		act = registerAction(grp, TransmitAudioCommand.class, audioIcon,
			i18n.getString(StringsProperties.ACTIONS_TRANSMITAUDIONAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_TRANSMITAUDIODEFAULTDESCRIPTION));
		// Each start/stop pair lists its opposite with kind 3 and itself with kind 4. The same
		// pattern is used for audio, multimedia, polling, presentation, quiz, recording,
		// teleconference, timer, video, web tour and whiteboard protection.
		act.addDependency(
			new ActionDependency(3, StopAudioCommand.class));
		act.addDependency(
			new ActionDependency(4, TransmitAudioCommand.class));

		act = registerAction(grp, StopAudioCommand.class, audioIcon,
			i18n.getString(StringsProperties.ACTIONS_STOPAUDIONAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_STOPAUDIODEFAULTDESCRIPTION));
		act.addDependency(
			new ActionDependency(3, TransmitAudioCommand.class));
		act.addDependency(
			new ActionDependency(4, StopAudioCommand.class));
		act.setDefaultEnabled(false);

		act = registerAction(grp, SetMaximumTalkersCommand.class, audioIcon,
			i18n.getString(StringsProperties.ACTIONS_SETMAXIMUMTALKERSNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_SETMAXIMUMTALKERSDEFAULTDESCRIPTION));
		param = new ActionParameter("talkerCount",
			i18n.getString(StringsProperties.ACTIONS_SETMAXIMUMTALKERSCOUNTLABEL),
			2,
			i18n.getString(StringsProperties.ACTIONS_SETMAXIMUMTALKERSCOUNTTIP));
		param.setRequired(true);
		// The talker count is limited to 1 to 6 and defaults to 1. Defaults are always given as
		// strings, so numbers and booleans are written in their text form.
		param.setMinimumValue(1);
		param.setMaximumValue(6);
		param.setDefaultValue("1");
		act.addParameter(param);

		Icon breakoutIcon = i18n.getIcon("Actions.breakoutRoomActionIcon");
		grp = registerGroup(i18n.getString(StringsProperties.ACTIONS_BREAKOUTGROUPNAME),
			breakoutIcon);

		act = registerAction(grp, CreateRoomCommand.class, breakoutIcon,
			i18n.getString(StringsProperties.ACTIONS_CREATEROOMNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_CREATEROOMDEFAULTDESCRIPTION));
		act.setTokenDescription(
			i18n.getString(StringsProperties.ACTIONS_CREATEROOMTOKENDESCRIPTION));
		param = new ActionParameter("roomName",
			i18n.getString(StringsProperties.ACTIONS_CREATEROOMNAMELABEL), 3,
			i18n.getString(StringsProperties.ACTIONS_CREATEROOMNAMETIP));
		param.setRequired(true);
		act.addParameter(param);

		act = registerAction(grp, CreateRoomsAndDistributeCommand.class, breakoutIcon,
			i18n.getString(StringsProperties.ACTIONS_CREATEROOMSANDDISTRIBUTENAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_CREATEROOMSANDDISTRIBUTEDEFAULTDESCRIPTION));
		param = new ActionParameter("roomCount",
			i18n.getString(StringsProperties.ACTIONS_CREATEROOMSANDDISTRIBUTEROOMCOUNTLABEL),
			2,
			i18n.getString(StringsProperties.ACTIONS_CREATEROOMSANDDISTRIBUTEROOMCOUNTTIP));
		param.setRequired(true);
		// Room count ranges from 2 to 1000 and defaults to 4. setupCreateRoomsAndDistribute passes
		// the stored value on without checking these bounds.
		param.setMinimumValue(2);
		param.setMaximumValue(1000);
		param.setDefaultValue("4");
		act.addParameter(param);
		param = new ActionParameter("baseRoomName",
			i18n.getString(StringsProperties.ACTIONS_CREATEROOMSANDDISTRIBUTEBASEROOMNAMELABEL),
			3,
			i18n.getString(StringsProperties.ACTIONS_CREATEROOMSANDDISTRIBUTEBASEROOMNAMETIP));
		param.setRequired(true);
		param.setDefaultValue(
			i18n.getString(StringsProperties.ACTIONS_CREATEROOMSANDDISTRIBUTEDEFAULTBASEROOMNAME));
		act.addParameter(param);
		param = new ActionParameter("includeModerators",
			i18n.getString(StringsProperties.ACTIONS_CREATEROOMSANDDISTRIBUTEINCLUDEMODERATORSBOX),
			1,
			i18n.getString(StringsProperties.ACTIONS_CREATEROOMSANDDISTRIBUTEINCLUDEMODERATORSTIP));
		param.setDefaultValue(Boolean.FALSE.toString());
		act.addParameter(param);

		act = registerAction(grp, CreateRoomsAndSplitCommand.class, breakoutIcon,
			i18n.getString(StringsProperties.ACTIONS_CREATEROOMSANDSPLITNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_CREATEROOMSANDSPLITDEFAULTDESCRIPTION));
		param = new ActionParameter("groupSize",
			i18n.getString(StringsProperties.ACTIONS_CREATEROOMSANDSPLITGROUPSIZELABEL),
			2,
			i18n.getString(StringsProperties.ACTIONS_CREATEROOMSANDSPLITGROUPSIZETIP));
		param.setRequired(true);
		// Group size has the same 2 to 1000 range and default of 4 as the room count above.
		param.setMinimumValue(2);
		param.setMaximumValue(1000);
		param.setDefaultValue("4");
		act.addParameter(param);
		param = new ActionParameter("baseRoomName",
			i18n.getString(StringsProperties.ACTIONS_CREATEROOMSANDSPLITBASEROOMNAMELABEL),
			3,
			i18n.getString(StringsProperties.ACTIONS_CREATEROOMSANDSPLITBASEROOMNAMETIP));
		param.setRequired(true);
		param.setDefaultValue(
			i18n.getString(StringsProperties.ACTIONS_CREATEROOMSANDSPLITDEFAULTBASEROOMNAME));
		act.addParameter(param);
		param = new ActionParameter("includeModerators",
			i18n.getString(StringsProperties.ACTIONS_CREATEROOMSANDSPLITINCLUDEMODERATORSBOX),
			1,
			i18n.getString(StringsProperties.ACTIONS_CREATEROOMSANDSPLITINCLUDEMODERATORSTIP));
		param.setDefaultValue(Boolean.FALSE.toString());
		act.addParameter(param);

		act = registerAction(grp, ReturnAllToMainRoomCommand.class, breakoutIcon,
			i18n.getString(StringsProperties.ACTIONS_RETURNALLPARTICIPANTSTOMAINROOMNAME));
		act.setDefaultDescription(i18n.getString(
			StringsProperties.ACTIONS_RETURNALLPARTICIPANTSTOMAINROOMDEFAULTDESCRIPTION));

		act = registerAction(grp, ReturnAllToPreviousRoomsCommand.class, breakoutIcon,
			i18n.getString(StringsProperties.ACTIONS_RETURNALLPARTICIPANTSTOPREVIOUSROOMSNAME));
		act.setDefaultDescription(i18n.getString(
			StringsProperties.ACTIONS_RETURNALLPARTICIPANTSTOPREVIOUSROOMDEFAULTDESCRIPTION));
		param = new ActionParameter("includeModerators",
			i18n.getString(
				StringsProperties.ACTIONS_RETURNALLPARTICIPANTSTOPREVIOUSROOMSINCLUDEMODERATORSBOX),
			1,
			i18n.getString(
				StringsProperties.ACTIONS_RETURNALLPARTICIPANTSTOPREVIOUSROOMSINCLUDEMODERATORSTIP));
		param.setDefaultValue(Boolean.FALSE.toString());
		act.addParameter(param);

		act = registerAction(grp, CloseRoomCommand.class, breakoutIcon,
			i18n.getString(StringsProperties.ACTIONS_CLOSEROOMNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_CLOSEROOMDEFAULTDESCRIPTION));
		param = new ActionParameter("roomName",
			i18n.getString(StringsProperties.ACTIONS_CLOSEROOMNAMELABEL), 3,
			i18n.getString(StringsProperties.ACTIONS_CLOSEROOMNAMETIP));
		param.setRequired(true);
		// Unlike CreateRoom, closing a room has a default room name taken from the resources.
		param.setDefaultValue(
			i18n.getString(StringsProperties.ACTIONS_CLOSEROOMDEFAULTROOMNAME));
		act.addParameter(param);

		act = registerAction(grp, CloseAllRoomsCommand.class, breakoutIcon,
			i18n.getString(StringsProperties.ACTIONS_CLOSEALLROOMSNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_CLOSEALLROOMSDEFAULTDESCRIPTION));

		Icon chatIcon = i18n.getIcon("Actions.chatActionIcon");
		grp = registerGroup(i18n.getString(StringsProperties.ACTIONS_CHATGROUPNAME), chatIcon);

		act = registerAction(grp, SendChatMessageCommand.class, chatIcon,
			i18n.getString(StringsProperties.ACTIONS_SENDCHATMESSAGENAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_SENDCHATMESSAGEDEFAULTDESCRIPTION));
		param = new ActionParameter("message",
			i18n.getString(StringsProperties.ACTIONS_SENDCHATMESSAGETEXTLABEL),
			3,
			i18n.getString(StringsProperties.ACTIONS_SENDCHATMESSAGETEXTTIP));
		param.setRequired(true);
		act.addParameter(param);
		param = new ActionParameter("recipients",
			i18n.getString(StringsProperties.ACTIONS_SENDCHATMESSAGERECIPIENTSLABEL),
			14,
			i18n.getString(StringsProperties.ACTIONS_SENDCHATMESSAGERECIPIENTSTIP));
		// These values are matched at run time against the names of the command's available
		// recipients, ignoring case. A stored value with no matching recipient makes the user
		// choose one before the message is sent.
		param.addPossibleValue(new ActionParameterValue("all_rooms",
			i18n.getString(StringsProperties.ACTIONS_SENDCHATMESSAGEALLROOMS)));
		param.addPossibleValue(new ActionParameterValue("this_room",
			i18n.getString(StringsProperties.ACTIONS_SENDCHATMESSAGETHISROOM)));
		param.addPossibleValue(new ActionParameterValue("moderators",
			i18n.getString(StringsProperties.ACTIONS_SENDCHATMESSAGEMODERATORS)));
		param.setRequired(true);
		param.setDefaultValue("this_room");
		act.addParameter(param);
		param = new ActionParameter("announcing",
			i18n.getString(StringsProperties.ACTIONS_SENDCHATMESSAGEANNOUNCINGBOX),
			1,
			i18n.getString(StringsProperties.ACTIONS_SENDCHATMESSAGEANNOUNCINGTIP));
		param.setDefaultValue(Boolean.FALSE.toString());
		act.addParameter(param);

		Icon transferIcon = i18n.getIcon("Actions.fileTransferActionIcon");
		grp = registerGroup(i18n.getString(StringsProperties.ACTIONS_FILETRANSFERGROUPNAME),
			transferIcon);

		act = registerAction(grp, LoadFileCommand.class, transferIcon,
			i18n.getString(StringsProperties.ACTIONS_LOADFILENAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_LOADFILEDEFAULTDESCRIPTION));
		act.setTokenDescription(
			i18n.getString(StringsProperties.ACTIONS_LOADFILETOKENDESCRIPTION));
		// "*" marks the action as accepting any extension. getBestLoadAction treats such an action
		// only as the fallback when no action lists the extension itself.
		act.addExtension("*");
		param = new ActionParameter("file",
			i18n.getString(StringsProperties.ACTIONS_LOADFILEFILELABEL), 6,
			i18n.getString(StringsProperties.ACTIONS_LOADFILEFILETIP));
		param.setRequired(true);
		act.addParameter(param);
		param = new ActionParameter("promptParticipants",
			i18n.getString(StringsProperties.ACTIONS_LOADFILEPROMPTPARTICIPANTSBOX),
			1,
			i18n.getString(StringsProperties.ACTIONS_LOADFILEPROMPTPARTICIPANTSTIP));
		param.setDefaultValue(Boolean.TRUE.toString());
		act.addParameter(param);

		act = registerAction(grp, PromptToSaveFileCommand.class, transferIcon,
			i18n.getString(StringsProperties.ACTIONS_PROMPTTOSAVEFILENAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_PROMPTTOSAVEFILEDEFAULTDESCRIPTION));
		act.setTokenDescription(
			i18n.getString(StringsProperties.ACTIONS_PROMPTTOSAVEFILETOKENDESCRIPTION));
		// This is another "*" action, so it can also be the fallback in getBestLoadAction when it
		// is a load action sorting before LoadFile.
		act.addExtension("*");
		param = new ActionParameter("fileName",
			i18n.getString(StringsProperties.ACTIONS_PROMPTTOSAVEFILENAMELABEL),
			11,
			i18n.getString(StringsProperties.ACTIONS_PROMPTTOSAVEFILENAMETIP));
		param.setRequired(true);
		act.addParameter(param);
		// Links this action's "fileName" parameter to the "file" parameter of a LoadFile action.
		act.addDependency(new ActionDependency(3,
			LoadFileCommand.class, "fileName", "file"));
		act.setDefaultEnabled(false);

		Icon multimediaIcon = i18n.getIcon("Actions.multimediaActionIcon");
		grp = registerGroup(i18n.getString(StringsProperties.ACTIONS_MULTIMEDIAGROUPNAME),
			multimediaIcon);

		act = registerAction(grp, LoadMultimediaCommand.class, multimediaIcon,
			i18n.getString(StringsProperties.ACTIONS_LOADMULTIMEDIANAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_LOADMULTIMEDIADEFAULTDESCRIPTION));
		act.setTokenDescription(
			i18n.getString(StringsProperties.ACTIONS_LOADMULTIMEDIATOKENDESCRIPTION));
		// The same ten extensions are listed again for PlayMultimedia, and the two lists need to
		// stay equal.
		act.addExtension("swf");
		act.addExtension("mpg");
		act.addExtension("mpe");
		act.addExtension("mpeg");
		act.addExtension("qt");
		act.addExtension("mov");
		act.addExtension("m4v");
		act.addExtension("mp4");
		act.addExtension("wmv");
		act.addExtension("mp3");
		param = new ActionParameter("file",
			i18n.getString(StringsProperties.ACTIONS_LOADMULTIMEDIAFILELABEL), 6,
			i18n.getString(StringsProperties.ACTIONS_LOADMULTIMEDIAFILETIP));
		param.setRequired(true);
		act.addParameter(param);

		act = registerAction(grp, PlayMultimediaCommand.class, multimediaIcon,
			i18n.getString(StringsProperties.ACTIONS_PLAYMULTIMEDIANAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_PLAYMULTIMEDIADEFAULTDESCRIPTION));
		act.setTokenDescription(
			i18n.getString(StringsProperties.ACTIONS_PLAYMULTIMEDIATOKENDESCRIPTION));
		act.addExtension("swf");
		act.addExtension("mpg");
		act.addExtension("mpe");
		act.addExtension("mpeg");
		act.addExtension("qt");
		act.addExtension("mov");
		act.addExtension("m4v");
		act.addExtension("mp4");
		act.addExtension("wmv");
		act.addExtension("mp3");
		param = new ActionParameter("fileName",
			i18n.getString(StringsProperties.ACTIONS_PLAYMULTIMEDIAFILENAMELABEL),
			11,
			i18n.getString(StringsProperties.ACTIONS_PLAYMULTIMEDIAFILENAMETIP));
		param.setRequired(true);
		act.addParameter(param);
		// Links the play action's "fileName" to the "file" parameter of a LoadMultimedia action.
		act.addDependency(new ActionDependency(1,
			LoadMultimediaCommand.class, "fileName", "file"));
		act.addDependency(
			new ActionDependency(3, StopMultimediaCommand.class));
		act
			.addDependency(new ActionDependency(4, PlayMultimediaCommand.class));

		act = registerAction(grp, StopMultimediaCommand.class, multimediaIcon,
			i18n.getString(StringsProperties.ACTIONS_STOPMULTIMEDIANAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_STOPMULTIMEDIADEFAULTDESCRIPTION));
		act
			.addDependency(new ActionDependency(3, PlayMultimediaCommand.class));
		act.addDependency(
			new ActionDependency(4, StopMultimediaCommand.class));
		act.setDefaultEnabled(false);

		Icon pollingIcon = i18n.getIcon("Actions.pollingActionIcon");
		grp = registerGroup(i18n.getString(StringsProperties.ACTIONS_POLLINGGROUPNAME), pollingIcon);

		act = registerAction(grp, SetPollTypeCommand.class, pollingIcon,
			i18n.getString(StringsProperties.ACTIONS_SETPOLLTYPENAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_SETPOLLTYPEDEFAULTDESCRIPTION));
		param = new ActionParameter("type",
			i18n.getString(StringsProperties.ACTIONS_SETPOLLTYPEPOLLTYPELABEL), 8,
			i18n.getString(StringsProperties.ACTIONS_SETPOLLTYPEPOLLTYPETIP));
		// The stored values are matched against the command's available poll types, ignoring case.
		// A value the command does not offer makes the user pick one at run time.
		param.addPossibleValue(new ActionParameterValue("none",
			i18n.getString(StringsProperties.ACTIONS_SETPOLLTYPEOPTIONNONE)));
		param.addPossibleValue(new ActionParameterValue("yes_no",
			i18n.getString(StringsProperties.ACTIONS_SETPOLLTYPEOPTIONYESNO)));
		param.addPossibleValue(new ActionParameterValue("a_to_c",
			i18n.getString(StringsProperties.ACTIONS_SETPOLLTYPEOPTIONATOC)));
		param.addPossibleValue(new ActionParameterValue("a_to_d",
			i18n.getString(StringsProperties.ACTIONS_SETPOLLTYPEOPTIONATOD)));
		param.addPossibleValue(new ActionParameterValue("a_to_e",
			i18n.getString(StringsProperties.ACTIONS_SETPOLLTYPEOPTIONATOE)));
		param.addPossibleValue(new ActionParameterValue("pacing",
			i18n.getString(StringsProperties.ACTIONS_SETPOLLTYPEOPTIONPACE)));
		param.setRequired(true);
		param.setDefaultValue("yes_no");
		act.addParameter(param);

		act = registerAction(grp, HidePollResponsesCommand.class, pollingIcon,
			i18n.getString(StringsProperties.ACTIONS_HIDEPOLLRESPONSESNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_HIDEPOLLRESPONSESDEFAULTDESCRIPTION));
		act.addDependency(
			new ActionDependency(3, ShowPollResponsesCommand.class));
		act.addDependency(
			new ActionDependency(4, HidePollResponsesCommand.class));

		act = registerAction(grp, ShowPollResponsesCommand.class, pollingIcon,
			i18n.getString(StringsProperties.ACTIONS_SHOWPOLLRESPONSESNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_SHOWPOLLRESPONSESDEFAULTDESCRIPTION));
		act.addDependency(
			new ActionDependency(3, HidePollResponsesCommand.class));
		act.addDependency(
			new ActionDependency(4, ShowPollResponsesCommand.class));
		act.setDefaultEnabled(false);

		act = registerAction(grp, LockPollResponsesCommand.class, pollingIcon,
			i18n.getString(StringsProperties.ACTIONS_LOCKPOLLRESPONSESNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_LOCKPOLLRESPONSESDEFAULTDESCRIPTION));
		act.addDependency(
			new ActionDependency(3, UnlockPollResponsesCommand.class));
		act.addDependency(
			new ActionDependency(4, LockPollResponsesCommand.class));

		act = registerAction(grp, UnlockPollResponsesCommand.class, pollingIcon,
			i18n.getString(StringsProperties.ACTIONS_UNLOCKPOLLRESPONSESNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_UNLOCKPOLLRESPONSESDEFAULTDESCRIPTION));
		act.addDependency(
			new ActionDependency(3, LockPollResponsesCommand.class));
		act.addDependency(
			new ActionDependency(4, UnlockPollResponsesCommand.class));
		act.setDefaultEnabled(false);

		act = registerAction(grp, PublishPollStatisticsToWhiteboardCommand.class, pollingIcon,
			i18n.getString(StringsProperties.ACTIONS_PUBLISHPOLLSTATISTICSTOWHITEBOARDNAME));
		act.setDefaultDescription(i18n.getString(
			StringsProperties.ACTIONS_PUBLISHPOLLSTATISTICSTOWHITEBOARDDEFAULTDESCRIPTION));

		Icon presentationIcon = i18n.getIcon("Actions.presentationActionIcon");
		grp = registerGroup(i18n.getString(StringsProperties.ACTIONS_PRESENTATIONGROUPNAME),
			presentationIcon);

		act = registerAction(grp, PresentCommand.class, presentationIcon,
			i18n.getString(StringsProperties.ACTIONS_PRESENTNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_PRESENTDEFAULTDESCRIPTION));
		param = new ActionParameter("content",
			i18n.getString(StringsProperties.ACTIONS_PRESENTCONTENTLABEL),
			8,
			i18n.getString(StringsProperties.ACTIONS_PRESENTCONTENTTIP));
		// These values are compared with each PresentableContent's name, not its display name, in
		// setupPresent.
		param.addPossibleValue(new ActionParameterValue("ApplicationSharing",
			i18n.getString(StringsProperties.ACTIONS_PRESENTOPTIONAPPLICATIONSHARING)));
		param.addPossibleValue(new ActionParameterValue("Whiteboard",
			i18n.getString(StringsProperties.ACTIONS_PRESENTOPTIONWHITEBOARD)));
		param.setRequired(true);
		param.setDefaultValue("Whiteboard");
		act.addParameter(param);
		param = new ActionParameter("presentLocally",
			i18n.getString(StringsProperties.ACTIONS_PRESENTLOCALLYBOX), 1,
			i18n.getString(StringsProperties.ACTIONS_PRESENTLOCALLYTIP));
		param.setDefaultValue(Boolean.FALSE.toString());
		act.addParameter(param);
		act.addDependency(
			new ActionDependency(3, StopPresentingCommand.class));
		act.addDependency(new ActionDependency(4, PresentCommand.class));

		act = registerAction(grp, StopPresentingCommand.class, presentationIcon,
			i18n.getString(StringsProperties.ACTIONS_STOPPRESENTINGNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_STOPPRESENTINGDEFAULTDESCRIPTION));
		act.addDependency(new ActionDependency(3, PresentCommand.class));
		act.addDependency(
			new ActionDependency(4, StopPresentingCommand.class));
		act.setDefaultEnabled(false);

		Icon profileIcon = i18n.getIcon("Actions.profileActionIcon");
		grp = registerGroup(i18n.getString(StringsProperties.ACTIONS_PROFILEGROUPNAME), profileIcon);

		act = registerAction(grp, SetViewableProfilesCommand.class, profileIcon,
			i18n.getString(StringsProperties.ACTIONS_SETVIEWABLEPROFILESNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_SETVIEWABLEPROFILESDEFAULTDESCRIPTION));
		param = new ActionParameter("mode",
			i18n.getString(StringsProperties.ACTIONS_SETVIEWABLEPROFILESMODELABEL),
			8,
			i18n.getString(StringsProperties.ACTIONS_SETVIEWABLEPROFILESMODETIP));
		// The stored values are matched against the command's available modes, ignoring case.
		param.addPossibleValue(new ActionParameterValue("none",
			i18n.getString(StringsProperties.ACTIONS_SETVIEWABLEPROFILESMODENONE)));
		param.addPossibleValue(new ActionParameterValue("moderators",
			i18n.getString(StringsProperties.ACTIONS_SETVIEWABLEPROFILESMODEMODERATORS)));
		param.addPossibleValue(new ActionParameterValue("all",
			i18n.getString(StringsProperties.ACTIONS_SETVIEWABLEPROFILESMODEALL)));
		param.setRequired(true);
		param.setDefaultValue("moderators");
		act.addParameter(param);

		Icon quizIcon = i18n.getIcon("Actions.quizActionIcon");
		grp = registerGroup(i18n.getString(StringsProperties.ACTIONS_QUIZGROUPNAME), quizIcon);

		act = registerAction(grp, LoadQuizCommand.class, quizIcon,
			i18n.getString(StringsProperties.ACTIONS_LOADQUIZNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_LOADQUIZDEFAULTDESCRIPTION));
		act.setTokenDescription(
			i18n.getString(StringsProperties.ACTIONS_LOADQUIZTOKENDESCRIPTION));
		act.addExtension("vcq");
		param = new ActionParameter("file",
			i18n.getString(StringsProperties.ACTIONS_LOADQUIZFILELABEL), 6,
			i18n.getString(StringsProperties.ACTIONS_LOADQUIZFILETIP));
		param.setRequired(true);
		act.addParameter(param);

		act = registerAction(grp, StartQuizCommand.class, quizIcon,
			i18n.getString(StringsProperties.ACTIONS_STARTQUIZNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_STARTQUIZDEFAULTDESCRIPTION));
		act.setTokenDescription(
			i18n.getString(StringsProperties.ACTIONS_STARTQUIZTOKENDESCRIPTION));
		act.addExtension("vcq");
		param = new ActionParameter("quizName",
			i18n.getString(StringsProperties.ACTIONS_STARTQUIZNAMELABEL), 12,
			i18n.getString(StringsProperties.ACTIONS_STARTQUIZNAMETIP));
		param.setRequired(true);
		act.addParameter(param);
		param = new ActionParameter("timeLimit",
			i18n.getString(StringsProperties.ACTIONS_STARTQUIZTIMELIMITLABEL),
			10,
			i18n.getString(StringsProperties.ACTIONS_STARTQUIZTIMELIMITTIP));
		param.setMinimumValue(0);
		// The upper bound evaluates to 36000. With the minimum of 0, the range is 0 to 36000, and
		// the default is 0.
		param.setMaximumValue(3600 * 10);
		param.setDefaultValue("0");
		act.addParameter(param);
		// Links the quiz name to the "file" parameter of a LoadQuiz action.
		act.addDependency(new ActionDependency(1,
			LoadQuizCommand.class, "quizName", "file"));
		act.addDependency(new ActionDependency(3, StopQuizCommand.class));
		act.addDependency(new ActionDependency(4, StartQuizCommand.class));

		act = registerAction(grp, StopQuizCommand.class, quizIcon,
			i18n.getString(StringsProperties.ACTIONS_STOPQUIZNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_STOPQUIZDEFAULTDESCRIPTION));
		act.addDependency(new ActionDependency(3, StartQuizCommand.class));
		act.addDependency(new ActionDependency(4, StopQuizCommand.class));
		act.setDefaultEnabled(false);

		Icon recorderActionIcon = i18n.getIcon("Actions.recorderActionIcon");
		Icon recorderPauseIcon = i18n.getIcon("Actions.recorderActionPauseIcon");
		Icon recorderRecordIcon = i18n.getIcon("Actions.recorderActionRecordIcon");
		grp = registerGroup(i18n.getString(StringsProperties.ACTIONS_RECORDERGROUPNAME),
			recorderActionIcon);

		// The start and pause actions use their own icons; only the index-entry action uses the
		// group icon.
		act = registerAction(grp, StartRecordingCommand.class, recorderRecordIcon,
			i18n.getString(StringsProperties.ACTIONS_STARTRECORDINGNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_STARTRECORDINGDEFAULTDESCRIPTION));
		act.addDependency(
			new ActionDependency(3, PauseRecordingCommand.class));
		act.addDependency(
			new ActionDependency(4, StartRecordingCommand.class));

		act = registerAction(grp, PauseRecordingCommand.class, recorderPauseIcon,
			i18n.getString(StringsProperties.ACTIONS_PAUSERECORDINGNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_PAUSERECORDINGDEFAULTDESCRIPTION));
		act.addDependency(
			new ActionDependency(3, StartRecordingCommand.class));
		act.addDependency(
			new ActionDependency(4, PauseRecordingCommand.class));
		act.setDefaultEnabled(false);

		act = registerAction(grp, AddRecordingIndexEntryCommand.class, recorderActionIcon,
			i18n.getString(StringsProperties.ACTIONS_ADDRECORDINGINDEXENTRYNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_ADDRECORDINGINDEXENTRYDEFAULTDESCRIPTION));
		param = new ActionParameter("entryName",
			i18n.getString(StringsProperties.ACTIONS_ADDRECORDINGINDEXENTRYDESCRIPTIONLABEL),
			3,
			i18n.getString(StringsProperties.ACTIONS_ADDRECORDINGINDEXENTRYDESCRIPTIONTIP));
		param.setRequired(true);
		act.addParameter(param);
		act
			.addDependency(new ActionDependency(3, StartRecordingCommand.class));
		act
			.addDependency(new ActionDependency(4, PauseRecordingCommand.class));
		act.setDefaultEnabled(false);

		Icon telephonyIcon = i18n.getIcon("Actions.telephonyActionIcon");
		grp = registerGroup(i18n.getString(StringsProperties.ACTIONS_TELEPHONYGROUPNAME),
			telephonyIcon);

		act = registerAction(grp, ConfigureTeleconferenceCommand.class, telephonyIcon,
			i18n.getString(StringsProperties.ACTIONS_CONFIGURETELECONFERENCENAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_CONFIGURETELECONFERENCEDEFAULTDESCRIPTION));
		// None of the teleconference parameters is required or has a default.
		// setupConfigureTeleconference copies each one only when present.
		act.addParameter(new ActionParameter("participantNumber",
			i18n.getString(StringsProperties.ACTIONS_CONFIGURETELECONFERENCEPARTICIPANTTELEPHONELABEL),
			16,
			i18n.getString(StringsProperties.ACTIONS_CONFIGURETELECONFERENCEPARTICIPANTTELEPHONETIP)));
		act.addParameter(new ActionParameter("participantPIN",
			i18n.getString(StringsProperties.ACTIONS_CONFIGURETELECONFERENCEPARTICIPANTPINLABEL),
			18,
			i18n.getString(StringsProperties.ACTIONS_CONFIGURETELECONFERENCEPARTICIPANTPINTIP)));
		act.addParameter(new ActionParameter("moderatorNumber",
			i18n.getString(StringsProperties.ACTIONS_CONFIGURETELECONFERENCEMODERATORTELEPHONELABEL),
			16,
			i18n.getString(StringsProperties.ACTIONS_CONFIGURETELECONFERENCEMODERATORTELEPHONETIP)));
		act.addParameter(new ActionParameter("moderatorPIN",
			i18n.getString(StringsProperties.ACTIONS_CONFIGURETELECONFERENCEMODERATORPINLABEL),
			18,
			i18n.getString(StringsProperties.ACTIONS_CONFIGURETELECONFERENCEMODERATORPINTIP)));
		act.addParameter(new ActionParameter("sessionNumberOrSIP",
			i18n.getString(
				StringsProperties.ACTIONS_CONFIGURETELECONFERENCESESSIONTELEPHONESIPLABEL),
			17,
			i18n.getString(StringsProperties.ACTIONS_CONFIGURETELECONFERENCESESSIONTELEPHONESIPTIP)));
		act.addParameter(new ActionParameter("sessionPIN",
			i18n.getString(StringsProperties.ACTIONS_CONFIGURETELECONFERENCESESSIONPINLABEL),
			18,
			i18n.getString(StringsProperties.ACTIONS_CONFIGURETELECONFERENCESESSIONPINTIP)));

		act = registerAction(grp, ConnectTeleconferenceCommand.class, telephonyIcon,
			i18n.getString(StringsProperties.ACTIONS_CONNECTTELECONFERENCENAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_CONNECTTELECONFERENCEDEFAULTDESCRIPTION));
		act.addDependency(
			new ActionDependency(3, DisconnectTeleconferenceCommand.class));
		act.addDependency(
			new ActionDependency(4, ConnectTeleconferenceCommand.class));

		act = registerAction(grp, DisconnectTeleconferenceCommand.class, telephonyIcon,
			i18n.getString(StringsProperties.ACTIONS_DISCONNECTTELECONFERENCENAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_DISCONNECTTELECONFERENCEDEFAULTDESCRIPTION));
		act.addDependency(
			new ActionDependency(3, ConnectTeleconferenceCommand.class));
		act.addDependency(
			new ActionDependency(4, DisconnectTeleconferenceCommand.class));
		act.setDefaultEnabled(false);

		Icon timerIcon = i18n.getIcon("Actions.timerActionIcon");
		grp = registerGroup(i18n.getString(StringsProperties.ACTIONS_TIMERGROUPNAME), timerIcon);

		act = registerAction(grp, StartTimerCommand.class, timerIcon,
			i18n.getString(StringsProperties.ACTIONS_STARTTIMERNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_STARTTIMERDEFAULTDESCRIPTION));
		param = new ActionParameter("startingTime",
			i18n.getString(StringsProperties.ACTIONS_STARTTIMERSTARTTIMELABEL),
			9,
			i18n.getString(StringsProperties.ACTIONS_STARTTIMERSTARTTIMETIP));
		param.setRequired(true);
		param.setMinimumValue(0);
		// The upper bound evaluates to 359999, one below 360000. The range is 0 to 359999, with a
		// default of 300.
		param.setMaximumValue((3600 * 100) - 1);
		param.setDefaultValue("300");
		act.addParameter(param);
		param = new ActionParameter("notificationTypes",
			i18n.getString(StringsProperties.ACTIONS_STARTTIMERNOTIFICATIONTYPELABEL),
			8,
			i18n.getString(StringsProperties.ACTIONS_STARTTIMERNOTIFICATIONTYPETIP));
		// The empty value is the "none" choice. setupStartTimer finds no tokens in it and sets an
		// empty notification-type string.
		param.addPossibleValue(new ActionParameterValue("",
			i18n.getString(StringsProperties.ACTIONS_STARTTIMERNOTIFICATIONOPTIONNONE)));
		param.addPossibleValue(new ActionParameterValue("message",
			i18n.getString(StringsProperties.ACTIONS_STARTTIMERNOTIFICATIONOPTIONMESSAGE)));
		param.addPossibleValue(new ActionParameterValue("sound",
			i18n.getString(StringsProperties.ACTIONS_STARTTIMERNOTIFICATIONOPTIONSOUND)));
		// "+" separates the two types here, and setupStartTimer splits on it before joining the
		// chosen types with commas.
		param.addPossibleValue(
			new ActionParameterValue("message+sound",
			i18n.getString(StringsProperties.ACTIONS_STARTTIMERNOTIFICATIONOPTIONBOTH)));
		param.setDefaultValue("message+sound");
		act.addParameter(param);
		param = new ActionParameter("visibleToParticipants",
			i18n.getString(StringsProperties.ACTIONS_STARTTIMERVISIBLETOPARTICIPANTSBOX),
			1,
			i18n.getString(StringsProperties.ACTIONS_STARTTIMERVISIBLETOPARTICIPANTSTIP));
		param.setDefaultValue(Boolean.TRUE.toString());
		act.addParameter(param);
		act.addDependency(new ActionDependency(3, StopTimerCommand.class));
		act.addDependency(new ActionDependency(4, StartTimerCommand.class));

		act = registerAction(grp, PauseTimerCommand.class, timerIcon,
			i18n.getString(StringsProperties.ACTIONS_PAUSETIMERNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_PAUSETIMERDEFAULTDESCRIPTION));
		act.addDependency(new ActionDependency(1, StartTimerCommand.class));
		act
			.addDependency(new ActionDependency(2, StopTimerCommand.class));
		act.addDependency(new ActionDependency(3, ResumeTimerCommand.class));
		act.addDependency(new ActionDependency(4, PauseTimerCommand.class));

		act = registerAction(grp, ResumeTimerCommand.class, timerIcon,
			i18n.getString(StringsProperties.ACTIONS_RESUMETIMERNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_RESUMETIMERDEFAULTDESCRIPTION));
		act.addDependency(new ActionDependency(1, StartTimerCommand.class));
		act
			.addDependency(new ActionDependency(2, StopTimerCommand.class));
		act
			.addDependency(new ActionDependency(3, PauseTimerCommand.class));
		act.addDependency(new ActionDependency(4, ResumeTimerCommand.class));
		act.setDefaultEnabled(false);

		act = registerAction(grp, StopTimerCommand.class, timerIcon,
			i18n.getString(StringsProperties.ACTIONS_STOPTIMERNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_STOPTIMERDEFAULTDESCRIPTION));
		act
			.addDependency(new ActionDependency(3, StartTimerCommand.class));
		act.addDependency(new ActionDependency(4, StopTimerCommand.class));
		act.setDefaultEnabled(false);

		Icon videoIcon = i18n.getIcon("Actions.videoActionIcon");
		grp = registerGroup(i18n.getString(StringsProperties.ACTIONS_VIDEOGROUPNAME), videoIcon);

		act = registerAction(grp, PreviewVideoCommand.class, videoIcon,
			i18n.getString(StringsProperties.ACTIONS_PREVIEWVIDEONAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_PREVIEWVIDEODEFAULTDESCRIPTION));
		act.addDependency(
			new ActionDependency(3, TransmitVideoCommand.class));
		act.addDependency(new ActionDependency(3, StopVideoCommand.class));
		act
			.addDependency(new ActionDependency(4, PreviewVideoCommand.class));

		act = registerAction(grp, TransmitVideoCommand.class, videoIcon,
			i18n.getString(StringsProperties.ACTIONS_TRANSMITVIDEONAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_TRANSMITVIDEODEFAULTDESCRIPTION));
		act
			.addDependency(new ActionDependency(3, PreviewVideoCommand.class));
		act.addDependency(new ActionDependency(3, StopVideoCommand.class));
		act.addDependency(
			new ActionDependency(4, TransmitVideoCommand.class));

		act = registerAction(grp, StopVideoCommand.class, videoIcon,
			i18n.getString(StringsProperties.ACTIONS_STOPVIDEONAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_STOPVIDEODEFAULTDESCRIPTION));
		act
			.addDependency(new ActionDependency(3, PreviewVideoCommand.class));
		act.addDependency(
			new ActionDependency(3, TransmitVideoCommand.class));
		act.addDependency(new ActionDependency(4, StopVideoCommand.class));
		act.setDefaultEnabled(false);

		act = registerAction(grp, SetMaximumCamerasCommand.class, videoIcon,
			i18n.getString(StringsProperties.ACTIONS_SETMAXIMUMCAMERASNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_SETMAXIMUMCAMERASDEFAULTDESCRIPTION));
		param = new ActionParameter("cameraCount",
			i18n.getString(StringsProperties.ACTIONS_SETMAXIMUMCAMERASCOUNTLABEL),
			2,
			i18n.getString(StringsProperties.ACTIONS_SETMAXIMUMCAMERASCOUNTTIP));
		param.setRequired(true);
		param.setMinimumValue(1);
		param.setMaximumValue(6);
		param.setDefaultValue("1");
		act.addParameter(param);

		Icon webTourIcon = i18n.getIcon("Actions.webTourActionIcon");
		grp = registerGroup(i18n.getString(StringsProperties.ACTIONS_WEBTOURGROUPNAME), webTourIcon);

		act = registerAction(grp, StartWebTourCommand.class, webTourIcon,
			i18n.getString(StringsProperties.ACTIONS_STARTWEBTOURNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_STARTWEBTOURDEFAULTDESCRIPTION));
		param = new ActionParameter("url",
			i18n.getString(StringsProperties.ACTIONS_STARTWEBTOURURLLABEL), 15,
			i18n.getString(StringsProperties.ACTIONS_STARTWEBTOURURLTIP));
		param.setRequired(true);
		act.addParameter(param);

		act = registerAction(grp, StopWebTourCommand.class, webTourIcon,
			i18n.getString(StringsProperties.ACTIONS_STOPWEBTOURNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_STOPWEBTOURDEFAULTDESCRIPTION));
		act
			.addDependency(new ActionDependency(3, StartWebTourCommand.class));
		act.addDependency(new ActionDependency(4, StopWebTourCommand.class));
		act.setDefaultEnabled(false);

		act = registerAction(grp, PublishWebTourURLToChatCommand.class, webTourIcon,
			i18n.getString(StringsProperties.ACTIONS_PUBLISHWEBTOURURLTOCHATNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_PUBLISHWEBTOURURLTOCHATDEFAULTDESCRIPTION));
		act
			.addDependency(new ActionDependency(3, StartWebTourCommand.class));
		act.addDependency(new ActionDependency(4, StopWebTourCommand.class));
		act.setDefaultEnabled(false);

		act = registerAction(grp, PushURLCommand.class, webTourIcon,
			i18n.getString(StringsProperties.ACTIONS_PUSHURLNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_PUSHURLDEFAULTDESCRIPTION));
		param = new ActionParameter("url",
			i18n.getString(StringsProperties.ACTIONS_PUSHURLLABEL), 15,
			i18n.getString(StringsProperties.ACTIONS_PUSHURLTIP));
		param.setRequired(true);
		act.addParameter(param);

		Icon whiteboardIcon = i18n.getIcon("Actions.whiteboardActionIcon");
		grp = registerGroup(i18n.getString(StringsProperties.ACTIONS_WHITEBOARDGROUPNAME),
			whiteboardIcon);

		act = registerAction(grp, LoadWhiteboardCommand.class, whiteboardIcon,
			i18n.getString(StringsProperties.ACTIONS_LOADWHITEBOARDNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_LOADWHITEBOARDDEFAULTDESCRIPTION));
		act.setTokenDescription(
			i18n.getString(StringsProperties.ACTIONS_LOADWHITEBOARDTOKENDESCRIPTION));
		act.addExtension("wbd");
		act.addExtension("wbp");
		param = new ActionParameter("file",
			i18n.getString(StringsProperties.ACTIONS_LOADWHITEBOARDFILELABEL), 6,
			i18n.getString(StringsProperties.ACTIONS_LOADWHITEBOARDFILETIP));
		param.setRequired(true);
		act.addParameter(param);
		param = new ActionParameter("action",
			i18n.getString(StringsProperties.ACTIONS_LOADWHITEBOARDACTIONLABEL),
			8,
			i18n.getString(StringsProperties.ACTIONS_LOADWHITEBOARDACTIONTIP));
		// These values are matched against the command's available actions, ignoring case, in
		// setupLoadWhiteboard.
		param.addPossibleValue(new ActionParameterValue("replaceall",
			i18n.getString(StringsProperties.ACTIONS_LOADWHITEBOARDACTIONOPTIONREPLACEALL)));
		param.addPossibleValue(new ActionParameterValue("after",
			i18n.getString(StringsProperties.ACTIONS_LOADWHITEBOARDACTIONOPTIONAFTER)));
		param.addPossibleValue(new ActionParameterValue("end",
			i18n.getString(StringsProperties.ACTIONS_LOADWHITEBOARDACTIONOPTIONEND)));
		param.setRequired(true);
		param.setDefaultValue("end");
		act.addParameter(param);

		act = registerAction(grp, GoToNextWhiteboardScreenCommand.class, whiteboardIcon,
			i18n.getString(StringsProperties.ACTIONS_GOTONEXTWHITEBOARDSCREENNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_GOTONEXTWHITEBOARDSCREENDEFAULTDESCRIPTION));
		param = new ActionParameter("withinCurrentTopic",
			i18n.getString(StringsProperties.ACTIONS_GOTONEXTWHITEBOARDSCREENWITHINCURRENTTOPIC),
			1,
			i18n.getString(StringsProperties.ACTIONS_GOTONEXTWHITEBOARDSCREENWITHINCURRENTTIP));
		param.setDefaultValue(Boolean.TRUE.toString());
		act.addParameter(param);

		act = registerAction(grp, GoToPreviousWhiteboardScreenCommand.class, whiteboardIcon,
			i18n.getString(StringsProperties.ACTIONS_GOTOPREVIOUSWHITEBOARDSCREENNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_GOTOPREVIOUSWHITEBOARDSCREENDEFAULTDESCRIPTION));
		param = new ActionParameter("withinCurrentTopic",
			i18n.getString(StringsProperties.ACTIONS_GOTOPREVIOUSWHITEBOARDSCREENWITHINCURRENTTOPIC),
			1,
			i18n.getString(StringsProperties.ACTIONS_GOTOPREVIOUSWHITEBOARDSCREENWITHINCURRENTTIP));
		param.setDefaultValue(Boolean.TRUE.toString());
		act.addParameter(param);

		act = registerAction(grp, ChangeWhiteboardScreenCommand.class, whiteboardIcon,
			i18n.getString(StringsProperties.ACTIONS_CHANGEWHITEBOARDSCREENNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_CHANGEWHITEBOARDSCREENDEFAULTDESCRIPTION));
		act.setTokenDescription(
			i18n.getString(StringsProperties.ACTIONS_CHANGEWHITEBOARDSCREENTOKENDESCRIPTION));
		act.addExtension("wbd");
		act.addExtension("wbp");
		param = new ActionParameter("screen",
			i18n.getString(StringsProperties.ACTIONS_CHANGEWHITEBOARDTARGETSCREENLABEL),
			13,
			i18n.getString(StringsProperties.ACTIONS_CHANGEWHITEBOARDTARGETSCREENTIP));
		param.setRequired(true);
		act.addParameter(param);
		param = new ActionParameter("searchFromScreenGroup",
			i18n.getString(StringsProperties.ACTIONS_CHANGEWHITEBOARDSCREENSEARCHFROMSCREENGROUPBOX),
			1,
			i18n.getString(StringsProperties.ACTIONS_CHANGEWHITEBOARDSCREENSEARCHFROMSCREENGROUPTIP));
		param.setDefaultValue(Boolean.TRUE.toString());
		act.addParameter(param);
		param = new ActionParameter("searchSubTopics",
			i18n.getString(StringsProperties.ACTIONS_CHANGEWHITEBOARDSCREENSEARCHSUBTOPICSBOX),
			1,
			i18n.getString(StringsProperties.ACTIONS_CHANGEWHITEBOARDSCREENSEARCHSUBTOPICSTIP));
		param.setDefaultValue(Boolean.TRUE.toString());
		act.addParameter(param);
		// Links the target screen to the "file" parameter of a LoadWhiteboard action.
		act.addDependency(new ActionDependency(1,
			LoadWhiteboardCommand.class, "screen", "file"));

		act = registerAction(grp, CopyWhiteboardToBreakoutRoomsCommand.class, whiteboardIcon,
			i18n.getString(StringsProperties.ACTIONS_COPYWHITEBOARDTOBREAKOUTROOMSNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_COPYWHITEBOARDTOBREAKOUTROOMSDEFAULTDESCRIPTION));
		act.setTokenDescription(
			i18n.getString(StringsProperties.ACTIONS_COPYWHITEBOARDTOBREAKOUTROOMSTOKENDESCRIPTION));
		act.addExtension("wbd");
		act.addExtension("wbp");
		param = new ActionParameter("screen",
			i18n.getString(StringsProperties.ACTIONS_COPYWHITEBOARDTOBREAKOUTROOMSSCREENLABEL),
			13,
			i18n.getString(StringsProperties.ACTIONS_COPYWHITEBOARDTOBREAKOUTROOMSSCREENTIP));
		param.setRequired(true);
		act.addParameter(param);
		param = new ActionParameter("searchFromScreenGroup",
			i18n.getString(StringsProperties.ACTIONS_COPYWHITEBOARDTOBREAKOUTROOMSSEARCHFROMSCREENGROUPBOX),
			1,
			i18n.getString(
				StringsProperties.ACTIONS_COPYWHITEBOARDTOBREAKOUTROOMSSEARCHFROMSCREENGROUPTIP));
		param.setDefaultValue(Boolean.TRUE.toString());
		act.addParameter(param);
		param = new ActionParameter("searchSubTopics",
			i18n.getString(StringsProperties.ACTIONS_COPYWHITEBOARDTOBREAKOUTROOMSSEARCHSUBTOPICSBOX),
			1,
			i18n.getString(StringsProperties.ACTIONS_COPYWHITEBOARDTOBREAKOUTROOMSSEARCHSUBTOPICSTIP));
		param.setDefaultValue(Boolean.TRUE.toString());
		act.addParameter(param);
		// The room list is optional and comma separated. Names are matched against the available
		// breakout rooms, and an absent list adds no rooms.
		param = new ActionParameter("rooms",
			i18n.getString(StringsProperties.ACTIONS_COPYWHITEBOARDTOBREAKOUTROOMSTARGETROOMSLABEL),
			3,
			i18n.getString(StringsProperties.ACTIONS_COPYWHITEBOARDTOBREAKOUTROOMSTARGETROOMSTIP));
		act.addParameter(param);

		act = registerAction(grp, CopyWhiteboardsToMainRoomCommand.class, whiteboardIcon,
			i18n.getString(StringsProperties.ACTIONS_COPYWHITEBOARDSTOMAINROOMNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_COPYWHITEBOARDSTOMAINROOMDEFAULTDESCRIPTION));
		act.setTokenDescription(
			i18n.getString(StringsProperties.ACTIONS_COPYWHITEBOARDSTOMAINROOMTOKENDESCRIPTION));
		param = new ActionParameter("rooms",
			i18n.getString(StringsProperties.ACTIONS_COPYWHITEBOARDSTOMAINROOMROOMSLABEL),
			3,
			i18n.getString(StringsProperties.ACTIONS_COPYWHITEBOARDSTOMAINROOMROOMSTIP));
		// This list is also optional and comma separated, with each name resolved against the
		// available breakout rooms.
		act.addParameter(param);

		act = registerAction(grp, ProtectWhiteboardCommand.class, whiteboardIcon,
			i18n.getString(StringsProperties.ACTIONS_PROTECTWHITEBOARDNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_PROTECTWHITEBOARDDEFAULTDESCRIPTION));
		act.addDependency(
			new ActionDependency(3, UnprotectWhiteboardCommand.class));
		act
			.addDependency(new ActionDependency(4, ProtectWhiteboardCommand.class));

		act = registerAction(grp, UnprotectWhiteboardCommand.class, whiteboardIcon,
			i18n.getString(StringsProperties.ACTIONS_UNPROTECTWHITEBOARDNAME));
		act.setDefaultDescription(
			i18n.getString(StringsProperties.ACTIONS_UNPROTECTWHITEBOARDDEFAULTDESCRIPTION));
		act
			.addDependency(new ActionDependency(3, ProtectWhiteboardCommand.class));
		act.addDependency(
			new ActionDependency(4, UnprotectWhiteboardCommand.class));
		act.setDefaultEnabled(false);
	}

	private static ActionGroup registerGroup(String displayName, Icon icon)
	{
		ActionGroup grp = new ActionGroup(displayName, icon);
		// TreeSet decides equality with its comparator. A group whose display name equals that of
		// an already registered group is therefore not added, and the first group stays. The
		// actions registered into the dropped group still reach the actions map. Two groups whose
		// localized names coincide thus show only one of them in getGroups.
		groups.add(grp);
		return grp;
	}

	private static ActionInfo registerAction(ActionGroup group,
		Class commandInterface, Icon icon, String displayName)
	{
		ActionInfo act = new ActionInfo(commandInterface, icon, displayName);
		group.addAction(act);
		// Actions are keyed by the fully qualified class name. This is the same form
		// setupExecutable stores as the command name, so getAction finds them by that name.
		// Registering the same command class twice replaces the earlier entry in this map, but
		// both remain in their groups.
		actions.put(commandInterface.getName(), act);

		// loadActions also compares by display name. A load action whose display name equals one
		// already in the set is left out of it, and so is never offered by getLoadActions or
		// getBestLoadAction.
		if(act.isLoadAction())
			loadActions.add(act);

		return act;
	}

	/**
	 * Returns the groups, sorted by their display names.
	 *
	 * @return the groups as an array.
	 */
	public static ActionGroup[] getGroups()
	{
		// toArray fills a new array in display-name order, so callers can reorder or change the
		// result without touching the registry.
		return (ActionGroup[])groups.toArray(new ActionGroup[0]);
	}

	/**
	 * Gets the information about a specific action, identified by its command
	 * name.
	 *
	 * @param commandName the name of the action's command
	 * @return information about the action or null if no such action exists
	 */
	public static ActionInfo getAction(String commandName)
	{
		// Returns null for any name that was not registered. This includes an unqualified class
		// name, since keys are fully qualified names.
		return (ActionInfo)actions.get(commandName);
	}

	/**
	 * Gets an array of all load actions sorted by their display name.
	 *
	 * @return the load actions.
	 */
	public static ActionInfo[] getLoadActions()
	{
		// The array is a new copy in display-name order. Changing it does not affect loadActions.
		return (ActionInfo[])loadActions.toArray(new ActionInfo[0]);
	}

	/**
	 * Locates the "best" load action for loading a file with the specified
	 * extension.
	 *
	 * @param extension the file extension of interest
	 * @return the best load action for the extension, the default action, or
	 *	null if no load action is appropriate
	 */
	public static ActionInfo getBestLoadAction(String extension)
	{
		// The lock covers the iteration. The set is only ever added to by registerAction, which
		// only init calls, during class initialization.
		synchronized(loadActions)
		{
			ActionInfo dfault = null;
			Iterator itr = loadActions.iterator();
			while(itr.hasNext())
			{
				ActionInfo act = (ActionInfo)itr.next();
				// Sets iterate in display-name order. So when several actions claim the same
				// extension, the one whose display name sorts first wins. An exact extension match
				// returns at once. An action listing "*" is only remembered as a fallback, and
				// only the first such action in display-name order. The fallback is returned only
				// when no action lists the extension itself.
				if(act.containsExtension(extension))
					return act;
				else if(dfault == null && act.containsExtension("*"))
					dfault = act;
			}
			return dfault;
		}
	}

	/**
	 * Gets the extension of an embedded file. This method takes a best guess
	 * approach to get the file extension.
	 *
	 * @param file the embedded file
	 * @return the file's extension or null if not determinable
	 */
	private static String getFileExtension(AgendaFile file)
	{
		String name = file.getName();
		// The last dot marks the extension. A trailing dot or no dot at all yields null. For
		// example, "Notes.Final.PDF" gives "pdf", "archive." gives null, and ".profile" gives
		// "profile", since a leading dot at position 0 still counts.
		int pos = name.lastIndexOf(".");
		if(pos != -1 && pos != name.length() - 1)
			return name.substring(pos + 1).toLowerCase();
		else
			return null;
	}

	/**
	 * Determines if the custom user specified description of the action
	 * matches the action's command.
	 *
	 * @param action the action to check
	 * @return true if the description is custom, false if it matches
	 */
	public static boolean isActionDescriptionCustomized(AgendaAction action)
	{
		String cmdName = action.getCommandName();
		if(cmdName != null)
		{
			ActionInfo act = Actions.getAction(cmdName);
			if(act != null)
			{
				String desc = action.getDescription();
				// A null description counts as not customized, and so does one equal to the
				// default description. Only other text goes on to the token checks.
				if(desc != null && !act.getDefaultDescription().equals(desc))
				{
					String tokDesc = act.getTokenDescription();
					if(tokDesc != null)
					{
						// Formatting the token description with the literal "{0}" as its argument
						// puts the placeholder back. It also applies MessageFormat's quoting
						// rules, the same ones setupActionDescription applies when it builds a
						// real description. For example, "Don''t skip {0}" becomes "Don't skip
						// {0}", which is how a generated description actually reads. Comparing the
						// raw pattern would treat every quoted apostrophe as a customization.
						tokDesc = MessageFormat.format(tokDesc, "{0}");
						// A description equal to the pattern itself, placeholder included, counts
						// as generated rather than customized.
						if(tokDesc.equals(desc))
							return false;

						// When the placeholder survives formatting, a description counts as
						// generated if it keeps the text before and after the placeholder, with
						// anything in between. With the token description "Load {0}", the parts
						// are "Load " and "". So "Load slides.wbd" is not customized, while "Open
						// slides.wbd" is. The 3 skips the three characters of "{0}".
						int pos = tokDesc.indexOf("{0}");
						if(pos != -1)
						{
							String[] parts = new String[]{
							tokDesc.substring(0, pos), tokDesc.substring(pos + 3)};
							return !desc.startsWith(parts[0]) ||
								!desc.endsWith(parts[1]);
						}
					}
					// This is reached when there is no token description, or when the formatted
					// pattern no longer contains "{0}". Any text other than the default
					// description then counts as customized.
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sets up the description of the action so that it is correct for the
	 * action's command.
	 *
	 * @param action the action to set up
	 */
	public static void setupActionDescription(AgendaAction action)
	{
		// Defer to the alternate form.
		setupActionDescription(action, null);
	}

	/**
	 * Sets up the description of the action so that it is correct for the
	 * action's command, substituting the token into the token description
	 * if one is given.
	 *
	 * @param action the action to set up.
	 * @param descriptionToken the token to substitute, or null if no token to
	 * substitute.
	 */
	public static void setupActionDescription(AgendaAction action, String descriptionToken)
	{
		String cmdName = action.getCommandName();
		if(cmdName != null)
		{
			ActionInfo act = Actions.getAction(cmdName);
			if(act != null)
			{
				String desc = act.getDefaultDescription();
				// An empty token is treated like a null one, so the plain default description is
				// used. A token is only substituted when the action has a token description.
				if(descriptionToken != null && descriptionToken.length() != 0)
				{
					String tokDesc = act.getTokenDescription();
					if(tokDesc != null)
						desc = MessageFormat.format(tokDesc, descriptionToken);
				}

				// The description is written only when it differs from the current one. A null
				// default leaves the current description unchanged.
				if(desc != null && !desc.equals(action.getDescription()))
					action.setDescription(desc);
			}
		}
	}

	/**
	 * Sets up the specified executable to have a correctly set command name
	 * and the command's parameters, each given its default value.
	 *
	 * @param executable the executable
	 * @param commandInterface the command interface to set
	 */
	public static void setupExecutable(AgendaExecutable executable,
		Class commandInterface)
	{
		// Set the name of the command interface.
		String cmdName = null;
		if(commandInterface != null)
			cmdName = commandInterface.getName();
		// A null interface clears the command name on the executable and sets no parameters.
		executable.setCommandName(cmdName);

		// Set up the parameters that the command requires, if any.
		if(cmdName != null)
		{
			ActionInfo act = Actions.getAction(cmdName);
			if(act != null)
			{
				// Every parameter of the action is written with its default value, overwriting any
				// value already stored under that name. Parameters of other names already on the
				// executable are left as they are.
				ActionParameter[] params = act.getParameters();
				for(int i = 0; i < params.length; i++)
					executable.setCommandParameter(params[i].getName(), params[i].getDefaultValue());
			}
		}
	}

	/**
	 * Sets up the command to have the appropriate parameter values for all of
	 * its requirements. This method may cause UI to be displayed to the user if
	 * any parameters require user intervention to determine their values.
	 *
	 * @param command the command to set up
	 * @param executable the executable holding the command information
	 * @param bean the bean used as the parent of any UI that is shown
	 * @param i18n the localization manager
	 * @return true if the command is successfully set up, false if not and the
	 * command should not be executed
	 */
	public static boolean setupCommand(Command command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{

		try
		{
			// The first instanceof test that matches decides which setup method runs. A command
			// matching none of them falls through with nothing copied onto it and is still
			// reported as set up.
			if(command instanceof AddRecordingIndexEntryCommand)
				setupAddRecordingIndexEntry((AddRecordingIndexEntryCommand)command, executable, bean, i18n);
			else if(command instanceof ChangeWhiteboardScreenCommand)
				setupChangeWhiteboardScreen((ChangeWhiteboardScreenCommand)command, executable, bean, i18n);
			else if(command instanceof CloseAllRoomsCommand)
				setupCloseAllRooms((CloseAllRoomsCommand)command, executable, bean, i18n);
			else if(command instanceof CloseRoomCommand)
				setupCloseRoom((CloseRoomCommand)command, executable, bean, i18n);
			else if(command instanceof ConfigureTeleconferenceCommand)
				setupConfigureTeleconference((ConfigureTeleconferenceCommand)command, executable, bean, i18n);
			else if(command instanceof ConnectTeleconferenceCommand)
				setupConnectTeleconference((ConnectTeleconferenceCommand)command, executable, bean, i18n);
			else if(command instanceof CopyWhiteboardsToMainRoomCommand)
				setupCopyWhiteboardsToMainRoom((CopyWhiteboardsToMainRoomCommand)command, executable, bean, i18n);
			else if(command instanceof CopyWhiteboardToBreakoutRoomsCommand)
				setupCopyWhiteboardToBreakoutRooms((CopyWhiteboardToBreakoutRoomsCommand)command, executable, bean, i18n);
			else if(command instanceof CreateRoomCommand)
				setupCreateRoom((CreateRoomCommand)command, executable, bean, i18n);
			else if(command instanceof CreateRoomsAndDistributeCommand)
				setupCreateRoomsAndDistribute((CreateRoomsAndDistributeCommand)command, executable, bean, i18n);
			else if(command instanceof CreateRoomsAndSplitCommand)
				setupCreateRoomsAndSplit((CreateRoomsAndSplitCommand)command, executable, bean, i18n);
			else if(command instanceof DisconnectTeleconferenceCommand)
				setupDisconnectTeleconference((DisconnectTeleconferenceCommand)command, executable, bean, i18n);
			else if(command instanceof GoToNextWhiteboardScreenCommand)
				setupGoToNextWhiteboardScreen((GoToNextWhiteboardScreenCommand)command, executable, bean, i18n);
			else if(command instanceof GoToPreviousWhiteboardScreenCommand)
				setupGoToPreviousWhiteboardScreen((GoToPreviousWhiteboardScreenCommand)command, executable, bean, i18n);
			else if(command instanceof HidePollResponsesCommand)
				setupHidePollResponses((HidePollResponsesCommand)command, executable, bean, i18n);
			else if(command instanceof LoadFileCommand)
				setupLoadFile((LoadFileCommand)command, executable, bean, i18n);
			else if(command instanceof LoadMultimediaCommand)
				setupLoadMultimedia((LoadMultimediaCommand)command, executable, bean, i18n);
			else if(command instanceof LoadQuizCommand)
				setupLoadQuiz((LoadQuizCommand)command, executable, bean, i18n);
			else if(command instanceof LoadWhiteboardCommand)
				setupLoadWhiteboard((LoadWhiteboardCommand)command, executable, bean, i18n);
			else if(command instanceof LockPollResponsesCommand)
				setupLockPollResponses((LockPollResponsesCommand)command, executable, bean, i18n);
			else if(command instanceof PauseRecordingCommand)
				setupPauseRecording((PauseRecordingCommand)command, executable, bean, i18n);
			else if(command instanceof PauseSharingCommand)
				setupPauseSharing((PauseSharingCommand)command, executable, bean, i18n);
			else if(command instanceof PauseTimerCommand)
				setupPauseTimer((PauseTimerCommand)command, executable, bean, i18n);
			else if(command instanceof PlayMultimediaCommand)
				setupPlayMultimedia((PlayMultimediaCommand)command, executable, bean, i18n);
			else if(command instanceof PresentCommand)
				setupPresent((PresentCommand)command, executable, bean, i18n);
			else if(command instanceof PreviewVideoCommand)
				setupPreviewVideo((PreviewVideoCommand)command, executable, bean, i18n);
			else if(command instanceof PromptToSaveFileCommand)
				setupPromptToSaveFile((PromptToSaveFileCommand)command, executable, bean, i18n);
			else if(command instanceof ProtectWhiteboardCommand)
				setupProtectWhiteboard((ProtectWhiteboardCommand)command, executable, bean, i18n);
			else if(command instanceof PublishPollStatisticsToWhiteboardCommand)
				setupPublishPollStatisticsToWhiteboard((PublishPollStatisticsToWhiteboardCommand)command, executable, bean, i18n);
			else if(command instanceof PublishWebTourURLToChatCommand)
				setupPublishWebTourURLToChat((PublishWebTourURLToChatCommand)command, executable, bean, i18n);
			else if(command instanceof PushURLCommand)
				setupPushURL((PushURLCommand)command, executable, bean, i18n);
			else if(command instanceof ResumeSharingCommand)
				setupResumeSharing((ResumeSharingCommand)command, executable, bean, i18n);
			else if(command instanceof ResumeTimerCommand)
				setupResumeTimer((ResumeTimerCommand)command, executable, bean, i18n);
			else if(command instanceof ReturnAllToMainRoomCommand)
				setupReturnAllToMainRoom((ReturnAllToMainRoomCommand)command, executable, bean, i18n);
			else if(command instanceof ReturnAllToPreviousRoomsCommand)
				setupReturnAllToPreviousRooms((ReturnAllToPreviousRoomsCommand)command, executable, bean, i18n);
			else if(command instanceof SendChatMessageCommand)
				setupSendChatMessage((SendChatMessageCommand)command, executable, bean, i18n);
			else if(command instanceof SetMaximumCamerasCommand)
				setupSetMaximumCameras((SetMaximumCamerasCommand)command, executable, bean, i18n);
			else if(command instanceof SetMaximumTalkersCommand)
				setupSetMaximumTalkers((SetMaximumTalkersCommand)command, executable, bean, i18n);
			else if(command instanceof SetPollTypeCommand)
				setupSetPollType((SetPollTypeCommand)command, executable, bean, i18n);
			else if(command instanceof SetViewableProfilesCommand)
				setupSetViewableProfiles((SetViewableProfilesCommand)command, executable, bean, i18n);
			else if(command instanceof ShareApplicationCommand)
				setupShareApplication((ShareApplicationCommand)command, executable, bean, i18n);
			else if(command instanceof ShareScreenCommand)
				setupShareScreen((ShareScreenCommand)command, executable, bean, i18n);
			else if(command instanceof ShareScreenRegionCommand)
				setupShareScreenRegion((ShareScreenRegionCommand)command, executable, bean, i18n);
			else if(command instanceof ShowPollResponsesCommand)
				setupShowPollResponses((ShowPollResponsesCommand)command, executable, bean, i18n);
			else if(command instanceof StartQuizCommand)
				setupStartQuiz((StartQuizCommand)command, executable, bean, i18n);
			else if(command instanceof StartRecordingCommand)
				setupStartRecording((StartRecordingCommand)command, executable, bean, i18n);
			else if(command instanceof StartTimerCommand)
				setupStartTimer((StartTimerCommand)command, executable, bean, i18n);
			else if(command instanceof StartWebTourCommand)
				setupStartWebTour((StartWebTourCommand)command, executable, bean, i18n);
			else if(command instanceof StopAudioCommand)
				setupStopAudio((StopAudioCommand)command, executable, bean, i18n);
			else if(command instanceof StopMultimediaCommand)
				setupStopMultimedia((StopMultimediaCommand)command, executable, bean, i18n);
			else if(command instanceof StopPresentingCommand)
				setupStopPresenting((StopPresentingCommand)command, executable, bean, i18n);
			else if(command instanceof StopQuizCommand)
				setupStopQuiz((StopQuizCommand)command, executable, bean, i18n);
			else if(command instanceof StopSharingCommand)
				setupStopSharing((StopSharingCommand)command, executable, bean, i18n);
			else if(command instanceof StopTimerCommand)
				setupStopTimer((StopTimerCommand)command, executable, bean, i18n);
			else if(command instanceof StopVideoCommand)
				setupStopVideo((StopVideoCommand)command, executable, bean, i18n);
			else if(command instanceof StopWebTourCommand)
				setupStopWebTour((StopWebTourCommand)command, executable, bean, i18n);
			else if(command instanceof TransmitAudioCommand)
				setupTransmitAudio((TransmitAudioCommand)command, executable, bean, i18n);
			else if(command instanceof TransmitVideoCommand)
				setupTransmitVideo((TransmitVideoCommand)command, executable, bean, i18n);
			else if(command instanceof UnlockPollResponsesCommand)
				setupUnlockPollResponses((UnlockPollResponsesCommand)command, executable, bean, i18n);
			else if(command instanceof UnprotectWhiteboardCommand)
				setupUnprotectWhiteboard((UnprotectWhiteboardCommand)command, executable, bean, i18n);
		}
		catch(CommandCanceledException ex)
		{
			// Every selection dialog or file chooser the user cancels ends here. The caller must
			// then not execute the command. Values already copied onto the command before the
			// cancel stay set.
			return false;
		}
		// Also reached for commands whose setup method copies nothing, so true does not mean any
		// parameter was applied.
		return true;
	}

	private static void setupAddRecordingIndexEntry(AddRecordingIndexEntryCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters under any circumstances.
		String entryName = executable.getStringParameter("entryName");
		if(entryName != null)
			command.setEntryName(entryName);
	}

	private static void setupChangeWhiteboardScreen(ChangeWhiteboardScreenCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since the only screen parameter is from
		// an implied embedded presentable resource, the user has no opportunity
		// to fix-up such a parameter in the event of invalid authoring.
		String screen = executable.getStringParameter("screen");
		if(screen != null)
			command.setScreen(screen);

		Boolean searchFromScreenGroup = executable.getBooleanParameter("searchFromScreenGroup");
		if(searchFromScreenGroup != null)
			command.setSearchFromScreenGroup(searchFromScreenGroup);

		Boolean searchSubTopics = executable.getBooleanParameter("searchSubTopics");
		if(searchSubTopics != null)
			command.setSearchSubTopics(searchSubTopics);
	}

	private static void setupCloseAllRooms(CloseAllRoomsCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters.
	}

	private static void setupCloseRoom(CloseRoomCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters under any circumstances.
		String roomName = executable.getStringParameter("roomName");
		if(roomName != null)
			command.setRoomName(roomName);
	}

	private static void setupConfigureTeleconference(ConfigureTeleconferenceCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters under any circumstances.
		String number = executable.getStringParameter("participantNumber");
		if(number != null)
			command.setParticipantNumber(number);

		String pin = executable.getStringParameter("participantPIN");
		if(pin != null)
			command.setParticipantPIN(pin);

		number = executable.getStringParameter("moderatorNumber");
		if(number != null)
			command.setModeratorNumber(number);

		pin = executable.getStringParameter("moderatorPIN");
		if(pin != null)
			command.setModeratorPIN(pin);

		String numberOrSIP = executable.getStringParameter("sessionNumberOrSIP");
		if(numberOrSIP != null)
			command.setSessionNumberOrSIP(numberOrSIP);

		pin = executable.getStringParameter("sessionPIN");
		if(pin != null)
			command.setSessionPIN(pin);
	}

	private static void setupConnectTeleconference(ConnectTeleconferenceCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters.
	}

	private static void setupCopyWhiteboardsToMainRoom(CopyWhiteboardsToMainRoomCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n) throws CommandCanceledException
	{
		String requestedRooms = executable.getStringParameter("rooms");
		if(requestedRooms != null)
		{
			// When the command reports no available rooms, the search is skipped and every
			// requested room goes straight to the dialog.
			String[] availRooms = command.getAvailableBreakoutRooms();
			// The rooms parameter is a comma-separated list. StringTokenizer skips empty fields,
			// so "Red,,Blue" yields two names. A field made only of spaces yields an empty name,
			// which matches nothing and goes to the dialog.
			StringTokenizer st = new StringTokenizer(requestedRooms, ",");
			while(st.hasMoreTokens())
			{
				String room = null;
				// Names are trimmed, so "Red, Blue" and "Red,Blue" ask for the same rooms.
				String requestedRoom = st.nextToken().trim();

				// Look in the available rooms for the next requested room.
				if(availRooms != null)
				{
					// Matching ignores case, and the command receives the available room's own
					// spelling, not the requested one. A requested "red" becomes "Red" if that is
					// the available name. A name repeated in the list is handled once per
					// occurrence.
					for(int i = 0; i < availRooms.length; i++)
					{
						if(availRooms[i].equalsIgnoreCase(requestedRoom))
						{
							room = availRooms[i];
							break;
						}
					}
				}

				// If the room isn't available display a selector.
				if(room == null)
				{
					// A canceled dialog throws CommandCanceledException. It is not caught here, so
					// it leaves this method and makes setupCommand return false. Rooms already
					// added stay on the command.
					int choice = showSelectionDialog(
						i18n.getString(StringsProperties.EXECUTABLETASK_COPYBREAKOUTROOMSSELECTIONDIALOGTITLE),
						i18n.getString(StringsProperties.EXECUTABLETASK_ROOMSELECTIONDIALOGTEXT, requestedRoom),
						availRooms, null, bean, i18n);
					room = availRooms[choice];
				}

				// Add the room to the command if a room was selected.
				if(room != null)
					command.addBreakoutRoom(room);
			}
		}
	}

	private static void setupCopyWhiteboardToBreakoutRooms(CopyWhiteboardToBreakoutRoomsCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n) throws CommandCanceledException
	{
		// Nothing needs to be done here for the screen parameter, since the
		// implied embedded presentable resource doesn't provide an opportunity
		// for the user to fix an invalid authoring.
		String screen = executable.getStringParameter("screen");
		if(screen != null)
			command.setScreen(screen);

		Boolean searchFromScreenGroup = executable.getBooleanParameter("searchFromScreenGroup");
		if(searchFromScreenGroup != null)
			command.setSearchFromScreenGroup(searchFromScreenGroup);

		Boolean searchSubTopics = executable.getBooleanParameter("searchSubTopics");
		if(searchSubTopics != null)
			command.setSearchSubTopics(searchSubTopics);

		// Screen and search settings are copied before the rooms. A cancel during the room prompts
		// leaves those settings on the command.
		String requestedRooms = executable.getStringParameter("rooms");
		if(requestedRooms != null)
		{
			String[] availRooms = command.getAvailableBreakoutRooms();
			// As in setupCopyWhiteboardsToMainRoom: comma-separated names, trimmed, matched
			// ignoring case, and the available spelling is added.
			StringTokenizer st = new StringTokenizer(requestedRooms, ",");
			while(st.hasMoreTokens())
			{
				String room = null;
				String requestedRoom = st.nextToken().trim();

				// Look in the available rooms for the next requested room.
				if(availRooms != null)
				{
					for(int i = 0; i < availRooms.length; i++)
					{
						if(availRooms[i].equalsIgnoreCase(requestedRoom))
						{
							room = availRooms[i];
							break;
						}
					}
				}

				// If the room isn't available display a selector.
				if(room == null)
				{
					// A canceled dialog throws and ends setup. setupCommand then returns false.
					int choice = showSelectionDialog(
						i18n.getString(StringsProperties.EXECUTABLETASK_COPYMAINROOMSELECTIONDIALOGTITLE),
						i18n.getString(StringsProperties.EXECUTABLETASK_ROOMSELECTIONDIALOGTEXT, requestedRoom),
						availRooms, null, bean, i18n);
					room = availRooms[choice];
				}

				// Add the room to the command if a room was selected.
				if(room != null)
					command.addBreakoutRoom(room);
			}
		}
	}

	private static void setupCreateRoom(CreateRoomCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters under any circumstances.
		String roomName = executable.getStringParameter("roomName");
		if(roomName != null)
			command.setRoomName(roomName);
	}

	private static void setupCreateRoomsAndDistribute(CreateRoomsAndDistributeCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters under any circumstances.
		Integer roomCount = executable.getIntegerParameter("roomCount");
		if(roomCount != null)
			command.setRoomCount(roomCount);

		String baseRoomName = executable.getStringParameter("baseRoomName");
		if(baseRoomName != null)
			command.setBaseRoomName(baseRoomName);

		Boolean includeModerators = executable.getBooleanParameter("includeModerators");
		if(includeModerators != null)
			command.setIncludeModerators(includeModerators);
	}

	private static void setupCreateRoomsAndSplit(CreateRoomsAndSplitCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters under any circumstances.
		Integer groupSize = executable.getIntegerParameter("groupSize");
		if(groupSize != null)
			command.setGroupSize(groupSize);

		String baseRoomName = executable.getStringParameter("baseRoomName");
		if(baseRoomName != null)
			command.setBaseRoomName(baseRoomName);

		Boolean includeModerators = executable.getBooleanParameter("includeModerators");
		if(includeModerators != null)
			command.setIncludeModerators(includeModerators);
	}

	private static void setupDisconnectTeleconference(DisconnectTeleconferenceCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters.
	}

	private static void setupGoToNextWhiteboardScreen(GoToNextWhiteboardScreenCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters under any circumstances.
		Boolean withinCurrentTopic = executable.getBooleanParameter("withinCurrentTopic");
		if(withinCurrentTopic != null)
			command.setWithinCurrentTopic(withinCurrentTopic);
	}

	private static void setupGoToPreviousWhiteboardScreen(GoToPreviousWhiteboardScreenCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters under any circumstances.
		Boolean withinCurrentTopic = executable.getBooleanParameter("withinCurrentTopic");
		if(withinCurrentTopic != null)
			command.setWithinCurrentTopic(withinCurrentTopic);
	}

	private static void setupHidePollResponses(HidePollResponsesCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters.
	}

	private static void setupLoadFile(LoadFileCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since the only file parameter is from
		// an implied embedded file resource, the user has no opportunity to fix
		// such a parameter in the event of invalid authoring.
		String file = null;
		// The file name comes from the action's "file" parameter. For an embedded file executable,
		// it is that file's own name instead. Any other executable type leaves the name null, and
		// no file is set on the command.
		if(executable instanceof AgendaAction)
			file = executable.getStringParameter("file");
		else if(executable instanceof AgendaFile)
			file = ((AgendaFile)executable).getName();

		if(file != null)
		{
			Agenda ag = getParentAgenda(executable);
			AgendaFile f = ag.getFileByName(file);
			if(f != null)
				file = createAgendaURL(ag, file);
			command.setFile(file);
		}

		Boolean promptParticipants = executable.getBooleanParameter("promptParticipants");
		if(promptParticipants != null)
			command.setPromptParticipants(promptParticipants);
	}

	private static void setupLoadMultimedia(LoadMultimediaCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since the only file parameter is from
		// an implied embedded file resource, the user has no opportunity to fix
		// such a parameter in the event of invalid authoring.
		String file = null;
		if(executable instanceof AgendaAction)
			file = executable.getStringParameter("file");
		else if(executable instanceof AgendaFile)
			file = ((AgendaFile)executable).getName();

		if(file != null)
		{
			Agenda ag = getParentAgenda(executable);
			AgendaFile f = ag.getFileByName(file);
			if(f != null)
				file = createAgendaURL(ag, file);
			command.setFile(file);
		}
	}

	private static void setupLoadQuiz(LoadQuizCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since the only file parameter is from
		// an implied embedded file resource, the user has no opportunity to fix
		// such a parameter in the event of invalid authoring.
		String file = null;
		if(executable instanceof AgendaAction)
			file = executable.getStringParameter("file");
		else if(executable instanceof AgendaFile)
			file = ((AgendaFile)executable).getName();

		if(file != null)
		{
			Agenda ag = getParentAgenda(executable);
			AgendaFile f = ag.getFileByName(file);
			if(f != null)
				file = createAgendaURL(ag, file);
			command.setFile(file);
		}
	}

	private static void setupLoadWhiteboard(LoadWhiteboardCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n) throws CommandCanceledException
	{

		// Nothing needs to be done here for the file parameter, since the
		// implied embedded presentable resource doesn't provide an opportunity
		// for the user to fix an invalid authoring.
		String file = null;
		if(executable instanceof AgendaAction)
			file = executable.getStringParameter("file");
		else if(executable instanceof AgendaFile)
			file = ((AgendaFile)executable).getName();

		if(file != null)
		{
			Agenda ag = getParentAgenda(executable);
			AgendaFile f = ag.getFileByName(file);
			if(f != null)
				file = createAgendaURL(ag, file);
			command.setFile(file);
		}

		// Set the value of the action parameter.
		String requestedAction = executable.getStringParameter("action");
		if(requestedAction != null)
		{
			String act = null;
			String[] availActions = command.getAvailableActions();

			// See if the requested action is available
			for(int i = 0; i < availActions.length; i++)
			{
				// Stored action values such as "replaceall", "after" and "end" are matched against
				// the command's available actions, ignoring case. The command receives the
				// available spelling.
				if(availActions[i].equalsIgnoreCase(requestedAction))
				{
					act = availActions[i];
					break;
				}
			}

			// If the action isn't available request that the user choose one
			// from those available.
			if(act == null)
			{
				// A value with no match, for example one typed by hand or not offered by this
				// command, makes the user choose. Canceling throws and ends setup.
				int choice = showSelectionDialog(
					i18n.getString(StringsProperties.EXECUTABLETASK_WHITEBOARDACTIONSELECTIONDIALOGTITLE),
					i18n.getString(StringsProperties.EXECUTABLETASK_WHITEBOARDACTIONSELECTIONDIALOGTEXT, requestedAction),
					availActions, null, bean, i18n);
				act = availActions[choice];
			}

			// Set the chosen action on the command if one was selected.
			if(act != null)
				command.setAction(act);
		}

		// Set the screen parameter if one was specified.
		String screen = executable.getStringParameter("screen");
		// The screen and search settings are copied only after the file and action are settled. A
		// cancel in the action prompt leaves them unset.
		if(screen != null)
			command.setScreen(screen);

		Boolean searchFromScreenGroup = executable.getBooleanParameter("searchFromScreenGroup");
		if(searchFromScreenGroup != null)
			command.setSearchFromScreenGroup(searchFromScreenGroup);

		Boolean searchSubTopics = executable.getBooleanParameter("searchSubTopics");
		if(searchSubTopics != null)
			command.setSearchSubTopics(searchSubTopics);
	}

	private static void setupLockPollResponses(LockPollResponsesCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters.
	}

	private static void setupPauseRecording(PauseRecordingCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters.
	}

	private static void setupPauseSharing(PauseSharingCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters.
	}

	private static void setupPauseTimer(PauseTimerCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters.
	}

	private static void setupPlayMultimedia(PlayMultimediaCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters under any circumstances.
		String fileName = executable.getStringParameter("fileName");
		if(fileName != null)
			command.setFileName(fileName);
	}

	private static void setupPresent(PresentCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n) throws CommandCanceledException
	{
		// Set the value of the content parameter.
		String requestedContent = executable.getStringParameter("content");
		if(requestedContent != null)
		{
			PresentableContent content = null;
			PresentableContent[] availContents = command.getAvailableContent();

			// See if the requested content is available
			for(int i = 0; i < availContents.length; i++)
			{
				// Matching uses each content's internal name, such as "Whiteboard" or
				// "ApplicationSharing" as stored by the content parameter. The dialog, however,
				// lists display names.
				if(availContents[i].getName().equalsIgnoreCase(requestedContent))
				{
					content = availContents[i];
					break;
				}
			}

			// If the content isn't available request that the user choose one
			// from those available.
			if(content == null)
			{
				// Names and icons share indexes with availContents, so the index the dialog
				// returns picks the content directly.
				String[] names = new String[availContents.length];
				Icon[] icons = new Icon[availContents.length];
				for(int i = 0; i < availContents.length; i++)
				{
					names[i] = availContents[i].getDisplayName();
					icons[i] = availContents[i].getIcon();

				}
				int choice = showSelectionDialog(
					i18n.getString(StringsProperties.EXECUTABLETASK_PRESENTCONTENTSELECTIONDIALOGTITLE),
					i18n.getString(StringsProperties.EXECUTABLETASK_PRESENTCONTENTSELECTIONDIALOGTEXT, requestedContent),
					names, icons, bean, i18n);
				content = availContents[choice];
			}

			// Set the chosen content on the command if one was selected.
			if(content != null)
				command.setContent(content);
		}

		// Set the presentLocally property on the command if the action
		// provides a valid setting.
		Boolean presentLocally = executable.getBooleanParameter("presentLocally");
		if(presentLocally != null)
			command.setPresentLocally(presentLocally);
	}

	private static void setupPreviewVideo(PreviewVideoCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters.
	}

	private static void setupPromptToSaveFile(PromptToSaveFileCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters under any circumstances.
		String fileName = executable.getStringParameter("fileName");
		if(fileName != null)
			command.setFileName(fileName);
	}

	private static void setupProtectWhiteboard(ProtectWhiteboardCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters.
	}

	private static void setupPublishPollStatisticsToWhiteboard(PublishPollStatisticsToWhiteboardCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters.
	}

	private static void setupPublishWebTourURLToChat(PublishWebTourURLToChatCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters.
	}

	private static void setupPushURL(PushURLCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters under any circumstances.
		String url = executable.getStringParameter("url");
		if(url != null)
			command.setURL(url);
	}

	private static void setupResumeSharing(ResumeSharingCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters.
	}

	private static void setupResumeTimer(ResumeTimerCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters.
	}

	private static void setupReturnAllToMainRoom(ReturnAllToMainRoomCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters.
	}

	private static void setupReturnAllToPreviousRooms(ReturnAllToPreviousRoomsCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters under any circumstances.
		Boolean includeModerators = executable.getBooleanParameter("includeModerators");
		if(includeModerators != null)
			command.setIncludeModerators(includeModerators);
	}

	private static void setupSendChatMessage(SendChatMessageCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n) throws CommandCanceledException
	{
		// There are no problematic parameters for the message text and
		// announcing flag, so these can simply be set without regard to
		// validity.
		String message = executable.getStringParameter("message");
		// Message and announcing are copied first. A cancel while resolving recipients leaves them
		// set on the command.
		if(message != null)
			command.setMessage(message);

		Boolean announcing = executable.getBooleanParameter("announcing");
		if(announcing != null)
			command.setAnnouncing(announcing);

		// Determine the recipients, replacing invalid parameter values with
		// user input.
		String requestedRecipients = executable.getStringParameter("recipients");
		if(requestedRecipients != null)
		{
			// Locate all of the requested recipients in the available
			// recipients.
			ChatRecipient[] availRecipients = command.getAvailableRecipients();
			// Recipients are a comma-separated list. Empty fields are skipped, and each name is
			// trimmed before matching.
			StringTokenizer st = new StringTokenizer(requestedRecipients, ",");
			while(st.hasMoreTokens())
			{
				String recipient = null;
				String requestedRecipient = st.nextToken().trim();

				// Look in the available recipients for the next requested
				// recipient.
				for(int i = 0; i < availRecipients.length; i++)
				{
					// A recipient without a name is matched by its display name. Whichever of the
					// two is used is also the value added to the command. A stored "this_room"
					// therefore matches a recipient whose name is "this_room", ignoring case.
					String name = availRecipients[i].getName();
					if(name == null)
						name = availRecipients[i].getDisplayName();
					if(name.equalsIgnoreCase(requestedRecipient))
					{
						recipient = name;
						break;
					}
				}

				// If the recipient isn't available display a selector.
				if(recipient == null)
				{
					// The dialog lists display names, but the chosen recipient is added by its
					// name. It falls back to the display name only when the name is null, the same
					// rule as the search.
					String[] names = new String[availRecipients.length];
					for(int i = 0; i < availRecipients.length; i++)
						names[i] = availRecipients[i].getDisplayName();
					int choice = showSelectionDialog(
						i18n.getString(StringsProperties.EXECUTABLETASK_MESSAGERECIPIENTSELECTIONDIALOGTITLE),
						i18n.getString(StringsProperties.EXECUTABLETASK_MESSAGERECIPIENTSELECTIONDIALOGTEXT, requestedRecipient),
						names, null, bean, i18n);
					recipient = availRecipients[choice].getName();
					if(recipient == null)
						recipient = availRecipients[choice].getDisplayName();
				}

				// Add the recipient to the command if a recipient was selected.
				if(recipient != null)
					command.addRecipient(recipient);
			}
		}
	}

	private static void setupSetMaximumCameras(SetMaximumCamerasCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters under any circumstances.
		Integer cameraCount = executable.getIntegerParameter("cameraCount");
		if(cameraCount != null)
			command.setCameraCount(cameraCount);
	}

	private static void setupSetMaximumTalkers(SetMaximumTalkersCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters under any circumstances.
		Integer talkerCount = executable.getIntegerParameter("talkerCount");
		if(talkerCount != null)
			command.setTalkerCount(talkerCount);
	}

	private static void setupSetPollType(SetPollTypeCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n) throws CommandCanceledException
	{
		// Set the value of the type parameter.
		String requestedType = executable.getStringParameter("type");
		// A missing type leaves the command untouched, with no prompt.
		if(requestedType == null)
			return;

		String type = null;
		String[] availTypes = command.getAvailableTypes();

		// See if the requested type is available
		for(int i = 0; i < availTypes.length; i++)
		{
			String availType = availTypes[i];
			// The stored poll values ("none", "yes_no", "a_to_c" and so on) must match an
			// available type, ignoring case. Otherwise the user is asked to pick one.
			if(availType.equalsIgnoreCase(requestedType))
			{
				type = availType;
				break;
			}
		}

		// If the type isn't available request that the user choose one
		// from those available.
		if(type == null)
		{
			int choice = showSelectionDialog(
				i18n.getString(StringsProperties.EXECUTABLETASK_POLLTYPESELECTIONDIALOGTITLE),
				i18n.getString(StringsProperties.EXECUTABLETASK_POLLTYPESELECTIONDIALOGTEXT, requestedType),
				availTypes, null, bean, i18n);
			type = availTypes[choice];
		}

		// Set the chosen type on the command if one was selected.
		if(type != null)
			command.setType(type);
	}

	private static void setupSetViewableProfiles(SetViewableProfilesCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n) throws CommandCanceledException
	{
		// Set the value of the mode parameter.
		String requestedMode = executable.getStringParameter("mode");
		// A missing mode leaves the command untouched, with no prompt.
		if(requestedMode == null)
			return;

		String mode = null;
		String[] availModes = command.getAvailableModes();

		// See if the requested mode is available
		for(int i = 0; i < availModes.length; i++)
		{
			String availMode = availModes[i];
			// The stored values "none", "moderators" and "all" are matched against the available
			// modes, ignoring case. The command receives the available spelling.
			if(availMode.equalsIgnoreCase(requestedMode))
			{
				mode = availMode;
				break;
			}
		}

		// If the mode isn't available request that the user choose one
		// from those available.
		if(mode == null)
		{
			int choice = showSelectionDialog(
				i18n.getString(StringsProperties.EXECUTABLETASK_PROFILEVISIBILITYSELECTIONDIALOGTITLE),
				i18n.getString(StringsProperties.EXECUTABLETASK_PROFILEVISIBILITYDIALOGTEXT, requestedMode),
				availModes, null, bean, i18n);
			mode = availModes[choice];
		}

		// Set the chosen mode on the command if one was selected.
		if(mode != null)
			command.setMode(mode);
	}

	private static void setupShareApplication(ShareApplicationCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n) throws CommandCanceledException
	{
		// Set the value of the application parameter.
		String requestedApplication = executable.getStringParameter("application");
		if(requestedApplication != null)
		{
			String path = null;
			Object uid = null;
			// The matches decide the path. Exactly one match is used without asking. Several
			// matches bring up the dialog over just those matches. A null result falls through to
			// searching the system.
			ShareableApplication[] availApps = command.getMatchingApplications(requestedApplication);
			if(availApps != null)
			{
				// If there was only a single matching share-able application,
				// set it on the command without dialog-based user intervention.
				if(availApps.length == 1)
				{
					path = availApps[0].getPath();
					uid = availApps[0].getUID();
				}

				// If more than one matching share-able application was found,
				// request the user to specify the desired one.
				else
				{
					Object choice = showApplicationSelectionDialog(requestedApplication, null, availApps, bean, i18n);
					if(choice instanceof ShareableApplication)
					{
						ShareableApplication shareableApp = (ShareableApplication)choice;
						path = shareableApp.getPath();
						uid = shareableApp.getUID();
					}
					else if(choice instanceof File)
					{
						path = ((File)choice).getAbsolutePath();
						uid = null;
					}
				}
			}

			// If there was no matching sharable application the command requires
			// that the user specify the file-path of a viable alternative.
			else
			{
				// If an application matching the requested application can be
				// found on the system in question, just use it (except on
				// platform 3). Otherwise, request that the user specify one.
				File app = Platform.findAppByReference(requestedApplication);
				// A found application is used without asking unless Platform.getPlatform() returns
				// 3. There the dialog is always shown, with the found file offered through its
				// alternate button.
				if(app != null && Platform.getPlatform() != 3)
				{
					path = app.getAbsolutePath();
					uid = null;
				}
				else
				{
					// Unlike the multiple-match case, this dialog offers every application the
					// command reports as available, not only matches for the requested name.
					Object choice = showApplicationSelectionDialog(
						requestedApplication, app, command.getAvailableApplications(),
						bean, i18n);
					if(choice instanceof ShareableApplication)
					{
						ShareableApplication shareableApp = (ShareableApplication)choice;
						path = shareableApp.getPath();
						uid = shareableApp.getUID();
					}
					else if(choice instanceof File)
					{
						path = ((File)choice).getAbsolutePath();
						uid = null;
					}
				}
			}

			// Set the application on the command if either a valid path or
			// ID was reported.
			if(path != null || uid != null)
				command.setApplication(path, uid);
		}

		// Set the includeScreenMenuBar property on the command if the action
		// provides a valid setting.
		Boolean includeScreenMenuBar = executable.getBooleanParameter("includeScreenMenuBar");
		// includeScreenMenuBar and presenting are copied only after the application is settled. A
		// cancel during the application choice leaves them unset.
		if(includeScreenMenuBar != null)
			command.setIncludeScreenMenuBar(includeScreenMenuBar);

		// Set the presenting property on the comand if the action provides
		// a valid setting.
		Boolean presenting = executable.getBooleanParameter("presenting");
		if(presenting != null)
			command.setPresenting(presenting);
	}

	private static void setupShareScreen(ShareScreenCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Set the presenting property on the comand if the action provides
		// a valid setting.
		Boolean presenting = executable.getBooleanParameter("presenting");
		if(presenting != null)
			command.setPresenting(presenting);
	}

	private static void setupShareScreenRegion(ShareScreenRegionCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since the only region parameter is a
		// rectangle, which is passed on unchanged.
		Rectangle region = executable.getRectangleParameter("region");
		// The rectangle is split into x, y, width and height for the command. A missing region
		// leaves the command's region unset.
		if(region != null)
			command.setRegion(region.x, region.y, region.width, region.height);

		// Set the presenting property on the comand if the action provides
		// a valid setting.
		Boolean presenting = executable.getBooleanParameter("presenting");
		if(presenting != null)
			command.setPresenting(presenting);
	}

	private static void setupShowPollResponses(ShowPollResponsesCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters.
	}

	private static void setupStartQuiz(StartQuizCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since the only quiz name parameter is
		// from an implied embedded quiz resource. The user has no opportunity
		// to fix-up such a parameter in the event of invalid authoring.
		String quizName = executable.getStringParameter("quizName");
		if(quizName != null)
			command.setQuizName(quizName);

		Integer timeLimit = executable.getIntegerParameter("timeLimit");
		// The action defines this value as 0 to 36000, defaulting to 0. It is passed on without
		// checking those bounds here.
		if(timeLimit != null)
			command.setTimeLimit(timeLimit);
	}

	private static void setupStartRecording(StartRecordingCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters.
	}

	private static void setupStartTimer(StartTimerCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n) throws CommandCanceledException
	{
		// The starting time and visibility parameters are never problematic.
		Integer startingTime = executable.getIntegerParameter("startingTime");
		// Passed on as stored. The action defines 0 to 359999, defaulting to 300.
		if(startingTime != null)
			command.setStartingTime(startingTime);

		Boolean visibleToParticipants = executable.getBooleanParameter("visibleToParticipants");
		if(visibleToParticipants != null)
			command.setVisibleToParticipants(visibleToParticipants);

		// Determine the notification types, replacing invalid parameter values
		// with user input.
		String requestedTypes = executable.getStringParameter("notificationTypes");
		// The empty value offered as "none" has no tokens. It produces an empty string, which is
		// still passed to setNotificationTypes, so stored "" clears the types rather than being
		// skipped.
		if(requestedTypes != null)
		{
			// Locate all of the requested notification types in the available
			// types
			ArrayList types = new ArrayList();
			String[] availTypes = command.getAvailableNotificationTypes();
			// Notification types are read split on "+" and written back joined with ",". For
			// example, "message+sound" becomes "message,sound", and " message + sound " becomes
			// the same because each part is trimmed. Each part is matched ignoring case, with the
			// available spelling kept. A repeated part such as "sound+sound" is kept twice.
			StringTokenizer st = new StringTokenizer(requestedTypes, "+");
			while(st.hasMoreTokens())
			{
				String type = null;
				String requestedType = st.nextToken().trim();

				// Look in the available types for the next requested type.
				for(int i = 0; i < availTypes.length; i++)
				{
					if(availTypes[i].equalsIgnoreCase(requestedType))
					{
						type = availTypes[i];
						break;
					}
				}

				// If the type isn't available display a selector.
				if(type == null)
				{
					// Canceling the prompt throws and ends setup before setNotificationTypes runs.
					// Starting time and visibility are already set by then.
					int choice = showSelectionDialog(
						i18n.getString(StringsProperties.EXECUTABLETASK_NOTIFICATIONTYPESELECTIONDIALOGTITLE),
						i18n.getString(StringsProperties.EXECUTABLETASK_NOTIFICATIONTYPESELECTIONDIALOGTEXT, requestedType),
						availTypes, null, bean, i18n);
					type = availTypes[choice];
				}

				// Add the type to the list if a type was selected.
				if(type != null)
					types.add(type);
			}

			// Construct the notification-types string by joining the chosen
			// types with a comma.
			String notificationTypes = "";
			Iterator itr = types.iterator();
			while(itr.hasNext())
			{
				// The comma goes before every element except the first, so the result has no
				// leading or trailing separator.
				if(notificationTypes.length() != 0)
					notificationTypes += ",";
				notificationTypes += ((String)itr.next());
			}
			command.setNotificationTypes(notificationTypes);
		}
	}

	private static void setupStopAudio(StopAudioCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters.
	}

	private static void setupStartWebTour(StartWebTourCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters under any circumstances.
		String url = executable.getStringParameter("url");
		if(url != null)
			command.setURL(url);
	}

	private static void setupStopMultimedia(StopMultimediaCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters.
	}

	private static void setupStopPresenting(StopPresentingCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters.
	}

	private static void setupStopQuiz(StopQuizCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters.
	}

	private static void setupStopSharing(StopSharingCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters.
	}

	private static void setupStopTimer(StopTimerCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters.
	}

	private static void setupStopVideo(StopVideoCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters.
	}

	private static void setupStopWebTour(StopWebTourCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters.
	}

	private static void setupTransmitAudio(TransmitAudioCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters.
	}

	private static void setupTransmitVideo(TransmitVideoCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters.
	}

	private static void setupUnlockPollResponses(UnlockPollResponsesCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters.
	}

	private static void setupUnprotectWhiteboard(UnprotectWhiteboardCommand command, AgendaExecutable executable, AgendaBean bean, I18n i18n)
	{
		// Nothing needs to be done here since there are no problematic
		// parameters.
	}

	private static int showSelectionDialog(String title, String prompt, String[] availableValues, Icon[] availableIcons, AgendaBean bean, I18n i18n) throws CommandCanceledException
	{
		SelectionDialog d = new SelectionDialog(bean, i18n, title, prompt, availableValues, availableIcons);
		d.show();
		// Cancellation is checked before the index is read, so a canceled dialog never yields an
		// index to the caller.
		if(d.wasCanceled())
			throw new CommandCanceledException();
		// The index is into availableValues, because the dialog creates exactly one list entry per
		// value, in order.
		return d.getSelectedIndex();
	}

	private static Object showApplicationSelectionDialog(String requestedApplication, File existingApplication, ShareableApplication[] availableApplications, AgendaBean bean, I18n i18n) throws CommandCanceledException
	{
		ApplicationSelectionDialog d = new ApplicationSelectionDialog(
			bean, i18n, requestedApplication, existingApplication, availableApplications);

		d.show();
		if(d.wasCanceled())
			throw new CommandCanceledException();

		// A null selection here means the alternate button was used without an existing
		// application. The user is then asked to find an application file instead. The choose
		// button only stores a non-null list value, and the alternate button stores the existing
		// file when there is one.
		Object app = d.getSelectedApplication();
		if(app == null)
		{
			// Otherwise, the user asked to find an application manually.
			CFileChooser ch = new CFileChooser();
			// Only the application filter is offered. The all-files choice is removed, so the
			// chooser lists only what ApplicationFilter accepts.
			ch.setAcceptAllFileFilterUsed(false);
			ch.addChoosableFileFilter(new ApplicationFilter(i18n));
			int result = ch.showOpenDialog(bean);
			// Any result other than approval counts as a cancel, including an error result from
			// the chooser.
			if(result != CFileChooser.APPROVE_OPTION)
				throw new CommandCanceledException();
			app = ch.getSelectedFile();
		}
		// The result is either a ShareableApplication from the list or a File. It is never null,
		// because a null selection leads to the chooser, which either returns a file or throws.
		return app;
	}

	private static Agenda getParentAgenda(AgendaExecutable executable)
	{
		// AgendaNode is tested first, so an executable that is both a node and a file uses the
		// node's parent. Any other executable type yields null.
		if(executable instanceof AgendaNode)
			return ((AgendaNode)executable).getParentAgenda();
		else if(executable instanceof AgendaFile)
			return ((AgendaFile)executable).getParentAgenda();
		return null;
	}

	private static String createAgendaURL(Agenda agenda, String embeddedFileName)
	{
		try
		{
			// URLEncoder uses form encoding. Spaces become "+", and characters outside letters,
			// digits and ".-*_" become percent escapes of their UTF-8 bytes. A file named "My
			// Slides.wbd" therefore ends the URL with "/files/My+Slides.wbd". The agenda ID is
			// inserted as returned, without encoding.
			return "agenda://" + agenda.getID() + "/files/" +
				URLEncoder.encode(embeddedFileName, "UTF-8");
		}
		catch(UnsupportedEncodingException ex)
		{
			// UTF-8 should always be supported; if not, fall back to the
			// unencoded file name.
			return embeddedFileName;
		}
	}

	/**
	 * Comparator that compares the action groups by their display names.
	 *
	 *
	 */
	private static class GroupComparator
		implements Comparator
	{

		/**
		 * Compares two action groups for order and equality by their display
		 * names.
		 *
		 * @param obj1 the first object to be compared.
		 * @param obj2 the second object to be compared.
		 * @return a negative integer, zero, or a positive integer as the first
		 * argument is less than, equal to, or greater than the second. 
		 */
		public int compare(Object obj1, Object obj2)
		{
			ActionGroup grp1 = (ActionGroup)obj1;
			ActionGroup grp2 = (ActionGroup)obj2;

			// String.compareTo orders by UTF-16 code values, not by locale. Upper-case names sort
			// before lower-case ones, and accented letters sort after plain ASCII. Two groups
			// whose names compare equal count as the same group in the set.
			return grp1.getDisplayName().compareTo(grp2.getDisplayName());
		}

		/**
		 * All instances of this comparator are equal if they are the same
		 * class.
		 *
		 * @param obj the comparator or null
		 * @return true if both objects are of the same class
		 */
		@Override
		public boolean equals(Object obj)
		{
			// The ordering depends only on the class. Any two instances of this comparator
			// therefore impose the same order and compare equal.
			return obj != null && obj.getClass() == getClass();
		}
	}

	/**
	 * Comparator that compares the actions by their display names.
	 *
	 *
	 */
	private static class ActionComparator
		implements Comparator
	{

		/**
		 * Compares two actions for order and equality by their display names.
		 *
		 * @param obj1 the first object to be compared.
		 * @param obj2 the second object to be compared.
		 * @return a negative integer, zero, or a positive integer as the first
		 * argument is less than, equal to, or greater than the second. 
		 */
		public int compare(Object obj1, Object obj2)
		{
			ActionInfo act1 = (ActionInfo)obj1;
			ActionInfo act2 = (ActionInfo)obj2;

			// Ordering is by UTF-16 code values of the display names, so it is case-sensitive and
			// not locale-aware. Equal display names count as the same action in a set using this
			// comparator.
			return act1.getDisplayName().compareTo(act2.getDisplayName());
		}

		/**
		 * All instances of this comparator are equal if they are the same
		 * class.
		 *
		 * @param obj the comparator or null
		 * @return true if both objects are of the same class
		 */
		@Override
		public boolean equals(Object obj)
		{
			// Instances of this class order actions identically, so any two of them compare equal.
			return obj != null && obj.getClass() == getClass();
		}
	}

	/**
	 * Exception thrown when a selection is requested and the user cancels the
	 * request.
	 *
	 *
	 */
	private static class CommandCanceledException
		extends Exception
	{
		/**
		 * The exception carries no message. Callers only need to know that the user backed out.
		 */
		public CommandCanceledException()
		{
		}
	}

	/**
	 * Dialog that allows the user to select an application either from a list
	 * or by manual file selection.
	 *
	 *
	 */
	private static class ApplicationSelectionDialog
		extends EasyDialog
	{

		/** Existing application to launch. */
		private File existingApplication;

		/** List with all of the share-able applications. */
		private JList list;

		/** Button to choose an application. */
		private JButton chooseButton;

		/** The selected applications, can be a share-able application or a file. */
		private Object selectedApplication;

		/**
		 * Creates a new dialog to display a list of available share-able
		 * applications and allow the user to make a selection.
		 *
		 * @param parent the parent component for the dialog
		 * @param i18n the localization manager
		 * @param requestedApplication the application originally requested
		 * @param existingApplication the existing application to be launched,
		 * or null if none
		 * @param availableApplications array of all available share-able
		 * applications.
		 */
		public ApplicationSelectionDialog(Component parent, I18n i18n,
			String requestedApplication, File existingApplication,
			ShareableApplication[] availableApplications)
		{

			super(parent, i18n.getString(StringsProperties.EXECUTABLETASK_APPLICATIONSELECTIONDIALOGTITLE));
			setResizable(true);
			// Kept so the alternate button can return this file as the selection.
			this.existingApplication = existingApplication;

			JPanel p = new JPanel(new BorderLayout(0, 6));
			setContent(p);

			// The label shows the absolute path of the existing application
			// if there is one, otherwise the originally requested application.
			String app = requestedApplication;
			// The prompt names the found file by absolute path when there is one. Otherwise it
			// names the application as requested.
			if(existingApplication != null)
				app = existingApplication.getAbsolutePath();

			MultilineLabel l = new MultilineLabel(i18n.getString(
				StringsProperties.EXECUTABLETASK_APPLICATIONSELECTIONDIALOGTEXT, app));
			// The label width matches the 350-pixel width given to the scroll pane below, so the
			// prompt wraps to the list's width.
			l.setSize(350, Integer.MAX_VALUE);
			p.add(l, BorderLayout.NORTH);

			// Set up the list of applications and listen for selection changes
			// so that the choose button can be enabled when a valid
			// application is selected.
			list = new CList(availableApplications);
			// Single selection keeps getSelectedValue meaning exactly one application.
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			list.setCellRenderer(new ApplicationRenderer());
			list.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e)
				{
					// Events fired while the selection is still being dragged are skipped, so the
					// button state is updated once the selection settles.
					if(!e.getValueIsAdjusting())
						updateChooseButtonEnabled();
				}
			});
			list.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e)
				{
					// The second press of a double click acts like the choose button. doClick does
					// nothing on a disabled button, so double-clicking empty space with no
					// selection has no effect.
					if(e.getClickCount() == 2)
						chooseButton.doClick();
				}
			});
			// Horizontal scrolling is turned off, so long entries are clipped at the right edge.
			// The renderer keeps them short by cutting window titles.
			JScrollPane sp = new JScrollPane(list,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			sp.setPreferredSize(new Dimension(350, 135));
			p.add(sp, BorderLayout.CENTER);

			// Set up the action buttons.
			chooseButton = makeButton(i18n.getString(StringsProperties.EXECUTABLETASK_CHOOSEBUTTONLABEL));
			chooseButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					doChooseButton();
				}
			});
			addActionButton(chooseButton, true);
			addCancelButton(makeButton(0));
			// With a found application, the alternate button offers to launch it. Without one, it
			// offers to browse, because doAlternateButton then leaves the selection null and the
			// caller opens a file chooser.
			JButton b = makeButton(existingApplication != null ? i18n.getString(StringsProperties.EXECUTABLETASK_LAUNCHBUTTONLABEL) : i18n.getString(StringsProperties.EXECUTABLETASK_BROWSEBUTTONLABEL));
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					doAlternateButton();
				}
			});
			addAlternateActionButton(b);
			// Nothing is selected yet, so this starts the choose button disabled.
			updateChooseButtonEnabled();
			setInitialFocus(list);
		}

		/**
		 * Gets the selected application, either a share-able application or a
		 * file.
		 *
		 * @return the selected application or null if none is selected.
		 */
		public Object getSelectedApplication()
		{
			return selectedApplication;
		}

		/**
		 * Updates the choose button so that it is enabled if and only if the
		 * selected item in the list is non-null.
		 */
		private void updateChooseButtonEnabled()
		{
			// Because the button is enabled only with a selection, doChooseButton never stores
			// null through a click.
			chooseButton.setEnabled(list.getSelectedValue() != null);
		}

		/**
		 * Selects the selected value when the choose button is pressed.
		 */
		private void doChooseButton()
		{
			// Stores the ShareableApplication highlighted in the list. It is read by the caller
			// through getSelectedApplication.
			selectedApplication = list.getSelectedValue();
		}

		/**
		 * Selects the existing application if there is one; otherwise clears
		 * the selection so that the caller lets the user browse for a file.
		 */
		private void doAlternateButton()
		{
			// Choosing the found file returns it as a File, which the caller turns into a path
			// with a null uid. Without one, the selection is cleared to null, which is the
			// caller's signal to show a file chooser.
			if(existingApplication != null)
				selectedApplication = existingApplication;
			else
				selectedApplication = null;
		}
	}

	/**
	 * Dialog that displays a list of values and allows the user to select one
	 * or to cancel the dialog.
	 *
	 *
	 */
	private static class SelectionDialog
		extends EasyDialog
	{

		/** The list of available values that can be selected. */
		private JList list;

		/** The choose button used to select an item from the list. */
		private JButton chooseButton;

		/** The index of the selected item or -1 if none. */
		private int selectedIndex = -1;

		/**
		 * Creates a new selection dialog to display a list of available values
		 * and allow the user to make a selection.
		 *
		 * @param parent the parent component for the dialog
		 * @param i18n the localization manager 
		 * @param title the title for the selection dialog
		 * @param prompt the prompt to place above the list
		 * @param availableValues the available values that can be selected by
		 * the user
		 * @param availableIcons the icons to display next to each item,
		 * optional
		 */
		public SelectionDialog(Component parent, I18n i18n, String title,
			String prompt, String[] availableValues, Icon[] availableIcons)
		{

			super(parent, title);
			setResizable(true);

			JPanel p = new JPanel(new BorderLayout(0, 6));
			setContent(p);

			MultilineLabel l = new MultilineLabel(prompt);
			// The label width matches the 280-pixel width of the scroll pane below, so the prompt
			// wraps to the list's width.
			l.setSize(280, Integer.MAX_VALUE);
			p.add(l, BorderLayout.NORTH);

			// Set up the action buttons.
			chooseButton = makeButton(i18n.getString(StringsProperties.EXECUTABLETASK_CHOOSEBUTTONLABEL));
			chooseButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					doChooseButton();
				}
			});
			addActionButton(chooseButton, true);
			addCancelButton(makeButton(0));

			// Set up the list of values and listen for selection changes
			// so that the choose button can be enabled when a valid
			// value is selected.
			ArrayList items = new ArrayList();
			if(availableValues != null)
			{
				for(int i = 0; i < availableValues.length; i++)
				{
					// Each entry is a two-element array of icon and text, as IconNamePairRenderer
					// expects. Icons are optional and may be fewer than values. A value with no
					// icon keeps a null first slot, which the renderer draws as a blank space of
					// the same size.
					Object[] it = new Object[2];
					if(availableIcons != null && i < availableIcons.length)
						it[0] = availableIcons[i];
					it[1] = availableValues[i];
					items.add(it);
				}
			}
			// One entry per value, in the same order, so a list index is also an index into
			// availableValues.
			list = new CList(items.toArray());
			// Single selection keeps getSelectedIndex pointing at exactly one value.
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			list.setCellRenderer(new IconNamePairRenderer());
			list.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e)
				{
					// Intermediate events during a drag are skipped; the button is updated once
					// the selection settles.
					if(!e.getValueIsAdjusting())
						updateChooseButtonEnabled();
				}
			});
			list.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e)
				{
					// The second press of a double click triggers the choose button. A disabled
					// button ignores doClick, so this needs a selection.
					if(e.getClickCount() == 2)
						chooseButton.doClick();
				}
			});
			JScrollPane sp = new JScrollPane(list,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			sp.setPreferredSize(new Dimension(280, 135));
			p.add(sp, BorderLayout.CENTER);

			// Nothing is selected yet, so this starts the choose button disabled.
			updateChooseButtonEnabled();
			setInitialFocus(list);
		}

		/**
		 * Gets the index of the selected item.
		 *
		 * @return the index of the selected item or -1 if no item is selected
		 */
		public int getSelectedIndex()
		{
			return selectedIndex;
		}

		/**
		 * Updates the choose button so that it is enabled if and only if the
		 * selected item in the list is non-null.
		 */
		private void updateChooseButtonEnabled()
		{
			chooseButton.setEnabled(list.getSelectedValue() != null);
		}

		/**
		 * Selects the selected index when the choose button is pressed.
		 */
		private void doChooseButton()
		{
			// Stores the list's selected index, which is -1 if nothing is selected at the moment
			// of the click.
			selectedIndex = list.getSelectedIndex();
		}
	}

	/**
	 * List cell renderer which renders the elements of the list as share-able
	 * applications.
	 *
	 */
	private static class ApplicationRenderer
		extends DefaultListCellRenderer
		implements Icon
	{

		/**
		 * Gets the component used to render the specified cell. If the cell
		 * value is a share-able application, the cell shows its icon, display
		 * name and up to three window titles.
		 *
		 * @param list the list containing the cell to render
		 * @param value the value to draw
		 * @param index the index of the cell
		 * @param selected true if the cell is selected
		 * @param focused true if the list has focus
		 * @return the component to render to represent the cell
		 */
		@Override
		public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean selected, boolean focused)
		{

			// The superclass call sets the selection and focus colors, font and border, and a
			// default text. The branch below only replaces icon and text, so values of other types
			// keep the default rendering.
			super.getListCellRendererComponent(list, value, index, selected, focused);
			if(value instanceof ShareableApplication)
			{
				ShareableApplication app = (ShareableApplication)value;
				Icon icon = app.getSmallIcon();
				// An application without a small icon uses this renderer as a blank 16 by 16 icon.
				// Its name then lines up with entries that have real icons.
				if(icon == null)
					icon = this;
				setIcon(icon);

				String txt = app.getDisplayName();

				// At most three window titles are appended in parentheses, separated by commas. An
				// application with no titles shows only its display name.
				String[] titles = app.getWindowTitles();
				if(titles.length != 0)
				{
					txt += " (";
					for(int i = 0; i < Math.min(3, titles.length); i++)
					{
						if(i != 0)
							txt += ", ";
						String title = titles[i];
						// A title longer than 32 characters is cut to its first 32, trimmed, and
						// given "...". For example, an application named "Editor" with the titles
						// "Quarterly report draft for team review v2" and "Inbox" shows "Editor
						// (Quarterly report draft for team..., Inbox)". A title of exactly 32
						// characters is kept whole.
						if(title.length() > 32)
							title = title.substring(0, 32).trim() + "...";
						txt += title;
					}
					txt += ")";
				}
				setText(txt);
			}
			return this;
		}

		/**
		 * Gets the width of this icon.
		 *
		 * @return the width of this icon in pixels
		 */
		public int getIconWidth()
		{
			// Blank placeholder icon so entries without an icon stay aligned.
			return 16;
		}

		/**
		 * Gets the height of this icon.
		 *
		 * @return the height of this icon in pixels
		 */
		public int getIconHeight()
		{
			// Blank placeholder icon so entries without an icon stay aligned.
			return 16;
		}

		/**
		 * Paints the icon at the specified location.
		 *
		 * @param c the component to paint on
		 * @param g the graphics context
		 * @param x the x location to paint the icon
		 * @param y the y location to paint the icon
		 */
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
		}
	}

	/**
	 * List cell renderer which renders the elements of the list as an object
	 * array pair holding an icon and a name.
	 *
	 *
	 */
	private static class IconNamePairRenderer
		extends DefaultListCellRenderer
		implements Icon
	{

		/**
		 * Gets the component used to render the specified cell. If the cell
		 * value is an object array, the cell shows its icon and name.
		 *
		 * @param list the list containing the cell to render
		 * @param value the value to draw
		 * @param index the index of the cell
		 * @param selected true if the cell is selected
		 * @param focused true if the list has focus
		 * @return the component to render to represent the cell
		 */
		@Override
		public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean selected, boolean focused)
		{

			super.getListCellRendererComponent(list, value, index, selected, focused);
			if(value instanceof Object[])
			{
				Object[] pair = (Object[])value;
				// The first slot may be null when no icon was given for the value. The renderer
				// itself then stands in as a blank 16 by 16 icon so the text stays aligned.
				Icon icon = (Icon)pair[0];
				if(icon == null)
					icon = this;
				setIcon(icon);

				// The second slot holds the text shown for the value, and it replaces the array's
				// default text from the superclass call.
				String txt = (String)pair[1];
				setText(txt);
			}
			return this;
		}

		/**
		 * Gets the width of this icon.
		 *
		 * @return the width of this icon in pixels
		 */
		public int getIconWidth()
		{
			// Blank placeholder icon so entries without an icon stay aligned.
			return 16;
		}

		/**
		 * Gets the height of this icon.
		 *
		 * @return the height of this icon in pixels
		 */
		public int getIconHeight()
		{
			// Blank placeholder icon so entries without an icon stay aligned.
			return 16;
		}

		/**
		 * Paints the icon at the specified location.
		 *
		 * @param c the component to paint on
		 * @param g the graphics context
		 * @param x the x location to paint the icon
		 * @param y the y location to paint the icon
		 */
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
		}
	}
}
