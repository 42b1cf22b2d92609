/*
 * Holds one scanned code together with the event and submit URL it belongs to, plus contact names
 * filled in later. New scans come from the four-argument constructor, and stored rows are rebuilt
 * with the full constructor. getLeadRequestJson turns a scan into the nested lead object sent on
 * upload. A positive uploadedAt marks the scan as sent.
 */
package com.pelnenix.bearing.client.model;

import com.pelnenix.util.CCLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Scan {
    private static final String TAG = Scan.class.getSimpleName();

    /**
     * Shared by every Scan; formats in UTC with a literal Z and whole-second precision, so 1000 ms
     * and 1500 ms past a second render identically.
     */
    private static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }


    /**
     * Row id assigned by ScansDatabase.addScan; the four-argument constructor leaves it at 0.
     */
    private long id;
    private String rawCode;
    private long scannedAt;
    /**
     * Zero means not yet uploaded, which is also the column default for new rows; isUploaded tests
     * for a positive value.
     */
    private long uploadedAt;
    private String eventOid;
    private String submitUrl;
    private String oid;
    private String firstName;
    private String lastName;
    private String organizationName;


    /**
     * Used for a fresh scan: the id, both timestamps and the names stay at 0 or null until the
     * database and the setters fill them.
     */
    public Scan(String rawCode, String eventOid, String submitUrl, String oid) {
        this.rawCode = rawCode;
        this.eventOid = eventOid;
        this.submitUrl = submitUrl;
        this.oid = oid;
    }

    /**
     * Rebuilds a stored row; ScansDatabase.createScan passes the columns in table order.
     */
    public Scan(long id, String rawCode, long scannedAt, long uploadedAt, String eventOid,
            String submitUrl, String oid, String firstName, String lastName, String organizationName) {
        this.id = id;
        this.rawCode = rawCode;
        this.scannedAt = scannedAt;
        this.uploadedAt = uploadedAt;
        this.eventOid = eventOid;
        this.submitUrl = submitUrl;
        this.oid = oid;
        this.firstName = firstName;
        this.lastName = lastName;
        this.organizationName = organizationName;
    }

    @Override
    public String toString() {
        return super.toString() +
                "(id=" + id +
                ", rawCode=" + rawCode +
                ", scannnedAt=" + scannedAt +
                ", uploadedAt=" + uploadedAt +
                ", eventOid=" + eventOid +
                ", submitUrl=" + submitUrl +
                ", oid=" + oid +
                ")";
    }


    /**
     * Builds a lead object holding oid, scanned_at and raw_data under the key lead. The outer put
     * runs last, so if any put fails the error is logged and an empty object is returned, never
     * null.
     */
    public JSONObject getLeadRequestJson() {
        JSONObject leadRequest = new JSONObject();
        try {
            JSONObject postLead = new JSONObject();
            postLead.put("oid", getOid());
            postLead.put("scanned_at", dateFormat.format(new Date(getScannedAt())));
            postLead.put("raw_data", getRawCode());
            leadRequest.put("lead", postLead);
        } catch (JSONException e) {
            CCLogger.error(
                    TAG, "getLeadRequestJson", "failed to generate lead request post", e);
        }
        return leadRequest;
    }

    public boolean isUploaded() {
        return getUploadedAt() > 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRawCode() {
        return rawCode;
    }

    public long getScannedAt() {
        return scannedAt;
    }

    public long getUploadedAt() {
        return uploadedAt;
    }

    public void setUploadedAt(long uploadedAt) {
        this.uploadedAt = uploadedAt;
    }

    public String getEventOid() {
        return eventOid;
    }

    public String getSubmitUrl() {
        return submitUrl;
    }

    public String getOid() {
        return oid;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }
}
