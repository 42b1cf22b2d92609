/*
 * Tests the leads list screen and its adapter against real database rows. It checks which scans
 * appear, in what order, with what text and status image, and that a new scan shows up after the
 * change broadcast. The adapter test checks the text built from partial lead data, including on a
 * reused row.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelnenix.bearing.Host;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Scan;
import com.pelnenix.bearing.client.util.db.ScansDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LeadsListControllerTest {
    private static final String URL = "http://127.0.0.1:9/leads";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void selectEvent() {
        // Selects event-1, so only its scans are expected; the event-2 scan added below must not
        // show.
        Host.signIn(new Event("event-1", null), URL, null);
    }

    @Test
    public void listsTheScansOfTheSelectedEventAndReloadsOnChange() {
        Scan uploaded = new Scan(0, "A1001", 2, 3, "event-1", URL, "oid-1", "Ann", "Lee", "Acme Corp");
        ScansDatabase database = new ScansDatabase(app);
        database.addScan(new Scan("A1002", "event-1", URL, "oid-2"));
        database.addScan(new Scan("B2001", "event-2", URL, "oid-3"));
        // Moves Robolectric's clock on a second before the next scan is stored; the asserts expect
        // that later scan in row 0 and the earlier one in row 1.
        SystemClock.sleep(1000);
        // The value addScan returns goes straight to updateScan; the row is then expected to show
        // the lead's name, company and Uploaded status.
        database.updateScan(database.addScan(uploaded));
        ActivityController<LeadsListController> screen = Robolectric.buildActivity(LeadsListController.class).setup();
        ListView list = screen.get().findViewById(R.id.leads_list);

        // Two rows, since the event-2 scan is left out.
        assertEquals(2, list.getAdapter().getCount());
        assertRow("Ann Lee | Acme Corp | Uploaded", R.drawable.lead_uploaded, list, 0);
        assertRow("A1002 | Waiting for a connection to upload", R.drawable.lead_pending, list, 1);

        database.addScan(new Scan("A1003", "event-1", URL, "oid-4"));
        database.close();
        // Idling lets the change broadcast reach the screen's receiver, which reloads the list
        // from three stored event-1 scans.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());
        // Destroying the screen unregisters its receiver.
        screen.destroy();
    }

    @Test
    public void rowsShowWhatIsKnownOfTheLead() {
        ScansAdapter adapter = new ScansAdapter(app);
        ListView parent = new ListView(app);
        adapter.add(new Scan(1, "A1", 1, 0, "event-1", URL, "oid-1", null, "Lee", null));
        adapter.add(new Scan(2, "A2", 1, 0, "event-1", URL, "oid-2", "Ann", "Lee", "Acme Corp"));
        adapter.add(new Scan(3, "A3", 1, 0, "event-1", URL, "oid-3", null, null, "Globex"));

        String pending = " | Waiting for a connection to upload";
        assertEquals("Lee" + pending, Host.shownText(adapter.getView(0, null, parent)));
        // Built with no view to reuse; it is passed back below as the view to recycle.
        View recycled = adapter.getView(1, null, parent);
        assertEquals("Ann Lee | Acme Corp" + pending, Host.shownText(recycled));
        // Position 2 reuses the row built for position 1, so any name or company left from that
        // row would show here.
        assertEquals("Globex" + pending, Host.shownText(adapter.getView(2, recycled, parent)));
    }

    /**
     * Builds a fresh row and checks both its joined text and the resource id its status image was
     * created from.
     */
    private static void assertRow(String text, int imageId, ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(text, Host.shownText(row));
        ImageView image = row.findViewById(R.id.list_item_lead_status_image);
        assertEquals(imageId, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
