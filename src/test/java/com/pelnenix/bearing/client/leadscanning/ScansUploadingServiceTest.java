/*
 * Runs the scans upload service under Robolectric against local HTTP servers, then checks what it
 * leaves in the scans database and the alarm manager. Each test signs in to event-1 with a fresh
 * LeadsServer's submit URL. It stores scans one second apart through store, enqueues the work and
 * runs the started service. It then reopens ScansDatabase to read the results. The first test
 * covers a full upload with reconciled names; the second covers refused, unreachable and URL-less
 * scans, an unknown code and the retry alarm.
 */
package com.pelnenix.bearing.client.leadscanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.pelnenix.bearing.Host;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Scan;
import com.pelnenix.bearing.client.util.db.ScansDatabase;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import leads.LeadsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ScansUploadingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LeadsServer server;

    @Before
    public void startServer() throws Exception {
        // The server binds a free port and answers each lead with reconciled_data looked up by raw
        // code in the registrants file.
        server = new LeadsServer(LeadsServer.REGISTRANTS_FILE);
        Host.signIn(new Event("event-1", null), server.getSubmitUrl(), null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void uploadsPendingScansAndTakesTheReconciledNames() throws Exception {
        store("A1001", server.getSubmitUrl());
        store("A1002", server.getSubmitUrl());

        ScansUploadingService.enqueueWork(app);
        // enqueueWork only starts the service; the upload runs when the started services are run
        // here, before the database is read.
        Host.runStartedServices(app);

        ScansDatabase database = new ScansDatabase(app);
        List<Scan> scans = database.getScansForCurrentLeadGatherer();
        assertTrue(database.getUnsyncedScans().isEmpty());
        database.close();
        // Scans are listed newest first, and store spaces them a second apart, so index 0 is A1002
        // and index 1 is A1001.
        Scan bo = scans.get(0);
        Scan ann = scans.get(1);
        assertTrue(ann.isUploaded() && bo.isUploaded());
        assertEquals("Ann Lee Acme Corp", ann.getFirstName() + " " + ann.getLastName() + " " + ann.getOrganizationName());
        // The server sends JSON null for a registrant field that is empty or absent, and the scan
        // keeps that null, printed here as "null".
        assertEquals("Bo Chen null", bo.getFirstName() + " " + bo.getLastName() + " " + bo.getOrganizationName());
        // The first lead received is A1002, the newest scan. scanned_at is sent as an ISO-8601
        // instant truncated to whole seconds.
        JSONObject sent = server.receivedLeads.get(0);
        assertEquals("A1002", sent.getString("raw_data"));
        assertEquals(bo.getOid(), sent.getString("oid"));
        assertEquals(Instant.ofEpochMilli(bo.getScannedAt()).truncatedTo(ChronoUnit.SECONDS).toString(),
                sent.getString("scanned_at"));
        // A complete upload leaves no retry alarm scheduled.
        assertNull(shadowOf(alarmManager()).peekNextScheduledAlarm());
    }

    @Test
    public void leavesScansThatCannotBeUploadedUnsyncedWithARetryAlarm() throws Exception {
        AtomicInteger leadsOffered = new AtomicInteger();
        // The handler counts requests, so only the first lead it is offered gets a 400.
        HttpServer recovering = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recovering.createContext("/", exchange -> {
            // Refuses the first lead and takes the next, as a server back from an outage.
            byte[] answer = "{}".getBytes();
            exchange.sendResponseHeaders(leadsOffered.getAndIncrement() == 0 ? 400 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        recovering.start();
        // This server is created and stopped at once, so its port most likely has no listener and
        // A1003 fails to connect.
        HttpServer closed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        closed.stop(0);
        // The four scans cover four cases: A1001 has no submit URL, A1002 is refused on its first
        // try, A1003 cannot connect, and Z9999 reaches the leads server but is not a registrant.
        store("A1001", null);
        store("A1002", "http://127.0.0.1:" + recovering.getAddress().getPort() + "/leads");
        store("A1003", "http://127.0.0.1:" + closed.getAddress().getPort() + "/leads");
        store("Z9999", server.getSubmitUrl());

        ScansUploadingService.enqueueWork(app);
        Host.runStartedServices(app);

        ScansDatabase database = new ScansDatabase(app);
        List<Scan> unsynced = database.getUnsyncedScans();
        Scan unknown = database.getScansForCurrentLeadGatherer().get(0);
        database.close();
        // Every scan but Z9999 stays unsynced. Z9999, the newest, is marked uploaded, yet its
        // names stay null because the server sent no reconciled_data.
        assertEquals(3, unsynced.size());
        assertEquals("Z9999", unknown.getRawCode());
        assertTrue(unknown.isUploaded());
        assertFalse(unknown.getFirstName() != null || unknown.getLastName() != null
                || unknown.getOrganizationName() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager()).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // The retry is expected about 11 minutes (660000 ms) from now, within a one-minute
        // tolerance.
        assertEquals(SystemClock.elapsedRealtime() + 11 * 60 * 1000, alarm.getTriggerAtMs(), 60 * 1000);

        // Sending the alarm's PendingIntent and idling the main looper starts the service again.
        // On this pass the recovering server accepts A1002, leaving A1001 and A1003 unsynced.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Host.runStartedServices(app);
        recovering.stop(0);
        database = new ScansDatabase(app);
        assertEquals(2, database.getUnsyncedScans().size());
        database.close();
    }

    /**
     * Each scan is written through its own ScansDatabase and closed. The one-second sleep gives
     * successive scans distinct times, so their newest-first order is fixed.
     */
    private void store(String rawCode, String submitUrl) {
        ScansDatabase database = new ScansDatabase(app);
        database.addScan(new Scan(rawCode, "event-1", submitUrl, rawCode + "-oid"));
        database.close();
        SystemClock.sleep(1000);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }
}
