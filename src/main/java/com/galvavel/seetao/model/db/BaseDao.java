/*
 * Shared base for the table DAOs: it holds the column names every table uses, sends table creation
 * and upgrades to each table DAO, and gives subclasses the writable database from the DbHelper
 * singleton plus small query helpers. Background work goes through one shared single-thread
 * executor, so queued tasks run one at a time in the order they were submitted. DbHelper.init must
 * run first, because it creates both the helper and the executor.
 */
package com.galvavel.seetao.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BaseDao {
    protected static final String tag = "Database";

    protected static final boolean debug = false;

    protected static final String idColumn = "_id";

    protected static final String createTimeColumn = "_createTime";

    protected static final String updateTimeColumn = "_updateTime";

    protected static final String backupColumn = "_backup";

    /**
     * Called from DbHelper.init. Until then executor is null, so executeTask or execute would
     * throw a NullPointerException.
     */
    static void initExecutor() {
        executor = Executors.newSingleThreadExecutor();
    }

    public static Executor executor;

    public static void createTables(SQLiteDatabase db) {
        ScanHistoryDao.createTable(db);
        SearchHistoryDao.createTable(db);
    }

    public static void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        ScanHistoryDao.upgradeTable(db, oldVersion, newVersion);
        SearchHistoryDao.upgradeTable(db, oldVersion, newVersion);
    }

    public SQLiteDatabase getDatabase() {
        return DbHelper.getInstance().getWritableDatabase();
    }

    public static <Params> void executeTask(AsyncTask task, Params... params) {
        if (params.length == 0) {
            task.executeOnExecutor(executor);
        } else {
            task.executeOnExecutor(executor, params);
        }
    }

    public static void execute(Runnable task) {
        executor.execute(task);
    }

    protected Cursor queryDistinct(String table, String[] columns, String column, String value) {
        return getDatabase().query(true, table, columns, column + "=?", new String[]{
                value
        }, null, null, null, null);
    }

    protected Cursor queryByColumn(String table, String column, String value) {
        return queryDistinct(table, new String[]{
                column
        }, column, value);
    }

    /**
     * Returns true when at least one row has column equal to value, and closes the cursor before
     * returning.
     */
    protected boolean exists(String table, String column, String value) {
        Cursor c = queryByColumn(table, column, value);
        boolean has = c.moveToNext();
        c.close();
        return has;
    }

}
