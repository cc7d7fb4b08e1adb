package com.dormelio.gui;

import com.dormelio.platform.Platform;

import java.awt.Component;
import java.awt.Label;
import java.awt.TextComponent;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleIcon;
import javax.accessibility.AccessibleRelation;
import javax.accessibility.AccessibleRelationSet;
import javax.accessibility.AccessibleSelection;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

/**
 * Accessibility utility methods.
 *
 * @see javax.accessibility.Accessible
 */
public class AccessibilityUtils
{
    /**
     * Client-property key shared by setComponentHelperInfo and initComponent; both must use this
     * same key for the stored name to be found.
     */
    private static final String NAME_FOR_HELPER_PROP =
            "com.dormelio.AccessibilityUtils.nameForHelper";
    /**
     * Evaluated once when the class loads. Every VoiceOver-specific branch in this class reads
     * this flag, so the platform is never rechecked later.
     */
    private static final boolean OSX_VOICE_OVER =
            Platform.checkOSVersion(202, "10.4+");

    /**
     * Sets additional accessibility information, the accessible name, for a
     * visual component.  If the VoiceOver accessibility technology is being
     * used, the name is stored as a client property of the component and is
     * used by {@link #initComponent(JComponent)} when the component has no
     * accessible name of its own.  This method allows you to provide
     * accessibility information without having to set the accessibility
     * context itself.
     *
     * @param item
     *      the component for which the accessibility info is being provided
     * @param name
     *      the accessibility name for the component
     */
    public static void setComponentHelperInfo(JComponent item, String name) {
        // Outside VoiceOver the name is discarded, which matches initComponent doing nothing there
        // either.
        if (OSX_VOICE_OVER) {
            item.putClientProperty(NAME_FOR_HELPER_PROP, name);
        }
    }

    /**
     * Copies the accessible name and description from one Accessible to another.
     *
     * @param src  the source; if null or there is no accessible context, this
     * method returns doing nothing
     * @param dest the destination; if null, this method returns doing nothing
     */
    public static void copyAccessibleInfo(Accessible src, Accessible[] dest) {
        if (src == null || dest == null || src.getAccessibleContext() == null) {
            return;
        }
        AccessibleContext ctx = src.getAccessibleContext();
        // Values are copied at call time only, so later changes to src do not follow. Every
        // element of dest must be non-null and have a context. An empty array changes nothing.
        for (int i = 0; i < dest.length; i++) {
            (dest[i]).getAccessibleContext().
                    setAccessibleName(ctx.getAccessibleName());
            (dest[i]).getAccessibleContext().
                    setAccessibleDescription(ctx.getAccessibleDescription());
        }
    }

    /**
     * Copies the accessible name and description from one Accessible to another.
     *
     * @param src  the source; if null or there is no accessible context, this
     * method returns doing nothing
     * @param dest the destination; if null, this method returns doing nothing
     */
    public static void copyAccessibleInfo(Accessible src, Accessible dest) {
        copyAccessibleInfo(src, dest == null ? null : new Accessible[]{dest});
    }

