package com.dormelio.groupware.agenda;

import com.dormelio.jinx.Bytes;
import com.dormelio.jinx.JinxProtocolAdapter;
import com.dormelio.jinx.ProtocolResponder;
import com.dormelio.util.ShortList;
import com.dormelio.util.log.LogSupport;

import java.io.DataInputStream;

/**
 * Defines the Agenda protocol for client/server/client communication.
 */
public class AgendaProtocol extends JinxProtocolAdapter
{
    /** Jinx master channel name. */
    public static final String              CHANNEL = "agenda";
    
    /** Jinx channel message priority. */
    public static final byte                PRIORITY = 4;
    
    /** Who is allowed to view the agenda? */
    public static final String VIEWABILITY_PROPERTY = "agenda.viewability";
    public static final byte VIEWABILITY_MODERATORS = 1;
    public static final byte VIEWABILITY_EVERYONE = 2;
    public static final byte VIEWABILITY_DEFAULT = VIEWABILITY_MODERATORS;
    
    /** ID of current presenter */
    public static final String PRESENTER_PROPERTY = "agenda.presenter";
    
    /** Are agenda commands protected? */
    public static final String PROTECTED_PROPERTY = "agenda.protected";
    public static final boolean PROTECTED_DEFAULT = false;

    /*
     * Agenda protocol commands.
     */
    public static final byte CMD_ERROR = 0;
    public static final byte CMD_NEW_AGENDA = 1;
    public static final byte CMD_CHANGE_AGENDA = 2;
    public static final byte CMD_DELETE_AGENDA = 3;
    public static final byte CMD_NEW_ITEM = 4;
    public static final byte CMD_CHANGE_ITEM = 5;
    public static final byte CMD_DELETE_ITEM = 6;
    public static final byte CMD_UPLOAD_AGENDA = 7;
    public static final byte CMD_DOWNLOAD_AGENDA = 8;
    public static final byte CMD_RELEASE_DEFINITION = 10;
    public static final byte CMD_ACTIVATE_AGENDA = 11;
    public static final byte CMD_DEACTIVATE_AGENDA = 12;
    public static final byte CMD_AUTOLOAD_AGENDA = 13;
    public static final byte CMD_REQUEST_EDIT_AGENDA = 14;
    public static final byte CMD_RESPOND_EDIT_AGENDA = 15;
    public static final byte CMD_EDIT_AGENDA = 16;
    public static final byte CMD_START_TIMER = 17;
    public static final byte CMD_STOP_TIMER = 18;
    public static final byte CMD_DOWNLOAD_FILE = 19;
    public static final byte CMD_DOWNLOAD_DEFINITION = 20;

    /** Message used for sending a transfer request from client to server. */
    public static final byte MSG_TRANSFER_REQUEST = 1;
    
    /** Message used for sending a transfer ID from server to client. */
    public static final byte MSG_TRANSFER_ID = 2;
    
    /** Message used for sending file transfer data. */
    public static final byte MSG_TRANSFER_DATA = 3;
    
    /** Message used for file transfer data flow control. */
    public static final byte MSG_TRANSFER_ACK = 4;
    
    /** Message used for completing a file transfer */
    public static final byte MSG_TRANSFER_COMPLETE = 5;
    
    /** Message used for cancelling a file transfer. */
    public static final byte MSG_TRANSFER_CANCEL = 6;
    
    /**
     * Constructs a protocol definition.
     */
    public AgendaProtocol()
    {
        defineChannel(CHANNEL, PRIORITY);
        defineProperty(VIEWABILITY_PROPERTY, (byte) 1, 
                        Bytes.get(VIEWABILITY_DEFAULT));
        defineProperty(PRESENTER_PROPERTY, (byte) 1, 
                        ShortList.get((short) -32767));
        defineProperty(PROTECTED_PROPERTY, (byte) 1, 
                        new Boolean(PROTECTED_DEFAULT));
    }

    @Override
    public ProtocolResponder getResponder()
    {
        return new AgendaResponder(this);
    }

    @Override
    public String messageToString(byte command, DataInputStream inputStream)
    {
        // No command adds payload detail yet, so the stream is never read and the result equals
        // commandToString.
        String msg = commandToString(command);
        
        switch (command) {
        default:
            break;
        }
        
        return msg;
    }
    
