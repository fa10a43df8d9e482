/*
 * Checks whether the current user holds a numbered permission. The stored permission data is a
 * string in which the character at a code's index is "1" when that permission is granted. The
 * constants give the codes callers pass in.
 */
package com.util;

import android.text.TextUtils;

/**
 * 用户权限相关工具类:主要处理用户权限相关操作<br>
 */
public class JurisdictionUtil {
    // 设备相关权限
    /** 管理设备信息 */
    public static final int JURISDICTION_MngDev = 13;
    /** 修改设备基本属性 */
    public static final int JURISDICTION_SetDevBaseInfo = 14;
    /** 设备对应策略 */
    public static final int JURISDICTION_SetDevPolicyInfo = 71;

    // 用户信息相关权限
    /** 修改用户基本属性 */
    public static final int JURISDICTION_SetUserBaseInfo = 15;

    // 实时视频相关权限-通道权限
    /** 实时预览(20) */
    public static final int JURISDICTION_Preveiw = 20;
    /** 云台控制(58) */
    public static final int JURISDICTION_PtzCtrl = 58;
    /** 语音对讲(57) */
    public static final int JURISDICTION_RemoteTalk = 57;
    /** 远程布防(60) */
    public static final int JURISDICTION_RemoteDefence = 60;
    /** 远程配置设备(66) */
    public static final int JURISDICTION_RemoteCfgDev = 66;
    /** 远程查询录像(54) */
    public static final int JURISDICTION_RemoteRecordPreview = 54;
    /** 远程查询报警录像(53) */
    public static final int JURISDICTION_RemoteAlarmRecordPreview = 53;

    // 私有相关权限
    /** 修改私有视频(74) */
    public static final int JURISDICTION_PrivateVideo = 74;

    /** 接收报警信息(75) */
    public static final int JURISDICTION_RecvAlarm = 75;

    /**
     * 检查当前用户是否具有相应权限
     *
     * @param s32JurisdictionCode 权限码
     * @return true表示具有相应权限
     */
    public static boolean checkJurisdictionCode(int s32JurisdictionCode) {
        String strJurisdictionData = SharedPreferencesUtil.getJurisdictionData();
        // With no data, or a string too short to contain this index, the permission is treated as
        // not granted. For example, code 20 needs a length of at least 21.
        if (TextUtils.isEmpty(strJurisdictionData) || strJurisdictionData.length() <= s32JurisdictionCode) {
            return false;
        }
        // Only the single character at that index is compared, so any value other than "1" means
        // no permission.
        return "1".equals(strJurisdictionData.substring(s32JurisdictionCode, s32JurisdictionCode + 1));
    }
}