    /**
     * When VoiceOver is in use, fills in a missing accessible name and
     * description of the component from its helper name, label, text,
     * tooltip or icon description.  Separators and menu items are skipped.
     *
     * @param item the component to initialize
     */
    public static void initComponent(JComponent item) {
        // Separators and menu items are left as they are. An existing non-empty name or
        // description is never replaced; only missing ones are filled.
        if (OSX_VOICE_OVER && !(item instanceof JSeparator) && !(item instanceof JMenuItem)) {
            AccessibleContext ac = item.getAccessibleContext();
            String axInfo = ac.getAccessibleName();
            // An empty string counts as missing throughout this method, the same as null.
            if (axInfo == null || "".equals(axInfo)) {
                // use the name provided for helpers, if any
                Object prop = item.getClientProperty(NAME_FOR_HELPER_PROP);
                if (prop != null) {
                    // toString() lets any object serve as the helper value.
                    axInfo = prop.toString();
                }
                // do all we can to find the component's true label
                if (axInfo == null || "".equals(axInfo)) {
                    // Label lookup comes after the helper name, so an explicit helper name wins
                    // over a visible label.
                    Component lbl = GuiUtils.getLabelOf(item);
                    if (lbl != null) {
                        if (lbl instanceof JLabel) {
                            axInfo = ((JLabel)lbl).getText();
                        }
                        else if (lbl instanceof JTextComponent) {
                            axInfo = ((JTextComponent)lbl).getText();
                        }
                        else if (lbl instanceof Label) {
                            axInfo = ((Label)lbl).getText();
                        }
                        else if (lbl instanceof TextComponent) {
                            axInfo = ((TextComponent)lbl).getText();
                        }
                        else {
                            // Other label components have no text getter here, so their component
                            // name is used instead.
                            axInfo = lbl.getName();
                        }
                    }
                }
                // try the button's text
                if ((axInfo == null || "".equals(axInfo)) && item instanceof AbstractButton) {
                    axInfo = ((AbstractButton)item).getText();
                }
                // try the component's tooltip
                if (axInfo == null || "".equals(axInfo)) {
                    // The tooltip can end up as both the name and the description of the same
                    // component.
                    axInfo = item.getToolTipText();
                }
                // if the button contains an image icon, try using its description
                // as a last resort
                if ((axInfo == null || "".equals(axInfo)) && item instanceof AbstractButton) {
                    Icon icon = ((AbstractButton)item).getIcon();
                    if (icon != null && icon instanceof ImageIcon) {
                        axInfo = ((ImageIcon)icon).getDescription();
                    }
                }
                // if we've found something, set the accessible name
                if (axInfo != null && !"".equals(axInfo)) {
                    ac.setAccessibleName(axInfo);
                }
            }
            // The description is handled independently of the name, even when a name already
            // existed.
            axInfo = ac.getAccessibleDescription();
            if (axInfo == null || "".equals(axInfo)) {
                // assume tooltip text is a good accessible description
                axInfo = item.getToolTipText();
                if (axInfo != null && !"".equals(axInfo)) {
                    ac.setAccessibleDescription(axInfo);
                }
            }
        }
    }

    /**
     * Returns a string representation of the provided accessible component.
     *
     * @param item the component
     *
     * @return accessibility information
     */
    public static String getComponentInfo(JComponent item) {
        // Produces a single line such as name=OK,role=...,help='Confirm',selected=2/5[a,b]. Null
        // values print as "null".
        StringBuffer result = new StringBuffer(1024);
        AccessibleContext ac = item.getAccessibleContext();
        result.append("name=" + ac.getAccessibleName());
        result.append(",role=" + ac.getAccessibleRole());
        result.append(",help='" + ac.getAccessibleDescription() + "'");
        AccessibleIcon[] icons = ac.getAccessibleIcon();
        if (icons != null && icons.length > 0) {
            result.append(",icon=[");
            for (int ix = 0; ix < icons.length; ix++) {
                if (ix > 0) {
                    result.append(',');
                }
                if (icons[ix] == null) {
                    // A null icon entry prints as "null" so the number of icons stays visible.
                    result.append(icons[ix]);
                }
                else {
                    result.append(icons[ix].getAccessibleIconWidth() + "x" +
                                  icons[ix].getAccessibleIconHeight() + ":" +
                                  icons[ix].getAccessibleIconDescription()
                    );
                }
            }
            result.append(']');
        }
        AccessibleSelection selection = ac.getAccessibleSelection();
        if (selection != null) {
            int nSel = selection.getAccessibleSelectionCount();
            // Shows the selected count against the total children, e.g. 2 of 5 prints as
            // "selected=2/5".
            result.append(",selected=" + nSel + "/" +
                          ac.getAccessibleChildrenCount()
            );
            if (nSel > 0) {
                result.append('[');
                for (int ix = 0; ix < nSel; ix++) {
                    // Each child is guarded separately so one failing child does not abort the
                    // rest. Its separating comma is already written, giving e.g. [a,,c].
                    try {
                        if (ix > 0) {
                            result.append(",");
                        }
                        result.append(selection.getAccessibleSelection(ix).
                                getAccessibleContext().getAccessibleName());
                    }
                    catch (Throwable t) {
                        System.err.println("Exception processing selected child " + ix + " of " + item);
                        t.printStackTrace();
                    }
                }
                result.append(']');
            }
        }
        return result.toString();
    }

