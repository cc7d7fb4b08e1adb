package com.dormelio.jinx.client;

import com.dormelio.net.Endpoint;
import com.dormelio.net.SSLTargetQuery;
import com.dormelio.util.net.ProxyUtils;
import com.dormelio.util.net.URLString;

import java.beans.PropertyChangeListener;

/**
 * Auto-detects the proxy method.
 */
public class AutoCaller extends Caller
{
  /** The selected caller! */
  private Caller real = null;

  /** Do nothing. */
  void startCall()
  {
  } // AutoCaller.startCall

  /**
   * Creates either a proxy caller or a direct caller, depending on the
   * current proxy type.
   */
  public AutoCaller()
  {
    // The proxy type is read once, here, so a later change to the current proxy type does not
    // affect this caller. It is compared case-sensitively with "direct" and must not be null.
    String type = ProxyUtils.getCurrentProxyType();
    if (!type.equals("direct"))
      real = new ProxyCaller(type);
    else
      real = new DirectCaller();
  } // AutoCaller.<init>

  /**
   * Duplicates the caller.
   *
   * @return  A new <code>Caller</code> with the same configuration, but no
   *   state.
   */
  public Object clone()
  {
    AutoCaller clone;

    // super.clone copies only the reference to the delegate. Without the next line, the original
    // and the copy would share one call's state.
    clone = (AutoCaller)super.clone();
    // Cloning the delegate gives the copy its own listener table and clears its done flag,
    // endpoint and reason, as Caller.clone does.
    clone.real = (Caller)real.clone();

    return clone;
  } // AutoCaller.clone

  /**
   * Defines a port to override the port in any URL specified to
   * <code>connect()</code>.  Leave this method uncalled or call
   * with negative values to disable this function.
   *
   * @param port  Target port, 1-65535
   */
  public void setPortOverride(int port)
  {
    // This method and the ones below forward to the delegate. Members not overridden here, such as
    // getLock, act on this object's own fields instead.
    real.setPortOverride(port);
  } // AutoCaller.setPortOverride

  /**
   * Retrieves the port override.
   *
   * @return  The port overrided, or -1 if none set.
   */
  public int getPortOverride()
  {
    return (real.getPortOverride());
  } // AutoCaller.getPortOverride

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
    real.setProtocolOverride(protocol);
  } // AutoCaller.setProtocolOverride

  /**
   * Gets the protocol override.
   *
   * @return  The current protocol override, or <code>null</code> if none set.
   */
  public String getProtocolOverride()
  {
    return (real.getProtocolOverride());
  } // AutoCaller.getProtocolOverride

  /**
   * Sets the target query object to use on the SSL endpoint.
   *
   * @param query  The target query object or <code>null</code> to disable.
   */
  public void setTargetQuery(SSLTargetQuery query)
  {
    real.setTargetQuery(query);
  } // AutoCaller.setTargetQuery

  /**
   * Sets the timeout value for this call.
   *
   * @param to  The timeout in milliseconds.
   */
  public void setTimeout(long to)
  {
    real.setTimeout(to);
  } // AutoCaller.setTimeout

  /**
   * Gets the timeout value for this call.
   *
   * @return  The timeout in milliseconds.
   */
  public long getTimeout()
  {
    return (real.getTimeout());
  } // AutoCaller.getTimeout

  /**
   * Gets the reason that any error occurred.
   *
   * @return  A string describing the failure, or <code>null</code>.
   */
  public String getReason()
  {
    return (real.getReason());
  } // AutoCaller.getReason

  /**
   * Adds a bound property listener.  If the property name for the listener
   * is already in the table, the new listener replaces the old.
   *
   * @param lst  The listener.
   */
  public void addPropertyChangeListener(PropertyChangeListener lst)
  {
    // Listeners are registered on the delegate, whose finish fires the state changes. They are not
    // carried over by clone.
    real.addPropertyChangeListener(lst);
  } // AutoCaller.addPropertyChangeListener

  /**
   * Adds a listener for a specific property.  If the property/listener pair is
   * already in the table, the new listener replaces the old.
   *
   * @param name  The property name.
   * @param lst   The listener.
   */
  public void addPropertyChangeListener(String name, PropertyChangeListener lst)
  {
    real.addPropertyChangeListener(name, lst);
  } // AutoCaller.addPropertyChangeListener

  /**
   * Removes a bound property listener, no effect if the listener is not
   * currently in the list of listeners.
   *
   * @param lst   The listener.
   */
  public void removePropertyChangeListener(PropertyChangeListener lst)
  {
    real.removePropertyChangeListener(lst);
  } // AutoCaller.removePropertyChangeListener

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
    real.removePropertyChangeListener(name, lst);
  } // AutoCaller.removePropertyChangeListener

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
    // The whole call runs in the delegate. Caller.start, the only shown caller of startCall, never
    // runs on this object, which is why startCall here is empty.
    real.start(target, notify);
  } // AutoCaller.start

  /**
   * Aborts the pending call operation, if any.  Note that this is an
   * asynchronous operation, so call <code>isDone()</code> to find out if the
   * operation has completed.
   */
  public void abort()
  {
    real.abort();
  } // AutoCaller.abort

  /**
   * Gets the status of the call-attempt.
   *
   * @return  <code>true</code> if the call is done.
   */
  public boolean isDone()
  {
    return (real.isDone());
  } // AutoCaller.isDone

  /**
   * Gets the endpoint created by the call.
   *
   * @return  The new endpoint, or <code>null</code> if none or if not done.
   */
  public Endpoint getEndpoint()
  {
    return (real.getEndpoint());
  } // AutoCaller.getEndpoint

  /**
   * Returns the target URL of the selected caller, which made the call.
   */
  public URLString getURL()
  {
    return (real.getURL());
  } // AutoCaller.getURL

  /**
   * Gets a string representation of the connection.
   *
   * @return  Description of the connection.
   */
  public String toString()
  {
    return (real.toString());
  } // AutoCaller.toString

  /**
   * Gets a string describing the connection target.
   *
   * @return  Description of the call target.
   */
  public String getTarget()
  {
    return (real.getTarget());
  } // AutoCaller.getTarget
} // AutoCaller
