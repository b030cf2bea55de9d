package com.jalbevio.commons.audio;

import com.jalbevio.commons.graphics.Assets;
import com.badlogic.gdx.audio.Sound;

/**
 * Easy to use wrapper for a sound track in your application.
 */
public final class SoundTrack {
	private static final float DEFAULT_FADE_DURATION = 1.5f;

	/**
	 * Null-object sound. Every call does nothing and play/loop return id 0, so the track can call
	 * data before any asset is loaded.
	 */
	private static final Sound EMPTY_DATA = new Sound() {
		@Override
		public void dispose() { }

		@Override
		public long loop() {
			return 0;
		}

		@Override
		public long loop(float volume) {
			return 0;
		}

		@Override
		public long loop(float volume, float pitch, float pan) {
			return 0;
		}

		@Override
		public void pause() { }

		@Override
		public void pause(long soundId) { }

		@Override
		public long play() {
			return 0;
		}

		@Override
		public long play(float volume) {
			return 0;
		}

		@Override
		public long play(float volume, float pitch, float pan) {
			return 0;
		}

		@Override
		public void resume() { }

		@Override
		public void resume(long soundId) { }

		public void setLooping(long soundId, boolean looping) { }

		public void setPan(long soundId, float pan, float volume) { }

		public void setPitch(long soundId, float pitch) { }

		@Override
		public void setVolume(long soundId, float volume) { }

		@Override
		public void stop() { }

		@Override
		public void stop(long soundId) { }
	};

	/**
	 * Stays EMPTY_DATA until playOnly calls setup. Loading is deferred to the first actual
	 * playback.
	 */
	private Sound data = EMPTY_DATA;
	private boolean isPlaying;
	private boolean isPaused;
	private boolean isLooping;
	private float volume = 1.0f;
	private float defaultVolume = 1.0f;
	/**
	 * A negative value means no delayed play is pending. update counts it down and sets it back to
	 * -1 once it fires.
	 */
	private float playDelay = -1f;
	private long soundId;
	private float fadeTime;
	private float fadeDuration;
	private float fadeTo;
	private float fadeFrom;
	private boolean fadeOut;
	private boolean fadeStop;

	private String path;

	private SoundTrack() { }

	private void pauseOnly() {
		data.pause(soundId);
	}

	private void playOnly() {
		try {
			// setup leaves EMPTY_DATA when the asset is not loaded. Playback then does nothing,
			// and the next playOnly tries to load again.
			if (data == EMPTY_DATA) {
				setup();
			}
			if (isLooping) {
				soundId = data.loop(volume);
			} else {
				soundId = data.play(volume);
			}
		} catch (Exception e) {
			// Load or playback errors are only printed, and soundId keeps its previous value.
			e.printStackTrace();
		}
	}

	/**
	 * Fade from the specified volume to the new value over 1.5 seconds.
	 *
	 * @param from The start volume value.
	 * @param to The end volume value.
	 */
	public void fade(float from, float to) {
		fade(from, to, DEFAULT_FADE_DURATION);
	}

	/**
	 * Fade in from the current volume to the default volume over 1.5 seconds.
	 */
	public void fadeIn() {
		fadeIn(DEFAULT_FADE_DURATION);
	}

	/**
	 * Fade out from current volume to 0 over 1.5 seconds and then stop the sound.
	 */
	public void fadeOut() {
		fadeOut(DEFAULT_FADE_DURATION);
	}

	/**
	 * Gets the default volume of the track.
	 *
	 * @return the default volume
	 */
	public float getDefaultVolume() {
		return defaultVolume;
	}

	/**
	 * Gets the current volume value.
	 *
	 * @return The current volume.
	 */
	public float getVolume() {
		return volume;
	}

	/**
	 * Indicates whether this sound is looping.
	 *
	 * @return True if the sound is looping.
	 */
	public boolean isLooping() {
		return isLooping;
	}

	/**
	 * Indicates whether this sound is currently playing (not paused or faded out).
	 *
	 * @return True if the sound is playing.
	 */
	public boolean isPlaying() {
		return isPlaying;
	}

	/**
	 * Pause the sound.
	 */
	public void pause() {
		isPlaying = false;
		isPaused = true;
		playDelay = -1f;
		// Clearing the fade stops update from changing the volume of a paused sound.
		fadeDuration = 0;
		fadeTime = 0;
		pauseOnly();
	}

	/**
	 * Play the sound once with the specified volume.
	 *
	 * @param volume The new volume for playback.
	 */
	public void play(float volume) {
		this.volume = volume;
		isLooping = false;
		play();
	}

	/**
	 * Play the sound after a delay. Call this method on an existing or new track.
	 *
	 * @param delay The delay in seconds.
	 */
	public void playDelayed(float delay) {
		playDelay = delay;
	}

	/**
	 * Sets the default volume of the track.
	 *
	 * @param volume New volume.
	 */
	void setDefaultVolume(float volume) {
		defaultVolume = volume;
		this.volume = volume;
	}

	/**
	 * Sets whether the track should be looped.
	 *
	 * @param isLooping Indicates if looping is enabled.
	 */
	public void setLooping(boolean isLooping) {
		this.isLooping = isLooping;
		// If the track is not playing, the flag only takes effect at the next play. Otherwise the
		// running instance is switched.
		if (isPlaying) {
			data.setLooping(soundId, isLooping);
		}
	}

