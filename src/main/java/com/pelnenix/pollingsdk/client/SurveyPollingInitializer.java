/*
 * Remembers the single event oid the polling SDK was last set up for. Each initializePollingSDK
 * call overwrites it, and isInitializedFor is true only for that exact oid.
 */
package com.pelnenix.pollingsdk.client;

/**
 * Sets the polling SDK up for one event at a time.
 */
public class SurveyPollingInitializer
{
    private static final SurveyPollingInitializer instance = new SurveyPollingInitializer();

    private String initializedEventOid;

    public static SurveyPollingInitializer getInstance()
    {
        return instance;
    }

    public void initializePollingSDK(String eventOid)
    {
        initializedEventOid = eventOid;
    }

    boolean isInitializedFor(String eventOid)
    {
        // The null check comes first, so nothing counts as initialized before the first call, and
        // a null argument is never initialized.
        return initializedEventOid != null && initializedEventOid.equals(eventOid);
    }
}
