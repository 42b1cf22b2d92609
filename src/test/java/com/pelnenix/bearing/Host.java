package com.pelnenix.bearing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnenix.bearing.client.eventguide.controller.LeadScanController;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.leadscanning.ScansUploadingService;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Survey;
import com.pelnenix.bearing.client.model.User;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The parts that the device and the system play for the app: the scanner app, starting what the
 * app starts, and reading what a screen shows.
 */
public class Host {
    public static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";

    /** Installs an app that answers the scanner intent, as Barcode Scanner does on a device. */
    public static void installScanner(Context context) {
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "CaptureActivity");
        IntentFilter filter = new IntentFilter(SCAN_ACTION);
        // Implicit startActivity intents carry CATEGORY_DEFAULT, so the filter needs that category
        // to match them.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(scanner);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(scanner, filter);
    }

    /** The scanner app's answer for a code. */
    public static Intent scanned(String code) {
        // The extras a zxing scanner returns: the code and its format, which here is always
        // QR_CODE.
        return new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
    }

    /** Starts the scan screen for an event, as the event's screens do. */
    public static Intent scanIntent(Context context, final Event event) {
        // Bundling only reads getActiveEvent, so the setter does nothing.
        Bundle bundle = ActiveEventHelper.bundleActiveEvent(new ActiveEventHelper.IActiveEventContext() {
            @Override
            public Event getActiveEvent() {
                return event;
            }

            @Override
            public void setActiveEvent(Event ignored) {
            }
        }, new Bundle());
        return new Intent(context, LeadScanController.class).putExtras(bundle);
    }

    /** Signs the user in and selects the event, as sign-in and the event list do. */
    public static void signIn(Event event, String submitUrl, Survey leadSurvey) {
        User user = User.getInstance();
        // Fixed ids that show up in the analytics log lines.
        user.setOid("user-1");
        user.setLeadSubmitUrl(submitUrl);
        user.setOrganizationOidForEvent(event.getOid(), "organization-1");
        user.setLeadRetrievalSimpleSurvey(leadSurvey);
        Event.setSelectedEventOid(event.getOid());
    }

    /** Runs each service the app started, waiting for its work while the main looper turns. */
    public static void runStartedServices(Application app) throws InterruptedException {
        Intent started;
        int startId = 0;
        // Drains every started service in order. Each one is taken to be a ScansUploadingService.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<ScansUploadingService> service =
                    Robolectric.buildService(ScansUploadingService.class, started).create().startCommand(0, ++startId);
            // The service has to stop itself or this loop never ends. Idling lets its work post
            // back to the main thread, and the sleep lets background threads run.
            while (!shadowOf(service.get()).isStoppedBySelf()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            service.destroy();
            // Delivers anything destroy posted before the next service starts.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The texts that a row shows, top to bottom, joined by " | ". */
    public static String shownText(View view) {
        // Hidden and gone views add nothing, so the text matches what a user sees.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        // Children join depth-first, with separators only between non-empty parts. A name, company
        // and status give "Ann Lee | Acme Corp | Uploaded".
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = shownText(((ViewGroup) view).getChildAt(i));
                if (!child.isEmpty()) {
                    text.append(text.length() > 0 ? " | " : "").append(child);
                }
            }
        }
        return text.toString();
    }
}
