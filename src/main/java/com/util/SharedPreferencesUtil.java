/*
 * Keeps the app's settings and per-device values in one SharedPreferences file, with a static
 * getter and a static setter for each key. Every accessor opens the file named by
 * getPreferencesName() through MaApplication.getContext() in MODE_MULTI_PROCESS, so MaApplication
 * must already hold a context before any of them runs. Getters return a fixed default when a key
 * is absent, and setters commit with apply(), which updates the in-memory copy at once and writes
 * to disk in the background. A few keys are built at run time from a device ID or a server ID.
 * initAppData resets a group of values, and splitAccountInfo parses a slash-separated account
 * string without touching storage.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.MaApplication;
import com.jalrino.AppDefined;

import java.util.Set;

/**
 * Holds no instance state: every member is static, and apart from the key constants the only field
 * is the file name.
 */
public class SharedPreferencesUtil {

    /**
     * Computed once, when the class is first loaded, so MaApplication.getAppPackageName() must
     * already work at that moment. The package name plus "_preferences" is the name Android gives
     * the default preferences file, so PreferenceManager.getDefaultSharedPreferences reads and
     * writes these same entries.
     */
    private static final String m_strPreferencesName = MaApplication.getAppPackageName() + "_preferences";

    /**
     * Used only as a prefix. getDecodeMode and saveDecodeMode append a device ID to it, so each
     * device gets its own entry; for example, "SP_DECODE_MODE" + "A1" gives the key
     * "SP_DECODE_MODEA1".
     */
    private static final String SP_DECODE_MODE = "SP_DECODE_MODE";
    /**
     * Serves two roles. On its own it keys the String read by getP2pFlag, and with a device ID
     * appended it keys the int read by getConnectionMode. Both kinds of entry live in one
     * namespace, so an empty device ID makes the two use the same key with different value types.
     */
    private static final String SP_P2P_FLAG = "SP_P2P_FLAG";
    private static final String SP_LOGIN_ADDRESS = "SP_LOGIN_ADDRESS";
    private static final String SP_WRISTBAND_SVR_ADDRESS = "SP_WRISTBAND_SVR_ADDRESS";
    /**
     * Keys a single int. It is separate from the per-ID entries that saveLoginServer builds from
     * SP_REGISTER_SERVER and an ID.
     */
    private static final String SP_LOGIN_CUSTOM_ID = "SP_LOGIN_CUSTOM_ID";
    private static final String SP_LOGIN_PORT = "SP_LOGIN_PORT";
    private static final String SP_PUSH_TOKEN_JIGUANG = "SP_PUSH_TOKEN_JIGUANG";
    private static final String SP_PUSH_TOKEN_XINGE = "SP_PUSH_TOKEN_XINGE";
    private static final String SP_PUSH_TOKEN_FCM = "SP_PUSH_TOKEN_FCM";
    private static final String SP_PUSH_ADDRESS = "SP_PUSH_ADDRESS";
    private static final String SP_PUSH_PORT = "SP_PUSH_PORT";
    private static final String SP_REG_ADDRESS = "SP_REG_ADDRESS";
    private static final String SP_REG_PORT = "SP_REG_PORT";
    /**
     * Keys an int whose default, 1, is set in getAreaId rather than here.
     */
    private static final String SP_AREA_ID = "SP_AREA_ID";
    private static final String SP_P2P_ADDRESS = "SP_P2P_ADDRESS";