    /**
     * Sets the accessible name and accessible description for the specified
     * accessible object.
     *
     * @param accessibleObj       any object to assign the name and descriptions to. If the
     * object is null or not an instance of the Accessible interface, this
     * method becomes a no-op
     * @param accessibleName	  the accessible name
     * @param accessibleDescription the accessible description
     */
    public static void setAccessibleInfo(Object accessibleObj, String accessibleName, String accessibleDescription) {
        // A null or non-Accessible object is skipped without error.
        setAccessibleInfo(new Object[]{accessibleObj}, accessibleName, accessibleDescription);
    }

    /**
     * Sets the accessible name for the specified object.
     *
     * @param accessibleObj    any object to assign the descriptions to. If the object is null or not an
     * instance of the Accessible interface, this method becomes a no-op
     * @param accessibleName	  the accessible name
     */
    public static void setAccessibleName(Object accessibleObj, String accessibleName) {
        setAccessibleName(new Object[]{accessibleObj}, accessibleName);
    }

    /**
     * Sets the accessible description for the specified object.
     *
     * @param accessibleObj        any object to assign the description to. If the object is null or
     * not an instance of the Accessible interface, this method becomes a no-op
     * @param accessibleDescription the accessible description
     */
    public static void setAccessibleDescription(Object accessibleObj, String accessibleDescription) {
        setAccessibleDescription(new Object[]{accessibleObj}, accessibleDescription);
    }

    /**
     * Sets the accessible name and accessible description for a number of
     * accessible objects.  The object array is checked for nulls and the type
     * of each object in the array is checked if it is an instance of the
     * Accessible interface (and only processed if it is such an object).
     *
     * @param accessibleObj       array of objects to assign the names and descriptions to
     * @param accessibleName	  the accessible name
     * @param accessibleDescription the accessible description
     */
    public static void setAccessibleInfo(Object[] accessibleObj, String accessibleName, String accessibleDescription) {
        // The name is set before the description; both go to the same objects.
        setAccessibleName(accessibleObj, accessibleName);
        setAccessibleDescription(accessibleObj, accessibleDescription);
    }

    /**
     * Sets the accessible name for a number of accessible objects.  The
     * object array is checked for nulls and the type of each object in the
     * array is checked if it is an instance of the Accessible interface (and
     * only processed if it is such an object).
     *
     * @param accessibleObj    array of objects to assign the names to
     * @param accessibleName	  the accessible name
     */
    public static void setAccessibleName(Object[] accessibleObj, String accessibleName) {
        // A null array, an empty array, null elements and non-Accessible elements are all skipped.
        // Each Accessible element must have a non-null context.
        if (accessibleObj != null && accessibleObj.length > 0) {
            for (int i = 0; i < accessibleObj.length; i++) {
                if (accessibleObj[i] != null && accessibleObj[i] instanceof Accessible) {
                    // Only names go through Mnemonic.getText; descriptions are stored exactly as
                    // given.
                    accessibleName = Mnemonic.getText(accessibleName);
                    AccessibleContext ctx = ((Accessible)accessibleObj[i]).
                            getAccessibleContext();
                    ctx.setAccessibleName(accessibleName);
                }
            }
        }
    }

    /**
     * Sets the accessible description for a number of accessible objects.
     * The object array is checked for nulls and the type of each object in the
     * array is checked if it is an instance of the Accessible interface (and
     * only processed if it is such an object).
     *
     * @param accessibleObj        array of objects to assign the descriptions to
     * @param accessibleDescription the accessible description
     */
    public static void setAccessibleDescription(Object[] accessibleObj, String accessibleDescription) {
        if (accessibleObj != null && accessibleObj.length > 0) {
            for (int i = 0; i < accessibleObj.length; i++) {
                if (accessibleObj[i] != null && accessibleObj[i] instanceof Accessible) {
                    AccessibleContext ctx = ((Accessible)accessibleObj[i]).
                            getAccessibleContext();
                    ctx.setAccessibleDescription(accessibleDescription);
                }
            }
        }
    }

    /**
     * Resolves a method within a class that has no arguments.
     *
     * @param c          the class in which to find the method
     * @param name       the name of the method to resolve.
     *
     * @return the resolved method, or null if unable to resolve the specified
     * method
     */
    public static Method resolveMethod(Class c, String name) {
        return resolveMethod(c, name, null);
    }

