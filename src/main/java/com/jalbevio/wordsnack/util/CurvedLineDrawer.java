package com.jalbevio.wordsnack.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * Draws a textured band of a given thickness along a path of points, as one triangle strip. The
 * texture runs along the path in u and across the band in v.
 */
public class CurvedLineDrawer {

    private final Texture texture;
    private final Array<Vector2> points = new Array<Vector2>();
    /**
     * Created on the first draw and kept while it is large enough.
     */
    private ImmediateModeRenderer20 renderer;
    /**
     * Full width of the band; each side of the path gets half.
     */
    private float thickness = 1f;

    private final Vector2 normal = new Vector2();

    public CurvedLineDrawer(String textureFile) {
        this.texture = new Texture(Gdx.files.internal(textureFile));
        this.texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    /**
     * Copies the points, so the caller may reuse its array.
     */
    public void update(Array<Vector2> path) {
        points.clear();
        for (Vector2 point : path) {
            points.add(new Vector2(point));
        }
    }

    public void setThickness(float thickness) {
        this.thickness = thickness;
    }

    /**
     * Draws in the camera's coordinates. Nothing is drawn for fewer than two points.
     */
    public void draw(Camera camera) {
        int count = points.size;
        if (count < 2) {
            return;
        }
        // Two vertices per point, one on each side of the path.
        if (renderer == null || renderer.getMaxVertices() < count * 2) {
            // Recreated only to grow: 50 points need 100 vertices, and a later draw of 30 points
            // reuses that renderer.
            if (renderer != null) renderer.dispose();
            renderer = new ImmediateModeRenderer20(count * 2, false, false, 1);
        }

        // Alpha blending, so the transparent parts of the texture show what is behind.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        texture.bind(0);

        float halfThickness = thickness / 2f;
        renderer.begin(camera.combined, GL20.GL_TRIANGLE_STRIP);
        for (int i = 0; i < count; i++) {
            // The side direction is perpendicular to the path through the neighbouring points;
            // where they coincide the previous direction is kept.
            Vector2 before = points.get(Math.max(i - 1, 0));
            // At the ends the point itself takes the missing neighbour's place, so the end
            // direction comes from one segment.
            Vector2 after = points.get(Math.min(i + 1, count - 1));
            float dx = after.x - before.x;
            float dy = after.y - before.y;
            if (dx != 0 || dy != 0) {
                // (-dy, dx) turns the direction a quarter to the left: along +x the normal is
                // (0,1), so v = 0 is the upper edge.
                normal.set(-dy, dx).nor();
            } else if (i == 0) {
                // The first point has no earlier direction to keep, so straight up is used.
                normal.set(0, 1);
            }

            Vector2 point = points.get(i);
            // Runs from 0 to 1 by point index, not by distance: 5 points give 0, .25, .5, .75 and
            // 1.
            float u = i / (count - 1f);
            renderer.texCoord(u, 0f);
            renderer.vertex(point.x + normal.x * halfThickness, point.y + normal.y * halfThickness, 0f);
            renderer.texCoord(u, 1f);
            renderer.vertex(point.x - normal.x * halfThickness, point.y - normal.y * halfThickness, 0f);
        }
        renderer.end();
    }

    public void dispose() {
        texture.dispose();
        // The renderer exists only after a first draw.
        if (renderer != null) renderer.dispose();
    }
}
