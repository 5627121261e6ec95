/*
 * Holds the custom permission name strings that the app declares, grouped under Permissions.
 */
package com.galralix.jkly;

public final class Manifest {
    public static final class Permissions {
        public static final String INCOMING_CALL = "com.galralix.jkly.permission.INCOMING_CALL";
        public static final String RECEIVE_MSG = "com.galralix.jkly.permission.RECEIVE_MSG";
    }
}
