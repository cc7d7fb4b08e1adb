package com.dormelio.jinx.client;

import com.dormelio.jinx.DebugFlags;
import com.dormelio.net.Endpoint;
import com.dormelio.net.SSLTargetQuery;
import com.dormelio.util.CPropertyChangeSupport;
import com.dormelio.util.Debug;
import com.dormelio.util.I18n;
import com.dormelio.util.log.LogSupport;
import com.dormelio.util.net.ProxyUtils;
import com.dormelio.util.net.URLString;

import java.beans.PropertyChangeListener;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * Creates the initial connection to the Jinx server.  Using one-shot objects
 * like instances of this class allow external systems to control how many
 * connections are attempted before an aggregate timeout is exceeded.
 */
public abstract class Caller implements Cloneable
{
  /** The default port to assume. */
  public static final int DEFAULT_PORT = 2187;

  /**
   * Bound property name for the call state.  This value will be one of
   * the <code>STATE_XXX</code> property values.  When a call is created,
   * the state will change from <code>STATE_IDLE</code> to
   * <code>STATE_WORKING</code>, and finally, to either
   * <code>STATE_CONNECTED</code> or <code>STATE_FAILED</code>.
   */
  public static final String STATE_PROPERTY = "state";

  /** The initial state for the caller. */
  public static final String STATE_IDLE = "idle";

  /** The state after the call is started. */
  public static final String STATE_WORKING = "working";

  /** The state after a call fails. */
  public static final String STATE_FAILED = "failed";

  /** The state after a call connects. */
  public static final String STATE_CONNECTED = "connected";

  /** The desired URL. */
  protected URLString url = null;

  /** The desired host. */
  protected String host = null;

  /** The desired port. */
  protected int port = -1;

  /** Port override - overrides any port specified in the URL. */
  private int portOverride = -1;

  /** Protocol override, overrides any given protocol. */
  private String protoOverride = null;

  /** The endpoint. */
  private Endpoint endpoint = null;

  /** Timeout value. */
  private long timeout = 0;

  /** Object to notify when done. */
  private Object lock = new Object();

  /** Flag set true when the call is done. */
  private boolean done = false;

  /** Reason for failure. */
  private String reason = null;

  /** Internationalization support. */
  protected I18n i18n;

  /** The SSL target query object. */
  protected SSLTargetQuery targetQuery = null;
  
  /** Bound property support. */
  private CPropertyChangeSupport cSupport;

  // ----[ G E N E R A L   A P I ]--------------------------------------

  /** Basic constructor for <code>Caller</code> classes. */
  protected Caller()
  {
    i18n = I18n.create(this);
    cSupport = new CPropertyChangeSupport(this);
  } // Caller.<init>

  /**
   * Duplicates the caller.
   *
   * @return  A new <code>Caller</code> with the same configuration, but no
   * state.
   */
  public Object clone()
  {
    Caller clone = null;

    try
    {
      // Caller implements Cloneable, so the null return below is not expected in practice.
      clone = (Caller)super.clone();
    }
    catch (CloneNotSupportedException cnse)
    {
      return null;
    } // try
    // The shallow copy would share the listener table and the call result. A fresh support object
    // and reset result fields leave only configuration shared: url, host, port, overrides,
    // timeout, target query and the lock object.
    clone.cSupport = new CPropertyChangeSupport(clone);
    clone.done = false;
    clone.reason = null;
    clone.endpoint = null;

    return clone;
  } // Caller.clone

  /** Call started, method MUST be implemented by subclasses. */
  abstract void startCall();

  /**
   * Adds a bound property listener.  If the property name for the listener
   * is already in the table, the new listener replaces the old.
   *
   * @param lst  The listener.
   */
  public void addPropertyChangeListener(PropertyChangeListener lst)
  {
    cSupport.addPropertyChangeListener(lst);
  } // Caller.addPropertyChangeListener

  /**
   * Adds a listener for a specific property.  If the property/listener pair is
   * already in the table, the new listener replaces the old.
   *
   * @param name  The property name.
   * @param lst   The listener.
   */
  public void addPropertyChangeListener(String name, PropertyChangeListener lst)
  {
    cSupport.addPropertyChangeListener(name, lst);
  } // Caller.addPropertyChangeListener

  /**
   * Removes a bound property listener, no effect if the listener is not
   * currently in the list of listeners.
   *
   * @param lst   The listener.
   */
  public void removePropertyChangeListener(PropertyChangeListener lst)
  {
    cSupport.removePropertyChangeListener(lst);
  } // Caller.removePropertyChangeListener

