/*
 * Base activity whose onCreate sets the layout returned by specifyContentViewId. A subclass that
 * calls super.onCreate first can then find its views, as LeadsListController does.
 */
package com.pelnenix.bearing.client.global.controller;

import android.app.Activity;
import android.os.Bundle;

public abstract class AViewController extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        int contentViewId = specifyContentViewId();
        if (contentViewId != -1)
        {
            setContentView(contentViewId);
        }
    }

    /**
     * The layout of the screen, or -1 for none.
     */
    protected abstract int specifyContentViewId();
}
