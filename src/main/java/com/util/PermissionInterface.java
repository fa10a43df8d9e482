package com.util;

/**
 * Implemented by a screen that asks for runtime permissions through PermissionHelper.
 */
public interface PermissionInterface {

    /**
     * The request code of the permission request, distinct from the screen's other request codes.
     */
    int getPermissionsRequestCode();

    /**
     * Every permission the screen needs.
     */
    String[] getPermissions();

    /**
     * All of getPermissions() are granted.
     */
    void requestPermissionsSuccess();

    /**
     * The user refused at least one of getPermissions().
     */
    void requestPermissionsFail();
}