  /**
   * Removes a property listener from the table, no effect if the specific
   * property/listener pair is not in the table.
   *
   * @param name    The property name.
   * @param lst     The listener.
   */
  public void removePropertyChangeListener(String name,
                                           PropertyChangeListener lst)
  {
    cSupport.removePropertyChangeListener(name, lst);
  } // Caller.removePropertyChangeListener

  /**
   * Defines a port to override the port in any URL specified to
   * <code>connect()</code>.  Leave this method uncalled or call
   * with negative values to disable this function.
   *
   * @param port  Target port, 1-65535
   */
  public void setPortOverride(int port)
  {
    portOverride = port;
  } // Caller.setPortOverride

  /**
   * Retrieves the port override.
   *
   * @return  The port overrided, or -1 if none set.
   */
  public int getPortOverride()
  {
    return (portOverride);
  } // Caller.getPortOverride

  /**
   * Defines a protocol to override any protocol specified in a URL to
   * <code>connect()</code>.  Leave this unset or call with a <code>null</code>
   * to disable the effects.
   *
   * @param protocol  The override protocol, either, <code>jinx</code>,
   *   <code>ssljinx</code>, or <code>null</code> to disable.
   */
  public void setProtocolOverride(String protocol)
  {
    protoOverride = protocol;
  } // Caller.setProtocolOverride

  /**
   * Gets the protocol override.
   *
   * @return  The current protocol override, or <code>null</code> if none set.
   */
  public String getProtocolOverride()
  {
    return (protoOverride);
  } // Caller.getProtocolOverride

  /**
   * Sets the target query object to use on the SSL endpoint.
   *
   * @param query  The target query object or <code>null</code> to disable.
   */
  public void setTargetQuery(SSLTargetQuery query)
  {
    targetQuery = query;
  } // Caller.setTargetQuery

  /**
   * Begins the calling operation towards the given URL.  When the call is
   * finished, the <code>notify()</code> method will be called on the given
   * object.  Call <code>getEndpoint()</code> to retrieve the endpoint that
   * represents the open connection.  Call <code>abort()</code> to abandon
   * the call before it is completed.
   *
   * @param target    The target URL for the connection.
   * @param notify    The object that will be notified when the call completes.
   */
  public void start(URLString target, Object notify)
  {
    // A non-null protocol override always wins over the URL's protocol.
    String proto = (protoOverride != null) ? protoOverride :
      target.getProtocol();

    // Only a positive override replaces the URL port, so 0 or a negative value disables it. A
    // negative URL port falls back to DEFAULT_PORT; for example, override -1 and URL port -1 give
    // 2187.
    port = (portOverride > 0) ? portOverride : target.getPort();
    if (port < 0)
      port = DEFAULT_PORT;

    // notify becomes the monitor for finish, isDone, getEndpoint and getReason, and it receives
    // lock.notify when the call ends, so it must not be null. Dialer passes one shared object to
    // every caller so that any finishing call wakes its wait.
    lock = notify;
    url = new URLString(proto, target.getHost(), port, target.getPath());
    host = url.getHost();
    // Result fields are reset before the state change and startCall, so a reused caller never
    // reports a previous call's outcome.
    endpoint = null;
    done = false;
    reason = null;

    if (DebugFlags.CALLER.show())
      LogSupport.message(this, "start", "starting call to " + getTarget() + "...");
    // The old value is always reported as STATE_IDLE, whatever the caller did before.
    cSupport.firePropertyChange(STATE_PROPERTY, STATE_IDLE, STATE_WORKING);
    startCall();
  } // Caller.start

  /** Finish the pending call operation. */
  protected void finish(Endpoint result, String errMsg)
  {
    boolean notify = false;

    Debug.lockEnter(this, "finish", "lock", lock);
    synchronized (lock)
    {
      if (DebugFlags.CALLER.show())
      {
        if (result != null)
          LogSupport.message(this, "finish", "Success: " + getTarget());
        else
          LogSupport.message(this, "finish", "Failed:  " + getTarget() + " - " + errMsg);
      }

      // Only the first finish counts. A later finish, for example a connection completing after
      // abort, has its endpoint force-closed so it is not left open, and it fires no further state
      // change.
      if (done)
      {
        if (result != null)
          result.closeForce();
      }
      else
      {
        notify = true;
        endpoint = result;
        reason = errMsg;
      }
      done = true;
      // Waiters are woken even by a repeated finish; they will find isDone already true.
      lock.notify();
    } // sync
    Debug.lockLeave(this, "finish", "lock", lock);
    // The property change is fired after leaving the monitor, so listeners do not run while
    // holding the lock.
    if (notify)
    {
      cSupport.firePropertyChange(STATE_PROPERTY, STATE_WORKING, (result == null) ?
        STATE_FAILED : STATE_CONNECTED);
    }
  } // Caller.finish

