/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.allator;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "com.allator.permission.C2D_MESSAGE";
    }
}
