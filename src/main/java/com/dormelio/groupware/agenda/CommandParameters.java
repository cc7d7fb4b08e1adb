package com.dormelio.groupware.agenda;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

/**
 * The command parameters of an agenda file or action, kept as text in the
 * order they were first set, with the typed readings that
 * {@link AgendaExecutable} offers.
 */
final class CommandParameters implements Serializable
{
    private LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

    String[] getNames()
    {
        return values.keySet().toArray(new String[0]);
    }

    String get(String name)
    {
        return values.get(name);
    }

    /**
     * Stores or, for a null value, removes a parameter.
     *
     * @return true if the stored value changed
     */
    boolean set(String name, String value)
    {
        String old = values.get(name);
        if (value == null) {
            if (!values.containsKey(name)) {
                return false;
            }
            values.remove(name);
            return true;
        }
        if (value.equals(old)) {
            return false;
        }
        values.put(name, value);
        return true;
    }

    Boolean getBoolean(String name)
    {
        String v = values.get(name);
        if (v == null || v.length() == 0) {
            return null;
        }
        return Boolean.valueOf(v.trim());
    }

    Integer getInteger(String name)
    {
        String v = values.get(name);
        if (v == null) {
            return null;
        }
        try {
            return Integer.valueOf(v.trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    Rectangle getRectangle(String name)
    {
        String v = values.get(name);
        if (v == null) {
            return null;
        }
        StringTokenizer st = new StringTokenizer(v, ",");
        if (st.countTokens() != 4) {
            return null;
        }
        try {
            int x = Integer.parseInt(st.nextToken().trim());
            int y = Integer.parseInt(st.nextToken().trim());
            int width = Integer.parseInt(st.nextToken().trim());
            int height = Integer.parseInt(st.nextToken().trim());
            return new Rectangle(x, y, width, height);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Returns a copy holding the same parameters.
     */
    CommandParameters copy()
    {
        CommandParameters cp = new CommandParameters();
        cp.values.putAll(values);
        return cp;
    }
}
