package support.vx.app.ext.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.ext.ExternalSupportData;
import support.vx.lang.Logx;
import support.vx.util.ContextUtil;

/**
 * One SQLite file shared by several tables. Each table is a {@link Database} that creates and
 * upgrades its own schema on the shared SQLiteOpenHelper; subclasses list them in
 * onAppendDatabaseInstance(), which runs in the constructor, so the parts exist as soon as the
 * module does. The file is opened (and created or upgraded) in onCreate().
 */
public abstract class DatabaseData extends ExternalSupportData {

    /**
     * One table of the database.
     */
    public interface Database {

        void onDatabaseCreate(SQLiteDatabase db, int version);

        void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private final SQLiteOpenHelper mSQLiteOpenHelper;
    /**
     * List order is the order in which tables are created and upgraded.
     */
    private final List<Database> mDatabases = new ArrayList<Database>();

    public DatabaseData(String dbName, int dbVersion) {
        // The application context keeps the helper from holding on to an activity.
        mSQLiteOpenHelper = new DatabaseOpenHelper(ContextUtil.getApplicationContext(), dbName, dbVersion);
        // Runs in this superclass constructor, before the subclass's own field initialisers. An
        // override must not rely on its own fields.
        onAppendDatabaseInstance(mDatabases);
    }

    protected abstract void onAppendDatabaseInstance(List<Database> databases);

    public SQLiteOpenHelper getSQLiteOpenHelper() {
        return mSQLiteOpenHelper;
    }

    @Override
    public void onCreate() {
        // opens the file now, on the background thread, so the tables are created or upgraded
        // before any screen uses them
        mSQLiteOpenHelper.getWritableDatabase();
    }

    private class DatabaseOpenHelper extends SQLiteOpenHelper {

        private final int mVersion;

        public DatabaseOpenHelper(Context context, String name, int version) {
            super(context, name, null, version);
            mVersion = version;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // db.getVersion() is still 0 here; the helper sets the new version after onCreate
            Logx.d(mClassName + " onDatabaseCreate %s", mVersion);
            for (Database database : mDatabases) {
                // Every table gets the same version. SQLiteOpenHelper runs onCreate inside one
                // transaction, so a throw here rolls back all tables.
                database.onDatabaseCreate(db, mVersion);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logx.d(mClassName + " onDatabaseUpgrade %s -> %s", oldVersion, newVersion);
            for (Database database : mDatabases) {
                // One call covers the whole jump, e.g. 1 -> 3, so each table must apply every step
                // between oldVersion and newVersion.
                database.onDatabaseUpgrade(db, oldVersion, newVersion);
            }
        }
    }
}
