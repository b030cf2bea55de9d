/*
 * Runs the daily bonus wheel. The wheel spins to a randomly chosen reward, coins burst out when it
 * stops, and a second tap hands the reward to the status bar animation and closes the dialog.
 * buttonTap handles taps from both the button and the wheel; the spinned flag and Wheel.spinning
 * decide whether a tap starts a spin, is ignored, or collects. Wheel.spin picks the reward,
 * records it with RewardBonus and starts a rotate action. Wheel.act follows that action to tick
 * the needle, and finishSpinning starts the coin burst and turns the button into a collect button.
 * Coins come from a pool and fly under a simple gravity step until they fall below the screen.
 */
package com.jalbevio.wordsnack.scene.dialogs;

import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.screens.Navigation;
import com.jalbevio.commons.util.SizeUtils;
import com.jalbevio.wordsnack.ads.AdManager;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.scene.StatusBar;
import com.jalbevio.wordsnack.status.RewardBonus;
import com.jalbevio.wordsnack.status.RewardStatus;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RotateByAction;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;

public class DailyBonusDialog extends DefaultDialog {

    private static final int EXPLOSION_ANIMATION_COIN_COUNT = 50;

    private Wheel wheel;
    /**
     * True once a spin has started in the current showing; willShow clears it.
     */
    private boolean spinned;
    /**
     * The reward picked by the current spin. It is passed to the status bar animation on collect,
     * then zeroed.
     */
    private int reward;
    private Image background;
    private TextButton button;

    private void buttonTap() {
        // Taps are ignored while the wheel turns. The wheel's own click listener also calls this,
        // and the wheel stays touchable while the button is disabled, so this check is what blocks
        // those taps.
        if (!wheel.spinning) {
            if (!spinned) {
                spinned = true;
                wheel.spin();
                button.setTouchable(Touchable.disabled);
            } else {
                // The wheel center is converted to stage coordinates so the credits animation
                // starts where the wheel appears on screen.
                Vector2 center = wheel.localToStageCoordinates(new Vector2(wheel.getWidth() * .5f, wheel.getHeight() * .5f));
                ((StatusBar) Navigation.getInstance().getNavigationBar()).showEarnCreditsAnimation(reward, center);
                reward = 0;
                DialogManager.getInstance().hideDialog(this);
                // The interstitial is requested after the dialog is hidden.
                AdManager.getInstance().showInterstitial();
            }
        }
    }

    /**
     * Coins are created lazily and added to the dialog when created. Freed coins are
     * removed from the stage, so each explosion adds its coins again.
     */
    private final Pool<Coin> coinPool = new Pool<Coin>() {
        @Override
        protected Coin newObject() {
            Coin coin = new Coin(coinPool);
            addActor(coin);
            return coin;
        }
    };

    /**
     * Every coin starts at the dialog center, sized to 13% of the dialog height, with its own
     * random launch velocity.
     */
    private void startCoinExplosionEffect() {
        for (int index = 0; index < EXPLOSION_ANIMATION_COIN_COUNT; index++) {
            Coin coin = coinPool.obtain();
            // Needed for reused coins, which removed themselves from the dialog when they fell off
            // the screen.
            addActor(coin);
            coin.setSizeX(-1f, 0.13f);
            coin.setOrigin(Align.center);
            coin.setPositionX(0.5f, 0.5f, Align.center);
            coin.animateExplosion();
        }
    }

    @Override
    public void layout() {
        super.layout();
        wheel.setSizeX(-1f, 0.67f);
        wheel.setPositionX(0.5f, 0.57f, Align.center);
        wheel.setOrigin(Align.center);

        float padding = getHeight() * 0.03f;
        // Sized after the wheel, because the background is the wheel size plus a padding of 3% of
        // the dialog height in each dimension.
        background.setSizeX(wheel.getWidth() + padding, wheel.getHeight() + padding);
        background.setPositionX(0.5f, 0.57f, Align.center);

        button.setSizeX(-1f, 0.16f);
        button.setPositionX(0.5f, 0.15f, Align.center);

        // The stage's bottom edge in this dialog's local coordinates, which coins compare against
        // to know they have left the screen. The field is static, so every coin uses the value
        // from the latest layout.
        Coin.bottomY = stageToLocalCoordinates(new Vector2()).y;

    }

