package com.prilador.sdk.download;

/** A download's place in the queue: HIGH ones (resumed downloads) start before NORMAL ones. */
public enum Priority {
    /**
     * Declared in ascending order, so HIGH has the larger ordinal.
     */
    NORMAL, HIGH
}
