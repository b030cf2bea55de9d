/*
 * Picks a value by orientation; square screens count as portrait, since landscape needs width
 * strictly greater than height.
 */
package com.jalbevio.commons.util;

import com.badlogic.gdx.Gdx;

public class SizeUtils {

    public static float getSize(float portrait, float landscape) {
        return isLandscape() ? landscape : portrait;
    }

    public static boolean isLandscape() {
        return Gdx.graphics.getWidth() > Gdx.graphics.getHeight();
    }

}
