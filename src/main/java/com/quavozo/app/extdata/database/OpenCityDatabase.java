/*
 * Keeps three SQLite tables of city rows (open cities, hot cities and recently chosen cities) with
 * the same seven columns, and converts them to and from OpenCityData.City. onDatabaseCreate
 * creates the tables through the DatabaseData.Database hook. Every other method opens the database
 * from the shared helper on each call. Writers turn one City into ContentValues for its table and
 * insert one row per call. Readers walk a cursor and build a new City for each row. Failures are
 * printed and swallowed, so callers get an empty or partial list, or no effect, rather than an
 * exception.
 */
package com.quavozo.app.extdata.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavozo.app.extdata.OpenCityData;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.ext.database.DatabaseData;
import support.vx.util.EmptyUtil;

/**
 * 开通城市数据库
 */
public class OpenCityDatabase implements DatabaseData.Database {


    /**
     * The open-city table has no primary key or unique constraint, so the same city id can be
     * stored any number of times. Reads pass no ordering, so rows come back in SQLite's storage
     * order.
     */
    private static final String SQL_CREATE_TABLE_OPENCITY = "create table if not exists " + TabCityInfoOpenCity.TABNAME + " ("
            + TabCityInfoOpenCity.RAW_ID + " varchar(10) not null" + ","
            + TabCityInfoOpenCity.RAW_NAME + " varchar(20) not null" + ","
            + TabCityInfoOpenCity.RAW_PY + " varchar(10)" + ","
            + TabCityInfoOpenCity.RAW_T + " varchar(10)" + ","
            + TabCityInfoOpenCity.RAW_SZ + " varchar(10)" + ","
            + TabCityInfoOpenCity.RAW_POSITION + " varchar(50)" + ","
            + TabCityInfoOpenCity.RAW_LEV + " int(10)" +
            ")";

    /**
     * Hot cities use the same layout in a separate table, so one city can appear here and in the
     * open-city table at once.
     */
    private static final String SQL_CREATE_TABLE_HOTCITY = "create table if not exists " + TabCityInfoHotCity.TABNAME + " ("
            + TabCityInfoHotCity.RAW_ID + " varchar(10) not null" + ","
            + TabCityInfoHotCity.RAW_NAME + " varchar(20) not null" + ","
            + TabCityInfoHotCity.RAW_PY + " varchar(10)" + ","
            + TabCityInfoHotCity.RAW_T + " varchar(10)" + ","
            + TabCityInfoHotCity.RAW_SZ + " varchar(10)" + ","
            + TabCityInfoHotCity.RAW_POSITION + " varchar(50)" + ","
            + TabCityInfoHotCity.RAW_LEV + " int(10)" +
            ")";

    /**
     * Only this table has an autoincrement _id, which records insert order. getLastCities sorts by
     * it descending, and deleteFirst removes its smallest value.
     */
    private static final String SQL_CREATE_TABLE_LASTCITY = "create table if not exists " + TabCityInfoLastCity.TABNAME + " ("
            + TabCityInfoLastCity.P_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ","
            + TabCityInfoLastCity.RAW_ID + " varchar(10) not null" + ","
            + TabCityInfoLastCity.RAW_NAME + " varchar(20) not null" + ","
            + TabCityInfoLastCity.RAW_PY + " varchar(10)" + ","
            + TabCityInfoLastCity.RAW_T + " varchar(10)" + ","
            + TabCityInfoLastCity.RAW_SZ + " varchar(10)" + ","
            + TabCityInfoLastCity.RAW_POSITION + " varchar(50)" + ","
            + TabCityInfoLastCity.RAW_LEV + " int(10)" +
            ")";
    /**
     * Deletes the single row with the lowest _id, the oldest saved recent city; with _ids 3, 4 and
     * 5 it deletes 3. On an empty table the subquery yields null, nothing matches and nothing is
     * deleted. The literal _id here has to stay equal to P_ID.
     */
    private static final String deleteFirst = "delete from " + TabCityInfoLastCity.TABNAME + " where " + TabCityInfoLastCity.P_ID + " = " + "(select min(_id) from " + TabCityInfoLastCity.TABNAME + ")";
    /**
     * Helper shared with whoever builds this object. This class never closes it, and it opens the
     * database on each call.
     */
    private final SQLiteOpenHelper mDBHelper;

    public OpenCityDatabase(SQLiteOpenHelper dbHelper) {
        this.mDBHelper = dbHelper;
    }

