/*
 * Holds three permission name strings, C2D_MESSAGE, RECEIVE_ADM_MESSAGE and UA_DATA, each
 * beginning with BuildConfig's APPLICATION_ID value.
 */
package com.bralevo.unified;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.bralevo.ngm.nativeclient.hotspin88.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.bralevo.ngm.nativeclient.hotspin88.permission.RECEIVE_ADM_MESSAGE";
        public static final String UA_DATA = "com.bralevo.ngm.nativeclient.hotspin88.permission.UA_DATA";
    }
}
