/*
 * Schedules a Service to be started repeatedly through AlarmManager, and cancels that schedule.
 * Both start methods fire the first alarm right away on the elapsed-time clock, wake the device,
 * and repeat every given number of seconds. All three methods build the PendingIntent with request
 * code 0 and the same flags, so that stopPollingService's intent resolves to the scheduled one.
 * Scheduling again with a matching intent replaces the earlier alarm instead of adding a second
 * one.
 */
package com.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 心跳定时循环轮询工具类<br>
 */
public class PollingUtil {
    /**
     * 开始轮询服务
     *
     * @param context        上下文
     * @param s32Seconds     秒数，必须大于0
     * @param serviceRunClss 服务CLASS
     * @param strAction      请求参数
     */
    public static void startPollingService(Context context, int s32Seconds, Class<?> serviceRunClss, String strAction) {
        // 获取AlarmManager系统服务
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 包装需要执行Service的Intent
        Intent intent = new Intent(context, serviceRunClss);
        // The action is part of the intent's identity, so different actions for the same service
        // give separate alarms.
        intent.setAction(strAction);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent, and
        // FLAG_IMMUTABLE stops the receiver from changing it.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // 触发服务的起始时间：
        long s64TriggerAtTime = SystemClock.elapsedRealtime();
        // 使用AlarmManger的setRepeating方法设置定期执行的时间间隔（seconds秒）和需要执行的Service
        if (manager != null) {
            // The interval is seconds times 1000 in milliseconds; for 30 seconds that is 30000 ms.
            // The first run is due at once, because the trigger time is the current elapsed time.
            manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, s64TriggerAtTime, s32Seconds * 1000, pendingIntent);
        }
    }

    /**
     * 开始轮询服务
     *
     * @param context    上下文
     * @param seconds    秒数，必须大于0
     * @param pollingIntent 服务
     */
    public static void startPollingService(Context context, Intent pollingIntent, int seconds) {
        // 获取AlarmManager系统服务
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 使用AlarmManger的setRepeating方法设置定期执行的时间间隔（seconds秒）和需要执行的Service
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, pollingIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // 触发服务的起始时间：
        long s64TriggerAtTime = SystemClock.elapsedRealtime();
        if (manager != null) {
            // Same scheduling as above, but the caller builds the intent, so any action or extras
            // it carries decide which alarm this is.
            manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, s64TriggerAtTime, seconds * 1000, pendingIntent);
        }
    }

    /**
     * 停止轮询服务
     */
    public static void stopPollingService(Context context, Class<?> serviceClss) {
        // 获取AlarmManager系统服务
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, serviceClss);
        // This intent has no action, so it resolves to the schedule that was started with a
        // matching intent.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // 取消正在执行的服务
        if (manager != null) {
            // Cancelling removes future alarms for that PendingIntent; a service run that is
            // already in progress is not stopped.
            manager.cancel(pendingIntent);
        }
    }
}
