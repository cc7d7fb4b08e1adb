/*
 * Base Swing panel for application UIs that binds to a Client and forwards channel work to a
 * JinxTerminal. The terminal is created as a DefaultTerminal on the first setClient, unless a
 * subclass bound one earlier through setTerminal, which is allowed only once. changeClient moves
 * this bean's ClientListener from the old client list to the new one and passes the client to the
 * terminal. Channel access, setProtocol and fireChannelData need that terminal to exist;
 * getClient, getClientList and isPlayback instead return null or false until then.
 */
package com.dormelio.groupware.module;

import com.dormelio.jinx.Channel;
import com.dormelio.jinx.ChannelDataEvent;
import com.dormelio.jinx.ChannelDataListener;
import com.dormelio.jinx.ChannelListener;
import com.dormelio.jinx.Client;
import com.dormelio.jinx.ClientEvent;
import com.dormelio.jinx.ClientList;
import com.dormelio.jinx.ClientListener;
import com.dormelio.jinx.JinxProtocol;
import com.dormelio.util.Preferences;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Frame;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

/**
 * <code>ApplicationBean</code> is an abstract class from which user interface
 * applications can be created.  Such applications extend this class by
 * implementing the main application GUI functionality.
 */
public abstract class ApplicationBean extends JPanel implements ModuleConstants, ClientListener
{
  /**
   * Null until setTerminal or the first setClient.
   */
  private JinxTerminal terminal = null;
  private Frame frame           = null;

  protected Client client       = null;
  protected ClientList clients
    = new ClientList(null);

  protected ApplicationBean()
  {
    super();
  }

  private void finishInitialization()
  {
    // Fills in only a default; a terminal bound through setTerminal is kept.
    if (terminal == null)
      terminal = new DefaultTerminal();
  }

  protected void setTerminal(JinxTerminal terminal)
  {
    // A second binding throws, including after setClient has created the default terminal, so
    // setTerminal must come before any setClient.
    if (this.terminal != null)
      throw new IllegalStateException("Terminal is already bound");

    this.terminal = terminal;
  }

  public void setClient(final Client theClient)
  {
    finishInitialization();
    changeClient(theClient);
  }

  protected void setClient(
    final Client               theClient,
    final JinxProtocol         proto,
    final ChannelListener      cLst,
    final ChannelDataListener  dLst,
    final PropertyChangeListener pLst)
  {
    finishInitialization();
    changeClient(theClient);
    // The protocol is set after changeClient, so the terminal already holds the new client when it
    // receives it.
    terminal.setProtocol(proto, cLst, dLst, pLst);
  }

  private void changeClient(final Client theClient)
  {
    // Re-setting the same client, including null again, does nothing, so the listener is never
    // registered twice.
    if (client == theClient)
      return;

    // The old list is unregistered first so that it stops notifying this bean.
    if (clients != null)
      clients.removeClientListener(this);

    client      = theClient;
    // A null client leaves clients null, and no listener is then registered.
    clients     = (client == null) ? null : client.getClientList();

    terminal.setClient(theClient);

    if (clients != null)
      clients.addClientListener(this);
  }

  public Client getClient()
  {
    // Reads from the terminal rather than the client field, so a terminal bound before any
    // setClient is still consulted.
    if (terminal == null)
      return null;
    else
      return terminal.getClient();
  }

  public ClientList getClientList()
  {
    if (terminal == null)
      return null;
    else
      return terminal.getClientList();
  }

  public boolean isPlayback()
  {
    if (terminal == null)
      return false;
    else
      return terminal.isPlayback();
  }

  public void setProtocol(JinxProtocol proto)
  {
    // Requires a bound terminal; with none, the null terminal is dereferenced.
    terminal.setProtocol(proto);
  }

  public void setProtocol(
    JinxProtocol               proto,
    ChannelListener            cLst,
    ChannelDataListener        dLst,
      PropertyChangeListener     pLst)
  {
    terminal.setProtocol(proto, cLst, dLst, pLst);
  }

  public void setAppFrame(Frame top)
  {
    frame = top;
  }

  public Frame getAppFrame()
  {
    return frame;
  }

  public Channel getChannel()
  {
    return terminal.getChannel();
  }

  public Channel getChannel(int which)
  {
    return terminal.getChannel(which);
  }

  public void fireChannelData(ChannelDataEvent anEvent)
  {
    // The shorter overloads default to channel 0, catchExceptions true and urgency 0.
    fireChannelData(0, anEvent, true, (byte)0);
  }

  public void fireChannelData(int which, ChannelDataEvent anEvent)
  {
    fireChannelData(which, anEvent, true, (byte)0);
  }

  public void fireChannelData(ChannelDataEvent e, boolean catchExceptions)
  {
    fireChannelData(0, e, catchExceptions, (byte)0);
  }

  public void fireChannelData(int which, ChannelDataEvent e, boolean catchExceptions)
  {
    fireChannelData(which, e, catchExceptions, (byte)0);
  }

  public void fireChannelData(int which, ChannelDataEvent e, boolean catchExceptions, byte urgency)
  {
      terminal.fireChannelData(which, e, catchExceptions, urgency);
  }

  /** Called when a client has been added to the client list. */
  public void onAddClient(ClientEvent event)
  {
  }

  /** Called when a client has been removed from the client list. */
  public void onRemoveClient(ClientEvent event)
  {
  }

  /** Called when information should be saved to the Preferences. */
  public void savePreferences(String name, Preferences prefs)
  {
  }

  /** Called when information should be loaded from the Preferences. */
  public void loadPreferences(String name, Preferences prefs)
  {
  }

  public Component getInitialFocusComponent()
  {
    // Returns null when this panel has no focus cycle root ancestor, for example before it is
    // added to a window.
    final Container root = getFocusCycleRootAncestor();
    if (root != null)
    {
      final FocusTraversalPolicy policy = root.getFocusTraversalPolicy();
      return policy.getDefaultComponent(this);
    }
    return null;
  }
}
