package com.galvavel.seetao.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;
import android.util.Log;

import java.util.ArrayList;

/**
 * Dao object for table 'search_history'.
 *
 */
public class SearchHistoryDao extends BaseDao {

    private static final String tableName = "search_history";

    private static final String wordColumn = "_word";

    /**
     * The max number of records. If the actual record count exceeds this limit, we delete the
     * oldest ones to make count == maxRecords.
     */
    private static final int maxRecords = 20;

    /**
     * _word is unique, so repeating a search replaces its row with a new autoincrement _id and
     * fresh times.
     */
    private static final String createTableSql =
            "create table if not exists " + tableName +
                    "(" + idColumn + "  integer " +
                    "primary key autoincrement" + ", " + createTimeColumn + " timestamp" + ", " + updateTimeColumn +
                    " " +
                    "timestamp" + ", " + wordColumn + " text unique" + ", " + backupColumn + " text)";

    public SearchHistoryDao() {

    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    /**
     * Creates the table when upgrading to version 2. "if not exists" makes this harmless if the
     * table is already there. Other target versions leave it untouched.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == 2) {
            createTable(db);
        }
    }

    /**
     * Insert a search record. If the word already exists, it replaces it with a new one, and
     * the old record is no longer valid.
     *
     * @param word the word to insert
     * @return if the record is inserted into the table successfully
     */
    public boolean insert(String word) {
        // Null, empty and whitespace-only words are rejected. Storing the trimmed word makes " tv
        // " and "tv" the same row.
        if (word == null || word.trim().length() == 0) return false;
        word = word.trim();
        long id = getDatabase().insertWithOnConflict(tableName,
                null, SearchHistory.toContentValues(SearchHistory.fromWord(word)),
                SQLiteDatabase.CONFLICT_REPLACE);
        // Trimming runs after every insert, even a failed one, so the table stays at maxRecords or
        // fewer.
        trimIfFull();
        return id >= 0;
    }

    /**
     * count(*) yields exactly one row. Example: 23 rows deletes the 3 oldest, leaving 20. Returns
     * true when the limit was exceeded, even if the delete then failed.
     */
    public boolean trimIfFull() {
        Cursor cursor = getDatabase().rawQuery("select count(*) from " + tableName + " as count", null);
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        if (count > maxRecords) {
            deleteOldest(count - maxRecords);
        }
        return count > maxRecords;
    }

    /**
     * Delete 'count' number of oldest records. An example: delete oldest 3 records: <pre><code> delete from
     * search_history where _id in (   select _id   from search_history   order by _updateTime asc
     * limit 3 )</code></pre>
     *
     * @param count the number of records to delete
     */
    private void deleteOldest(int count) {
        // delete oldest {count} records
        StringBuilder sql = new StringBuilder();
        // Oldest means smallest _updateTime. The subquery picks the ids and the outer delete
        // removes them.
        sql.append("delete from ").append(tableName)
                .append(" where ").append(idColumn).append(" in ( ")
                .append("select ").append(idColumn).append(" from ").append(tableName)
                .append(" order by ").append(updateTimeColumn).append(" asc ")
                .append("limit ").append(count).append(")");
        SQLiteDatabase db = getDatabase();
        // Failures are only logged, so insert still returns its own result.
        try {
            db.execSQL(sql.toString());
        } catch (Exception e) {
            Log.e(tag, "error remove oldest search records: " + e);
        }
    }

    /**
     * Delete all history records.
     *
     * @return the number of deleted records
     */
    public int deleteAll() {
        // "1" matches every row and makes delete return the number removed.
        String where = "1";
        return getDatabase().delete(tableName, where, null);
    }

    /**
     * Get all history records.
     *
     * @return all history records
     */
    public ArrayList<SearchHistory> queryAll() {
        // Newest first. An empty table gives an empty list.
        Cursor cursor = getDatabase().query(tableName, null, null, null, null, null, updateTimeColumn + " desc");
        ArrayList<SearchHistory> historyArrayList = new ArrayList<SearchHistory>();
        SearchHistory history;
        while (cursor.moveToNext()) {
            history = SearchHistory.fromCursor(cursor);
            historyArrayList.add(history);
        }
        cursor.close();
        return historyArrayList;
    }

    public static class SearchHistory {
        public int recordId;

        public String word;

        public long createTime;

        public long updateTime;

        public static SearchHistory fromWord(String word) {
            SearchHistory history = new SearchHistory();
            history.word = word;
            Time time = new Time();
            time.setToNow();
            history.createTime = time.toMillis(true);
            history.updateTime = history.createTime;
            return history;
        }

        /**
         * _id is not set, so SQLite assigns the next autoincrement value.
         */
        public static ContentValues toContentValues(SearchHistory history) {
            ContentValues cv = new ContentValues();
            cv.put(wordColumn, history.word);
            cv.put(updateTimeColumn, history.updateTime);
            cv.put(createTimeColumn, history.createTime);
            return cv;
        }

        public static SearchHistory fromCursor(Cursor cursor) {
            SearchHistory history = new SearchHistory();
            int col = cursor.getColumnIndex(idColumn);
            history.recordId = cursor.getInt(col);
            col = cursor.getColumnIndex(wordColumn);
            history.word = cursor.getString(col);
            col = cursor.getColumnIndex(createTimeColumn);
            history.createTime = cursor.getLong(col);
            col = cursor.getColumnIndex(updateTimeColumn);
            history.updateTime = cursor.getLong(col);
            return history;
        }
    }

}
