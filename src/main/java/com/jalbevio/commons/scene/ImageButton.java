package com.jalbevio.commons.scene;

import com.jalbevio.commons.graphics.AppSkin;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

/** 图片按钮 */
public class ImageButton extends Button {
    /**
     * The field is final and initialised before the constructor body, but overridden methods
     * called from the superclass constructor can still see it as null.
     */
    protected final Image image = new Image();

    public ImageButton() {
        this(AppSkin.getInstance().get(ImageButtonStyle.class));
    }

    /** 使用指定的样式创建一个按钮<br>
     * Create a button with the specified style.
     *
     * @param style style name */
    public ImageButton(String style) {
        this(AppSkin.getInstance().get(style, ImageButtonStyle.class));
    }

    /** 使用指定的图片样式创建一个按钮<br>
     * Create a button with the specified image and style.
     *
     * @param imageUp picture style name */
    public ImageButton(String imageUp, String style) {
        super(AppSkin.getInstance().get(style, ImageButtonStyle.class));
        // Both custom-child constructors switch the image to Scaling.fit scaling instead of the Image
        // default.
        image.setScaling(Scaling.fit);
        image.setDrawable(imageUp);
        setChild(image);
        // this.style is the style the superclass constructor stored. Calling setStyle again now
        // that image exists lets updateImage run, which it skipped during super().
        setStyle(this.style);
        setSize(getPrefWidth(), getPrefHeight());
    }

    public ImageButton(Button.ButtonStyle style) {
        super(style);
        image.setScaling(Scaling.fit);
        setChild(image);
        setStyle(style);
        // The size is set after the child and style are in place, so the pref size includes the
        // image.
        setSize(getPrefWidth(), getPrefHeight());
    }

    /** 使用指定的图片创建一个按钮<br>
     * Create a button with the specified image.
     *
     * @param imageUp picture drawable */
    public ImageButton(Drawable imageUp) {
        // No button backgrounds are given; only the image drawables are set.
        this(new ImageButtonStyle(null, null, null, imageUp, null, null));
    }

    /** 使用指定的图片创建一个按钮<br>
     * Create a button with the specified image.
     *
     * @param imageUp picture drawable
     * @param imageDown picture drawable when down */
    public ImageButton(Drawable imageUp, Drawable imageDown) {
        this(new ImageButtonStyle(null, null, null, imageUp, imageDown, null));
    }

    /** 使用指定的图片创建一个按钮<br>
     * Create a button with the specified image.
     *
     * @param imageUp picture drawable
     * @param imageDown picture drawable when down
     * @param imageChecked picture drawable when checked */
    public ImageButton(Drawable imageUp, Drawable imageDown, Drawable imageChecked) {
        this(new ImageButtonStyle(null, null, null, imageUp, imageDown, imageChecked));
    }

    public void draw(Batch batch, float parentAlpha) {
        // The image is refreshed every frame, so changes to pressed, over, checked and disabled
        // state show without listeners.
        updateImage();
        super.draw(batch, parentAlpha);
    }

    /** Returns the button's image.
     *
     * @return the internal image. */
    public Image getImage() {
        return image;
    }

    public void setDrawable(Drawable drawable) {
        image.setDrawable(drawable);
    }

    public void setSize(float width, float height) {
        super.setSize(width, height);
        // The null check is needed because the superclass constructor may call setSize before
        // image is assigned.
        if (image != null && style instanceof ImageButtonStyle) {
            ImageButtonStyle s = (ImageButtonStyle)style;
            // The image size comes from the style's imageWidth/imageHeight, not from the button
            // size passed here.
            image.setSizeX(s.imageWidth, s.imageHeight);
        }
    }

    public void setDrawable(String drawableName) {
        image.setDrawable(drawableName);
    }

    @Override
    public void setStyle(Button.ButtonStyle style) {
        super.setStyle(style);
        if (image != null) updateImage();
    }

