/*
 * Shows the user's stored scans in a list. onCreate binds a ScansAdapter to the leads_list view,
 * registers a receiver for scan changes and loads once. Each change broadcast reloads the list the
 * same way, and onDestroy unregisters the receiver.
 */
package com.pelnenix.bearing.client.eventguide.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.global.controller.AViewController;
import com.pelnenix.bearing.client.util.db.ScansDatabase;

/**
 * Lists the scans of the selected event and the user's submit URL, reloading when they change.
 */
public class LeadsListController extends AViewController
{
    private ScansAdapter adapter;

    /**
     * Runs reloadScans on every scans-changed broadcast, so scans stored elsewhere appear without
     * reopening the screen.
     */
    private final BroadcastReceiver scansChangedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            reloadScans();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        adapter = new ScansAdapter(this);
        ((ListView) findViewById(R.id.leads_list)).setAdapter(adapter);
        ScansDatabase.registerReceiver(this, scansChangedReceiver);
        reloadScans();
    }

    @Override
    protected void onDestroy()
    {
        // Unregistered before super.onDestroy so the destroyed screen no longer reloads on later
        // changes.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(scansChangedReceiver);
        super.onDestroy();
    }

    private void reloadScans()
    {
        // A fresh database handle for each reload, closed as soon as the rows are copied into the
        // adapter.
        ScansDatabase database = new ScansDatabase(this);
        // Clearing first makes each reload replace the rows rather than append a second copy of
        // them.
        adapter.clear();
        adapter.addAll(database.getScansForCurrentLeadGatherer());
        database.close();
    }

    @Override
    protected int specifyContentViewId()
    {
        return R.layout.activity_leads_list;
    }
}
