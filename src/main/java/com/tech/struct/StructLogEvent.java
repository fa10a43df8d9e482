package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged device log (Client/GetLog: alarm, operation or system log): the entries received so
 * far, the total the device holds and the offset of the last page. A screen keeps one of these
 * for all pages and appends each page's entries to it.
 */
public class StructLogEvent {

    private int m_s32Total;
    private int m_s32Offset;
    private int m_s32LogType;
    private int m_s32ErrNum;
    private List<LogEvent> m_listLog = new ArrayList<LogEvent>();

    public int getTotal() {
        return m_s32Total;
    }

    public void setTotal(int s32Total) {
        m_s32Total = s32Total;
    }

    public int getOffset() {
        return m_s32Offset;
    }

    public void setOffset(int s32Offset) {
        m_s32Offset = s32Offset;
    }

    public void setLogType(int s32LogType) {
        m_s32LogType = s32LogType;
    }

    /** 0: the log was read without error. */
    public int getErrNum() {
        return m_s32ErrNum;
    }

    /** The entries themselves, in reply order. */
    public List<LogEvent> getList() {
        return m_listLog;
    }

    public void addLog(String strTime, String strCid, int s32Num, int s32OptCode, int s32OptType,
            String strOperator, int s32Event, String strAreaName, String strDevName) {
        LogEvent logEvent = new LogEvent();
        logEvent.m_strTime = strTime;
        logEvent.m_strCid = strCid;
        logEvent.m_s32Num = s32Num;
        logEvent.m_s32OptCode = s32OptCode;
        logEvent.m_s32OptType = s32OptType;
        logEvent.m_strOperator = strOperator;
        logEvent.m_s32Event = s32Event;
        logEvent.m_strAreaName = strAreaName;
        logEvent.m_strDevName = strDevName;
        m_listLog.add(logEvent);
    }

    /**
     * One log entry: Time, Cid (event code), Num (zone or user number), OptCode, OptType,
     * Operator, Event, and for alarm logs AreaName and DevName (null where the log has none).
     */
    public static class LogEvent {

        private String m_strTime;
        private String m_strCid;
        private int m_s32Num;
        private int m_s32OptCode;
        private int m_s32OptType;
        private String m_strOperator;
        private int m_s32Event;
        private String m_strAreaName;
        private String m_strDevName;

        public String getTime() {
            return m_strTime;
        }

        public String getCid() {
            return m_strCid;
        }

        public int getNum() {
            return m_s32Num;
        }

        public int getOptCode() {
            return m_s32OptCode;
        }

        public int getOptType() {
            return m_s32OptType;
        }

        public String getOperator() {
            return m_strOperator;
        }

        public int getEvent() {
            return m_s32Event;
        }

        public String getAreaName() {
            return m_strAreaName;
        }

        public String getDevName() {
            return m_strDevName;
        }
    }
}
