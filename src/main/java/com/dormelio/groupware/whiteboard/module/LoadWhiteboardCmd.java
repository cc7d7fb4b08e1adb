/*
 * Builds and broadcasts a request to load a whiteboard file from a URL into the conference. The
 * setters fill in the file URL, the action keyword and the screen-search options, and doexecute
 * must run after them. doexecute checks the URL protocol and the action keyword, then picks a
 * target screen and a numeric action code. It encodes the target screen's object ID as a sequence
 * number and a conference client ID, serializes a LoadRemoteMessageObject into a channel data
 * event and fires it from the bean.
 */
package com.dormelio.groupware.whiteboard.module;

import com.dormelio.engine.CommandExecutionException;
import com.dormelio.engine.CommandParameterException;
import com.dormelio.engine.command.LoadWhiteboardCommand;
import com.dormelio.groupware.module.Module;
import com.dormelio.groupware.whiteboard.LoadRemoteMessageObject;
import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ObjectUID;
import com.dormelio.groupware.whiteboard.dataModel.ScreenModel;
import com.dormelio.groupware.whiteboard.dataModel.ScreenRoot;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.util.I18n;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class LoadWhiteboardCmd extends AbstractWhiteboardCommand
                implements LoadWhiteboardCommand
{
    /**
     * Screen name used to find the target screen for the keyed actions; when it is null and no
     * screen is found, a different error message is raised.
     */
    protected String screenKey = null;
    protected boolean rootSearch = false;
    protected boolean searchChildren = false;
    private String action = null;
    private String fileURL = null;
    /**
     * Maps each lower-case action keyword to its action code; the three null-valued keys are
     * resolved in doexecute against the screen group instead.
     */
    private HashMap actionMap;
    private I18n i18n = I18n.create(this);

    public LoadWhiteboardCmd(Module module)
    {
        super(module);
        // Actions without a value are resolved against the screen group
        actionMap = new HashMap();
        actionMap.put("before", new Integer(4));
        actionMap.put("after", new Integer(1));
        actionMap.put("replace", new Integer(16));
        actionMap.put("subtopic", new Integer(8));
        actionMap.put("replaceall", null);
        actionMap.put("beginning", null);
        actionMap.put("end", null);
    }

    public void setFile(String fileURL) {
        this.fileURL = fileURL;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setScreen(String screenKey) {
        this.screenKey = screenKey;
    }

    public void setSearchFromScreenGroup(boolean rootSearch) {
        this.rootSearch = rootSearch;
    }

    public void setSearchSubTopics(boolean searchChildren) {
        this.searchChildren = searchChildren;
    }

    /**
     * Returns the seven map keys in HashMap order, which is unspecified.
     */
    public String[] getAvailableActions() {
        return (String[])actionMap.keySet().toArray(new String[0]);
    }

    public void doexecute() throws CommandExecutionException {
        WhiteboardBean bean = (WhiteboardBean)module.getBean();
        WhiteboardContext context = bean.getContext();
        ScreenModel currentScreen = context.getController().getScreen();
        ScreenModel scr;
        int act;
        URL url = null;
        int sequence = -1;
        short clientId = -1;
        short conferenceClientId;

        // Runs before any parameter is checked, so its outcome comes ahead of every URL or action
        // error.
        validateIsChair();

        // Check URL and action
        if (fileURL != null && fileURL.length() >= 1) {
            URL u;
            try {
                u = new URL(fileURL);
                String proto = u.getProtocol().toLowerCase();
                // Only the agenda, http, ftp and https schemes pass; for example, a file: URL
                // parses but is rejected here.
                if (!proto.equals("agenda") && !proto.equals("http") &&
                    !proto.equals("ftp") && !proto.equals("https")) {
                    throw new CommandParameterException(
                        new StringBuffer().append("Disallowed URL: ").append(
                            fileURL).toString(),
                        i18n.getString(StringsProperties.LOADWHITEBOARDCMD_BADPARAMURLNOTSUPPORTED,
                                       fileURL));
                }
            }
            catch (MalformedURLException ex) {
                throw new CommandParameterException(new StringBuffer().append(
                    "Invalid URL: ").append(fileURL).toString(), i18n
                        .getString(StringsProperties.LOADWHITEBOARDCMD_BADPARAMINVALIDURL,
                                   fileURL));
            }

            url = u;

            // Validate action
            String laction = action == null ? null : action.toLowerCase();

            // A null action becomes a null key, which the map does not contain, so it fails here
            // like any unknown keyword.
            if (!actionMap.containsKey(laction)) {
                throw new CommandParameterException("Invalid action parameter",
                                                    i18n.getString(StringsProperties.LOADWHITEBOARDCMD_BADPARAMINVALIDACTION,
                                                                   action));
            }

            // Check Private screen state; reject Public-only actions

            if (laction.equals("replaceall") || laction.equals("beginning") ||
                laction.equals("end") || (currentScreen.isPrivate() &&
                context.getDataModel().getPublicScreens() == null)) {
                ScreenRoot grp = null;

                // grp stays null for a private screen, so every action in this branch then targets
                // no screen.
                if (!currentScreen.isPrivate()) {
                    if (currentScreen instanceof ScreenRoot) {
                        grp = (ScreenRoot)currentScreen;
                    }
                    else {
                        // A non-root public screen is assumed to have a ScreenRoot as its parent.
                        grp = (ScreenRoot)currentScreen.getParent();
                    }
                }

                if (laction.equals("replaceall")) {
                    // Replace everything
                    act = 16;
                    scr = grp;
                } else if (laction.equals("beginning")) {
                    act = 4;

                    if (grp != null) {
                        scr = grp.getScreenDelegate();
                    } else
                        scr = null;
                } else {
                    // Append to the end
                    act = 2;
                    scr = grp;
                }
            } else {
                // Check Private screen state; reject screens in other group

                act = ((Integer)actionMap.get(laction)).intValue();

                if (currentScreen.isPrivate())
                    scr = findScreenInMainGroup(screenKey, rootSearch,
                        searchChildren);
                else
                    scr = findScreenInCurrentGroup(screenKey, rootSearch,
                        searchChildren);

                // The keyed actions need a target screen; a failed search is reported by key name,
                // or as a missing current screen when no key was given.
                if (scr == null)
                    if (screenKey != null)
                        throw new CommandParameterException(
                            "Unable to find the target screen",
                            i18n.getString(StringsProperties.WHITEBOARDCMD_BADRESULTSCREENNOTFOUND,
                                           screenKey));
                    else
                        throw new CommandParameterException(
                            "Unable to find the current screen",
                            i18n.getString(StringsProperties.WHITEBOARDCMD_BADRESULTCURRENTSCREENNOTFOUND));
            }
        }
        else {
            throw new CommandParameterException("File parameter must be set",
                                                i18n.getString(StringsProperties.LOADWHITEBOARDCMD_BADPARAMFILENOTSET));
        }

        // With no target screen, sequence and clientId keep -1, and that -1 is still mapped
        // through localToConference.
        if (scr != null) {
            Long oid = scr.getObjectID();
            sequence = ObjectUID.decodeSequence(oid);
            clientId = ObjectUID.decodeClientId(oid);
        }

        conferenceClientId = context.getIDProcessor().localToConference(
            clientId);

        LoadRemoteMessageObject msg = new LoadRemoteMessageObject();
        msg.setFileURL(url);
        msg.setAction(act);
        msg.setSequenceNumber(sequence);
        msg.setClientId(conferenceClientId);

        try {
            ChannelDataEvent e = ChannelDataEvent.getInstance(bean, (short)0,
                (byte)-95);
            // Closing the stream before firing flushes the serialized message completely into the
            // event's buffer.
            ObjectOutputStream out = new ObjectOutputStream(e.write());
            out.writeObject(msg);
            out.close();
            bean.fireChannelData(e);
        }
        catch (IOException e) {
            throw new CommandExecutionException("Error while writing to ChannelDataEvent: " +
                                                e.toString(), i18n.getString(StringsProperties.LOADWHITEBOARDCMD_BADRESULTERROROCCURRED,
                                                                             e.getMessage()));
        }
    }
}
