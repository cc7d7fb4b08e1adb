package com.dormelio.jinx.client;

import com.dormelio.jinx.AuthResponse;
import com.dormelio.jinx.ConnectionClass;
import com.dormelio.jinx.DebugFlags;
import com.dormelio.jinx.JinxAccessDeniedException;
import com.dormelio.jinx.JinxConferenceLockedException;
import com.dormelio.jinx.JinxConferenceNotFoundException;
import com.dormelio.jinx.JinxConnectionException;
import com.dormelio.jinx.JinxNameInUseException;
import com.dormelio.jinx.NetworkTransceiver;
import com.dormelio.net.Endpoint;
import com.dormelio.net.EndpointSecurity;
import com.dormelio.net.SSLTargetQuery;
import com.dormelio.util.Debug;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;
import com.dormelio.util.net.URLString;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.TooManyListenersException;

/**
 * Dials a Jinx server. It races the given callers for an endpoint, then runs the line-based login
 * exchange on the winner. Streams, the chosen caller and the assigned address are kept in fields,
 * so one instance serves one connect at a time.
 */
public class Dialer
{
  /** Timeout on socket reads. */
  public static final int TIMEOUT = 120000; // 2 minutes

  /** I18n support for this class. */
  I18n i18n = I18n.create(this);

  /** Target URL to dial. */
  URLString url = null;

  /** Connection class (specifies bandwidth use). */
  ConnectionClass cls = ConnectionClass.LAN;

  /** Authenticor for the call. */
  ClientAuthenticator auth = null;

  /** Secure target query object. */
  SSLTargetQuery targetQuery = null;

  /** Caller that produced the connected endpoint. */
  Caller caller = null;

  /** Amount of time to wait for the best caller in a set. */
  long bestTO = 10000;

  /** Amount of time to wait if we don't have any call at all. */
  long anyTO = 60000;

  /** Incoming byte stream. */
  InputStream in;

  /** Outgoing byte stream. */
  OutputStream out;

  /** Incoming data stream. */
  DataInputStream dataIn;

  /** Outgoing data stream. */
  DataOutputStream dataOut;

  /** Listener for status changes. */
  CallStatusListener listener = null;

  /** Utility object. */
  private final Object lock = new Object();

  /** Assigned user address; -32767 while none has been assigned. */
  short jinxAddr = -32767;

  public Dialer()
  {
  } // Dialer.<init>

  /**
   * Sets the URL for the connection.
   *
   * @param url   The URL for the connection.
   */
  public void setURL(URLString url)
    throws MalformedURLException
  {
    if (url.getHost() == null)
      throw new MalformedURLException(i18n.getString(StringsProperties.DIALER_EMPTYHOST));
    // The port is filled in on the passed object itself, before the name check, so a URL rejected
    // for an empty name has already been changed.
    if (url.getPort() <= 0)
      url.setPort(Caller.DEFAULT_PORT);
    if (url.getName() == null)
      throw new MalformedURLException(i18n.getString(StringsProperties.DIALER_EMPTYPATH));
    this.url = url;
  } // Dialer.setURL

  /**
   * Gets the URL for the connection.
   *
   * @return  The URL for the connection.
   */
  public URLString getURL()
  {
    return (url);
  } // Dialer.getURL

  /**
   * Sets the local-side authenticator.
   *
   * @param auth  The authenticator to use.
   */
  public void setAuthenticator(ClientAuthenticator auth)
  {
    this.auth = auth;
  } // Dialer.setAuthenticator

  /**
   * Gets the local-side authenticator.
   *
   * @return  The authenticator to use.
   */
  public ClientAuthenticator getAuthenticator()
  {
    return (auth);
  } // Dialer.getAuthenticator

  /**
   * Sets the connection class.  The connection class defines the transmission
   * bandwidth over-rides to use.
   *
   * @param cls   The connection class.  Use <code>ConnectionClass' values
   *   for this value.
   *
   * @see ConnectionClass
   */
  public void setConnectionClass(ConnectionClass cls)
  {
    this.cls = cls;
  } // Dialer.setConnectionClass

  /**
   * Gets the connection class.  The connection class defines the transmission
   * bandwidth over-rides to use.
   *
   * @return  The connection class.
   *
   * @see ConnectionClass
   */
  public ConnectionClass getConnectionClass()
  {
    return (cls);
  } // Dialer.getConnectionClass

  /**
   * Sets the minimum and maximum connection timeout values.  Specify a
   * negative value to disable a timeout value and wait indefinitely.
   *
   * @param bestTimeout   The amount of time to wait once a first good
   *   connection has been made.
   * @param anyTimeout    The amount of time to wait if no connection methods
   *   are usable.  Setting this to -1 could lead to never returning if the
   *   system is unable to make a connection.
   */
  public void setTimeouts(long bestTimeout, long anyTimeout)
  {
    bestTO = bestTimeout;
    anyTO = anyTimeout;
  } // Dialer.setTimeouts

