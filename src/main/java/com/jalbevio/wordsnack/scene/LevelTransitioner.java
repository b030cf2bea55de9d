/*
 * Covers the screen with a black transition effect, loads the next level into GameScreen while it
 * is covered, then uncovers it. Each transitionToLevel overload stores a target and calls
 * transition(), which brings this group to the front and picks an effect. Custom Level data always
 * uses the shrinking circle. A numbered level picks at random between the circle and two diagonal
 * stripe sweeps. At the covered moment each effect loads the custom level, or else the numbered
 * level (0 meaning the saved progress level), possibly followed by an interstitial ad.
 */
package com.jalbevio.wordsnack.scene;

import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.scene.BaseWidget;
import com.jalbevio.commons.scene.BaseWidgetGroup;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.actions.Actions;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.wordsnack.ads.AdManager;
import com.jalbevio.wordsnack.level.Level;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

public class LevelTransitioner extends BaseWidgetGroup {
    /**
     * Stripe images come from libGDX's shared Image pool and go back to it through
     * Actions.freePool once removed.
     */
    private final Pool<Image> imagePool = Pools.get(Image.class);
    private final StripeEffect stripeEffect;
    private final Drawable stripeDrawable;
    private final CircleEffect circleEffect;

    /**
     * Static lazy caches shared by all instances, filled from AppSkin on first use.
     */
    private static Drawable CIRCLE_DRAWABLE;
    private static Drawable FILL_DRAWABLE;

    /**
     * nextLevelData wins over nextLevel. The circle effect clears it after loading, which lets a
     * later numbered transition take the other branch.
     */
    private Level nextLevelData;
    /**
     * 0 means use the player's saved progress level; the effects overwrite 0 with that level.
     */
    private int nextLevel;

    public LevelTransitioner() {
        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        setTouchable(Touchable.disabled);

        stripeDrawable = AppSkin.getInstance().getDrawable("transition-stripe");

        stripeEffect = new StripeEffect();
        addActor(stripeEffect);

        circleEffect = new CircleEffect();
        addActor(circleEffect);
    }

    private static Drawable getCircleDrawable() {
        if (CIRCLE_DRAWABLE == null) {
            CIRCLE_DRAWABLE = AppSkin.getInstance().getDrawable("transition-circle");
        }

        return CIRCLE_DRAWABLE;
    }

    private static Drawable getFillDrawable() {
        if (FILL_DRAWABLE == null) {
            FILL_DRAWABLE = AppSkin.getInstance().getDrawable("fill");
        }

        return FILL_DRAWABLE;
    }

    private void transition() {
        toFront();
        layout();

        // MathUtils.random(0, 2) includes both ends, so numbered levels get each of the three
        // effects with equal chance.
        int type = nextLevelData != null ? 0 : MathUtils.random(0, 2);

        switch (type) {
            case 1:
                stripeEffect.setRotation(45);
                stripeEffect.startEffect(10);
                break;

            case 2:
                stripeEffect.setRotation(-45);
                stripeEffect.startEffect(10);
                break;

            case 0:
            default:
                circleEffect.startEffect();
                break;
        }
    }

    @Override
    public void layout() {
        super.layout();
        // The origin is centred so the ±45° rotation set in transition() pivots around the middle
        // of the screen.
        stripeEffect.setSizeX(getWidth() * 3, getHeight());
        stripeEffect.setPositionX(0.5f, 0.5f, Align.center);
        stripeEffect.setOrigin(Align.center);
    }

    public void transitionToLevel(int level) {
        nextLevel = level;
        transition();
    }

    public void transitionToLevel(Level levelData) {
        nextLevelData = levelData;
        transition();
    }

    private class CircleEffect extends BaseWidget {
        public CircleEffect() {
            setVisible(false);
            setColor(Color.BLACK);
        }

        /**
         * Draws the circle drawable in its bounds, then four fill rectangles below, above, left
         * and right of those bounds, so the area outside the box is black. Each rectangle extends
         * 7 px past its edges to avoid seams. Once the size reaches zero, the whole screen is
         * filled instead.
         */
        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);

