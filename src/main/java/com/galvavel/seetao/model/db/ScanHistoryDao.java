/*
 * Stores scan results as history rows keyed by sound id. insert turns a ScanResult into a
 * ScanHistoryRecord, then into ContentValues, and writes it. queryAll reads every row back newest
 * first through fromCursor, and deleteAll empties the table. The table is created through
 * BaseDao.createTables and has no upgrade steps, and all access goes through the writable database
 * that BaseDao gets from DbHelper.
 */
package com.galvavel.seetao.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;

import com.galvavel.seetao.model.scan.ScanResult;

import java.util.ArrayList;

/**
 * Dao for database table 'scan_history'.
 *
 */
public class ScanHistoryDao extends BaseDao {

    private static final String tableName = "scan_history";

    private static final String programIdColumn = "_programId";

    private static final String programTitleColumn = "_programTitle";

    private static final String programImageUrlColumn = "_programImageUrl";

    private static final String soundIdColumn = "_soundId";

    private static final String sceneTimeColumn = "_sceneTime";

    /**
     * The sound id is the primary key, so there is at most one row per sound. The backup column is
     * part of the schema, but no code here writes or reads it.
     */
    private static final String createTableSql =
            "create table if not exists " + tableName + "(" + soundIdColumn + "  varchar(255) primary key " +
                    "unique" +
                    ", " +
                    createTimeColumn + " timestamp" +
                    ", " + updateTimeColumn + " " +
                    "timestamp" + ", " + programIdColumn + " varchar(255)" + ", " + programTitleColumn + " " +
                    "varchar(255)" + ", " + programImageUrlColumn + " text" + ", " + sceneTimeColumn + " integer" +
                    ", " + backupColumn + " text)";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public ScanHistoryDao() {

    }

    /**
     * CONFLICT_REPLACE replaces the whole row for a sound already in the table, so rescanning it
     * resets both timestamps to now and moves it to the top of queryAll. The result is true
     * whenever insertWithOnConflict returns a row id rather than -1.
     */
    public boolean insert(ScanResult scanResult) {
        SQLiteDatabase db = getDatabase();
        long id = db.insertWithOnConflict(tableName,
                null, ScanHistoryRecord.toContentValues(ScanHistoryRecord.fromScanResult(scanResult)),
                SQLiteDatabase.CONFLICT_REPLACE);
        return (id >= 0);
    }

    public ArrayList<ScanHistoryRecord> queryAll() {
        SQLiteDatabase db = getDatabase();
        // Null columns select every column, which fromCursor needs in order to find each index.
        // Sorting by update time descending puts the latest scan first.
        Cursor cursor = db.query(tableName, null, null, null, null, null, updateTimeColumn + " desc");
        ArrayList<ScanHistoryRecord> historyList = new ArrayList<ScanHistoryRecord>();
        ScanHistoryRecord history;
        while (cursor.moveToNext()) {
            history = ScanHistoryRecord.fromCursor(cursor);
            historyList.add(history);
        }
        cursor.close();
        return historyList;
    }

    /**
     * Delete all history records.
     *
     * @return the number of deleted records
     */
    public int deleteAll() {
        // A where clause of 1 matches every row and still makes delete report how many rows it
        // removed.
        String where = "1";
        return getDatabase().delete(tableName, where, null);
    }

    public static class ScanHistoryRecord {
        public String programId;

        public String programTitle;

        public String programImageUrl;

        public String soundId;

        public int sceneTime;

        public long createTime, updateTime;

        public static ScanHistoryRecord fromScanResult(ScanResult scanResult) {
            ScanHistoryRecord history = new ScanHistoryRecord();
            history.programId = scanResult.programId;
            history.programTitle = scanResult.programTitle;
            history.programImageUrl = scanResult.programThumbnail;
            history.soundId = scanResult.id;
            // Both timestamps start at the current time in milliseconds, so a fresh record has
            // createTime equal to updateTime.
            Time time = new Time();
            time.setToNow();
            history.createTime = time.toMillis(true);
            history.updateTime = history.createTime;
            // Saves the start time of the current scene, narrowed to int by the cast. currentScene
            // must be a valid index into scenes, or get throws.
            history.sceneTime = (int) scanResult.scenes.get(scanResult.currentScene).startTimeInSeconds;
            return history;
        }

        static ContentValues toContentValues(ScanHistoryRecord record) {
            ContentValues cv = new ContentValues();
            cv.put(soundIdColumn, record.soundId);
            cv.put(programIdColumn, record.programId);
            cv.put(programTitleColumn, record.programTitle);
            cv.put(programImageUrlColumn, record.programImageUrl);
            cv.put(createTimeColumn, record.createTime);
            cv.put(updateTimeColumn, record.updateTime);
            cv.put(sceneTimeColumn, record.sceneTime);
            return cv;
        }

        static ScanHistoryRecord fromCursor(Cursor cursor) {
            ScanHistoryRecord history = new ScanHistoryRecord();
            // Each column is looked up by name, so any column order works. The cursor must include
            // all seven mapped columns, or getColumnIndex returns -1 and the read fails.
            int col = cursor.getColumnIndex(soundIdColumn);
            history.soundId = cursor.getString(col);
            col = cursor.getColumnIndex(programIdColumn);
            history.programId = cursor.getString(col);
            col = cursor.getColumnIndex(programTitleColumn);
            history.programTitle = cursor.getString(col);
            col = cursor.getColumnIndex(programImageUrlColumn);
            history.programImageUrl = cursor.getString(col);
            col = cursor.getColumnIndex(createTimeColumn);
            history.createTime = cursor.getLong(col);
            col = cursor.getColumnIndex(updateTimeColumn);
            history.updateTime = cursor.getLong(col);
            col = cursor.getColumnIndex(sceneTimeColumn);
            history.sceneTime = cursor.getInt(col);
            return history;
        }
    }

}
