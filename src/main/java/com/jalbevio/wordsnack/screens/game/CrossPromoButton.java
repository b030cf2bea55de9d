/*
 * An image that wobbles on a fixed schedule and, when clicked, sends the player to a store page
 * through CrossPromo.goToStore.
 */
package com.jalbevio.wordsnack.screens.game;

import com.jalbevio.commons.scene.Image;
import com.jalbevio.wordsnack.util.CrossPromo;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class CrossPromoButton extends Image {

    public CrossPromoButton() {
        super("crosspromo-wordpark");

        // Each cycle waits 40 s, swings through shrinking angles back to 0 in 0.65 s (0.15 + 5 ×
        // 0.10), then waits 60 s, so the wobble repeats every 100.65 s.
        addAction(Actions.forever(Actions.sequence(
                Actions.delay(40.0f),
                Actions.rotateTo(-10, 0.15f, Interpolation.fastSlow),
                Actions.rotateTo(8,   0.10f, Interpolation.fastSlow),
                Actions.rotateTo(-6,  0.10f, Interpolation.fastSlow),
                Actions.rotateTo(4,   0.10f, Interpolation.fastSlow),
                Actions.rotateTo(-2,  0.10f, Interpolation.fastSlow),
                Actions.rotateTo(0,   0.10f, Interpolation.fastSlow),
                Actions.delay(60.0f)
        )));
        addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                CrossPromo.goToStore("button", 0);
            }
        });
    }
}
