package com.jalbevio.commons.scene;

import com.badlogic.gdx.InputProcessor;

/**
 * First processor of every screen's InputMultiplexer: it lets only the first pointer (pointer 0)
 * through and swallows the touch events of every further finger, so the UI never sees a second
 * touch. Keys, mouse moves and scrolling always pass.
 */
public class SingleTouchInputProcessor implements InputProcessor {

	@Override
	public boolean keyDown(int keycode) {
		// False passes the event on to the next processor.
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	/**
	 * Returning true ends the event in the multiplexer, so the processors after this one never get it.
	 */
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return pointer != 0;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		// A further finger's drags and release are swallowed like its touchDown, so later
		// processors never see half of that touch.
		return pointer != 0;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return pointer != 0;
	}
}
