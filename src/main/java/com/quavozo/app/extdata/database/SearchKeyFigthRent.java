/*
 * Stores a history of search keywords, one row per distinct trimmed keyword, with a search count,
 * create and update times in epoch milliseconds, and a city id. insertOrUpdate either increments
 * an existing row or adds a new one. resetSize prunes old rows by update time, and the two query
 * methods return rows newest-updated first as SearchKey objects. Every public method is
 * synchronized on the instance and opens the database through the shared helper. Errors are
 * printed and become -1 or an empty list.
 */
package com.quavozo.app.extdata.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.ext.database.DatabaseData;
import support.vx.lang.Logx;
import support.vx.util.IoUtil;

/**
 * 找租房搜索关键字历史记录表
 *
 */
public class SearchKeyFigthRent implements DatabaseData.Database {

    public static final String T_NAME = "t_search_key_figth_rent";

    /**
     * The keyword column is UNIQUE across all cities, so the same keyword searched in two cities
     * shares one row. The plain create table (no if not exists) runs only at creation and right
     * after the drop in onDatabaseUpgrade.
     */
    private static final String SQL_CREATE_T =
            "create table " + T_NAME + " (" +
                    "  " + Columns._ID + " INTEGER PRIMARY KEY, " +
                    "  " + Columns.C_KEY_WORDS + " TEXT NOT NULL UNIQUE, " +
                    "  " + Columns.C_SEARCH_COUNT + " INTEGER NOT NULL, " +
                    "  " + Columns.C_TIME_CREATE + " INTEGER NOT NULL, " +
                    "  " + Columns.C_TIME_UPDATE + " INTEGER NOT NULL, " +
                    "  " + Columns.C_CITY_ID + " varchar(10) NOT NULL" +
                    ")";

    /**
     * Simple class name, used as a prefix in log messages.
     */
    private final String mClassName;
    private final SQLiteOpenHelper mDBHelper;

    public SearchKeyFigthRent(SQLiteOpenHelper dbHelper) {
        mClassName = getClass().getSimpleName();
        mDBHelper = dbHelper;
    }

    private SQLiteDatabase getWritableDatabase() {
        return mDBHelper.getWritableDatabase();
    }

    @Override
    public void onDatabaseCreate(SQLiteDatabase db, int version) {
        db.execSQL(SQL_CREATE_T);
    }

