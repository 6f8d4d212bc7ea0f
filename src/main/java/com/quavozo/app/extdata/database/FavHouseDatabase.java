/*
 * Records which houses each user has marked as favourite, as user/house id rows in a fav_house
 * table. The house details live as JSON in HouseDatabase, reached through the MainData singleton.
 * insertOrUpdate writes both the favourite row and the house JSON, and getAllFav reads ids here
 * and then loads the houses there. isFav requires a match in both tables. Errors are caught and
 * printed rather than thrown, so callers see empty, null or false results instead.
 */
package com.quavozo.app.extdata.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavozo.app.MainData;
import com.quavozo.app.api.impl.entity.House;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.ext.database.DatabaseData;
import support.vx.lang.Logx;
import support.vx.util.IoUtil;

public class FavHouseDatabase implements DatabaseData.Database {

    private static final String TAG = FavHouseDatabase.class.getSimpleName();

    private final SQLiteOpenHelper mDBHelper;

    /**
     * _id is assigned automatically and the user/house pair has no unique constraint, so
     * insertOrUpdate looks for an existing row first to avoid duplicates.
     */
    private final String SQL_CREATE_TABLE;

    public FavHouseDatabase(SQLiteOpenHelper dbHelper) {
        mDBHelper = dbHelper;
        SQL_CREATE_TABLE = "create table fav_house (_id integer primary key autoincrement, " +
                "fav_userid integer not null, " +
                "fav_houseid integer not null)";
    }

    @Override
    public void onDatabaseCreate(SQLiteDatabase db, int version) {
        db.execSQL(SQL_CREATE_TABLE);
    }

    /**
     * Empty: a version change leaves this table as it is.
     */
    @Override
    public void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns an empty list when the user has no favourites or the id query fails, and
     * HouseDatabase's result otherwise. That result is null if the batch lookup fails, and
     * favourites whose house JSON is missing are left out.
     */
    public List<House> getAllFav(String userId) {
        List<Long> houseIds = new ArrayList<Long>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            cursor = db.query("fav_house", new String[]{"fav_houseid"}, "fav_userid=?", new String[]{userId}, null, null, null);
            while (cursor.moveToNext()) {
                long houseId = cursor.getLong(0);
                houseIds.add(houseId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(cursor);
        }
        List<House> houses = null;
        // queryAll builds a SQL IN list from the ids and fails on an empty list, so it is only
        // called when there is at least one id.
        if (houseIds.size() > 0) {
            MainData data = (MainData) MainData.getInstance();
            houses = data.getAppDatabaseData().getHouseDatabase().queryAll(houseIds);
        } else {
            houses = new ArrayList<House>();
        }
        return houses;
    }

    public void remove(String userId, String houseId) {
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            db.delete("fav_house", "fav_userid=? and fav_houseid=?", new String[]{userId, houseId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insertOrUpdate(String userId, House house) {
        Cursor cursor = null;
        try {
            long favHouseId = -1;
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            cursor = db.query("fav_house", new String[]{"_id"}, "fav_userid=? and fav_houseid=?",
                    new String[]{userId, house.houseId}, null, null, null);
            // Only the first matching row's _id is used.
            if (cursor.moveToNext()) {
                favHouseId = cursor.getLong(0);
            }
            cursor.close();
            ContentValues cv = new ContentValues();
            cv.put("fav_userid", userId);
            cv.put("fav_houseid", house.houseId);
            // Reusing the found _id makes replace overwrite that row; without it, replace inserts
            // a new row with a fresh id. For example, an existing pair stored as _id 5 is
            // rewritten as 5 instead of keeping 5 and adding 6.
            if (favHouseId != -1) {
                cv.put("_id", favHouseId);
            }
            long id = db.replace("fav_house", null, cv);
            // replace returns -1 on failure, which is logged as an error; the house JSON below is
            // saved in either case.
            if (id == -1) {
                Logx.e(TAG + " insertOrUpdate id:" + id + ", houseId:" + house.houseId + ", userId:" + userId);
            } else {
                Logx.d(TAG + " insertOrUpdate id:" + id + ", houseId:" + house.houseId + ", userId:" + userId);
            }
            //同时将房源数据保存到房源数据库中
            MainData data = (MainData) MainData.getInstance();
            data.getAppDatabaseData().getHouseDatabase().insertOrUpdate(house);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(cursor);
        }
    }

    /**
     * Returns true only when the pair exists in fav_house and HouseDatabase can load that house. A
     * favourite row without stored house JSON counts as not a favourite.
     */
    public boolean isFav(String userId, String houseId) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            cursor = db.query("fav_house", new String[]{"_id"}, "fav_userid=? and fav_houseid=?",
                    new String[]{userId, houseId}, null, null, null);
            if (cursor.moveToNext()) {
                cursor.close();
                MainData data = (MainData) MainData.getInstance();
                House house = data.getAppDatabaseData().getHouseDatabase().queryById(houseId);
                return house != null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(cursor);
        }
        return false;
    }
}
