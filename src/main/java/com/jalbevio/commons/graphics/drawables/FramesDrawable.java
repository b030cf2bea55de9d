package com.jalbevio.commons.graphics.drawables;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * A TextureRegionDrawable that plays its frames in a loop, frameDuration seconds each. It is
 * defined in the skin JSON (frames given by region name) and the skin shows frame 0 when it hands
 * it out. Time advances once per rendered frame, however often the drawable is drawn in it.
 */
public class FramesDrawable extends TextureRegionDrawable {
    /**
     * Null or empty frames leave the drawable showing its current region without animating.
     */
    public TextureRegion[] frames;
    public float frameDuration = 0.1f;

    private float stateTime;
    /**
     * -1 means nothing has been drawn since the last reset, so the next draw starts timing without
     * adding a delta.
     */
    private long lastFrameId = -1;

    public FramesDrawable() {
    }

    /**
     * The copy shares the frames and starts at the frame the original shows.
     */
    public FramesDrawable(FramesDrawable drawable) {
        super(drawable);
        frames = drawable.frames;
        frameDuration = drawable.frameDuration;
        // lastFrameId stays -1, so the first draw of the copy adds no time.
        stateTime = drawable.stateTime;
    }

    private void update() {
        if (frames == null || frames.length == 0) return;

        long frameId = Gdx.graphics.getFrameId();
        if (frameId != lastFrameId) {
            // The first draw does not advance, so the frame set last is shown at least once.
            if (lastFrameId >= 0) stateTime += Gdx.graphics.getDeltaTime();
            lastFrameId = frameId;
        }

        // With frameDuration 0.1 and 4 frames, stateTime 0.45 gives 4 % 4 = frame 0. A zero or
        // negative duration holds frame 0.
        int index = frameDuration > 0 ? (int) (stateTime / frameDuration) % frames.length : 0;
        // Calls super, so a frame change does not reset stateTime the way this class's setRegion
        // would.
        if (getRegion() != frames[index]) super.setRegion(frames[index]);
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        update();
        super.draw(batch, x, y, width, height);
    }

    @Override
    public void draw(Batch batch, float x, float y, float originX, float originY, float width, float height,
                     float scaleX, float scaleY, float rotation) {
        update();
        super.draw(batch, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
    }

    /**
     * Shows the region; when it is one of the frames, the animation goes on from that frame, so
     * setRegion(frames[0]) restarts it.
     */
    @Override
    public void setRegion(TextureRegion region) {
        super.setRegion(region);
        if (frames != null) {
            for (int i = 0; i < frames.length; i++) {
                if (frames[i] == region) {
                    stateTime = i * frameDuration;
                    lastFrameId = -1;
                    break;
                }
            }
        }
    }
}
