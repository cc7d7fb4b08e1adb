package com.dormelio.utility;

import com.dormelio.compatibility.Compatibility;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * This class provides convenience functions for retrieving localized
 * resources based on where in a class hierarchy they're referenced,
 * providing localized strings, strings formatted with MessageFormat,
 * integers and Icons.
 * <p>
 * Instantiation of I18n causes a search to be made for resource
 * bundles in the packages along the class inheritance chain of the
 * object (or class) provided to I18n.
 */
public class I18n {
    /**
     * A map of ResourceBundles by package name, built up on an as-needed
     * basis. A null value means no bundle is available for the package.
     */
    private static HashMap rsrcMap = new HashMap();

    /**
     * A map of ResourceBundle lists by class name.
     */
    private static HashMap listMap = new HashMap();

    /**
     * A list of resources available to this instance, ordered by
     * decreasing specificity (in other words, subclass first).
     */
    private LinkedList resources = new LinkedList();

    /**
     * The name of the class this instance is for in short form.
     */
    private String className = null;

    /**
     * The full name of the class for which this instance is I18n.
     */
    private String fullName = null;


    /**
     * Constructor that gathers the resource bundles for an object's class.
     *
     * @param obj  The Object to retrieve localized resources for, or
     *             class object representing the class.
     */
    public I18n(Object obj) {
        Class          cls;

        if (obj instanceof Class) {
            cls = (Class )obj;  // passed an already determined class
        } else {
            cls = obj.getClass();
        }
        fullName = cls.getName();
        int idx = fullName.lastIndexOf('.');
        if (idx < 0) {
            className = fullName;
        } else {
            className = fullName.substring(idx + 1);
        }
        resources = getResourceList(cls);   // list of bundles for class and its supers
    }

    /**
     * Get a String from the resources appropriate for this object.
     * The bundles are tried in order, and an exception is thrown only
     * if none of them has the key.
     *
     * @param keyP  The name of the resource.
     *
     * @return  String object containing the appropriate resource
     *          association.
     */
    public String getString(String keyP) {
        Iterator                   i = resources.iterator();

        while (i.hasNext())
        try {
            ResourceBundle     rsrc = (ResourceBundle )i.next();

            return rsrc.getString(keyP);
        }
        catch (MissingResourceException ex) {
                /* do nothing - try the next set of resources in list */
        }

        throw new MissingResourceException("Can't find resource for " +
                "class " + fullName + ", key " + keyP, fullName, keyP);
    }

    /**
     * Get a localized string which formats one argument according to MessageFormat.
     *
     * @param key0  The resource lookup key for the format string
     * @param arg0  object to supply as arg0 in the formatted result.
     * @return localized string formatted to MessageFormat definition.
     *
     * @see MessageFormat
     */
    public String getString(String key0, Object arg0) {
        Object    params[] = { arg0 };

        return getFormattedString(key0, params);
    }

    /**
     * Get a localized string which formats two arguments according to MessageFormat.
     *
     * @param key0  The resource lookup key for the format string
     * @param arg0  object to supply as arg0 in the formatted result.
     * @param arg1  object to supply as arg1 in the formatted result.
     * @return localized string formatted to MessageFormat definition.
     *
     * @see MessageFormat
     */
    public String getString(String key0, Object arg0, Object arg1) {
        Object    params[] = { arg0, arg1 };

        return getFormattedString(key0, params);
    }

    /**
     * Get a localized string which formats three arguments according to MessageFormat.
     *
     * @param key0  The resource lookup key for the format string
     * @param arg0  object to supply as arg0 in the formatted result.
     * @param arg1  object to supply as arg1 in the formatted result.
     * @param arg2  object to supply as arg2 in the formatted result.
     * @return localized string formatted to MessageFormat definition.
     *
     * @see MessageFormat
     */
    public String getString(String key0, Object arg0, Object arg1, Object arg2) {
        Object    params[] = { arg0, arg1, arg2 };

        return getFormattedString(key0, params);
    }

    /**
     * Get a localized string which formats four arguments according to MessageFormat.
     *
     * @param key0  The resource lookup key for the format string
     * @param arg0  object to supply as arg0 in the formatted result.
     * @param arg1  object to supply as arg1 in the formatted result.
     * @param arg2  object to supply as arg2 in the formatted result.
     * @param arg3  object to supply as arg3 in the formatted result.
     * @return localized string formatted to MessageFormat definition.
     *
     * @see MessageFormat
     */
    public String getString(String key0, Object arg0, Object arg1, Object arg2, Object arg3) {
        Object    params[] = { arg0, arg1, arg2, arg3 };

        return getFormattedString(key0, params);
    }

