/*
 * Keeps a history of search keywords in one SQLite table, one row per trimmed keyword, with a use
 * count, creation and last-use times in milliseconds, and a city id. insertOrUpdate either raises
 * the count and update time of an existing keyword or inserts a fresh row. resetSize trims the
 * table to the most recently used rows. query and queryByCityId read rows back as SearchKey
 * objects, most recently used first. Every public data method is synchronized on the instance and
 * catches its own exceptions, printing them and returning -1 or an empty list instead of throwing.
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

public class SearchKeyHistory implements DatabaseData.Database {

    public static final String T_NAME = "t_village_search_key_history";
    /**
     * Simple class name used as the prefix of the error log lines below.
     */
    private final String mClassName = getClass().getSimpleName();
    private final SQLiteOpenHelper mDBHelper;

    public SearchKeyHistory(SQLiteOpenHelper dbHelper) {
        this.mDBHelper = dbHelper;
    }

    private SQLiteDatabase getWritableDatabase() {
        return mDBHelper.getWritableDatabase();
    }

    public interface Columns extends BaseColumns {
        public static final String C_KEY_WORDS = "c_key_words";
        public static final String C_SEARCH_COUNT = "c_search_count";
        public static final String C_TIME_CREATE = "c_time_create";
        public static final String C_TIME_UPDATE = "c_time_update";
        public static final String C_CITY_ID = "c_city_id";
    }

    @Override
    public void onDatabaseCreate(SQLiteDatabase db, int version) {
        db.execSQL(SQL_CREATE_T);
    }

    @Override
    public void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade whose target version is exactly 4 drops and recreates the table, losing
        // all saved history; upgrades to any other version leave the table as it is.
        if (newVersion == 4) {
            db.execSQL("drop table if exists " + T_NAME + ";");
            db.execSQL(SQL_CREATE_T);
        }
    }

    /**
     * Returns the id of the keyword's row, or -1 when the update changed some number of rows other
     * than one, the insert failed, or anything threw; a null keywords throws on trim and also ends
     * here. Matching is on the trimmed text only and the keyword column is unique, so an existing
     * row keeps its original city id even when a different cityId is passed.
     */
    public synchronized long insertOrUpdate(String keywords, String cityId) {
        long id = -1;
        Cursor cursor = null;

        try {
            // Trimming before both the lookup and the insert makes " foo" and "foo" share one row.
            keywords = keywords.trim();
            SQLiteDatabase db = getWritableDatabase();
            cursor = db.query(T_NAME, new String[]{
                            Columns._ID,
                            Columns.C_KEY_WORDS,
                            Columns.C_SEARCH_COUNT,
                            Columns.C_TIME_CREATE,
                            Columns.C_TIME_UPDATE,
                            Columns.C_CITY_ID
                    }, Columns.C_KEY_WORDS + "=?",
                    new String[]{keywords}, null, null, null, "1");

            if (cursor.moveToFirst()) {
                SearchKey item = new SearchKey();
                item.id = cursor.getLong(0);
                item.keyWords = cursor.getString(1);
                item.searchCount = cursor.getInt(2);
                item.timeCreate = cursor.getLong(3);
                item.timeUpdate = cursor.getLong(4);
                item.cityId = cursor.getString(5);
                ContentValues cv = new ContentValues();
                // Example: a row with count 3 becomes 4 and its update time moves to now, which
                // also moves it to the front of the query results.
                cv.put(Columns.C_SEARCH_COUNT, item.searchCount + 1);
                cv.put(Columns.C_TIME_UPDATE, System.currentTimeMillis());
                int rowsAffect = db.update(T_NAME, cv, Columns._ID + "=?", new String[]{String.valueOf(item.id)});
                if (rowsAffect == 1) {
                    id = item.id;
                } else {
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
                // SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure,
                // for example a null cityId against the NOT NULL column.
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
     * Returns deleteId only when exactly one row was removed; removing zero rows, as with an
     * unknown id, logs an error and returns -1.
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
     * Returns how many rows matched cityId, 0 when none did, or -1 if the delete threw.
     */
    public synchronized int delete(String cityId) {
        int rowsAffect = -1;
        try {
            SQLiteDatabase db = getWritableDatabase();
            rowsAffect = db.delete(T_NAME, SearchKeyHistory.Columns.C_CITY_ID + "=?", new String[]{cityId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowsAffect;
    }

    /**
     * Keeps the maxRows most recently used rows. The query fetches update times newest first,
     * limited to maxRows, and the last of them is the cutoff. Example with maxRows 3 and update
     * times 50, 40, 30, 20, 10: the cutoff is 30, rows 20 and 10 are deleted and 2 is returned.
     * Rows sharing the cutoff time are kept, so ties can leave more than maxRows rows. With fewer
     * rows than maxRows, nothing is older than the cutoff and 0 is returned. An empty result,
     * including maxRows 0, returns -1.
     */
    public synchronized int resetSize(int maxRows) {
        int rowsAffect = -1;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = getWritableDatabase();
            cursor = db.query(T_NAME, new String[]{Columns.C_TIME_UPDATE}, null, null, null, null,
                    Columns.C_TIME_UPDATE + " DESC", String.valueOf(maxRows));
            if (cursor.moveToLast()) {
                long timeUpdate = cursor.getLong(0);
                // Strict less-than keeps the cutoff row itself.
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
     * The text is wrapped in % on both sides, so it matches anywhere in the keyword. Any % or _
     * inside likeKeywords also acts as a wildcard, and SQLite LIKE ignores ASCII case by default.
     * When nothing matches, an empty list is returned.
     */
    public synchronized List<SearchKey> query(String likeKeywords) {
        List<SearchKey> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            cursor = db.query(T_NAME, new String[]{
                            Columns._ID,
                            Columns.C_KEY_WORDS,
                            Columns.C_SEARCH_COUNT,
                            Columns.C_TIME_CREATE,
                            Columns.C_TIME_UPDATE,
                            Columns.C_CITY_ID
                    }, Columns.C_KEY_WORDS + " like ?",
                    new String[]{"%" + likeKeywords + "%"}, null, null, Columns.C_TIME_UPDATE + " DESC");

            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                SearchKey item = new SearchKey();
                item.id = cursor.getLong(0);
                item.keyWords = cursor.getString(1);
                item.searchCount = cursor.getInt(2);
                item.timeCreate = cursor.getLong(3);
                item.timeUpdate = cursor.getLong(4);
                item.cityId = cursor.getString(5);
                result.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(cursor);
        }

        return result;
    }

    /**
     * Uses the same row mapping as query, filtered by exact city id and ordered most recently used
     * first.
     */
    public synchronized List<SearchKey> queryByCityId(String cityId) {
        List<SearchKey> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            cursor = db.query(T_NAME, new String[]{
                            Columns._ID,
                            Columns.C_KEY_WORDS,
                            Columns.C_SEARCH_COUNT,
                            Columns.C_TIME_CREATE,
                            Columns.C_TIME_UPDATE,
                            Columns.C_CITY_ID
                    }, Columns.C_CITY_ID + "=?",
                    new String[]{cityId}, null, null, Columns.C_TIME_UPDATE + " DESC");

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                SearchKey item = new SearchKey();
                item.id = cursor.getLong(0);
                item.keyWords = cursor.getString(1);
                item.searchCount = cursor.getInt(2);
                item.timeCreate = cursor.getLong(3);
                item.timeUpdate = cursor.getLong(4);
                item.cityId = cursor.getString(5);
                result.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(cursor);
        }

        return result;
    }

    /**
     * The UNIQUE keyword constraint is what lets insertOrUpdate's lookup by keyword find at most
     * one row.
     */
    private static final String SQL_CREATE_T = "create table " + T_NAME + " (                                                            "
            + Columns._ID + " INTEGER PRIMARY KEY,                     "
            + Columns.C_KEY_WORDS + " TEXT NOT NULL UNIQUE,            "
            + Columns.C_SEARCH_COUNT + " INTEGER NOT NULL,             "
            + Columns.C_TIME_CREATE + " INTEGER NOT NULL,              "
            + Columns.C_TIME_UPDATE + " INTEGER NOT NULL,              "
            + Columns.C_CITY_ID + " varchar(10) NOT NULL)"
            ;

    /**
     * Plain holder for one table row; the fields are filled in the same column order the cursor
     * reads use.
     */
    public static class SearchKey {
        public long id;
        public String keyWords;
        public int searchCount;
        public long timeCreate;
        public long timeUpdate;
        public String cityId;
    }
}
