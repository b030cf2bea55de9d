/*
 * Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks), which is not
 * used here; this is not Google's code.
 */
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
        source.setResult(result);
        return source.getTask();
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
        source.setException(exception);
        return source.getTask();
    }

    /** Blocks until the task ends; a failed task throws its exception wrapped. */
    public static <TResult> TResult await(Task<TResult> task) throws ExecutionException, InterruptedException {
        // No main-thread check here; Play services throws IllegalStateException there.
        task.await();
        if (!task.isSuccessful()) {
            throw new ExecutionException(task.getException());
        }
        return task.getResult();
    }
}