    @Override
    public String commandToString(byte command)
    {
        // Values without a case fall to the default. This includes CMD_ERROR (0) and the unused
        // value 9, giving "Unknown command: 0" and "Unknown command: 9".
        switch (command) {
        case CMD_ACTIVATE_AGENDA: return "ActivateAgenda";
        case CMD_AUTOLOAD_AGENDA: return "AutoloadAgenda";
        case CMD_CHANGE_AGENDA: return "ChangeAgenda";
        case CMD_CHANGE_ITEM: return "ChangeItem";
        case CMD_DEACTIVATE_AGENDA: return "DeactivateAgenda";
        case CMD_DELETE_AGENDA: return "DeleteAgenda";
        case CMD_DELETE_ITEM: return "DeleteItem";
        case CMD_DOWNLOAD_AGENDA: return "DownloadAgenda";
        case CMD_EDIT_AGENDA: return "EditAgenda";
        case CMD_NEW_AGENDA: return "NewAgenda";
        case CMD_NEW_ITEM: return "NewItem";
        case CMD_REQUEST_EDIT_AGENDA: return "RequestEditAgenda";
        case CMD_RESPOND_EDIT_AGENDA: return "RespondEditAgenda";
        case CMD_RELEASE_DEFINITION: return "ReleaseDefinition";
        case CMD_START_TIMER: return "StartTimer";
        case CMD_STOP_TIMER: return "StopTimer";
        case CMD_UPLOAD_AGENDA: return "UploadAgenda";
        case CMD_DOWNLOAD_FILE: return "DownloadFile";
        case CMD_DOWNLOAD_DEFINITION: return "DownloadDefinition";
        default:
            return "Unknown command: " + command;
        }
    }
    
    /**
     * Parses a parameter name into its property and parameter name pair.
     * This method accepts text in the form:
     * 
     * property:parameter
     * 
     * and returns a String array containing the property name and the parameter
     * name. If the specified name is invalid, <CODE>null</CODE> is returned.
     * 
     * @param parameter the full parameter name to parse
     * 
     * @return a String array containing the property and parameter names
     */
    private static String[] parseParameterName(String parameter)
    {
        // Only the first colon splits, so "parameter:a:b" gives {"parameter", "a:b"}. A colon in
        // the last position gives null. A colon at index 0 is accepted with an empty property
        // name.
        int pos = parameter.indexOf(":");
        
        // Callers pass only names that start with "parameter:", so null here means nothing follows
        // the prefix.
        if (pos == -1 || pos == parameter.length() - 1) {
            return null;
        }
        
        String prop = parameter.substring(0, pos);
        String param = parameter.substring(pos + 1);

        return new String[] { prop, param };
    }
    
    /**
     * Formats an agenda item parameter name in the form:
     * 
     * property:parameter
     * 
     * using the specified property and parameter names.
     * 
     * @param property the property name
     * @param parameter the parameter name
     * 
     * @return a parameter name
     */
    public static String formatParameterName(String property, 
                    String parameter)
    {
        // parseParameterName reverses this only when the property has no colon; any later colons
        // stay in the parameter name.
        return property + ":" + parameter;
    }
    
    /**
     * Parses a property into its name/value pair. This method accepts text
     * in the form:
     * <P><PRE>
     * name=value
     * </PRE></P>
     * and returns a String array containing the propety name and its value.
     * If the specified property is invalid, <CODE>null</CODE> is returned.
     * 
     * @return a String array containing the property name/value pair
     */
    public static String[] parseProperty(String property)
    {
        // Splits at the first "=", so "note=a=b" gives {"note", "a=b"}. A missing "=", an empty
        // name or an empty value each return null.
        int pos = property.indexOf("=");
        if (pos != -1) {
            String name = null;
            if (pos > 0) {
                name = property.substring(0, pos);
            }
            
            String value = null;
            if (pos < property.length() - 1) {
                value = property.substring(pos + 1);
            }
            
            if (name != null && value != null) {
                return new String[] { name, value };
            }
        }

        return null;
    }
    
