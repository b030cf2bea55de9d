package com.jalbevio.commons.util;

import java.security.SecureRandom;

public class StringUtils {

    private static final SecureRandom random = new SecureRandom();

    /**
     * Builds a string of the given length from characters picked at random out of the alphabet.
     * The picks come from a SecureRandom, since the results serve as keys and passwords.
     */
    public static String generateRandomString(String alphabet, int length) {
        // A negative length throws here; a zero length returns "" without reading the alphabet.
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // An empty alphabet throws, since nextInt rejects a bound of zero.
            builder.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return builder.toString();
    }

    /**
     * True for null and for the empty string; a string of blanks is not empty.
     */
    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

}
