/*
 * Runs one lead capture per activity instance: it opens the zxing barcode scanner, stores the
 * scanned code as a Scan in ScansDatabase, queues ScansUploadingService, logs an analytics event
 * and then, if the user has a lead retrieval survey, launches it in PollingSDKActivity. Control
 * moves on by starting fresh instances: when the survey returns, when the failed-launch dialog is
 * dismissed, or when no survey exists, scanNext starts a new LeadScanController and finishes the
 * current one. The active event sits in the event field behind the IActiveEventContext methods,
 * and ActiveEventHelper carries it across recreation and into the next instance.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.eventguide.dialog.SimpleAlertDialogBuilder;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.global.controller.AViewController;
import com.pelnenix.bearing.client.leadscanning.ScansUploadingService;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Scan;
import com.pelnenix.bearing.client.model.Survey;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.db.ScansDatabase;
import com.pelnenix.pollingsdk.client.SurveyHelper;
import com.pelnenix.pollingsdk.client.SurveyPollingInitializer;
import com.pelnenix.util.OidGenerator;
import com.cvent.pollingsdk.init.LaunchStatus;
import com.cvent.pollingsdk.view.PollingSDKActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Performs the scanning of lead code and, if a custom survey is loaded
 * for this event/user, launches that survey in Polling SDK.
 */
public class LeadScanController extends AViewController implements ActiveEventHelper.IActiveEventContext
{

    /**
     * Request code for PollingSDKActivity; IntentIntegrator.parseActivityResult returns null for
     * any other request code, which is how onActivityResult tells a survey return from a scanner
     * return.
     */
    private static final int REQUEST_SCAN_FINISHED = 555;

    private Event event;
    /**
     * Last scanned code, kept across recreation through the saved state; null means no code is
     * held.
     */
    private String scanResult;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must run before the Polling SDK setup below, which dereferences the event field that
        // setActiveEvent fills.
        ActiveEventHelper.initActiveEvent(savedInstanceState, getIntent(), this);

