/*
 * Stores scans in a SQLCipher table and notifies in-process listeners whenever rows are added or
 * updated. Every read and write goes through the package-level getWritableDatabase, which chooses
 * the key used to open the file and wraps the handle in a SQLCipherDatabase holder. Rows are
 * turned back into Scan objects by column position, so the column order created in setUpDatabase
 * and extended in onUpgrade must stay in step with createScan. Listeners register with
 * registerReceiver and receive the same local broadcast action that onDataChanged sends after each
 * insert or update.
 */
package com.pelnenix.bearing.client.util.db;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Scan;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.db.database.SQLCipherDatabase;
import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.DbUtility;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

public class ScansDatabase extends SQLiteOpenHelper {
    public static final String TAG = ScansDatabase.class.getSimpleName();

    private static final String DATABASE_NAME = "scans.db";
    /**
     * Raising this runs onUpgrade on existing files; version 2 added the three name columns.
     */
    private static final int DATABASE_VERSION = 2;

    private Context context;

    public ScansDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Loads the native SQLCipher libraries before any open call in getWritableDatabase needs
        // them.
        SQLiteDatabase.loadLibs(context);
        // Kept only for LocalBroadcastManager in onDataChanged.
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Wraps the raw handle so setUpDatabase, which takes the holder type, can build the schema
        // on a new file.
        SQLiteDatabaseHolder holder = new SQLCipherDatabase(database);
        setUpDatabase(holder);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Version 1 tables lack the name columns. ALTER TABLE appends them after uuid, in the same
        // order setUpDatabase uses, so the positional reads in createScan work on both upgraded
        // and new files.
        if (oldVersion < 2) {
            database.execSQL("ALTER TABLE scans ADD first_name TEXT");
            database.execSQL("ALTER TABLE scans ADD last_name TEXT");
            database.execSQL("ALTER TABLE scans ADD organization_name TEXT");
        }
    }

    public void setUpDatabase(SQLiteDatabaseHolder database) {
        // Drops any existing scans table first, so calling this on a populated database discards
        // every stored scan.
        database.execSQL("DROP TABLE IF EXISTS scans");

        String createTableQuery =
                "CREATE TABLE scans(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "raw_code TEXT," +
                "scanned_at INTEGER DEFAULT 0," +
                "uploaded_at INTEGER DEFAULT 0," +
                "event_oid TEXT," +
                "submit_url TEXT," +
                "uuid TEXT," +
                "first_name TEXT," +
                "last_name TEXT," +
                "organization_name TEXT" +
                ")";

        database.execSQL(createTableQuery);
    }

    /**
     * Writes only the code, event, submit URL and oid. scanned_at comes from the clock at insert
     * time and goes only into the row, so the returned object's scannedAt is unchanged until the
     * row is reloaded. uploaded_at takes its column default of 0, so every new row counts as
     * unsynced.
     */
    public Scan addScan(Scan scan) {
        SQLiteDatabaseHolder db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("raw_code", scan.getRawCode());
        values.put("scanned_at", System.currentTimeMillis());
        values.put("event_oid", scan.getEventOid());
        values.put("submit_url", scan.getSubmitUrl());
        values.put("uuid", scan.getOid());
        long id = db.insert("scans", null, values);

        // Copies the row id back so a later updateScan can target this row.
        scan.setId(id);

        onDataChanged();
        return scan;
    }

    public List<Scan> getScansForCurrentLeadGatherer() {
        List<Scan> scanList = new ArrayList<Scan>();
        // Returns the newest rows first, limited to the currently selected event and the current
        // user's submit URL.
        String selectQuery = "SELECT * FROM scans WHERE event_oid = ? AND submit_url = ?" +
                " ORDER BY scanned_at DESC";
        // If a getter returned null, String.valueOf turns it into the text null, and that text
        // matches no row whose column is NULL.
        String[] selectionArgs = {
                String.valueOf(Event.getSelectedEventOid()),
                String.valueOf(User.getInstance().getLeadSubmitUrl())
        };

        SQLiteDatabaseHolder db = getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
        try {
            // moveToFirst is false for an empty result, so an empty list comes back without
            // reading the cursor.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    scanList.add(createScan(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even if createScan throws.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return scanList;
    }

    public List<Scan> getUnsyncedScans() {
        List<Scan> scanList = new ArrayList<Scan>();
        // Selects rows whose upload time is still the default 0, across all events and submit
        // URLs.
        String selectQuery = "SELECT * FROM scans WHERE " +
                "uploaded_at = 0 ORDER BY scanned_at DESC";

        SQLiteDatabaseHolder db = getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    scanList.add(createScan(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return scanList;
    }

    /**
     * Writes the code, upload time and names back by row id, leaving scanned_at, event, submit URL
     * and uuid untouched. Returns the number of rows changed, which is 0 when the id matches no
     * row; the change broadcast is sent in either case.
     */
    public int updateScan(Scan scan) {
        SQLiteDatabaseHolder db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("raw_code", scan.getRawCode());
        values.put("uploaded_at", scan.getUploadedAt());
        values.put("first_name", scan.getFirstName());
        values.put("last_name", scan.getLastName());
        values.put("organization_name", scan.getOrganizationName());

        // updating row
        int result = db.update("scans", values, "_id = ?",
                new String[] { String.valueOf(scan.getId()) });
        onDataChanged();

        return result;
    }

    private Scan createScan(Cursor cursor) {
        // Reads by position, which assumes SELECT * returns _id first and then the columns in the
        // order created in setUpDatabase and onUpgrade.
        return new Scan(
                cursor.getLong(0),      // id
                cursor.getString(1),    // rawCode
                cursor.getLong(2),      // scannedAt
                cursor.getLong(3),      // uploadedAt
                cursor.getString(4),    // eventOid
                cursor.getString(5),    // submitUrl
                cursor.getString(6),    // oid
                cursor.getString(7),    // first name
                cursor.getString(8),    // last name
                cursor.getString(9)     // organization name
        );
    }

    /**
     * Receivers listen for the same action string that onDataChanged sends; LocalBroadcastManager
     * keeps delivery inside this app's process.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter("scans-database-changed");
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(receiver, filter);
    }

    void onDataChanged() {
        Intent intent = new Intent("scans-database-changed");
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(intent);
    }

    /**
     * It will return a SQLCipher database object for this application.
     * If a database password is already set at the application level, it first tries to open the
     * database using that password.
     * Otherwise, or if that fails, it will try to open the database with the legacy password and,
     * if that works, change it to the application level password (generating and storing one
     * if none was set).
     * If that fails too, it tries to open the database as an unencrypted one.
     */
    SQLiteDatabaseHolder getWritableDatabase() {
        // Each key is tried in turn. A SQLiteException from an attempt is only logged so the next
        // attempt can run, and database stays null to signal that the attempt failed.
        String databasePassword = DbUtility.getAppLevelDatabasePassword();
        SQLiteDatabase database = null;

        if(!TextUtils.isEmpty(databasePassword)){
            try {
                database = this.getWritableDatabase(databasePassword);
            } catch (SQLiteException exception) {
                CCLogger.warn(TAG, "getWritableDatabase",
                        "Can not open scan db using app level db password.");
            }
        }

        if(database == null) {
            if (TextUtils.isEmpty(databasePassword)) {
                // The generated key is stored before the legacy attempt, so it stays stored even
                // if every open below fails, and the next call tries it first.
                databasePassword = DatabaseHelper.generateRandomDatabasePassword();
                DbUtility.setAppLevelDatabasePassword(databasePassword);
            }

            try {
                database = this.getWritableDatabase(DatabaseHelper.getLegacyDatabasePassword());
            } catch (SQLiteException exception) {
                CCLogger.warn(TAG, "getWritableDatabase",
                        "Can not open scan db using legacy password.");
            }

            if (database == null) {
                try {
                    // An empty key opens the file as plain SQLite. If this also fails, the
                    // caller gets the error.
                    database = this.getWritableDatabase("");
                } catch (SQLiteException exception) {
                    CCLogger.warn(TAG, "getWritableDatabase",
                            "Can not open scan db as an unencrypted one.");
                    throw exception;
                }
            } else {
                // Re-keying happens only on the legacy path; a file opened by the last fallback is
                // not re-keyed here.
                database.changePassword(databasePassword);
            }
        }

        // Whichever attempt succeeded, the caller receives the same holder wrapper.
        return new SQLCipherDatabase(database);
    }
}