    /**
     * Resolves a method within a class instance that has no arguments.
     *
     * @param o    an instance of the class in which to find the method
     * @param name       the name of the method to resolve.
     *
     * @return the resolved method, or null if unable to resolve the specified
     * method
     */
    public static Method resolveMethod(Object o, String name) {
        // o must be non-null; the lookup uses its runtime class.
        return resolveMethod(o.getClass(), name, null);
    }

    /**
     * Resolves a method within a class.
     *
     * @param o    an instance of the class in which to find the method
     * @param name       the name of the method to resolve.
     * @param argSigs     The array of {@link Class} objects which represent the
     * argument types of the method to resolve. Specify {@code null} to indicate
     * the empty argument list.
     *
     * @return the resolved method, or null if unable to resolve the specified
     * method
     */
    public static Method resolveMethod(Object o, String name, Class[] argSigs) {
        return resolveMethod(o.getClass(), name, argSigs);
    }

    /**
     * Resolves a method within a class.
     *
     * @param c         the class in which to find the method
     * @param name     the name of the method to resolve.
     * @param argSigs  The array of {@link Class} objects which represent the
     * argument types of the method to resolve. Specify {@code null} to indicate
     * the empty argument list.
     *
     * @return the resolved method, or null if unable to resolve the specified
     * method
     */
    public static Method resolveMethod(Class c, String name, Class[] argSigs) {
        Method result = null;
        try {
            // getMethod finds public methods only, inherited ones included, and treats a null
            // argSigs as no parameters. Only NoSuchMethodException becomes null; other exceptions
            // from the lookup propagate.
            result = c.getMethod(name, argSigs);
        }
        catch (NoSuchMethodException nsme) {
        }
        return result;
    }

    /**
     * Use reflection to invoke the specified method (that takes no arguments)
     * on the object passed in.
     *
     * @param o     the object on which to invoke the method
     * @param method the method to invoke on the object
     *
     * @return The result of dynamically invoking the method.
     *
     * @exception Exception if the method throws an exception
     */
    public static Object invokeMethod(Object o, Method method) throws Exception {
        return invokeMethod(o, method, null);
    }

    /**
     * Use reflection to invoke the specified method on the object passed in.
     *
     * @param o       the object on which to invoke the method
     * @param method   the method to invoke on the object
     * @param args     an array containing the arguments to pass to the method.
     * Specify {@code null} to indicate the empty argument list.
     *
     * @return The result of dynamically invoking the method.
     *
     * @exception Exception if the method throws an exception.
     */
    public static Object invokeMethod(Object o, Method method, Object[] args) throws Exception {
        // An exception thrown by the invoked method arrives wrapped in InvocationTargetException,
        // not as itself. A null o works only for static methods.
        return method.invoke(o, args);
    }

    /**
     * Parameter signatures for setText(String) and set*Mnemonic(int). int.class matches only a
     * primitive int parameter, not Integer.
     */
    protected static final Class[] _sType = new Class[]{String.class};
    protected static final Class[] _iType = new Class[]{int.class};

    /**
     * Simple class to collect and assign common accessible values to a
     * GUI component.
     *
     * @see com.dormelio.gui.AccessibilityUtils#setAccessibleValues(javax.accessibility.Accessible, com.dormelio.gui.AccessibilityUtils.AccessibleValues)
     */
    public static class AccessibleValues
    {
        /**
         * setAccessibleValues reads these fields directly and overwrites shortDescription in
         * place.
         */
        private String name;
        private String shortDescription;
        private String longDescription;
        private String toolTip;
        private String text;
        private String borderText;
        /**
         * -1 means no mnemonic; setAccessibleValues applies only values of 0 or more, so 0 is
         * applied.
         */
        private int mnemonic;

        public AccessibleValues(String name, String text, String shortDesc,
                                String longDesc, String toolTip,
                                int mnemonic, String borderText) {
            this.name = name;
            this.text = text;
            this.shortDescription = shortDesc;
            this.longDescription = longDesc;
            this.toolTip = toolTip;
            this.mnemonic = mnemonic;
            this.borderText = borderText;
        }

        public AccessibleValues(String name, String text, String shortDesc,
                                String longDesc, String toolTip, int mnemonic) {
            this(name, text, shortDesc, longDesc, toolTip, mnemonic,
                    (String)null);
        }

        public AccessibleValues(String name, String text, String shortDesc,
                                String longDesc, String toolTip) {
            // An omitted mnemonic defaults to -1, meaning none.
            this(name, text, shortDesc, longDesc, toolTip, -1);
        }

