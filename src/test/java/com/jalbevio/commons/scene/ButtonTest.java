package com.jalbevio.commons.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.scene.dialogs.SettingsDialog;
import com.jalbevio.wordsnack.screens.StartScreen;
import com.jalbevio.wordsnack.screens.game.GameScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Button as the screens and dialogs use it: a tap fires one ChangeEvent and toggles the checked
 * state; a finger that slides off before lifting clicks nothing; pressed shows while the finger
 * holds (libGDX's ClickListener keeps it a tenth of a wall-clock second longer, so that is not
 * checked); a button that takes no touches is disabled, looks it, and never clicks; a click goes on
 * to the group around the button (the dialog's close area, the status bar's sections).
 */
@RunWith(RobolectricTestRunner.class)
public class ButtonTest {
    private GameHost host;
    /**
     * Kept from the last ACTION_DOWN so every event of one gesture carries the same down time, as
     * MotionEvent expects.
     */
    private long downTime;

    @Before
    public void launch() {
        host = GameHost.launch();
        // Waits up to 3000 frames for the start screen, then runs one more second before any test
        // touches it.
        host.framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000).seconds(1);
    }

    /** Play leaves the start screen only when the finger lifts on it, with one ChangeEvent. */
    @Test
    public void playClicksOnlyWhenTheFingerLiftsOnIt() {
        TextButton play = GameHost.button("Play");
        int[] changes = new int[1];
        play.addListener(changeCounter(changes));

        Vector2 on = centre(play);
        touch(MotionEvent.ACTION_DOWN, on.x, on.y).frames(1);
        assertTrue(play.isPressed());
        // Screen y grows downwards, so y - 200 is 200 pixels above the button; the finger leaves
        // it while still down.
        touch(MotionEvent.ACTION_MOVE, on.x, on.y - 200).frames(1);
        // A second passes so a screen change, had the lift clicked, would already show.
        touch(MotionEvent.ACTION_UP, on.x, on.y - 200).seconds(1);
        assertEquals(0, changes[0]);
        assertTrue(GameHost.describe(), GameHost.screen() instanceof StartScreen);

        host.tap(play).seconds(1);
        assertEquals(1, changes[0]);
        assertTrue(GameHost.describe(), GameHost.screen() instanceof GameScreen);
    }

    /** Pressed while held and a moment after; each click toggles checked and fires once; no drift. */
    @Test
    public void eachClickFiresOnceAndTogglesCheckedWhileDisabledNeverClicks() {
        TextButton button = new TextButton("Test", "green");
        GameHost.screen().stage.addActor(button);
        button.setSize(200, 80);
        button.setPosition(140, 300);
        // A copy of the style with a pressed offset, as ShareButton and RewardButton copy theirs.
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle((TextButton.TextButtonStyle) button.getStyle());
        // A negative offset would pull the label down while pressed; the position checks below
        // prove the label's actor never moves.
        style.pressedOffsetY = -0.1f;
        button.setStyle(style);
        List<Boolean> checkedSeen = new ArrayList<>();
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Records the checked state seen inside the event, which shows the toggle happens
                // before ChangeEvent fires.
                checkedSeen.add(button.isChecked);
            }
        });
        // Two frames, so layout has placed the label before its position is read.
        host.frames(2);
        float labelX = button.getLabel().getX(), labelY = button.getLabel().getY();
        Color fontColor = AppSkin.getInstance().get("white", Color.class);
        assertEquals(fontColor, button.getLabel().getColor());

        Vector2 on = centre(button);
        touch(MotionEvent.ACTION_DOWN, on.x, on.y).frames(5);
        assertTrue(button.isPressed());
        assertFalse(button.isChecked);
        // The pressed offset moves the label only while it is drawn.
        assertEquals(labelX, button.getLabel().getX(), 0.01f);
        assertEquals(labelY, button.getLabel().getY(), 0.01f);
        touch(MotionEvent.ACTION_UP, on.x, on.y).frames(1);
        assertEquals(List.of(true), checkedSeen);
        assertTrue(button.isChecked);
        // Half a second is well past ClickListener's tenth of a second of visual press, so the
        // next tap starts from rest.
        host.seconds(0.5f);

        host.tap(button).seconds(0.5f);
        assertEquals(List.of(true, false), checkedSeen);
        assertFalse(button.isChecked);

        // Disabled as DailyBonusDialog and the tutorial's hint page disable theirs.
        button.setTouchable(Touchable.disabled);
        host.frames(1);
        assertTrue(button.isDisabled());
        assertEquals(AppSkin.getInstance().get("disabled-text", Color.class), button.getLabel().getColor());
        touch(MotionEvent.ACTION_DOWN, on.x, on.y).frames(2);
        touch(MotionEvent.ACTION_UP, on.x, on.y).seconds(0.5f);
        // Still two: the down and up on the disabled button produced no event.
        assertEquals(2, checkedSeen.size());

        button.setTouchable(Touchable.enabled);
        host.frames(1);
        assertFalse(button.isDisabled());
        assertEquals(fontColor, button.getLabel().getColor());
        host.tap(button).frames(1);
        assertEquals(3, checkedSeen.size());
    }

    /** The close button sits in the dialog's close area, whose own listener hides the dialog. */
    @Test
    public void theCloseButtonsClickReachesTheCloseArea() {
        SettingsDialog dialog = DialogManager.getInstance().showDialog(SettingsDialog.class);
        host.seconds(1);
        Button close = closeButton(dialog);
        assertNotNull(close);
        int[] changes = new int[1];
        close.addListener(changeCounter(changes));

        host.tap(close).seconds(1);
        assertEquals(1, changes[0]);
        assertFalse(dialog.isShown());
        assertNull(GameHost.describe(), GameHost.dialog());
    }

    /**
     * Depth-first search for a Button whose style is the skin's "close" style, compared by
     * identity; returns the first found, or null.
     */
    private static Button closeButton(Group group) {
        Button.ButtonStyle closeStyle = AppSkin.getInstance().get("close", Button.ButtonStyle.class);
        for (Actor actor : group.getChildren()) {
            if (actor instanceof Button && ((Button) actor).getStyle() == closeStyle) return (Button) actor;
            if (actor instanceof Group) {
                Button found = closeButton((Group) actor);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static ChangeListener changeCounter(int[] count) {
        return new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                count[0]++;
            }
        };
    }

    private static Vector2 centre(Actor actor) {
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        // Gives screen pixels with the origin at the top left, which is what touch() sends.
        return actor.getStage().stageToScreenCoordinates(point);
    }

    /** One finger at screen pixels (origin top left), as the platform delivers it to the libGDX view. */
    private GameHost touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        // One pointer at (x, y) with meta state 0.
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        try {
            host.graphics.getView().dispatchTouchEvent(event);
        } finally {
            // Recycled in finally, so the pooled event goes back even if dispatch throws.
            event.recycle();
        }
        return host;
    }
}
