package com.jalbevio.commons.graphics.drawables;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.b;
import com.badlogic.gdx.scenes.scene2d.utils.l;

public class XTiledDrawable extends l {
    public XTiledDrawable () {
        super();
    }

    public XTiledDrawable (l drawable) {
        super(drawable);
    }

    public XTiledDrawable (com.badlogic.gdx.graphics.g2d.l region) {
        super(region);
    }

    @Override
    public void draw(b batch, float x, float y, float width, float height) {
        com.badlogic.gdx.graphics.g2d.l region = getRegion();

        // Tiles are sized to fill the full height, keeping the region's c()/b() ratio. Example:
        // height 20, b() 10, c() 30 gives tileWidth 60.
        float tileWidth = height / region.b() * region.c();
        // Example: width 150 with tileWidth 60 gives remainder 30, so two whole tiles are drawn,
        // then one half-width tile.
        float remainder = width % tileWidth;
        float end = x + width - remainder;
        while (x < end) {
            batch.j(region, x, y, tileWidth, height);
            x += tileWidth;
        }
        if (remainder > 0) {
            // Draw the partial last tile, cropping the region horizontally.
            Texture texture = region.f();
            float u = region.g();
            float v = region.j();
            // Moves u2 across the same fraction of the region's u span as the leftover width. 30
            // of 60 ends it halfway.
            float u2 = u + (region.h() - u) * (remainder / tileWidth);
            float v2 = region.i();

            batch.u(texture, x, y, remainder, height, u, v, u2, v2);
        }
    }
}
