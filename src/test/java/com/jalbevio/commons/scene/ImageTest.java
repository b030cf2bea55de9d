package com.jalbevio.commons.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.screens.StartScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Image and AnimationImage on the screen's stage: a crossfade ends with the new drawable fitted to
 * the actor; an animation image fades with its group, keeps looping in every looping play mode and
 * lays out without a drawable; a freed image leaves its group.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageTest {
    private GameHost host;

    @Before
    public void launch() {
        host = GameHost.launch();
        host.framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000).seconds(1);
    }

    /** A square image fitted in a square crossfades to a wide one: it ends as wide as the square and a wide one's height. */
    @Test
    public void aCrossfadeEndsWithTheNewDrawableFittedToTheImage() {
        Image image = new Image(AppSkin.getInstance().getDrawable("btn-close"), Scaling.fit);
        GameHost.screen().stage.addActor(image);
        image.setSize(192, 192);
        host.frames(1);
        // With Scaling.fit a square drawable in a 192 x 192 square fills it.
        assertEquals(192, image.getImageHeight(), 0.01f);

        // btn-green is 128 x 48
        image.fadeDrawable("btn-green");
        host.seconds(1);
        assertSame(AppSkin.getInstance().getDrawable("btn-green"), image.getDrawable());
        assertEquals(192, image.getImageWidth(), 0.01f);
        // Fit scale is min(192 / 128, 192 / 48) = 1.5, so 128 x 48 becomes 192 x 72.
        assertEquals(72, image.getImageHeight(), 0.01f);
    }

    /** An animation in a group at half alpha draws at half alpha, like every other actor in it. */
    @Test
    public void anAnimationFadesWithItsGroup() {
        AnimationImage image = new AnimationImage(new Animation<>(0.1f, region("circle")));
        image.setSize(64, 64);
        Group group = new Group();
        group.addActor(image);
        group.getColor().a = 0.5f;
        image.play();

        RecordingBatch batch = new RecordingBatch();
        batch.begin();
        // Drawn straight to a batch with no stage and parent alpha 1, so the expected alpha is 0.5
        // * 1 = 0.5.
        group.draw(batch, 1f);
        batch.end();
        assertEquals(List.of(0.5f), batch.alphas);
    }

    /** Ping-pong comes back through the middle frame; a reversed loop never moves on to the next animation. */
    @Test
    public void loopingPlayModesKeepLooping() {
        TextureRegion a = region("circle"), b = region("fill"), c = region("bubble");
        Animation<TextureRegion> pingPong = new Animation<>(0.1f, a, b, c);
        pingPong.setPlayMode(Animation.PlayMode.LOOP_PINGPONG);
        // Sampled at 0.05, 0.15, ... s with 0.1 s frames: a, b, c, then back through b to a and on
        // to b.
        assertEquals(List.of(a, b, c, b, a, b), framesDrawn(new AnimationImage(pingPong), 6));

        Animation<TextureRegion> reversed = new Animation<>(0.1f, a, b, c);
        reversed.setPlayMode(Animation.PlayMode.LOOP_REVERSED);
        AnimationImage image = new AnimationImage(reversed, new Animation<>(0.1f, b));
        // The reversed loop repeats c, b, a; the second animation's b never appears, and the image
        // still holds the first.
        assertEquals(List.of(c, b, a, c, b, a), framesDrawn(image, 6));
        assertSame(reversed, image.getAnimation());
    }

    /** An animation image with nothing to show yet lays out on the stage like an empty Image. */
    @Test
    public void anEmptyAnimationImageLaysOut() {
        AnimationImage image = new AnimationImage();
        GameHost.screen().stage.addActor(image);
        image.setSize(64, 64);
        host.frames(2);
        // With no drawable the image's width is 0, whatever the actor's size.
        assertEquals(0, image.getImageWidth(), 0);
    }

    /** An image freed to its pool while in a group leaves that group, so it can be added elsewhere alone. */
    @Test
    public void aFreedImageLeavesItsGroup() {
        Group group = new Group();
        Image image = new Image("circle");
        group.addActor(image);
        Pools.get(Image.class).free(image);
        assertEquals(0, group.getChildren().size);
        assertNull(image.getParent());
    }

    private static TextureRegion region(String name) {
        return AppSkin.getInstance().getRegion(name);
    }

    /** The frames the image draws, one each tenth of a second from the middle of the first frame on. */
    private static List<TextureRegion> framesDrawn(AnimationImage image, int count) {
        image.setSize(64, 64);
        image.play();
        RecordingBatch batch = new RecordingBatch();
        batch.begin();
        // Starting half a frame in keeps every sample midway between frame boundaries, so float
        // rounding cannot tip it to a neighbouring frame.
        image.act(0.05f);
        for (int i = 0; i < count; i++) {
            image.draw(batch, 1f);
            image.act(0.1f);
        }
        batch.end();
        return batch.regions;
    }

    /** Notes each region drawn and the alpha it is drawn with. */
    private static class RecordingBatch extends SpriteBatch {
        final List<TextureRegion> regions = new ArrayList<>();
        final List<Float> alphas = new ArrayList<>();

        @Override
        public void draw(TextureRegion region, float x, float y, float width, float height) {
            regions.add(region);
            // The batch colour's alpha at draw time, the alpha the region is actually drawn with.
            alphas.add(getColor().a);
            super.draw(region, x, y, width, height);
        }
    }
}
