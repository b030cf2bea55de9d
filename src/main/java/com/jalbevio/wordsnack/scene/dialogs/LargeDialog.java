/*
 * Base for the large dialog style. It fits the dialog to the screen, draws decor sprites above and
 * below the panel, places a title image and the close button, and plays open and close sounds.
 * Subclasses choose the title through getTitleDrawable: null means the decor-front image, and any
 * other value names a per-language region. setup computes the size and creates the sprites and the
 * title that layout later positions.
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

public abstract class LargeDialog extends Dialog {
	private float width;
	private float height;

	private Sprite decorTop;
	private Sprite decorBottom;

	private Image title;

	public LargeDialog() {
		super("large");
	}

	private void updateTitle() {
		String titleDrawable = getTitleDrawable();
		String drawableName;
		if (titleDrawable == null) {
			drawableName = "dialog-decor-front";
		} else {
			// Example: free-coins-title becomes free-coins-title- followed by the current language
			// code, or free-coins-title-en when the skin lacks that region.
			String text = String.format("%s-%s", titleDrawable, Localization.getInstance().getLanguage().getCode());
			// Fall back to the English title when no localized one exists
			if (!AppSkin.getInstance().has(text, TextureRegion.class)) {
				text = titleDrawable + "-en";
			}
			drawableName = text;
		}
		title.setDrawable(drawableName);
	}

	@Override
	protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
		// The decor sprites are drawn before the panel background, so the panel covers them where
		// they overlap.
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

	@Override
	public void layout() {
		super.layout();
		float w = getWidth() * .99f;
		// The top decor keeps its region's aspect at 99% of the dialog width. Its bottom sits at
		// 96.5% of the height, and it is centred slightly left at 0.49.
		float h = getWidth() * .99f / decorTop.getRegionWidth() * decorTop.getRegionHeight();
		decorTop.setSize(w, h);
		decorTop.setPosition(getWidth() * .49f - w / 2f, getHeight() * .965f);
		w = getWidth() * .8f;
		// The bottom decor's height comes from the 99% width while its width is 80%. Its top sits
		// at 5% of the dialog height, so the decor hangs below the dialog.
		h = getWidth() * .99f / decorBottom.getRegionWidth() * decorBottom.getRegionHeight();
		decorBottom.setSize(w, h);
		decorBottom.setPosition(getWidth() * .5f - w / 2f, getHeight() * .05f - h);

		if (getTitleDrawable() == null) {
			title.setSizeX(.45f, -1f);
			title.setPositionX(0.55f, .933f, Align.bottom);
		} else {
			title.setSizeX(-1f, .11f);
			title.setPositionX(0.5f, 1f, Align.center);
		}

		// The close button sits at the top-right corner, raised by 45% of its own height. toFront
		// keeps it above the title and above anything subclasses add.
		close.setPosition(getWidth(), getHeight() + close.getHeight() * 0.45f, Align.topRight);
		close.toFront();
	}

	@Override
	public void onLanguageChanged(Language language) {
		super.onLanguageChanged(language);
		updateTitle();
	}

	@Override
	protected void setup() {
		// Fit the background to the screen width, capped at 75% of the screen height
		width = Gdx.graphics.getWidth() * 0.95f;
		// Example: a 1080x1920 screen and an 800x1600 background give a width of 1026 and a height
		// of 2052. That is above the 1440 cap, so the height becomes 1440 and the width 720.
		height = width / getBackground().getMinWidth() * getBackground().getMinHeight();
		if (height > Gdx.graphics.getHeight() * .75f) {
			height = Gdx.graphics.getHeight() * .75f;
			width = height / getBackground().getMinHeight() * getBackground().getMinWidth();
		}
		decorTop = new Sprite(AppSkin.getInstance().getRegion("dialog-decor-top"));
		decorBottom = new Sprite(AppSkin.getInstance().getRegion("dialog-decor-bottom"));
		addActor(title = new Image());
		updateTitle();
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		// The dialog is recentred on every size change, slightly below the middle at 47% of the
		// height.
		setPositionX(0.5f, .47f, Align.center);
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

	@Override
	public String getTitle() {
		return null;
	}

	abstract String getTitleDrawable();
}
