package com.tech.struct;

/**
 * Where an uploaded alarm video is to be filed: the account, the alarm it belongs to and the
 * database server (from the reply that starts the upload) that records it.
 */
public class StructTransAlarmVideo {

    private String m_strAccount;
    private String m_strAlarmNumber;
    private String m_strDbIp;
    private int m_s32DbPort;

    public String getAccount() {
        return m_strAccount;
    }

    public void setAccount(String strAccount) {
        m_strAccount = strAccount;
    }

    public String getAlarmNumber() {
        return m_strAlarmNumber;
    }

    public void setAlarmNumber(String strAlarmNumber) {
        m_strAlarmNumber = strAlarmNumber;
    }

    public String getDbIp() {
        return m_strDbIp;
    }

    public void setDbIp(String strDbIp) {
        m_strDbIp = strDbIp;
    }

    public int getDbPort() {
        return m_s32DbPort;
    }

    public void setDbPort(int s32DbPort) {
        m_s32DbPort = s32DbPort;
    }
}
