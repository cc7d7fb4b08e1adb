package com.dormelio.util;

/**
 * A tuning parameter: a named value with a default that a system property
 * of the same name (e.g. <code>-Dutil.ObjectPoolSize=4096</code>) overrides.
 */
public abstract class TuningParam {
    /**
     * The role this program plays, choosing among role-dependent defaults
     * (0, the default, is the desktop client).
     */
    protected static int currentRole = 0;

    private final String name;

    protected TuningParam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the value set by the system property of this parameter's name, or null.
     */
    protected String getOverride() {
        try {
            String value = System.getProperty(name);
            return (value == null) ? null : value.trim();
        } catch (SecurityException ex) {
            return null;
        }
    }

    /**
     * @return the parameter's value as an integer.
     */
    public abstract int getIntValue();

    public String toString() {
        return name + "=" + getIntValue();
    }

    /**
     * An integer parameter kept within a range; an override outside the range
     * is clamped to it, one that is not a number is ignored.
     */
    public static class IntTuningParam extends TuningParam {
        private final int dflt;
        private final int min;
        private final int max;

        public IntTuningParam(String name, int dflt, int min, int max) {
            super(name);
            this.dflt = dflt;
            this.min = min;
            this.max = max;
        }

        /**
         * @return the value used when no override is set.
         */
        protected int getIntDefault() {
            return dflt;
        }

        public int getIntValue() {
            String value = getOverride();
            if (value != null) {
                try {
                    return Math.max(min, Math.min(max, Integer.parseInt(value)));
                } catch (NumberFormatException ex) {
                    com.dormelio.util.log.LogSupport.error(this, "getIntValue", "Ignoring " + getName() + "=" + value);
                }
            }
            return getIntDefault();
        }
    }

    /**
     * A parameter that takes one of a list of names; its integer value is the
     * index of the name. An override that is not one of the names is ignored.
     */
    public static class EnumTuningParam extends TuningParam {
        private final String dflt;
        private final String[] values;

        public EnumTuningParam(String name, String dflt, String[] values) {
            super(name);
            this.dflt = dflt;
            this.values = values;
        }

        public String getStringValue() {
            String value = getOverride();
            if (value != null) {
                for (int i = 0; i < values.length; i++) {
                    if (values[i].equalsIgnoreCase(value)) {
                        return values[i];
                    }
                }
                com.dormelio.util.log.LogSupport.error(this, "getStringValue", "Ignoring " + getName() + "=" + value);
            }
            return dflt;
        }

        public int getIntValue() {
            String value = getStringValue();
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(value)) {
                    return i;
                }
            }
            return 0;
        }
    }
}
