package com.tech.struct;

import java.util.HashMap;

/**
 * One row of the peripheral list grouped by device type: type 0 is the group's head row, type 1
 * a device row. Both carry a device's reply map (the head row that of the group's first device);
 * a device row also keeps the index of its device in the unsorted device list.
 */
public class StructDeviceClassify {

    private int m_s32Type;
    private HashMap<String, Object> m_hmDev;
    private int m_s32DeviceInfo;

    /** 0 head row, 1 device row: AdapterSmartDeviceClassifyEx uses it as the view type. */
    public int getType() {
        return m_s32Type;
    }

    public void setType(int s32Type) {
        m_s32Type = s32Type;
    }

    public HashMap<String, Object> getDevMap() {
        return m_hmDev;
    }

    public void setDevMap(HashMap<String, Object> hmDev) {
        m_hmDev = hmDev;
    }

    public void setDeviceInfo(int s32DeviceInfo) {
        m_s32DeviceInfo = s32DeviceInfo;
    }
}
