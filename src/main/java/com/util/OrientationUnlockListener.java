package com.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

/**
 * A full-screen button locks the screen to landscape or portrait. The lock lasts until the device
 * is held the way the screen shows; then the sensor turns the screen again.
 */
public class OrientationUnlockListener extends OrientationEventListener {
    private final Activity m_activity;

    public OrientationUnlockListener(Activity activity) {
        super(activity);
        m_activity = activity;
    }

    @Override
    public void onOrientationChanged(int s32Degree) {
        if (s32Degree == ORIENTATION_UNKNOWN) {
            return;
        }

        boolean bIsSideways = Math.abs(s32Degree - 90) <= 45 || Math.abs(s32Degree - 270) <= 45;
        boolean bIsLandScape = m_activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (bIsSideways == bIsLandScape && m_activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            m_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }
}
