package com.tech.struct;

/**
 * A wireless device a panel has just learned (Host/WlsStudy or Host/FskStudy): its type, the
 * slot it goes to and its code; sent back as Host/WlsSave to keep it.
 */
public class StructSettingWirelessAutoCode {

    private int m_s32Type;
    private int m_s32Position;
    private String m_strCode;
    private int m_s32CodeMaxLen;
    private int m_s32Status;
    private int m_s32ErrNo;

    /** Index into R.array.WirelessType. */
    public int getType() {
        return m_s32Type;
    }

    public void setType(int s32Type) {
        m_s32Type = s32Type;
    }

    public int getPosition() {
        return m_s32Position;
    }

    public void setPosition(int s32Position) {
        m_s32Position = s32Position;
    }

    public String getCode() {
        return m_strCode;
    }

    public void setCode(String strCode) {
        m_strCode = strCode;
    }

    public void setCodeMaxLen(int s32CodeMaxLen) {
        m_s32CodeMaxLen = s32CodeMaxLen;
    }

    public void setStatus(int s32Status) {
        m_s32Status = s32Status;
    }

    /** 0 when learning succeeded. */
    public int getErrNo() {
        return m_s32ErrNo;
    }

    public void setErrNo(int s32ErrNo) {
        m_s32ErrNo = s32ErrNo;
    }
}