    protected void updateImage() {
        // 根据按钮状态更新图片 Update the image for the current button state
        if (style instanceof ImageButtonStyle) {
            ImageButtonStyle style = (ImageButtonStyle)this.style;

            // Pick the drawable for the current state
            boolean isDisabled = this.isDisabled();
            Drawable imageDrawable;
            // The disabled drawable wins only when one is set. Otherwise the order is pressed,
            // checked (checked-over when hovered), over, then up.
            if (!isDisabled || style.imageDisabled == null) {
                if (this.isPressed() && style.imageDown != null)
                    imageDrawable = style.imageDown;
                else if (this.isChecked && style.imageChecked != null)
                    imageDrawable = (style.imageCheckedOver != null && this.isOver()) ? style.imageCheckedOver : style.imageChecked;
                else if (this.isOver() && style.imageOver != null)
                    imageDrawable = style.imageOver;
                else if (style.imageUp != null)
                    imageDrawable = style.imageUp;
                else
                    imageDrawable = null;
            } else {
                imageDrawable = style.imageDisabled;
            }
            // A null pick leaves the previous drawable in place rather than clearing the image.
            if (imageDrawable != null) image.setDrawable(imageDrawable);

            // Pick the tint color for the current state
            Color imageColor;
            // Colours follow the same priority as drawables, and a null pick keeps the last colour
            // that was applied.
            if (!isDisabled || style.colorDisabled == null) {
                if (this.isPressed() && style.colorDown != null)
                    imageColor = style.colorDown;
                else if (this.isChecked && style.colorChecked != null)
                    imageColor = (style.colorCheckedOver != null && this.isOver()) ? style.colorCheckedOver : style.colorChecked;
                else if (this.isOver() && style.colorOver != null)
                    imageColor = style.colorOver;
                else
                    imageColor = style.colorUp != null ? style.colorUp : null;
            } else {
                imageColor = style.colorDisabled;
            }
            if (imageColor != null) image.setColor(imageColor);
        }
    }

    /** 图片按钮样式 */
    static public class ImageButtonStyle extends Button.ButtonStyle {
        /** The image drawable to draw on top of the button. May be null. */
        public Drawable imageUp, imageDown, imageOver, imageChecked, imageCheckedOver, imageDisabled;
        /** An optional color to tint the internal image for each state. May be null. */
        public Color colorUp, colorDown, colorOver, colorChecked, colorCheckedOver, colorDisabled;
        /** 图片宽度，默认为-1<br>
         * Picture width, default is -1
         *
         * @see #imageHeight*/
        public float imageWidth = -1f;
        /** 图片高度，默认为0.7<br>
         * Picture height, default is 0.7
         *
         * @see #imageWidth*/
        public float imageHeight = 0.7f;

        public ImageButtonStyle() {
        }

        /** @param imageUp         An optional image to draw on top of the button
         * @param imageDown       An optional image to draw on top of the button when it is down
         * @param imageChecked    An optional image to draw on top of the button when it is checked */
        public ImageButtonStyle(Drawable up, Drawable down, Drawable checked, Drawable imageUp, Drawable imageDown, Drawable imageChecked) {
            super(up, down, checked);
            this.imageUp = imageUp;
            this.imageDown = imageDown;
            this.imageChecked = imageChecked;
        }

        /**
         * Only the base button fields are copied; the image fields keep their defaults.
         */
        public ImageButtonStyle(ButtonStyle style) {
            super(style);
        }

        /**
         * All image and colour references are copied as shared objects, not duplicated.
         */
        public ImageButtonStyle(ImageButtonStyle style) {
            super(style);
            this.imageUp = style.imageUp;
            this.imageDown = style.imageDown;
            this.imageOver = style.imageOver;
            this.imageChecked = style.imageChecked;
            this.imageCheckedOver = style.imageCheckedOver;
            this.imageDisabled = style.imageDisabled;
            this.colorUp = style.colorUp;
            this.colorDown = style.colorDown;
            this.colorOver = style.colorOver;
            this.colorChecked = style.colorChecked;
            this.colorCheckedOver = style.colorCheckedOver;
            this.colorDisabled = style.colorDisabled;
            this.imageWidth = style.imageWidth;
            this.imageHeight = style.imageHeight;
        }
    }
}
