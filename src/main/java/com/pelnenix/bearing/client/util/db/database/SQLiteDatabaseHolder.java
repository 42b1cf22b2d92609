package com.pelnenix.bearing.client.util.db.database;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The database calls of the stores, whichever database library is behind them.
 */
public interface SQLiteDatabaseHolder {
    /**
     * The signatures mirror Android's SQLiteDatabase, so a wrapper can forward each call as it is.
     */
    void execSQL(String sql);

    long insert(String table, String nullColumnHack, ContentValues values);

    Cursor rawQuery(String sql, String[] selectionArgs);

    int update(String table, ContentValues values, String whereClause, String[] whereArgs);
}
