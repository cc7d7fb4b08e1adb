package com.dormelio.engine.command;

/**
 * Command implementation which can connect, as an initial connection to an
 * end-user session.
 * <p>
 * This command must be executed with an {@link ApplicationBean} appropriately
 * configured with at least a new {@link Client} which is not already connecting,
 * or an exception will be thrown when {@link #execute} is called.  In addition,
 * to be able to connect, a session URL must be provided before calling the
 * <code>execute</code> method.  If either a valid URL is not provided, a
 * user name is not provided, or a password is required and is not provided,
 * then exceptions will be thrown.
 * <p>
 * The {@link ModularApp} provided with the {@link ApplicationBean} must provide
 * an implementation of the interface updating its user interface state as the
 * connection sequence transitions to completion.
 */
public interface ConnectToSessionCommand extends Command
{
    /** Parameter name for a String URL location of the session to join. */
    public static final String PARAM_SESSION_URL   = "sessionURL";
    /** Parameter name for a String user name to use, during connect. */
    public static final String PARAM_USER_NAME     = "userName";
    /** Parameter name for a char[] password to use, during connect. */
    public static final String PARAM_PASSWORD      = "password";
    /**
     * Parameter name for a String name of the connection speed to use.  These
     * names are the localized descriptions of the profiles available from a call
     * to {@link #getAvailableConnectionSpeeds()}.
     */
    public static final String CONNECTION_SPEED    = "connectionSpeed";

    /**
     * Defines the URL to use when connecting to the session, during execution.
     *
     * @param   sessionURL
     *          the well formed URL indicating where to connect to
     *
     * @throws  IllegalArgumentException
     *          if the string is invalid or not provided
     */
    public void setSessionURL(String sessionURL) throws IllegalArgumentException;

    /**
     * Defines the user name to use when connecting to the session.  This value
     * will be overridden by any user name present in the URL string provided,
     * if present.
     *
     * @param   userName
     *          the realm-based user name to use, which may not be <code>null</code>
     *          or empty
     *
     * @throws  IllegalArgumentException
     *          if the user name string is invalid
     */
    public void setUserName(String userName) throws IllegalArgumentException;

    /**
     * Defines the password for the end-user to use when connecting to a secured
     * server.  This parameter is required when the associated {@link ApplicationBean}
     * defines a {@link ModularAppIdentity} for the user name specified.
     *
     * @param   password
     *          the password for the user name specified, which may not be
     *          <code>null</code> or empty
     *
     * @throws  IllegalArgumentException
     *          if the specified password is invalid
     */
    public void setPassword(char[] password) throws IllegalArgumentException;

    /**
     * @return  An array of the available connection speed names, possibly an
     *          empty array if the speeds cannot be fetched.
     */
    public String[] getAvailableConnectionSpeeds();

    /**
     * Defines the name of the connection speed to use, during connect.
     *
     * @param   connectionSpeed
     *          the name of one of the connection speed options returned from
     *          {@link #getAvailableConnectionSpeeds}, which may be <code>null</code>
     *          or empty
     *
     * @throws  IllegalArgumentException
     *          if the speed string is invalid.
     */
    public void setConnectionSpeed(String connectionSpeed) throws IllegalArgumentException;
}