        public AccessibleValues(String name, String text, String shortDesc,
                                String longDesc, int mnemonic) {
            this(name, text, shortDesc, longDesc, (String)null, mnemonic);
        }

        public AccessibleValues(String name, String text, String shortDesc,
                                String longDesc) {
            this(name, text, shortDesc, longDesc, (String)null, -1);
        }

        public AccessibleValues(String name, String text, String shortDesc) {
            this(name, text, shortDesc, (String)null);
        }

        @Override
        public String toString() {
            return getClass().getName() + '[' + "name=" + name + ",text=" +
                   text + ",short=" + shortDescription + ",long=" +
                   longDescription + ",toolTip=" + toolTip + ",mnemonic=" +
                   mnemonic + ",borderText=" + borderText + ']';
        }


        /**
         * @return the name
         */
        public String getName() {
            return name;
        }

        /**
         * @param name the name to set
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * @return the shortDescription
         */
        public String getShortDescription() {
            return shortDescription;
        }

        /**
         * @param shortDescription the shortDescription to set
         */
        public void setShortDescription(String shortDescription) {
            this.shortDescription = shortDescription;
        }

        /**
         * @return the longDescription
         */
        public String getLongDescription() {
            return longDescription;
        }

        /**
         * @param longDescription the longDescription to set
         */
        public void setLongDescription(String longDescription) {
            this.longDescription = longDescription;
        }

        /**
         * @return the toolTip
         */
        public String getToolTip() {
            return toolTip;
        }

        /**
         * @param toolTip the toolTip to set
         */
        public void setToolTip(String toolTip) {
            this.toolTip = toolTip;
        }

        /**
         * @return the text
         */
        public String getText() {
            return text;
        }

        /**
         * @param text the text to set
         */
        public void setText(String text) {
            this.text = text;
        }

        /**
         * @return the borderText
         */
        public String getBorderText() {
            return borderText;
        }

        /**
         * @param borderText the borderText to set
         */
        public void setBorderText(String borderText) {
            this.borderText = borderText;
        }

        /**
         * @return the mnemonic
         */
        public int getMnemonic() {
            return mnemonic;
        }

        /**
         * @param mnemonic the mnemonic to set
         */
        public void setMnemonic(int mnemonic) {
            this.mnemonic = mnemonic;
        }
    }

    /**
     * Runtime exception the setAccessibleValues code will throw when it
     * encounters an error.
     *
     * @see #setAccessibleValues(javax.accessibility.Accessible, com.dormelio.gui.AccessibilityUtils.AccessibleValues)
     */
    public static class AccessibleException extends RuntimeException
    {
        /**
         * Kept apart from the standard cause: it is not passed to super, so getCause() returns
         * null and printed stack traces do not include it.
         */
        Exception _exception;

        /**
         * Access to any exceptions wrapped in this exception.
         *
         * @return the exception we wrapped, if any.
         */
        public Exception getWrappedException() {
            return _exception;
        }

        public AccessibleException() {
            super();
        }

        public AccessibleException(String message) {
            super(message);
        }

        public AccessibleException(String message, Exception e) {
            super(message);
            _exception = e;
        }

        @Override
        public String toString() {
            // The wrapped exception is always appended, printing "; null" when there is none.
            return getClass().getName() + ": " + getMessage() + "; " + _exception;
        }
    }