    /**
     * Creates all three tables. Because each statement uses if not exists, running this again on
     * an existing database changes nothing.
     */
    @Override
    public void onDatabaseCreate(SQLiteDatabase db, int version) {
        db.execSQL(SQL_CREATE_TABLE_OPENCITY);
        db.execSQL(SQL_CREATE_TABLE_HOTCITY);
        db.execSQL(SQL_CREATE_TABLE_LASTCITY);
    }

    /**
     * Does nothing on a version change. Changing a column constant or a table layout therefore
     * needs upgrade code here, or existing installs keep the old schema.
     */
    @Override
    public void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Empties the open-city table. Inserts never replace rows, so saving the same list again
     * without this step leaves duplicates.
     */
    public void delAllOpenCities() {
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            db.delete(TabCityInfoOpenCity.TABNAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void delAllHotCities() {
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            db.delete(TabCityInfoHotCity.TABNAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Each call removes only one row, the oldest recent city. Nothing else in this class limits
     * the size of the recent-city table.
     */
    public void delFirstLastCity() {
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            db.execSQL(deleteFirst);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Matches on the id column of the recent-city table only, so every recent row with that id is
     * removed while the open and hot tables stay untouched. A null city throws inside the try and
     * is only printed.
     */
    public void delTheOneCity(OpenCityData.City city) {
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            db.delete(TabCityInfoLastCity.TABNAME, TabCityInfoLastCity.RAW_ID + " = ?", new String[]{city.id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
        * 保存开通城市信息
        **/
    public void saveOpenCities(List<OpenCityData.City> cities) {
        // Each city goes through its own insert with no shared transaction. A failing row is
        // printed and skipped while the rest are still stored.
        if (!EmptyUtil.isEmpty(cities)) {
            for (OpenCityData.City city : cities) {
                saveOpenCity(city);
            }
        }
    }
    /**
        * 保存热门城市信息
        **/
    public void saveHotCities(List<OpenCityData.City> cities) {
        // Works like saveOpenCities but writes to the hot-city table, one insert per city.
        if (!EmptyUtil.isEmpty(cities)) {
            for (OpenCityData.City city : cities) {
                saveHotCity(city);
            }
        }
    }

    /**
     * List order becomes _id order, so the last element of the list is the first one getLastCities
     * returns.
     */
    public void saveLastCities(List<OpenCityData.City> cities) {
        if (!EmptyUtil.isEmpty(cities)) {
            for (OpenCityData.City city : cities) {
                saveLastCity(city);
            }
        }
    }

    /**
     * 获得开通城市信息
     *
     * @return cities
     */
    public List<OpenCityData.City> getOpenCities() {
        Cursor c = null;
        List<OpenCityData.City> cities = new ArrayList<OpenCityData.City>();
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            // No selection, grouping or ordering is given, so this returns every open-city row.
            c = db.query(TabCityInfoOpenCity.TABNAME, null, null, null, null, null, null);
            while (c.moveToNext()) {
                OpenCityData.City city = new OpenCityData.City();
                // Columns are looked up by name on each row, so only the column names matter, not
                // their position in the table.
                city.id = c.getString(c.getColumnIndex(TabCityInfoOpenCity.RAW_ID));
                city.name = c.getString(c.getColumnIndex(TabCityInfoOpenCity.RAW_NAME));
                city.py = c.getString(c.getColumnIndex(TabCityInfoOpenCity.RAW_PY));
                city.sz = c.getString(c.getColumnIndex(TabCityInfoOpenCity.RAW_SZ));
                city.p = c.getString(c.getColumnIndex(TabCityInfoOpenCity.RAW_POSITION));
                city.lev = c.getInt(c.getColumnIndex(TabCityInfoOpenCity.RAW_LEV));
                city.t = c.getString(c.getColumnIndex(TabCityInfoOpenCity.RAW_T));
                cities.add(city);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return cities;
    }

    /**
     * Returns open cities whose t column equals the argument exactly, and SQLite's default text
     * comparison is case-sensitive. String.valueOf binds a null argument as the text null rather
     * than failing.
     */
    public List<OpenCityData.City> getFirstLetterOpenCities(String firstLetter) {
        Cursor c = null;
        List<OpenCityData.City> cities = new ArrayList<OpenCityData.City>();
        try {
            String[] key = {String.valueOf(firstLetter)};
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            // The literal t must match TabCityInfoOpenCity.RAW_T for this filter to hit the right
            // column.
            c = db.query(TabCityInfoOpenCity.TABNAME, null, "t=?", key, null, null, null);
            while (c.moveToNext()) {
                OpenCityData.City city = new OpenCityData.City();
                city.id = c.getString(c.getColumnIndex(TabCityInfoOpenCity.RAW_ID));
                city.name = c.getString(c.getColumnIndex(TabCityInfoOpenCity.RAW_NAME));
                city.py = c.getString(c.getColumnIndex(TabCityInfoOpenCity.RAW_PY));
                city.sz = c.getString(c.getColumnIndex(TabCityInfoOpenCity.RAW_SZ));
                city.p = c.getString(c.getColumnIndex(TabCityInfoOpenCity.RAW_POSITION));
                city.lev = c.getInt(c.getColumnIndex(TabCityInfoOpenCity.RAW_LEV));
                city.t = c.getString(c.getColumnIndex(TabCityInfoOpenCity.RAW_T));
                cities.add(city);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return cities;
    }

    /**
     * 获得热门城市信息
     *
     * @return cities
     */
    public List<OpenCityData.City> getHotCities() {
        Cursor c = null;
        List<OpenCityData.City> cities = new ArrayList<OpenCityData.City>();
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            // Reads all hot-city rows with no ordering, mapping the same seven columns as
            // getOpenCities.
            c = db.query(TabCityInfoHotCity.TABNAME, null, null, null, null, null, null);
            while (c.moveToNext()) {
                OpenCityData.City city = new OpenCityData.City();
                city.id = c.getString(c.getColumnIndex(TabCityInfoHotCity.RAW_ID));
                city.name = c.getString(c.getColumnIndex(TabCityInfoHotCity.RAW_NAME));
                city.py = c.getString(c.getColumnIndex(TabCityInfoHotCity.RAW_PY));
                city.sz = c.getString(c.getColumnIndex(TabCityInfoHotCity.RAW_SZ));
                city.p = c.getString(c.getColumnIndex(TabCityInfoHotCity.RAW_POSITION));
                city.lev = c.getInt(c.getColumnIndex(TabCityInfoHotCity.RAW_LEV));
                city.t = c.getString(c.getColumnIndex(TabCityInfoHotCity.RAW_T));
                cities.add(city);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return cities;
    }

    public List<OpenCityData.City> getLastCities() {
        Cursor c = null;
        List<OpenCityData.City> cities = new ArrayList<OpenCityData.City>();
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            // Sorting by _id descending gives newest first: saving A, then B, then C returns C, B,
            // A.
            c = db.query(TabCityInfoLastCity.TABNAME, null, null, null, null, null, TabCityInfoLastCity.P_ID + " DESC");
            while (c.moveToNext()) {
                OpenCityData.City city = new OpenCityData.City();
                city.id = c.getString(c.getColumnIndex(TabCityInfoLastCity.RAW_ID));
                city.name = c.getString(c.getColumnIndex(TabCityInfoLastCity.RAW_NAME));
                city.py = c.getString(c.getColumnIndex(TabCityInfoLastCity.RAW_PY));
                city.sz = c.getString(c.getColumnIndex(TabCityInfoLastCity.RAW_SZ));
                city.p = c.getString(c.getColumnIndex(TabCityInfoLastCity.RAW_POSITION));
                city.lev = c.getInt(c.getColumnIndex(TabCityInfoLastCity.RAW_LEV));
                city.t = c.getString(c.getColumnIndex(TabCityInfoLastCity.RAW_T));
                cities.add(city);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return cities;
    }

    /**
     * 保存单个开通城市
     *
     * @param city 要保存的城市
     */
    public void saveOpenCity(OpenCityData.City city) {
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            // SQLiteDatabase.insert returns -1 on a constraint failure instead of throwing, and
            // the result is not checked. A city with a null id or name, both not-null columns, is
            // therefore not stored and no error is printed.
            db.insert(TabCityInfoOpenCity.TABNAME, null, toContentValuesOpenCity(city));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveHotCity(OpenCityData.City city) {
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            // Inserts into the hot-city table, using the same conversion and failure handling as
            // saveOpenCity.
            db.insert(TabCityInfoHotCity.TABNAME, null, toContentValuesHotCity(city));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void saveLastCity(OpenCityData.City city) {
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            // Each insert takes the next autoincrement _id, which fixes where the city falls in
            // getLastCities and delFirstLastCity.
            db.insert(TabCityInfoLastCity.TABNAME, null, toContentValuesLastCity(city));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * contentValues转换
     *
     * @param city city
     * @return cv
     */
    private ContentValues toContentValuesOpenCity(OpenCityData.City city) {
        // All three converters put the same seven keys, so one City can be written to any of the
        // tables. lev is stored as an int.
        ContentValues cv = new ContentValues();
        cv.put(TabCityInfoOpenCity.RAW_ID, city.id);
        cv.put(TabCityInfoOpenCity.RAW_NAME, city.name);
        cv.put(TabCityInfoOpenCity.RAW_PY, city.py);
        cv.put(TabCityInfoOpenCity.RAW_T, city.t);
        cv.put(TabCityInfoOpenCity.RAW_SZ, city.sz);
        cv.put(TabCityInfoOpenCity.RAW_POSITION, city.p);
        cv.put(TabCityInfoOpenCity.RAW_LEV, city.lev);
        return cv;
    }

    private ContentValues toContentValuesHotCity(OpenCityData.City city) {
        ContentValues cv = new ContentValues();
        cv.put(TabCityInfoHotCity.RAW_ID, city.id);
        cv.put(TabCityInfoHotCity.RAW_NAME, city.name);
        cv.put(TabCityInfoHotCity.RAW_PY, city.py);
        cv.put(TabCityInfoHotCity.RAW_T, city.t);
        cv.put(TabCityInfoHotCity.RAW_SZ, city.sz);
        cv.put(TabCityInfoHotCity.RAW_POSITION, city.p);
        cv.put(TabCityInfoHotCity.RAW_LEV, city.lev);
        return cv;
    }

    private ContentValues toContentValuesLastCity(OpenCityData.City city) {
        ContentValues cv = new ContentValues();
        cv.put(TabCityInfoLastCity.RAW_ID, city.id);
        cv.put(TabCityInfoLastCity.RAW_NAME, city.name);
        cv.put(TabCityInfoLastCity.RAW_PY, city.py);
        cv.put(TabCityInfoLastCity.RAW_T, city.t);
        cv.put(TabCityInfoLastCity.RAW_SZ, city.sz);
        cv.put(TabCityInfoLastCity.RAW_POSITION, city.p);
        cv.put(TabCityInfoLastCity.RAW_LEV, city.lev);
        return cv;
    }

    /**
     * Column names used both by the create statements and by cursor reads. onDatabaseUpgrade is
     * empty, so renaming one breaks existing installs.
     */
    public interface TabCityInfoOpenCity {

        public static final String TABNAME = "db_openCity";
        /**
         * 城市ID
         */
        public static final String RAW_ID = "id";
        /**
         * 城市名
         */
        public static final String RAW_NAME = "name";
        /**
         * 城市英文名
         */
        public static final String RAW_PY = "py";
        /**
         * 城市简拼
         */
        public static final String RAW_T = "t";
        /**
         * 城市索引
         */
        public static final String RAW_SZ = "sz";
        /**
         * 城市坐标
         */
        public static final String RAW_POSITION = "position";

        /**
         * 城市级别
         */
        public static final String RAW_LEV = "lev";

    }

    /**
     * Names are identical to the open-city constants, which lets the same City fields map onto
     * this table.
     */
    public interface TabCityInfoHotCity {

        public static final String TABNAME = "db_hotCity";
        //        城市ID
        public static final String RAW_ID = "id";
        //        城市名
        public static final String RAW_NAME = "name";
        //        城市英文名
        public static final String RAW_PY = "py";
        //        城市简拼
        public static final String RAW_T = "t";
        //        城市索引
        public static final String RAW_SZ = "sz";
        //        城市坐标
        public static final String RAW_POSITION = "position";
        //        城市级别
        public static final String RAW_LEV = "lev";
    }

    /**
     * Same columns as the other two tables plus P_ID, the autoincrement key that orders recent
     * cities.
     */
    public interface TabCityInfoLastCity {

        public static final String TABNAME = "db_lastCity";
        public static final String P_ID = "_id";
        //        城市ID
        public static final String RAW_ID = "id";
        //        城市名
        public static final String RAW_NAME = "name";
        //        城市英文名
        public static final String RAW_PY = "py";
        //        城市简拼
        public static final String RAW_T = "t";
        //        城市索引
        public static final String RAW_SZ = "sz";
        //        城市坐标
        public static final String RAW_POSITION = "position";
        //        城市级别
        public static final String RAW_LEV = "lev";
    }

}