  /** Finish from an IOException. */
  protected void finish(IOException ex)
  {
    // Unknown-host and no-route failures get localized messages. A ConnectException keeps only its
    // message, and any other IOException its toString, which includes the exception class.
    if (ex instanceof UnknownHostException)
    {
      finish(null, i18n.getString(StringsProperties.CALLER_UNKNOWNHOST,
        ex.getMessage()));
    }
    else if (ex instanceof NoRouteToHostException)
    {
      finish(null, i18n.getString(StringsProperties.CALLER_NOROUTE,
        ex.getMessage()));
    }
    else if (ex instanceof ConnectException)
      finish(null, ex.getMessage());
    else
      finish(null, ex.toString());
  } // Caller.finish

  /** Gets the lock used while calling. */
  protected Object getLock()
  {
    return (lock);
  } // Caller.getLock

  /**
   * Aborts the pending call operation, if any.  Note that this is an
   * asynchronous operation, so call <code>isDone()</code> to find out if the
   * operation has completed.
   */
  public void abort()
  {
    // Abort finishes the call as a failure with the timed-out reason. On a call already done it
    // only wakes waiters.
    finish(null, i18n.getString(StringsProperties.CALLER_TIMEDOUT));
  } // Caller.abort

  /**
   * Gets the status of the call-attempt.
   *
   * @return  <code>true</code> if the call is done.
   */
  public boolean isDone()
  {
    synchronized (lock)
    {
      return (done);
    } // sync
  } // Caller.isDone

  /**
   * Gets the endpoint created by the call.
   *
   * @return  The new endpoint, or <code>null</code> if none or if not done.
   */
  public Endpoint getEndpoint()
  {
    synchronized (lock)
    {
      return (endpoint);
    } // sync
  } // Caller.getEndpoint

  /**
   * Returns the target URL.
   */
  public URLString getURL()
  {
    return (url);
  } // Caller.getURL

  /**
   * Sets the timeout value for this call.
   *
   * @param to  The timeout in milliseconds.
   */
  public void setTimeout(long to)
  {
    timeout = to;
  } // Caller.setTimeout

  /**
   * Gets the timeout value for this call.
   *
   * @return  The timeout in milliseconds.
   */
  public long getTimeout()
  {
    return (timeout);
  } // Caller.getTimeout

  /**
   * Gets the reason that any error occurred.
   *
   * @return  A string describing the failure.  This may be <code>null</code>
   *   if the call worked, or if the cause is not known.
   */
  public String getReason()
  {
    synchronized (lock)
    {
      return (reason);
    } // sync
  } // Caller.getReason

  /**
   * Gets a string describing the connection target.
   *
   * @return  Description of the call target.
   */
  public abstract String getTarget();

  // ----[ S Y N C H R O N O U S   A P I ]------------------------------

  /**
   * Sends a "JINX HELLO" and awaits a "200 OK" response.
   *
   * @param ep      The connected endpoint.
   *
   * @exception IOException  Thrown if not communicating with Jinx.
   */
  protected void sayHello(Endpoint ep)
    throws IOException
  {
    String reply;

    // putLine7 appends CR LF after this text. The reply must be exactly "200 OK" once getLine7 has
    // stripped CR and stopped at LF. A read failure or any other reply becomes a not-Jinx
    // IOException.
    putLine7(ep, "JINX HELLO\0\n\r\n");
    try
    {
      reply = getLine7(ep);
    }
    catch (IOException ex)
    {
      String msg = ex.getMessage();

      if (msg != null)
        throw new IOException(i18n.getString(StringsProperties.CALLER_NOTJINX,
          msg));
      else
        throw new IOException(i18n.getString(StringsProperties.CALLER_NOTJINX,
          ex.toString()));
    }
    if (!reply.equals("200 OK"))
      throw new IOException(i18n.getString(StringsProperties.CALLER_NOTJINX,
        reply));
  } // Caller.sayHello

