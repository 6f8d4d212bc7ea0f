/*
 * Caches one JSON string per city id in a two-column SQLite table. insertData replaces the city's
 * row, getCacheData reads it back, and delDataByCityId clears it. Errors from each database call
 * are printed and swallowed, so callers never see an exception.
 */
package com.quavozo.app.extdata.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import support.vx.app.ext.database.DatabaseData;

/**
 * 房客界面数据缓存
 */
public class TenantHomeDatabase implements DatabaseData.Database {

    private final SQLiteOpenHelper mDBHelper;

    public TenantHomeDatabase(SQLiteOpenHelper dbHelper) {
        this.mDBHelper = dbHelper;
    }

    public interface DB_TENANT_HOME {

        public static final String TAB_NAME = "db_tenant_home";

        public static final String RAW_ID = "cityId";

        public static final String RAW_JSON = "json";

    }

    @Override
    public void onDatabaseCreate(SQLiteDatabase db, int version) {
        db.execSQL(SQL_CREATE_TABLE);
    }

    /**
     * Empty, so the table is never altered or recreated on upgrade.
     */
    @Override
    public void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Deletes first because cityId is the primary key, and a plain insert for a city that already
     * has a row would fail. The delete and the insert are separate calls, not one transaction.
     */
    public void insertData(String cityId, String json) {
        delDataByCityId(cityId);
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(DB_TENANT_HOME.RAW_ID, cityId);
            values.put(DB_TENANT_HOME.RAW_JSON, json);
            db.insert(DB_TENANT_HOME.TAB_NAME, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the city's row; a city with no row is not treated as an error.
     */
    public void delDataByCityId(String cityId) {
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            db.delete(DB_TENANT_HOME.TAB_NAME, DB_TENANT_HOME.RAW_ID + "=?", new String[]{cityId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored JSON, or null when the city has no row or the query threw. The query
     * selects every column, so the JSON column is looked up by name.
     */
    public String getCacheData(String cityId) {
        String result = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            cursor = db.query(DB_TENANT_HOME.TAB_NAME, null, DB_TENANT_HOME.RAW_ID + "=?", new String[]{cityId}, null, null, null);
            if (cursor.moveToNext()) {
                result = cursor.getString(cursor.getColumnIndex(DB_TENANT_HOME.RAW_JSON));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private static final String SQL_CREATE_TABLE = "create table " + DB_TENANT_HOME.TAB_NAME + " (" +
            DB_TENANT_HOME.RAW_ID + " varchar(10) primary key," +
            DB_TENANT_HOME.RAW_JSON + " text not null)";
}
