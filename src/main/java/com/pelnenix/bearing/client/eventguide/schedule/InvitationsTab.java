package com.pelnenix.bearing.client.eventguide.schedule;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Event;

public class InvitationsTab extends ScheduleTab {
    Event event;

    public InvitationsTab(Event event) {
        super(R.id.invitations_tab, R.string.profile_nav_appointments,
                true, "nx://invitations");
        this.event = event;

    }

    @Override
    public boolean isAddButtonSupported() {
        return false;
    }
}
