package com.dormelio.app;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * This class is a subclassed JMenuBar that provides some additional support
 * required for the application framework on Mac OS X.
 * <p>
 * Application menu items like <em>About</em>, <em>Preferences</em> and
 * <em>Quit</em> are handled specially.  When the <em>addNotify</em> method is
 * called on Mac OS X, these items are removed from the menu hierarchy and
 * remembered, so that they can later be triggered in response to the
 * corresponding system events.
 */

public class ApplicationMenuBar extends JMenuBar
{
    static final long serialVersionUID=-7198648168045171888L;

    /**
     * True on Mac OS X when the screen menu bar is used with Java 1.4 or
     * Mac OS X 10.4; in that case additions to the menus are watched.
     */
    private boolean useScreenMenuBar14;

    /**
     * Keeps track of whether the <em>addNotify</em> method has been called.
     */
    private boolean addNotifyCalled=false;

    private JMenuItem macAboutMenuItem;
    private JMenuItem macPreferencesMenuItem;
    private JMenuItem macQuitMenuItem;

    /**
     * Creates an empty <code>ApplicationMenuBar</code>.  The new menu bar
     * has no menus, but requires that you add them (using the <em>add</em>
     * method) to make the <code>ApplicationMenuBar</code> useful.
     */
    public ApplicationMenuBar()
    {
        // Evaluated once, at construction, so later changes to these system properties do not
        // affect this bar. All three conditions must hold: os.name is exactly "Mac OS X",
        // apple.laf.useScreenMenuBar is "true", and either the runtime is 1.4 or the OS version is
        // 10.4.
        useScreenMenuBar14=System.getProperty("os.name").equals("Mac OS X") &&
            "true".equals(System.getProperty("apple.laf.useScreenMenuBar")) &&
            (System.getProperty("java.version").startsWith("1.4") ||
            System.getProperty("os.version").startsWith("10.4"));
    }


    public JMenu add(JMenu menu)
    {
        super.add(menu);

        // Only menus added through this method are watched, and only when useScreenMenuBar14 is
        // true.
        if(useScreenMenuBar14)
        {
            /*
             * Watch the popup menu so that items added later cause the
             * menu bar UI to be refreshed.
             */
            
            menu.getPopupMenu().addContainerListener(
                containerListener);
        }
        
        return(menu);
    }

    public void remove(int index)
    {
        // The listener must come off before super.remove, because after removal the index no
        // longer names this menu.
        if(useScreenMenuBar14)
        {
            /*
             * Stop watching the popup menu of the menu being removed.
             */
            
            getMenu(index).getPopupMenu().removeContainerListener(
                containerListener);
        }
        
        super.remove(index);
    }

    /**
     * This returns the ApplicationFrame containing this bar.  Null is
     * returned if one cannot be found.
     */
    public ApplicationFrame getParentFrame()
    {
        for(Container cont=getParent(); cont!=null; cont=cont.getParent())
        {
            if (cont instanceof ApplicationFrame)
            {
                return((ApplicationFrame)cont);
            }
        }

        return(null);
    }

    public void addNotify()
    {
        /* Remember that we have been added, so that later additions to
         * the menus refresh the UI.
         */
        
        addNotifyCalled=true;

        // This test depends only on os.name, not on useScreenMenuBar14, so the items are stripped
        // on every Mac OS X run. They are stripped before super.addNotify runs.
        if(System.getProperty("os.name").equals("Mac OS X"))
        {
            /* Walk the menu hierarchy and remove the About, Preferences
             * and Quit items, since Mac OS X provides these itself.
             */
            
            for(int i=getMenuCount()-1; i>=0; i--)
            {
                JMenu m=getMenu(i);
                
                if(removeMacSystemItems(m))
                {
                    /* Is this an empty menu?  If so, just remove it.
                     */
                    
                    if(m.getMenuComponentCount()==0)
                    {
                        // Only menus emptied by this pass are dropped. A menu that was empty from
                        // the start stays, because removeMacSystemItems then returns false.
                        remove(m);
                    }
                }
            }
        }

        super.addNotify();
    }

