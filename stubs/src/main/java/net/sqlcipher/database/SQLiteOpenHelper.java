/*
 * Stand-in for SQLCipher's SQLiteOpenHelper (see SQLiteDatabase here: no encryption). As in
 * SQLCipher, getWritableDatabase returns the database already open, whatever the key; version 0
 * creates the schema and a lower version upgrades it.
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {
    private final Context context;
    private final String name;
    private final int version;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        this.context = context;
        this.name = name;
        this.version = version;
    }

    public abstract void onCreate(SQLiteDatabase database);

    public abstract void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion);

    public SQLiteDatabase getWritableDatabase(String password) {
        if (database != null && database.isOpen()) {
            return database;
        }
        SQLiteDatabase opened = SQLiteDatabase.open(context.getDatabasePath(name), password);
        int oldVersion = opened.getVersion();
        // SQLCipher runs onCreate and onUpgrade in a transaction; here a failing one leaves
        // partial changes.
        if (oldVersion == 0) {
            onCreate(opened);
        } else if (oldVersion < version) {
            onUpgrade(opened, oldVersion, version);
        }
        opened.setVersion(version);
        database = opened;
        return database;
    }

    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }
}
