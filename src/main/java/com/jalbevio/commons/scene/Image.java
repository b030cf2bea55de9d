package com.jalbevio.commons.scene;

import com.jalbevio.commons.graphics.AppSkin;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TransformDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

/** 图片 */
public class Image extends BaseWidget {
    /**
     * Used by layout() to fit the drawable's min size into the actor size; setScaling rejects
     * null, but the constructors store whatever is passed.
     */
    protected Scaling scaling;
    protected int align;
    protected float imageX, imageY, imageWidth, imageHeight;
    protected Drawable drawable, fadedDrawable;
    /**
     * fade is -1 while no crossfade runs; otherwise it counts seconds since fadeDrawable started,
     * and act() resets it to -1 once it reaches fadeDuration.
     */
    private float fadeDuration, fade = -1;

    public Image() {
        this((Drawable)null);
    }

    /** 快速创建一个图片<br>
     * <br>
     * Quickly create an image.<br>
     *
     * @see Image#Image(TextureRegion)*/
    public Image(NinePatch region) {
        // Defaults to scaling Scaling.stretch and Align.center, the same as Image(Drawable).
        this(new NinePatchDrawable(region), Scaling.stretch, Align.center);
    }

    /** 快速创建一个图片<br>
     * <br>
     * Quickly create an image.<br>
     *
     * @see Image#Image(NinePatch)*/
    public Image(TextureRegion textureRegion) {
        this(new TextureRegionDrawable(textureRegion), Scaling.stretch, Align.center);
    }

    /** 快速创建一个图片<br>
     * <br>
     * Quickly create an image.<br>
     *
     * @see Image#Image(TextureRegion)*/
    public Image(Texture texture) {
        // Goes through Image(Drawable), so it also gets scaling Scaling.stretch and Align.center.
        this(new TextureRegionDrawable(new TextureRegion(texture)));
    }

    /** Quickly create an image from the skin, The name of picture depends on {@link AppSkin}.
     *
     * @param drawableName name of the drawable, name of picture depends on {@link AppSkin} */
    public Image(String drawableName) {
        this(AppSkin.getInstance().getDrawable(drawableName), Scaling.stretch, Align.center);
    }

    /** Create an image
     *
     * @param drawable A drawable that can render images */
    public Image(Drawable drawable) {
        this(drawable, Scaling.stretch, Align.center);
    }

    public Image(Drawable drawable, Scaling scaling) {
        this(drawable, scaling, Align.center);
    }

    /**
     * setDrawable must run first, because getPrefWidth/getPrefHeight read the drawable to give the
     * initial size; with a null drawable the image starts at 0 x 0.
     */
    public Image(Drawable drawable, Scaling scaling, int align) {
        setDrawable(drawable);
        this.scaling = scaling;
        this.align = align;

        setSize(getPrefWidth(), getPrefHeight());
    }

    private void drawDrawable(Batch batch, Drawable drawable) {
        float x = getX(), y = getY();
        float scaleX = getScaleX();
        float scaleY = getScaleY();
        // Only a TransformDrawable can draw with origin, scale and rotation. Other drawables ignore
        // rotation and get the scale folded into width and height.
        if (drawable instanceof TransformDrawable) {
            float rotation = getRotation();
            // With unit scale and no rotation, control falls through to the plain draw below.
            if (scaleX != 1 || scaleY != 1 || rotation != 0) {
                ((TransformDrawable)drawable).draw(batch, x + imageX, y + imageY, getOriginX() - imageX, getOriginY() - imageY, imageWidth, imageHeight,
                        scaleX, scaleY, rotation);
                return;
            }
        }
        if (drawable != null) drawable.draw(batch, x + imageX, y + imageY, imageWidth * scaleX, imageHeight * scaleY);
    }

    public void act(float delta) {
        super.act(delta);
        // Time advances only while a crossfade runs. When it ends, the new drawable becomes the
        // current one through setDrawable, which relays out the image if its size differs.
        if (fade >= 0) {
            fade += delta;
            if (fade >= fadeDuration) {
                fade = -1;
                setDrawable(fadedDrawable);
                fadedDrawable = null;
            }
        }
    }

    public void draw(Batch batch, float parentAlpha) {
        validate();

        Color color = getColor();
        // The actor tint is multiplied by the parent alpha for the base drawable.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        drawDrawable(batch, drawable);
        if (fadedDrawable != null) {
            // The incoming drawable's alpha ramps from 0 to full as fade/fadeDuration goes from 0
            // to 1. For example, 0.3 s into a 0.6 s fade it draws at half the tint alpha.
            batch.setColor(color.r, color.g, color.b, color.a * parentAlpha * (fade / fadeDuration));
            drawDrawable(batch, fadedDrawable);
        }
    }

    /** Crossfades from the current drawable to a new drawable over a default duration of 0.6 seconds. */
    public void fadeDrawable(Drawable newDrawable) {
        fadeDrawable(newDrawable, 0.6f);
    }

    /** Crossfades from the current drawable to a new drawable over a default duration of 0.6 seconds. */
    public void fadeDrawable(String drawableName) {
        fadeDrawable(drawableName, 0.6f);
    }

    /** Crossfades from the current drawable to a new drawable over the specified duration. */
    public void fadeDrawable(String drawableName, float duration) {
        if (drawableName == null) fadeDrawable((Drawable)null, duration);
        else fadeDrawable(AppSkin.getInstance().getDrawable(drawableName), duration);
    }

