/*
 * Checks DatabaseData against a real SQLite file under Robolectric. TwoTables registers two Table
 * listeners through onAppendDatabaseInstance, and each Table logs the create and upgrade calls it
 * receives. The one test opens the same database name three times, at version 1, version 1 again
 * and version 3, closing the helper between opens so each new instance reads the version stored in
 * the file.
 */
package support.vx.app.ext.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Each table of a DatabaseData creates its schema on the first open and hears every version
 * change after that, on the one shared file.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseDataTest {

    /**
     * Logs every callback as a string; create also makes a table named after the listener so its
     * existence can be checked in sqlite_master.
     */
    private static class Table implements DatabaseData.Database {
        final String name;
        final List<String> calls = new ArrayList<>();

        Table(String name) {
            this.name = name;
        }

        @Override
        public void onDatabaseCreate(SQLiteDatabase db, int version) {
            calls.add("create " + version);
            db.execSQL("create table " + name + " (_id integer primary key)");
        }

        @Override
        public void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            calls.add("upgrade " + oldVersion + "->" + newVersion);
        }
    }

    private static class TwoTables extends DatabaseData {
        Table first;
        Table second;

        TwoTables(int version) {
            super("two_tables", version);
        }

        /**
         * first and second are set only when DatabaseData calls this hook; the test reads them
         * after onCreate.
         */
        @Override
        protected void onAppendDatabaseInstance(List<Database> databases) {
            first = new Table("first");
            second = new Table("second");
            databases.add(first);
            databases.add(second);
        }
    }

    @Test
    public void firstOpenCreatesEveryTableAndALaterVersionUpgradesThem() {
        TwoTables v1 = new TwoTables(1);
        v1.onCreate();
        assertEquals("[create 1]", v1.first.calls.toString());
        assertEquals("[create 1]", v1.second.calls.toString());
        Cursor cursor = v1.getSQLiteOpenHelper().getReadableDatabase()
                .rawQuery("select count(*) from sqlite_master where type='table' and name in ('first','second')", null);
        cursor.moveToFirst();
        // Both tables were created in the one shared file, so the count is 2.
        assertEquals(2, cursor.getInt(0));
        cursor.close();
        v1.getSQLiteOpenHelper().close();

        TwoTables again = new TwoTables(1);
        again.onCreate();
        // Same version on an existing file: neither create nor upgrade runs, so the list stays
        // empty.
        assertEquals("[]", again.first.calls.toString());
        again.getSQLiteOpenHelper().close();

        TwoTables v3 = new TwoTables(3);
        v3.onCreate();
        // The change arrives as one call from 1 straight to 3, and each table hears it.
        assertEquals("[upgrade 1->3]", v3.first.calls.toString());
        assertEquals("[upgrade 1->3]", v3.second.calls.toString());
        v3.getSQLiteOpenHelper().close();
    }
}
