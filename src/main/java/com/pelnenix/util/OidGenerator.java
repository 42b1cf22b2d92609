/*
 * Returns a new random version-4 UUID string on each call, for use as an oid.
 */
package com.pelnenix.util;

import java.util.UUID;

public class OidGenerator {
    public static String generateOidString() {
        return UUID.randomUUID().toString();
    }
}