    /**
     * Formats a property name/value pair as a string in the form:
     * <P><PRE>
     * name=value
     * </PRE></P>
     * where <I>name</I> is the property name and <I>value</I> is the
     * formatted property value.
     * 
     * @param agenda the agenda that contains the property
     * @param property the property name
     * 
     * @return the formatted property
     */
    public static String formatProperty(Agenda agenda, String property)
    {
        return formatProperty(property, getProperty(agenda, property));
    }
    
    /**
     * Formats a property name/value pair as a string in the form:
     * <P><PRE>
     * name=value
     * </PRE></P>
     * where <I>name</I> is the property name and <I>value</I> is the
     * formatted property value.
     * 
     * @param item the agenda item that contains the property
     * @param property the property name
     * 
     * @return the formatted property
     */
    public static String formatProperty(AgendaItem item, String property)
    {
        return formatProperty(property, getProperty(item, property));
    }
    
    /**
     * Formats a property name/value pair as a string in the form:
     * <P><PRE>
     * name=value
     * </PRE></P>
     * where <I>name</I> is the specified property name and <I>value</I> is
     * the specified property value.
     * 
     * @param name the property name
     * @param value the property value
     * 
     * @return the formatted property
     */
    public static String formatProperty(String name, String value)
    {
        // Plain concatenation: a null value becomes the text "null". An empty value yields
        // "name=", which parseProperty rejects, so an empty value cannot make the round trip.
        return name + "=" + value;
    }
    
    /**
     * Retrieves an agenda property using the specified property name. The
     * corresponding property value is formatted for transmission in a 
     * protocol command.
     * 
     * @param agenda the agenda containing the specified property
     * @param property the name of the property
     * 
     * @return a formatted property value
     */
    public static String getProperty(Agenda agenda, String property)
    {
        // Unknown names are logged and return null. Booleans are sent as "true"/"false".
        if (property.equals("filename")) {
            return agenda.getName();
        }
        if (property.equals("autotimetracking")) {
            return agenda.isTimeTrackingAutomatic() ? "true" : "false";
        }
        if (property.equals("labeltype")) {
            // Must mirror the mapping in setProperty(Agenda, ...). Any type outside 1..6 is sent
            // as "none", which maps back to 0.
            switch (agenda.getLabelType()) {
            case 1:
                return "leader";
            case 2:
                return "bullet";
            case 3:
                return "number";
            case 4:
                return "legal";
            case 5:
                return "lowercaseletter";
            case 6:
                return "uppercaseletter";
            default:
                return "none";
            }
        }
        if (property.equals("showicons")) {
            return agenda.isShowingIcons() ? "true" : "false";
        }
        if (property.equals("currentitem")) {
            AgendaNode cur = agenda.getCurrentNode();
            // -1 means no current node; setProperty treats -1 as clear.
            int id = (cur != null) ? cur.getID() : -1;
            return String.valueOf(id);
        }

        LogSupport.log(AgendaProtocol.class, "getProperty", "Unknown " +
                "agenda property: " + property);
        
        return null;
    }

