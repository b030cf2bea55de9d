/*
 * Returns an object to a pool in one step and finishes at once, using the pool given, or else the
 * pool Pools keeps for the object's class.
 */
package com.jalbevio.commons.scene.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

public class PoolableAction extends Action {
	private Object poolable;
	private Pool<Object> pool;

	@Override
	public boolean act (float delta) {
		// A null poolable means the actor running the action is freed itself; the field then keeps
		// that actor until reset.
		if(poolable == null) {
			poolable = getActor();
		}
		if (pool == null)
		{
			Pools.free(poolable);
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
	public void setPoolable(Pool<?> pool, Object poolable) {
		this.pool = (Pool<Object>)pool;
		this.poolable = poolable;
	}
}
