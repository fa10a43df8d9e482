package com.tech.define;

/**
 * Smart-home peripheral types: the DevType values of the Home device lists (GetDevList of a
 * host, Home/GetDevAttr …), as the screens switch on them.
 */
public class SmartHomeDefined {

    /** Switch with up to 3 channels (Sn list). */
    public static final int DEV_TYPE_SWITCH = 0;
    /** Curtain: open, stop, close. */
    public static final int DEV_TYPE_CURTAIN = 8;
    /** Door lock, opened with a password. */
    public static final int DEV_TYPE_DOOR_LOCK = 12;
    /** Colour LED (MaDevColorLedActivity). */
    public static final int DEV_TYPE_COLOR_LED = 19;
    /** Colour temperature LED (MaDevColorTempLedActivity). */
    public static final int DEV_TYPE_COLOR_TEMP_LED = 21;
    /** The lights: shown with up to three on/off channels, the two LEDs among them. */
    public static final int[] DEV_TYPES_LIGHT = {7, 17, DEV_TYPE_COLOR_LED, 20, DEV_TYPE_COLOR_TEMP_LED};

    /**
     * Whether a peripheral is a security device (a detector that takes part in the security
     * settings: link detection, group, time) rather than one that is switched or controlled.
     * Controlled devices are the switch, the lights, the curtain and the door lock; every other
     * type is a detector.
     */
    public static boolean checkIsSecurityDev(int s32DevType) {
        if (s32DevType < 0 || s32DevType == DEV_TYPE_SWITCH || s32DevType == DEV_TYPE_CURTAIN
                || s32DevType == DEV_TYPE_DOOR_LOCK) {
            return false;
        }
        for (int s32Light : DEV_TYPES_LIGHT) {
            if (s32DevType == s32Light) {
                return false;
            }
        }
        return true;
    }
}
