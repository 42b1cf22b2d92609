package com.pelnenix.bearing.client.eventguide.helper;

import android.content.Intent;
import android.os.Bundle;

import com.pelnenix.bearing.client.model.Event;

/**
 * Hands a screen's active event on through bundles: intent extras and saved instance state.
 */
public class ActiveEventHelper
{
    private static final String ACTIVE_EVENT = "activeEvent";

    public interface IActiveEventContext
    {
        Event getActiveEvent();

        void setActiveEvent(Event event);
    }

    /**
     * The saved state wins over the intent's extras, which only tell the event of a fresh start.
     */
    public static void initActiveEvent(Bundle savedState, Intent intent, IActiveEventContext context)
    {
        // With neither bundle present, nothing is set. A bundle without the key sets the event to
        // null.
        Bundle source = savedState != null ? savedState : intent.getExtras();
        if (source != null)
        {
            context.setActiveEvent((Event) source.getSerializable(ACTIVE_EVENT));
        }
    }

    public static void saveActiveEvent(Bundle bundle, IActiveEventContext context)
    {
        bundleActiveEvent(context, bundle);
    }

    /**
     * Returns the same bundle, so it can go straight into Intent.putExtras.
     */
    public static Bundle bundleActiveEvent(IActiveEventContext context, Bundle bundle)
    {
        // A null event is stored as null and reads back as null.
        bundle.putSerializable(ACTIVE_EVENT, context.getActiveEvent());
        return bundle;
    }

    public static Event getActiveEvent(IActiveEventContext context)
    {
        return context.getActiveEvent();
    }
}
