package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list of wireless devices learned by a panel (Host/GetRemote, GetSensor, GetSwitch …):
 * their codes, or for a wireless switch scan the switches found (position and MAC address),
 * with whether more pages follow and the offset to ask for next.
 */
public class StructSettingWireless {

    private int m_s32Total;
    private int m_s32Offset;
    private boolean m_bIsReqContinue;
    private int m_s32ErrNo;
    private int m_s32NumMaxLen;
    private int m_s32NumMinLen;
    private List<String> m_list = new ArrayList<String>();
    private List<WifiSwitch> m_listWifiSwitch = new ArrayList<WifiSwitch>();

    public int getTotal() {
        return m_s32Total;
    }

    public void setTotal(int s32Total) {
        m_s32Total = s32Total;
    }

    /** After parsing: the offset of the next page when one follows. */
    public int getOffset() {
        return m_s32Offset;
    }

    public void setOffset(int s32Offset) {
        m_s32Offset = s32Offset;
    }

    public boolean isReqContinue() {
        return m_bIsReqContinue;
    }

    public void setIsReqContinue(boolean bIsReqContinue) {
        m_bIsReqContinue = bIsReqContinue;
    }

    /** The reply's Err, 0 when it succeeded. */
    public int getErrNo() {
        return m_s32ErrNo;
    }

    public void setErrNo(int s32ErrNo) {
        m_s32ErrNo = s32ErrNo;
    }

    public void setNumMaxLen(int s32NumMaxLen) {
        m_s32NumMaxLen = s32NumMaxLen;
    }

    public void setNumMinLen(int s32NumMinLen) {
        m_s32NumMinLen = s32NumMinLen;
    }

    /** The codes themselves, one per slot, empty slots included. */
    public List<String> getList() {
        return m_list;
    }

    /** The switches found by a scan, in reply order. */
    public List<WifiSwitch> getWifiSwitchList() {
        return m_listWifiSwitch;
    }

    public void addWifiSwitch(String strMac, int s32Position) {
        WifiSwitch wifiSwitch = new WifiSwitch();
        wifiSwitch.m_strMac = strMac;
        wifiSwitch.m_s32Position = s32Position;
        m_listWifiSwitch.add(wifiSwitch);
    }

    /** One wireless switch found by a scan: its slot (Num) and MAC address. */
    public static class WifiSwitch {

        private String m_strMac;
        private int m_s32Position;

        public String getMac() {
            return m_strMac;
        }
    }
}
