/*
 * Compile-time configuration for the app: login server choices, push business numbers, feature
 * switches and push/registration endpoints. The private ADDRESS_* and PORT_* constants are only
 * candidates; a server takes effect only when it is listed in LOGIN_ADDRESS, currently just the
 * overseas entry. LOGIN_ADDRESS and LOGIN_PORT are parallel arrays, so element i of one pairs with
 * element i of the other, and both must keep the same length within the 1 to 8 range their
 * comments allow. PUSH_MODE_SELECT picks one of the PUSH_MODE_* codes, here the FCM value 3. The
 * static final primitives and strings are constant expressions, so Java copies them into the
 * classes that read them, and changing one means recompiling those readers; the two arrays are not
 * constants and are read at run time.
 */
package com.jalrino;

/**
 * <p>
 * 文件描述：所有的配置项
 */
public class AppDefined {

    // region 可配置项

    /**
     * 国内请使用此地址
     */
    private static final String ADDRESS_CHINA = "www.cms-one.example";

    /**
     * 国内请使用此地址
     */
    private static final String ADDRESS_CHINA2 = "www.cms-two.example";

    /**
     * 国内请使用此地址
     */
    private static final String ADDRESS_CHINA3 = "www.cms-three.example";

    /**
     * 国外请使用此地址
     */
    private static final String ADDRESS_OVERSEAS = "203.0.113.10";

    /**
     * 中东地区请使用此地址
     */
    private static final String ADDRESS_CUSTOM = "www.custom-cloud.example";

    /**
     * 国内请使用此地址
     */
    private static final int PORT_CHINA = 7886;

    /**
     * 国内请使用此地址
     */
    private static final int PORT_CHINA2 = 7885;

    /**
     * 国内请使用此地址
     */
    private static final int PORT_CHINA3 = 7884;

    /**
     * 国外请使用此地址
     */
    private static final int PORT_OVERSEAS = 7886;

    /**
     * 中东地区请使用此地址
     */
    private static final int PORT_CUSTOM = 7886;

    // 切换登录服务器地址，数组元素只能括1到8个
    public static final String[] LOGIN_ADDRESS = new String[]{
            ADDRESS_OVERSEAS,
    };
    // 切换登录服务器, 对应切换推送服务器，数组元素只能括1到8个
    public static final int[] LOGIN_PORT = new int[]{
            PORT_OVERSEAS,
    };

    /**
     * 应用业务号
     */
    public static final int APP_PUSH_NUM = 3;

    // 华为推送
    public static final int APP_PUSH_NUM_HUAWEI = 59;

    /**
     * 自定义功能，对应数据库表CustomerServer的CC_Id字段
     */
    // 中东app定制服务器
    public static final int LOGIN_CUSTOM_ID = 1;

    /**
     * 是否显示华为定制页面
     */
    public static final boolean IS_CONFIG_HUAWEI = false;

    /**
     * 启动时是否使用广告广告
     */
    public static final boolean IS_CONFIG_ADVER = false;

    /**
     * 是否支持华为摄像头扫描
     */
    public static final boolean IS_CONFIG_FORTUNE3_CHECK_NEW_IPC = false;

    /**
     * 选择添加设备界面是优化设计版本
     */
    public static final boolean IS_CONFIG_SELECT_ADD_DEVICE = false;

    /**
     * 是否支持语音报警
     */
    public static final boolean IS_CONFIG_ALARM_SWITCH = false;

    /**
     * 是否支持相册推送
     */
    public static final boolean IS_CONFIG_ALARM_VIDEO_SWITCH = false;

    /**
     * 自动录像开关功能
     */
    public static final boolean IS_CONFIG_APP_RECORD = false;

    /**
     * 是否支持人脸识别
     */
    public static final boolean IS_CONFIG_FACE = false;

    /**
     * 是否显示心率
     */
    public static final boolean IS_CONFIG_HEALTH = false;

    /**
     * 是否支持对设备进行加密设置（Wifiblue）
     */
    public static final boolean IS_CONFIG_WIFI_BLUE = false;

    /**
     * 是否使用GaoSi的通用接口
     */
    public static final boolean IS_CONFIG_GAO_SI = false;

    /**
     * 是否支持获取设备列表能力([1073871873])
     */
    public static final boolean IS_CONFIG_PANEL_OLD_VIEW = false;

    /**
     * 是否使用WPRO APP
     * 使用自定义的PushToken及对应的pushNum
     */
    public static final boolean IS_CONFIG_WPRO_APP = false;

    /**
     * 双推送
     */
    public static final boolean IS_CONFIG_DOUBLE_PUSH = false;

    /**
     * 获取天气信息
     */
    public static final boolean IS_CONFIG_GET_WEATHER = false;

    /**
     * 获取用户政策条款
     */
    public static final boolean IS_CONFIG_POLICY = false;

    /**
     * 海南定制：使用系统通讯录
     */
    public static final boolean IS_CONFIG_GREECE = false;

    /**
     * 是否显示拨打电话界面
     */
    public static final boolean IS_CONFIG_CALL_TECHNICAL_SUPPORT = false;