    private static final String SP_ACCOUNT = "SP_ACCOUNT";
    private static final String SP_PASSWORD = "SP_PASSWORD";
    private static final String SP_USER_TYPE = "SP_USER_TYPE";
    private static final String SP_RET_MARK_MAIN = "SP_RET_MARK_MAIN";
    private static final String SP_RET_MARK_SUB = "SP_RET_MARK_SUB";
    private static final String SP_FIRST_START_APP = "SP_FIRST_START_APP";
    private static final String SP_SHARE_NOTIFICATION = "SP_SHARE_NOTIFICATION";
    private static final String SP_OTHER_SHARE_NOTIFICATION = "SP_OTHER_SHARE_NOTIFICATION";
    private static final String SP_AUTO_LOGIN = "SP_AUTO_LOGIN";
    /**
     * Keys the general push switch. SP_PUSH_SWITCH_FACE on the next line is a separate key, so
     * each switch can be changed without affecting the other.
     */
    private static final String SP_PUSH_SWITCH = "SP_PUSH_SWITCH";
    private static final String SP_PUSH_SWITCH_FACE = "SP_PUSH_SWITCH_FACE";
    private static final String SP_HAVE_P2P = "SP_HAVE_P2P";
    private static final String SP_ACCOUNT_SET_INFO = "SP_ACCOUNT_SET_INFO";
    private static final String SP_USER_DB_ID = "SP_USER_DB_ID";
    private static final String SP_GESTRUE_LOCK_EN = "SP_GESTRUE_LOCK_EN";
    private static final String SP_GESTRUE_LOCK_PWD = "SP_GESTRUE_LOCK_PWD";
    private static final String SP_USER_ALIAS = "SP_USER_ALIAS";
    private static final String SP_JURISDICTION_DATA = "SP_JURISDICTION_DATA";
    private static final String SP_WRISTBAND_MAC = "SP_WRISTBAND_MAC";
    private static final String SP_WRISTBAND_STEP = "SP_WRISTBAND_STEP";
    // 访问服务器用
    private static final String SP_ACCESS_TOKEN = "SP_ACCESS_TOKEN";
    /**
     * Zeroed by initAppData through saveServerVersion, which is the same value a fresh install
     * reports.
     */
    private static final String SP_SERVER_VERSION = "SP_SERVER_VERSION"; // 版本更新
    private static final String SP_MAIN_LISTVIEW_SELECT = "SP_MAIN_LISTVIEW_SELECT";
    private static final String SP_TRD_PARTY_SVR_IP = "SP_TRD_PARTY_SVR_IP";
    private static final String SP_TRD_PARTY_SVR_PORT = "SP_TRD_PARTY_SVR_PORT";
    // 已是否轻提示加摄像头
    private static final String SP_SHOWED_PROMPT_ADD_DEV = "SP_SHOWED_PROMPT_ADD_DEV";
    // 是否设置了加密密码
    private static final String SP_SET_ENCRYPT = "SP_SET_ENCRYPT";
    // 平台登录分配的设备ID
    private static final String SP_PHONE_ID = "SP_PHONE_ID";
    // 登录的服务器
    private static final String SP_REGISTER_SERVER = "SP_REGISTER_SERVER";
    // huawei emui
    private static final String SP_HUAWEI_EMUI = "SP_HUAWEI_EMUI";
    // 升级服务器ip和port
    private static final String SP_UPDATE_SVR_IP = "SP_UPDATE_SVR_IP";
    private static final String SP_UPDATE_SVR_PORT = "SP_UPDATE_SVR_PORT";
    // 广告服务器ip和port列表
    private static final String SP_AD_SVR_D_NAME = "SP_AD_SVR_D_NAME";
    private static final String SP_AD_SVR_PORT = "SP_AD_SVR_PORT";
    // 广告服务器协议路径
    private static final String SP_AD_SVR_PATH = "SP_AD_SVR_PATH";
    // 是否显示广告
    private static final String SP_IS_SHOW_AD = "SP_IS_SHOW_AD";
    // ====================huawei_push===================================================================
    private static final String SP_HUAWEI_PUSH_TOKEN = "SP_HUAWEI_PUSH_TOKEN";
    private static final String SP_HUAWEI_PUSH_CONNECT = "SP_HUAWEI_PUSH_CONNECT";
    private static final String SP_HUAWEI_PUSH_EN = "SP_HUAWEI_PUSH_EN";
    /**
     * Together with the three keys above, one of four independent booleans. Each defaults to false
     * and is written only by its own setter.
     */
    private static final String SP_HUAWEI_PUSH_STATE_OK = "SP_HUAWEI_PUSH_STATE_OK";

    /**
     * Method description:
     * 初始化应用数据
     */
    public static void initAppData() {
        // The values written here describe a logged-out, fresh state. Account, password, server
        // addresses and push tokens stay in the file untouched.
        saveAutoLogin(false);
        savePushSwitch(true);
        // Resets the position MaApplication holds in memory. saveMainListViewSelect(0) below
        // resets the stored copy, because the two are kept separately.
        MaApplication.setMainListViewPosition(0);
        // and MaApplication's cached account, so that the next login's account is read again
        MaApplication.removeAccount();
        // After this runs, getServerVersion returns 0, which is also its default on a fresh
        // install.
        saveServerVersion(0);
        saveMainListViewSelect(0);
    }

