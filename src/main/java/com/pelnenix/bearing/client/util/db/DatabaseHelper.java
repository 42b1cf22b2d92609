package com.pelnenix.bearing.client.util.db;

import java.math.BigInteger;
import java.security.SecureRandom;

public class DatabaseHelper {
    /**
     * The key of the database files written before the app-level password existed.
     */
    private static final String LEGACY_DATABASE_PASSWORD = "bearing-scans-legacy";

    public static String generateRandomDatabasePassword() {
        // 256 random bits written in base 32: at most 52 characters of 0-9 and a-v, fewer when
        // leading digits are zero.
        return new BigInteger(256, new SecureRandom()).toString(32);
    }

    public static String getLegacyDatabasePassword() {
        return LEGACY_DATABASE_PASSWORD;
    }
}
