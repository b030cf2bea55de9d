package com.jalbevio.commons.graphics.drawables;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class YTiledDrawable extends TextureRegionDrawable {
    public YTiledDrawable () {
        super();
    }

    public YTiledDrawable (TextureRegionDrawable drawable) {
        super(drawable);
    }

    public YTiledDrawable (TextureRegion region) {
        super(region);
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        TextureRegion region = getRegion();

        // Tiles are sized to fill the full width, keeping the region's getRegionHeight()/getRegionWidth() ratio. Example:
        // width 20, getRegionWidth() 10, getRegionHeight() 30 gives tileHeight 60.
        float tileHeight = width / region.getRegionWidth() * region.getRegionHeight();
        // Example: height 150 with tileHeight 60 leaves 30, so two whole tiles are drawn, then one
        // half-height tile.
        float remainder = height % tileHeight;
        float end = y + height - remainder;
        while (y < end) {
            batch.draw(region, x, y, width, tileHeight);
            y += tileHeight;
        }
        if (remainder > 0) {
            // Draw the partial last tile, cropping the region vertically.
            Texture texture = region.getTexture();
            float u = region.getU();
            float v = region.getV2();
            float u2 = region.getU2();
            // Moves v2 from getV2() toward getV() by the leftover fraction, so 30 of 60 ends halfway
            // between them.
            float v2 = region.getV2() - (region.getV2() - region.getV()) * (remainder / tileHeight);

            batch.draw(texture, x, y, width, remainder, u, v, u2, v2);
        }
    }
}
