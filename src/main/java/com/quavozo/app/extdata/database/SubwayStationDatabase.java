/*
 * Stores subway stations in one SQLite table keyed by station id and tagged with the id of their
 * line, using the SQLiteOpenHelper passed in. onDatabaseCreate builds the table on the handle it
 * is given; the other methods open the helper's writable database on each call. Stations are
 * written one row at a time through saveSubway and toContentValues, read back per line id, and
 * cleared together by delAllSubway. Exceptions on the write and delete paths are printed and
 * swallowed.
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

public class SubwayStationDatabase implements DatabaseData.Database {
    /**
     * Schema: id is the integer primary key, so a station id already present cannot be inserted
     * again; line_id is stored as text and may not be null.
     */
    private static final String SQL_CREATE_TABLE = "create table " + TaSubwayStationInfo.TAB_NAME + " (" + TaSubwayStationInfo.RAW_ID + " integer primary key," + TaSubwayStationInfo.RAW_NAME + " varchar(10) not null," + TaSubwayStationInfo.RAW_LALON + " varchar(20)," + TaSubwayStationInfo.RAW_LINE_ID + " varchar(10) not null" + ")";

    private final SQLiteOpenHelper mDBHelper;

    public interface TaSubwayStationInfo {
        public static final String TAB_NAME = "db_subway_station";

        public static final String RAW_ID = "id";

        public static final String RAW_NAME = "name";

        public static final String RAW_LALON = "lalon";

        public static final String RAW_LINE_ID = "line_id";
    }

    public SubwayStationDatabase(SQLiteOpenHelper dbHelper) {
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
            db.delete(TaSubwayStationInfo.TAB_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives a fresh list per call, empty when the line has no stations and null if opening or
     * querying throws; the cursor is closed in finally in both cases. Columns id, name and lalon
     * go to fields i, n and p.
     */
    public List<SubwayData.SubwayInfo> getSubwayStations(String lineId) {
        List<SubwayData.SubwayInfo> subwayStations = new ArrayList<SubwayData.SubwayInfo>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            cursor = db.query(TaSubwayStationInfo.TAB_NAME, null, TaSubwayStationInfo.RAW_LINE_ID + "=?", new String[]{lineId}, null, null, null);
            while (cursor.moveToNext()) {
                SubwayData.SubwayInfo subwayInfo = new SubwayData.SubwayInfo();
                subwayInfo.i = cursor.getInt(cursor.getColumnIndex(TaSubwayStationInfo.RAW_ID));
                subwayInfo.n = cursor.getString(cursor.getColumnIndex(TaSubwayStationInfo.RAW_NAME));
                subwayInfo.p = cursor.getString(cursor.getColumnIndex(TaSubwayStationInfo.RAW_LALON));
                subwayStations.add(subwayInfo);
            }
            return subwayStations;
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
     * Despite the parameter name, keys are line ids. Every station under a key is inserted
     * separately, so one rejected row leaves the others stored, while a null list throws
     * NullPointerException.
     */
    public void saveSubwayStationList(Map<String, List<SubwayData.SubwayInfo>> subwayLineList) {
        for (String lineId : subwayLineList.keySet()) {
            List<SubwayData.SubwayInfo> list = subwayLineList.get(lineId);
            for (SubwayData.SubwayInfo subwayInfo : list) {
                saveSubway(lineId, subwayInfo);
            }
        }
    }

    public void saveSubway(String lineId, SubwayData.SubwayInfo subwayInfo) {
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            db.insert(TaSubwayStationInfo.TAB_NAME, null, toContentValues(subwayInfo, lineId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the lineId argument, not any field of subwayInfo, under line_id, so the same SubwayInfo
     * can be filed under whichever line the caller names.
     */
    private ContentValues toContentValues(SubwayData.SubwayInfo subwayInfo, String lineId) {
        ContentValues cv = new ContentValues();
        cv.put(TaSubwayStationInfo.RAW_ID, subwayInfo.i);
        cv.put(TaSubwayStationInfo.RAW_NAME, subwayInfo.n);
        cv.put(TaSubwayStationInfo.RAW_LALON, subwayInfo.p);
        cv.put(TaSubwayStationInfo.RAW_LINE_ID, lineId);
        return cv;
    }
}
