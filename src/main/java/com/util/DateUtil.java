package com.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time texts as the app and the server exchange them: "yyyy-MM-dd HH:mm:ss" (the alarm
 * query range, alarm times), "yyyy-MM-dd" for a day. Servers above version 1002 take and send
 * these times in UTC; the app shows and picks them in the phone's time zone.
 */
public class DateUtil {
    private static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMAT_DATE = "yyyy-MM-dd";

    /**
     * Today in the phone's time zone, e.g. "2019-05-20".
     */
    public static String getCurrentDate() {
        return format(new Date(), FORMAT_DATE, TimeZone.getDefault());
    }

    /**
     * Now in the phone's time zone, e.g. "2019-05-20 14:03:09".
     */
    public static String getCurrentTime() {
        return format(new Date(), FORMAT_DATE_TIME, TimeZone.getDefault());
    }

    /**
     * The same moment one day ago, in the phone's time zone.
     */
    public static String getYesterdayTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return format(calendar.getTime(), FORMAT_DATE_TIME, TimeZone.getDefault());
    }

    /**
     * The same moment one month ago, in the phone's time zone.
     */
    public static String getLastMonthTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        return format(calendar.getTime(), FORMAT_DATE_TIME, TimeZone.getDefault());
    }

    /**
     * Now in UTC.
     */
    public static String local2UTC() {
        return format(new Date(), FORMAT_DATE_TIME, TimeZone.getTimeZone("UTC"));
    }

    /**
     * A local "yyyy-MM-dd HH:mm:ss" time as the same moment in UTC. Text in another shape is
     * returned as it is.
     */
    public static String local2UTC(String strLocalTime) {
        return convert(strLocalTime, TimeZone.getDefault(), TimeZone.getTimeZone("UTC"));
    }

    /**
     * A UTC "yyyy-MM-dd HH:mm:ss" time as the same moment in the phone's time zone. Text in
     * another shape is returned as it is.
     */
    public static String utc2Local(String strUtcTime) {
        return convert(strUtcTime, TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
    }

    private static String convert(String strTime, TimeZone timeZoneFrom, TimeZone timeZoneTo) {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE_TIME, Locale.US);
        sdf.setTimeZone(timeZoneFrom);
        try {
            return format(sdf.parse(strTime), FORMAT_DATE_TIME, timeZoneTo);
        } catch (ParseException e) {
            e.printStackTrace();
            return strTime;
        }
    }

    private static String format(Date date, String strFormat, TimeZone timeZone) {
        SimpleDateFormat sdf = new SimpleDateFormat(strFormat, Locale.US);
        sdf.setTimeZone(timeZone);
        return sdf.format(date);
    }
}
