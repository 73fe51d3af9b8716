package com.elvovel.voidspace.util;

/**
 * Holds the decoding of strings the code keeps encoded. This build ships no decoder: every call
 * fails, so whatever relies on a hidden string (the licensing service's name) cannot be reached
 * and reports the failure through its own error path.
 */
public final class Base64 {

    private Base64() {
    }

    public static byte[] decode(String encoded) {
        throw new UnsupportedOperationException("Decoding hidden strings is not available in this build");
    }
}
