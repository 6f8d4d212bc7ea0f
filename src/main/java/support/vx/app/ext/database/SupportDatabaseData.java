package support.vx.app.ext.database;

import java.util.List;

/**
 * The library's own database file; the library keeps no tables in it yet.
 */
public class SupportDatabaseData extends DatabaseData {

    public SupportDatabaseData(String dbName, int dbVersion) {
        super(dbName, dbVersion);
    }

    /**
     * No tables: the file is still created and its version stored.
     */
    @Override
    protected void onAppendDatabaseInstance(List<Database> databases) {
    }
}
