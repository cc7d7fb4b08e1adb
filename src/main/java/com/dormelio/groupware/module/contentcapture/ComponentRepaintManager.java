/*
 * Collects dirty regions of Swing components and routes them to the LogicalImageRoot of each
 * registered container, which later repaints them in a batch. addDirtyRegion walks up from the
 * component looking for registered ancestors, and failing that checks whether the component is an
 * ancestor of a registered root, passing a relative level to setDirtyUnion. The batch runs on the
 * EDT through invokeLater when AttendeeService.sendDelay is zero, or on a LightweightTimer after
 * that delay. sendDirtyRegions paints the dirty components of every root and clears the dirty
 * flag. One lazily created instance holds the registry.
 */
package com.dormelio.groupware.module.contentcapture;

import com.dormelio.util.LightweightTimer;

import java.awt.Container;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TimerTask;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class ComponentRepaintManager
{
  private Hashtable registeredContainer = new Hashtable();
  private LightweightTimer sendTimer;
  private boolean componentsDirty = false;

  private static ComponentRepaintManager instance = null;

  private ComponentRepaintManager()
  {
    sendTimer = new LightweightTimer((byte) 2,
      new SendTimer());
  }

  /**
   * Creates the shared instance on the first call.
   */
  public static ComponentRepaintManager getInstance()
  {
    if (instance == null)
    {
      instance = new ComponentRepaintManager();
    }
    return instance;
  }

  public void registerContainer(Container container, AttendeeService feed)
  {
    LogicalImageRoot logicalRoot = new LogicalImageRoot(container, feed);
    synchronized (this)
    {
      registeredContainer.put(container, logicalRoot);
    }
  }

  public void unregisterContainer(Container container)
  {
    synchronized (this)
    {
      LogicalImageRoot root =
        (LogicalImageRoot) registeredContainer.remove(container);
      if (root != null)
      {
        root.dispose();
      }
    }
  }

  /**
   * Empty regions, null components and zero-size components are skipped, and any invisible or
   * undisplayable ancestor abandons the region.
   */
  public synchronized void addDirtyRegion(JComponent c,
                                          int x,
                                          int y,
                                          int w,
                                          int h)
  {
    boolean isInferior = false;
    boolean isSuperior = false;
    //see if there is anything to do
    if (w <= 0 || h <= 0 || (c == null) || c.getWidth() <= 0
        || c.getHeight() <= 0)
    {
      return;
    }

    synchronized (this)
    {
      // Zero at the component and one lower for each step up, so a registered parent gets level -1
      // with the region shifted by the component's own x and y.
      int relativeLevel = 0;

      //walk the component hierarchy to root to see if this is within
      //the logical component of the root
      int dx = x, dy = y;
      for (Container p = c; p != null; p = p.getParent())
      {
        if (!p.isVisible() || !p.isDisplayable())
        {
          return;
        }
        LogicalImageRoot imageRoot =
          (LogicalImageRoot) registeredContainer.get(p);
        Container logicalRoot;
        if (imageRoot != null &&
            (logicalRoot = imageRoot.getLogicalRoot()) != null)
        {
          isInferior = true;
          imageRoot.setDirtyUnion(dx, dy, w, h, c, relativeLevel);
        }
        // Translates the region into the parent's coordinates before moving up.
        dx += p.getBounds().x;
        dy += p.getBounds().y;
        relativeLevel--;
      }

      //We did not find a logical component that is our parent.
      //Is our component within any of the logical component?
      if (!isInferior)
      {
        Iterator iter = registeredContainer.values().iterator();
        while (iter.hasNext())
        {
          // Counts steps upward from the root; if the root's parent is the component, the level is
          // 1.
          relativeLevel = 0;
          boolean isAncestor = false;
          LogicalImageRoot imageRoot = (LogicalImageRoot) iter.next();
          for (Container p = imageRoot.getLogicalRoot();
               p != null;
               p = p.getParent())
          {
            if (p == c)
            {
              isAncestor = true;
              isSuperior = true;
              break;
            }
            relativeLevel++;
          }
          if (isAncestor)
          {
            imageRoot.setDirtyUnion(x, y, w, h, c, relativeLevel);
          }
        }
      }
      componentsDirty |= (isInferior || isSuperior); //we found a component
      // With a zero delay the timer is never scheduled, so each call posts its own EDT task.
      if (!sendTimer.isScheduled())
      {
        if (AttendeeService.sendDelay == 0)
        {
          //send the dirty regions on the EDT
          SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
              sendDirtyRegions();
            }
          });
        }
        else
        {
          sendTimer.scheduleIn(AttendeeService.sendDelay);
        }
      }
    }
  }

  /**
   * Works on a copy of the roots, under the same lock that addDirtyRegion holds.
   */
  public void sendDirtyRegions()
  {
    synchronized (this)
    {
      long ms = System.currentTimeMillis();
      //work on a copy of the registered roots
      LogicalImageRoot[] temp =
        new LogicalImageRoot[registeredContainer.size()];
      temp = (LogicalImageRoot[]) registeredContainer.values().toArray(temp);
      for (int i = 0; i < temp.length; i++)
      {
        temp[i].paintDirtyComponents();
      }
      componentsDirty = false;
    }
  }

  public LogicalImageRoot getImageRoot(Container container)
  {
    return (LogicalImageRoot) registeredContainer.get(container);
  }

  private Container displayComponentTree(JComponent c)
  {
    System.out.println("JComponent: " +
      (c.getName() == null ? c.getClass().getName() : c.getName())
      + ", bounds: " + c.getBounds());
    if (c.getParent() instanceof JComponent)
    {
      return displayComponentTree((JComponent) c.getParent());
    }
    else if (c.getParent() == null)
    {
      System.out.println("JComponent with null parent: " + c.getClass().
        getName());
      return c;
    }
    else
    {
      System.out.println("Component parent: " +
        c.getParent().getClass().getName());
      return c.getParent();
    }
  }

  /**
   * Climbs while the parent is a JComponent, returning the topmost one if it has no parent, or
   * otherwise the first parent that is not a JComponent.
   */
  public static Container returnRoot(Container c)
  {
    if (c.getParent() instanceof JComponent)
    {
      return returnRoot((JComponent) c.getParent());
    }
    else if (c.getParent() == null)
    {
      return c;
    }
    else
    {
      return c.getParent();
    }
  }

  /**
   * Sends only while capture is on and something was marked dirty, and prints any throwable so it
   * does not escape the timer task.
   */
  class SendTimer extends TimerTask
  {
    public void run()
    {
      if (AttendeeService.isCapturingData() && componentsDirty)
      {
        try
        {
          sendDirtyRegions();
        }
        catch (Throwable t)
        {
          t.printStackTrace();
        }
      }
    }
  }
}
