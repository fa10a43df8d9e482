package com.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.MaApplication;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The id this phone identifies itself with to the server (IdentityId, push registration). It is
 * made from the system's ANDROID_ID, so every process of the app gets the same value and it
 * lasts as long as that id; a phone without one gets a random id that is kept in its own
 * preferences file.
 */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";

    private static String m_strDeviceUuid;

    public static synchronized String getDeviceUuid() {
        if (m_strDeviceUuid == null) {
            Context context = MaApplication.getContext();
            String strAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(strAndroidId)) {
                m_strDeviceUuid = UUID.nameUUIDFromBytes(strAndroidId.getBytes(StandardCharsets.UTF_8)).toString();
            } else {
                SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                m_strDeviceUuid = preferences.getString(PREFS_DEVICE_ID, null);
                if (m_strDeviceUuid == null) {
                    m_strDeviceUuid = UUID.randomUUID().toString();
                    preferences.edit().putString(PREFS_DEVICE_ID, m_strDeviceUuid).commit();
                }
            }
        }
        return m_strDeviceUuid;
    }
}
