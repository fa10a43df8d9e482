package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * The recordings of one day on a device channel, for the replay time bar: the date, the time to
 * seek to, and the recorded ranges as start and end times.
 */
public class StructReplayTimeLine {

    private int m_s32Year;
    private int m_s32Mon;
    private int m_s32Day;
    private int m_s32Hour;
    private int m_s32Min;
    private int m_s32Second;
    private List<StructTime> m_listTime = new ArrayList<StructTime>();

    public int getYear() {
        return m_s32Year;
    }

    public void setYear(int s32Year) {
        m_s32Year = s32Year;
    }

    public int getMon() {
        return m_s32Mon;
    }

    public void setMon(int s32Mon) {
        m_s32Mon = s32Mon;
    }

    public int getDay() {
        return m_s32Day;
    }

    public void setDay(int s32Day) {
        m_s32Day = s32Day;
    }

    public int getHour() {
        return m_s32Hour;
    }

    public int getMin() {
        return m_s32Min;
    }

    public int getSecond() {
        return m_s32Second;
    }

    /** The list itself, in the order the ranges were added. */
    public List<StructTime> getListTime() {
        return m_listTime;
    }

    /** Appends one recorded range, start and end in seconds of the day (reply StartTime, EndTime). */
    public void addReplayTimeLine(int s32TimeS, int s32TimeE) {
        StructTime stTime = new StructTime();
        stTime.m_s32TimeS = s32TimeS;
        stTime.m_s32TimeE = s32TimeE;
        m_listTime.add(stTime);
    }

    /** One recorded range, start and end in seconds of the day. */
    public static class StructTime {

        private int m_s32TimeS;
        private int m_s32TimeE;

        public int getTimeS() {
            return m_s32TimeS;
        }

        public int getTimeE() {
            return m_s32TimeE;
        }
    }
}