    /**
     * Utility method to set accessible values onto an accessible object.
     *
     * @param accessibleObject the accessible object
     * @param values A value to set into the accessible object. Only non-null values are set.
     * If values.shortDescription is the string "=tt", the shortDescription
     * will be set to whatever the toolTip string is. If
     * values.shortDescription is "=ld", then shortDescription will be set to
     * whatever the longDescription is.
     *
     * @throws NullPointerException If values.name is null or if accessibleObject has a null AccessibleContext
     * @see AccessibleValues
     */
    public static void setAccessibleValues(Accessible accessibleObject, AccessibleValues values) {
        // The name is mandatory; without it nothing is changed and an NPE is thrown. Steps run in
        // order and are not undone, so an exception part-way leaves the earlier settings in place.
        if (values.name != null) {
            // Set the name of the component
            if (accessibleObject instanceof Component) {
                ((Component)accessibleObject).setName(values.name);
            }

            // Set its text
            if (values.text != null) {
                // Get the setText method
                Method m = resolveMethod(accessibleObject, "setText", _sType);

                // If we didn't find a valid set method. Something is way wrong. Bail
                if (m == null) {
                    throw new AccessibleException("cannot find method setText(String text) - " + accessibleObject);
                }

                try {
                    // Any public setText(String) method works, not just Swing text components.
                    invokeMethod(accessibleObject, m, new String[]{values.text});
                }
                catch (Exception e) {
                    throw new AccessibleException("cannot invoke method setText(String text) - " + accessibleObject, e);
                }
            }

            // Set its border text
            if (values.borderText != null) {
                // borderText requires a JComponent; any other object fails this cast.
                JComponent component = (JComponent)accessibleObject;

                Border border = component.getBorder();
                Border titledBorder = new TitledBorder(values.borderText);

                // An existing border is kept as the outer part, with the title inside it. Calling
                // this twice nests a second titled border.
                component.setBorder(border != null
                                    ? new CompoundBorder(border, titledBorder)
                                    : titledBorder);
            }

            // Set its tool tip text
            if (values.toolTip != null) {
                // A tooltip of "=ld" (in any case) means use the long description, which may
                // itself be null.
                String text = values.toolTip.equalsIgnoreCase("=ld")
                              ? values.longDescription : values.toolTip;
                // Menu items never get a tooltip. An ImageIcon gets the tooltip as its
                // description, which a non-null short description overwrites below.
                if (accessibleObject instanceof JComponent &&
                    !(accessibleObject instanceof JMenuItem)) {
                    ((JComponent)accessibleObject).setToolTipText(text);
                }
                else if (accessibleObject instanceof ImageIcon) {
                    ((ImageIcon)accessibleObject).setDescription(text);
                }
            }

            // Set its mnemonic
            if (values.mnemonic >= 0) {
                // Get a set method (either setDisplayedMnemonic or setMnemonic)
                Method m = resolveMethod(accessibleObject, "setMnemonic", _iType);
                // setMnemonic (buttons) is tried before setDisplayedMnemonic (labels), so an
                // object that has both gets setMnemonic.
                if (m == null) {
                    m = resolveMethod(accessibleObject, "setDisplayedMnemonic", _iType);
                }

                // If we didn't find a valid set method. Something is way wrong.  Bail
                if (m == null) {
                    throw new AccessibleException("cannot find method set{Displayed}Mnemonic(int key) - " + accessibleObject);
                }

                try {
                    // The int is boxed for reflection and unboxed by invoke to match the int
                    // parameter.
                    invokeMethod(accessibleObject, m, new Integer[]{new Integer(values.mnemonic)});
                }
                catch (Exception e) {
                    throw new AccessibleException("cannot invoke method set{Displayed}Mnemonic(int key) - " + accessibleObject, e);
                }
            }

            // A shortDescription is required
            if (values.shortDescription == null) {
                // This is checked only after text, border, tooltip and mnemonic have already been
                // applied.
                throw new NullPointerException("accessible components require a shortDescription");
            }

            // Handle aliasing of shortDescriptions
            if (values.shortDescription.equalsIgnoreCase("=tt")) {
                // Aliases resolve in this order, so "=tt" with a tooltip of "=ld" ends up as the
                // long description. values itself is modified, so reusing it later sees the
                // resolved text, not the alias.
                values.shortDescription = values.toolTip;
            }

            if (values.shortDescription.equalsIgnoreCase("=ld")) {
                values.shortDescription = values.longDescription;
            }

            // An empty short description is treated as absent and sets nothing.
            if (values.shortDescription.length() == 0) {
                values.shortDescription = null;
            }

            // Assign short description where we can; ImageIcons get it as
            // their description
            if (values.shortDescription != null &&
                accessibleObject instanceof ImageIcon) {
                ((ImageIcon)accessibleObject).setDescription(values.shortDescription);
            }

            // Assign other accessibility info to the accessible context
            AccessibleContext ac = accessibleObject.getAccessibleContext();

            // Checked late, after the component has already been changed.
            if (ac == null) {
                throw new NullPointerException(
                        "AccessibleContext cannot be null on an Accessible object " +
                        formatClassToken(accessibleObject));
            }

            if (values.shortDescription != null) {
                ac.setAccessibleName(values.shortDescription);
            }

            // A long description of "=tt" takes the tooltip instead, which may be null.
            if (values.longDescription != null) {
                ac.setAccessibleDescription(
                        values.longDescription.equalsIgnoreCase("=tt")
                        ? values.toolTip : values.longDescription);
            }
        }
        else {
            throw new NullPointerException("accessible components require a name");
        }
    }