  /**
   * Sets the secure-target query object.  This will lead to a call to the
   * object as the connection to a new host is created.  The connection will
   * only be created if the <code>verify</code> call on this object returns 
   * <code>true</code>.
   *
   * @param query   The secure-connection target query object that determines
   *   if a connection is allowed to proceed.
   */
  public void setTargetQuery(SSLTargetQuery query)
  {
    targetQuery = query;
  } // Dialer.setTargetQuery

  /**
   * Adds a <code>CallStatusListener</code> to monitor the progress of the
   * caller.
   *
   * @param lst   The listener.
   */
  public void addCallStatusListener(CallStatusListener lst)
    throws TooManyListenersException
  {
    // Only one listener is allowed; a second add throws until the first is removed.
    // removeCallStatusListener ignores any other listener.
    if (listener != null)
    {
      throw new TooManyListenersException("Only 1 CallStatusListener allowed " +
        "per call.");
    }
    listener = lst;
  } // Dialer.addCallStatusListener

  /**
   * Removes a <code>CallStatusListener</code> that was listening for progress.
   *
   * @param lst   The listener.
   */
  public void removeCallStatusListener(CallStatusListener lst)
  {
    if (listener == lst)
      listener = null;
  } // Dialer.removeCallStatusListener

  /**
   * Notifies the <code>CallStatusListener</code> of a status change.  This
   * should be called from inside of this class only.
   *
   * @param state   The new state for the caller.
   */
  private void fireStatusChange(int state, Caller caller)
  {
    if (listener == null)
      return;

    // Listener exceptions are logged and dropped, so they cannot break a connect in progress.
    try
    {
      listener.callStatusChanged(new CallStatusEvent(this, state, caller));
    }
    catch (Throwable th)
    {
      LogSupport.exception(this, "fireStatusChanged", th, true);
    }
  } // Dialer.fireStatusChange

  public Caller getCaller()
  {
    return caller;
  }
  /**
   * Makes a call, using the given callers.  If the call fails, an exception
   * indicating the failure cause will be thrown.  Make sure all important
   * settings have been made prior to the call, since the call will return
   * a connection based on all the given settings.  You'll need to use the
   * bandwidth transceiver object to set any quality-of-service settings (such
   * as the throttle speed) and you may need to use it to set up the module-
   * management.
   *
   * @param callers  The callers to try, or <code>null</code> for a default
   *   caller.
   *
   * @return  A bandwidth transceiver object on a successful call.
   *
   * @exception JinxConnectionException   Thrown if there is some error in
   *   the call transmission process.
   * @exception UnknownHostException      Thrown if the call-host cannot be
   *   found.
   * @exception IOException               Thrown on any comms error.
   */
  public NetworkTransceiver connect(Caller[] callers)
    throws JinxConnectionException, UnknownHostException, IOException
  {
    Endpoint	endpoint;
    String name;
    String challenge;
    String address;
    AuthResponse resp;

    if (url == null)
      throw new JinxConnectionException("No URL specified to dial.");
    if (auth == null)
      throw new JinxConnectionException("No authenticator specified for call.");
    name = auth.getName();

    endpoint = getEndpoint(url, callers);
    boolean loggedIn = false;
    try
    {
    endpoint.setSoTimeout(TIMEOUT);
    endpoint.setTcpNoDelay(false);
    in = endpoint.getInputStream();
    out = endpoint.getOutputStream();
    dataIn = new DataInputStream(in);
    dataOut = new DataOutputStream(out);

    // Make sure we're talking to Jinx.
    writeLine("protocol " + caller.getURL().getProtocol());
    // The protocol sent is the chosen caller's, after its overrides, not the protocol of url. A
    // 200 reply continues in the clear, 202 upgrades to SSL, and anything else throws.
    resp = readResponse();

    switch (resp.getResponseCode())
    {
      case 200 : // Protocol OK
       break;
      
      case 202 : // Start SSL
        // Status codes go out in this order: 1 before dialing, 2 once an endpoint is chosen, 3 and
        // 4 around the SSL upgrade, 5 after the protocol is accepted, and 6 after the address is
        // assigned.
        fireStatusChange(3, null);
        // The secured endpoint replaces the plain one, so timeout, no-delay and all four streams
        // are set up again on it.
        endpoint = EndpointSecurity.secureClient(endpoint,
          caller.getURL().getHost(), caller.getURL().getPort());
        EndpointSecurity.verifyDestination(endpoint, caller.getURL().getHost(),
          targetQuery);

        endpoint.setSoTimeout(TIMEOUT);
        endpoint.setTcpNoDelay(false);
        in = endpoint.getInputStream();
        out = endpoint.getOutputStream();
        dataIn = new DataInputStream(in);
        dataOut = new DataOutputStream(out);
        
        fireStatusChange(4, null);
        break;
      
      default :
       processErrorResponse(resp);
       break;
    }
    fireStatusChange(5, null);

    // Join the conference.
    if(jinxAddr != -32767)
    {
		// An address kept from an earlier connect on this Dialer makes this a rejoin with that
		// address; -32767 means none has been assigned yet.
		writeLine("rejoin " + jinxAddr + "@" + url.getName());
	}
	else
	{
 	   writeLine("join " + url.getName());
	}
    // Each step must get its expected code or processErrorResponse throws: join expects 301, user
    // expects 302 and returns the challenge, and resp expects 201 and returns the address.
    readResponse(301);

    // Send the username and get challenge.
    writeLine("user " + name);
    challenge = readResponse(302);

    // Send the response and get address.
    writeLine("resp " + auth.getResponse(name, challenge));
    address = readResponse(201);
    loggedIn = true;
    }
    finally
    {
      if (!loggedIn)
        endpoint.closeForce();
    }

    try
    {
      // The address must fit a short (-32768 to 32767). Otherwise the endpoint is force-closed
      // before the exception is thrown.
      jinxAddr = Short.parseShort(address);
    }
    catch (Exception ex)
    {
      endpoint.closeForce();
      throw new JinxConnectionException("Syntax Error");
    }

    fireStatusChange(6, null);

    NetworkTransceiver	transceiver;

    transceiver = new NetworkTransceiver(null);

    if (endpoint == null)
      throw new JinxConnectionException("No endpoint for connection. Line has been hungup.");

    try
    {
      // The 64 KiB buffer sizes are requests only; a SocketException is ignored and the defaults
      // stay.
      endpoint.setSendBufferSize(65536);
      endpoint.setRecvBufferSize(65536);
    }
    catch (SocketException se)
    {
    }

    transceiver.connect(endpoint, jinxAddr, name, cls.getRecvBandwidth(),
      cls.getXmitBandwidth());

    return (transceiver);
  } // Dialer.connect

