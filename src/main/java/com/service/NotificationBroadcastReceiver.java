/*
 * Opens the splash screen when a notification broadcast carries a device id. Before starting it,
 * the id is stored in MaApplication and the go-to-alarm-device flag is set; broadcasts without an
 * id are ignored.
 */
package com.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.MaApplication;
import com.activity.defense.MaSplashActivity;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String strDevId = intent.getStringExtra("IT_DEV_ID");
        if(!TextUtils.isEmpty(strDevId)) {
            MaApplication.setAlarmDevId(strDevId);
            MaApplication.setIsGoToAlarmDevActivity(true);
            Intent itLogin = new Intent(context, MaSplashActivity.class);
            // NEW_TASK is required because the activity is started from a receiver's context
            // rather than from an Activity.
            itLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(itLogin);
        }
    }
}
