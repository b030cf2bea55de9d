/*
 * Two-state switch widget: an off background, an "on" image whose alpha shows the state, and a
 * knob pushed to the left or right edge. Releasing a touch toggles it with animation. setOn stores
 * the state, updates the look at once or through actions, and then notifies every listener. layout
 * re-applies the resting look for the stored state.
 */
package com.jalbevio.wordsnack.scene;

import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import org.robovm.pods.Callback1;

public class Switch extends BaseWidgetGroup {

    private final Image on;
    private final Image knob;

    /**
     * Starts on, so the first layout shows the on look until setOn is called.
     */
    private boolean isOn = true;

    private final Array<Callback1<Boolean>> changeListeners = new Array<>();

    public Switch() {
        setTouchable(Touchable.enabled);

        setBackground("switch-bg-off");

        on = new Image("switch-bg-on");
        addActor(on);

        knob = new Image("switch-knob");
        addActor(knob);

        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Claiming touchDown is what makes scene2d deliver the matching touchUp.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Toggles on every release of a claimed touch, including one that ends outside the
                // switch.
                toggle();
            }
        });
    }

    private void setOffAppearance() {
        on.setAlpha(0f);
        // The knob is inset from the edge by 7% of its own width, e.g. 3.5 px for a 50 px knob.
        knob.setPositionX(knob.getWidth() * 0.07f, 0.53f, Align.left);
    }

    private void setOnAppearance() {
        on.setAlpha(1f);
        knob.setPositionX(getWidth() - knob.getWidth() * 0.07f, 0.53f, Align.right);
    }

    public void addChangeListener(Callback1<Boolean> l) {
        changeListeners.add(l);
    }

    public boolean isOn() {
        return isOn;
    }

    @Override
    public void layout() {
        super.layout();

        on.setSizeX(1f, 1f);
        // The knob is 90% of the switch's height.
        knob.setSizeX(-1, getHeight() * 0.9f);

        if (isOn) {
            setOnAppearance();
        } else {
            setOffAppearance();
        }
    }

    public void setOn(boolean on) {
        setOn(on, true);
    }

    public void setOn(boolean on, boolean animation) {
        isOn = on;
        if (!animation) {
            if (on) {
                setOnAppearance();
            } else {
                setOffAppearance();
            }
        } else {
            if (on) {
                this.on.addAction(Actions.fadeIn(0.1f));
                // The animated targets match setOnAppearance and setOffAppearance, so a later
                // layout leaves the knob where the animation ends.
                this.knob.addAction(Actions.moveToAligned(
                        getWidth() - (this.knob.getWidth() * 0.07f),
                        getHeight() * 0.53f,
                        Align.right, 0.3f, Interpolation.circle));
            } else {
                this.on.addAction(Actions.fadeOut(0.1f));
                this.knob.addAction(Actions.moveToAligned(
                        (knob.getWidth() * 0.07f),
                        getHeight() * 0.53f,
                        Align.left, 0.3f, Interpolation.circle));
            }
        }

        // Listeners fire on every setOn, even when the state is unchanged, and before any
        // animation has finished.
        for (Callback1<Boolean> l : changeListeners) {
            l.invoke(isOn);
        }
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animation) {
        setOn(!isOn, animation);
    }
}
