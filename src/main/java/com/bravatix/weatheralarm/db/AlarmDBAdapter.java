/*
 * Stores alarms in one SQLite table and offers insert, delete, partial update and several filtered
 * queries over it. The constructor only builds the open helper. open() must run before any other
 * method, because every query and write goes through the db field it sets, and close() releases
 * that field. Writes build ContentValues, and the private setAlarmRows skips any argument equal to
 * -1 or null, so each public setter changes only the columns it passes. Every read goes through
 * getAlarmRows, which returns all columns with the cursor already moved to the first row.
 */
package com.bravatix.weatheralarm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.sql.SQLException;

public class AlarmDBAdapter {

    public static final String KEY_ROWID = "_id";
    public static final String KEY_ALARM_HOUR = "hour";
    public static final String KEY_ALARM_MINS = "mins";
    public static final String KEY_ALARM_REPEAT = "repeat";
    public static final String KEY_ALARM_ACTIVE = "active";
    public static final String KEY_ALARM_TIMES = "times";
    public static final String KEY_ALARM_TIP = "tip";
    public static final String KEY_ALARM_VIBRATE = "vibrate";
    public static final String KEY_ALARM_RING = "ring";

    /**
     * Active rows are those whose active column holds 1. setAlarmRowActive writes 1 and
     * setAlarmRowInactive writes 0.
     */
    private static final String ALARM_TABLE_ACTIVE_ROWS_SELECT = KEY_ALARM_ACTIVE + "=1";
    /**
     * Prefix for a LIKE match on the repeat number read as decimal text. getRecentAlarmRows
     * appends the quoted pattern to it.
     */
    private static final String ALARM_TABLE_RECENT_ROWS_SELECT = "cast(" + KEY_ALARM_REPEAT + " as text) like ";
    private static final String ALARM_TABLE_RECENT_ROWS_ORDER_BY = KEY_ALARM_HOUR + "," + KEY_ALARM_MINS;
    private static final String ALARM_TABLE_RECENT_ROWS_LIMIT = "3";

    private static final String TAG = "DBAdapter";

    private static final String DATABASE_NAME = "weather_alarm";
    private static final String DATABASE_ALARM_TABLE = "alarm";
    private static final int DATABASE_VERSION = 1;

    /**
     * Queries and writes refer to columns only through the KEY_ names, so those constants must
     * stay equal to the column names here.
     */
    private static final String CREATE_ALARM_TABLE =
            "CREATE TABLE alarm(" +
                    "_id integer primary key autoincrement, " +
                    "hour integer not null, " +
                    "mins integer not null, " +
                    "repeat integer not null, " +
                    "active integer not null default 'true', " +
                    "tip text not null, " +
                    "times integer not null," +
                    "vibrate integer not null default 'true', " +
                    "ring text not null);";

    private final Context context;

    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    public AlarmDBAdapter(Context c) {
        this.context = c;
        DBHelper = new DatabaseHelper(context);
    }

