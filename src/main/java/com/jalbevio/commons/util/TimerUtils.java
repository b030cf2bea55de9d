package com.jalbevio.commons.util;

import com.badlogic.gdx.Gdx;

public class TimerUtils {

    /**
     * Runs the task on the render thread once the given number of seconds has passed; it can be
     * called from any thread.
     * <p>
     * The delay is measured on the frame clock: the delta times of the frames after the call are
     * added up, and the task runs in the first frame where the sum reaches the delay. The frame in
     * which it is first seen is not counted, since its delta began before the call, so the task
     * never runs early and at most one frame late. No frames are drawn while the app is paused, so
     * the delay pauses with it. A delay of zero or less runs in the next frame. The libGDX
     * application must exist, since its frames are the clock.
     */
    public static void schedule(final Runnable runnable, final float seconds) {
        Gdx.app.postRunnable(new Runnable() {
            // double, so long delays made of many 16 ms steps stay exact
            private double left = seconds;
            private boolean first = true;

            @Override
            public void run() {
                if (first) {
                    first = false;
                } else {
                    // getDeltaTime is in seconds, the same unit as the delay.
                    left -= Gdx.graphics.getDeltaTime();
                }

                if (left <= 0) {
                    runnable.run();
                } else {
                    // Reposting this same object keeps left and first. A runnable posted while the
                    // runnables run waits for the next frame, so the check happens once per frame.
                    Gdx.app.postRunnable(this);
                }
            }
        });
    }

}