	/**
	 * Changes the current volume.
	 *
	 * @param volume New volume
	 */
	public void setVolume(float volume) {
		// Only stores the value. The running sound keeps its volume until the next play or fade.
		this.volume = volume;
	}

	/**
	 * Loads the sound data into memory.
	 */
	void setup() {
		// A null result resets data to EMPTY_DATA, so later calls become no-ops.
		Sound loadedAsset = Assets.getInstance().get(path, Sound.class, false);
		if (loadedAsset != null) {
			if (data != loadedAsset) {
				data = loadedAsset;
			}
		} else {
			data = EMPTY_DATA;
		}
	}

	/**
	 * Stops the sound.
	 */
	public void stop() {
		isPlaying = false;
		isPaused = false;
		playDelay = -1f;
		fadeDuration = 0;
		fadeTime = 0;
		data.stop(soundId);
	}

	/**
	 * Updates the track fade and play delay.
	 *
	 * @param delta The elapsed time in seconds.
	 */
	public void update(float delta) {
		// Sound delay
		if (playDelay >= 0f) {
			// A delay of 0 still fires, on the next update, whatever the delta.
			playDelay -= delta;
			if (playDelay <= 0f) {
				// Reset before playing so the delayed play fires only once.
				playDelay = -1f;
				// play() checks the sound switch and the interruption, and sets isPlaying.
				play();
			}
		}

		// Fading
		if (fadeDuration > 0f) {
			fadeTime += delta;
			// The final volume is set exactly rather than interpolated, on the first update at or
			// past the duration.
			if (fadeTime >= fadeDuration) {
				fadeDuration = 0;
				fadeTime = 0;
				// stop() and pause() both clear isPlaying.
				if (fadeOut)  {
					data.setVolume(soundId, 0f);
					if (fadeStop) {
						stop();
					} else {
						pause();
					}
				} else {
					isPlaying = true;
					data.setVolume(soundId, fadeTo);
				}
			} else {
				// Example: a fade from 1.0 to 0.0 over 1.5 s with fadeTime 0.6 gives percent 0.4
				// and volume 0.6.
				float percent = fadeTime / fadeDuration;
				float currentVolume = fadeFrom + (percent * (fadeTo - fadeFrom));
				data.setVolume(soundId, currentVolume);
			}
		}
	}

	/**
	 * Fade from the specified volume to the new value.
	 *
	 * @param from The start volume value.
	 * @param to The end volume value.
	 * @param duration The fade duration in seconds.
	 */
	public void fade(float from, float to, float duration) {
		// Equal from and to counts as a fade in.
		fadeOut = to < from;
		// Only a fade in starts playback. A fade out on a silent track still runs and ends in stop
		// or pause.
		if (!fadeOut && !isPlaying()) {
			isPlaying = true;
			playOnly();
		}
		// Applied at once so the fade starts at the given volume instead of the previous level.
		data.setVolume(soundId, from);
		fadeFrom = from;
		fadeTo = to;
		fadeTime = 0;
		// A duration of 0 or less is never processed by update, so the volume stays at from.
		fadeDuration = duration;
	}

	/**
	 * Fade in from the current volume to the default volume.
	 *
	 * @param duration The fade duration in seconds.
	 */
	public void fadeIn(float duration) {
		// Fading never writes the volume field. A playing track starts from the last set volume, a
		// stopped or paused one from silence.
		fade(isPlaying ? volume : 0f, defaultVolume, duration);
	}

	/**
	 * Fade out from current volume to 0 and then stop the sound.
	 *
	 * @param duration The fade duration in seconds.
	 */
	public void fadeOut(float duration) {
		fadeOut(duration, true);
	}

	public void playDelayed(float delay, float volume) {
		this.volume = volume;
		playDelay = delay;
	}

	/**
	 * Fade out from current volume to 0 and then stop or pause the sound.
	 *
	 * @param duration The fade duration in seconds.
	 * @param stop Indicates whether to stop or pause the sound at the end.
	 */
	public void fadeOut(float duration, boolean stop) {
		fadeStop = stop;
		fade(volume, 0f, duration);
	}

	/**
	 * Play the sound.
	 *
	 * @param looping True to enable looping.
	 */
	public void play(boolean looping) {
		isLooping = looping;
		play();
	}

	public void playDelayed(float delay, boolean looping) {
		isLooping = looping;
		playDelay = delay;
	}

	SoundTrack(String path) {
		this.path = path;
	}

	/**
	 * Play the sound with the specified volume and looping setting.
	 *
	 * @param volume The new volume for playback.
	 * @param looping True to enable looping.
	 */
	public void play(float volume, boolean looping) {
		this.volume = volume;
		isLooping = looping;
		play();
	}

	public void playDelayed(float delay, float volume, boolean looping) {
		this.volume = volume;
		isLooping = looping;
		playDelay = delay;
	}

	/**
	 * Play or resume the sound.
	 */
	public void play() {
		// A loop already playing is stopped, or its instance could no longer be reached.
		if (isPlaying && isLooping) {
			data.stop(soundId);
		}
		isPlaying = true;
		// isPlaying becomes true even when audio is off or interrupted and nothing starts.
		if (AudioManager.getInstance().isSoundOn() && !AudioManager.getInstance().isInterrupted()) {
			// A paused sound resumes its existing id instead of starting a new instance.
			if (isPaused) {
				isPaused = false;
				data.resume(soundId);
				data.setVolume(soundId, volume);
			} else {
				playOnly();
			}
		}
	}
}
