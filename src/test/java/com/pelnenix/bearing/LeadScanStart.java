/*
 * Drives the lead scanning flow under Robolectric with no device. Each scanner request gets the
 * next code from the codes property, survey screens are answered as finished, and the positive
 * button of any new dialog is pressed. Upload services started along the way are run. Each restart
 * of the scan screen is followed until none comes, then the leads list is opened and its rows
 * printed, so the output reads as a trace of one session.
 */
package com.pelnenix.bearing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.cvent.pollingsdk.view.PollingSDKActivity;
import com.pelnenix.bearing.client.eventguide.controller.LeadScanController;
import com.pelnenix.bearing.client.eventguide.controller.LeadsListController;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Survey;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import leads.LeadsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the lead scanning as a device would:
 * mvn -B test -Dtest=LeadScanStart -Dcodes=A1001,A1002 [-Dsurvey=42]
 */
@RunWith(RobolectricTestRunner.class)
public class LeadScanStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The user's submit URL is taken from this server, which is built from its registrants
        // file and stopped at the end.
        LeadsServer server = new LeadsServer(LeadsServer.REGISTRANTS_FILE);
        Host.installScanner(app);
        Event event = new Event("event-1", null);
        // With no survey property the user gets no lead survey, so no survey screen is expected.
        String survey = System.getProperty("survey");
        Host.signIn(event, server.getSubmitUrl(), survey == null ? null : new Survey(Long.valueOf(survey)));
        // Codes are used in the given order; once none are left, the next scanner request is
        // answered as a back-out.
        Deque<String> codes = new ArrayDeque<>(Arrays.asList(System.getProperty("codes", "A1001").split(",")));

        Intent next = Host.scanIntent(app, event);
        while (next != null) {
            // setup() takes the screen through create, start and resume, during which it asks for
            // the scanner.
            Activity screen = Robolectric.buildActivity(LeadScanController.class, next).setup().get();
            ShadowActivity.IntentForResult request;
            while ((request = shadowOf(screen).getNextStartedActivityForResult()) != null) {
                // Read before answering, so the comparison below reacts only to a dialog this
                // answer brought up.
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                if (new ComponentName(app, PollingSDKActivity.class).equals(request.intent.getComponent())) {
                    System.out.println("survey: shown and finished");
                    shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
                } else if (!Host.SCAN_ACTION.equals(request.intent.getAction())) {
                    // Other requests are skipped without the dialog check and without running
                    // services.
                    continue;
                } else if (codes.isEmpty()) {
                    System.out.println("scanner: backed out");
                    shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
                } else {
                    System.out.println("scanner: " + codes.peek());
                    shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, Host.scanned(codes.poll()));
                    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                }
                if (ShadowAlertDialog.getLatestAlertDialog() != dialog) {
                    dialog = ShadowAlertDialog.getLatestAlertDialog();
                    System.out.println("dialog: " + shadowOf(dialog).getMessage());
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                }
                // Services started by this answer run until they stop themselves before the next
                // request is read.
                Host.runStartedServices(app);
            }
            next = null;
            // Drains every started activity. The last one aimed at the scan screen becomes the
            // next screen, and if there is none the loop ends.
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (new ComponentName(app, LeadScanController.class).equals(started.getComponent())) {
                    next = started;
                }
            }
        }

        // A new list screen loads from the database, so its rows show what this run stored.
        ListView list = Robolectric.buildActivity(LeadsListController.class).setup().get()
                .findViewById(R.id.leads_list);
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            System.out.println("lead: " + Host.shownText(list.getAdapter().getView(position, null, list)));
        }
        server.stop();
    }
}
