package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions a smart-home device offers (reply Home/GetDevActList): for each one its name and
 * the action number that triggers it, with the status it reports.
 */
public class StructDeviceAction {

    private int m_s32DevNo;
    private String m_strErrNo;
    private List<DeviceAction> m_listAction = new ArrayList<DeviceAction>();

    public void setmDevNo(int s32DevNo) {
        m_s32DevNo = s32DevNo;
    }

    public void setErrNo(String strErrNo) {
        m_strErrNo = strErrNo;
    }

    /** The list itself, in reply order. */
    public List<DeviceAction> getActionList() {
        return m_listAction;
    }

    public void addDeviceAction(int s32DevNo, String strActionName, int s32ActionCmd,
            int s32Status, String strStatus, String strRecordType) {
        DeviceAction deviceAction = new DeviceAction();
        deviceAction.m_s32DevNo = s32DevNo;
        deviceAction.m_strActionName = strActionName;
        deviceAction.m_s32ActionCmd = s32ActionCmd;
        deviceAction.m_s32Status = s32Status;
        deviceAction.m_strStatus = strStatus;
        deviceAction.m_strRecordType = strRecordType;
        m_listAction.add(deviceAction);
    }

    /** One action: Fun (its name), DevActionNo (the number sent to run it), StatusInt/StatusStr, SubDevSel. */
    public static class DeviceAction {

        private int m_s32DevNo;
        private String m_strActionName;
        private int m_s32ActionCmd;
        private int m_s32Status;
        private String m_strStatus;
        private String m_strRecordType;
        private int m_s32MultiPointSel;

        public String getActionName() {
            return m_strActionName;
        }

        public int getActionCmd() {
            return m_s32ActionCmd;
        }

        public void setMultiPointSel(int s32MultiPointSel) {
            m_s32MultiPointSel = s32MultiPointSel;
        }
    }
}
