/*
 * Keeps area, device, shared-device and alarm-id lists in a local SQLite file, where every table
 * has an integer _ID primary key and all other columns are declared TEXT. Each insert method drops
 * and recreates its table and then writes all rows in one transaction, so a call replaces the
 * table's whole content; the matching fetch method reads every row back as a map keyed by column
 * name. Per-device lookups and updates use the sub device table when the stored user type is 8 and
 * the main device table otherwise, and they treat a missing table as holding no devices. All
 * instances share one DatabaseHelper, and tables are created on demand by the methods that need
 * them rather than in onCreate.
 */
package com.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.MaApplication;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaDataBase {

    /**
     * Shared singleton obtained in the constructor; deleteDatabase goes through it.
     */
    private DatabaseHelper m_databaseHelper;
    /**
     * Opened writable in the constructor and used by every query, insert, update and DDL statement
     * below.
     */
    private SQLiteDatabase m_sqLiteDatabase;

    private static final String DB_NAME = "sql.db";
    /**
     * Passed to the helper; because onUpgrade does nothing, raising this number changes the stored
     * version but leaves existing tables as they are.
     */
    private static int DB_VERSION = 1;

    /**
     * Added by getTableCreateString as the INTEGER PRIMARY KEY of every table; the fetch methods
     * never request it, so it does not appear in the returned maps.
     */
    private final String KEY_ID = BaseColumns._ID;

    private final String TABLE_AREA = "TableArea";
    private final String TABLE_SUB_AREA = "TableSubArea";
    private final String KEY_AREA_DEPTH = "Depth";
    private final String KEY_AREA_PARENT_ID = "ParentId";
    private final String KEY_AREA_NODE_ID = "NodeId";
    private final String KEY_AREA_NODE_NAME = "NodeName";
    /**
     * Column list shared by TABLE_AREA and TABLE_SUB_AREA; the same strings are the map keys read
     * on insert and written on fetch, and their order is the column order of the created table.
     */
    private final String[] TABLE_AREA_KEY_ARRAY = {
            KEY_AREA_DEPTH,
            KEY_AREA_PARENT_ID,
            KEY_AREA_NODE_ID,
            KEY_AREA_NODE_NAME
    };

    private final String TABLE_DEVICE = "TableDevice";
    private final String TABLE_SUB_DEVICE = "TableSubDevice";
    private final String KEY_DEVICE_PARENT_ID = "ParentId";
    private final String KEY_DEVICE_NODE_ID = "NodeId";
    private final String KEY_DEVICE_DEV_ID = "DevId";
    private final String KEY_DEVICE_DEV_ALIAS = "DevAlias";
    private final String KEY_DEVICE_CHANNEL_INFO = "ChannelInfo";
    private final String KEY_DEVICE_CHANNELS = "Channels";
    private final String KEY_DEVICE_DEV_TYPE = "DevType";
    private final String KEY_DEVICE_OPERATE_AUTH = "OperateAuth";
    private final String KEY_DEVICE_P2P_ID = "P2pId";
    private final String KEY_DEVICE_P2P_USER_PWD = "P2pUserPwd";
    private final String KEY_DEVICE_STATE = "DevState";
    private final String KEY_DEVICE_ALARM_STATE = "AlarmState";
    private final String KEY_DEVICE_CHN_STATUS = "ChnStatus";
    private final String KEY_DEVICE_SOURCE_TYPE = "SourceType";
    private final String KEY_DEVICE_BUSINESS_TYPE = "BusinessType";
    private final String KEY_DEVICE_PRIVACY = "Privacy";
    /**
     * Column list shared by TABLE_DEVICE and TABLE_SUB_DEVICE; a key in an inserted map that is
     * not in this array is dropped, and a key listed here but absent from the map becomes NULL in
     * the row.
     */
    private final String[] TABLE_DEVICE_KEY_ARRAY = {
            KEY_DEVICE_PARENT_ID,
            KEY_DEVICE_NODE_ID,
            KEY_DEVICE_DEV_ID,
            KEY_DEVICE_DEV_ALIAS,
            KEY_DEVICE_CHANNEL_INFO,
            KEY_DEVICE_CHANNELS,
            KEY_DEVICE_DEV_TYPE,
            KEY_DEVICE_OPERATE_AUTH,
            KEY_DEVICE_P2P_ID,
            KEY_DEVICE_P2P_USER_PWD,
            KEY_DEVICE_STATE,
            KEY_DEVICE_ALARM_STATE,
            KEY_DEVICE_CHN_STATUS,
            KEY_DEVICE_SOURCE_TYPE,
            KEY_DEVICE_BUSINESS_TYPE,
            KEY_DEVICE_PRIVACY

    };

    private final String TABLE_SHARE_DEVICE = "TableShareDevice";
    private final String KEY_SHARE_DEVICE_DEV_ID = "DevId";
    /**
     * One column, so the loops over this array in insertShareDeviceId and fetchShareDeviceId each
     * run exactly once per row.
     */
    private final String[] TABLE_SHARE_DEVICE_KEY_ARRAY = {
            KEY_SHARE_DEVICE_DEV_ID
    };

    /**
     * Created lazily by isInsertAlarmId and never dropped by this class, so it keeps growing by
     * one row per new alarm id.
     */
    private final String TABLE_ALARM_ID = "TableAlarmId";
    private final String KEY_ALARM_ID = "AlarmId";
    private final String[] TABLE_ALARM_ID_KEY_ARRAY = {
            KEY_ALARM_ID
    };

    /**
     * Opens sql.db through the application context; it has no schema of its own, since each table
     * is created by MaDataBase when first written.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper{

        /**
         * Created on the first getInstance call and reused for the life of the process.
         */
        private static DatabaseHelper m_instance = null;
        DatabaseHelper() {
            // A null cursor factory means the default factory is used; the application context
            // keeps the helper independent of any activity.
            super(MaApplication.getContext(), DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        boolean deleteDatabase() {
            // Returns false when the file could not be deleted, for example when it does not
            // exist.
            return MaApplication.getContext().deleteDatabase(DB_NAME);
        }

        /**
         * Synchronized so that two threads making the first call cannot each build a helper.
         */
        static synchronized DatabaseHelper getInstance() {
            if (null == m_instance) {
                m_instance = new DatabaseHelper();
            }
            return m_instance;
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            // Only defers to the base class; no per-open setup is done.
            super.onOpen(db);
        }
    }

    /**
     * getWritableDatabase opens or creates the file, so constructing an instance can touch the
     * disk.
     */
    public MaDataBase() {
        m_databaseHelper = DatabaseHelper.getInstance();
        m_sqLiteDatabase = m_databaseHelper.getWritableDatabase();
    }

    public boolean deleteDatabase() {
        return m_databaseHelper.deleteDatabase();
    }

    /**
     * Builds the CREATE TABLE statement, for example the share table with ["DevId"] gives "CREATE
     * TABLE TableShareDevice (_id INTEGER PRIMARY KEY,DevId TEXT)". The array needs at least one
     * column: with none the loop appends nothing and the statement ends at the comma with no
     * closing parenthesis.
     */
    private String getTableCreateString(String strTableName, String[] strKeyArray) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append(strTableName);
        sb.append(" (");
        sb.append(KEY_ID);
        sb.append(" INTEGER PRIMARY KEY,");
        for (int i = 0; i < strKeyArray.length; i++) {
            sb.append(strKeyArray[i]);
            // Each column but the last gets a comma; the last one closes the parenthesis instead.
            if (i < strKeyArray.length - 1) {
                sb.append(" TEXT,");
            }
            else {
                sb.append(" TEXT)");
            }
        }
        return sb.toString();
    }

    public int getVersion() {
        // Reads the version number stored in the file, which the helper sets from DB_VERSION.
        return m_sqLiteDatabase.getVersion();
    }

    private void createTable(String strTableCreate) {
        // Plain CREATE TABLE fails if the table already exists, which is why every caller first
        // checks isTableExist or drops the table.
        m_sqLiteDatabase.execSQL(strTableCreate);
    }

    private void deleteTable(String strTable) {
        // Without IF EXISTS this fails on a missing table, so callers only drop after isTableExist
        // returns true.
        m_sqLiteDatabase.execSQL("DROP TABLE " + strTable);
    }

    /**
     * Looks the name up in sqlite_master with it bound as an argument; null input, a failed query
     * or a count of zero all give false, and any exception is printed rather than thrown.
     */
    private boolean isTableExist(String strTableName) {
        boolean bIsResult = false;
        Cursor cursor = null;
        if (null == strTableName) {
            return false;
        }
        try {
            String sqlQuery = "select count(*) as c from sqlite_master where type ='table' and name =?";
            cursor = m_sqLiteDatabase.rawQuery(sqlQuery, new String[]{strTableName});
            // count(*) always yields one row, so this check only guards the read; the count tells
            // whether the table exists.
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    bIsResult = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return bIsResult;
    }

    /**
     * Replaces the whole area table with the given list: two maps give two rows, and an empty list
     * leaves an empty table rather than none. Each value stored for a listed key must be a String
     * or null, as it is cast before insertion.
     */
    public void insertAreaInfo(List<HashMap<String, Object>> listMapMainArea) {
        if (isTableExist(TABLE_AREA)) {
            // The drop and create run before the transaction begins, so they take effect on their
            // own even when no row follows.
            deleteTable(TABLE_AREA);
        }
        createTable(getTableCreateString(TABLE_AREA, TABLE_AREA_KEY_ARRAY));
        // Wraps every insert in one transaction so the rows are committed together instead of one
        // by one.
        largeDataWriteBegin();
        for (int i = 0; i < listMapMainArea.size(); i++) {
            HashMap<String, Object> hmData = listMapMainArea.get(i);
            ContentValues initialValues = new ContentValues();
            for (int j = 0; j < TABLE_AREA_KEY_ARRAY.length; j++) {
                String strKey = TABLE_AREA_KEY_ARRAY[j];
                // Only listed keys are copied; a missing key leaves that column NULL in the new
                // row.
                if (hmData.containsKey(strKey)) {
                    initialValues.put(strKey, (String) hmData.get(strKey));
                }
            }
            m_sqLiteDatabase.insert(TABLE_AREA, null, initialValues);
        }
        largeDataWriteEnd();
    }

    /**
     * Same steps as insertAreaInfo but on the sub area table, using the same four columns.
     */
    public void insertSubAreaInfo(List<HashMap<String, Object>> listMapSubArea) {
        if (isTableExist(TABLE_SUB_AREA)) {
            deleteTable(TABLE_SUB_AREA);
        }
        createTable(getTableCreateString(TABLE_SUB_AREA, TABLE_AREA_KEY_ARRAY));
        largeDataWriteBegin();
        for (int i = 0; i < listMapSubArea.size(); i++) {
            HashMap<String, Object> hmData = listMapSubArea.get(i);
            ContentValues initialValues = new ContentValues();
            for (int j = 0; j < TABLE_AREA_KEY_ARRAY.length; j++) {
                String strKey = TABLE_AREA_KEY_ARRAY[j];
                if (hmData.containsKey(strKey)) {
                    initialValues.put(strKey, (String) hmData.get(strKey));
                }
            }
            m_sqLiteDatabase.insert(TABLE_SUB_AREA, null, initialValues);
        }
        largeDataWriteEnd();
    }

    /**
     * Returns a new list with one map per row, each holding all four area keys; a NULL column
     * becomes a null value. A missing table gives an empty list.
     */
    public List<HashMap<String, Object>> fetchAreaAllData() {
        if (!isTableExist(TABLE_AREA)) {
            return new ArrayList<>();
        }
        List<HashMap<String, Object>> listMapMainArea = new ArrayList<>();
        // No selection or ORDER BY, so every row is returned in whatever order SQLite produces.
        Cursor cursor = m_sqLiteDatabase.query(TABLE_AREA, TABLE_AREA_KEY_ARRAY,
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            HashMap<String, Object> hmData = new HashMap<>();
            for (int j = 0; j < TABLE_AREA_KEY_ARRAY.length; j++) {
                String strKey = TABLE_AREA_KEY_ARRAY[j];
                hmData.put(strKey, cursor.getString(cursor.getColumnIndex(strKey)));
            }
            listMapMainArea.add(hmData);
        }
        cursor.close();
        return listMapMainArea;
    }

    /**
     * Same as fetchAreaAllData but reads the sub area table.
     */
    public List<HashMap<String, Object>> fetchSubAreaAllData() {
        if (!isTableExist(TABLE_SUB_AREA)) {
            return new ArrayList<>();
        }
        List<HashMap<String, Object>> listMapMainArea = new ArrayList<>();
        Cursor cursor = m_sqLiteDatabase.query(TABLE_SUB_AREA, TABLE_AREA_KEY_ARRAY,
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            HashMap<String, Object> hmData = new HashMap<>();
            for (int j = 0; j < TABLE_AREA_KEY_ARRAY.length; j++) {
                String strKey = TABLE_AREA_KEY_ARRAY[j];
                hmData.put(strKey, cursor.getString(cursor.getColumnIndex(strKey)));
            }
            listMapMainArea.add(hmData);
        }
        cursor.close();
        return listMapMainArea;
    }

    /**
     * Replaces the whole device table with the given list, following the same drop, create and
     * transactional insert steps as insertAreaInfo; each listed value must be a String or null.
     */
    public void insertDeviceInfo(List<HashMap<String, Object>> listMapMainDevice) {
        if (isTableExist(TABLE_DEVICE)) {
            deleteTable(TABLE_DEVICE);
        }
        createTable(getTableCreateString(TABLE_DEVICE, TABLE_DEVICE_KEY_ARRAY));
        largeDataWriteBegin();

        for (int i = 0; i < listMapMainDevice.size(); i++) {
            HashMap<String, Object> hmData = listMapMainDevice.get(i);
            ContentValues initialValues = new ContentValues();
            for (int j = 0; j < TABLE_DEVICE_KEY_ARRAY.length; j++) {
                String strKey = TABLE_DEVICE_KEY_ARRAY[j];
                if (hmData.containsKey(strKey)) {
                    initialValues.put(strKey, (String) hmData.get(strKey));
                }
            }
            m_sqLiteDatabase.insert(TABLE_DEVICE, null, initialValues);
        }
        largeDataWriteEnd();
    }

    /**
     * Same as insertDeviceInfo but fills the sub device table, which the per-device methods read
     * when the user type is 8.
     */
    public void insertSubDeviceInfo(List<HashMap<String, Object>> listMapSubDevice) {
        if (isTableExist(TABLE_SUB_DEVICE)) {
            deleteTable(TABLE_SUB_DEVICE);
        }
        createTable(getTableCreateString(TABLE_SUB_DEVICE, TABLE_DEVICE_KEY_ARRAY));
        largeDataWriteBegin();

        for (int i = 0; i < listMapSubDevice.size(); i++) {
            HashMap<String, Object> hmData = listMapSubDevice.get(i);
            ContentValues initialValues = new ContentValues();
            for (int j = 0; j < TABLE_DEVICE_KEY_ARRAY.length; j++) {
                String strKey = TABLE_DEVICE_KEY_ARRAY[j];
                if (hmData.containsKey(strKey)) {
                    initialValues.put(strKey, (String) hmData.get(strKey));
                }
            }
            m_sqLiteDatabase.insert(TABLE_SUB_DEVICE, null, initialValues);
        }
        largeDataWriteEnd();
    }

    /**
     * Returns every device row as a map holding all sixteen column keys, with null for NULL
     * columns; numbers written by the update methods come back as text.
     */
    public List<HashMap<String, Object>> fetchDeviceAllData() {
        if (!isTableExist(TABLE_DEVICE)) {
            return new ArrayList<>();
        }
        List<HashMap<String, Object>> listMapMainDevice = new ArrayList<>();
        Cursor cursor = m_sqLiteDatabase.query(TABLE_DEVICE, TABLE_DEVICE_KEY_ARRAY,
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            HashMap<String, Object> hmData = new HashMap<>();
            for (int j = 0; j < TABLE_DEVICE_KEY_ARRAY.length; j++) {
                String strKey = TABLE_DEVICE_KEY_ARRAY[j];
                hmData.put(strKey, cursor.getString(cursor.getColumnIndex(strKey)));
            }
            listMapMainDevice.add(hmData);
        }
        cursor.close();
        return listMapMainDevice;
    }

    /**
     * Same as fetchDeviceAllData but reads the sub device table.
     */
    public List<HashMap<String, Object>> fetchSubDeviceAllData() {
        if (!isTableExist(TABLE_SUB_DEVICE)) {
            return new ArrayList<>();
        }
        List<HashMap<String, Object>> listMapSubDevice = new ArrayList<>();
        Cursor cursor = m_sqLiteDatabase.query(TABLE_SUB_DEVICE, TABLE_DEVICE_KEY_ARRAY,
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            HashMap<String, Object> hmData = new HashMap<>();
            for (int j = 0; j < TABLE_DEVICE_KEY_ARRAY.length; j++) {
                String strKey = TABLE_DEVICE_KEY_ARRAY[j];
                hmData.put(strKey, cursor.getString(cursor.getColumnIndex(strKey)));
            }
            listMapSubDevice.add(hmData);
        }
        cursor.close();
        return listMapSubDevice;
    }

    /**
     * Replaces the share table with one row per string in order; duplicate ids are stored as
     * separate rows.
     */
    public void insertShareDeviceId(List<String> listDeviceId) {
        if (isTableExist(TABLE_SHARE_DEVICE)) {
            deleteTable(TABLE_SHARE_DEVICE);
        }
        createTable(getTableCreateString(TABLE_SHARE_DEVICE, TABLE_SHARE_DEVICE_KEY_ARRAY));
        largeDataWriteBegin();

        for (int i = 0; i < listDeviceId.size(); i++) {
            ContentValues initialValues = new ContentValues();
            for (int j = 0; j < TABLE_SHARE_DEVICE_KEY_ARRAY.length; j++) {
                String strKey = TABLE_SHARE_DEVICE_KEY_ARRAY[j];
                initialValues.put(strKey, listDeviceId.get(i));
            }
            m_sqLiteDatabase.insert(TABLE_SHARE_DEVICE, null, initialValues);
        }
        largeDataWriteEnd();
    }

    /**
     * Returns the DevId of every share row; a NULL column gives a null element, since the initial
     * empty string is always overwritten.
     */
    public List<String> fetchShareDeviceId() {
        if (!isTableExist(TABLE_SHARE_DEVICE)) {
            return new ArrayList<>();
        }
        List<String> listDeviceId = new ArrayList<>();
        Cursor cursor = m_sqLiteDatabase.query(TABLE_SHARE_DEVICE, TABLE_SHARE_DEVICE_KEY_ARRAY,
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            String strDevId = "";
            for (int j = 0; j < TABLE_SHARE_DEVICE_KEY_ARRAY.length; j++) {
                String strKey = TABLE_SHARE_DEVICE_KEY_ARRAY[j];
                strDevId = cursor.getString(cursor.getColumnIndex(strKey));
            }
            listDeviceId.add(strDevId);
        }
        cursor.close();
        return listDeviceId;
    }

    /**
     * Returns true only when some share row has a DevId equal to the argument; an empty or null id
     * and a missing table both give false.
     */
    public boolean isExistShareDevId(String strDevId) {
        boolean bIsExist = false;
        if (TextUtils.isEmpty(strDevId)) {
            return false;
        }
        if (!isTableExist(TABLE_SHARE_DEVICE)) {
            return false;
        }

        if(isTableExist(TABLE_SHARE_DEVICE)) {
            StringBuilder sb = new StringBuilder();
            sb.append(KEY_SHARE_DEVICE_DEV_ID);
            sb.append("=?");
            // The id is bound as a selection argument, and any returned row means it is present.
            Cursor cursor = m_sqLiteDatabase.query(TABLE_SHARE_DEVICE, new String[]{KEY_SHARE_DEVICE_DEV_ID}, sb.toString(),
                    new String[]{strDevId}, null, null, null, null);

            if (cursor.moveToNext()) {
                bIsExist = true;
            }
            cursor.close();
        }

        return bIsExist;
    }

    /**
     * Scans every row of the chosen table in Java and stops at the first DevId match. An empty id
     * or a missing table gives "", while an existing table with no matching row gives null, so
     * callers see two different results for "not found".
     */
    public String getDevP2pId(String strDevId) {
        if (TextUtils.isEmpty(strDevId)) {
            return "";
        }

        String strP2pId = null;
        // User type 8 selects the sub device table; every per-device method below applies the same
        // rule.
        String strTable = SharedPreferencesUtil.getUserType() == 8 ? TABLE_SUB_DEVICE : TABLE_DEVICE;
        if(isTableExist(strTable)) {
            Cursor cursor = m_sqLiteDatabase.query(strTable, new String[]{KEY_DEVICE_DEV_ID, KEY_DEVICE_P2P_ID},
                    null,
                    null, null, null, null);
            while (cursor.moveToNext()) {
                String strMyDevId = cursor.getString(cursor.getColumnIndex(KEY_DEVICE_DEV_ID));
                if (strDevId.equals(strMyDevId)) {
                    strP2pId = cursor.getString(cursor.getColumnIndex(KEY_DEVICE_P2P_ID));
                    break;
                }
            }
            cursor.close();
        } else {
            strP2pId = "";
        }
        return strP2pId;
    }

    /**
     * Same lookup as getDevP2pId but returns the P2pUserPwd column, with "" for an empty id or
     * missing table and null for no matching row.
     */
    public String getDevP2pPsw(String strDevId) {
        if (TextUtils.isEmpty(strDevId)) {
            return "";
        }

        String strP2pPsw = null;
        String strTable = SharedPreferencesUtil.getUserType() == 8 ? TABLE_SUB_DEVICE : TABLE_DEVICE;
        if(isTableExist(strTable)) {
            Cursor cursor = m_sqLiteDatabase.query(strTable, new String[]{KEY_DEVICE_DEV_ID, KEY_DEVICE_P2P_USER_PWD},
                    null,
                    null, null, null, null);
            while (cursor.moveToNext()) {
                String strMyDevId = cursor.getString(cursor.getColumnIndex(KEY_DEVICE_DEV_ID));
                if (strDevId.equals(strMyDevId)) {
                    strP2pPsw = cursor.getString(cursor.getColumnIndex(KEY_DEVICE_P2P_USER_PWD));
                    break;
                }
            }
            cursor.close();
        } else {
            strP2pPsw = "";
        }
        return strP2pPsw;
    }

    /**
     * Same lookup as getDevP2pId but returns the DevAlias column, with "" for an empty id or
     * missing table and null for no matching row.
     */
    public String getDevAlias(String devId) {
        if (TextUtils.isEmpty(devId)) {
            return "";
        }

        String alias = null;
        String strTable = SharedPreferencesUtil.getUserType()==8 ? TABLE_SUB_DEVICE : TABLE_DEVICE;
        if(isTableExist(strTable))
        {
            Cursor cursor = m_sqLiteDatabase.query(strTable, new String[]{KEY_DEVICE_DEV_ID, KEY_DEVICE_DEV_ALIAS},
                    null,
                    null, null, null, null);
            while (cursor.moveToNext()) {
                String rowDevId = cursor.getString(cursor.getColumnIndex(KEY_DEVICE_DEV_ID));
                if (devId.equals(rowDevId)) {
                    alias = cursor.getString(cursor.getColumnIndex(KEY_DEVICE_DEV_ALIAS));
                    break;
                }
            }
            cursor.close();
        }
        else
        {
            alias = "";
        }
        return alias;
    }

    /**
     * Returns 0 for an empty id, a missing table or no matching row, so 0 cannot be told apart
     * from a stored type of 0.
     */
    public long getDevType(String devId)
    {
        if (TextUtils.isEmpty(devId))
        {
            return 0;
        }

        long devType = 0;
        String strTable = SharedPreferencesUtil.getUserType()==8 ? TABLE_SUB_DEVICE : TABLE_DEVICE;
        if(isTableExist(strTable))
        {
            Cursor cursor = m_sqLiteDatabase.query(strTable, new String[]{KEY_DEVICE_DEV_ID, KEY_DEVICE_DEV_TYPE},
                    null,
                    null, null, null, null);
            while (cursor.moveToNext())
            {
                String rowDevId = cursor.getString(cursor.getColumnIndex(KEY_DEVICE_DEV_ID));
                if (devId.equals(rowDevId))
                {
                    // The TEXT value is converted by SQLite when read as a long, so a stored "12"
                    // reads as 12.
                    devType = cursor.getLong(cursor.getColumnIndex(KEY_DEVICE_DEV_TYPE));
                    break;
                }
            }
            cursor.close();
        }
        return devType;
    }

    /**
     * Returns 0 for an empty id, a missing table or no matching row; otherwise the AlarmState text
     * of the first match read as an int.
     */
    public int getDevAlarmStatus(String devId) {
        if (TextUtils.isEmpty(devId)) {
            return 0;
        }

        int alarmStatus = 0;
        String strTable = SharedPreferencesUtil.getUserType()==8 ? TABLE_SUB_DEVICE : TABLE_DEVICE;
        if(isTableExist(strTable)) {
            Cursor cursor = m_sqLiteDatabase.query(strTable, new String[]{KEY_DEVICE_DEV_ID, KEY_DEVICE_ALARM_STATE},
                    null,
                    null, null, null, null);
            while (cursor.moveToNext()) {
                String rowDevId = cursor.getString(cursor.getColumnIndex(KEY_DEVICE_DEV_ID));
                if (devId.equals(rowDevId)) {
                    alarmStatus = cursor.getInt(cursor.getColumnIndex(KEY_DEVICE_ALARM_STATE));
                    break;
                }
            }
            cursor.close();
        }
        return alarmStatus;
    }

    /**
     * Sets Privacy on every row whose DevId equals the argument; nothing changes when no row
     * matches or the table is missing, and a null privacy stores NULL.
     */
    public void updateDevPrivacy(String devId, String privacy) {
        if (TextUtils.isEmpty(devId)) {
            return;
        }
        String strTable = SharedPreferencesUtil.getUserType()==8 ? TABLE_SUB_DEVICE : TABLE_DEVICE;
        if(isTableExist(strTable))
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_DEVICE_PRIVACY, privacy);
            m_sqLiteDatabase.update(strTable, contentValues, KEY_DEVICE_DEV_ID + " = ?",
                    new String[]{devId});
        }
    }

    /**
     * The int is stored in a TEXT column, so SQLite keeps it as text: 1 is later read back by the
     * fetch methods as "1".
     */
    public void updateDevAlarmState(String devId, int alarmState) {
        if (TextUtils.isEmpty(devId)) {
            return;
        }
        String strTable = SharedPreferencesUtil.getUserType()==8 ? TABLE_SUB_DEVICE : TABLE_DEVICE;
        if(isTableExist(strTable))
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_DEVICE_ALARM_STATE, alarmState);
            m_sqLiteDatabase.update(strTable, contentValues, KEY_DEVICE_DEV_ID + " = ?",
                    new String[]{devId});
        }
    }

    /**
     * Sets DevAlias on every row with this DevId; a missing table or no match leaves the table
     * unchanged.
     */
    public void updateDevAlias(String devId, String strAlias) {
        if (TextUtils.isEmpty(devId)) {
            return;
        }

        String strTable = SharedPreferencesUtil.getUserType()==8 ? TABLE_SUB_DEVICE : TABLE_DEVICE;
        if(isTableExist(strTable))
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_DEVICE_DEV_ALIAS, strAlias);
            m_sqLiteDatabase.update(strTable, contentValues, KEY_DEVICE_DEV_ID + " = ?",
                    new String[]{devId});
        }
    }

    /**
     * AlarmState and DevState are always written, while DevType is written only when nonzero, so a
     * call with type 0 such as (id, 1, 2, 0) changes the two states and keeps the stored type.
     */
    public void updateDevState(String devId, int s32aAlarmState, int s32State, long s64DevType)
    {
        if (TextUtils.isEmpty(devId))
        {
            return;
        }

        String strTable = SharedPreferencesUtil.getUserType()==8 ? TABLE_SUB_DEVICE : TABLE_DEVICE;
        if(isTableExist(strTable))
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_DEVICE_ALARM_STATE, s32aAlarmState);
            contentValues.put(KEY_DEVICE_STATE, s32State);
            if (0 != s64DevType) {
                contentValues.put(KEY_DEVICE_DEV_TYPE, s64DevType);
            }
            m_sqLiteDatabase.update(strTable, contentValues, KEY_DEVICE_DEV_ID + " = ?",
                    new String[]{devId});
        }
    }
    /**
     * Unlike the four-argument overload, this one writes DevType even when it is 0 and stores the
     * last argument in the SourceType column.
     */
    public void updateDevState(String devId, long s64DevType, int s32AbroadType)
    {
        if (TextUtils.isEmpty(devId))
        {
            return;
        }
        String strTable = SharedPreferencesUtil.getUserType()==8 ? TABLE_SUB_DEVICE : TABLE_DEVICE;
        if(isTableExist(strTable))
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_DEVICE_DEV_TYPE, s64DevType);
            contentValues.put(KEY_DEVICE_SOURCE_TYPE, s32AbroadType);
            m_sqLiteDatabase.update(strTable, contentValues, KEY_DEVICE_DEV_ID + " = ?",
                    new String[]{devId});
        }
    }

    /**
     * Sets ChannelInfo on every row with this DevId; a missing table or no match leaves the table
     * unchanged.
     */
    public void updateDevChannelInfo(String devId, String strChannelInfo) {
        if (TextUtils.isEmpty(devId)) {
            return;
        }

        String strTable = SharedPreferencesUtil.getUserType()==8 ? TABLE_SUB_DEVICE : TABLE_DEVICE;
        if(isTableExist(strTable))
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_DEVICE_CHANNEL_INFO, strChannelInfo);
            m_sqLiteDatabase.update(strTable, contentValues, KEY_DEVICE_DEV_ID + " = ?",
                    new String[]{devId});
        }
    }

    /**
     * Reads the sub device table when the user type is 8 and the main table otherwise.
     */
    public boolean isDevPrivacy(String devId) {
        // Returns true only when the first row matching devId has a Privacy text that
        // XmlDevice.changeStrToS32 turns into a nonzero number; an empty id, a missing table or no
        // match all give false.
        if (TextUtils.isEmpty(devId)) {
            return false;
        }
        String strTable = SharedPreferencesUtil.getUserType()==8 ? TABLE_SUB_DEVICE : TABLE_DEVICE;
        if(isTableExist(strTable))
        {
            Cursor cursor = m_sqLiteDatabase.query(strTable, new String[]{KEY_DEVICE_DEV_ID, KEY_DEVICE_PRIVACY},
                    null,
                    null, null, null, null);
            while (cursor.moveToNext()) {
                String strDevId = cursor.getString(cursor.getColumnIndex(KEY_DEVICE_DEV_ID));
                if (devId.equals(strDevId)) {
                    String strPrivacyStr = cursor.getString(cursor.getColumnIndex(KEY_DEVICE_PRIVACY));
                    int s32privacy = XmlDevice.changeStrToS32(strPrivacyStr);
                    // Closed here because the return below skips the close after the loop.
                    cursor.close();
                    return 0 != s32privacy;
                }
            }
            cursor.close();
        }

        return false;
    }

    /**
     * Returns true when the table chosen by user type holds a row with this DevId; an empty id or
     * a missing table gives false.
     */
    public boolean isExistDevId(String strDevId) {
        boolean bIsExist = false;

        if (TextUtils.isEmpty(strDevId)) {
            return false;
        }

        String strTable = SharedPreferencesUtil.getUserType() == 8 ?
                TABLE_SUB_DEVICE : TABLE_DEVICE;
        if(!isTableExist(strTable)) {
            return false;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(KEY_DEVICE_DEV_ID);
        sb.append("=?");
        Cursor cursor = m_sqLiteDatabase.query(strTable, new String[]{KEY_DEVICE_DEV_ID}, sb.toString(),
                new String[]{strDevId}, null, null, null, null);
        // The finally block closes the cursor even if reading it throws, and such an exception is
        // printed and reported as not found.
        try {
            if (cursor.moveToNext()) {
                bIsExist = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        finally {
            cursor.close();
        }

        return bIsExist;
    }


    /**
     * Must be paired with largeDataWriteEnd; inserts made in between are held in one transaction
     * until it ends.
     */
    private void largeDataWriteBegin() {
        m_sqLiteDatabase.beginTransaction();
    }

    private void largeDataWriteEnd() {
        // Marking success is what makes endTransaction commit; without it every insert since
        // largeDataWriteBegin would be rolled back.
        m_sqLiteDatabase.setTransactionSuccessful();
        m_sqLiteDatabase.endTransaction();
    }

    /**
     * Records an alarm id the first time it is seen: the first call with an id returns true and
     * inserts it, and later calls with the same id return false and insert nothing.
     */
    public boolean isInsertAlarmId(String strAlarmId) {
        if (!isTableExist(TABLE_ALARM_ID)) {
            // Created on first use, and never dropped, so ids recorded here survive across calls
            // and instances.
            createTable(getTableCreateString(TABLE_ALARM_ID, TABLE_ALARM_ID_KEY_ARRAY));
        }

        boolean bIsExist = false;
        StringBuilder sb = new StringBuilder();
        sb.append(KEY_ALARM_ID);
        sb.append("=?");
        // The id is bound as a selection argument, and any returned row means it was recorded
        // before.
        Cursor cursor = m_sqLiteDatabase.query(TABLE_ALARM_ID, new String[]{KEY_ALARM_ID}, sb.toString(),
                new String[]{strAlarmId}, null, null, null, null);
        if (cursor.moveToNext()) {
            bIsExist = true;
        }

        cursor.close();

        boolean bIsSuccess = false;
        // An existing id is reported as false; only a new id is inserted and reported as true.
        if (bIsExist) {
            bIsSuccess = false;
        }
        else {
            bIsSuccess = true;
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_ALARM_ID, strAlarmId);
            m_sqLiteDatabase.insert(TABLE_ALARM_ID, null, initialValues);
        }
        return bIsSuccess;
    }

}
