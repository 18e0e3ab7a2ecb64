/*
 * Holds one permission name constant, MAPS_RECEIVE, nested under permission.
 */
package com.galvora.imainstallation;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.example.permission.MAPS_RECEIVE";
    }
}
