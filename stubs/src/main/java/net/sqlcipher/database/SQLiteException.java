/*
 * Stand-in for SQLCipher's SQLiteException (see SQLiteDatabase here): thrown when a file is opened
 * with a key that is not its own.
 */
package net.sqlcipher.database;

public class SQLiteException extends android.database.SQLException {
    public SQLiteException(String message) {
        super(message);
    }
}
