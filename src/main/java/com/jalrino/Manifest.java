/*
 * Holds the app's two custom permission names as string constants under permission.
 */
package com.jalrino;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.jalrino.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.jalrino.permission.JPUSH_MESSAGE";
    }
}
