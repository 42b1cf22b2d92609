/*
 * Tests the scan screen with an installed scanner activity. Each test launches LeadScanController
 * with event-1's intent, answers its scanner request and checks what follows. A scan should leave
 * a stored scan, a toast, a started upload service and an analytics line; a back-out should finish
 * the screen. Other tests cover the survey screen, the survey error dialog and the active event
 * after recreation. Reopening is checked by finding the restarted LeadScanController intent and
 * building it.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.cvent.pollingsdk.view.PollingSDKActivity;
import com.pelnenix.bearing.Host;
import com.pelnenix.bearing.client.leadscanning.ScansUploadingService;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Scan;
import com.pelnenix.bearing.client.model.Survey;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.db.ScansDatabase;
import com.pelnenix.pollingsdk.client.SurveyHelper;
import com.pelnenix.pollingsdk.client.SurveyPollingInitializer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LeadScanControllerTest {
    private static final String URL = "http://127.0.0.1:9/leads";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Event event = new Event("event-1", null);

    /**
     * Runs before each test. Sign-in passes no lead survey, so each test starts without one unless
     * it sets its own on the shared User.
     */
    @Before
    public void signIn() {
        Host.installScanner(app);
        Host.signIn(event, URL, null);
    }

    @Test
    public void storesTheScannedLeadQueuesItsUploadAndReopensTheScanner() {
        ActivityController<LeadScanController> screen = launch();

        answerScanner(screen, Activity.RESULT_OK, Host.scanned("A1001"));

        // A separate database handle reads what the screen stored and is closed before the
        // asserts.
        ScansDatabase database = new ScansDatabase(app);
        List<Scan> scans = database.getScansForCurrentLeadGatherer();
        database.close();
        assertEquals(1, scans.size());
        assertEquals("A1001", scans.get(0).getRawCode());
        assertEquals("Lead added", ShadowToast.getTextOfLatestToast());
        // The first started service must be the upload service; this test only checks that it was
        // started and does not run it.
        assertEquals(ScansUploadingService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Analytics lines are looked up by the simple class name used as their tag, and the first
        // must carry the new scan's oid.
        assertTrue(ShadowLog.getLogsForTag("AnalyticsEngine").get(0).msg.contains(scans.get(0).getOid()));
        assertReopensTheScanner(screen);
    }

    @Test
    public void backingOutOfTheScannerFinishes() {
        ActivityController<LeadScanController> screen = launch();
        answerScanner(screen, Activity.RESULT_CANCELED, null);
        assertTrue(screen.get().isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void theLeadSurveyOpensAndItsResultReopensTheScanner() {
        // Set before launch so the survey is in place before the scan arrives.
        User.getInstance().setLeadRetrievalSimpleSurvey(new Survey(42L));
        ActivityController<LeadScanController> screen = launch();
        answerScanner(screen, Activity.RESULT_OK, Host.scanned("A1001"));

        ShadowActivity.IntentForResult survey = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(PollingSDKActivity.class.getName(), survey.intent.getComponent().getClassName());
        // The flag that launchSurvey sets must already be back to false once the survey screen has
        // been requested.
        assertFalse(SurveyHelper.isPreparingToLaunchSurvey);
        // The screen must stay open while the survey runs, because the survey's result comes back
        // to it.
        assertFalse(screen.get().isFinishing());
        shadowOf(screen.get()).receiveResult(survey.intent, Activity.RESULT_OK, null);
        assertReopensTheScanner(screen);
    }

    @Test
    public void aRefusedSurveyLaunchShowsAnErrorWhoseButtonReopensTheScanner() {
        User.getInstance().setLeadRetrievalSimpleSurvey(new Survey(42L));
        ActivityController<LeadScanController> screen = launch();
        // Pointing the SDK at event-2 makes isInitializedFor fail for event-1, so the survey
        // launch reports FAILURE and the test expects the error dialog.
        SurveyPollingInitializer.getInstance().initializePollingSDK("event-2");
        answerScanner(screen, Activity.RESULT_OK, Host.scanned("A1001"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The lead survey is not available right now.", shadowOf(dialog).getMessage().toString());
        // The button's listener runs through a posted message, so the main looper is idled before
        // the reopen check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertReopensTheScanner(screen);
    }

    @Test
    public void theActiveEventSurvivesRecreation() {
        ActivityController<LeadScanController> screen = launch();
        shadowOf(screen.get()).getNextStartedActivityForResult();
        // recreate() saves instance state and builds a new activity from it, so the event must
        // come back from the saved bundle.
        screen.recreate();
        assertEquals("event-1", screen.get().getActiveEvent().getOid());
        // The recreated screen is expected not to ask for the scanner a second time.
        assertEquals(null, shadowOf(screen.get()).getNextStartedActivityForResult());
    }

    private ActivityController<LeadScanController> launch() {
        return Robolectric.buildActivity(LeadScanController.class, Host.scanIntent(app, event)).setup();
    }

    /**
     * Takes only the next for-result request and first checks that it is the scanner's, so the
     * test fails if the screen asked for anything else first.
     */
    private static void answerScanner(ActivityController<LeadScanController> screen, int resultCode, Intent answer) {
        ShadowActivity.IntentForResult scan = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(Host.SCAN_ACTION, scan.intent.getAction());
        shadowOf(screen.get()).receiveResult(scan.intent, resultCode, answer);
    }

    /**
     * Skips started activities until one targets LeadScanController, then builds it to check the
     * event was passed on in its extras.
     */
    private void assertReopensTheScanner(ActivityController<LeadScanController> screen) {
        assertTrue(screen.get().isFinishing());
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (!new ComponentName(app, LeadScanController.class).equals(next.getComponent()));
        assertEquals("event-1", Robolectric.buildActivity(LeadScanController.class, next).setup().get()
                .getActiveEvent().getOid());
    }
}
