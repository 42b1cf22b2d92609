package com.pelnenix.bearing.client.model;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Survey {
    private final Long cventSurveyId;

    public Survey(Long cventSurveyId) {
        this.cventSurveyId = cventSurveyId;
    }

    public Long getCventSurveyId() {
        return cventSurveyId;
    }

    /**
     * A name-based UUID, so the same survey answered for the same entity gets the same context.
     */
    public static UUID generateSurveyContext(String eventOid, String surveyId, String entityOid,
            String subEntityType, String subEntityOid) {
        // Null parts join as "null": ("e1","42","o1",null,null) gives "e1|42|o1|null|null".
        // nameUUIDFromBytes turns that into a version 3 UUID.
        String name = eventOid + "|" + surveyId + "|" + entityOid + "|" + subEntityType + "|" + subEntityOid;
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }
}
