package au.com.ixmelix.android.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * The callback interface the template uses on all the executions.
 */
public interface DaoCallback {

    /**
     * Executes the callback logic using a readable or writable database that is passed into this method.
     * @param db The database to be used by the callback logic.
     * @return An object that was the result of the callback execution.
     */
    public Object execute(SQLiteDatabase db);
}
