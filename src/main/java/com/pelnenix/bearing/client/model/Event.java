/*
 * A serializable event with an oid and an appointment mode. It also holds one process-wide
 * selected-event oid in a static field that instances don't carry.
 */
package com.pelnenix.bearing.client.model;

import java.io.Serializable;

public class Event implements Serializable {
    /**
     * Static, so Java serialization of an Event never includes it; it is null until a caller sets
     * it.
     */
    private static String selectedEventOid;

    private final String oid;
    private final String appointmentMode;

    public Event(String oid, String appointmentMode) {
        this.oid = oid;
        this.appointmentMode = appointmentMode;
    }

    public static String getSelectedEventOid() {
        return selectedEventOid;
    }

    public static void setSelectedEventOid(String eventOid) {
        selectedEventOid = eventOid;
    }

    public String getOid() {
        return oid;
    }

    public String getAppointmentMode() {
        return appointmentMode;
    }
}