    /**
     * Utility method to set a label-to-component relationship.
     *
     * @param label    the label within the relationship
     * @param target the target to whom labelled
     *
     * @return the label
     *
     * @throws NullPointerException If the target has a null AccessibleContext
     * @see AccessibleRelation
     */
    public static Accessible setLabelRelationship(Accessible label,
                                                  Accessible target) {
        // Only a JLabel gets the relation; any other label is returned unchanged. The target must
        // then be a Component.
        if (label instanceof JLabel) {
            ((JLabel)label).setLabelFor((Component)target);

            // Set the target as labeled by the label
            AccessibleContext targetContext = target.getAccessibleContext();
            if (targetContext == null) {
                throw new NullPointerException(
                        "AccessibleContext cannot be null on an Accessible object " +
                        formatClassToken(target));
            }
            AccessibleRelationSet targetRelations = targetContext.getAccessibleRelationSet();
            // The relation is stored on the target and points back to the label; setLabelFor
            // covers the label side.
            AccessibleRelation labelRelation = new AccessibleRelation(AccessibleRelation.LABELED_BY, label);
            targetRelations.add(labelRelation);
        }
        return label;
    }

    /**
     * Utility method to set a member-to-group relationship.
     *
     * @param group     the group
     * @param member the member
     *
     * @return the group
     *
     * @throws NullPointerException If the member has a null AccessibleContext
     * @see AccessibleRelation
     */
    public static Accessible setMemberRelationship(Accessible group,
                                                   Accessible member) {
        return setMemberRelationship(group, new Accessible[]{member});
    }

    /**
     * Utility method to set member-to-group relationship.
     *
     * @param group     the group
     * @param members an array of the members of the group
     *
     * @return the group
     *
     * @throws NullPointerException If any member of the array has a null AccessibleContext
     * @see AccessibleRelation
     */
    public static Accessible setMemberRelationship(Accessible group,
                                                   Accessible[] members) {
        // A null members array throws from Arrays.asList.
        return setMemberRelationship(group, Arrays.asList(members));
    }

    /**
     * Utility method to set member-to-group relationship.
     *
     * @param group     the group
     * @param members a collection of the members of the group
     *
     * @return the group
     *
     * @throws NullPointerException If any object in the member collection has a null
     * AccessibleContext
     * @see AccessibleRelation
     */
    public static Accessible setMemberRelationship(Accessible group,
                                                   Collection members) {
        // Every element must be Accessible. The first failing element stops the loop after earlier
        // members have already been updated. An empty collection just returns group.
        Iterator iterator = members.iterator();

        while (iterator.hasNext()) {
            Accessible member = (Accessible)iterator.next();
            AccessibleContext ac = member.getAccessibleContext();

            if (ac == null) {
                throw new NullPointerException(
                        "AccessibleContext cannot be null on an Accessible object " +
                        formatClassToken(member));
            }

            AccessibleRelationSet ars = ac.getAccessibleRelationSet();
            // Only members get MEMBER_OF; the group itself is not changed.
            AccessibleRelation ar = new AccessibleRelation(AccessibleRelation.MEMBER_OF, group);

            ars.add(ar);
        }

        return group;
    }

    /**
     * Format a string representing a human-readable identification of an
     * object.
     *
     * @param o the object to format
     *
     * @return A string of the form: &lt;{class class name}&gt;:&lt;{hash code of the object in hex}&gt;-
     * &lt;{name of the object if {@code component}}&gt;
     */
    public static String formatClassToken(Object o) {
        if (o == null) {
            return "null";
        }

        // Non-components show "?"; an unnamed component shows "null".
        String name = (o instanceof Component)
                      ? ((Component)o).getName() : "?";

        // For example javax.swing.JButton:1B6D3586-okButton, with the hash in uppercase hex.
        return o.getClass().getName() + ":" +
               Integer.toHexString(o.hashCode()).toUpperCase() + "-" + name;
    }
}
