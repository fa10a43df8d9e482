/*
 * Checks DateUtil's conversions between local time and UTC, and its default query range. The
 * default time zone is pinned to Asia/Shanghai around each test and restored afterwards.
 */
package com.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {
    /**
     * TimeZone.setDefault is JVM-wide, so the saved zone is put back in tearDown to keep the
     * change from reaching other tests.
     */
    private TimeZone m_timeZoneDefault;

    @Before
    public void setUp() {
        m_timeZoneDefault = TimeZone.getDefault();
        // Shanghai is UTC+8 with no daylight saving, so each conversion is a fixed 8-hour shift.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(m_timeZoneDefault);
    }

    /** Servers above 1002 get the alarm query range in UTC and send alarm times back in UTC. */
    @Test
    public void queryTimesGoOutInUtcAndAlarmTimesComeBackLocal() {
        // Midnight 00:30 on the 20th minus 8 hours is 16:30 on the 19th.
        assertEquals("2019-05-19 16:30:00", DateUtil.local2UTC("2019-05-20 00:30:00"));
        // 23:30 plus 8 hours crosses midnight to 07:30 on the 20th.
        assertEquals("2019-05-20 07:30:00", DateUtil.utc2Local("2019-05-19 23:30:00"));
        assertEquals("", DateUtil.utc2Local(""));
    }

    /** The alarm list opens on the range from yesterday to now. */
    @Test
    public void defaultQueryRangeSpansOneDayUpToNow() throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long s64Start = sdf.parse(DateUtil.getYesterdayTime()).getTime();
        long s64End = sdf.parse(DateUtil.getCurrentTime()).getTime();
        long s64Now = System.currentTimeMillis();

        // The tolerance is 1 second, because the two calls may fall on either side of a second
        // boundary.
        assertEquals(24 * 3600, (s64End - s64Start) / 1000, 1);
        assertEquals(s64Now / 1000, s64End / 1000, 1);
    }
}