    /**
     * Retrieves an agenda item property using the specified name. The
     * corresponding property value is formatted for transmission in a 
     * protocol command.
     * 
     * @param item the agenda item containing the specified property
     * @param property the name of the property
     * 
     * @return a formatted property value
     */
    public static String getProperty(AgendaItem item, String property)
    {
        // The first matching type wins. An item of none of these types returns null without
        // logging.
        if (item instanceof AgendaFile) {
            AgendaFile file = (AgendaFile)item;
            
            if (property.equals("autoload")) {
                return file.isAutoload() ? "true" : "false";
            }
            if (property.equals("command")) {
                return file.getCommandName();
            }
            if (property.equals("name")) {
                return file.getName();
            }
            if (property.equals("path")) {
                return file.getPath();
            }
            if (property.equals("size")) {
                // The long size is sent as decimal text, e.g. 2048 becomes "2048".
                return String.valueOf(file.getSize());
            }
            // The command parameter name is whatever follows the first colon, for example
            // "parameter:mode" reads parameter "mode".
            if (property.startsWith("parameter:")) {
                String[] pair = parseParameterName(property);
                if (pair == null) {
                    LogSupport.log(AgendaProtocol.class, "getProperty", 
                                    "Invalid file parameter name: " + property);
                    return null;
                }
                return file.getCommandParameter(pair[1]);
            }

            LogSupport.log(AgendaProtocol.class, "getProperty", 
                            "Unknown file property: " + property);
        }
        else if (item instanceof AgendaTopic) {
            AgendaTopic topic = (AgendaTopic)item;
            
            if (property.equals("covered")) {
                return topic.isCovered() ? "true" : "false";
            }
            if (property.equals("name")) {
                return topic.getName();
            }
            if (property.equals("note")) {
                return topic.getNote();
            }
            if (property.equals("duration")) {
                return String.valueOf(topic.getDuration());
            }
            
            LogSupport.log(AgendaProtocol.class, "getProperty", 
                            "Unknown topic property: " + property);
        }
        else if (item instanceof AgendaAction) {
            AgendaAction action = (AgendaAction)item;
            
            if (property.equals("command")) {
                return action.getCommandName();
            }
            if (property.equals("covered")) {
                return action.isCovered() ? "true" : "false";
            }
            if (property.equals("description")) {
                return action.getDescription();
            }
            if (property.equals("note")) {
                return action.getNote();
            }
            if (property.equals("duration")) {
                return String.valueOf(action.getDuration());
            }
            if (property.startsWith("parameter:")) {
                String[] pair = parseParameterName(property);
                if (pair == null) {
                    LogSupport.log(AgendaProtocol.class, "getProperty", 
                                    "Invalid action parameter name: " + property);
                    return null;
                }
                return action.getCommandParameter(pair[1]);
            }
            
            LogSupport.log(AgendaProtocol.class, "getProperty", 
                            "Unknown action property: " + property);
        }
        else if (item instanceof AgendaText) {
            AgendaText text = (AgendaText)item;
            
            if (property.equals("covered")) {
                return text.isCovered() ? "true" : "false";
            }
            if (property.equals("duration")) {
                return String.valueOf(text.getDuration());
            }
            if (property.equals("text")) {
                return text.getText();
            }
            
            LogSupport.log(AgendaProtocol.class, "getProperty", 
                            "Unknown text property: " + property);
        }
        
        return null;
    }

    /**
     * Assigns a named property to a property value. The specified property
     * value is formatted using the API used for protocol commands.
     * 
     * @param agenda the agenda whose property should be altered
     * @param property the name of the property
     * @param value the formatted property value
     */
    public static void setProperty(Agenda agenda, String property, String value)
    {
        // value must be non-null for the boolean, label-type and numeric properties, since
        // value.equals and the parsers are called on it.
        if (property.equals("filename")) {
            agenda.setName(value);
        }
        else if (property.equals("autotimetracking")) {
            // Comparison is exact and case-sensitive: "TRUE" or any other text turns the flag off.
            agenda.setTimeTrackingAutomatic(value.equals("true"));
        }
        else if (property.equals("labeltype")) {
            int type;
            if (value.equals("uppercaseletter")) {
                type = 6;
            }
            else if (value.equals("lowercaseletter")) {
                type = 5;
            }
            else if (value.equals("legal")) {
                type = 4;
            }
            else if (value.equals("number")) {
                type = 3;
            }
            else if (value.equals("bullet")) {
                type = 2;
            }
            else if (value.equals("leader")) {
                type = 1;
            }
            else {
                type = 0;
            }
            
            agenda.setLabelType(type);
        }
        else if (property.equals("showicons")) {
            agenda.setShowingIcons(value.equals("true"));
        }
        else if (property.equals("currentitem")) {
            // An id not found, or found but not an AgendaNode, clears the current node rather than
            // leaving it unchanged. Non-numeric text is ignored silently and keeps the current
            // node.
            try {
                AgendaNode cur = null;
                int id = Integer.parseInt(value);
                if (id != -1) {
                    AgendaItem it = agenda.getItemByID(id);
                    if (it instanceof AgendaNode) {
                        cur = (AgendaNode)it;
                    }
                }
                agenda.setCurrentNode(cur);
            } catch (NumberFormatException ex) {
            }
        }
        else {
            LogSupport.log(AgendaProtocol.class, "setProperty", "Unknown " +
                            "agenda property: " + property);
        }

    }
    
