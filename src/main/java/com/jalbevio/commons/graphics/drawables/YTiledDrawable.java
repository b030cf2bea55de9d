package com.jalbevio.commons.graphics.drawables;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.b;
import com.badlogic.gdx.scenes.scene2d.utils.l;

public class YTiledDrawable extends l {
    public YTiledDrawable () {
        super();
    }

    public YTiledDrawable (l drawable) {
        super(drawable);
    }

    public YTiledDrawable (com.badlogic.gdx.graphics.g2d.l region) {
        super(region);
    }

    @Override
    public void draw(b batch, float x, float y, float width, float height) {
        com.badlogic.gdx.graphics.g2d.l region = getRegion();

        // Tiles are sized to fill the full width, keeping the region's b()/c() ratio. Example:
        // width 20, c() 10, b() 30 gives tileHeight 60.
        float tileHeight = width / region.c() * region.b();
        // Example: height 150 with tileHeight 60 leaves 30, so two whole tiles are drawn, then one
        // half-height tile.
        float remainder = height % tileHeight;
        float end = y + height - remainder;
        while (y < end) {
            batch.j(region, x, y, width, tileHeight);
            y += tileHeight;
        }
        if (remainder > 0) {
            // Draw the partial last tile, cropping the region vertically.
            Texture texture = region.f();
            float u = region.g();
            float v = region.j();
            float u2 = region.h();
            // Moves v2 from j() toward i() by the leftover fraction, so 30 of 60 ends halfway
            // between them.
            float v2 = region.j() - (region.j() - region.i()) * (remainder / tileHeight);

            batch.u(texture, x, y, width, remainder, u, v, u2, v2);
        }
    }
}
