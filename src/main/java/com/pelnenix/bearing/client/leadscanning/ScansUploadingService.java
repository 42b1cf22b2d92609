/*
 * Uploads each scan that ScansDatabase reports as unsynced, sending one blocking Volley request
 * per scan on the JobIntentService worker thread, and writes any reconciled name and organization
 * from the response back to the scan with an upload time. Work enters through enqueueWork, called
 * from the scan screen or from RetryReceiver. When scans are still unsynced after a pass,
 * onHandleWork sets a wakeup alarm whose broadcast reaches RetryReceiver, which enqueues the
 * service again, so passes repeat while anything stays pending. Each pass opens its own database
 * and closes it before returning.
 */
package com.pelnenix.bearing.client.leadscanning;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.JobIntentService;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Scan;
import com.pelnenix.bearing.client.util.db.ScansDatabase;
import com.pelnenix.bearing.net.httpclient.NetworkQueue;
import com.pelnenix.util.CCLogger;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload all pending (unsynced) persisted leads to the server, and parse reconciliation data
 * from the server when read.
 */
public class ScansUploadingService extends JobIntentService
{
    private static final String TAG = ScansUploadingService.class.getSimpleName();

    public static Intent getServiceIntent(Context context)
    {
        return new Intent(context, ScansUploadingService.class);
    }

    public static void enqueueWork(Context context)
    {
        enqueueWork(context, getServiceIntent(context));
    }

    public static void enqueueWork(Context context, Intent work)
    {
        // JobIntentService needs the same job id for every enqueue of one service class; a
        // resource id supplies it.
        enqueueWork(context, ScansUploadingService.class, R.id.scans_uploading_service_job, work);
    }

    @Override
    protected void onHandleWork(Intent intent)
    {
        ScansDatabase database = new ScansDatabase(this);
        List<Scan> scans = database.getUnsyncedScans();
        // Nothing pending means no upload and no retry alarm.
        if (scans.size() == 0)
        {
            database.close();
            return;
        }
        else
        {
            uploadPendingScans(database);
        }

        //if STILL we don't have everything uploaded,
        //set an alarm that goes off in 11 minutes to
        //auto-upload.
        scans = database.getUnsyncedScans();
        // Re-queried after the upload, since failed or skipped scans stay unsynced.
        if(scans.size() != 0)
        {
            // Request code 0 and the same receiver intent give the same PendingIntent on each
            // pass, so a new alarm replaces a pending one instead of adding another.
            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(
                            this,
                            0,
                            new Intent(this, RetryReceiver.class),
                            PendingIntent.FLAG_IMMUTABLE);
            // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
            // device; 11*60*1000 = 660000 ms.
            AlarmManager alarmManager = (AlarmManager)(this.getSystemService(Context.ALARM_SERVICE));

            //schedule an alarm to go off in 11 minutes that enqueues this service
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (11*60*1000), pendingIntent);
        }

        database.close();
    }

    /**
     * Enqueues the upload when the retry alarm goes off, as a plain start of this service runs no
     * work from Android 8 on.
     */
    public static class RetryReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            enqueueWork(context);
        }
    }

    protected void uploadPendingScans(ScansDatabase database)
    {
        List<Scan> scans = database.getUnsyncedScans();
        if (scans.size() == 0)
        {
            return;
        }

        for (Scan scan : scans)
        {
            // A scan with no submit URL is logged and skipped, so it stays unsynced.
            if (scan.getSubmitUrl() == null)
            {
                CCLogger.error(TAG, "uploadPendingScans", "scan " + scan.getId() + " submit url is null");
                continue;
            }

            // Make a synchronous request, but on a background thread
            RequestFuture<JSONObject> requestFuture = RequestFuture.newFuture();
            // The future serves as both success and error listener, so get() returns the response
            // body or throws ExecutionException on a Volley error.
            Request<JSONObject> request = new JsonObjectRequest(scan.getSubmitUrl(), scan.getLeadRequestJson(),
                    requestFuture, requestFuture);
            NetworkQueue.getInstance().getRequestQueue().add(request);

            try
            {
                // Blocks this worker thread for at most 10 seconds, then throws TimeoutException.
                JSONObject jsonObject = requestFuture.get(10, TimeUnit.SECONDS);

                // Each field is overwritten only when the response carries it, so a missing value
                // leaves the stored one unchanged.
                String firstName = parseReconciledData("first_name", jsonObject);
                if( firstName != null ) {
                    scan.setFirstName(firstName);
                }
                String lastName = parseReconciledData("last_name", jsonObject);
                if( lastName != null ) {
                    scan.setLastName(lastName);
                }
                String organizationName = parseReconciledData("organization_name", jsonObject);
                if ( organizationName != null ) {
                    scan.setOrganizationName(organizationName);
                }
            }
            catch (InterruptedException | ExecutionException | TimeoutException e)
            {
                // A failed or timed-out request skips the update, leaving the scan for the next
                // pass.
                continue;
            }

            // Reached only after a successful response, even one with no reconciled data.
            scan.setUploadedAt(System.currentTimeMillis());
            database.updateScan(scan);
        }
    }

    /**
     * Reads the given key from the "reconciled_data" object nested under "lead"
     * in the server response, or returns null if it is missing.
     */
    String parseReconciledData(String key, JSONObject result)
    {
        // org.json getJSONObject throws JSONException when a key is missing or is not an object,
        // so a missing level ends in the catch; isNull is true for an absent key or a JSON null.
        // Example: for {"lead":{"reconciled_data":{"first_name":"Ana"}}}, key first_name returns
        // Ana and key last_name returns null.
        if(result == null)
        {
            return null;
        }

        try
        {
            JSONObject leadData = result.getJSONObject("lead");

            if(leadData == null)
            {
                return null;
            }

            JSONObject reconciledData = leadData.getJSONObject("reconciled_data");

            if(reconciledData != null && !reconciledData.isNull(key))
            {
                return reconciledData.getString(key);
            }
        }
        catch (JSONException e)
        {
            return null;
        }
        return null;
    }
}
