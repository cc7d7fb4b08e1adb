package com.dormelio.groupware.whiteboard.module;

import com.dormelio.groupware.Chair;
import com.dormelio.groupware.ChairProtocol;
import com.dormelio.groupware.module.AbstractParticipantColumn;
import com.dormelio.groupware.module.StatusImageFilter;
import com.dormelio.gui.AccessibilityUtils;
import com.dormelio.jinx.ClientGroup;
import com.dormelio.jinx.ClientInfo;
import com.dormelio.jinx.ClientList;
import com.dormelio.jinx.PropertyChangeSet;
import com.dormelio.util.I18n;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.swing.ImageIcon;

/**
 * Column class for displaying and toggling each participant's whiteboard
 * access status.
 *
 */
public class WhiteboardInfoColumn
        extends AbstractParticipantColumn {

    // I18n
    private I18n i18n = I18n.create(this);


    // Constants for array indexing
    private static final int OFF_ICON = 0;
    /**
     * Type indices double as bit flags: OFF is 0, active is 1, access is 2. getValue ORs them, so
     * access plus active gives 2|1 = 3, which is ON_ACTIVE_ICON.
     */
    private static final int OFF_ACTIVE_ICON = 1;
    private static final int ON_ICON = 2;
    private static final int ON_ACTIVE_ICON = 3;
    private static final int ICON_TYPES = 4; // de facto array size

    /**
     * Color indices work the same way: red 1 | yellow 2 = 3, which is RED_YELLOW_ICON. Both index
     * sets must stay within 0..3 to fit the array.
     */
    private static final int COLORLESS_ICON = 0;
    private static final int RED_ICON = 1;
    private static final int YELLOW_ICON = 2;
    private static final int RED_YELLOW_ICON = 3;
    private static final int ICON_COLORS = 4;

    /**
     * Filter to convert an image to solid red.
     */
    private StatusImageFilter redFilter = new StatusImageFilter(
            0xffff0000, 0, 5, 5, 5);

    /**
     * Filter to convert an image to all yellow.
     */
    private StatusImageFilter yellowFilter = new StatusImageFilter(
            0xffffa000, 0, 0, 5, 5);


    /**
     * These are client property names set in the constructor. The other three are null-checked
     * wherever used; accessProp is used without a check.
     */
    private String accessProp = null;
    private String activeProp = null;
    private String statusYellowProp = null;
    private String statusRedProp = null;
    /**
     * Indexed as [color][type]. Row COLORLESS_ICON holds the icons passed to setIcons, and rows
     * 1..3 are derived from them.
     */
    private ImageIcon[][] icons = new ImageIcon[ICON_COLORS][ICON_TYPES];
    // we want an image for a group, not an image for each client in this
    // case, use a non-default value of null to convey that sentiment
    private ImageIcon grpIcon = null;
    private ClientList clients = null;


    /**
     * Initializes the column with the supplied description and header icon,
     * and the client properties used to denote the user access state for the
     * whiteboard.
     *
     * @param desc the column description
     * @param hdr  the header icon
     */
    public WhiteboardInfoColumn(String desc, ImageIcon hdr) {
        super(desc, hdr, 70);
        super.setHeaderTooltip(i18n.getString(
                                       StringsProperties.WHITEBOARDINFOCOLUMN_COLUMNTOOLTIPCHAIR), true);
        super.setHeaderTooltip(i18n.getString(
                                       StringsProperties.WHITEBOARDINFOCOLUMN_COLUMNTOOLTIP), false);
        // needsRepaint, addListeners and removeListeners all watch these same four names.
        accessProp = "whiteboardFloor";
        activeProp = "whiteboardActive";
        statusYellowProp = "whiteboardYellowStatus";
        statusRedProp = "whiteboardRedStatus";

    }
    
    /**
     * Leaving on null keeps the column in Boolean mode. A null colorless icon is skipped, so its
     * colored entries are not rebuilt.
     */
    public void setIcons(ImageIcon off,
                         ImageIcon off_active,
                         ImageIcon on,
                         ImageIcon on_active,
                         ImageIcon grp) {
        icons[COLORLESS_ICON][OFF_ICON] = off;
        icons[COLORLESS_ICON][OFF_ACTIVE_ICON] = off_active;
        icons[COLORLESS_ICON][ON_ICON] = on;
        icons[COLORLESS_ICON][ON_ACTIVE_ICON] = on_active;
        grpIcon = grp;

        // build the color variations of the above icons
        Image im;
        ImageIcon newIcon;
        Object src;
        int iconType;
        int iconColor;
        // COLORLESS_ICON is 0, the same as OFF_ICON, so this walks all four icon types.
        for (iconType = COLORLESS_ICON; iconType < ICON_TYPES; iconType++) {
            // build for red, yellow and then red+yellow icons
            for (iconColor = RED_ICON; iconColor < ICON_COLORS; iconColor++) {
                newIcon = icons[COLORLESS_ICON][iconType];
                if (newIcon != null) {
                    // Each colored variant is filtered from the colorless icon's image producer,
                    // so the supplied icon itself is not altered.
                    src = newIcon.getImage().getSource();		// source is a Toolkit.ImageProducer
                    switch (iconColor) {
                        case RED_ICON:
                            //============= RED  ICONS =============
                            src = new FilteredImageSource(
                                    (ImageProducer) src, redFilter);

                            im = Toolkit.getDefaultToolkit().createImage(
                                    (ImageProducer) src);
                            icons[iconColor][iconType] = new ImageIcon(im);
                            break;

                        case YELLOW_ICON:
                            //============= YELLOW ICONS =============
                            src = new FilteredImageSource(
                                    (ImageProducer) src, yellowFilter);

                            im = Toolkit.getDefaultToolkit().createImage(
                                    (ImageProducer) src);
                            icons[iconColor][iconType] = new ImageIcon(im);
                            break;

                        // Yellow is applied first, and red is then applied to an intermediate icon
                        // built from the yellow result.
                        case RED_YELLOW_ICON:
                            //=========== RED + YELLOW ICONS =========
                            // need to create a yellow icon and source it in the red one
                            src = new FilteredImageSource(
                                    (ImageProducer) src,
                                    yellowFilter);

                            // and now the yellow one
                            im = Toolkit.getDefaultToolkit().createImage(
                                    (ImageProducer) src);
                            newIcon = new ImageIcon(im);
                            src = newIcon.getImage().getSource();		// source is a Toolkit.ImageProducer
                            src = new FilteredImageSource(
                                    (ImageProducer) src, redFilter);
                            im = Toolkit.getDefaultToolkit().createImage(
                                    (ImageProducer) src);
                            icons[iconColor][iconType] = new ImageIcon(im);
                            break;

                        // Not reached while iconColor runs from 1 to 3.
                        default:
                            icons[iconColor][iconType] = newIcon;
                            break;

                    }
                    // copy the accessible info of the colorless icon to the colored one
                    AccessibilityUtils.
                            copyAccessibleInfo(icons[COLORLESS_ICON][iconType],
                                               icons[iconColor][iconType]);
                }
            }
        }
    }


    // ----- Required methods for new Participant List Module ---------

    /**
     * Returns the class for the information gathered by this column.
     * In this case we can return either a boolean representing
     * whiteboard access for colorless icons, or an icon image for colored
     * ones.
     *
     * @return the current column whiteboard access class
     */
    public Class getValueClass() {
        // This must use the same test as getValue so the declared class matches the returned
        // values.
        return icons[COLORLESS_ICON][ON_ICON] == null ?
                Boolean.class : ImageIcon.class;
    }

    /**
     * Returns the relevant information for the participant. This information will
     * be presented within a table cell and may be of any class, optionally
     * indicated through the {@link #getValueClass getValueClass} method. This
     * may be <code>null</code>, in which case the data should be masked from the
     * current user if necessary.
     *
     * @param ci the client information instance for the participant
     * @param cg the group of client info instances for a given participant. The
     *           group includes the <code>ci</code> parameter.
     * @return  depending on whether whiteboard access for colorless icons has been desgnated,
     * either a boolean representing whiteboard access, or a constant icon reference corresponding
     * to whiteboard access; the group icon if <code>ci</code> is <code>null</code>
     */
    public Object getValue(ClientInfo ci, ClientGroup cg) {

        // Both start at 0, meaning off and colorless. Bits are ORed in below.
        int iconType = COLORLESS_ICON;
        int iconColor = COLORLESS_ICON;

        // A null ci means a group row, which gets grpIcon. That may be null, meaning no group
        // image.
        if (ci != null) {
            // check if colored icons have been enabled
            if (icons[COLORLESS_ICON][ON_ICON] == null) {
                // no, colorless icons have been enabled, so display as before
                return (Boolean) ci.getProperty(accessProp);

            } // else colored icons have been designated

            // if it's OK to use the active state, display it if active
            if (icons[COLORLESS_ICON][ON_ACTIVE_ICON] != null &&
                    activeProp != null &&
                    ci.getProperty(activeProp, false)) {
                // The active bit is set only when an ON_ACTIVE icon was supplied.
                iconType |= OFF_ACTIVE_ICON;
            }

            // if the participant has access to the board, then put a check
            if (ci.getProperty(accessProp, false)) {
                iconType |= ON_ICON;
            }

            // now set the color, if any
            // if a red status icon exists, then display as red 

            if (ci.getProperty(statusRedProp, false)) {
                // When both status properties are true, the color becomes 1|2 = 3, the red+yellow
                // icon.
                iconColor |= RED_ICON;
            }

            // if a yellow status icon exists, then display as yellow as well

            if (ci.getProperty(statusYellowProp, false)) {
                iconColor |= YELLOW_ICON;
            }

            // May return null when the colorless icon for this type was not supplied, for example
            // OFF_ACTIVE.
            return icons[iconColor][iconType];
        } else
            return grpIcon;
    }

    /**
     * Returns the preferred column width.
     *
     * @return the preferred column width
     */
    public int getColumnWidth() {
        return 20;
    }

    /**
     * Returns whether displayed values will need to be updated when a particular
     * property has changed for a client.
     *
     * @param prop the property name
     * @return <code>true</code> if the values displayed in this column need to be
     *         updated when the appropriate property changes
     */
    public boolean needsRepaint(String prop) {
        // prop must not be null. accessProp is matched without a null check.
        if (prop.equals(accessProp)) {
            return true;
        }
        if (activeProp != null) {
            if (prop.equals(activeProp)) {
                return true;
            }
        }
        if (statusRedProp != null) {
            if (prop.equals(statusRedProp)) {
                return true;
            }
        }
        if (statusYellowProp != null) {
            if (prop.equals(statusYellowProp)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------

    /**
     * Performs the necessary actions to have this column listen for changes
     * on any necessary properties. The method merely adds all necessary listeners
     * for this column to the supplied client list, starting to support updates of
     * this column's values. Note that initial values must already have been
     * provided through the {@link #getValue} method.
     *
     * @param l   the client list on which listeners will be installed
     * @param lst the property change listener that will be installed
     */
    public void addListeners(ClientList l, PropertyChangeListener lst) {
        // The stored list is required by the group and header click handlers. addListeners must
        // run before them, and removeListeners must not have run since.
        clients = l;
        clients.addClientPropertyChangeListener(accessProp, lst);
        if (activeProp != null) {
            clients.addClientPropertyChangeListener(activeProp, lst);
        }
        if (statusRedProp != null) {
            clients.addClientPropertyChangeListener(statusRedProp, lst);
        }
        if (statusYellowProp != null) {
            clients.addClientPropertyChangeListener(statusYellowProp, lst);
        }
    }

    /**
     * Performs the necessary actions to cancel any listeners installed with the
     * {@link #addListeners addListeners} method. The method removes all
     * listeners installed with the previous method from the supplied client
     * list.
     *
     * @param l   the client list on which listeners will be cancelled
     * @param lst the property change listener that will be removed
     */
    public void removeListeners(ClientList l, PropertyChangeListener lst) {
        // Listeners are removed from the list passed in, and then the stored list is dropped.
        l.removeClientPropertyChangeListener(accessProp, lst);
        if (activeProp != null) {
            l.removeClientPropertyChangeListener(activeProp, lst);
        }
        if (statusRedProp != null) {
            l.removeClientPropertyChangeListener(statusRedProp, lst);
        }
        if (statusYellowProp != null) {
            l.removeClientPropertyChangeListener(statusYellowProp, lst);
        }
        clients = null;
    }

    /**
     * Handles a click on an item corresponding to the supplied
     * <code>ClientInfo</code> instance. This method allows the
     * column to react appropriately when a cell is clicked. The
     * modified <code>ci</code> parameter may subsequently be
     * communicated to the server, if it indicates a change that
     * originated from the client.
     *
     * @param ci      the relevant <code>ClientInfo</code> instance
     * @param isChair whether the current client is the chair
     */
    public void handleClick(ClientInfo ci, boolean isChair) {
        // Clicks from non-chairs are ignored and change nothing.
        if (!isChair) {
            return;
        }

        // toggle whiteboard access property
        boolean current = ci.getProperty(accessProp, false);

        // This single toggle is set directly, not through a change set.
        ci.setProperty(accessProp, !current);
    }

    /**
     * Handles a click on a group corresponding to the supplied
     * <code>ClientGroup</code> instance. This method allows the
     * column to react appropriately when a cell is clicked. The
     * modified <code>ci</code> parameters may subsequently be
     * communicated to the server, if it indicates a change that
     * originated from the client.
     *
     * @param cg      the relevant <code>ClientGroup</code> instance
     * @param isChair whether the current client is the chair
     */
    public void handleGroupClick(ClientGroup cg, boolean isChair) {
        if (!isChair) {
            return;
        }

        // Access is turned on for everyone if any visible non-chair member lacks it, and off for
        // everyone otherwise. For example, with two of three holding access, all three get it.
        // With all three holding it, all three lose it.
        boolean on = false; // whether to turn access on or off

        // turn access on if any visible non-chair participant lacks it
        Chair chair = ChairProtocol.getChair(clients);
        Iterator groupIt = cg.iterator();
        while (groupIt.hasNext()) {
            ClientInfo ci = (ClientInfo) groupIt.next();
            // Chair members and invisible clients are skipped in both passes, so their access
            // never changes here.
            if ((!chair.contains(ci.getAddress())) && (ci.isVisible())) {
                on = (on || (!ci.getProperty(accessProp, false)));
            }
        }

        // All changes go into one change set, which is committed once after the loop.
        PropertyChangeSet changeSet =
                clients.getConnection().getPropertyChangeSet();
        Iterator setIt = cg.iterator();
        while (setIt.hasNext()) {
            ClientInfo ci = (ClientInfo) setIt.next();
            if ((!chair.contains(ci.getAddress())) && (ci.isVisible())) {
                ci.setProperty(changeSet, accessProp, on);
            }
        }

        changeSet.commit();


    }

    /**
     * Handles a click on a this column's header. This method allows the
     * column to react appropriately when a cell is clicked. The
     * modified <code>ci</code> parameters may subsequently be
     * communicated to the server, if it indicates a change that
     * originated from the client.
     *
     * @param isChair whether the current client is the chair
     */
    public void handleHeaderClick(boolean isChair) {
        if (!isChair) {
            return;
        }

        // This follows the same on/off rule as handleGroupClick, applied to every client in the
        // stored list.
        boolean on = false; // whether to turn access on or off

        // turn access on if any visible non-chair participant lacks it
        Chair chair = ChairProtocol.getChair(clients);
        Iterator headerIt = clients.iterator();
        while (headerIt.hasNext()) {
            ClientInfo ci = (ClientInfo) headerIt.next();
            if ((!chair.contains(ci.getAddress())) && (ci.isVisible())) {
                on = (on || (!ci.getProperty(accessProp, false)));
            }
        }

        PropertyChangeSet changeSet =
                clients.getConnection().getPropertyChangeSet();
        Iterator setIt = clients.iterator();
        while (setIt.hasNext()) {
            ClientInfo ci = (ClientInfo) setIt.next();
            // Chair members and invisible clients are left unchanged.
            if ((!chair.contains(ci.getAddress())) && (ci.isVisible())) {
                ci.setProperty(changeSet, accessProp, on);
            }
        }

        // A single commit sends every access change made by this header click.
        changeSet.commit();


    }
}