            if (isVisible()) {
                batch.setColor(getColor());

                float screenWidth = Gdx.graphics.getWidth(),
                        screenHeight = Gdx.graphics.getHeight(),
                        x = getX(),
                        y = getY(),
                        width = getWidth(),
                        height = getHeight();

                if (width > 0 && height > 0) {
                    getCircleDrawable().draw(batch, x, y, width, height);

                    // While the box still covers the whole screen, the surrounding fills are
                    // skipped.
                    if (width < screenWidth || height < screenHeight) {
                        Drawable fillDrawable = getFillDrawable();
                        fillDrawable.draw(batch, -7, -7, screenWidth + 14, y + 14);
                        fillDrawable.draw(batch, -7, y + height - 7, screenWidth + 14, screenHeight - y - height + 14);
                        fillDrawable.draw(batch, -7, -7, x + 14, screenHeight + 14);
                        fillDrawable.draw(batch, x + width - 7, -7, screenWidth - x - width + 14, screenHeight + 14);
                    }
                } else {
                    getFillDrawable().draw(batch, -7, -7, screenWidth + 14, screenHeight + 14);
                }
            }
        }

        public void startEffect() {
            // 1.5 times the larger screen side, e.g. 1080×1920 gives 2880, so the circle starts
            // well beyond the corners.
            float size = Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()) * 1.5f;
            setSizeX(size, size);
            setPositionX(0.5f, 0.5f, Align.center);
            setVisible(true);

            // It shrinks to nothing over 0.5 s, loads the level while the screen is fully black,
            // waits 0.1 s, grows back over 0.5 s and hides itself.
            addAction(Actions.sequence(
                    Actions.sizeToAligned(0, 0, Align.center, 0.5f, Interpolation.sineOut),
                    Actions.run(() -> {
                        GameScreen screen = ScreenManager.getInstance().getScreen(GameScreen.class);

                        if (nextLevelData != null) {
                            screen.loadCustomLevel(nextLevelData);
                            nextLevelData = null;
                        } else {
                            if (nextLevel == 0) {
                                nextLevel = PlayerStatus.getInstance().getLevelProgress().level();
                            }

                            screen.loadLevel(nextLevel);

                            if (AdManager.getInstance().shouldShowInterstitial(nextLevel)) {
                                AdManager.getInstance().showInterstitial();
                            }
                        }
                    }),
                    Actions.delay(0.1f),
                    Actions.sizeToAligned(size, size, Align.center, 0.5f, Interpolation.sineIn),
                    Actions.visible(false)
            ));
        }
    }

    private class StripeEffect extends BaseWidgetGroup {
        public StripeEffect() {
            setTransform(true);
            setColor(Color.BLACK);
        }

        /**
         * numStripes must exceed 2, because the height is divided by numStripes - 2. With a height
         * of 1920 and 10 stripes, each is 240 tall, placed from y = -240 up to 1920, so one stripe
         * spills past each edge. The extra 3 px overlaps neighbours.
         */
        public void startEffect(int numStripes) {
            float width = getWidth();
            float height = getHeight() / (numStripes - 2);
            int i;

            for (i = 0; i < numStripes; ++i) {
                final int index = i;

                Image image = imagePool.obtain();
                image.setDrawable(stripeDrawable);
                image.setColor(Color.BLACK);
                image.setSize(width, height + 3);
                image.setPosition(0, (i - 1) * height);
                image.setScale(1, 0);
                addActor(image);

                // Stripes start 0.07 s apart and each unfolds vertically over 0.25 s. Stripe index
                // 8 of 10 triggers the load at 8 × 0.07 + 0.25 = 0.81 s.
                float delay = i * 0.07f;
                image.addAction(Actions.sequence(
                        Actions.delay(delay),
                        Actions.scaleTo(1, 1, 0.25f),
                        Actions.run(() -> {
                            if (index == numStripes - 2) {
                                GameScreen screen = ScreenManager.getInstance().getScreen(GameScreen.class);

                                if (nextLevelData != null) {
                                    screen.loadCustomLevel(nextLevelData);
                                } else {
                                    if (nextLevel == 0) {
                                        nextLevel = PlayerStatus.getInstance().getLevelProgress().level();
                                    }

                                    screen.loadLevel(nextLevel);

                                    if (AdManager.getInstance().shouldShowInterstitial(nextLevel)) {
                                        AdManager.getInstance().showInterstitial();
                                    }
                                }
                            }
                        })
                ));
                // A second, parallel sequence waits 0.63 s past the stripe's start delay, folds
                // the stripe back to zero height over 0.25 s, then removes it and returns it to
                // the pool.
                image.addAction(Actions.sequence(
                        Actions.delay(delay + 0.25f + 0.3f + 0.08f),
                        Actions.origin(Align.topLeft),
                        Actions.scaleTo(1, 0, 0.25f),
                        Actions.removeActor(),
                        Actions.freePool()
                ));
            }
        }
    }
}
