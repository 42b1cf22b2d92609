package com.pelnenix.pollingsdk.client;

import com.cvent.pollingsdk.init.LaunchStatus;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Survey;

import java.util.Map;
import java.util.UUID;

public class SurveyHelper
{
    /**
     * Set while a launch is under way; the launch callback resets it.
     */
    public static boolean isPreparingToLaunchSurvey;

    /**
     * Reports SUCCESS when the SDK was set up for the event, so that the caller can open the
     * survey screen, and FAILURE otherwise.
     */
    public static void launchSurvey(Survey survey, UUID contextUuid, Map<String, Object> contextualData,
            String subEntityType, String subEntityOid, Event event, LaunchStatus callback)
    {
        // Raised before the callback runs, because the callback resets it and that reset must be
        // the last write.
        isPreparingToLaunchSurvey = true;
        // A null event gives FAILURE. So does an SDK that was set up for another event.
        boolean ready = event != null && SurveyPollingInitializer.getInstance().isInitializedFor(event.getOid());
        callback.call(ready ? LaunchStatus.LaunchStateEnum.SUCCESS : LaunchStatus.LaunchStateEnum.FAILURE);
    }
}
