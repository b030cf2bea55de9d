/*
 * Checks that the tutorial dialog opens by itself at level 1 on the intro page and at level 4 on
 * the hints page. In each case the back key closes it, and after a relaunch no dialog appears.
 * shows compares visible label text, ignoring case, with the localized string for a key. relaunch
 * returns only once the stored Settings report that page as shown, so the final check runs against
 * persisted state.
 */
package com.jalbevio.wordsnack.scene.dialogs;

import static com.jalbevio.wordsnack.Player.relaunch;
import static com.jalbevio.wordsnack.Player.startAt;
import static com.jalbevio.wordsnack.Player.stored;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.jalbevio.commons.scene.Label;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.status.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J20: the tutorial opens by itself a second into level 1 (welcome) and level 4 (hints), once each. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @Test
    public void levelOneWelcomesThePlayerOnce() {
        GameHost host = startAt(1);
        assertTrue(GameHost.describe(), GameHost.dialog() instanceof TutorialDialog);
        assertTrue(GameHost.describe(), shows("game.tutorial.intro.title"));
        host.key(KeyEvent.KEYCODE_BACK).seconds(1);
        assertNull(GameHost.dialog());

        // Waits on hasShowedTutorial(true) for the intro, while the level 4 test waits on
        // hasShowedTutorial(false) for the hints page.
        relaunch(host, () -> stored(Settings.class).hasShowedTutorial(true));
        assertNull(GameHost.describe(), GameHost.dialog());
    }

    @Test
    public void levelFourExplainsTheHintsOnce() {
        GameHost host = startAt(4);
        assertTrue(GameHost.describe(), GameHost.dialog() instanceof TutorialDialog);
        assertTrue(GameHost.describe(), shows("game.tutorial.page3.title"));
        // At level 4 the hints page opens on its own, without the intro page visible.
        assertFalse(shows("game.tutorial.intro.title"));
        host.key(KeyEvent.KEYCODE_BACK).seconds(1);
        assertNull(GameHost.dialog());

        relaunch(host, () -> stored(Settings.class).hasShowedTutorial(false));
        assertNull(GameHost.describe(), GameHost.dialog());
    }

    private static boolean shows(String key) {
        return !GameHost.visible(Label.class, label -> label.getText().toString().equalsIgnoreCase(L.loc(key))).isEmpty();
    }
}
