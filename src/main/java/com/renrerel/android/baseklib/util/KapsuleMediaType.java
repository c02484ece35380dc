package com.renrerel.android.baseklib.util;

/**
 * Types of media a kapsule timeline shows; compared, ignoring case, with the media names of the server.
 */
public enum KapsuleMediaType {
    /**
     * Matched by constant name, so renaming a constant stops it matching the server media.
     */
    SLIDE,
    SCRATCHPAD
}
