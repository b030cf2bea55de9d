/*
 * Base class for the game's dialogs. It sizes each dialog to the screen while keeping the
 * background's aspect ratio, draws decor sprites above and below the background, and shows a title
 * image. Subclasses supply getTitleDrawable: null selects a generic decor image, and a name
 * selects a title image for the current language. setup has to run before layout, because layout
 * scales the sprites and title that setup creates. Open and close sounds play in willShow and
 * willHide.
 */
package com.jalbevio.wordsnack.scene.dialogs;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.dialogs.Dialog;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Align;

public abstract class DefaultDialog extends Dialog {

    /**
     * Computed once in setup and returned as the dialog size.
     */
    private float width;
    private float height;
    private Sprite decorTop;
    private Sprite decorBottom;
    Image title;

    private void updateTitle() {
        String drawable = getTitleDrawable();
        if (drawable == null) {
            drawable = "dialog-decor-front";
        } else {
            // Builds the base name followed by a hyphen and the current language code.
            drawable = String.format("%s-%s",
                    drawable, Localization.getInstance().getLanguage().getCode());
            // Fall back to the English title when no localized one exists
            if (!AppSkin.getInstance().has(drawable, TextureRegion.class)) {
                drawable = getTitleDrawable() + "-en";
            }
        }

        title.setDrawable(drawable);
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        // The decor is drawn before the background, so the background covers any overlap.
        decorTop.draw(batch, parentAlpha);
        decorBottom.draw(batch, parentAlpha);
        super.drawBackground(batch, parentAlpha, x, y);
    }

    @Override
    public float getDialogHeight() {
        return height;
    }

    @Override
    public float getDialogWidth() {
        return width;
    }

    abstract String getTitleDrawable();

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void layout() {
        super.layout();
        float w = getWidth() * 0.99f;
        // The height follows the region's aspect ratio, so the decor is not stretched.
        float h = w / decorTop.getRegionWidth() * decorTop.getRegionHeight();
        decorTop.setSize(w, h);
        decorTop.setPosition(getWidth() * 0.49f - w / 2f, getHeight() * 0.94f);

        w = getWidth() * 0.8f;
        h = getWidth() * 0.99f / decorBottom.getRegionWidth() * decorBottom.getRegionHeight();
        decorBottom.setSize(w, h);
        // Placed so its top edge sits at 6% of the dialog height and the rest hangs below.
        decorBottom.setPosition(getWidth() * 0.50f - w / 2f, getHeight() * 0.06f - h);

        if (getTitleDrawable() == null) {
            title.setSizeX(0.45f, -1f);
            title.setPositionX(0.55f, 0.885f, Align.bottom);
        } else {
            title.setSizeX(-1f, 0.17f);
            title.setPositionX(0.5f, 1f, Align.center);
        }

        // Anchored at the top-right corner and raised by 45% of the button's height. toFront keeps
        // it above actors that subclasses add later.
        close.setPosition(getWidth(), getHeight() + close.getHeight() * 0.45f, Align.topRight);
        close.toFront();
    }

    @Override
    public void onLanguageChanged(Language language) {
        super.onLanguageChanged(language);
        // Reloads the title image for the new language.
        updateTitle();
    }

    @Override
    protected void setup() {
        width = Gdx.graphics.getWidth() * 0.95f;
        // Example: on a 1000x1600 screen with an 800x1000 background, width is 950 and height
        // 1187.5. That exceeds 1120, so height becomes 1120 and width becomes 896.
        height = width / getBackground().getMinWidth() * getBackground().getMinHeight();
        if (height > Gdx.graphics.getHeight() * 0.70f) {
            height = Gdx.graphics.getHeight() * 0.7f;
            width = height / getBackground().getMinHeight() * getBackground().getMinWidth();
        }

        decorTop = new Sprite(AppSkin.getInstance().getRegion("dialog-decor-top"));
        decorBottom = new Sprite(AppSkin.getInstance().getRegion("dialog-decor-bottom"));
        addActor(title = new Image());
        updateTitle();
    }

    @Override
    protected void willHide() {
        super.willHide();
        AudioManager.getInstance().playSound("dialog_close");
    }

    @Override
    protected void willShow() {
        super.willShow();
        AudioManager.getInstance().playSound("dialog_open");
    }


}
