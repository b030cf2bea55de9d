/*
 * Draws a texture region repeated along the x axis. Each tile's width is scaled so the tile fills
 * the given height. Whole tiles are drawn from left to right, and any leftover width is drawn as
 * one tile cropped horizontally.
 */
package com.jalbevio.commons.graphics.drawables;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class XTiledDrawable extends TextureRegionDrawable {
    public XTiledDrawable () {
        super();
    }

    public XTiledDrawable (TextureRegionDrawable drawable) {
        super(drawable);
    }

    public XTiledDrawable (TextureRegion region) {
        super(region);
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        TextureRegion region = getRegion();

        // Tiles are sized to fill the full height, keeping the region's getRegionWidth()/getRegionHeight() ratio. Example:
        // height 20, getRegionHeight() 10, getRegionWidth() 30 gives tileWidth 60.
        float tileWidth = height / region.getRegionHeight() * region.getRegionWidth();
        // Example: width 130 with tileWidth 60 gives remainder 10, so end is x + 120, two full
        // tiles are drawn, and a 10-wide partial tile follows.
        float remainder = width % tileWidth;
        float end = x + width - remainder;
        while (x < end) {
            batch.draw(region, x, y, tileWidth, height);
            x += tileWidth;
        }
        if (remainder > 0) {
            // Draw the partial last tile, cropping the region horizontally.
            Texture texture = region.getTexture();
            float u = region.getU();
            // v is taken from getV2 and v2 from getV, so the vertical texture coordinates reach
            // the batch's explicit-coordinate draw in swapped order.
            float v = region.getV2();
            // u2 moves from getU toward getU2 by remainder / tileWidth; 10 of 60 keeps the first
            // sixth of the region's width.
            float u2 = u + (region.getU2() - u) * (remainder / tileWidth);
            float v2 = region.getV();

            batch.draw(texture, x, y, remainder, height, u, v, u2, v2);
        }
    }
}
