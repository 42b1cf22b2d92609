/*
 * Exercises ScansDatabase under Robolectric in four areas. It checks which scans are listed for
 * the signed-in event, and the change broadcast sent on each write. It checks opening files keyed
 * with the legacy password, with the app-level password and with an empty password. It also checks
 * the upgrade of a version 1 file. The SQLiteDatabase underneath records its key in the file and
 * throws SQLiteException for any other key, which the password test depends on.
 */
package com.pelnenix.bearing.client.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.pelnenix.bearing.Host;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Scan;
import com.pelnenix.util.DbUtility;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScansDatabaseTest {
    /**
     * Nothing is uploaded in these tests; the URL is only stored with each scan.
     */
    private static final String URL = "http://127.0.0.1:9/leads";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void selectEvent() {
        // The signed-in event-1 decides which scans count as the current lead gatherer's.
        Host.signIn(new Event("event-1", null), URL, null);
    }

    @Test
    public void keepsTheScansOfTheCurrentLeadGathererAndBroadcastsEachWrite() {
        final List<String> broadcasts = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        // The receiver is registered before any write so that no change broadcast is missed.
        ScansDatabase.registerReceiver(app, receiver);
        ScansDatabase database = new ScansDatabase(app);
        Scan older = database.addScan(new Scan("A1001", "event-1", URL, "oid-1"));
        SystemClock.sleep(1000);
        database.addScan(new Scan("B2002", "event-2", URL, "oid-2"));
        SystemClock.sleep(1000);
        database.addScan(new Scan("A1002", "event-1", URL, "oid-3"));

        // The list is newest first and holds only event-1 scans, so B2002 is left out.
        assertEquals(List.of("A1002", "A1001"), rawCodes(database.getScansForCurrentLeadGatherer()));
        older.setUploadedAt(1234);
        // updateScan returns the number of rows changed. A non-zero uploaded_at drops A1001 from
        // the unsynced list, which spans all events, so B2002 stays.
        assertEquals(1, database.updateScan(older));
        assertEquals(List.of("A1002", "B2002"), rawCodes(database.getUnsyncedScans()));
        database.close();

        // Broadcasts arrive through the main looper, so it is idled before counting: three adds
        // and one update make four.
        shadowOf(Looper.getMainLooper()).idle();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        assertEquals(List.of("scans-database-changed", "scans-database-changed",
                "scans-database-changed", "scans-database-changed"), broadcasts);
    }

    @Test
    public void opensLegacyKeyedFilesWithTheAppLevelPasswordAfterwardsAndUnencryptedFiles() {
        // This leaves scans.db keyed with the legacy password before ScansDatabase opens it by
        // default.
        ScansDatabase legacy = new ScansDatabase(app);
        legacy.getWritableDatabase(DatabaseHelper.getLegacyDatabasePassword());
        legacy.close();

        // The default open has to accept the legacy-keyed file. Afterwards the file opens only
        // with the app-level password, as the next assertions show.
        ScansDatabase database = new ScansDatabase(app);
        database.addScan(new Scan("A1001", "event-1", URL, "oid-1"));
        database.close();
        String appLevelPassword = DbUtility.getAppLevelDatabasePassword();
        assertNotNull(appLevelPassword);
        // The legacy password no longer matches the recorded key, so opening throws.
        assertThrows(SQLiteException.class, () -> new ScansDatabase(app)
                .getWritableDatabase(DatabaseHelper.getLegacyDatabasePassword()));
        ScansDatabase reopened = new ScansDatabase(app);
        // getWritableDatabase keeps this connection open, so the read below reuses it and does not
        // open the file again.
        reopened.getWritableDatabase(appLevelPassword);
        assertEquals(List.of("A1001"), rawCodes(reopened.getScansForCurrentLeadGatherer()));
        reopened.close();

        // After deletion, the next open creates the file afresh with an empty password. A later
        // default open must still read it.
        app.deleteDatabase("scans.db");
        ScansDatabase unencrypted = new ScansDatabase(app);
        unencrypted.getWritableDatabase("");
        unencrypted.addScan(new Scan("A1002", "event-1", URL, "oid-2"));
        unencrypted.close();
        assertEquals(List.of("A1002"), rawCodes(new ScansDatabase(app).getScansForCurrentLeadGatherer()));
    }

    @Test
    public void upgradesAVersionOneFileKeepingItsRows() {
        // Builds a version 1 file with plain Android SQLite: the old schema without name columns,
        // one row, and version 1. Because the version is not 0, ScansDatabase upgrades the file
        // instead of creating the schema.
        android.database.sqlite.SQLiteDatabase versionOne = app.openOrCreateDatabase("scans.db", 0, null);
        versionOne.execSQL("CREATE TABLE scans(_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_code TEXT,"
                + " scanned_at INTEGER DEFAULT 0, uploaded_at INTEGER DEFAULT 0, event_oid TEXT,"
                + " submit_url TEXT, uuid TEXT)");
        versionOne.execSQL("INSERT INTO scans(raw_code, scanned_at, event_oid, submit_url, uuid)"
                + " VALUES (?, 5, ?, ?, ?)", new Object[] {"A1001", "event-1", URL, "oid-1"});
        versionOne.setVersion(1);
        versionOne.close();

        List<Scan> scans = new ScansDatabase(app).getScansForCurrentLeadGatherer();

        assertEquals(List.of("A1001"), rawCodes(scans));
        assertEquals("oid-1", scans.get(0).getOid());
        // The upgrade keeps the raw code and the uuid, read back as oid, and leaves every name
        // field null.
        assertNull(scans.get(0).getFirstName());
        assertNull(scans.get(0).getLastName());
        assertNull(scans.get(0).getOrganizationName());
    }

    /**
     * Raw codes are kept in list order, so the assertions that use them check ordering as well.
     */
    private static List<String> rawCodes(List<Scan> scans) {
        List<String> rawCodes = new ArrayList<>();
        for (Scan scan : scans) {
            rawCodes.add(scan.getRawCode());
        }
        return rawCodes;
    }
}
