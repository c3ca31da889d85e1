package com.galvavel.seetao.model.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    private static final String databaseName = "main.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new versions the
     * next time the database opens.
     */
    private static final int databaseVersion = 2;

    static final boolean debug = false;

    private static DbHelper instance;

    /**
     * Must run before any DAO is used. It sets the instance that getInstance returns and creates
     * the BaseDao executor. The application context is kept, not the caller's.
     */
    public static void init(Context app) {
        instance = new DbHelper(app.getApplicationContext());
        BaseDao.initExecutor();
    }

    static DbHelper getInstance() {
        return instance;
    }

    private Context context;

    /**
     * Create a helper object to create, open, and/or manage a database. The database is not
     * actually created or opened until one of {@link #getWritableDatabase} or {@link
     * #getReadableDatabase} is called.
     *
     * @param context to use to open or create the database
     */
    public DbHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
        this.context = context;
    }

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        BaseDao.createTables(db);
    }

    /**
     * Opens the writable database if it is not open yet, then closes it.
     */
    public static void closeDatabase() {
        instance.getWritableDatabase().close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BaseDao.upgradeTables(db, oldVersion, newVersion);
    }

}
