/*
 * Builds the hint button: a bulb icon that wobbles now and then, plus a badge showing the hint
 * cost with a coin. A click calls GameScreen.useHint on the screen fetched from ScreenManager in
 * the constructor, so that screen must exist before this button is built. The badge text is the
 * cost from RemoteConfig while the badge is visible and empty otherwise, refreshed on layout,
 * language change and visibility change.
 */
package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.ImageButton;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.wordsnack.RemoteConfig;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

public class HintButton extends ImageButton {

    private final PriceSection priceSection = new PriceSection();

    public HintButton() {
        super("hint");
        addActor(priceSection);

        Actor icon = getImage();
        // Every 30 s the icon runs a damped wobble (-10, 8, -6, 4, -2, 0 degrees, 0.65 s in total)
        // around its centre, which layout sets as the origin.
        icon.addAction(Actions.forever(Actions.sequence(
                Actions.delay(30f),
                Actions.rotateTo(-10f, 0.15f, Interpolation.sine),
                Actions.rotateTo(8f, 0.1f, Interpolation.sine),
                Actions.rotateTo(-6f, 0.1f, Interpolation.sine),
                Actions.rotateTo(4f, 0.1f, Interpolation.sine),
                Actions.rotateTo(-2f, 0.1f, Interpolation.sine),
                Actions.rotateTo(0f, 0.1f, Interpolation.sine))));

        // Looked up once and kept for every later click.
        final GameScreen gameController = ScreenManager.getInstance().getScreen(GameScreen.class);

        addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                gameController.useHint();
            }
        });
    }

    public Label getLabel() {
        // Exposed so GameScreen can register the price label with addLabel.
        return priceSection.price;
    }

    @Override
    public void layout() {
        super.layout();
        getImage().setOrigin(Align.center);

        priceSection.setSizeX(0.63f, 0.185f);
        priceSection.setPositionX(0.5f, 0.075f, Align.bottom);
    }

    public void optimizeForMarketing() {
        priceSection.setVisible(false);
        // Removes the forever wobble; nothing here restarts it.
        getImage().clearActions();
    }

    private static class PriceSection extends BaseWidgetGroup {

        private final Image coin;
        private final Label price;

        public PriceSection() {
            setBackground("hint-price-bg");
            addActor(coin = new Image("credits-icon"));
            addActor(price = new Label(Align.center));
        }

        @Override
        public void layout() {
            super.layout();
            coin.setSizeX(-1, 0.9f);
            coin.setPositionX(0.3f, 0.5f, Align.right);
            price.setSizeX(0.5f, 0.6f);
            price.setPositionX(0.6f, 0.5f, Align.center);
            // Text is kept empty while hidden, here and in the two overrides below, so it always
            // matches visibility.
            price.setText(isVisible() ? RemoteConfig.getInstance().getHintCost() : "");
        }

        @Override
        public void onLanguageChanged(Language language) {
            super.onLanguageChanged(language);
            price.setText(isVisible() ? RemoteConfig.getInstance().getHintCost() : "");
        }

        @Override
        public void setVisible(boolean visible) {
            super.setVisible(visible);
            price.setText(visible ? RemoteConfig.getInstance().getHintCost() : "");
        }
    }
}
