/*
 * Declares the util tuning parameters for object pooling, all built in the static initializer. The
 * pool-size default comes from defaultSizes, picked by the current pool mode and currentRole, so
 * ObjectPoolMode must be built first.
 */
package com.dormelio.util;

/**
 * Client tuning parameters for the util subsystem.
 *
 */
public class UtilTuning {
    public static final int OBJECT_POOL_MODE_OFF = 0;
    public static final int OBJECT_POOL_MODE_SINGLE = 1;
    public static final int OBJECT_POOL_MODE_PER_CLASS = 2;

    /**
     * Rows follow the order of the mode constants and the modes array, and columns are indexed by
     * currentRole; for example, perClass with column 3 gives 32768.
     */
    private static final int[][] defaultSizes = {
	{ 0, 0, 0, 0 },
	{ 131000, 65536, 131000, 512 * 1024 },
	{ 8192, 2048, 8192, 32768 },
    };

    public static TuningParam ObjectPoolMode;
    public static TuningParam ObjectPoolSize;
    public static TuningParam ObjectPoolScavengeInterval;

    /**
     * Private constructor so the class will not be instantiated.
     */
    private UtilTuning() {
    }


    static {
        String[] modes = new String[] { "off", "single", "perClass" };

	ObjectPoolMode = new TuningParam.EnumTuningParam("util.ObjectPoolMode",
							"perClass", modes);
	ObjectPoolSize = new TuningParam.IntTuningParam("util.ObjectPoolSize",
					    32768, 2,
					    268435455 /* 2^28 - 1 */) {
		@Override
		protected int getIntDefault() {
		    // The default is looked up on each call, so it follows the current mode value.
		    return defaultSizes
			[UtilTuning.ObjectPoolMode.getIntValue()][currentRole];
		}
	    };
	// The interval is in milliseconds: one minute by default, allowed from 15 seconds to one hour.
	ObjectPoolScavengeInterval =
	    new TuningParam.IntTuningParam("util.ObjectPoolScavengeInterval",
					    60 * 1000, 15 * 1000, 60 * 60 * 1000);
    }
}
