package com.jalbevio.commons.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.screens.StartScreen;
import com.jalbevio.wordsnack.screens.game.GameScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Every screen's input starts with SingleTouchInputProcessor: only the first finger reaches the
 * UI; a second finger's taps do nothing, while the first finger keeps working.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleTouchInputProcessorTest {
    private GameHost host;
    /**
     * Kept from the last ACTION_DOWN so every event of one gesture shares it.
     */
    private long downTime;

    @Before
    public void launch() {
        host = GameHost.launch();
        host.framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000).seconds(1);
    }

    @Test
    public void aSecondFingersTapOnPlayIsSwallowedWhileTheFirstFingersTapGoesThrough() {
        TextButton play = GameHost.button("Play");
        int[] changes = new int[1];
        play.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                changes[0]++;
            }
        });
        Vector2 on = centre(play);
        // {finger id, x, y}
        float[] rest = {0, 40, 40};
        float[] tap = {1, on.x, on.y};
        float[] firstOnPlay = {0, on.x, on.y};

        // The first finger rests in a corner; a second finger taps Play.
        fingers(MotionEvent.ACTION_DOWN, 0, rest).frames(1);
        fingers(MotionEvent.ACTION_POINTER_DOWN, 1, rest, tap).frames(1);
        // The platform reports a move with every finger down; the index is ignored for
        // ACTION_MOVE.
        fingers(MotionEvent.ACTION_MOVE, 0, rest, tap).frames(1);
        fingers(MotionEvent.ACTION_POINTER_UP, 1, rest, tap).frames(1);
        fingers(MotionEvent.ACTION_UP, 0, rest).seconds(1);
        assertEquals(0, changes[0]);
        assertTrue(GameHost.describe(), GameHost.screen() instanceof StartScreen);

        // The first finger is lifted while the second still holds Play: the second stays ignored.
        fingers(MotionEvent.ACTION_DOWN, 0, rest).frames(1);
        fingers(MotionEvent.ACTION_POINTER_DOWN, 1, rest, tap).frames(1);
        // The first finger (id 0, index 0) lifts; id 1 is left as the only pointer.
        fingers(MotionEvent.ACTION_POINTER_UP, 0, rest, tap).frames(1);
        // The remaining finger is now at index 0 but keeps id 1, so it is still not the first
        // finger.
        fingers(MotionEvent.ACTION_UP, 0, tap).seconds(1);
        assertEquals(0, changes[0]);
        assertTrue(GameHost.describe(), GameHost.screen() instanceof StartScreen);

        // The first finger alone: Play opens the game, once.
        fingers(MotionEvent.ACTION_DOWN, 0, firstOnPlay).frames(1);
        fingers(MotionEvent.ACTION_MOVE, 0, firstOnPlay).frames(1);
        fingers(MotionEvent.ACTION_UP, 0, firstOnPlay).seconds(1);
        assertEquals(1, changes[0]);
        assertTrue(GameHost.describe(), GameHost.screen() instanceof GameScreen);
    }

    private static Vector2 centre(Actor actor) {
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        return actor.getStage().stageToScreenCoordinates(point);
    }

    /**
     * A touch event with every finger down, each given as {id, x, y} in screen pixels (origin top
     * left), as the platform delivers it to the libGDX view; index is the finger the action is about.
     */
    private GameHost fingers(int action, int index, float[]... points) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = (int) points[i][0];
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][1];
            coords[i].y = points[i][2];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The pointer index sits above ACTION_POINTER_INDEX_SHIFT: POINTER_DOWN (5) for index 1
        // gives 5 | 1 << 8 = 261.
        int fullAction = action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // Meta and button state 0, precision 1 on both axes, device 0, no edge flags, from a
        // touchscreen, no flags.
        MotionEvent event = MotionEvent.obtain(downTime, now, fullAction, points.length, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        try {
            host.graphics.getView().dispatchTouchEvent(event);
        } finally {
            event.recycle();
        }
        return host;
    }
}
