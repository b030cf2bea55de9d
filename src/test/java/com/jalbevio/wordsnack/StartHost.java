package com.jalbevio.wordsnack;

import android.view.KeyEvent;

import com.jalbevio.wordsnack.screens.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches the app as a new user would and prints what the screen
 * shows after each step. Not part of the test run (its name does not end in Test).
 * <p>
 * -Dextras="key=value,..." are the launch intent's extras; -Dsteps="..." are steps separated by ';':
 * {@code frames:N}, {@code seconds:S}, {@code tap:X,Y} (screen pixels, 480x800, origin top left),
 * {@code drag:X1,Y1,X2,Y2} (a finger drawn across the screen), {@code press:TEXT} (taps the visible
 * button with that text), {@code back}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartHost {

    @Test
    public void run() {
        String extras = System.getProperty("extras", "");
        // An empty property means no extras; splitting "" would yield one empty extra.
        GameHost host = GameHost.launch(extras.isEmpty() ? new String[0] : extras.split(","));
        // Waits past the splash screen, then one second more, before the first print.
        host.framesUntil(() -> !(GameHost.screen() instanceof SplashScreen), 3000).seconds(1);
        print("started", host);
        // An unset steps property gives one empty step, skipped below.
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            // The argument is everything after the first colon, so a press text may itself hold
            // colons.
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            if (step.startsWith("frames:")) host.frames(Integer.parseInt(arg));
            else if (step.startsWith("seconds:")) host.seconds(Float.parseFloat(arg));
            else if (step.startsWith("tap:")) host.tap(Float.parseFloat(arg.split(",")[0]), Float.parseFloat(arg.split(",")[1])).seconds(1);
            else if (step.startsWith("drag:")) {
                String[] p = arg.split(",");
                host.drag(Float.parseFloat(p[0]), Float.parseFloat(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[3])).seconds(1);
            } else if (step.startsWith("press:")) host.tap(GameHost.button(arg)).seconds(1);
            else if (step.equals("back")) host.key(KeyEvent.KEYCODE_BACK).seconds(1);
            else throw new IllegalArgumentException("unknown step: " + step);
            print(step, host);
        }
    }

    private static void print(String step, GameHost host) {
        System.out.println("== " + step + "\n" + GameHost.describe());
    }
}
