package com.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.MaApplication;

/**
 * Store of the SMS build: the alarm panels driven by text message (name, phone number and the
 * message text of each command) and a log of the messages sent to and received from them. A
 * panel row is addressed by its KEY_ID.
 */
public class MaMsmDataBase extends SQLiteOpenHelper {

    private static final String DB_NAME = "msm.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_DEVICE = "TableDevice";
    private static final String TABLE_LOG = "TableLog";

    public static final String KEY_ID = BaseColumns._ID;
    public static final String KEY_ALARM_NAME = "Name";
    /** The panel's phone number, compared with the last 11 digits of a received message's sender. */
    public static final String KEY_ALARM_TEL = "Tel";
    /** Message texts of the commands. */
    public static final String KEY_ALARM_ARM = "Arm";
    public static final String KEY_ALARM_DISARM = "Disarm";
    public static final String KEY_ALARM_STAY = "Stay";
    public static final String KEY_ALARM_STATUS = "Status";
    public static final String KEY_ALARM_CLEAR = "Clear";
    public static final String KEY_ALARM_CUSTOM = "Custom";
    /** Message texts that switch an output on/off; the output number (1-8) is appended. */
    public static final String KEY_ALARM_SWITCH_ON = "SwitchOn";
    public static final String KEY_ALARM_SWITCH_OFF = "SwitchOff";

    private static final String KEY_LOG_CONTENT = "Content";
    private static final String KEY_LOG_TYPE = "Type";
    private static final String KEY_LOG_TIME = "Time";

    /** Log types: a message sent to a panel, a message received from one. */
    public static final int LOG_SEND = 0;
    public static final int LOG_RECV = 1;

    public MaMsmDataBase() {
        super(MaApplication.getContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_DEVICE + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_ALARM_NAME + " TEXT NOT NULL DEFAULT '', "
                + KEY_ALARM_TEL + " TEXT NOT NULL DEFAULT '', "
                + KEY_ALARM_ARM + " TEXT NOT NULL DEFAULT '', "
                + KEY_ALARM_DISARM + " TEXT NOT NULL DEFAULT '', "
                + KEY_ALARM_STAY + " TEXT NOT NULL DEFAULT '', "
                + KEY_ALARM_STATUS + " TEXT NOT NULL DEFAULT '', "
                + KEY_ALARM_CLEAR + " TEXT NOT NULL DEFAULT '', "
                + KEY_ALARM_CUSTOM + " TEXT NOT NULL DEFAULT '', "
                + KEY_ALARM_SWITCH_ON + " TEXT NOT NULL DEFAULT '', "
                + KEY_ALARM_SWITCH_OFF + " TEXT NOT NULL DEFAULT '')");
        db.execSQL("CREATE TABLE " + TABLE_LOG + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_ALARM_NAME + " TEXT, "
                + KEY_ALARM_TEL + " TEXT, "
                + KEY_LOG_CONTENT + " TEXT, "
                + KEY_LOG_TYPE + " INTEGER, "
                + KEY_LOG_TIME + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Adds a panel. values holds KEY_ALARM_* columns; those left out are empty. Returns the new
     * row's KEY_ID, -1 on failure.
     */
    public long insertDeviceData(ContentValues values) {
        return getWritableDatabase().insert(TABLE_DEVICE, null, values);
    }

    /**
     * Changes the given KEY_ALARM_* columns of panel s32Id.
     */
    public void updateDeviceData(int s32Id, ContentValues values) {
        getWritableDatabase().update(TABLE_DEVICE, values, KEY_ID + "=?", new String[]{String.valueOf(s32Id)});
    }

    public void deleteDeviceData(int s32Id) {
        getWritableDatabase().delete(TABLE_DEVICE, KEY_ID + "=?", new String[]{String.valueOf(s32Id)});
    }

    /**
     * Every panel, in the order added. The cursor stands before the first row.
     */
    public Cursor fetchDeviceAllData() {
        return getReadableDatabase().query(TABLE_DEVICE, null, null, null, null, null, KEY_ID);
    }

    /**
     * Panel s32Id, the cursor standing on its row (empty if there is none).
     */
    public Cursor fetchDeviceData(int s32Id) {
        Cursor cursor = getReadableDatabase().query(TABLE_DEVICE, null, KEY_ID + "=?",
                new String[]{String.valueOf(s32Id)}, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Logs a message sent to (LOG_SEND) or received from (LOG_RECV) a panel, with the current
     * time.
     */
    public void insertLogData(String strName, String strTel, String strContent, int s32Type) {
        ContentValues values = new ContentValues();
        values.put(KEY_ALARM_NAME, strName);
        values.put(KEY_ALARM_TEL, strTel);
        values.put(KEY_LOG_CONTENT, strContent);
        values.put(KEY_LOG_TYPE, s32Type);
        values.put(KEY_LOG_TIME, System.currentTimeMillis());
        getWritableDatabase().insert(TABLE_LOG, null, values);
    }
}
