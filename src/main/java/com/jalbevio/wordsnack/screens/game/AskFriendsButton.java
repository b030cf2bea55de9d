/*
 * A share button with a centred, wrapped caption. Tapping it shares a screenshot through
 * SocialManager, with a localized help message built from the stored level, then plays the button
 * sound. The caption is reloaded when the language changes and whenever the button's visibility
 * changes, and hideText clears it.
 */
package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.scene.Button;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.social.SocialManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

import org.robovm.pods.mobile.SocialNetwork;

public class AskFriendsButton extends Button {

    /**
     * Read when the button is tapped, so a setLevel call affects the next share; it stays 1 until
     * setLevel is called.
     */
    private int level = 1;

    private final Label label;

    public AskFriendsButton() {
        super("share");

        label = new Label(Align.center, new Color(0xf2edd9ff));
        addActor(label);
        label.setWrap(true);
        label.setShadowStyle(new Label.LabelShadowStyle(new Color(0xaa), 0.0f, -0.15f));
        // The label ignores touches, so taps on the text fall through to the button and still fire
        // the change listener.
        label.setTouchable(Touchable.disabled);

        addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The completion callback is empty, so nothing here reacts to whether the share
                // succeeded.
                SocialManager.getInstance().shareScreenshot(SocialNetwork.Other, L.loc("share.help", level), false, f -> {
                });
                AudioManager.getInstance().playSound("button");
            }
        });
    }

    public Label getLabel() {
        return label;
    }

    /**
     * Only the label is hidden. A later setVisible(true) or language change restores the text, but
     * the label itself stays invisible.
     */
    public void hideText() {
        label.setText("");
        label.setVisible(false);
    }

    @Override public void layout() {
        super.layout();
        label.setSizeX(1.0f, 0.45f);
        label.setLineHeight(0.5f);
        // The font size reads the label height, so it must come after setSizeX has resized the
        // label.
        label.setFontLineHeight(label.getHeight() * 0.5f);
        label.setPositionX(0.5f, -0.05f, Align.center);
    }

    @Override
    public void onLanguageChanged(Language language) {
        super.onLanguageChanged(language);
        label.setText(L.locU("game.ask_friends"));
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        label.setText(visible ? L.locU("game.ask_friends") : "");
    }
}
