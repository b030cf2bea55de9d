/*
 * Plays a named sound through the AudioManager singleton in one step, with an optional volume, and
 * finishes at once.
 */
package com.jalbevio.commons.scene.actions;

import com.jalbevio.commons.audio.AudioManager;
import com.badlogic.gdx.scenes.scene2d.Action;

public class SoundAction extends Action {
	private String track;
	/**
	 * -1 means no volume was set, so act uses the single-argument playSound; it is an exact
	 * comparison.
	 */
	private float volume = -1;

	@Override
	public boolean act (float delta) {
		if(volume != -1) {
			AudioManager.getInstance().playSound(track, volume);
		} else {
			AudioManager.getInstance().playSound(track);
		}
		return true;
	}
	
	public String getTrack() {
		return track;
	}
	
	public float getVolume() {
		return volume;
	}

	@Override
	public void reset () {
		super.reset();
		track = null;
		volume = -1;
	}

	public void setTrack (String track) {
		this.track = track;
	}

	public void setVolume (float volume) {
		this.volume = volume;
	}
}
