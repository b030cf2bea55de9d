/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: argument checks and null-safe equality. */
package org.robovm.pods;

public final class Util {

    private Util() {
    }

    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    /**
     * @param message either the name of the checked value ("root") or a whole sentence, which is
     *                then used as it is.
     */
    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null) {
            if (message != null && message.indexOf(' ') < 0) {
                message = message + " must not be null";
            }
            throw new NullPointerException(message);
        }
        return obj;
    }

    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
