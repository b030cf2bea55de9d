/*
 * Adapts a ScaledNinePatch to scene2d's drawable interfaces. setPatch copies the patch's total
 * size and padding into the inherited minimum-size and border fields, and both draw overloads pass
 * their arguments straight to the patch. The patch is held by reference, and the copy constructor
 * passes that same reference on, so setScale acts on a patch that other drawables may share.
 */
package com.jalbevio.commons.graphics.drawables;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;

public class ScaledNinePatchDrawable extends BaseDrawable implements TransformDrawable {
    private ScaledNinePatch patch;

    /**
     * Leaves patch null, so draw, getScale and setScale throw NullPointerException until setPatch
     * is called.
     */
    public ScaledNinePatchDrawable() {
    }

    public ScaledNinePatchDrawable (ScaledNinePatch patch) {
        setPatch(patch);
    }

    /** Creates a new drawable that renders the same as the specified drawable. */
    public ScaledNinePatchDrawable (ScaledNinePatchDrawable drawable) {
        super(drawable);
        setPatch(drawable.patch);
    }

    @Override
    public void draw (Batch batch, float x, float y, float width, float height) {
        patch.draw(batch, x, y, width, height);
    }

    @Override
    public void draw (Batch batch, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation) {
        patch.draw(batch, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
    }

    public ScaledNinePatch getPatch() {
        return patch;
    }

    public float getScale () {
        return patch.getScale();
    }

    /**
     * Sizes and paddings are read at the moment of this call; setScale does not call this method
     * again.
     */
    public void setPatch(ScaledNinePatch patch) {
        this.patch = patch;
        setMinWidth(patch.getTotalWidth());
        setMinHeight(patch.getTotalHeight());
        setTopHeight(patch.getPadTop());
        setRightWidth(patch.getPadRight());
        setBottomHeight(patch.getPadBottom());
        setLeftWidth(patch.getPadLeft());
    }

    public void setScale(float scale) {
        this.patch.setScale(scale);
    }

    /**
     * The copy constructor copies the base sizes, then setPatch replaces the shared patch with a
     * tinted one built from it, leaving this drawable unchanged.
     */
    public ScaledNinePatchDrawable tint (Color tint) {
        ScaledNinePatchDrawable drawable = new ScaledNinePatchDrawable(this);
        drawable.setPatch(new ScaledNinePatch(drawable.getPatch(), tint));
        return drawable;
    }
}
