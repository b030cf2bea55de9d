package com.jalbevio.wordsnack;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.commons.scene.dialogs.Dialog;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.screens.AbstractScreen;
import com.jalbevio.commons.screens.Navigation;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.device.StubGL;
import com.jalbevio.functions.CloudFunctions;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The device's part under Robolectric: launches AndroidLauncher with the given intent extras,
 * gives the game a surface, drives frames on Robolectric's clock, passes touches and keys, and
 * tells what the screen shows (the stand-in GL draws nothing).
 */
public final class GameHost {
    public static final int WIDTH = 480, HEIGHT = 800;
    /**
     * seconds(1) gives Math.round(1000 / 16) = Math.round(62.5) = 63 frames.
     */
    private static final long FRAME_MILLIS = 16;

    public final ActivityController<AndroidLauncher> controller;
    public final AndroidLauncher activity;
    public final AndroidGraphics graphics;
    private final GL10 gl10 = StubGL.gl10();
    /**
     * Set on DOWN and reused by MOVE and UP, so all events of a gesture share one down time.
     */
    private long downTime;

    static {
        // the game's cloud functions (stand-in), at the address app-config.json names
        CloudFunctions.start(RuntimeEnvironment.getApplication());
    }

    private GameHost(ActivityController<AndroidLauncher> controller) {
        this.controller = controller;
        this.activity = controller.get();
        this.graphics = (AndroidGraphics) activity.getGraphics();
    }

    /** Starts the app as Android would, with extras given as "key=value", and creates the surface. */
    public static GameHost launch(String... extras) {
        // Robolectric's media player must be told about each music file; every one lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidLauncher.class);
        for (String extra : extras) {
            // Split at the first '=', so a value may contain '='; an extra without '=' makes
            // substring throw StringIndexOutOfBoundsException.
            int split = extra.indexOf('=');
            intent.putExtra(extra.substring(0, split), extra.substring(split + 1));
        }
        // setup() takes the activity through create, start and resume, as a launch does.
        GameHost host = new GameHost(Robolectric.buildActivity(AndroidLauncher.class, intent).setup());
        // The surface is created and its GL set before its size is given.
        host.graphics.onSurfaceCreated(host.gl10, null);
        host.graphics.setGL20(StubGL.gl20());
        host.graphics.onSurfaceChanged(host.gl10, WIDTH, HEIGHT);
        return host;
    }

    /** One frame each: the clock moves 16 ms, Android's main thread runs, then libGDX renders. */
    public GameHost frames(int n) {
        for (int i = 0; i < n; i++) {
            // Android's main-thread tasks run first, so work they post is there for the render
            // that follows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MILLIS));
            graphics.onDrawFrame(gl10);
        }
        return this;
    }

