/*
 * Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks), which is not
 * used here; this is not Google's code. Thrown by Task.getResult() on a failed task.
 */
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
