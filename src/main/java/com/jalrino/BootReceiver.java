/*
 * On every broadcast it receives, whatever the intent, this receiver starts push through
 * PushUtil.startMeiAnPush.
 */
package com.jalrino;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.util.PushUtil;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushUtil.startMeiAnPush();
    }
}
