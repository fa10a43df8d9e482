package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list of the FSK wireless devices of a panel (Host/GetWlsList): each one's type, code
 * and slot, with whether more pages follow and the offset to ask for next.
 */
public class StructFskWirelessDev {

    private int m_s32total;
    private int m_s32ReqOffset;
    private boolean m_bReqContinue;
    private String m_strErrNo;
    private List<FskWirelessDev> m_listDev = new ArrayList<FskWirelessDev>();

    public int getS32total() {
        return m_s32total;
    }

    public void setS32total(int s32Total) {
        m_s32total = s32Total;
    }

    public void setS32ReqOffset(int s32ReqOffset) {
        m_s32ReqOffset = s32ReqOffset;
    }

    public void setbReqContinue(boolean bReqContinue) {
        m_bReqContinue = bReqContinue;
    }

    public void setStrErrNo(String strErrNo) {
        m_strErrNo = strErrNo;
    }

    public void addFskWirelessDev(int s32Type, String strCode, int s32Pos) {
        FskWirelessDev dev = new FskWirelessDev();
        dev.m_s32Type = s32Type;
        dev.m_strCode = strCode;
        dev.m_s32Pos = s32Pos;
        m_listDev.add(dev);
    }

    /** One FSK wireless device: Type, Code, Num (its slot). */
    public static class FskWirelessDev {

        private int m_s32Type;
        private String m_strCode;
        private int m_s32Pos;
    }
}
