package com.jalbevio.commons.util;

import com.badlogic.gdx.i;

public class SizeUtils {

    public static float getSize(float portrait, float landscape) {
        return isLandscape() ? landscape : portrait;
    }

    /**
     * A square screen counts as portrait.
     */
    public static boolean isLandscape() {
        return i.graphics.getWidth() > i.graphics.getHeight();
    }

}
