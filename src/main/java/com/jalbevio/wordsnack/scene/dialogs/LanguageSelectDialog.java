/*
 * Shows a grid of flag buttons, one per supported language, and switches the app language when one
 * is tapped. setup builds the buttons through populate and then adds a Foreground overlay. A tap
 * fades the overlay in, changes the language while the overlay covers the screen, fades it out
 * again and hides the dialog.
 */
package com.jalbevio.wordsnack.scene.dialogs;

import com.jalbevio.commons.AppConfig;
import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.Table;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.wordsnack.localization.GraphicsLocalizer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.Locale;

public class LanguageSelectDialog extends DefaultDialog {
	private Table container;
	private Array<LanguageButton> buttons;
	private Foreground foreground;

	private void populate() {
		// Works on a new Array, so the reordering below leaves the configured list as it is.
		Array<Language> languages = new Array<Language>(AppConfig.getInstance().getSupportedLanguages());
		Language current = Language.fromLocale(Locale.getDefault());
		// Move the device language to the second slot
		if (current != Language.EN && languages.contains(current, true)) {
			// Example: [EN, DE, FR, ES] with a device language of FR becomes [EN, FR, DE, ES]. If
			// the device language is EN or is not supported, the order does not change.
			languages.removeValue(current, true);
			languages.insert(1, current);
		}
		for (int i = 0; i < languages.size; i++) {
			final Language language = languages.get(i);
			LanguageButton button = new LanguageButton(language);
			buttons.add(button);
			container.add(button);
			// A table row ends after every fifth button (i = 4, 9, ...), which gives five flags
			// per line.
			if (i % 5 == 4) {
				container.row();
			}
		}
	}

	@Override
	public void layout() {
		super.layout();
		container.setSizeX(0.9f, 0.81f);
		container.setPositionX(0.5f, 0.5f, Align.center);
		// Going backwards with toFront leaves button 0 frontmost, so earlier flags draw on top
		// where flags overlap. This also lifts the buttons above the Foreground, which is why a
		// click brings the Foreground to the front again.
		for (int i = buttons.size - 1; i >= 0; i--) {
			buttons.get(i).setSizeX(-1f, 0.14f);
			buttons.get(i).toFront();
		}
	}

	@Override
	protected void setup() {
		super.setup();
		buttons = new Array<LanguageButton>();
		container = new Table();
		container.defaults().expand();
		addActor(container);
		populate();
		// Added after populate, so it starts above the buttons.
		addActor(foreground = new Foreground());
	}

	@Override
	String getTitleDrawable() {
		return null;
	}

	private class LanguageButton extends BaseWidgetGroup {
		private final Image flag;

		public LanguageButton(final Language language) {
			setTouchable(Touchable.enabled);
			// The flag region is named from the first of the language's country codes.
			flag = new Image(String.format("flag-%s", language.getCountryCodes()[0]));
			addActor(flag);
			addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					AudioManager.getInstance().playSound("button");
					// The language changes only once the overlay has fully faded in, and the
					// dialog hides only after the fade-out ends.
					foreground.addAction(Actions.sequence(Actions.fadeIn(0.2f), Actions.run(() -> GraphicsLocalizer.changeLanguage(language)), Actions.fadeOut(0.2f), Actions.run(() -> DialogManager.getInstance().hideDialog(LanguageSelectDialog.this))));
					foreground.toFront();
				}
			});
		}

		@Override
		public float getAutoHeight(float width) {
			return flag.getAutoHeight(width);
		}

		@Override
		public float getAutoWidth(float height) {
			return flag.getAutoWidth(height);
		}

		@Override
		public void layout() {
			super.layout();
			flag.setSizeX(-1f, 1.2f);
			flag.setPositionX(.5f, .5f, Align.center);
		}
	}

	private static class Foreground extends BaseWidgetGroup {
		private final Image loading;

		public Foreground() {
			setBackground("fill");
			setColor(new Color(0x3A170AFF));
			setAlpha(0f);
			// With touchable disabled, the overlay takes no input even when it is visible.
			setTouchable(Touchable.disabled);
			loading = new Image("dialog-loading");
			addActor(loading);
			// The spinner turns once every 0.8 seconds for as long as the overlay exists.
			// setOrigin in layout centres that rotation.
			loading.addAction(Actions.forever(Actions.rotateBy(-360f, .8f)));
		}

		@Override
		public void layout() {
			super.layout();
			// Width is 1.5 times the screen width. Height is raised to 1.5 times the screen height
			// when the first sizing leaves it shorter, and the result is centred.
			setSizeX(Gdx.graphics.getWidth() * 1.5f, -1);
			if (getHeight() < Gdx.graphics.getHeight() * 1.5f) {
				setSizeX(-1, Gdx.graphics.getHeight() * 1.5f);
			}
			setPositionX(0.5f, 0.5f, Align.center);
			loading.setSizeX(0.05f, -1f);
			loading.setPositionX(0.5f, 0.5f, Align.center);
			loading.setOrigin(Align.center);
		}
	}
}