    /**
     * Get a localized string which formats five arguments according to MessageFormat.
     *
     * @param key0  The resource lookup key for the format string
     * @param arg0  object to supply as arg0 in the formatted result.
     * @param arg1  object to supply as arg1 in the formatted result.
     * @param arg2  object to supply as arg2 in the formatted result.
     * @param arg3  object to supply as arg3 in the formatted result.
     * @param arg4  object to supply as arg4 in the formatted result.
     * @return localized string formatted to MessageFormat definition.
     *
     * @see MessageFormat
     */
    public String getString(String key0, Object arg0, Object arg1, Object arg2, Object arg3, Object arg4) {
        Object    params[] = { arg0, arg1, arg2, arg3, arg4 };

        return getFormattedString(key0, params);
    }

    /**
     * Get a localized string which formats its arguments according to MessageFormat.
     *
     * @param key0  The resource lookup key for the format string
     * @param args  objects to supply as arguments in the formatted result.
     * @return localized string formatted to MessageFormat definition.
     *
     * @see MessageFormat
     */
    public String getFormattedString(String key0, Object args[]) {
        return MessageFormat.format(getString(key0), args);
    }

    /**
     * Get an ImageIcon whose resource path is looked up under the given key.
     * The path is resolved relative to this class.
     *
     * @param keyP  The name of the resource holding the icon path.
     *
     * @return  ImageIcon object for the resource path.
     */
    public ImageIcon getIcon(String keyP) {
        String      path = getString(keyP);
        Class       cls = getClass();

        return new ImageIcon(cls.getResource(path));
    }

    /**
     * Retrieves an integer, which can be a hex or decimal value,
     * from the properties file.
     *
     * @param key  The key for which resource value is to be returned.
     *
     * @return int Conversion of the value associated with specified key.
     */
    public int getInt(String key) {
        String     value;

        value = getString(key);
        if (value.startsWith("0x") || value.startsWith("0X")) {
            return Integer.parseInt(value.substring(2), 16);
        } else if (value.startsWith("#")) {
            return Integer.parseInt(value.substring(1), 16);
        } else {
            return Integer.parseInt(value);
        }
    }

    /**
     * Return an ordered list of the resource bundles for the packages of a
     * class and its superclasses, caching the result.
     *
     * @param cls  Given (exact) class to begin search. The search will include
     *             the packages of its superclasses.
     * @return a LinkedList containing resources available for the given class
     *         in order from its own package to its ancestors' packages.
     */
    private LinkedList getResourceList(Class cls) {
        Class          scan = cls;
        String         cName = scan.getName();

        if (listMap.containsKey(cName)) {
            return (LinkedList )listMap.get(cName);
        }
        LinkedList     rsrcList = new LinkedList();
        LinkedList     pkgList = new LinkedList();
        for (String sName = cName; !sName.startsWith("java"); sName = scan.getName()) {
            String lName;
            int lastDot = sName.lastIndexOf('.');
            if (lastDot < 0) {
                lName = "";
            } else {
                lName = sName.substring(0, lastDot);
            }
            if (!pkgList.contains(lName)) {
                pkgList.addLast(lName);
            }
            scan = scan.getSuperclass();
        }
        Iterator i = pkgList.iterator();
        while (i.hasNext()) {
            String s = (String )i.next();
            ResourceBundle b = getRsrcFor(s, cls);
            if (b != null) {
                rsrcList.addLast(b);
            }
        }
        listMap.put(cName, rsrcList);
        if (rsrcList.isEmpty()) {
            System.err.println("No resources available for " + cls.getName());
        }
        return rsrcList;
    }

    /**
     * Return the bundle for a package, given the class initiating the search.
     *
     * @param pkgP package for which we want to retrieve resources
     * @param cls  initiating class
     */
    private static ResourceBundle getRsrcFor(String pkgP, Class cls) {
        if (rsrcMap.containsKey(pkgP)) {
            return (ResourceBundle )rsrcMap.get(pkgP);
        }
        ResourceBundle     rsrc = Compatibility.getResourceFor(pkgP, cls);
        rsrcMap.put(pkgP, rsrc); // null in map means no bundles are available
        return rsrc;
    }
}
