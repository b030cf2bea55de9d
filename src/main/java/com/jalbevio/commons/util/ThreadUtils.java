package com.jalbevio.commons.util;

import com.badlogic.gdx.Gdx;

public class ThreadUtils {

    /**
     * Runs the task on the render (GL) thread at the start of the next frame, in the order of the
     * calls; it can be called from any thread. Fits java.util.concurrent.Executor, so
     * ThreadUtils::postRunnable serves as Retrofit's callback executor.
     * <p>
     * Before the libGDX application exists there is no render thread to hand the task to, so it
     * then runs at once on the calling thread.
     */
    public static void postRunnable(Runnable runnable) {
        if (Gdx.app != null) {
            // Returns at once; the task's effects are not visible to the caller yet.
            Gdx.app.postRunnable(runnable);
        } else {
            // Here the task's exceptions reach the caller.
            runnable.run();
        }
    }

}