  /**
   * Gets a line of text from the endpoint.
   *
   * @param ep  The end-point.
   *
   * @return  The line, without the trailing carraige-return/newline sequence.
   */
  protected String getLine7(Endpoint ep)
    throws IOException
  {
    InputStream in;
    byte[] buf;
    int len;
    int chr;
    String line;

    in = ep.getInputStream();
    buf = new byte[512];
    len = 0;
    // At most 512 bytes are collected; a longer line is returned truncated and the rest stays in
    // the stream for the next read. CR bytes are dropped anywhere in the line, LF ends it, and end
    // of stream before LF throws EOFException.
    while (len < buf.length)
    {
      if ((chr = in.read()) < 0)
        throw new EOFException();
      if (chr == 0x0A)
        break;
      if (chr != 0x0D)
        buf[len++] = (byte)chr;
    } // while

    try
    {
      // If the ASCII7 charset is unavailable, the platform default charset is used instead;
      // putLine7 uses the same fallback.
      line = new String(buf, 0, len, "ASCII7");
    }
    catch (UnsupportedEncodingException ex)
    {
      line = new String(buf, 0, len);
    }

    return (line);
  } // Caller.getLine7

  /**
   * Writes a line of text to the end-point.
   *
   * @param ep    The end-point.
   * @param msg   The message.
   */
  protected void putLine7(Endpoint ep, String msg)
    throws IOException
  {
    OutputStream out;
    String line;
    byte[] buf;

    out = ep.getOutputStream();
    line = msg + "\r\n";
    try
    {
      buf = line.getBytes("ASCII7");
    }
    catch (UnsupportedEncodingException ex)
    {
      buf = line.getBytes();
    }
    out.write(buf);
    out.flush();
  } // Caller.putLine7

  // ----[ F A C T O R Y   M E T H O D   A P I ]------------------------

  /**
   * Token-iterator - an <code>Iterator</code> that walks through a string
   * of tokens separated by a single delimiter character.  Empty tokens are
   * returned as empty strings.
   */
  static class TokenIterator implements Iterator
  {
    /** Cursor in buffer. */
    private int cursor = 0;

    /** Text we're parsing. */
    private String text = null;

    /** Delimiter character.  */
    private char delim;

    /** Length of buffer. */
    private int len;

    /** Flag set when no more tokens are available. */
    private boolean done = false;

    // ----[ Iterator API ]-----------------------------------------------

    /**
     * Begins an iteration - call <code>hasNext</code> to find out if
     * there is actually anything in the <code>Iterator</code>.
     *
     * @param str         The string of tokens.
     * @param delimiter   The delimiter between the tokens.
     */
    public TokenIterator(String str, char delimiter)
    {
      text = str;
      delim = delimiter;
      // str must not be null.
      len = text.length();
    } // TokenIterator.<init>

    /**
     * Defined in <code>Iterator</code>, not supported in this class.
     */
    public void remove()
    {
      throw new UnsupportedOperationException();
    } // TokenIterator.remove

    /**
     * Retrieves the next token from the <code>Iterator</code>.
     */
    public Object next()
    {
      return (nextToken());
    } // TokenIterator.next

    // ----[ Super API ]--------------------------------------------------

    /**
     * Returns the next token, which may be an empty string.  Check
     * <code>hasNext</code> first.
     *
     * @return  Next token.
     */
    public String nextToken()
    {
      // Empty tokens are kept. "a,,b" gives "a", "", "b"; "a," gives "a" and a trailing ""; an
      // empty string gives one empty token, so hasNext is true at least once.
      int start = cursor;

      while ((cursor < len) && (text.charAt(cursor) != delim))
        cursor++;
      String token = text.substring(start, cursor);
      // Stepping past a final delimiter leaves done false, which is what produces the trailing
      // empty token.
      if (cursor < len)
        cursor++;
      else
        done = true;
      return (token);
    } // TokenIterator.nextToken

    /**
     * Determines if the <code>Iterator</code> has any tokens left to give.
     */
    public boolean hasNext()
    {
      return (!done);
    } // TokenIterator.hasNext
  } // TokenIterator

