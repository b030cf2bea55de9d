/*
 * Shows the end-of-game message in a LargeDialog with a single OK button, which hides the dialog
 * through DialogManager. The message and button are created without text in setup, and
 * onLanguageChanged fills them in, so they follow language switches.
 */
package com.jalbevio.wordsnack.scene.dialogs;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.wordsnack.localization.L;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

public class GameCompletionDialog extends LargeDialog {
	private Label message;
	private TextButton button;

	@Override
	public String getTitle() {
		return L.loc("game.complete.title");
	}

	@Override
	public void layout() {
		super.layout();
		message.setSizeX(.85f, .5f);
		message.setLineHeight(.3f);
		message.setPositionX(.5f, .6f, Align.center);
		button.setSizeX(.33f, -1f);
		button.setPositionX(.5f, .07f, Align.bottom);
	}

	@Override
	public void onLanguageChanged(Language language) {
		super.onLanguageChanged(language);
		message.setText(L.loc("game.complete.message"));
		button.setText(L.loc("dialog.ok"));
	}

	@Override
	protected void setup() {
		super.setup();
		addActor(message = new Label(null, Align.center, new Color(0x175F02FF), "letter"));
		message.setWrap(true);
		addActor(button = new TextButton(null, "green"));
		button.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				DialogManager.getInstance().hideDialog(GameCompletionDialog.this);
			}
		});
	}

	@Override
	String getTitleDrawable() {
		// A null title drawable makes LargeDialog use the decor-front image as the title and apply
		// its null-title layout.
		return null;
	}
}