    /**
     * Assigns a named property to a property value. The specified property
     * value is formatted using the API used for protocol commands.
     * 
     * @param item the agenda item whose property should be altered
     * @param property the name of the property
     * @param value the formatted property value
     */
    public static void setProperty(AgendaItem item, String property, String value)
    {
        // Items of none of these types are ignored without logging.
        if (item instanceof AgendaFile) {
            AgendaFile file = (AgendaFile)item;
            
            if (property.equals("autoload")) {
                file.setAutoload(value.equals("true"));
            }
            else if (property.equals("command")) {
                file.setCommandName(value);
            }
            else if (property.equals("name")) {
                file.setName(value);
            }
            else if (property.equals("path")) {
                file.setPath(value);
            }
            else if (property.equals("size")) {
                // A malformed size is logged as an error and the existing size is kept.
                try {
                    file.setSize(Long.valueOf(value));
                } catch (NumberFormatException ex) {
                    LogSupport.error(AgendaProtocol.class, "setProperty", 
                                    "Invalid file size: " + value);
                }
            }
            else if (property.startsWith("parameter:")) {
                String[] pair = parseParameterName(property);
                if (pair == null) {
                    LogSupport.log(AgendaProtocol.class, "setProperty", 
                                    "Invalid file parameter name: " + property);
                    return;
                }
                file.setCommandParameter(pair[1], value);
            }
            else {
                LogSupport.log(AgendaProtocol.class, "setProperty", 
                                "Unknown file property: " + property);
            }
        }
        else if (item instanceof AgendaTopic) {
            AgendaTopic topic = (AgendaTopic)item;
            
            if (property.equals("covered")) {
                topic.setCovered(value.equals("true"));
            }
            else if (property.equals("name")) {
                topic.setName(value);
            }
            else if (property.equals("note")) {
                topic.setNote(value);
            }
            else if (property.equals("duration")) {
                // A malformed duration is logged as an error and the existing duration is kept.
                // The same applies in the action and text branches below.
                try {
                    topic.setDuration(Integer.parseInt(value));
                } catch (NumberFormatException ex) {
                    LogSupport.error(AgendaProtocol.class, "setProperty", 
                                    "Invalid topic duration: " + value);
                }
            }
            else {
                LogSupport.log(AgendaProtocol.class, "setProperty", 
                                "Unknown topic property: " + property);
            }
        }
        else if (item instanceof AgendaAction) {
            AgendaAction action = (AgendaAction)item;
            
            if (property.equals("command")) {
                action.setCommandName(value);
            }
            else if (property.equals("covered")) {
                action.setCovered(value.equals("true"));
            }
            else if (property.equals("description")) {
                action.setDescription(value);
            }
            else if (property.equals("note")) {
                action.setNote(value);
            }
            else if (property.equals("duration")) {
                try {
                    action.setDuration(Integer.parseInt(value));
                } catch (NumberFormatException ex) {
                    LogSupport.error(AgendaProtocol.class, "setProperty", 
                                    "Invalid action duration: " + value);
                }
            }
            else if (property.startsWith("parameter:")) {
                String[] pair = parseParameterName(property);
                if (pair == null) {
                    LogSupport.log(AgendaProtocol.class, "setProperty", 
                                    "Invalid action parameter name: " + property);
                    return;
                }
                action.setCommandParameter(pair[1], value);
            }
            else {
                LogSupport.log(AgendaProtocol.class, "setProperty", 
                                "Unknown action property: " + property);
            }
        }
        else if (item instanceof AgendaText) {
            AgendaText text = (AgendaText)item;
            
            // Text items accept only covered, duration and text. Other names such as "name" are
            // logged and ignored.
            if (property.equals("covered")) {
                text.setCovered(value.equals("true"));
            }
            else if (property.equals("duration")) {
                try {
                    text.setDuration(Integer.parseInt(value));
                } catch (NumberFormatException ex) {
                    LogSupport.error(AgendaProtocol.class, "setProperty", 
                                    "Invalid text duration: " + value);
                }
            }
            else if (property.equals("text")) {
                text.setText(value);
            }
            else {
                LogSupport.log(AgendaProtocol.class, "setProperty", 
                                "Unknown text property: " + property);
            }
        }
    }
}
