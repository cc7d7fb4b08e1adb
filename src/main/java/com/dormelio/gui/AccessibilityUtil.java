/*
 * Offers the static AccessibilityUtils operations as instance methods that mostly just forward
 * their arguments. The single-object name and description setters wrap their argument in a
 * one-element array and call the array overloads, which then forward. Member relationships for an
 * array or collection are built here by adding a MEMBER_OF relation to each member.
 * formatClassToken builds the class, hash and name text used in the null-context error.
 */
package com.dormelio.gui;

import java.awt.Component;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRelation;
import javax.accessibility.AccessibleRelationSet;
import javax.swing.JComponent;

public class AccessibilityUtil
{
    ///////////////////////////////////////////////////////////////////////////////////
    //
    // Forwarders to AccessibilityUtils
    //
    ///////////////////////////////////////////////////////////////////////////////////

    /**
     * @see com.dormelio.gui.AccessibilityUtils#setComponentHelperInfo(javax.swing.JComponent, java.lang.String)
     */
    public void setComponentHelperInfo(JComponent item, String text)
    {
        com.dormelio.gui.AccessibilityUtils.setComponentHelperInfo(item, text);
    }

    /**
     * @see com.dormelio.gui.AccessibilityUtils#copyAccessibleInfo(javax.accessibility.Accessible, javax.accessibility.Accessible[])
     */
    public void copyAccessibleInfo(Accessible src, Accessible[] dest)
    {
        com.dormelio.gui.AccessibilityUtils.copyAccessibleInfo(src, dest);
    }

    /**
     * @see com.dormelio.gui.AccessibilityUtils#copyAccessibleInfo(javax.accessibility.Accessible, javax.accessibility.Accessible)
     */
    public void copyAccessibleInfo(Accessible src, Accessible dest)
    {
        com.dormelio.gui.AccessibilityUtils.copyAccessibleInfo(src, dest);
    }

    /**
     * @see com.dormelio.gui.AccessibilityUtils#initComponent(javax.swing.JComponent)
     */
    public void initComponent(JComponent item)
    {
        com.dormelio.gui.AccessibilityUtils.initComponent(item);
    }

    /**
     * @see com.dormelio.gui.AccessibilityUtils#getComponentInfo(javax.swing.JComponent)
     */
    public String getComponentInfo(JComponent item)
    {
        return com.dormelio.gui.AccessibilityUtils.getComponentInfo(item);
    }

    /**
     * @see com.dormelio.gui.AccessibilityUtils#setAccessibleInfo(java.lang.Object, java.lang.String, java.lang.String)
     */
    public void setAccessibleInfo(Object accessibleObj, String accessibleName, String accessibleDescription)
    {
        com.dormelio.gui.AccessibilityUtils.setAccessibleInfo(accessibleObj,
                accessibleName, accessibleDescription);
    }

    /**
     * @see #setAccessibleName(Object[], java.lang.String)
     */
    public void setAccessibleName(Object accessibleObj, String accessibleName)
    {
        // Wraps the single object in a one-element array and calls the array overload below, which
        // forwards it.
        setAccessibleName(new Object[]{accessibleObj}, accessibleName);
    }

    /**
     * @see #setAccessibleDescription(Object[], java.lang.String) 
     */
    public void setAccessibleDescription(Object accessibleObj, String accessibleDescription)
    {
        setAccessibleDescription(new Object[]{accessibleObj}, accessibleDescription);
    }

    /**
     * @see com.dormelio.gui.AccessibilityUtils#setAccessibleInfo(java.lang.Object[], java.lang.String, java.lang.String)
     */
    public void setAccessibleInfo(Object[] accessibleObj, String accessibleName, String accessibleDescription)
    {
        com.dormelio.gui.AccessibilityUtils.setAccessibleInfo(accessibleObj,
                accessibleName, accessibleDescription);
    }

    /**
     * @see com.dormelio.gui.AccessibilityUtils#setAccessibleName(java.lang.Object[], java.lang.String)
     */
    public void setAccessibleName(Object[] accessibleObj, String accessibleName)
    {
        com.dormelio.gui.AccessibilityUtils.setAccessibleName(accessibleObj,
                accessibleName);
    }

    /**
     * @see com.dormelio.gui.AccessibilityUtils#setAccessibleDescription(java.lang.Object[], java.lang.String)
     */
    public void setAccessibleDescription(Object[] accessibleObj, String accessibleDescription)
    {
        com.dormelio.gui.AccessibilityUtils.setAccessibleDescription(accessibleObj,
                accessibleDescription);
    }

    /**
     * @see com.dormelio.gui.AccessibilityUtils#resolveMethod(java.lang.Class, java.lang.String, java.lang.Class[])
     */
    public Method resolveMethod(Class c, String name, Class[] argSigs)
    {
        // The overload is chosen by the declared argument type, so a Class held in an Object
        // variable goes to the Object overload instead.
        return com.dormelio.gui.AccessibilityUtils.resolveMethod(c, name,
                argSigs);
    }