    /**
     * The user leaves the app: Android pauses the activity, and libGDX runs the game's pause on the
     * GL thread of its view while this thread waits for it.
     */
    public GameHost pause() {
        controller.pause();
        try {
            // controller.pause() returns before the GL thread has run the pause, so wait for it.
            awaitGLThread();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return this;
    }

    /** Waits until libGDX's GL thread has run what was queued on it before (the game's pause). */
    private void awaitGLThread() throws InterruptedException {
        // Counted down by a task queued after the pause; GLSurfaceView runs queued events in
        // order.
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        ((android.opengl.GLSurfaceView) graphics.getView()).queueEvent(done::countDown);
        // Fails after five seconds rather than hanging the test.
        if (!done.await(5, java.util.concurrent.TimeUnit.SECONDS)) throw new AssertionError("the GL thread did not pause the game");
    }

    /** The user comes back: the next frame resumes the game. */
    public GameHost resume() {
        controller.resume();
        return frames(2);
    }

    /**
     * Closes the app as Android does when the user leaves it for good: pause, stop, destroy.
     * The pause runs on libGDX's GL thread; then libGDX waits for a frame that disposes the game,
     * which a display thread draws once that destroy is asked for and the GL thread has finished
     * the pause (on a device both run on the one GL thread).
     */
    public void finish() {
        activity.finish();
        // destroy() blocks this thread until a frame has disposed the game, so that frame has to
        // come from another thread.
        Thread display = new Thread(() -> {
            try {
                // Reads the private field "destroy" of AndroidGraphics; if the field is missing or
                // renamed, this fails with an AssertionError.
                java.lang.reflect.Field destroy = AndroidGraphics.class.getDeclaredField("destroy");
                destroy.setAccessible(true);
                while (!destroy.getBoolean(graphics)) Thread.sleep(2);
                awaitGLThread();
                graphics.onDrawFrame(gl10);
            } catch (InterruptedException e) {
                // the app was closed without a destroy
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }, "display");
        display.start();
        try {
            controller.pause().stop().destroy();
        } finally {
            // Stops the display thread if no destroy was asked for, so it does not poll forever.
            display.interrupt();
        }
    }

    public GameHost seconds(float seconds) {
        return frames(Math.round(seconds * 1000 / FRAME_MILLIS));
    }

    /** Frames until the condition holds; work on other threads (asset loading) gets real time too. */
    public GameHost framesUntil(BooleanSupplier condition, int maxFrames) {
        for (int i = 0; i < maxFrames; i++) {
            // The condition is checked before each frame, so no frame runs if it already holds.
            if (condition.getAsBoolean()) return this;
            frames(1);
            try {
                // Real time for work on other threads, which the frame clock does not advance.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last check after the final frame.
        if (!condition.getAsBoolean()) throw new AssertionError("not reached in " + maxFrames + " frames:\n" + describe());
        return this;
    }

    private GameHost touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        // Meta state 0: no modifier keys.
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        try {
            graphics.getView().dispatchTouchEvent(event);
        } finally {
            // recycle() returns the event to Android's pool, even when the dispatch throws.
            event.recycle();
        }
        return this;
    }

    /** A tap at screen pixels (origin top left): down, a frame, up, a frame. */
    public GameHost tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y).frames(1);
        return touch(MotionEvent.ACTION_UP, x, y).frames(1);
    }

    /** A finger drawn from one point to another in ten moves, a frame each, then lifted. */
    public GameHost drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY).frames(1);
        for (int i = 1; i <= 10; i++)
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10).frames(1);
        return touch(MotionEvent.ACTION_UP, toX, toY).frames(1);
    }

    /** Taps the middle of an actor on its stage. */
    public GameHost tap(Actor actor) {
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        // Stage coordinates start at the bottom left; this converts them to screen pixels with the
        // origin at the top left, as tap(x, y) expects.
        actor.getStage().stageToScreenCoordinates(point);
        return tap(point.x, point.y);
    }

    /** A key press as the platform delivers it to the libGDX view. */
    public GameHost key(int keyCode) {
        graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        return frames(1);
    }

    public static AbstractScreen screen() {
        return ScreenManager.getInstance().getActiveScreen();
    }

    /** The top dialog that is shown, or null. */
    public static Dialog dialog() {
        Dialog top = null;
        for (Actor actor : DialogManager.getInstance().getStage().getActors())
            if (actor instanceof Dialog && ((Dialog) actor).isShown()) top = (Dialog) actor;
        return top;
    }

    private static List<Stage> stages() {
        List<Stage> stages = new ArrayList<>();
        if (screen() != null) stages.add(screen().stage);
        Actor bar = Navigation.getInstance().getNavigationBar();
        // The navigation bar may sit on the screen's own stage; that stage is added only once.
        if (bar != null && bar.getStage() != null && !stages.contains(bar.getStage())) stages.add(bar.getStage());
        // The dialog stage goes last, so its actors come last and count as the front.
        stages.add(DialogManager.getInstance().getStage());
        return stages;
    }

    /** Visible actors of the given kind on every stage that shows, front last. */
    public static <T extends Actor> List<T> visible(Class<T> type, Predicate<T> filter) {
        List<T> found = new ArrayList<>();
        for (Stage stage : stages()) collect(stage.getRoot(), type, filter, found);
        return found;
    }

    private static <T extends Actor> void collect(Actor actor, Class<T> type, Predicate<T> filter, List<T> found) {
        // An invisible actor hides its children too, so none of them are collected.
        if (!actor.isVisible()) return;
        if (type.isInstance(actor) && onScreen(actor) && filter.test(type.cast(actor))) found.add(type.cast(actor));
        if (actor instanceof Group)
            for (Actor child : ((Group) actor).getChildren()) collect(child, type, filter, found);
    }

    private static Vector2 centre(Actor actor) {
        return actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
    }

    /** The actor's middle lies on the screen and inside every scroll pane around it (pages scrolled away do not show). */
    private static boolean onScreen(Actor actor) {
        if (actor.getStage() == null) return false;
        Vector2 centre = centre(actor);
        // The centre must lie within the stage's bounds.
        if (centre.x < 0 || centre.y < 0 || centre.x > actor.getStage().getWidth() || centre.y > actor.getStage().getHeight()) return false;
        for (Group parent = actor.getParent(); parent != null; parent = parent.getParent()) {
            if (!(parent instanceof com.jalbevio.commons.scene.ScrollPane)) continue;
            // Checked in the pane's own coordinates, so a scrolled-away child falls outside the
            // pane.
            Vector2 local = parent.stageToLocalCoordinates(centre(actor));
            if (local.x < 0 || local.y < 0 || local.x > parent.getWidth() || local.y > parent.getHeight()) return false;
        }
        return true;
    }

    /** A touch on the actor's middle reaches it (nothing in front of it takes the touch). */
    private static boolean reachable(Actor actor) {
        Vector2 centre = centre(actor);
        // Only touchable actors are hit; walking up the parents lets a hit on a child count for
        // the actor.
        for (Actor hit = actor.getStage().hit(centre.x, centre.y, true); hit != null; hit = hit.getParent())
            if (hit == actor) return true;
        return false;
    }

    /** The visible button whose text is the given one (case ignored); the front one where there are several. */
    public static TextButton button(String text) {
        List<TextButton> buttons = visible(TextButton.class, b -> b.getText().toString().trim().equalsIgnoreCase(text) && reachable(b));
        if (buttons.isEmpty()) throw new AssertionError("no button '" + text + "':\n" + describe());
        // The last one found is the front one.
        return buttons.get(buttons.size() - 1);
    }

    /** What the screen shows: the screen, the open dialog and the visible texts. */
    public static String describe() {
        StringBuilder out = new StringBuilder();
        AbstractScreen screen = screen();
        out.append("screen: ").append(screen == null ? "none" : screen.getClass().getSimpleName()).append('\n');
        Dialog dialog = dialog();
        if (dialog != null) out.append("dialog: ").append(dialog.getClass().getSimpleName()).append(" \"").append(dialog.getTitle()).append("\"\n");
        for (TextButton button : visible(TextButton.class, b -> true)) out.append("  [").append(button.getText()).append("]\n");
        // Labels inside buttons are skipped, since the button line already shows their text.
        for (Label label : visible(Label.class, l -> l.getText().length() > 0 && !(l.getParent() instanceof TextButton)))
            out.append("  ").append(label.getText().toString().replace('\n', ' ')).append('\n');
        return out.toString();
    }
}
