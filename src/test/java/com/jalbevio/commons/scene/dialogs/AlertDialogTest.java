package com.jalbevio.commons.scene.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.screens.StartScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * DialogManager's pooled alert: a confirm's own button runs its listener; the same dialog, shown
 * again as a plain alert, shows its own OK button and closes with it.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertDialogTest {

    @Test
    public void aConfirmRunsItsListenerAndTheAlertAfterItShowsOk() {
        GameHost host = GameHost.launch();
        // Waits for the start screen, then one more second of frames before a dialog is shown over
        // it.
        host.framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000).seconds(1);
        // An array, because a local that the lambda changes must be effectively final.
        int[] confirmed = new int[1];
        DialogManager.AlertDialog confirm = DialogManager.getInstance().showConfirm("Reset", "Start over?", "Keep", "Start over", null, dialog -> {
            confirmed[0]++;
            // The listener hides the dialog itself; the null check after the tap depends on it.
            DialogManager.getInstance().hideDialog(dialog);
        });
        host.seconds(1);
        host.tap(GameHost.button("Start over")).seconds(1);
        assertEquals(1, confirmed[0]);
        assertNull(GameHost.describe(), GameHost.dialog());

        // The pool hands out the same dialog again.
        assertSame(confirm, DialogManager.getInstance().showAlert("Note", "All done."));
        host.seconds(1);
        host.tap(GameHost.button("OK")).seconds(1);
        assertNull(GameHost.describe(), GameHost.dialog());
        // Closing the alert with OK must not run the confirm's listener a second time.
        assertEquals(1, confirmed[0]);
    }
}