  /** Reads a <code>AuthResponse</code> from the connection. */
  private AuthResponse readResponse()
    throws IOException
  {
    String line;

    line = readLine();
    return (new AuthResponse(line));
  } // Dialer.readResponse

  /** Reads the response from the server.  Check the code and throw appropriate exceptions. */
  private String readResponse(int expected)
    throws IOException, JinxConnectionException
  {
    AuthResponse resp;

    resp = readResponse();

    if (resp.getResponseCode() == expected)
      return (resp.getResponseMessage());

    processErrorResponse(resp);
    return (null);
  } // Dialer.readResponse

  /** Reads the response out of a response that indicates some sort of error. */
  private void processErrorResponse(AuthResponse resp)
    throws JinxConnectionException
  {
    // This method always throws. Codes with a dedicated exception type are mapped below, and every
    // other code, including unexpected success codes, becomes a plain JinxConnectionException.
    switch (resp.getResponseCode())
    {
      case 401 :
      case 406 :
      case 407 :
      case 409 :
        throw new JinxConnectionException(resp.getResponseMessage());

      case 402 : // Name in use
        throw new JinxNameInUseException(resp.getResponseMessage());

      case 403 :
      case 408 :
        throw new JinxAccessDeniedException(resp.getResponseMessage());

      case 404 : // Conference not found
        throw new JinxConferenceNotFoundException(resp.getResponseMessage());

      case 405 : // Timeout
        throw new JinxTimeoutException(resp.getResponseMessage());

      case 410 : // Conference locked
        throw new JinxConferenceLockedException(resp.getResponseMessage());

      default :
        throw new JinxConnectionException(resp.getResponseMessage());
    } // switch
  } // Dialer.processErrorResponse

  /** Reads a line and returns it as a String. */
  private String readLine()
    throws InterruptedIOException, IOException
  {
    StringBuffer      buf = new StringBuffer();
    char        c;

    // readChar reads two bytes per character, big-endian, matching writeChars in writeLine. The
    // line ends at '\n' only, so a '\r' is kept, and end of stream throws EOFException.
    while ((c = dataIn.readChar()) != '\n')
      buf.append(c);
    if (DebugFlags.CONNECTION.show())
      LogSupport.message(this, "readLine", "Recv: " + buf.toString());
    return (buf.toString());
  } // Dialer.readLine

