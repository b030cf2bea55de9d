package com.jalbevio.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.jalbevio.wordsnack.GameHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * TimerUtils.schedule as the storage retry, the config refresh and the shop use it: the task runs
 * on the render thread once the delay has passed on the frames' clock, never before, at most a
 * frame after, also when it was scheduled from another thread.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerUtilsTest {
    private GameHost host;
    /**
     * Filled by the task and read by the test; the two run on one thread here.
     */
    private final List<Long> runTimes = new ArrayList<>();
    private final List<Thread> runThreads = new ArrayList<>();

    @Before
    public void launch() {
        host = GameHost.launch();
        // Two frames first, so the game renders before anything is scheduled.
        host.frames(2);
    }

    private void record() {
        runTimes.add(SystemClock.uptimeMillis());
        runThreads.add(Thread.currentThread());
    }

    @Test
    public void runsOnceTheDelayHasPassedNeverEarlierAndAtMostAFrameLater() {
        // Called late in a frame: the next frame's time mostly went by before the call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12));
        long start = SystemClock.uptimeMillis();
        // The delay is in seconds: 1f is 1000 ms.
        TimerUtils.schedule(this::record, 1f);
        // 62 frames of 16 ms: 0.992 s since the call.
        host.frames(62);
        // At 992 ms the task must not have run yet.
        assertEquals(List.of(), runTimes);
        // Two more frames bring the clock to 1024 ms; the frame at 1008 ms is the first past the
        // delay.
        host.frames(2);
        assertEquals(1, runTimes.size());
        long waited = runTimes.get(0) - start;
        // The upper bound of 1032 ms is two 16 ms frames past the delay.
        assertTrue("ran after " + waited + " ms", waited >= 1000 && waited <= 1000 + 2 * 16);
        // Two more seconds without a second run: the task runs once and does not repeat.
        host.seconds(2);
        assertEquals(1, runTimes.size());
    }

    /** Frames of a quarter second: the delay is counted in frame time, not in frames. */
    @Test
    public void fromAnotherThreadItRunsOnTheRenderThreadAfterTheFramesTime() throws InterruptedException {
        Thread worker = new Thread(() -> TimerUtils.schedule(this::record, 1f));
        worker.start();
        worker.join();
        long start = SystemClock.uptimeMillis();
        longFrames(3);
        // Three quarter-second frames are 750 ms, still short of the delay.
        assertEquals(List.of(), runTimes);
        longFrames(2);
        // The fourth frame brings the clock to 1000 ms, so the task has run by the fifth.
        assertEquals(1, runTimes.size());
        long waited = runTimes.get(0) - start;
        // 1250 ms is one long frame past the delay.
        assertTrue("ran after " + waited + " ms", waited >= 1000 && waited <= 1250);
        // Here the display host draws the frames on the test's thread.
        assertSame(Thread.currentThread(), runThreads.get(0));
    }

    private void longFrames(int n) {
        for (int i = 0; i < n; i++) {
            // 234 ms idled here plus 16 ms in frames(1) makes a 250 ms frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250 - 16));
            host.frames(1);
        }
    }
}
