package com.pelnenix.bearing.client.eventguide.myschedule

import com.pelnenix.bearing.client.model.Event

// An explicit mode takes precedence; without one, the event's appointment mode decides.
fun useCoreAppointments(event: Event?, mode: String?) : Boolean {
    // Precedence: && binds first; a non-null mode other than "external" returns false.
    return mode == null && "external" == event?.appointmentMode || "external" == mode
}
