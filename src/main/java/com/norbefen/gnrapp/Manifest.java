package com.norbefen.gnrapp;

/**
 * Holds the package-prefixed C2D_MESSAGE permission name.
 */
public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.norbefen.gnrapp.permission.C2D_MESSAGE";
    }
}
