/*
 * Shows a participant's boolean access property in a participant-list column, as one of several
 * icons or, when no icons are set, as a plain Boolean. A second, optional activity property can
 * pick an alternate icon. addListeners stores the ClientList and subscribes the given listener to
 * both properties, and removeListeners reverses this and clears the stored list. The click
 * handlers read that stored list, so they need addListeners to have run first. They act only for
 * chairs and only when the access property is shared. Group and header clicks write one value to
 * every visible non-chair member in a single committed change set.
 */
package com.dormelio.groupware.module;

import com.dormelio.groupware.Chair;
import com.dormelio.groupware.ChairProtocol;
import com.dormelio.jinx.ClientGroup;
import com.dormelio.jinx.ClientInfo;
import com.dormelio.jinx.ClientList;
import com.dormelio.jinx.PropertyChangeSet;

import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.swing.ImageIcon;

/**
 * Displays a two-state icon for display in a participant column. States
 * correspond to boolean values. Chairs can toggle the states of any
 * non-chair participant by changing their associated participant property.
 **/
public class AccessInfoColumn extends AbstractParticipantColumn
{
  /**
   * accessProp must be set, because it is compared and listened to unconditionally; activeProp may
   * be null, which turns off both active icons.
   */
  private String accessProp     = null;
  private String activeProp     = null;

  private ImageIcon grpIcon     = null;
  private ImageIcon offIcon     = null;
  private ImageIcon activeOffIcon = null;
  private ImageIcon onIcon      = null;
  private ImageIcon activeIcon  = null;

  private ClientList clients    = null;

  /**
   * Constructs this column for the given access and activity properties.
   */
  public AccessInfoColumn(String desc, ImageIcon hdr, String access, String active)
  {
    super(desc, hdr);

    accessProp  = access;
    activeProp  = active;
  }

  public AccessInfoColumn(
    String desc, ImageIcon hdr, String access, String active, int colHint)
  {
    super(desc, hdr, colHint);

    accessProp  = access;
    activeProp  = active;
  }


  /**
   * Sets the icons used to represent the possible visual states of this
   * column.
   */
  public void setIcons(
    ImageIcon off,
    ImageIcon on,
    ImageIcon active,
    ImageIcon activeOff,
    ImageIcon grp)
  {
    offIcon     = off;
    onIcon      = on;
    activeIcon  = active;
    grpIcon     = grp;
    activeOffIcon = activeOff;
  }

  public Class getValueClass()
  {
    // Until setIcons supplies an on icon, the column reports Boolean and getValue returns the raw
    // property instead of an icon.
    return (onIcon == null) ? Boolean.class : ImageIcon.class;
  }

  public Object getValue(ClientInfo ci, ClientGroup cg)
  {
    // A null participant means a group row, which gets the group icon; this is null if setIcons
    // was never called.
    if (ci == null)
      return grpIcon;
    else if (onIcon == null)
      return (Boolean)ci.getProperty(accessProp);
    else
    {
      // Trace: access true and active true with activeIcon set gives activeIcon; access true and
      // active false gives onIcon; access false and active true with activeOffIcon set gives
      // activeOffIcon; anything else gives offIcon.
      boolean access = ci.getProperty(accessProp, false);
      if (access)
      {
        if ((activeIcon != null) && (activeProp  != null))
        {
          boolean active = ci.getProperty(activeProp, false);
          if (active)
            return activeIcon;
        }
        return onIcon;
      }
      else if ((activeOffIcon != null) && (activeProp  != null))
      {
        boolean active = ci.getProperty(activeProp, false);
        if (active)
          return activeOffIcon;
      }
      return offIcon;
    }
  }

  public int getColumnWidth()
  {
    return 20;
  }

  public boolean needsRepaint(String prop)
  {
    // prop must not be null, since equals is called on it.
    if (prop.equals(accessProp))
      return true;
    else if (activeProp != null && prop.equals(activeProp))
      return true;
    else
      return false;
  }

  public void addListeners(ClientList cl, PropertyChangeListener pcl)
  {
    // Kept so that the click handlers can check sharing and reach the connection.
    clients = cl;

    cl.addClientPropertyChangeListener(accessProp, pcl);
    if (activeProp != null)
      cl.addClientPropertyChangeListener(activeProp, pcl);
  }

  public void removeListeners(ClientList cl, PropertyChangeListener pcl)
  {
    cl.removeClientPropertyChangeListener(accessProp, pcl);
    if (activeProp != null)
      cl.removeClientPropertyChangeListener(activeProp, pcl);

    // After this, the click handlers must not run until addListeners is called again.
    clients = null;
  }

  public void handleClick(ClientInfo ci, boolean isChair)
  {
    if (!isChair)
      return;

    if (!clients.isPropertyShared(accessProp))
      return;

    // A missing property counts as false, so the first chair click grants access.
    final boolean current = ci.getProperty(accessProp, false);
    ci.setProperty(accessProp, !current);
  }

  public void handleGroupClick(ClientGroup cg, boolean isChair)
  {
    if (!isChair)
      return;

    if (!clients.isPropertyShared(accessProp))
      return;

    // off becomes true if any visible non-chair member lacks access, so the click grants access to
    // all of them; only when all already have it does it revoke it from all. Example: members with
    // true and false give off true, and both end up true.
    boolean off = false;
    ClientInfo ci;
    // Chair members are skipped in both passes, so their access never changes here.
    Chair chair = ChairProtocol.getChair(clients);
    for (Iterator i = cg.iterator(); i.hasNext();)
    {
      ci = (ClientInfo)i.next();
      if (!chair.contains(ci.getAddress()) && ci.isVisible())
        off |= !ci.getProperty(accessProp, false);
    }

    // All per-member changes are batched and sent together by the single commit below.
    final PropertyChangeSet changeSet = clients.getConnection().getPropertyChangeSet();

    for (Iterator i = cg.iterator(); i.hasNext();)
    {
      ci = (ClientInfo)i.next();
      if (!chair.contains(ci.getAddress()) && ci.isVisible())
        ci.setProperty(changeSet, accessProp, off);
    }
    changeSet.commit();
  }

  public void handleHeaderClick(boolean isChair)
  {
    if (!isChair)
      return;

    if (!clients.isPropertyShared(accessProp))
      return;

    // Same rule as the group click, applied across the whole client list.
    boolean off = false;
    ClientInfo ci;
    Chair chair = ChairProtocol.getChair(clients);
    for (Iterator i = clients.iterator(); i.hasNext();)
    {
      ci = (ClientInfo)i.next();
      if (!chair.contains(ci.getAddress()) && ci.isVisible())
        off |= !ci.getProperty(accessProp, false);
    }

    final PropertyChangeSet changeSet = clients.getConnection().getPropertyChangeSet();

    for (Iterator i = clients.iterator(); i.hasNext();)
    {
      ci = (ClientInfo)i.next();
      if (!chair.contains(ci.getAddress()) && ci.isVisible())
        ci.setProperty(changeSet, accessProp, off);
    }
    changeSet.commit();
  }

  protected ClientList getClientList()
  {
    return clients;
  }

  protected String getAccessProp()
  {
    return accessProp;
  }

  protected String getActiveProp()
  {
    return activeProp;
  }
}
