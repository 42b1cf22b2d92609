/*
 * One shared signed-in user, reached through getInstance. It holds an oid, a lead submit URL, a
 * lead survey and an organization oid per event oid. Each value starts null and stays until a
 * setter replaces it.
 */
package com.pelnenix.bearing.client.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user. Sign-in fills it through the setters.
 */
public class User {
    /**
     * Created when the class loads, so getInstance never returns null and all callers share the
     * same fields.
     */
    private static final User instance = new User();

    private String oid;
    private String leadSubmitUrl;
    private Survey leadRetrievalSimpleSurvey;
    /**
     * Keyed by event oid. A second set for the same event replaces the first, and an event never
     * set yields null.
     */
    private final Map<String, String> organizationOidsByEvent = new HashMap<>();

    public static User getInstance() {
        return instance;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getLeadSubmitUrl() {
        return leadSubmitUrl;
    }

    public void setLeadSubmitUrl(String leadSubmitUrl) {
        this.leadSubmitUrl = leadSubmitUrl;
    }

    public Survey getLeadRetrievalSimpleSurvey() {
        return leadRetrievalSimpleSurvey;
    }

    public void setLeadRetrievalSimpleSurvey(Survey leadRetrievalSimpleSurvey) {
        this.leadRetrievalSimpleSurvey = leadRetrievalSimpleSurvey;
    }

    public String getOrganizationOidForEvent(String eventOid) {
        return organizationOidsByEvent.get(eventOid);
    }

    public void setOrganizationOidForEvent(String eventOid, String organizationOid) {
        organizationOidsByEvent.put(eventOid, organizationOid);
    }
}
