/*
 * Pools copies of a template ParticleEffect. obtain() resets each copy before handing it out, and
 * free() returns it to the owning pool. Each copy tracks its own scale so that scaleEffect sets an
 * absolute scale instead of compounding.
 */
package com.jalbevio.wordsnack.scene;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.utils.Pool;

public class ParticleEffectPool extends Pool<ParticleEffectPool.ScaledEffect> {
    private final ParticleEffect effect;

    public ParticleEffectPool(ParticleEffect effect, int initialCapacity, int max) {
        super(initialCapacity, max);
        this.effect = effect;
    }

    @Override
    protected ScaledEffect newObject() {
        return new ScaledEffect(effect);
    }

    @Override
    public ScaledEffect obtain() {
        ScaledEffect effect = super.obtain();
        effect.reset();
        return effect;
    }

    public class ScaledEffect extends ParticleEffect {
        private float scale = 1f;

        ScaledEffect(ParticleEffect effect) {
            super(effect);
        }

        public void free() {
            ParticleEffectPool.this.free(this);
        }

        @Override
        public void reset() {
            super.reset();
        }

        /**
         * The previous scale is undone before the new one is applied. At scale 2, a call with 3
         * scales by 0.5 and then by 3, for a net 3 rather than 6. Zero or negative factors are
         * ignored.
         */
        @Override
        public void scaleEffect(float scaleFactor) {
            if (scaleFactor > 0) {
                super.scaleEffect(1 / scale);
                scale = scaleFactor;
                super.scaleEffect(scale);
            }
        }
    }
}
