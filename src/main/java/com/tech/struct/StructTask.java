package com.tech.struct;

import java.util.HashMap;

/**
 * One request queued on TaskDispatcher: the command that says how it is sent (login, or a tap
 * request with or without a label array), the XML labels and values that XmlDevice.setSimplePara
 * builds it from, the label array resource and the tap code.
 */
public class StructTask {

    private int m_s32Cmd;
    private String m_strSecondLabel;
    private String m_strThirdLabel;
    private HashMap<String, String> m_mapLabel;
    private int m_s32ResId;
    private int m_s32TapDef;

    public int getCmd() {
        return m_s32Cmd;
    }

    public void setCmd(int s32Cmd) {
        m_s32Cmd = s32Cmd;
    }

    public String getSecondLabel() {
        return m_strSecondLabel;
    }

    public void setSecondLabel(String strSecondLabel) {
        m_strSecondLabel = strSecondLabel;
    }

    public String getThirdLabel() {
        return m_strThirdLabel;
    }

    public void setThirdLabel(String strThirdLabel) {
        m_strThirdLabel = strThirdLabel;
    }

    public HashMap<String, String> getMapLabel() {
        return m_mapLabel;
    }

    public void setMapLabel(HashMap<String, String> mapLabel) {
        m_mapLabel = mapLabel;
    }

    /** The R.array label list sent with the values. */
    public int getResId() {
        return m_s32ResId;
    }

    public void setResId(int s32ResId) {
        m_s32ResId = s32ResId;
    }

    /** The command code passed to NetManage.reqTap. */
    public int getTapDef() {
        return m_s32TapDef;
    }

    public void setTapDef(int s32TapDef) {
        m_s32TapDef = s32TapDef;
    }
}
