/*
 * Adapts an SQLCipher database to SQLiteDatabaseHolder. Each call and its arguments pass straight
 * to the wrapped database, and its result comes back unchanged, so stores written against the
 * interface run on the encrypted database.
 */
package com.pelnenix.bearing.client.util.db.database;

import android.content.ContentValues;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

public class SQLCipherDatabase implements SQLiteDatabaseHolder {
    /**
     * Supplied already opened; nothing here opens or closes it.
     */
    private final SQLiteDatabase database;

    public SQLCipherDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    @Override
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }
}
