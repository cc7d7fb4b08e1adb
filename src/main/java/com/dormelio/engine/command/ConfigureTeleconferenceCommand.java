package com.dormelio.engine.command;

/**
 * Represents command implementation which deals with configuring the auxiliary
 * teleconferencing connection information, including meeting number information and
 * personal end-user identification for the numbers.
 *
 */
public interface ConfigureTeleconferenceCommand extends Command
{
    /** Parameter name for String participant number. */
    public static final String PARAM_PARTICIPANT_NUMBER = "participantNumber";
    /** Parameter name for String participant PIN. */
    public static final String PARAM_PARTICIPANT_PIN = "participantPIN";
    /** Parameter name for String moderator number. */
    public static final String PARAM_MODERATOR_NUMBER = "moderatorNumber";
    /** Parameter name for String moderator PIN. */
    public static final String PARAM_MODERATOR_PIN = "moderatorPIN";
    /** Parameter name for String session number or SIP prefix. */
    public static final String PARAM_SESSION_NUMBER_OR_SIP = "sessionNumberOrSIP";
    /** Parameter name for String session PIN. */
    public static final String PARAM_SESSION_PIN = "sessionPIN";

    /**
     * Each setter below pairs with the String parameter constant of the matching name, so
     * constants and setters must be renamed together.
     */
    public void setParticipantNumber(String participantNumber);

    public void setParticipantPIN(String participantPIN);

    public void setModeratorNumber(String moderatorNumber);

    public void setModeratorPIN(String moderatorPIN);

    /**
     * A single value carries either a session number or a SIP prefix, as the parameter name
     * states.
     */
    public void setSessionNumberOrSIP(String sessionNumberOrSIP);

    public void setSessionPIN(String sessionPIN);
}
