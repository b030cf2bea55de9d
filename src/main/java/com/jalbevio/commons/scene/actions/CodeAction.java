package com.jalbevio.commons.scene.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;

/**
 * Runs the listener once per start; later acts only report completion until restart.
 */
public class CodeAction extends Action {
	private ActionListener runnable;
	private boolean ran;

	@Override
	public boolean act (float delta) {
		if (!ran) {
			ran = true;
			run();
		}
		return true;
	}

	public ActionListener getRunnable () {
		return runnable;
	}

	@Override
	public void reset () {
		super.reset();
		runnable = null;
	}

	@Override
	public void restart () {
		ran = false;
	}

	public void run () {
		Pool pool = getPool();
		// The pool is restored afterwards, so pooling still works once the listener returns.
		setPool(null); // Ensure this action can't be returned to a pool from within the listener.
		if(runnable != null) {
			runnable.run(actor);
		}
		setPool(pool);
	}

	/** Sets the runnable that will be executed.
	 * @see Actions#run(ActionListener) */
	public void setRunnable (ActionListener runnable) {
		this.runnable = runnable;
	}

	public interface ActionListener
	{
		void run(Actor actor);
	}
}