    /**
     * Method description:
     * 获取SharedPreferences文件名称
     *
     * @return String
     */
    public static String getPreferencesName() {
        // Every accessor goes through this method instead of reading the field directly, so
        // changing the name here moves every key at once. Values already saved stay behind in the
        // file with the old name.
        return m_strPreferencesName;
    }

    /**
     * Method description:
     * 获取P2P服务器地址
     *
     * @return String
     */
    public static String getP2pAddress() {
        // Opens the file on each call instead of caching the SharedPreferences object in a field,
        // which keeps the class stateless. With MODE_MULTI_PROCESS the framework may reload the
        // file if another process changed it. Returns an empty string when no address was saved.
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_P2P_ADDRESS, "");
    }

    /**
     * Method description:
     * 保存P2P服务器地址
     *
     * @param address ：P2P服务器地址
     */
    public static void saveP2pAddress(String address) {
        // apply() returns before the write reaches disk. A getter called right afterwards in the
        // same process already sees the new value, but the process ending before the background
        // write finishes can lose it.
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_P2P_ADDRESS, address);
        editor.apply();
    }

    /**
     * Reads the String stored under the bare SP_P2P_FLAG key and returns an empty string when it
     * is absent. This is a different entry from the per-device ints that getConnectionMode reads
     * under SP_P2P_FLAG followed by a device ID.
     */
    public static String getP2pFlag() {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_P2P_FLAG, "");
    }

    /**
     * Stores the argument as a String under the bare SP_P2P_FLAG key, the same key getP2pFlag
     * reads.
     */
    public static void saveP2pFlag(String address) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_P2P_FLAG, address);
        editor.apply();
    }

    /**
     * Method description:
     * 获取极光推送Token
     *
     * @return String
     */
    public static String getPushTokenJiGuang() {
        // Each push channel has its own token key, so tokens from different channels sit side by
        // side, and saving one never clears another. Returns an empty string until a token is
        // saved.
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_PUSH_TOKEN_JIGUANG, "");
    }

    /**
     * Method description:
     * 保存极光推送Token
     *
     * @param token ：极光推送Token
     */
    public static void savePushTokenJiGuang(String token) {
        // Overwrites any earlier token for this channel. Passing an empty string makes the
        // getter's result look the same as a token that was never saved.
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_PUSH_TOKEN_JIGUANG, token);
        editor.apply();
    }

    /**
     * Method description:
     * 获取通知推送通道XinGe的Token
     *
     * @return String：XinGe的Token
     */
    public static String getPushTokenXinGe() {
        // Same pattern as the other token getters, keyed by SP_PUSH_TOKEN_XINGE, with an empty
        // string as the default.
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_PUSH_TOKEN_XINGE, "");
    }

    /**
     * Method description:
     * 保存通知推送通道XinGe的Token
     *
     * @param token ：XinGe的Token
     */
    public static void savePushTokenXinGe(String token) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_PUSH_TOKEN_XINGE, token);
        editor.apply();
    }

    /**
     * Method description:
     * 获取FCM推送Token
     *
     * @return String
     */
    public static String getPushTokenFcm() {
        // Reads the SP_PUSH_TOKEN_FCM entry, which is empty until savePushTokenFcm stores a token.
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_PUSH_TOKEN_FCM, "");
    }

    /**
     * Method description:
     * 保存FCM推送Token
     *
     * @param token ：FCM推送Token
     */
    public static void savePushTokenFcm(String token) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_PUSH_TOKEN_FCM, token);
        editor.apply();
    }

    /**
     * The push host and the push port are stored under two separate keys, defaulting to an empty
     * string and 0. A caller needs both to be set before it can use them as a pair.
     */
    public static String getPushIp() {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_PUSH_ADDRESS, "");
    }

    public static void savePushIp(String address) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_PUSH_ADDRESS, address);
        editor.apply();
    }

    /**
     * Defaults to 1, not 0, when no area was saved, so a fresh install reports area 1.
     */
    public static int getAreaId() {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getInt(SP_AREA_ID, 1);
    }

    public static void saveAreaId(int areaId) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_AREA_ID, areaId);
        editor.apply();
    }

    /**
     * Returns 0 when no port was saved. Usable TCP ports run from 1 to 65535, so a 0 here can be
     * read as "not set".
     */
    public static int getPushPort() {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getInt(SP_PUSH_PORT, 0);
    }

    public static void savePushPort(int port) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_PUSH_PORT, port);
        editor.apply();
    }

    /**
     * Paired with getRegPort. The two keys are written independently, so one can be set while the
     * other still holds its default.
     */
    public static String getRegAddress() {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_REG_ADDRESS, "");
    }

    public static void saveRegAddress(String address) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_REG_ADDRESS, address);
        editor.apply();
    }

    /**
     * Defaults to 0, just as getPushPort does.
     */
    public static int getRegPort() {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getInt(SP_REG_PORT, 0);
    }

    public static void saveRegPort(int port) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_REG_PORT, port);
        editor.apply();
    }

    /**
     * Falls back to the first entry of AppDefined.LOGIN_ADDRESS when nothing was saved, so a new
     * install has a login host without any setup. That array must have at least one element, or
     * the default expression throws ArrayIndexOutOfBoundsException.
     */
    public static String getLoginAddress() {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_LOGIN_ADDRESS, AppDefined.LOGIN_ADDRESS[0]);
    }

    /**
     * Once this runs, the AppDefined fallback in getLoginAddress is no longer used until the key
     * is removed.
     */
    public static void saveLoginAddress(String address) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_LOGIN_ADDRESS, address);
        editor.apply();
    }

    /**
     * Method description:
     * 获取自定义的服务器id, 默认为1
     */
    public static int getLoginCustomId() {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getInt(SP_LOGIN_CUSTOM_ID, 1);
    }

    public static void saveLoginCustomId(int customId) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_LOGIN_CUSTOM_ID, customId);
        editor.apply();
    }

    /**
     * Defaults to element 0 of AppDefined.LOGIN_PORT, matching the index getLoginAddress uses for
     * its address default. As with that method, the array must not be empty.
     */
    public static int getLoginPort() {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getInt(SP_LOGIN_PORT, AppDefined.LOGIN_PORT[0]);
    }

    public static void saveLoginPort(int port) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_LOGIN_PORT, port);
        editor.apply();
    }

    /**
     * Builds the key by joining SP_P2P_FLAG and devID with no separator; for example, devID "X9"
     * gives "SP_P2P_FLAGX9". A device that was never saved returns 45. If devID is empty, the key
     * is the bare SP_P2P_FLAG, which saveP2pFlag fills with a String, and getInt on a String entry
     * throws ClassCastException. A null devID is joined as the text "null".
     */
    public static int getConnectionMode(String devID) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getInt(SP_P2P_FLAG + devID, 45);
    }

    /**
     * Overwrites only this device's entry. Every other device keeps its own key, so modes never
     * affect one another.
     */
    public static void saveConnectionMode(String devID, int mode) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_P2P_FLAG + devID, mode);
        editor.apply();
    }

    /**
     * Uses the same per-device scheme as getConnectionMode, but with the SP_DECODE_MODE prefix and
     * a default of 0. For example, devID "X9" reads "SP_DECODE_MODEX9".
     */
    public static int getDecodeMode(String devID) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getInt(SP_DECODE_MODE + devID, 0);
    }

    public static void saveDecodeMode(String devID, int mode) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        // Keys are never removed here, so an entry stays in the file after its device is gone.
        editor.putInt(SP_DECODE_MODE + devID, mode);
        editor.apply();
    }

    /**
     * Method description:
     * 获取账号
     *
     * @return String
     */
    public static String getAccount() {
        // Returns an empty string until saveAccount runs. initAppData does not clear this key, so
        // the last saved account survives a reset of the other values.
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_ACCOUNT, "");
    }

    /**
     * Method description:
     * 保存账号
     *
     * @param account ：账号
     */
    public static void saveAccount(String account) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_ACCOUNT, account);
        editor.apply();
    }

    /**
     * Method description:
     * 获取密码
     *
     * @return String
     */
    public static String getPassword() {
        // Returns exactly the String passed to savePassword, with no conversion in this class, or
        // an empty string if none was saved.
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_PASSWORD, "");
    }

    /**
     * Method description:
     * 保存密码
     *
     * @param password ：密码
     */
    public static void savePassword(String password) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_PASSWORD, password);
        editor.apply();
    }

    /**
     * Method description:
     * 获取用户类型, 默认为0
     *
     * @return int
     */
    public static int getUserType() {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getInt(SP_USER_TYPE, 0);
    }

    /**
     * Method description:
     * 保存用户类型
     *
     * @param type ：用户类型
     */
    public static void saveUserType(int type) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_USER_TYPE, type);
        editor.apply();
    }

    /**
     * Defaults to 0, as does getMarkSub. The two are separate keys written by separate setters.
     */
    public static int getMarkMain() {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getInt(SP_RET_MARK_MAIN, 0);
    }

    public static void saveMarkMain(int type) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_RET_MARK_MAIN, type);
        editor.apply();
    }

    public static int getMarkSub() {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getInt(SP_RET_MARK_SUB, 0);
    }

    public static void saveMarkSub(int type) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_RET_MARK_SUB, type);
        editor.apply();
    }

    /**
     * Method description:
     * 是否首次启动应用
     *
     * @return boolean
     */
    public static boolean isFirstStartApp() {
        // Defaults to true, so a fresh install reports a first start until
        // saveFirstStartApp(false) is called. Nothing in this class writes false on its own, and
        // initAppData leaves this key alone.
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getBoolean(SP_FIRST_START_APP, true);
    }

    /**
     * Method description:
     * 保存是否首次启动应用
     *
     * @param firstStart ：是否首次启动应用
     */
    public static void saveFirstStartApp(boolean firstStart) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SP_FIRST_START_APP, firstStart);
        editor.apply();
    }

    /**
     * Defaults to false. The flag for shares by others, read by isUpdateOthersShareNotification,
     * is a separate key.
     */
    public static boolean isUpdateShareNotification() {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getBoolean(SP_SHARE_NOTIFICATION, false);
    }

    public static void saveUpdateShareNotification(boolean isUpdate) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SP_SHARE_NOTIFICATION, isUpdate);
        editor.apply();
    }

    /**
     * Independent of SP_SHARE_NOTIFICATION: setting one flag leaves the other unchanged.
     */
    public static boolean isUpdateOthersShareNotification() {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getBoolean(SP_OTHER_SHARE_NOTIFICATION, false);
    }

    public static void saveUpdateOthersShareNotification(boolean isUpdate) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SP_OTHER_SHARE_NOTIFICATION, isUpdate);
        editor.apply();
    }

    /**
     * Defaults to false, and initAppData also writes false, so auto login stays off after a reset
     * until saveAutoLogin(true) is called again.
     */
    public static boolean isAutoLogin() {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getBoolean(SP_AUTO_LOGIN, false);
    }

    public static void saveAutoLogin(boolean autoLogin) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SP_AUTO_LOGIN, autoLogin);
        editor.apply();
    }

    /**
     * Defaults to true, and initAppData writes true, so this switch is on both on a fresh install
     * and after a reset.
     */
    public static boolean isPushSwitch() {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getBoolean(SP_PUSH_SWITCH, true);
    }

    public static void savePushSwitch(boolean isPush) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SP_PUSH_SWITCH, isPush);
        editor.apply();
    }

    /**
     * get and save whether i have p2p socket
     */
    public static boolean isHaveP2p() {
        // Defaults to false until saveHaveP2p(true) is stored.
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getBoolean(SP_HAVE_P2P, false);
    }

    public static void saveHaveP2p(boolean haveP2p) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SP_HAVE_P2P, haveP2p);
        editor.apply();
    }

    /**
     * Returns null, not an empty set, when nothing was saved, so callers must check for null
     * before iterating. getStringSet's contract does not allow the returned set to be changed in
     * place, so copy it into a new set before editing it.
     */
    public static Set<String> getAccountSetInfo() {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getStringSet(SP_ACCOUNT_SET_INFO, null);
    }

    /**
     * Replaces the whole set in one write. To add one entry, read the set, copy it, add to the
     * copy and save the copy.
     */
    public static void saveAccountSetInfo(Set<String> info) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(SP_ACCOUNT_SET_INFO, info);
        editor.apply();
    }

    /**
     * 拆分账户信息：账号/密码/服务码，密码中可含有"/"
     */
    public static String[] splitAccountInfo(String strInfo) {
        // Finds the first and last slash. Everything before the first slash is the account,
        // everything after the last slash is the third field, and the text in between, including
        // any slashes, is the password. A null strInfo throws NullPointerException here.
        int s32First = strInfo.indexOf('/');
        int s32Last = strInfo.lastIndexOf('/');
        // Taken when the string has at most one slash, because both indexes are then equal.
        // "user/pw" has both at 4 and gives {"user", "pw", ""}. With no slash, both are -1, so the
        // first two elements are each the whole input and the third is empty.
        if (s32Last <= s32First) {
            return new String[]{strInfo.split("/")[0], strInfo.substring(s32First + 1), ""};
        }
        // Taken when there are two or more slashes. "user/pa/ss/42" has its first slash at 4 and
        // its last at 10, giving {"user", "pa/ss", "42"}, so slashes inside the password are kept.
        return new String[]{strInfo.split("/")[0], strInfo.substring(s32First + 1, s32Last), strInfo.substring(s32Last + 1)};
    }

    /**
     * Returns 0 when no ID was saved.
     */
    public static int getUserDbId() {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getInt(SP_USER_DB_ID, 0);
    }

    public static void saveUserDbId(int s32UserDbId) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_USER_DB_ID, s32UserDbId);
        editor.apply();
    }

    /**
     * Defaults to false, so the lock is off until saveGestureLockEn(true) is stored. The pattern
     * itself is kept separately by saveGestureLockPwd.
     */
    public static boolean isGestureLockEn() {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
                Context.MODE_MULTI_PROCESS);
        return preferences.getBoolean(SP_GESTRUE_LOCK_EN, false);
    }

    public static void saveGestureLockEn(boolean en) {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SP_GESTRUE_LOCK_EN, en);
        editor.apply();
    }

    /**
     * Stores the String as given. Whether the lock is enabled is a separate key, so saving a
     * pattern does not switch the lock on.
     */
    public static void saveGestureLockPwd(String pwd) {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_GESTRUE_LOCK_PWD, pwd);
        editor.apply();
    }

    /**
     * When nothing was saved, returns a fixed non-empty string rather than an empty one, so
     * emptiness cannot be used to tell an unset value from a saved one.
     */
    public static String getGestureLockPwd() {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_GESTRUE_LOCK_PWD, "1475369");
    }

    public static void saveUserAlias(String data) {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_USER_ALIAS, data);
        editor.apply();
    }

    /**
     * Returns an empty string until saveUserAlias runs.
     */
    public static String getUserAlias() {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_USER_ALIAS, "");
    }

    public static void saveJurisdictionData(String data) {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_JURISDICTION_DATA, data);
        editor.apply();
    }

    /**
     * Stored and returned as an opaque String. Any structure inside it is parsed by the caller,
     * not here.
     */
    public static String getJurisdictionData() {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_JURISDICTION_DATA, "");
    }

    public static void saveWristbandMac(String data) {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_WRISTBAND_MAC, data);
        editor.apply();
    }

    /**
     * Returns an empty string when no MAC was saved.
     */
    public static String getWristbandMac() {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_WRISTBAND_MAC, "");
    }

    public static void saveAccessToken(String data) {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_ACCESS_TOKEN, data);
        editor.apply();
    }

    /**
     * Returns an empty string when no token was saved. initAppData leaves this key in place.
     */
    public static String getAccessToken() {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_ACCESS_TOKEN, "");
    }

    public static void saveWristbandStep(String data) {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_WRISTBAND_STEP, data);
        editor.apply();
    }

    /**
     * The step value is kept as a String, not an int, so callers parse the number themselves, and
     * an empty string means nothing was saved.
     */
    public static String getWristbandStep() {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(),
                Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_WRISTBAND_STEP, "");
    }
    /**
     * Method description:
     * 获取版本
     *
     * @return int
     */
    public static int getServerVersion() {
        // Defaults to 0, the same value initAppData writes.
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getInt(SP_SERVER_VERSION, 0);
    }

    /**
     * Method description:
     * 保存版本
     *
     * @param type ：版本
     */
    public static void saveServerVersion(int type) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_SERVER_VERSION, type);
        editor.apply();
    }

    /**
     * Method description:
     * 获取主页面的滚动列表索引
     *
     */
    public static int getMainListViewSelect() {
        // Reads only the stored copy of the index. MaApplication keeps its own position through
        // setMainListViewPosition, and this method does not update it.
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getInt(SP_MAIN_LISTVIEW_SELECT, 0);
    }

    /**
     * Method description:
     * 保存主页面的滚动列表索引
     *
     * @param index ：索引
     */
    public static void saveMainListViewSelect(int index) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_MAIN_LISTVIEW_SELECT, index);
        editor.apply();
    }

    /**
     * Method description:
     * 获取手环服务器地址(host:port)，默认192.168.4.28:8081
     *
     */
    public static String getWristbandSvrAddress() {
        // Unlike most getters here, the fallback is a non-empty host:port string. This class has
        // no setter for SP_WRISTBAND_SVR_ADDRESS, so any other value must come from code writing
        // the same file.
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_WRISTBAND_SVR_ADDRESS, "192.168.4.28:8081");
    }

    /**
     * Method description:
     * 获取第三方服务器ip
     *
     */
    public static String getTrdPartySvrIp() {
        // Third-party host and port are two keys, defaulting to an empty string and 0.
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_TRD_PARTY_SVR_IP, "");
    }

    /**
     * Method description:
     * 保存第三方服务器ip
     *
     */
    public static void saveTrdPartySvrIp(String ip) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_TRD_PARTY_SVR_IP, ip);
        editor.apply();
    }

    /**
     * Method description:
     * 获取第三方服务器port
     *
     */
    public static int getTrdPartySvrPort() {
        // Defaults to 0 when no port was saved.
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getInt(SP_TRD_PARTY_SVR_PORT, 0);
    }

    /**
     * Method description:
     * 保存第三方服务器port
     *
     */
    public static void saveTrdPartySvrPort(int port) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_TRD_PARTY_SVR_PORT, port);
        editor.apply();
    }

    /**
     * Method description:
     * 获取是否以轻提示添加过摄像头
     *
     */
    public static boolean isShowedPromptAddDev() {
        // Defaults to false, so the prompt counts as not yet shown until
        // saveShowedPromptAddDev(true) is stored.
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getBoolean(SP_SHOWED_PROMPT_ADD_DEV, false);
    }

    /**
     * Method description:
     * 保存是否以轻提示添加过摄像头
     *
     */
    public static void saveShowedPromptAddDev(boolean bShowed) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SP_SHOWED_PROMPT_ADD_DEV, bShowed);
        editor.apply();
    }

    /**
     * Method description:
     * 获取是否已设置加密密码
     *
     */
    public static boolean isSetEncrypt() {
        // Defaults to false until saveSetEncrypt(true) runs. Only the flag is stored here, not the
        // password itself.
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getBoolean(SP_SET_ENCRYPT, false);
    }

    /**
     * Method description:
     * 保存是否已设置加密密码
     *
     */
    public static void saveSetEncrypt(boolean bSet) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SP_SET_ENCRYPT, bSet);
        editor.apply();
    }

    /**
     * Method description:
     * 获取平台登录分配的设备id
     *
     */
    public static String getPhoneId() {
        // An empty string means no ID has been saved yet.
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_PHONE_ID, "");
    }

    /**
     * Method description:
     * 保存平台登录分配的设备id
     *
     */
    public static void savePhoneId(String id) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_PHONE_ID, id);
        editor.apply();
    }

    /**
     * Method description:
     * 获取登录的服务器
     *
     */
    public static String getLoginServer(int customId) {
        // Reads the string that saveLoginServer wrote for the same customId, in the form
        // ip_port_puship_pushport, or an empty string if that ID was never saved.
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_REGISTER_SERVER+"_"+ customId, "");
    }

    /**
     * Method description:
     * 保存登录的服务器
     *
     */
    public static void saveLoginServer(int customId, String ip, int port, String push_ip, int push_port) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        // Joins the four values with underscores; for example, ("h1", 7000, "h2", 7001) gives
        // "h1_7000_h2_7001". The result splits back into exactly four fields only when neither
        // host contains an underscore, and a null host is appended as the text "null".
        StringBuilder server = new StringBuilder();
        server.append(ip).append("_").append(port).append("_").append(push_ip).append("_").append(push_port);
        // The key is SP_REGISTER_SERVER, an underscore and the ID; for example, customId 3 gives
        // "SP_REGISTER_SERVER_3". Each ID keeps its own entry, and saving again for the same ID
        // replaces it.
        editor.putString(SP_REGISTER_SERVER+"_"+ customId, server.toString());
        editor.apply();
    }

    /**
     * Method description:
     * 获取huawei emui
     *
     */
    public static String getHuaweiEmui() {
        // Returns an empty string until saveHuaweiEmui stores a value.
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_HUAWEI_EMUI, "");
    }

    /**
     * Method description:
     * 保存huawei emui
     *
     */
    public static void saveHuaweiEmui(String emui) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_HUAWEI_EMUI, emui);
        editor.apply();
    }

    /**
     * Method description:
     * 获取升级服务器ip
     *
     */
    public static String getUpdateSvrIp() {
        // Update host and port are two keys, defaulting to an empty string and 0.
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_UPDATE_SVR_IP, "");
    }

    /**
     * Method description:
     * 保存升级服务器ip
     *
     */
    public static void saveUpdateSvrIp(String ip) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_UPDATE_SVR_IP, ip);
        editor.apply();
    }

    /**
     * Method description:
     * 获取升级服务器port
     *
     */
    public static int getUpdateSvrPort() {
        // Defaults to 0 when no port was saved.
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getInt(SP_UPDATE_SVR_PORT, 0);
    }

    /**
     * Method description:
     * 保存升级服务器port
     *
     */
    public static void saveUpdateSvrPort(int port) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_UPDATE_SVR_PORT, port);
        editor.apply();
    }

    /**
     * Method description:
     * 获取广告服务器ip
     *
     */
    public static String getAdSvrIp() {
        // Reads the SP_AD_SVR_D_NAME key, which saveAdSvrIp writes. The default is an empty
        // string.
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_AD_SVR_D_NAME, "");
    }

    /**
     * Method description:
     * 保存广告服务器ip
     *
     */
    public static void saveAdSvrIp(String ip) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_AD_SVR_D_NAME, ip);
        editor.apply();
    }

    /**
     * Method description:
     * 获取广告服务器port
     *
     */
    public static int getAdSvrPort() {
        // Defaults to 0, like the other port getters.
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getInt(SP_AD_SVR_PORT, 0);
    }

    /**
     * Method description:
     * 保存广告服务器port
     *
     */
    public static void saveAdSvrPort(int port) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_AD_SVR_PORT, port);
        editor.apply();
    }

    /**
     * Method description:
     * 获取广告服务器path
     *
     */
    public static String getAdSvrPath() {
        // Returns an empty string until saveAdSvrPath runs.
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_AD_SVR_PATH, "");
    }

    /**
     * Method description:
     * 保存广告服务器path
     *
     */
    public static void saveAdSvrPath(String path) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_AD_SVR_PATH, path);
        editor.apply();
    }

    /**
     * Method description:
     * 获取是否显示广告
     *
     */
    public static boolean isShowAd() {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        // Defaults to false, so nothing is reported as shown until saveIsShowAd(1) is stored.
        return preferences.getBoolean(SP_IS_SHOW_AD, false);
    }

    /**
     * Method description:
     * 保存是否显示广告
     *
     */
    public static void saveIsShowAd(int N) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        // Turns the int into a boolean: only exactly 1 stores true, so 0, 2 or -1 all store false.
        editor.putBoolean(SP_IS_SHOW_AD, (1 == N));
        editor.apply();
    }

    // ===================== for huawei push token
    public static String getHuaweiPushToken() {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        // Returns an empty string until saveHuaweiPushToken runs. It is stored under its own key,
        // separate from the other channel tokens.
        return preferences.getString(SP_HUAWEI_PUSH_TOKEN, "");
    }

    public static void saveHuaweiPushToken(String action) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_HUAWEI_PUSH_TOKEN, action);
        editor.apply();
    }

    /**
     * Defaults to false until saveHuaweiPushConnect(true) is stored.
     */
    public static boolean isHuaweiPushConnect() {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getBoolean(SP_HUAWEI_PUSH_CONNECT, false);
    }

    public static void saveHuaweiPushConnect(boolean isConnect) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SP_HUAWEI_PUSH_CONNECT, isConnect);
        editor.apply();
    }

    /**
     * Defaults to false, independent of the connect and state flags.
     */
    public static boolean isHuaweiPushEn() {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getBoolean(SP_HUAWEI_PUSH_EN, false);
    }

    public static void saveHuaweiPushEn(boolean en) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SP_HUAWEI_PUSH_EN, en);
        editor.apply();
    }

    /**
     * Defaults to false until saveHuaweiPushStateOk(true) is stored.
     */
    public static boolean isHuaweiPushStateOk() {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getBoolean(SP_HUAWEI_PUSH_STATE_OK, false);
    }

    public static void saveHuaweiPushStateOk(boolean en) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SP_HUAWEI_PUSH_STATE_OK, en);
        editor.apply();
    }

    /**
     * 人脸识别的推送开关
     */
    public static boolean isPushSwitchFace() {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        // Defaults to true, like SP_PUSH_SWITCH, but initAppData does not reset this key.
        return preferences.getBoolean(SP_PUSH_SWITCH_FACE, true);
    }

    public static void savePushSwitchFace(boolean isPush) {
        SharedPreferences preferences = MaApplication.getContext().
                getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SP_PUSH_SWITCH_FACE, isPush);
        editor.apply();
    }
}