    /** Crossfades from the current drawable to a new drawable over the specified duration. The new drawable fades in
     * on top of the current one, which is replaced once the fade is done. */
    public void fadeDrawable(Drawable newDrawable, float duration) {
        // Fading to the drawable already shown is a no-op. A new call during a running fade
        // replaces the pending drawable and restarts the timer.
        if (drawable == newDrawable) return;
        fadedDrawable = newDrawable;
        fadeDuration = duration;
        fade = 0;
    }

    @Override
    public float getAutoHeight(float width) {
        // With no drawable the size is taken as square.
        if (drawable == null) return width;
        // Keeps the drawable's aspect ratio. For example, a 200x100 drawable at width 50 gives
        // height 25. A zero min width gives a division by zero.
        return width / drawable.getMinWidth() * drawable.getMinHeight();
    }

    @Override
    public float getAutoWidth(float height) {
        if (drawable == null) return height;
        return height / drawable.getMinHeight() * drawable.getMinWidth();
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /** 获取内部绘制区域高度<br>
     * <br>
     * Gets the internal drawing region height
     *
     * @see Image#getImageWidth() */
    public float getImageHeight() {
        return imageHeight;
    }

    /** 获取内部绘制区域宽度<br>
     * <br>
     * Gets the internal drawing region width
     *
     * @see Image#getImageHeight() */
    public float getImageWidth() {
        return imageWidth;
    }

    /** 获取内部绘制区域X坐标<br>
     * <br>
     * Gets the internal drawing region X coordinate
     *
     * @see Image#getImageY() */
    public float getImageX() {
        return imageX;
    }

    /** 获取内部绘制区域Y坐标<br>
     * <br>
     * Gets the internal drawing region Y coordinate
     *
     * @see Image#getImageX() */
    public float getImageY() {
        return imageY;
    }

    /**
     * Min size is 0 so a parent may shrink the image freely, while the pref size follows the
     * drawable.
     */
    public float getMinWidth() {
        return 0;
    }

    public float getMinHeight() {
        return 0;
    }

    public float getPrefWidth() {
        if (drawable != null) return drawable.getMinWidth();
        return 0;
    }

    public float getPrefHeight() {
        if (drawable != null) return drawable.getMinHeight();
        return 0;
    }

    public void layout() {
        // With no drawable, the image offsets and size keep their last values.
        if (drawable == null) return;

        float regionWidth = drawable.getMinWidth();
        float regionHeight = drawable.getMinHeight();

        float width = getWidth();
        float height = getHeight();

        // The scaling maps the drawable size into the actor bounds, and the result gives the drawn
        // width and height.
        Vector2 size = scaling.apply(regionWidth, regionHeight, width, height);
        imageWidth = size.x;
        imageHeight = size.y;

        // Bit 8 pins to the left and bit 16 to the right; otherwise the image is centred. Offsets
        // are cut to whole units. For example, width 100 and image 45 centre at (int)27.5 = 27.
        if ((align & Align.left) != 0)
            imageX = 0;
        else if ((align & Align.right) != 0)
            imageX = (int)(width - imageWidth);
        else
            imageX = (int)(width / 2 - imageWidth / 2);

        // Bit 2 pins to the top and bit 4 to the bottom, since y grows upward; otherwise the image
        // is centred.
        if ((align & Align.top) != 0) {
            imageY = (int)(height - imageHeight);
        } else if ((align & Align.bottom) != 0) {
            imageY = 0;
        } else
            imageY = (int)(height / 2 - imageHeight / 2);
    }

    /** 获取对齐方式<br>
     * Gets align
     *
     * @see Align*/
    public int getAlign() {
        return align;
    }

    /** 设置对齐方式<br>
     * Sets align
     *
     * @see Align*/
    public void setAlign(int align) {
        this.align = align;
    }

    /** Sets a new drawable for the image. If the drawable is null, this image is cleared. The actor is NOT resized when the drawable
     * is changed (actor size is not affected by the image size in {@link #getMinWidth()} and {@link #getMinHeight()}, so calling
     * {@link Actor#pack()} may be desired). */
    public void setDrawable(Drawable drawable) {
        if (this.drawable == drawable) return;
        if (drawable != null) {
            // The hierarchy is invalidated only when the pref size would change; same-sized
            // drawables skip relayout of the parents.
            if (getPrefWidth() != drawable.getMinWidth() || getPrefHeight() != drawable.getMinHeight()) {
                invalidateHierarchy();
            }
        } else
            invalidateHierarchy();
        this.drawable = drawable;
    }

    /** Sets a new drawable for the image from the skin. If the drawable is null, this image is cleared. The actor is NOT resized
     * when the drawable is changed (actor size is not affected by the image size in {@link #getMinWidth()} and
     * {@link #getMinHeight()}, so calling {@link Actor#pack()} may be desired).
     *
     * @param drawableName name of the drawable, name of picture depends on {@link AppSkin}. */
    public void setDrawable(String drawableName) {
        if (drawableName == null) setDrawable((Drawable)null);
        else setDrawable(AppSkin.getInstance().getDrawable(drawableName));
    }

    public void setScaling(Scaling scaling) {
        // layout() dereferences scaling, so null is refused here.
        if (scaling == null) throw new IllegalArgumentException("scaling cannot be null.");
        this.scaling = scaling;
    }
}
