package com.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions a screen names through its PermissionInterface and reports the
 * outcome to it. The screen passes its onRequestPermissionsResult on to requestPermissionsResult.
 */
public class PermissionHelper {
    private Activity m_activity;
    private PermissionInterface m_permissionInterface;

    public PermissionHelper(Activity activity, PermissionInterface permissionInterface) {
        m_activity = activity;
        m_permissionInterface = permissionInterface;
    }

    /**
     * Asks the user for those of getPermissions() not granted yet. When all are granted already,
     * requestPermissionsSuccess runs at once; otherwise the answer comes through
     * requestPermissionsResult.
     */
    public void requestPermissions() {
        List<String> listDenied = new ArrayList<String>();
        for (String strPermission : m_permissionInterface.getPermissions()) {
            if (ContextCompat.checkSelfPermission(m_activity, strPermission) != PackageManager.PERMISSION_GRANTED) {
                listDenied.add(strPermission);
            }
        }
        if (listDenied.isEmpty()) {
            m_permissionInterface.requestPermissionsSuccess();
        } else {
            ActivityCompat.requestPermissions(m_activity, listDenied.toArray(new String[0]),
                    m_permissionInterface.getPermissionsRequestCode());
        }
    }

    /**
     * Handles the answer to requestPermissions: requestPermissionsSuccess if every permission
     * asked for was granted, else requestPermissionsFail. Returns false, having done nothing, for
     * another request code.
     */
    public boolean requestPermissionsResult(int s32RequestCode, String[] arrayPermissions, int[] arrayGrantResults) {
        if (s32RequestCode != m_permissionInterface.getPermissionsRequestCode()) {
            return false;
        }
        boolean bIsAllGranted = arrayGrantResults.length > 0;
        for (int s32Result : arrayGrantResults) {
            if (s32Result != PackageManager.PERMISSION_GRANTED) {
                bIsAllGranted = false;
            }
        }
        if (bIsAllGranted) {
            m_permissionInterface.requestPermissionsSuccess();
        } else {
            m_permissionInterface.requestPermissionsFail();
        }
        return true;
    }
}
