/*
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which cannot be reached
 * here; this is not Google's code. Sentinels that a write resolves against the value already
 * stored: delete removes the field, serverTimestamp stores the current time as a java.util.Date,
 * increment adds to a number (or sets it when there is none), arrayUnion adds missing elements and
 * arrayRemove removes every equal element.
 */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public abstract class FieldValue {

    FieldValue() {
    }

    /** The new value of a field that holds current (null when absent). */
    abstract Object apply(Object current);

    public static FieldValue delete() {
        return Delete.INSTANCE;
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue() {
            @Override
            Object apply(Object current) {
                // Real Firestore reads a server timestamp back as a Timestamp, not a Date.
                return new Date();
            }
        };
    }

    public static FieldValue increment(long l) {
        return new Increment(l);
    }

    public static FieldValue increment(double l) {
        return new Increment(l);
    }

    public static FieldValue arrayUnion(Object... elements) {
        final List<Object> added = Values.normalizeList(Arrays.asList(elements));
        return new FieldValue() {
            @Override
            Object apply(Object current) {
                List<Object> result = current instanceof List ? new ArrayList<>((List<?>) current) : new ArrayList<>();
                for (Object element : added) {
                    if (!Values.contains(result, element)) {
                        result.add(element);
                    }
                }
                return result;
            }
        };
    }

    public static FieldValue arrayRemove(Object... elements) {
        final List<Object> removed = Values.normalizeList(Arrays.asList(elements));
        return new FieldValue() {
            @Override
            Object apply(Object current) {
                List<Object> result = new ArrayList<>();
                if (current instanceof List) {
                    for (Object element : (List<?>) current) {
                        if (!Values.contains(removed, element)) {
                            result.add(element);
                        }
                    }
                }
                return result;
            }
        };
    }

    static final class Delete extends FieldValue {
        static final Delete INSTANCE = new Delete();

        @Override
        Object apply(Object current) {
            throw new IllegalStateException("delete is not a value");
        }
    }

    private static final class Increment extends FieldValue {
        private final Number operand;

        Increment(Number operand) {
            this.operand = operand;
        }

        @Override
        Object apply(Object current) {
            if (!(current instanceof Number)) {
                return operand;
            }
            Number base = (Number) current;
            if (base instanceof Long && operand instanceof Long) {
                long a = base.longValue();
                long b = operand.longValue();
                long sum = a + b;
                // saturate instead of wrapping around
                if (((a ^ sum) & (b ^ sum)) < 0) {
                    return a < 0 ? Long.MIN_VALUE : Long.MAX_VALUE;
                }
                return sum;
            }
            return base.doubleValue() + operand.doubleValue();
        }
    }
}
