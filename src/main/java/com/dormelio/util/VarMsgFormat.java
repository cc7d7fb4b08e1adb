package com.dormelio.util;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Support for formatting messages with variables. Basically, the
 * variable name replaces the index number that indicates where an
 * argument goes in the pattern passed to
 * {@link java.text.MessageFormat#format(java.lang.String, java.lang.Object[]) }.
 * Support for naming the variable is then added on top by naming with
 * a word as part of the variable reference.
 * <p>
 * For example, <code>{someName,number,currency}</code> or
 * <code>Hello to {name}</code> where 'name' and 'someName' are user
 * provided values that have corresponding keys in the dictionary.
 *
 *
 */
public class VarMsgFormat {

    /**
     * Constructor is private so that none can be built.
     */
    private VarMsgFormat() {
    }

    /**
     * Perform variable substitution for all the entries in the parameter
     * <code>vars</code>.
     *
     * @param pattern  String pattern for message which may include
     *                 variable references
     * @param vars  Mapping of variable names to values
     *
     * @return expanded string with variables replaced by their corresponding
     *         values.
     */
    public static String format(String pattern, Map vars) {
        // With no variables the pattern is returned as is and is never passed through
        // MessageFormat, so its quotes and braces are left as written.
        if (vars == null || vars.size() == 0)
            return pattern;

        Object[] args = new Object[vars.size()];
        Map names = new HashMap();

        // Each key gets the array slot of its value. For example, {name=Bob} gives args[0]="Bob"
        // and names {name=0}. Map order decides the numbers, but they only need to agree within
        // this call.
        int idx = 0;
        for (Iterator iter = vars.keySet().iterator(); iter.hasNext(); ) {
            String key = (String)iter.next();
            args[idx] = vars.get(key);
            names.put(key, new Integer(idx++));
        }

        // Each reference is substituted once, in its own piece starting at its '{', so an
        // index written in by a substitution is never read again as a variable name.
        StringBuffer buf = new StringBuffer();
        int start = 0;
        while (start < pattern.length()) {
            int next = pattern.indexOf('{', start + 1);
            if (next < 0)
                next = pattern.length();
            StringBuffer part = new StringBuffer(pattern.substring(start, next));
            substituteVariable(part, names);
            buf.append(part);
            start = next;
        }

        return MessageFormat.format(buf.toString(), args);
    }

    /**
     * Scan the names passed in <code>names</code> looking for variable
     * references that need substitution.
     *
     * @param buf  buffer of current pattern contents
     * @param names  Map of variable names and corresponding indexes for
     *               argument references
     *
     * @return true if a variable is substituted. False if no variables
     *         remain to be substituted
     */
    private static boolean substituteVariable(StringBuffer buf, Map names) {
        for (Iterator iter = names.keySet().iterator(); iter.hasNext(); ) {
            String name = (String)iter.next();
            int idx = ((Integer)names.get(name)).intValue();

            // "{name," matches references with a format type such as {amount,number}, and "{name}"
            // matches the plain form.
            if (replace(buf, "{" + name + ",", idx)) {
                return true;
            }

            if (replace(buf, "{" + name + "}", idx)) {
                return true;
            }

        }
        return false;
    }

    /**
     * Perform variable substitution in the buffer passed in
     * <code>buf</code> for a replacement specified by <code>pattern
     * </code> with the value of <code>idx</code>.
     *
     * @param buf  buffer of current contents of the pattern with some
     *             substitutions
     * @param pattern  the pattern to be replaced
     * @param idx  index of the variable
     *
     * @return true if a substitution was actually made. false if no
     *         substitutions were performed.
     */
    private static boolean replace(StringBuffer buf, String pattern, int idx) {
        String search = buf.toString();
        int where = search.indexOf(pattern);
        if (where >= 0) {
            buf.setLength(0);
            // Keeps the opening brace and the trailing ',' or '}' and swaps only the name. For
            // example, "Hello {name}" with index 0 becomes "Hello {0}".
            buf.append(search.substring(0, where + 1));
            buf.append(idx);
            buf.append(search.substring(where + pattern.length() - 1));
            return true;
        }
        return false;
    }

}
