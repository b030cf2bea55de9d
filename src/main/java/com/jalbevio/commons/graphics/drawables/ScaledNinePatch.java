package com.jalbevio.commons.graphics.drawables;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A NinePatch drawn at a uniform scale: the corners and edges keep their look but are drawn scale
 * times as large, while the patch still fills the given width and height. AppSkin sets the scale
 * so a patch gets the same share of the screen on every screen size.
 * <p>
 * The total size and the padding are reported scaled. getLeftWidth, getRightWidth,
 * getTopHeight and getBottomHeight stay the unscaled sizes of the region's borders.
 */
public class ScaledNinePatch extends NinePatch {
    /**
     * At 1 the patch draws and measures exactly like a plain NinePatch.
     */
    private float scale = 1f;

    /**
     * A patch without borders: the whole region is stretched.
     */
    public ScaledNinePatch(TextureRegion region) {
        super(region);
    }

    /**
     * The borders are given in pixels of the region, in the order of an atlas "split".
     */
    public ScaledNinePatch(TextureRegion region, int left, int right, int top, int bottom) {
        super(region, left, right, top, bottom);
    }

    /**
     * A copy of the patch, with its padding and scale, tinted with the given color.
     */
    public ScaledNinePatch(ScaledNinePatch patch, Color color) {
        // The scale is copied after super, so the tinted copy draws at the same size.
        super(patch, color);
        this.scale = patch.scale;
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        // Scale 1 takes the plain path. Otherwise, at scale 2 and 100 by 60 for example, the patch
        // is laid out at 50 by 30 with its borders at their own size and then drawn doubled.
        if (scale == 1f) {
            super.draw(batch, x, y, width, height);
            return;
        }
        // The patch is laid out at 1/scale of the size and then scaled up from its lower left
        // corner, which makes the borders scale times larger and the result width by height.
        super.draw(batch, x, y, 0, 0, width / scale, height / scale, scale, scale, 0);
    }

    @Override
    public void draw(Batch batch, float x, float y, float originX, float originY, float width, float height,
                     float scaleX, float scaleY, float rotation) {
        if (scale == 1f) {
            super.draw(batch, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
            return;
        }
        // Same as above around the origin: the shifted x and y keep the world origin at x + originX
        // and y + originY, so rotation and scaling pivot where the caller asked.
        float unscaledOriginX = originX / scale, unscaledOriginY = originY / scale;
        // Example: scale 2 and originX 40 give an unscaled origin of 20 and x shifted by 20, so
        // the pivot stays at x + 20 + 20 = x + 40.
        super.draw(batch, x + originX - unscaledOriginX, y + originY - unscaledOriginY, unscaledOriginX, unscaledOriginY,
                width / scale, height / scale, scaleX * scale, scaleY * scale, rotation);
    }

    @Override
    public float getPadBottom() {
        // Padding scales with the borders: pad 8 at scale 1.5 reports 12.
        return super.getPadBottom() * scale;
    }

    @Override
    public float getPadLeft() {
        return super.getPadLeft() * scale;
    }

    @Override
    public float getPadRight() {
        return super.getPadRight() * scale;
    }

    @Override
    public float getPadTop() {
        return super.getPadTop() * scale;
    }

    public float getScale() {
        return scale;
    }

    @Override
    public float getTotalHeight() {
        // A 30 pixel tall region at scale 2 reports 60, the smallest height at which it can be
        // drawn.
        return super.getTotalHeight() * scale;
    }

    @Override
    public float getTotalWidth() {
        return super.getTotalWidth() * scale;
    }

    /**
     * Must be non-zero, because draw divides the size by it. A change shows at the next draw or
     * size query.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }
}
