package au.com.ixmelix.android.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A template that should be extended by most DaoTemplate objects.
 */
public class DaoTemplate {

    /**
     * Supplies a new database handle for every execution.
     */
    private SQLiteOpenHelper databaseManager;

    /**
     * Constructs a new template using the databaseManager to get a readable or writable context.
     * @param databaseManager The database manager that this template will use to get a readable or writable context.
     */
    public DaoTemplate(SQLiteOpenHelper databaseManager) {
        this.databaseManager = databaseManager;
    }

    /**
     * Executes the <i>cb</i> using a readable context, handling all the correct exceptions and ensuring the database context is closed.
     * @param cb The callback logic to use with a readable context.
     * @return The object result of the callback.
     */
    public Object executeReadOnly(DaoCallback cb) {
        // The handle is closed even when the callback throws, so the callback's result must not
        // depend on an open database, such as a live Cursor.
        SQLiteDatabase db = databaseManager.getReadableDatabase();
        Object result = null;
        try {
            result = cb.execute(db);
        } finally {
            db.close();
        }
        return result;
    }

    /**
     * Same as executeReadOnly but with a writable handle; no transaction is opened, so each
     * statement commits on its own.
     */
    public Object executeWrite(DaoCallback cb) {
        SQLiteDatabase db = databaseManager.getWritableDatabase();
        Object result = null;
        try {
            result = cb.execute(db);
        } finally {
            db.close();
        }
        return result;
    }
}
