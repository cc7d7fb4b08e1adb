package com.dormelio.lm;

/**
 * An exception signaling that the License Server was not reachable.
 */
public class LMUnavailableException
  extends LMException
{
  /**
   * Create a new <code>LMUnavailableException</code> exception.
   *
   * @param host the address of the unreachable server
   * @param port the port number of the unreachable server
   */
  public LMUnavailableException(final String host, final int port)
  {
    // The host goes in the argument and the port in the limit field, and write and read carry both
    // across the wire.
    super(FAIL_SERVER_UNAVAILABLE, host, port);
  }

  /**
   * Return the address of the license server host that was unreachable.
   *
   * @return the address of the license server host
   */
  public String getHost()
  {
    return getArg();
  }

  /**
   * Return the port number of the unreachable server.
   *
   * @return the port number of the unreachable server
   */
  public int getPort()
  {
    // The constructor takes an int port, so this narrowing loses nothing for values it built.
    return (int) getLimit();
  }

  public String getMessage()
  {
    return i18n.getString(StringsProperties.LMUNAVAILABLEEXCEPTION_MSG, getArg(),
      getIntLimit());
  }
}
