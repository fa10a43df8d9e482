package com.tech.struct;

/**
 * One alarm as the alarm video screens show it, filled by PushUtil.getAlarmInfo from a pushed
 * alarm: which device raised it, on which sub-device or zone, what and when, and the camera and
 * channel whose video belongs to it.
 */
public class StructAlarmInfo {

    private String m_strAlarmDevId;
    private String m_strAlarmDevAlias;
    private String m_strAlarmSubDevAlias;
    private String m_strAlarmCodeName;
    private String m_strAlarmTime;
    private int m_s32ZoneNum;
    private String m_strRelateIpcId;
    private int m_s32RelateCh;

    public String getAlarmDevId() {
        return m_strAlarmDevId;
    }

    public void setAlarmDevId(String strAlarmDevId) {
        m_strAlarmDevId = strAlarmDevId;
    }

    public String getAlarmDevAlias() {
        return m_strAlarmDevAlias;
    }

    public void setAlarmDevAlias(String strAlarmDevAlias) {
        m_strAlarmDevAlias = strAlarmDevAlias;
    }

    public String getAlarmSubDevAlias() {
        return m_strAlarmSubDevAlias;
    }

    public void setAlarmSubDevAlias(String strAlarmSubDevAlias) {
        m_strAlarmSubDevAlias = strAlarmSubDevAlias;
    }

    public String getAlarmCodeName() {
        return m_strAlarmCodeName;
    }

    public void setAlarmCodeName(String strAlarmCodeName) {
        m_strAlarmCodeName = strAlarmCodeName;
    }

    public String getAlarmTime() {
        return m_strAlarmTime;
    }

    public void setAlarmTime(String strAlarmTime) {
        m_strAlarmTime = strAlarmTime;
    }

    public int getZoneNum() {
        return m_s32ZoneNum;
    }

    public void setZoneNum(int s32ZoneNum) {
        m_s32ZoneNum = s32ZoneNum;
    }

    public String getRelateIpcId() {
        return m_strRelateIpcId;
    }

    public void setRelateIpcId(String strRelateIpcId) {
        m_strRelateIpcId = strRelateIpcId;
    }

    public int getRelateCh() {
        return m_s32RelateCh;
    }

    public void setRelateCh(int s32RelateCh) {
        m_s32RelateCh = s32RelateCh;
    }
}
