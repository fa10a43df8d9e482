package com.bean;

/**
 * One scene of a host's scene list (reply entry with SceneNo, Name, ControlMode, Type).
 */
public class Fortune3SceneInfo {
    private int m_s32SceneNo;
    private String m_strName;
    private int m_s32ControlMode;
    private int m_s32Type;

    public int getSceneNo() {
        return m_s32SceneNo;
    }

    public void setSceneNo(int s32SceneNo) {
        m_s32SceneNo = s32SceneNo;
    }

    public String getName() {
        return m_strName;
    }

    public void setName(String strName) {
        m_strName = strName;
    }

    public void setControlMode(int s32ControlMode) {
        m_s32ControlMode = s32ControlMode;
    }

    public void setType(int s32Type) {
        m_s32Type = s32Type;
    }
}
