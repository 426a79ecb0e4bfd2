/*
 * Holds the app's custom permission name strings as constants in a nested permission class.
 */
package com.solletia.tapzinp;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.solletia.tapzinp.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.solletia.tapzinp.permission.MAPS_RECEIVE";
    }
}