    //open DB
    public AlarmDBAdapter open() throws SQLException {
        // getWritableDatabase runs DatabaseHelper.onCreate on first use, or onUpgrade when
        // DATABASE_VERSION is raised.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    //close DB
    public void close() {
        db.close();
    }

    //insert row
    public long insertRow(int hour, int mins, int repeat,
                          int active, String tip, int times,
                          int vibrate, String ring) {
        Log.d(TAG, "Insert row : " + hour + ":" + mins);

        ContentValues insertValue = new ContentValues();
        insertValue.put(KEY_ALARM_HOUR, hour);
        insertValue.put(KEY_ALARM_MINS, mins);
        insertValue.put(KEY_ALARM_REPEAT, repeat);
        insertValue.put(KEY_ALARM_ACTIVE, active);
        insertValue.put(KEY_ALARM_TIP, tip);
        insertValue.put(KEY_ALARM_TIMES, times);
        insertValue.put(KEY_ALARM_VIBRATE, vibrate);
        insertValue.put(KEY_ALARM_RING, ring);

        // Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails.
        return db.insert(DATABASE_ALARM_TABLE, null, insertValue);
    }

    //delete a row
    public boolean deleteAlarmRow(long rowId) {
        // The id is concatenated straight into the where clause, so no selection arguments are
        // passed.
        String where = KEY_ROWID + "=" + rowId;

        // True only when at least one row was removed, so an unknown id gives false.
        return db.delete(DATABASE_ALARM_TABLE, where, null) > 0;
    }

    //select the active rows
    public Cursor getActiveAlarmRows() {
        return getAlarmRows(ALARM_TABLE_ACTIVE_ROWS_SELECT,
                null, null, null, null, null);
    }

    /**
     * Returns all rows in time-of-day order, earliest hour first and then earliest minute.
     */
    public Cursor getSortedAlarmRows() {
        return getAlarmRows(null,
                null, null, null, ALARM_TABLE_RECENT_ROWS_ORDER_BY, null);
    }

    public Cursor getRecentAlarmRows(int nowDay, int hour, int mins) {
        // Matches any row whose repeat number, written in decimal, contains nowDay as a digit.
        // With repeat 54321, a nowDay of 3 matches and a nowDay of 6 does not.
        String sqlSelect = ALARM_TABLE_RECENT_ROWS_SELECT + "'%" + nowDay + "%'";
        sqlSelect += " and " + ALARM_TABLE_ACTIVE_ROWS_SELECT;
        // Keeps only alarms strictly later than hour:mins. At 7:30, an alarm at 7:30 is excluded,
        // while alarms at 7:31 and 8:00 are kept.
        sqlSelect += " and (" + KEY_ALARM_HOUR + ">" + hour +
                " or (" + KEY_ALARM_HOUR + "=" + hour +
                " and " + KEY_ALARM_MINS + ">" + mins + "))";

        return getAlarmRows(sqlSelect,
                null, null, null, ALARM_TABLE_RECENT_ROWS_ORDER_BY, null);
    }

    //set alarm row active
    public boolean setAlarmRowActive(long id) {
        String where = KEY_ROWID + "=" + id;
        // -1 and null leave every other column as it is, so only the active column changes.
        return setAlarmRows(where, -1, -1, -1,
                1, null, -1, -1, null);
    }

    //set alarm row inactive
    public boolean setAlarmRowInactive(long id) {
        String where = KEY_ROWID + "=" + id;
        return setAlarmRows(where, -1, -1, -1,
                0, null, -1, -1, null);
    }

    //用户在界面重新设定状态的时候使用；
    public boolean setAlarmRowByUser(long id, int hour, int mins, int repeat,
                                     int active, String tip, int vibrate, String ring) {
        String where = KEY_ROWID + "=" + id;
        // times is passed as -1, so an edit made through this method never touches the stored
        // times count.
        return setAlarmRows(where, hour, mins, repeat,
                active, tip, -1, vibrate, ring);
    }

    //set Alarm Rows
    //-1 or null leaves the column unchanged
    private boolean setAlarmRows(String where, int hour, int mins, int repeat,
                                 int active, String tip, int times, int vibrate, String ring) {
        ContentValues updateValues = new ContentValues();

        if (hour != -1) {
            updateValues.put(KEY_ALARM_HOUR, hour);
        }
        if (mins != -1) {
            updateValues.put(KEY_ALARM_MINS, mins);
        }
        if (repeat != -1) {
            updateValues.put(KEY_ALARM_REPEAT, repeat);
        }
        if (active != -1) {
            updateValues.put(KEY_ALARM_ACTIVE, active);
        }
        if (tip != null) {
            updateValues.put(KEY_ALARM_TIP, tip);
        }
        if (times != -1) {
            updateValues.put(KEY_ALARM_TIMES, times);
        }
        if (vibrate != -1) {
            updateValues.put(KEY_ALARM_VIBRATE, vibrate);
        }
        if (ring != null) {
            updateValues.put(KEY_ALARM_RING, ring);
        }
        Log.d(TAG, "set alarm time: " + hour + ":" + mins);
        // True only when at least one row matched the where clause.
        return db.update(DATABASE_ALARM_TABLE, updateValues, where, null) > 0;
    }

    // get rows
    private Cursor getAlarmRows(String selection,
                                String[] selectionArgs,
                                String groupBy,
                                String having,
                                String orderBy,
                                String limit) {
        // distinct is true, but _id is among the selected columns, so every row is already unique.
        Cursor cursor = db.query(true, DATABASE_ALARM_TABLE,
                new String[]{KEY_ROWID, KEY_ALARM_HOUR,
                        KEY_ALARM_MINS, KEY_ALARM_REPEAT,
                        KEY_ALARM_ACTIVE, KEY_ALARM_TIP,
                        KEY_ALARM_TIMES, KEY_ALARM_VIBRATE,
                        KEY_ALARM_RING},
                selection, selectionArgs, groupBy, having, orderBy, limit);

        if (cursor != null) {
            // Callers can read the first record without calling moveToFirst themselves. On an
            // empty result there is no first row, so callers must check the count.
            cursor.moveToFirst();
        }
        return cursor;
    }


    /**
     * Opens or creates the weather_alarm database at DATABASE_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            if (db != null) {
                db.execSQL(CREATE_ALARM_TABLE);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " +
                    oldVersion + " to " + newVersion +
                    ", which will destroy all old data");

            // Any version change drops the alarm table and recreates it empty, losing all saved
            // alarms.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_ALARM_TABLE);
            onCreate(db);
        }
    }
}