    @Override
    protected void setup() {
        super.setup();
        addActor(background = new Image("dialog-row"));
        addActor(wheel = new Wheel());
        addActor(button = new TextButton(null, "green"));
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                buttonTap();
            }
        });
    }

    @Override
    protected void willShow() {
        super.willShow();
        spinned = false;
        // Each showing starts from a whole-sector position instead of where the last spin stopped.
        wheel.setRandomStartPosition();
        // The win highlight of an earlier spin is off again until this spin ends.
        wheel.winOverlay.setAlpha(0);
        button.setText(L.locU("bonus.spin"));
        AudioManager.getInstance().playSound("bonus_start");
    }

    @Override
    protected boolean canHideByKey() {
        return false;
    }

    @Override
    String getTitleDrawable() {
        return "daily-bonus-title";
    }


    /**
     * Velocities are in screen sizes per second: each frame, vx is scaled by the screen width and
     * vy by the screen height.
     */
    private static class Coin extends Image {
        private static float bottomY;
        private final Pool<Coin> pool;
        /**
         * Decrease of vy per second, in screen heights per second.
         */
        private static final float GRAVITY = 3f;
        private boolean affectedByGravity;
        private float vx, vy;

        public Coin(Pool<Coin> pool) {
            super("credits-icon");
            this.pool = pool;
        }

        private void applyForce(float fx, float fy) {
            // In landscape, sideways speed is halved and upward speed raised by 5%. For example, a
            // force of (0.6, 1.0) becomes (0.3, 1.05).
            if (SizeUtils.isLandscape()) {
                fx *= 0.5f;
                fy *= 1.05f;
            }
            affectedByGravity = true;
            vx = fx;
            vy = fy;
            // Brought to the front so the flying coin draws above the wheel and the button.
            toFront();
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            if (affectedByGravity) {
                // Gravity applies only while vy is above -3, which caps the fall speed near three
                // screen heights per second.
                if (vy > -3f) {
                    vy -= delta * GRAVITY;
                }
                // The direction of spin follows the sign of vx, so coins thrown left and right
                // turn opposite ways.
                rotateBy(Gdx.graphics.getWidth() * vx * delta * 1f);
                moveBy(Gdx.graphics.getWidth() * vx * delta, Gdx.graphics.getHeight() * vy * delta);
                // Return the coin to the pool once it has fallen below the screen
                if (getY() < bottomY - getHeight()) {
                    affectedByGravity = false;
                    remove();
                    // The coin is removed before being freed, so whoever obtains it next must add
                    // it again, as startCoinExplosionEffect does.
                    pool.free(this);
                }
            }
        }

        public void animateExplosion() {
            // vx is random in [-0.75, 0.75] and vy in [0.70, 1.50], so every coin rises at first
            // before gravity pulls it down.
            applyForce(MathUtils.random(-0.75f, 0.75f), MathUtils.random(0.80f) + 0.70f);
        }
    }

    /**
     * An inner class, so it can reach buttonTap, reward, button and the coin effect of the
     * enclosing dialog.
     */
    private class Wheel extends BaseWidgetGroup {

        /**
         * The angle of one of 16 sectors. The start position and the needle ticks use it, while
         * spin divides 360 by the actual number of bonus values.
         */
        private final float SECTOR_DEGREES = 22.5f;
        private WheelSection[] sections;
        private BaseWidgetGroup numbersWheel;
        private Image needle;
        private Image center;
        private boolean spinning;
        /**
         * The rotation offset, in negative degrees, at which the needle next ticks. It starts half
         * a sector in and moves one sector further with each tick.
         */
        private float nextSector;
        /**
         * The wheel's rotation before the next spin. The modulo in finishSpinning keeps it within
         * (-360, 360).
         */
        private float startRotation;
        private RotateByAction rotateAction;
        private Image winOverlay;

        public Wheel() {
            setBackground("bonus-wheel-bg");
            setTransform(true);
            setupNumbersWheel();
            setupWinOverlay();
            setupCenter();
            setupNeedle();

            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    buttonTap();
                }
            });
        }

        private void finishSpinning() {
            AudioManager.getInstance().playSound("bonus_end");
            startCoinExplosionEffect();
            spinning = false;
            // Java's remainder keeps the sign, so a final rotation of -1035 becomes -315; spin
            // then subtracts it out.
            startRotation = numbersWheel.getRotation() % 360;

            winOverlay.addAction(Actions.fadeIn(0.5f, Interpolation.sineOut));
            button.setText(L.locU("bonus.collect"));
            button.setTouchable(Touchable.enabled);
        }

        private void setupCenter() {
            addActor(center = new Image("bonus-center"));
        }

        private void setupNeedle() {
            addActor(needle = new Image("bonus-needle"));
        }

        private void setupNumbersWheel() {
            numbersWheel = new BaseWidgetGroup();
            numbersWheel.setTransform(true);
            numbersWheel.setBackground("bonus-wheel");
            addActor(numbersWheel);

            int[] values = RewardStatus.getInstance().getBonus().getBonusValues();
            sections = new WheelSection[values.length];

            for (int index = 0, count = values.length; index < count; index++) {
                WheelSection section = new WheelSection();
                section.setup(values[index], index);
                // Sections are spaced evenly clockwise from 90 degrees; with 16 values, index 1
                // sits at 67.5 degrees.
                section.setRotation(-360f / count * index + 90f);
                numbersWheel.addActor(section);
                sections[index] = section;
            }
        }

        private void setupWinOverlay() {
            addActor(winOverlay = new Image("bonus-wheel-win-overlay"));
            winOverlay.setAlpha(0);
        }

        @Override
        public void act(float delta) {
            super.act(delta);
            if (spinning) {
                // Applies the rotate action's own interpolation to its elapsed fraction, so
                // rotation equals how far the wheel has turned since the spin began: from 0 down
                // to the negative amount.
                float progress = rotateAction.getTime() / rotateAction.getDuration();
                Interpolation interpolation = rotateAction.getInterpolation();
                if (interpolation != null) {
                    progress = interpolation.apply(progress);
                }
                float rotation = progress * rotateAction.getAmount();

                // Tick the needle each time the wheel passes another sector
                if (rotation <= nextSector) {
                    nextSector -= SECTOR_DEGREES;
                    AudioManager.getInstance().playSound("bonus_wheel_needle");
                    // Clearing stops a new tick from stacking on an unfinished needle swing.
                    needle.clearActions();
                    needle.addAction(Actions.sequence(
                            Actions.rotateTo(30, 0.03f),
                            Actions.rotateTo(0, 0.08f, Interpolation.sine)));
                }
            }
        }

        @Override
        public void layout() {
            super.layout();

            numbersWheel.setSizeX(-1, 0.83f);
            numbersWheel.setPositionX(0.5f, 0.5f, Align.center);
            numbersWheel.setOrigin(Align.center);

            winOverlay.setSizeRelative(1f, 1f, numbersWheel);
            winOverlay.setPositionX(0.5f, 0.5f, Align.center);

            needle.setSizeX(-1, 0.1f);
            needle.setPositionX(0.5f, 0.93f, Align.center);
            // The pivot is at 80% of the needle's height, so the needle swings about a point near
            // its top.
            needle.setOrigin(needle.getWidth() / 2f, needle.getHeight() * 0.8f);

            center.setSizeX(-1, 0.25f);
            center.setPositionX(0.5f, 0.5f, Align.center);

            for (WheelSection s : sections) {
                s.setSizeX(0.49f, 0.15f);
                // Each section's left edge sits at the wheel center and pivots there, so its
                // rotation turns it into a spoke from the center.
                s.setPositionX(0.5f, 0.5f, Align.left);
                s.setOrigin(Align.left);
            }
        }

        public void setRandomStartPosition() {
            // One of 16 positions from 0 to 337.5 degrees, drawn from the inclusive range 0..15.
            startRotation = MathUtils.random(0, 15) * SECTOR_DEGREES;
            numbersWheel.setRotation(startRotation);
        }

        public void spin() {
            RewardBonus bonus = RewardStatus.getInstance().getBonus();
            int[] values = bonus.getBonusValues();
            int pos = bonus.getRandomBonusPosition();
            reward = values[pos];
            // The reward is collected when the spin starts, before the animation reveals it.
            bonus.collectBonus(reward);

            // The final rotation is startRotation plus this amount, which is -1080 plus pos
            // sectors. The wheel therefore makes three extra turns and stops at an angle that
            // depends only on pos. For example, with 16 values, pos 2 and startRotation 90, the
            // amount is -1125 and the wheel ends at -1035, which is 45 degrees.
            rotateAction = Actions.rotateBy(-540f * 2f - startRotation + (360f / values.length) * pos, 5f, Interpolation.pow2Out);
            numbersWheel.addAction(Actions.sequence(
                    rotateAction,
                    Actions.run(() -> finishSpinning()
                    )));
            // The first needle tick fires once the wheel has turned half a sector.
            nextSector = -SECTOR_DEGREES / 2f;

            spinning = true;
        }
    }

    private static class WheelSection extends BaseWidgetGroup {

        private final Label label;

        public WheelSection() {
            setTransform(true);
            label = new Label(Align.right, "letter");
            addActor(label);
        }

        @Override
        public void layout() {
            super.layout();
            label.setSizeX(0.7f, 0.5f);
            label.setPositionX(0.93f, 0.5f, Align.right);
        }

        public void setup(int value, int index) {
            label.setText(value);
            // Index 9 gets black text; every other index gets white.
            label.setColor(index == 9 ? Color.BLACK : Color.WHITE);
            // Added to the section rotation from setupNumbersWheel, which is 90 minus 22.5 per
            // index with 16 values, every label ends up turned 180 degrees relative to the wheel.
            label.setRotation(index * 22.5f + 90f);
        }

    }

    @Override
    protected boolean isCloseEnabled() {
        // With key hiding also off, the dialog closes only through the collect tap.
        return false;
    }
}
