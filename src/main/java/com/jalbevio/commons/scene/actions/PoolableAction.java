package com.jalbevio.commons.scene.actions;

import com.badlogic.gdx.scenes.scene2d.a;
import com.badlogic.gdx.utils.e0;
import com.badlogic.gdx.utils.f0;

/**
 * Frees an object to a pool when it acts and finishes at once; with nothing set it frees its own
 * actor.
 */
public class PoolableAction extends a {
	private Object poolable;
	private e0<Object> pool;

	@Override
	public boolean act (float delta) {
		// Stored here, so after a first run the same object is freed again on restart until reset.
		if(poolable == null) {
			poolable = getActor();
		}
		if (pool == null)
		{
			f0.a(poolable);
		}
		else
		{
			pool.free(poolable);
		}
		return true;
	}

	@Override
	public void reset () {
		super.reset();
		pool = null;
		poolable = null;
	}

	@SuppressWarnings("unchecked")
	public void setPoolable(e0<?> pool, Object poolable) {
		this.pool = (e0<Object>)pool;
		this.poolable = poolable;
	}
}
