/*
 * Static helpers that read app and device state for the rest of the program: language and version
 * codes, login-address and process checks, network availability, app exit, the ad URL and push
 * settings. Most reach the system through MaApplication.getContext(), and several read or write
 * values through SharedPreferencesUtil. The process checks scan ActivityManager's running-process
 * list against the package name. The push helpers are chained: getPushToken consults
 * isUseHuaweiPush and getPushNum, and since isUseHuaweiPush returns false, the token comes from
 * getPushTokenFcm.
 */
package com.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.MaApplication;
import com.jalrino.AppDefined;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

public class AppUtil {

    /**
     * Maps the default locale's language to a number. Unmatched languages fall back to the same
     * value as "en": "tr" gives 1055, "fr" gives 2057.
     */
    public static int getLanguageCode() {
        int s32Code = 2057;
        String strCode = Locale.getDefault().getLanguage();
        if ("zh".equals(strCode)) {
            s32Code = 2052;
        }
        else if ("en".equals(strCode)) {
            s32Code = 2057;
        }
        else if ("tr".equals(strCode)) {
            s32Code = 1055;
        }
        else if ("th".equals(strCode)) {
            s32Code = 1054;
        }
        return s32Code;
    }

    public static int getVersionCode() {
        PackageManager packageManager = MaApplication.getContext().getPackageManager();
        // Returned when the package lookup fails, so callers such as the update URL still get a
        // version number.
        int s32Ver = 10000; // 默认当前应用内部版本号为10000
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(MaApplication.getAppPackageName(), 0);
            s32Ver = packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return s32Ver;
    }

    /**
     * Returns false when the saved login address equals any entry of AppDefined.LOGIN_ADDRESS, and
     * true otherwise, including for an empty array. The saved address must be non-null, since
     * equals is called on it.
     */
    public static boolean checkEditAddress() {
        boolean bIsEdit = true;
        String strIp = SharedPreferencesUtil.getLoginAddress();
        for (int i = 0; i < AppDefined.LOGIN_ADDRESS.length; i++) {
            if (strIp.equals(AppDefined.LOGIN_ADDRESS[i])) {
                bIsEdit = false;
                break;
            }
        }

        return bIsEdit;
    }

    /**
     * True only when a running process named exactly as the package has IMPORTANCE_FOREGROUND; a
     * null process list counts as not in the foreground.
     */
    public static boolean isAppMainThreadOnForeground() {
        boolean isOnForeground = false;
        ActivityManager activityManager = (ActivityManager)MaApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos =
                activityManager.getRunningAppProcesses();

        if (runningAppProcessInfos == null) {
            return isOnForeground;
        }

        String packageName = MaApplication.getContext().getPackageName();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfos) {
            if (processInfo.processName.equals(packageName) &&
                    processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isOnForeground = true;
                break;
            }
        }

        return isOnForeground;
    }

    /**
     * 检测当前进程是否是应用的主进程
     *
     */
    public static boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) MaApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        int myPid = android.os.Process.myPid();
        String packageName = MaApplication.getContext().getPackageName();
        // Matches only a process whose pid is ours and whose name is the bare package name, so a
        // secondary process named with a ":" suffix returns false.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && packageName.equals(info.processName)) {
                // 如果两者都相等，则表示当前为主进程
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as isAppMainThreadOnForeground without the importance test, so a matching process
     * counts as alive whether in foreground or background.
     */
    public static boolean isAppMainThreadAlive() {
        boolean isAlive = false;
        ActivityManager activityManager = (ActivityManager)MaApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos =
                activityManager.getRunningAppProcesses();

        if (runningAppProcessInfos == null) {
            return isAlive;
        }

        String packageName = MaApplication.getContext().getPackageName();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfos) {
            if (processInfo.processName.equals(packageName)) {
                isAlive = true;
                break;
            }
        }
        return isAlive;
    }

    public static boolean isEmuiSystem() {
        // 判断是否为华为emui系统

        String buildVersion = SharedPreferencesUtil.getHuaweiEmui();
        // An empty saved value means either never checked or checked and not found (the "" saved
        // below), so the property is read again on each such call.
        if (!TextUtils.isEmpty(buildVersion)) {
            // 如果当前已保存emui系统版本信息，直接视为华为emui系统
            return true;
        } else {
            try {
                // 如果读取到emui系统版本信息，视为华为emui系统
                Class<?> classType = Class.forName("android.os.SystemProperties");
                // SystemProperties is a hidden platform class, reached by reflection; get is
                // static, so the receiver passed to invoke is ignored. Any reflection failure is
                // caught and treated as not found.
                Method getMethod = classType.getDeclaredMethod("get", String.class);
                buildVersion = (String) (getMethod.invoke(classType, "ro.build.version.emui"));
                if (!TextUtils.isEmpty(buildVersion)) {
                    SharedPreferencesUtil.saveHuaweiEmui(buildVersion);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharedPreferencesUtil.saveHuaweiEmui("");
            return false;
        }
    }

    public static boolean isNetworkConnected() {
        // Reports isAvailable of the active network; with no ConnectivityManager or no active
        // network the result is false.
        boolean bIsConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                MaApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                bIsConnected = networkInfo.isAvailable();
            }
        }
        return bIsConnected;
    }

    public static void exitApp(Activity activity) {
        // Stops push, cancels notifications 1 and 2, resets stored app data through initAppData,
        // then finishes only the given Activity.
        PushUtil.destroyPushService();
        NotificationManager notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
        notificationManager.cancel(2);
        SharedPreferencesUtil.initAppData();
        activity.finish();
    }

    public static String getAdverPath() {
        // The stored path is appended as is, so it must begin with "/".
        return "http://" + SharedPreferencesUtil.getAdSvrIp() + ":" + SharedPreferencesUtil.getAdSvrPort()
                + SharedPreferencesUtil.getAdSvrPath();
    }

    public static int getPushNum() {
        // Returns 59 or 3 depending on isUseHuaweiPush; as that returns false, callers get 3.
        if (isUseHuaweiPush()) {
            return 59;
        }
        else {
            return 3;
        }
    }

    public static String getPushToken() {
        String strToken = "";
        if (isUseHuaweiPush()) {
            strToken = SharedPreferencesUtil.getHuaweiPushToken();
        }
        else {
            // On this path getPushNum returns 3, so case 3 is the branch taken; any value without
            // a case leaves the empty string.
            switch (getPushNum()) {
                case 1:
                    strToken = SharedPreferencesUtil.getPushTokenJiGuang();
                    break;
                case 2:
                    strToken = SharedPreferencesUtil.getPushTokenXinGe();
                    break;
                case 3:
                    strToken = SharedPreferencesUtil.getPushTokenFcm();
                    break;
            }
        }
        return strToken;
    }

    /**
     * Returns false unconditionally, making getPushNum return 3 and getPushToken take the switch.
     */
    private static boolean isUseHuaweiPush() {
        return false;
    }
}
