/*
 * Checks two things: that an InvitationsTab, used through the ScheduleTab type, gives the
 * invitations id, title and URL and no add button; and that useCoreAppointments lets an explicit
 * mode override the event's own mode.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import static com.pelnenix.bearing.client.eventguide.myschedule.CoreAppointmentsKt.useCoreAppointments;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Event;

import org.junit.Test;

public class ScheduleTest {
    @Test
    public void invitationsTabReadsAsAScheduleTab() {
        ScheduleTab tab = new InvitationsTab(new Event("event-1", null));
        assertEquals(R.id.invitations_tab, tab.getTabId());
        assertEquals(R.string.profile_nav_appointments, tab.getTitleId());
        assertEquals("nx://invitations", tab.getUrl());
        assertFalse(tab.isAddButtonSupported());
    }

    @Test
    public void anExplicitModeWinsOverTheEventsMode() {
        Event external = new Event("event-1", "external");
        Event internal = new Event("event-2", "internal");
        // With a null mode the event decides: an "external" event gives true, an "internal" one
        // false, and a null event also false.
        assertTrue(useCoreAppointments(external, null));
        assertFalse(useCoreAppointments(internal, null));
        assertFalse(useCoreAppointments(null, null));
        // A non-null mode overrides the event in both directions.
        assertTrue(useCoreAppointments(internal, "external"));
        assertFalse(useCoreAppointments(external, "internal"));
    }
}
