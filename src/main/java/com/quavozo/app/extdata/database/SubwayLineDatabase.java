/*
 * Stores subway lines in one SQLite table keyed by line id and tagged with a city id, through the
 * SQLiteOpenHelper passed in. onDatabaseCreate builds the table on the handle it is given, and
 * every other method opens the helper's writable database on each call. Rows are written one at a
 * time through saveSubway and toContentValues, read back per city id, and removed all at once by
 * delAllSubway. The write and delete paths print and swallow any exception, so callers get no
 * failure signal.
 */
package com.quavozo.app.extdata.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavozo.app.extdata.SubwayData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import support.vx.app.ext.database.DatabaseData;

public class SubwayLineDatabase implements DatabaseData.Database {
    /**
     * Schema: id is the integer primary key, so inserting an id that already exists fails rather
     * than overwriting it; city_id is text and may not be null, so a null cityId makes the insert
     * fail.
     */
    private static final String SQL_CREATE_TABLE = "create table " + TaSubwayLineInfo.TAB_NAME + " (" + TaSubwayLineInfo.RAW_ID + " integer primary key," + TaSubwayLineInfo.RAW_NAME + " varchar(10) not null," + TaSubwayLineInfo.RAW_LALON + " varchar(20)," + TaSubwayLineInfo.RAW_CITY_ID + " varchar(10) not null" + ")";

    private final SQLiteOpenHelper mDBHelper;

    public interface TaSubwayLineInfo {
        public static final String TAB_NAME = "db_subway_line";

        public static final String RAW_ID = "id";

        public static final String RAW_NAME = "name";

        public static final String RAW_LALON = "lalon";

        public static final String RAW_CITY_ID = "city_id";
    }

    public SubwayLineDatabase(SQLiteOpenHelper dbHelper) {
        mDBHelper = dbHelper;
    }

    @Override
    public void onDatabaseCreate(SQLiteDatabase db, int version) {
        db.execSQL(SQL_CREATE_TABLE);
    }

    @Override
    public void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void delAllSubway() {
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            db.delete(TaSubwayLineInfo.TAB_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new list per call, empty when no row matches cityId, or null if opening or
     * querying throws; the cursor is closed in finally before either value reaches the caller.
     * Columns id, name and lalon fill fields i, n and p.
     */
    public List<SubwayData.SubwayInfo> getSubwayLines(String cityId) {
        List<SubwayData.SubwayInfo> subwayLines = new ArrayList<SubwayData.SubwayInfo>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            cursor = db.query(TaSubwayLineInfo.TAB_NAME, null, TaSubwayLineInfo.RAW_CITY_ID + "=?", new String[]{cityId}, null, null, null);
            while (cursor.moveToNext()) {
                SubwayData.SubwayInfo subwayInfo = new SubwayData.SubwayInfo();
                subwayInfo.i = cursor.getInt(cursor.getColumnIndex(TaSubwayLineInfo.RAW_ID));
                subwayInfo.n = cursor.getString(cursor.getColumnIndex(TaSubwayLineInfo.RAW_NAME));
                subwayInfo.p = cursor.getString(cursor.getColumnIndex(TaSubwayLineInfo.RAW_LALON));
                subwayLines.add(subwayInfo);
            }
            return subwayLines;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Keys are city ids. Every entry of every list becomes its own insert, so one rejected row
     * does not stop the rest, while a null list under a key throws NullPointerException out of the
     * loop.
     */
    public void saveSubwayLineList(Map<String, List<SubwayData.SubwayInfo>> subwayLineList) {
        for (String cityId : subwayLineList.keySet()) {
            List<SubwayData.SubwayInfo> list = subwayLineList.get(cityId);
            for (SubwayData.SubwayInfo subwayInfo : list) {
                saveSubway(cityId, subwayInfo);
            }
        }
    }

    public void saveSubway(String cityId, SubwayData.SubwayInfo subwayInfo) {
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            db.insert(TaSubwayLineInfo.TAB_NAME, null, toContentValues(subwayInfo, cityId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cityId argument, not any field of subwayInfo, goes under city_id.
     */
    private ContentValues toContentValues(SubwayData.SubwayInfo subwayInfo, String cityId) {
        ContentValues cv = new ContentValues();
        cv.put(TaSubwayLineInfo.RAW_ID, subwayInfo.i);
        cv.put(TaSubwayLineInfo.RAW_NAME, subwayInfo.n);
        cv.put(TaSubwayLineInfo.RAW_LALON, subwayInfo.p);
        cv.put(TaSubwayLineInfo.RAW_CITY_ID, cityId);
        return cv;
    }
}
