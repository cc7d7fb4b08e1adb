package com.dormelio.util;

/**
 * Shared Short objects for all short values, so code that keys maps and
 * sets by Short does not make a new object for every lookup.
 */
public final class ShortList {
    private static final Short[] values = new Short[65536];

    private ShortList() {
    }

    /**
     * @param value a value in the range of a short
     * @return the shared Short for the value
     * @throws IllegalArgumentException if the value does not fit in a short
     */
    public static Short get(int value) {
        if (value < Short.MIN_VALUE || value > Short.MAX_VALUE) {
            throw new IllegalArgumentException("Not a short value: " + value);
        }
        int ix = value - Short.MIN_VALUE;
        Short result = values[ix];
        if (result == null) {
            result = new Short((short) value);
            values[ix] = result;
        }
        return result;
    }
}