        // The scanner opens only on a first creation, so a recreated instance, after rotation for
        // example, does not start a second scanner.
        if (savedInstanceState == null)
        {
            new IntentIntegrator(this).initiateScan();
            scanResult = null;
        }
        else
        {
            scanResult = savedInstanceState.getString("scanResult");
        }
        // initialize Polling SDK
        SurveyPollingInitializer.getInstance().initializePollingSDK(event.getOid());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        ActiveEventHelper.saveActiveEvent(outState, this);
        outState.putString("scanResult", scanResult);
    }

    /**
     * after BarcodeScanner dismissed, result handled
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result)
    {
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, result);
        if (scanningResult != null)
        {
            // Contents are null when the user leaves the scanner without a code, and then no lead
            // is stored.
            if (scanningResult.getContents() != null)
            {
                scanResult = scanningResult.getContents();
                addAsLeadAndFillOutSurvey(scanResult, scanningResult.getFormatName());
            }
        }
        else if (requestCode == REQUEST_SCAN_FINISHED)
        {
            // coming from the survey after finished lead survey
            scanNext();
        }

        // With no code held, for example after a cancelled scan, this instance closes; any further
        // scanning runs in the instance that scanNext started.
        if (scanResult == null)
        {
            finish();
            return;
        }

        scanResult = scanResult.trim();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Android calls onResume after onActivityResult, so a code set there is cleared once the
        // activity is back in front.
        scanResult = null;
    }

    /**
     * Builds a new instance of this activity carrying the active event and finishes this one;
     * having no saved state, the new instance opens the scanner in onCreate.
     */
    private void scanNext()
    {
        //all of this to re-scan
        Bundle bundle = ActiveEventHelper.bundleActiveEvent(this, new Bundle());
        Intent intent = new Intent(this, LeadScanController.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    private void addAsLeadAndFillOutSurvey(String barcode, String formatName)
    {
        // Add a scan object to database
        Scan lead = addAsLead(barcode, this);
        // Log the lead scan event
        Event activeEvent = ActiveEventHelper.getActiveEvent(this);
        // The lead is saved first so that its oid can be logged.
        AnalyticsEngine.logEventLeadAction(activeEvent, User.getInstance().getOrganizationOidForEvent(activeEvent.getOid()), lead.getOid(), formatName, User.getInstance().getOid());

        //we want to fill out the linked simple survey
        final Survey leadSurvey = User.getInstance().getLeadRetrievalSimpleSurvey();

        // Without a lead survey the flow goes straight to the next scan.
        if(leadSurvey == null)
        {
            //then we don't have a survey. rescan.
            scanNext();
            return;
        }

        Long leadSurveyCventId = leadSurvey.getCventSurveyId();

        // Runs once the SDK reports whether the survey can launch: on SUCCESS the survey opens for
        // a result that comes back as REQUEST_SCAN_FINISHED, and any other status shows a dialog
        // whose button starts the next scan.
        LaunchStatus leadFinishedCallback = new LaunchStatus()
        {
            @Override
            public void call(LaunchStateEnum status)
            {
                switch (status)
                {
                    case SUCCESS:
                        //launch a survey.
                        Intent continueInt = new Intent(LeadScanController.this, PollingSDKActivity.class);
                        startActivityForResult(continueInt, REQUEST_SCAN_FINISHED);
                        break;
                    default:
                        SimpleAlertDialogBuilder.showSingleButtonDialogWithoutTitle
                                (LeadScanController.this,
                                        R.string.survey_not_available_error_message,
                                        R.string.universal_ok,
                                        new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                scanNext();
                                            }
                                        });
                        break;
                }

                // Cleared after both branches, so the launching flag is reset whether or not the
                // survey opened.
                SurveyHelper.isPreparingToLaunchSurvey = false;
            }
        };

        // Ties the survey context to the selected event, the survey id and the new lead's oid.
        UUID surveyContextUuid = Survey.generateSurveyContext(Event.getSelectedEventOid(),
                leadSurveyCventId.toString(),
                lead.getOid(),
                null,
                null);

        Map<String, Object> contextualData = new HashMap<>();
        contextualData.put("entityType", "Lead");
        contextualData.put("entityOid", lead.getOid());

        SurveyHelper.launchSurvey(leadSurvey,
                surveyContextUuid,
                contextualData,
                null,
                null,
                ActiveEventHelper.getActiveEvent(this),
                leadFinishedCallback);
    }

    /**
     * Creates a Scan with a fresh oid and the user's lead submit URL, stores it, and reports the
     * outcome by toast; the code treats an id of -1 after addScan as a failed insert.
     */
    private Scan addAsLead(String rawCode, Context context)
    {
        Scan scan = new Scan(rawCode, Event.getSelectedEventOid(), User.getInstance().getLeadSubmitUrl(), OidGenerator.generateOidString());
        ScansDatabase db = new ScansDatabase(context);
        db.addScan(scan);
        db.close();
        if (scan.getId() != -1)
        {
            showToast(getString(R.string.scanning_adding_lead_succeeds_message));
        }
        else
        {
            showToast(getString(R.string.scanning_adding_lead_fails_message));
        }

        // Queued whether or not the insert succeeded; the service uploads every unsynced scan, not
        // just this one.
        ScansUploadingService.enqueueWork(context);

        return scan;
    }

    public void showToast(String message)
    {
        // avoid showing empty toasts
        if (TextUtils.isEmpty(message))
        {
            return;
        }
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        // Shows the toast at the top, offset 20 pixels downward.
        toast.setGravity(Gravity.TOP, 0, 20);
        toast.show();
    }

    ///////////////////IActiveEventContext/////////////////////////////////////////////
    @Override
    public Event getActiveEvent()
    {
        return event;
    }

    @Override
    public void setActiveEvent(Event event)
    {
        this.event = event;
    }

    @Override
    protected int specifyContentViewId()
    {
        return -1;
    }
}