    /**
     * This is called from addNotify above and removes the About,
     * Preferences and Quit items (and submenus left empty) from the given
     * menu, remembering the removed items.  Returns true if anything was
     * removed.
     */
    private boolean removeMacSystemItems(JMenu m)
    {
        boolean changed=false;
        
        // This walks backwards, so removing entry i, and then possibly the separator at i-1, never
        // shifts an entry not yet visited. When an item type occurs more than once, each find
        // overwrites the stored one, so the earliest in menu order is kept.
        for(int i=m.getMenuComponentCount()-1; i>=0; i--)
        {
            boolean removed=false;
            Component mi=m.getMenuComponent(i);

            if(mi instanceof JMenu)
            {
                if(removeMacSystemItems((JMenu)mi))
                {
                    if(((JMenu)mi).getMenuComponentCount()==0)
                    {
                        m.remove(i);
                        removed=true;
                    }
                }
            }
            else if(mi instanceof AboutMenuItem)
            {
                macAboutMenuItem=(AboutMenuItem)mi;
                // The item is hidden as well as detached, and the reference is kept so
                // handleMacAbout can still click it.
                mi.setVisible(false);
                m.remove(i);
                removed=true;
            }
            else if(mi instanceof PreferencesMenuItem)
            {
                macPreferencesMenuItem=(PreferencesMenuItem)mi;
                mi.setVisible(false);
                m.remove(i);
                removed=true;
            }
            else if(mi instanceof QuitMenuItem)
            {
                macQuitMenuItem=(QuitMenuItem)mi;
                mi.setVisible(false);
                m.remove(i);
                removed=true;
            }
            
            if(removed)
            {
                changed=true;
            }
            
            // Example: [Open, Separator, Quit] loses Quit at 2. The separator at 1 is now last, so
            // it goes too, and i drops one extra step. The last-entry test is checked first, so
            // getMenuComponent(i) is only read when index i still exists.
            if(removed && i>=1)
            {
                /* Now, remove the preceding separator if it is left at the
                 * end of the menu or is followed by another separator.
                 */
                
                if((m.getMenuComponent(i-1) instanceof JSeparator) &&
                    ((i-1==m.getMenuComponentCount()-1) ||
                    (m.getMenuComponent(i) instanceof JSeparator)))
                {
                    m.remove(i-1);
                    i--;
                }
            }
        }

        return(changed);
    }

    /**
     * If this menu bar holds an <em>About</em> item removed on Mac OS X,
     * this clicks it and returns true; otherwise it returns false.
     */
    boolean handleMacAbout()
    {
        // doClick fires the stored item's listeners even though it is no longer in any menu. The
        // return value tells the caller whether an item was held.
        if(macAboutMenuItem!=null)
        {
            macAboutMenuItem.doClick();
            return(true);
        }
        
        return(false);
    }

    /**
     * If this menu bar holds a <em>Preferences</em> item removed on Mac OS X,
     * this clicks it and returns true; otherwise it returns false.
     */
    boolean handleMacPreferences()
    {
        if(macPreferencesMenuItem!=null)
        {
            macPreferencesMenuItem.doClick();
            return(true);
        }

        return(false);
    }

    /**
     * If this menu bar holds a <em>Quit</em> item removed on Mac OS X,
     * this clicks it and returns true; otherwise it returns false.
     */
    boolean handleMacQuit()
    {
        if(macQuitMenuItem!=null)
        {
            macQuitMenuItem.doClick();
            return(true);
        }

        return(false);
    }

    /**
     * This listener picks up additions to the popup menus of this menu bar
     * and refreshes the menu bar UI once it has been added.
     */
    private ContainerListener containerListener=new ContainerAdapter() {
        /**
         * Called whenever a component is added to a watched popup menu.
         */
        
        public void componentAdded(ContainerEvent event)
        {
            // addNotifyCalled is never reset, so from the first addNotify on, every addition to a
            // watched popup refreshes the bar; earlier additions do not.
            if(addNotifyCalled)
            {
                /* The structure of a menu has changed, so refresh the UI.
                 */
                
                updateUI();
            }
        }
    };
}