    /**
     * 服务器设置是否能设置IP地址
     */
    public static final boolean IS_CONFIG_LOGIN_EDIT_IP = false;

    /**
     * 登录账号邮箱或电话修改开关
     */
    public static final boolean IS_CONFIG_EDIT_LOGIN_ACCOUNT = true;

    /**
     * 手机号码及邮箱注册
     */
    public static final boolean IS_CONFIG_PHONE_EMAIL_REGISTER = false;

    /**
     * 短信服务开关
     */
    public static final boolean IS_CONFIG_SEND_SMS = true;

    /**
     * 邮箱服务开关
     */
    public static final boolean IS_CONFIG_EMAIL = true;

    /**
     * 能开启动态码密码锁
     */
    public static final boolean IS_CONFIG_GESTURE_LOCK_EN = false;

    /**
     * Default-open switch for the gesture lock, with no comment of its own. It pairs by name with
     * IS_CONFIG_GESTURE_LOCK_EN just above, and both are false in this build.
     */
    public static final boolean IS_CONFIG_GESTURE_LOCK_DEFAULT_OPEN = false;

    /**
     * 手势锁默认密码（仅6个9返回false的情况下采用）
     */
    public static final String GESTURE_LOCK_PWD = "1475369";

    /**
     * 竖屏全屏显示
     */
    public static final boolean IS_CONFIG_VERTICAL_SCREEN_FULL = false;

    /**
     * 报警信息
     */
    public static final boolean IS_CONFIG_ALARM_INFO = true;

    /**
     * 设备一键报警（只有一个设备时，一键按钮显示此设备）
     */
    public static final boolean IS_CONFIG_DEV_ONE_KEY_ALARM = false;

    /**
     * 用户一键报警（开关后，消息中心显示一键报警选项）
     */
    public static final boolean IS_CONFIG_USER_ONE_KEY_ALARM = false;

    /**
     * 鱼缸设备烟雾按键控制
     */
    public static final boolean IS_CONFIG_SMOKE_BOMB_CONTROL_FISH = false;

    /**
     * DVR设备烟雾按键控制
     */
    public static final boolean IS_CONFIG_SMOKE_BOMB_CONTROL_DVR = false;

    /**
     * 是否支持认证服务取消（取消后，直连）
     */
    public static final boolean IS_CONFIG_AUTHENTICATION_SERVER = true;

    /**
     * 是否可定时开关
     */
    public static final boolean IS_CONFIG_TIMING_SHOW_ALARM_DIALOG = false;

    /**
     * 设备列表是否显示设置按钮
     */
    public static final boolean IS_CONFIG_OPEN_DEBUG_BUTTON = false;

    /**
     * 设备共享模式
     */
    public static final boolean IS_CONFIG_SHARE_DEVICE = false;

    /**
     * 解码模式切换
     */
    public static final boolean IS_CONFIG_DECODE_MODE_CHANGE = false;

    /**
     * 镜像翻转
     */
    public static final boolean IS_CONFIG_PTZ_MIRROR = true;

    /**
     * 传感器个数显示名字（3个，6个）
     */
    public static final boolean IS_CONFIG_SHOW_SENSER_NAME_LENGTH = true;

    /* ===========================================================================================*/

    /*
     * 无物联的地区使用这个ID
     */
    public static final int CODE_AREA_ID = 1;

    /**
     * 第三方的推送，对应注册服务器CodeStation表SC_SafeCode字段
     */
    public static final int PUSH_MODE_JIGUANG = 1;
    /**
     * Although declared among the PUSH_MODE_* codes, these four are plain endpoint values, not
     * mode codes, and PUSH_MODE_SELECT does not refer to them. The push server host is given as a
     * literal IP rather than taken from the login address lists above.
     */
    public static final String PUSH_SERVER_IP = "203.0.113.20";
    /**
     * Port paired with PUSH_SERVER_IP. It must be kept distinct from REGISTER_SERVER_PORT, because
     * both endpoints sit on the same host.
     */
    public static final int PUSH_SERVER_PORT = 5879;
    /**
     * Same host as PUSH_SERVER_IP, written as a separate literal. Nothing ties the two together,
     * so moving the host means editing both constants.
     */
    public static final String REGISTER_SERVER_IP = "203.0.113.20";
    /**
     * Port paired with REGISTER_SERVER_IP. The shared host tells the two services apart only by
     * their ports, 5879 for push and 7809 for registration.
     */
    public static final int REGISTER_SERVER_PORT = 7809;

    // 信鸽
    public static final int PUSH_MODE_XINGE = 2;
    // FCM
    public static final int PUSH_MODE_FCM = 3;

    /**
     * 注册推送方式
     */
    public static final int PUSH_MODE_SELECT = PUSH_MODE_FCM;

    /**
     * 通知，手机状态栏显示的ID
     */
    public static final int NOTIFICATION_PUSH_ID = 65296;

    /**
     * 通知，手机状态栏显示的通道
     */
    public static final String NOTIFICATION_PUSH_CHANNEL_ID = "FF10";

    /**
     * 技术电话
     */
    public static final String TECHNICAL_SUPPORT_PHONE_NUMBER = "tel:10000000000";

    // endregion
}