  /** Wites a line to the output channel. */
  private void writeLine(String line)
    throws IOException
  {
    if (DebugFlags.CONNECTION.show())
      LogSupport.message(this, "writeLine", "Sent: " + line);
    dataOut.writeChars(line);
    dataOut.writeChar('\n');
    dataOut.flush();
  } // Dialer.writeLine

  /**
   * Gets an endpoint, attempting to connect to the given URL, using the given
   * <code>Caller</code>s.  Individual selection behaviour is described in
   * <code>Caller.getCallers</code>.
   *
   * @see Caller#getCallers
   */
  private Endpoint getEndpoint(URLString url, Caller[] theCallers)
    throws IOException
  {
    long start = System.currentTimeMillis();
    long limit;
    int best;
    boolean done;
    Endpoint endpoint = null;

    // With no callers given, one caller built from an empty spec is used: the current proxy type
    // and no port or protocol override.
    if (theCallers == null)
      theCallers = new Caller[] {Caller.getCaller("")};
      
    caller = null;
    fireStatusChange(1, null);

    Debug.lockEnter(this, "getEndpoint", "lock", lock);
    synchronized (lock)
    {
      best = -1;
      done = false;
      for (int i = 0; i < theCallers.length; i++)
      {
        theCallers[i].setTargetQuery(targetQuery);
        theCallers[i].setTimeout(anyTO);
        // Every caller gets this Dialer's lock as its notify object, so each finish wakes the wait
        // below, and this thread holds the same monitor.
        theCallers[i].start(url, lock);
      }

      while (!done)
      {
        // Before any success the deadline is anyTO; after the first success it is bestTO. Both are
        // measured from the same start time. For example, with anyTO 60000 and bestTO 10000, a
        // first success at 12000 ms gives 0 + 10000 - 12000 < 0, so the remaining calls are
        // aborted at once.
        if (best < 0)
          limit = anyTO;
        else
          limit = bestTO;
        // A negative limit waits with no deadline until some caller finishes.
        if (limit < 0)
        {
          try
          {
            lock.wait();
          }
          catch (InterruptedException ix) { }
        }
        else
        {
          limit = (start + limit) - System.currentTimeMillis();
          if (limit > 0)
          {
             try
             {
               lock.wait(limit);
             }
             catch (InterruptedException ix) { }
          }
          else
          {
            // Aborting finishes each open call, so the scan below sees every caller done and the
            // loop ends.
            for (int i = 0; i < theCallers.length; i++)
              if (!theCallers[i].isDone())
                theCallers[i].abort();
          }
        }

        done = true;
        for (int i = 0; i < theCallers.length; i++)
        {
          // best is the lowest index with an endpoint, since earlier callers are preferred. The
          // first success switches every caller's timeout to bestTO.
          if (theCallers[i].isDone())
          {
            if (theCallers[i].getEndpoint() != null)
            {
              if (best < 0)
              {
                best = i;
                for (int j = 0; j < theCallers.length; j++)
                  theCallers[j].setTimeout(bestTO);
              }
              else
              {
                if (i < best)
                  best = i;
              }
            }
          }
          else
            done = false;
        }

        // Preferred caller connected - abort the remaining callers.
        if (best == 0 && !done)
        {
          // Once index 0 has an endpoint, no other caller can be preferred over it.
          for (int i = 1; i < theCallers.length; i++)
            theCallers[i].abort();
          done = true;
        }
      }

      // Only the first endpoint by index is kept and recorded as caller; all the others are
      // force-closed.
      for (int i = 0; i < theCallers.length; i++)
      {
        Endpoint	ep = theCallers[i].getEndpoint();

        if (ep != null)
        {
          if (endpoint == null)
          {
            caller = theCallers[i];
            endpoint = ep;
          }
          else
            ep.closeForce();
        } // good ep
      } // each caller
    } // sync
    Debug.lockLeave(this, "getEndpoint", "lock", lock);

    if (endpoint == null)
    {
      StringBuffer	msg = new StringBuffer();

      msg.append(i18n.getString(StringsProperties.DIALER_CONNECTIONFAILED));
      // The failure message lists each caller's toString on its own indented line.
      for (int i = 0; i < theCallers.length; i++)
      {
        msg.append("\n     ");
        msg.append(theCallers[i]);
      } // each caller
      throw new IOException(msg.toString());
    } // no endpoint
    
    fireStatusChange(2, caller);

    // Must verify endppoint now!
    if (caller.getURL().getProtocol().equals("ssljinx"))
    {
      // Only the exact protocol string ssljinx is checked here, against the dialed URL's host.
      boolean verified = false;
      try
      {
        EndpointSecurity.verifyDestination(endpoint, url.getHost(), targetQuery);
        verified = true;
      }
      finally
      {
        if (!verified)
          endpoint.closeForce();
      }
    }

    return (endpoint);
  } // Dialer.getEndpoint
} // Dialer