    @Override
    public void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade whose target version is exactly 5 rebuilds the table, dropping all
        // stored history. Any other version change leaves the table as it is.
        if (newVersion == 5) {
            db.execSQL("drop table if exists " + T_NAME + ";");
            db.execSQL(SQL_CREATE_T);
        }
    }

    /**
     * Returns the row id that was updated or inserted, or -1 when nothing was written. Because the
     * method is synchronized, its read-then-write is not interleaved with other calls on the same
     * instance.
     */
    public synchronized long insertOrUpdate(String keywords, String cityId) {
        long id = -1;
        Cursor cursor = null;
        try {
            // Trimming makes " rent " and "rent" the same row. A null keyword throws here, is
            // caught, and the method returns -1.
            keywords = keywords.trim();
            SQLiteDatabase db = getWritableDatabase();
            // Lookup is by keyword only. An existing row keeps the city id from its first insert,
            // and the cityId argument is ignored for it.
            cursor = db.query(T_NAME, new String[]{
                    Columns._ID,
                    Columns.C_KEY_WORDS,
                    Columns.C_SEARCH_COUNT,
                    Columns.C_TIME_CREATE,
                    Columns.C_TIME_UPDATE,
                    Columns.C_CITY_ID
                    },
                    Columns.C_KEY_WORDS + "=?", new String[]{keywords}, null, null, null, "1");
            if (cursor.moveToFirst()) {
                SearchKey item = new SearchKey();
                // Indexes 0 to 5 follow the order of the projection above, so that array and these
                // reads must change together.
                item.id = cursor.getLong(0);
                item.keyWords = cursor.getString(1);
                item.searchCount = cursor.getInt(2);
                item.timeCreate = cursor.getLong(3);
                item.timeUpdate = cursor.getLong(4);
                item.cityId = cursor.getString(5);

                ContentValues cv = new ContentValues();
                // Increments the count (3 becomes 4) and sets the update time to now. The create
                // time and city id stay unchanged.
                cv.put(Columns.C_SEARCH_COUNT, item.searchCount + 1);
                cv.put(Columns.C_TIME_UPDATE, System.currentTimeMillis());
                int rowsAffect = db.update(T_NAME, cv, Columns._ID + "=?", new String[]{String.valueOf(item.id)});
                if (rowsAffect == 1) {
                    id = item.id;
                }
                else {
                    Logx.e(mClassName + " insertOrUpdate rowsAffect not 1, keywords:" + keywords);
                }
            } else {
                long now = System.currentTimeMillis();
                ContentValues cv = new ContentValues();
                cv.put(Columns.C_KEY_WORDS, keywords);
                cv.put(Columns.C_SEARCH_COUNT, 1);
                cv.put(Columns.C_TIME_CREATE, now);
                cv.put(Columns.C_TIME_UPDATE, now);
                cv.put(Columns.C_CITY_ID, cityId);
                // insert returns -1 when a constraint fails, for example a null cityId in the NOT
                // NULL city column.
                id = db.insert(T_NAME, null, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(cursor);
        }
        return id;
    }

    /**
     * Returns deleteId only when exactly one row was removed. If no row has that id, it logs the
     * miss and returns -1.
     */
    public synchronized long delete(long deleteId) {
        long id = -1;
        try {
            SQLiteDatabase db = getWritableDatabase();
            int rowsAffect = db.delete(T_NAME, Columns._ID + "=?", new String[]{String.valueOf(deleteId)});
            if (rowsAffect == 1) {
                id = deleteId;
            } else {
                Logx.e(mClassName + " delete rowsAffect not 1, deleteId:" + deleteId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Removes all history for one city and returns the number of rows deleted, 0 when none match.
     * It returns -1 only if an exception occurred.
     */
    public synchronized int delete(String cityId) {
        int rowsAffect = -1;
        try {
            SQLiteDatabase db = getWritableDatabase();
            rowsAffect = db.delete(T_NAME, Columns.C_CITY_ID + "=?", new String[]{cityId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowsAffect;
    }

    /**
     * Keeps about maxRows of the most recently updated rows. It finds the update time of the
     * maxRows-th newest row and deletes rows strictly older than that. Example: times 50, 40, 30,
     * 20, 10 with maxRows 3 gives a cutoff of 30, deleting 20 and 10 and returning 2.
     */
    public synchronized int resetSize(int maxRows) {
        int rowsAffect = -1;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            cursor = db.query(T_NAME, new String[]{Columns.C_TIME_UPDATE}, null, null, null, null, Columns.C_TIME_UPDATE + " DESC", String.valueOf(maxRows));
            // When the table holds fewer than maxRows rows, the last row is the oldest, so the
            // strict comparison deletes nothing. An empty result, including maxRows 0, skips the
            // delete and returns -1.
            if (cursor.moveToLast()) {
                long timeUpdate = cursor.getLong(0);
                // Rows that share the cutoff time are all kept, so more than maxRows rows can
                // remain.
                rowsAffect = db.delete(T_NAME, Columns.C_TIME_UPDATE + "<?", new String[]{String.valueOf(timeUpdate)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(cursor);
        }
        return rowsAffect;
    }

    /**
     * Substring match: % and _ typed by the user act as wildcards, and SQLite LIKE ignores ASCII
     * case. A null argument is concatenated as the text null.
     */
    public synchronized List<SearchKey> query(String likeKeywords) {
        List<SearchKey> result = new ArrayList<SearchKey>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            cursor = db.query(T_NAME,
                    new String[]{
                            Columns._ID,
                            Columns.C_KEY_WORDS,
                            Columns.C_SEARCH_COUNT,
                            Columns.C_TIME_CREATE,
                            Columns.C_TIME_UPDATE,
                            Columns.C_CITY_ID
                            },
                    Columns.C_KEY_WORDS + " like ?", new String[]{"%" + likeKeywords + "%"}, null, null,
                    Columns.C_TIME_UPDATE + " DESC");
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                SearchKey item = new SearchKey();
                item.id = cursor.getLong(0);
                item.keyWords = cursor.getString(1);
                item.searchCount = cursor.getInt(2);
                item.timeCreate = cursor.getLong(3);
                item.timeUpdate = cursor.getLong(4);
                item.cityId = cursor.getString(5);
                result.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(cursor);
        }
        return result;
    }

    /**
     * Exact match on city id, newest update first. It reads the same six columns in the same index
     * order as query.
     */
    public synchronized List<SearchKey> queryByCityId(String cityId) {
        List<SearchKey> result = new ArrayList<SearchKey>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            cursor = db.query(T_NAME,
                    new String[]{
                            Columns._ID,
                            Columns.C_KEY_WORDS,
                            Columns.C_SEARCH_COUNT,
                            Columns.C_TIME_CREATE,
                            Columns.C_TIME_UPDATE,
                            Columns.C_CITY_ID
                            },
                    Columns.C_CITY_ID + "=?", new String[]{cityId}, null, null,
                    Columns.C_TIME_UPDATE + " DESC");
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                SearchKey item = new SearchKey();
                item.id = cursor.getLong(0);
                item.keyWords = cursor.getString(1);
                item.searchCount = cursor.getInt(2);
                item.timeCreate = cursor.getLong(3);
                item.timeUpdate = cursor.getLong(4);
                item.cityId = cursor.getString(5);
                result.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(cursor);
        }
        return result;
    }

    /**
     * Plain holder for one history row. Its fields are copied out of the cursor, so it stays
     * usable after the cursor is closed.
     */
    public static class SearchKey {
        public long id;
        public String keyWords;
        public int searchCount;
        public long timeCreate;
        public long timeUpdate;
        public String cityId;
    }

    /**
     * BaseColumns supplies _ID, the _id primary key column. The remaining names are used both by
     * the create statement and by every projection.
     */
    public interface Columns extends BaseColumns {

        public static final String C_KEY_WORDS = "c_key_words";

        public static final String C_SEARCH_COUNT = "c_search_count";

        public static final String C_TIME_CREATE = "c_time_create";

        public static final String C_TIME_UPDATE = "c_time_update";

        public static final String C_CITY_ID = "c_city_id";

    }

}