    /**
     * @see com.dormelio.gui.AccessibilityUtils#resolveMethod(java.lang.Class, java.lang.String)
     */
    public Method resolveMethod(Class c, String name)
    {
        return com.dormelio.gui.AccessibilityUtils.resolveMethod(c, name);
    }

    /**
     * @see com.dormelio.gui.AccessibilityUtils#resolveMethod(java.lang.Object, java.lang.String, java.lang.Class[])
     */
    public Method resolveMethod(Object o, String name, Class[] argSigs)
    {
        return com.dormelio.gui.AccessibilityUtils.resolveMethod(o, name, argSigs);
    }

    /**
     * @see com.dormelio.gui.AccessibilityUtils#resolveMethod(java.lang.Object, java.lang.String)
     */
    public Method resolveMethod(Object o, String name)
    {
        return com.dormelio.gui.AccessibilityUtils.resolveMethod(o, name);
    }

    /**
     * @see com.dormelio.gui.AccessibilityUtils#invokeMethod(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
     */
    public Object invokeMethod(Object o, Method method, Object[] args) throws Exception
    {
        // Any exception from the delegate reaches the caller unchanged.
        return com.dormelio.gui.AccessibilityUtils.invokeMethod(o, method, args);
    }

    /**
     * @see com.dormelio.gui.AccessibilityUtils#invokeMethod(java.lang.Object, java.lang.reflect.Method)
     */
    public Object invokeMethod(Object o, Method method) throws Exception
    {
        return com.dormelio.gui.AccessibilityUtils.invokeMethod(o, method);
    }

    /**
     * @see AccessibilityUtils#setAccessibleValues(javax.accessibility.Accessible, com.dormelio.gui.AccessibilityUtils.AccessibleValues)
     */
    public void setAccessibleValues(Accessible accessibleObject, AccessibilityUtils.AccessibleValues values)
    {
        com.dormelio.gui.AccessibilityUtils.setAccessibleValues(accessibleObject, values);
    }

    /**
     * @see AccessibilityUtils#setLabelRelationship(javax.accessibility.Accessible, javax.accessibility.Accessible)
     */
    public Accessible setLabelRelationship(Accessible label, Accessible target)
    {
        return com.dormelio.gui.AccessibilityUtils.setLabelRelationship(label,
                target);
    }

    /**
     * @see AccessibilityUtils#setMemberRelationship(javax.accessibility.Accessible, javax.accessibility.Accessible[])
     */
    public Accessible setMemberRelationship(Accessible group, Accessible member)
    {
        // A single member goes straight to the static AccessibilityUtils version, not to the
        // collection loop in this class.
        return com.dormelio.gui.AccessibilityUtils.setMemberRelationship(group, new Accessible[]{member});
    }

    public Accessible setMemberRelationship(Accessible group, Accessible[] members)
    {
        // Arrays.asList views the array as a list, so an array takes the same loop as a
        // collection.
        return setMemberRelationship(group, Arrays.asList(members));
    }

    /**
     * Adds a MEMBER_OF relation to the group on every member.
     */
    public Accessible setMemberRelationship(Accessible group, Collection members)
    {
        // An empty collection adds nothing, and group is still returned. Any element that is not
        // Accessible throws ClassCastException.
        for (Iterator i = members.iterator(); i.hasNext();) {
            Accessible a = (Accessible) i.next();

            AccessibleContext ac = a.getAccessibleContext();
            if (ac == null) {
                // Fails fast with a readable token for the offending member instead of failing
                // later on a null relation set.
                throw new NullPointerException("AccessibleContext cannot be null on an Accessible object " + formatClassToken(a));
            }

            AccessibleRelationSet ars = ac.getAccessibleRelationSet();
            // Only the member side gets a relation, MEMBER_OF pointing at group. The group's own
            // relation set is left untouched.
            AccessibleRelation ar = new AccessibleRelation(AccessibleRelation.MEMBER_OF, group);
            ars.add(ar);
        }

        // Returns the same group object that was passed in.
        return group;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    //
    // Helper methods
    //
    ///////////////////////////////////////////////////////////////////////////////////

    public String formatClassToken(Object o)
    {
        if (o == null) {
            return "null";
        } else {
            // Non-Component objects get "?" as their name part.
            String name = o instanceof Component ? ((Component) o).getName() : "?";
            // Example: an object of class javax.swing.JButton named "ok" with hash code 0x1a2b
            // yields "javax.swing.JButton:1A2B-ok". A null object yields just "null".
            return  o.getClass().getName() + ":"
                  + Integer.toHexString(o.hashCode()).toUpperCase()
                  + "-" + name;
        }
    }
}
