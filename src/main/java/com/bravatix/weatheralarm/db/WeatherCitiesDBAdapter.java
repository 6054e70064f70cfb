/*
 * Stores the city list in SQLite and answers two queries on it: a prefix search on pinyin and a
 * read of every row. The table is created and filled inside DatabaseHelper the first time a
 * database is obtained, so the first open() reads the whole raw file; later opens find the table
 * already filled. Rows get increasing ids in file order, and both queries sort by id. close()
 * needs an earlier open(), because db is set only there.
 */
package com.bravatix.weatheralarm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bravatix.weatheralarm.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The cities table: every city with its province and pinyin, filled on first open from
 * res/raw/cities.txt, where each line reads "province:city pinyin,city pinyin,...".
 * Like AlarmDBAdapter, open() must run before any query.
 */
public class WeatherCitiesDBAdapter {

    public static final String KEY_ROWID = "_id";
    public static final String KEY_PROVINCE = "province";
    public static final String KEY_CITY = "city";
    public static final String KEY_CITY_PY = "city_py";

    private static final String TAG = "WeatherCitiesDBAdapter";

    private static final String DATABASE_NAME = "weather_cities";
    private static final String DATABASE_CITIES_TABLE = "cities";
    private static final int DATABASE_VERSION = 1;

    private static final String CREATE_CITIES_TABLE =
            "CREATE TABLE cities(" +
                    "_id integer primary key autoincrement, " +
                    "province text not null, " +
                    "city text not null, " +
                    "city_py text not null);";

    private final Context context;

    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    public WeatherCitiesDBAdapter(Context c) {
        this.context = c;
        DBHelper = new DatabaseHelper(context);
    }

    //open DB
    public WeatherCitiesDBAdapter open() {
        // getWritableDatabase creates the database and runs DatabaseHelper.onCreate on first use,
        // so this call can take as long as loading the whole city file.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    //close DB
    public void close() {
        db.close();
    }

    /**
     * Cities whose pinyin starts with py, in either case (LIKE ignores the case of ASCII letters).
     */
    public Cursor getRowsByPinYin(String py) {
        // For example, "bj" binds the argument "bj%", matching every pinyin that starts with bj.
        // Any % or _ inside py keeps its LIKE meaning.
        return db.query(DATABASE_CITIES_TABLE,
                new String[]{KEY_ROWID, KEY_CITY, KEY_CITY_PY},
                KEY_CITY_PY + " like ?", new String[]{py + "%"},
                null, null, KEY_ROWID);
    }

    /**
     * Every city in file order, so the cities of a province come together.
     */
    public Cursor getAllRows() {
        return db.query(DATABASE_CITIES_TABLE,
                new String[]{KEY_ROWID, KEY_PROVINCE, KEY_CITY},
                null, null, null, null, KEY_ROWID);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * The context is needed in onCreate to open the raw resource.
         */
        private Context context;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_CITIES_TABLE);
            // All inserts share one transaction, so they commit together rather than one commit
            // per row.
            db.beginTransaction();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        context.getResources().openRawResource(R.raw.cities), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    // For example, the line "P:A a,B b" gives province P with two rows, A/a and
                    // B/b. Each line needs a ':' and each entry a space, because index 1 is read
                    // without a check.
                    String[] provinceAndCities = line.split(":");
                    for (String cityAndPy : provinceAndCities[1].split(",")) {
                        String[] arr = cityAndPy.split(" ");
                        ContentValues values = new ContentValues();
                        values.put(KEY_PROVINCE, provinceAndCities[0]);
                        values.put(KEY_CITY, arr[0]);
                        values.put(KEY_CITY_PY, arr[1]);
                        db.insert(DATABASE_CITIES_TABLE, null, values);
                    }
                }
                reader.close();
                // The transaction is marked successful only after the whole file is read. An
                // IOException skips this mark, and endTransaction then rolls back every insert,
                // leaving the table empty.
                db.setTransactionSuccessful();
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
            // Any version change drops the table and reloads it from the raw file.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_CITIES_TABLE);
            onCreate(db);
        }
    }
}
