// Stand-in for the FCM instance ID (the FCM service can't be reached here): getToken() gives this
// installation's token, made once at random and kept in the application's SharedPreferences.
package com.google.firebase.iid;

import android.app.Application;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final String SP_NAME = "firebase_iid";
    private static final String SP_TOKEN = "token";
    private static FirebaseInstanceId s_instance;

    private String m_strToken;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (s_instance == null) {
            s_instance = new FirebaseInstanceId();
        }
        return s_instance;
    }

    public synchronized String getToken() {
        if (m_strToken == null) {
            SharedPreferences sp = currentApplication().getSharedPreferences(SP_NAME, 0);
            m_strToken = sp.getString(SP_TOKEN, null);
            if (m_strToken == null) {
                byte[] aryRandom = new byte[32];
                new SecureRandom().nextBytes(aryRandom);
                StringBuilder sb = new StringBuilder();
                for (byte b : aryRandom) {
                    sb.append(String.format("%02x", b & 0xFF));
                }
                m_strToken = sb.toString();
                sp.edit().putString(SP_TOKEN, m_strToken).commit();
            }
        }
        return m_strToken;
    }

    // The running application, as the real SDK finds it without being handed a Context.
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