  /**
   * Gets a list of callers from a single string spec.  This line is
   * constructed from 1 or more individual specs separated by <code>,</code>.
   * Within an individual spec, any of the following forms can be used:
   * <pre>
   *   &lt;port&gt;
   *   &lt;port&gt;/&lt;protocol&gt;
   *   &lt;port&gt;/&lt;protocol&gt;/&lt;proxy-type&gt;
   * </pre>
   * <br>
   * These are interpreted as:
   * <dl>
   * <dt>port</dt>
   * <dd>The port to use instead of any port supplied in individual URLs.  If
   *   this value is omitted, no port override is set.</dd>
   * <dt>protocol</dt>
   * <dd>The protocol to use.  This can be <code>jinx</code>,
   *   <code>ssljinx</code> or <code>jinxssl</code>
   * <dt>proxy-type</dt>
   * <dd>The proxy type, optionally followed by proxy options separated by
   *   <code>:</code>.  A type of <code>direct</code> makes a direct
   *   connection.</dd>
   * <dt>*</dt>
   * <dd>The provided list of default callers will be inserted at this point in
   *   the caller table.</dd>
   * </dl>
   *
   * @param specs   The single string specifying the call-line.
   * @param dft     Callers that replace <code>*</code> characters in the
   *   string.
   *
   * @return  The callers, in the order given.
   */
  public static Caller[] getCallers(String specs, Caller[] dft)
  {
    LinkedList list = new LinkedList();
    TokenIterator i = new TokenIterator(specs, ',');
    while (i.hasNext())
    {
      String spec = i.nextToken();
      // "*" must be the whole spec between commas. Default callers are added as the same
      // instances, not as clones.
      if (spec.equals("*"))
      {
        if (dft == null)
          throw new IllegalArgumentException("Caller spec contains * but " +
            "there is no default caller set defined.");
        for (int x = 0; x < dft.length; x++)
          list.add(dft[x]);
      }
      else
      {
        // Empty specs also go through getCaller, so "5000," yields two callers, the second with no
        // overrides.
        Caller c = getCaller(spec);
        list.add(c);
      }
    } // while
    return ((Caller[])list.toArray(new Caller[0]));
  } // Caller.getCallers

  /**
   * Generates a caller from a single caller-spec string.
   *
   * @param spec    The individual spec.
   *
   * @return   A newly-created call configured with the given spec.
   */
  public static Caller getCaller(String spec)
  {
    String proto = null;
    String proxyMethod = ProxyUtils.getCurrentProxyType();
    String proxyOpts = null;
    StringTokenizer proxyParser;
    String part;
    int port = -1;
    TokenIterator iter;
    Caller c;
    String token;

    iter = new TokenIterator(spec, '/');
    if (iter.hasNext())
    {
      token = iter.nextToken();
      if (token.length() > 0)
      {
        try
        {
          port = Integer.parseInt(token);
          if (port < 1 || port > 65535)
            throw new IllegalArgumentException("Invalid caller port: " +
              token + " - not in range 1-65535");
        }
        catch (Throwable t)
        {
          // Any failure in the block above, including the out-of-range exception thrown there, is
          // reported with this shorter message.
          throw new IllegalArgumentException("Invalid caller port: " + token);
        }
      }
      if (iter.hasNext())
      {
        token = iter.nextToken();
        if (token.length() > 0)
        {
          // Protocol names are matched case-insensitively and stored in lower case.
          token = token.toLowerCase();
          if (token.equals("jinx") || token.equals("ssljinx") ||
            token.equals("jinxssl"))
          {
            proto = token;
          }
          else
          {
            throw new IllegalArgumentException("Invalid protocol in caller " +
              "spec: " + token);
          }
        }
        if (iter.hasNext())
        {
          token = iter.nextToken();
          if (token.length() > 0)
          {
            // StringTokenizer skips empty pieces: "http:proxy:8080" gives method "http" and
            // options "proxy,8080". A part made only of colons makes nextToken throw
            // NoSuchElementException.
            proxyParser = new StringTokenizer(token, ":");

            proxyMethod = proxyParser.nextToken();
            while (proxyParser.hasMoreTokens())
            {
              part = proxyParser.nextToken();
              if (proxyOpts == null)
                proxyOpts = part;
              else
                proxyOpts = proxyOpts + "," + part;
            }
          }
          // A fourth "/" component is rejected.
          if (iter.hasNext())
          {
            throw new IllegalArgumentException("Too many components in " +
            "Caller spec: " + spec);
          }
        }
      }
    }

    c = null;
    // An omitted or empty proxy part keeps the current proxy type read at the top. For example,
    // "443/ssljinx" gives port 443, protocol ssljinx and the current proxy type.
    if (proxyMethod.equals("direct"))
      c = new DirectCaller();
    else
      c = new ProxyCaller(proxyMethod, proxyOpts);
    if (port > 0)
      c.setPortOverride(port);
    if (proto != null)
      c.setProtocolOverride(proto);

    return (c);
  } // Caller.getCaller
} // Caller
