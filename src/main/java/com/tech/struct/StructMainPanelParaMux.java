package com.tech.struct;

/**
 * One learned wireless device of a panel as the device config list shows it. The type says
 * which pair of name and code applies: 1 sensor (zone), 2 remote, 3 switch. The zone number is
 * the device's slot on the panel, used to delete it.
 */
public class StructMainPanelParaMux {

    private int m_s32DevType;
    private int m_s32ZoneNum;
    private String m_strZoneName;
    private String m_strZoneID;
    private String m_strRemoteName;
    private String m_strRemoteID;
    private String m_strSwitchName;
    private String m_strSwitchID;

    public int getDevType() {
        return m_s32DevType;
    }

    public void setDevType(int s32DevType) {
        m_s32DevType = s32DevType;
    }

    public int getZoneNum() {
        return m_s32ZoneNum;
    }

    public void setZoneNum(int s32ZoneNum) {
        m_s32ZoneNum = s32ZoneNum;
    }

    public String getZoneName() {
        return m_strZoneName;
    }

    public void setZoneName(String strZoneName) {
        m_strZoneName = strZoneName;
    }

    public String getZoneID() {
        return m_strZoneID;
    }

    public void setZoneID(String strZoneID) {
        m_strZoneID = strZoneID;
    }

    public String getRemoteName() {
        return m_strRemoteName;
    }

    public void setRemoteName(String strRemoteName) {
        m_strRemoteName = strRemoteName;
    }

    public String getRemoteID() {
        return m_strRemoteID;
    }

    public void setRemoteID(String strRemoteID) {
        m_strRemoteID = strRemoteID;
    }

    public String getSwitchName() {
        return m_strSwitchName;
    }

    public void setSwitchName(String strSwitchName) {
        m_strSwitchName = strSwitchName;
    }

    public String getSwitchID() {
        return m_strSwitchID;
    }

    public void setSwitchID(String strSwitchID) {
        m_strSwitchID = strSwitchID;
    }
}
