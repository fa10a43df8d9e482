package com.google;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.firebase.iid.FirebaseInstanceId;
import com.util.SharedPreferencesUtil;

/**
 * The app's FCM entry. Fetches this installation's push token, keeps it with
 * SharedPreferencesUtil.savePushTokenFcm and, when it differs from the one kept, broadcasts
 * ACTION_TOKEN_REFRESH so that MaApplication registers it with the server again.
 */
public class FcmPush {
    /** Until the token exists, it is asked for again after this many milliseconds. */
    private static final long TOKEN_RETRY_DELAY = 5000;
    /** How often it is asked for before giving up until the next init. */
    private static final int TOKEN_MAX_TRIES = 12;

    private static HandlerThread m_handlerThread;
    private static Handler m_handler;

    public static synchronized void init(Context context) {
        final Context appContext = context.getApplicationContext();
        if (m_handlerThread == null) {
            m_handlerThread = new HandlerThread("FcmPush");
            m_handlerThread.start();
            m_handler = new Handler(m_handlerThread.getLooper());
        }
        m_handler.removeCallbacksAndMessages(null);
        m_handler.post(new Runnable() {
            private int m_s32Tries = 0;

            @Override
            public void run() {
                // getToken returns null until the token exists.
                String strToken = FirebaseInstanceId.getInstance().getToken();
                m_s32Tries++;
                if (strToken == null) {
                    if (m_s32Tries < TOKEN_MAX_TRIES) {
                        m_handler.postDelayed(this, TOKEN_RETRY_DELAY);
                    }
                    return;
                }
                if (!strToken.equals(SharedPreferencesUtil.getPushTokenFcm())) {
                    SharedPreferencesUtil.savePushTokenFcm(strToken);
                    Intent intent = new Intent("ACTION_TOKEN_REFRESH");
                    intent.setPackage(appContext.getPackageName());
                    appContext.sendBroadcast(intent);
                }
            }
        });
    }
}
