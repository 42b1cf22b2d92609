/*
 * Stand-in for SQLCipher's SQLiteDatabase. SQLCipher is served only as an AAR whose native
 * libraries are built for Android devices and do not load on the JVM, so this keeps the data in
 * Android's own SQLite. NO ENCRYPTION: it only keeps SQLCipher's key rules. The key is recorded in
 * the file itself (table stand_in_key; no table means "", an unencrypted file), a new file takes
 * the key it is first opened with, and any other key fails to open it.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;

public class SQLiteDatabase {
    private static final String KEY_TABLE = "stand_in_key";

    private final android.database.sqlite.SQLiteDatabase database;

    public interface CursorFactory {
    }

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    public static void loadLibs(Context context) {
        // Android's SQLite is already loaded; there is nothing to load.
    }

    static SQLiteDatabase open(File file, String key) {
        boolean isNew = !file.exists();
        file.getParentFile().mkdirs();
        SQLiteDatabase opened = new SQLiteDatabase(
                android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
        if (isNew) {
            opened.changePassword(key);
        } else if (!key.equals(opened.storedKey())) {
            opened.close();
            throw new SQLiteException("file is not a database");
        }
        return opened;
    }

    private String storedKey() {
        try (Cursor cursor = database.rawQuery("SELECT key FROM " + KEY_TABLE, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } catch (android.database.sqlite.SQLiteException noKeyTable) {
            return "";
        }
    }

    public void changePassword(String password) {
        database.execSQL("DROP TABLE IF EXISTS " + KEY_TABLE);
        if (!password.isEmpty()) {
            database.execSQL("CREATE TABLE " + KEY_TABLE + "(key TEXT)");
            database.execSQL("INSERT INTO " + KEY_TABLE + " VALUES (?)", new Object[] {password});
        }
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    /**
     * These are package-private here, while SQLCipher's class makes getVersion, setVersion and
     * isOpen public.
     */
    int getVersion() {
        return database.getVersion();
    }

    void setVersion(int version) {
        database.setVersion(version);
    }

    boolean isOpen() {
        return database.isOpen();
    }

    public void close() {
        database.close();
    }
}
