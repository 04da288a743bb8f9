package com.prinofen.factorycast.comm.xbf;

/**
 * A simple class controlling debugging print.
 */
public final class _CC_ {
    /**
     * Code guarded by this flag runs only when it is set to true.
     */
    public static final boolean DEBUG = false;
}
