/*
 * Writes each lead action as one info line in the Android log, joining the event's oid with the
 * organization, lead, format and user oids.
 */
package com.pelnenix.bearing.analytics;

import android.util.Log;

import com.pelnenix.bearing.client.model.Event;

/**
 * Records the app's analytics events to the log.
 */
public class AnalyticsEngine {
    /**
     * The tag is the simple class name, so LeadScanControllerTest finds these lines only while the
     * class keeps this name.
     */
    private static final String TAG = AnalyticsEngine.class.getSimpleName();

    public static void logEventLeadAction(Event event, String organizationOid, String leadOid,
            String format, String userOid) {
        // event must not be null, since its oid is read directly; the other values are printed as
        // given, null included.
        Log.i(TAG, "lead action: event=" + event.getOid() + ", organization=" + organizationOid
                + ", lead=" + leadOid + ", format=" + format + ", user=" + userOid);
    }
}
