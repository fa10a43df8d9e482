package com.activity.gaosi;

import com.tech.struct.StructNetInfo;

/**
 * One video channel of a device on the channel screens: how to reach it (the connection data
 * the player and speaker are given, with the channel number), its name and its status.
 */
public class StructChInfo {

    private StructNetInfo m_stNetInfo;
    private String m_strName;
    private String m_strStatus;

    public StructNetInfo getNetInfo() {
        return m_stNetInfo;
    }

    public void setNetInfo(StructNetInfo stNetInfo) {
        m_stNetInfo = stNetInfo;
    }

    public String getName() {
        return m_strName;
    }

    public void setName(String strName) {
        m_strName = strName;
    }

    public void setStatus(String strStatus) {
        m_strStatus = strStatus;
    }
}
