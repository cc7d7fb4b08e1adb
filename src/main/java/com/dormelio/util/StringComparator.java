package com.dormelio.util;

import java.util.Comparator;

/**
 * Orders objects by their text (toString) alphabetically, ignoring case;
 * texts that differ only in case are ordered by case, so distinct texts stay
 * distinct keys. Null comes first.
 */
public class StringComparator implements Comparator {
    public int compare(Object o1, Object o2) {
        if (o1 == null || o2 == null) {
            return (o1 == null ? 0 : 1) - (o2 == null ? 0 : 1);
        }
        String s1 = o1.toString();
        String s2 = o2.toString();
        int result = s1.compareToIgnoreCase(s2);
        return (result != 0) ? result : s1.compareTo(s2);
    }
}
