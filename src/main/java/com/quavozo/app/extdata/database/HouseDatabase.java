/*
 * Caches House objects as Gson JSON in a house table keyed by the numeric house id, for
 * FavHouseDatabase's favourite lists. insertOrUpdate overwrites by id, queryById loads one entry,
 * and queryAll loads a batch through a SQL IN list. Each method catches its own exceptions and
 * returns null, or stores nothing, on failure.
 */
package com.quavozo.app.extdata.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.app.api.impl.entity.House;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.ext.database.DatabaseData;
import support.vx.lang.Logx;
import support.vx.util.IoUtil;

public class HouseDatabase implements DatabaseData.Database {

    private static final String TAG = HouseDatabase.class.getSimpleName();

    private final SQLiteOpenHelper mDBHelper;

    private final String SQL_CREATE_TABLE;

    public HouseDatabase(SQLiteOpenHelper dbHelper) {
        mDBHelper = dbHelper;
        // _id is the house id itself rather than an automatic value, so a replace with the same id
        // overwrites the stored JSON.
        SQL_CREATE_TABLE = "create table house (_id integer primary key, _json text not null)";
    }

    @Override
    public void onDatabaseCreate(SQLiteDatabase db, int version) {
        db.execSQL(SQL_CREATE_TABLE);
    }

    @Override
    public void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns null on any failure, including an empty id list: trimming the trailing comma then
     * calls substring with end -1, which throws. Ids without a stored row are skipped, so the
     * result can be shorter than the input.
     */
    public List<House> queryAll(List<Long> houseIds) {
        List<House> houses = new ArrayList<House>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            StringBuilder in = new StringBuilder();
            // For ids [12, 34] this builds "12,34,", and the substring below cuts it to "12,34"
            // for the IN clause. The values are longs, so only digits and minus signs reach the
            // SQL text.
            for (long houseId : houseIds) {
                in.append(houseId);
                in.append(",");
            }
            String inStr = in.substring(0, in.length() - 1);
            cursor = db.rawQuery("select _json from house where _id in (" + inStr + ")", null);
            Gson gson = new Gson();
            Type type = new TypeToken<House>() {
            }.getType();
            while (cursor.moveToNext()) {
                String json = cursor.getString(0);
                House house = gson.fromJson(json, type);
                // Entries that Gson decodes to null are dropped.
                if (house != null) {
                    houses.add(house);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            houses = null;
        } finally {
            IoUtil.close(cursor);
        }
        return houses;
    }

    public void insertOrUpdate(House house) {
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<House>() {
            }.getType();
            String json = gson.toJson(house, type);
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            // houseId is a string parsed to a long. A non-numeric id throws NumberFormatException,
            // which the catch below handles, so nothing is stored.
            cv.put("_id", Long.valueOf(house.houseId));
            cv.put("_json", json);
            long id = db.replace("house", null, cv);
            if (id == -1) {
                Logx.e(TAG + " insertOrUpdate id:" + id + ", houseId:" + house.houseId);
            } else {
                Logx.d(TAG + " insertOrUpdate id:" + id + ", houseId:" + house.houseId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public House queryById(String houseId) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            // The id is bound as an argument and the query is limited to one row. The loop returns
            // on its first row, and null comes back when there is no row or an error occurs.
            cursor = db.query("house", new String[]{"_json"}, "_id=?",
                    new String[]{houseId}, null, null, null, "1");
            while (cursor.moveToNext()) {
                String json = cursor.getString(0);
                Gson gson = new Gson();
                Type type = new TypeToken<House>() {
                }.getType();
                House house = gson.fromJson(json, type);
                return house;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(cursor);
        }
        return null;
    }
}
