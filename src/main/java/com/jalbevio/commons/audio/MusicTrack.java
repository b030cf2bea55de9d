/*
 * Wraps one libGDX Music with its own play intent, fades and delayed start, all advanced by
 * AudioManager through update. Until setup finds the asset in Assets, data is a placeholder whose
 * methods do nothing. isPlaying records that the track should be playing, independent of the
 * underlying Music. pauseOnly and interrupt pause the Music without clearing that flag so a later
 * resume can restart it. playOnly starts the underlying Music and loads the asset first if needed.
 * It does so only when music is enabled and the manager is not interrupted.
 */
package com.jalbevio.commons.audio;

import com.jalbevio.commons.graphics.Assets;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

public final class MusicTrack {
    private static final float DEFAULT_FADE_DURATION = 1.5f;
    /**
     * Reports not playing, position 0 and volume 1, and ignores every command, so playOnly calls
     * setup again each time while it is in use.
     */
    private static final Music EMPTY_DATA = new Music() {
        @Override
        public void dispose() {

        }

        @Override
        public float getPosition() {
            return 0;
        }

        public float getVolume() {
            return 1;
        }

        public boolean isLooping() {
            return false;
        }

        @Override
        public boolean isPlaying() {
            return false;
        }

        @Override
        public void pause() {

        }

        @Override
        public void play() {

        }

        @Override
        public void setLooping(boolean isLooping) {

        }

        @Override
        public void setOnCompletionListener(Music.OnCompletionListener listener) {

        }

        public void setPan(float pan, float volume) {

        }

        @Override
        public void setPosition(float position) {

        }

        @Override
        public void setVolume(float volume) {

        }

        @Override
        public void stop() {

        }
    };

    /**
     * A fade is active while fadeDuration is above zero; fadeTime counts the seconds elapsed in
     * it.
     */
    private float fadeDuration, fadeFrom, fadeTime, fadeTo;
    /**
     * At the end of a fade-out, fadeStop calls stop, fadeInterrupt pauses only the Music, and if
     * neither is set pause runs.
     */
    private boolean fadeInterrupt, fadeOut, fadeStop, isLooping, isPlaying;
    private Music data = EMPTY_DATA;
    private String path;
    /**
     * A position of -1 means there is nothing to seek to, and a playDelay of -1 means no delayed
     * start is pending.
     */
    private float volume = 1, defaultVolume = 1, position = -1, playDelay = -1;

    MusicTrack(String path) {
        this.path = path;
    }

    private MusicTrack() {

    }

    private void playOnly() {
        // It checks the underlying Music rather than isPlaying so a track that is already sounding
        // is not restarted. A stored position is applied only after play.
        if (!data.isPlaying() && AudioManager.getInstance().isMusicOn() && !AudioManager.getInstance().isInterrupted()) {
            try {
                if (data == EMPTY_DATA) {
                    setup();
                }
                data.setVolume(volume);
                data.setLooping(isLooping);
                data.play();
                if (position != -1) {
                    data.setPosition(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void fade(float fromVolume, float toVolume) {
        fade(fromVolume, toVolume, DEFAULT_FADE_DURATION);
    }

    public void fadeIn() {
        fadeIn(DEFAULT_FADE_DURATION);
    }

    public void fadeOut() {
        fadeOut(DEFAULT_FADE_DURATION);
    }

    public float getDefaultVolume() {
        return defaultVolume;
    }

    public float getPosition() {
        return data.getPosition();
    }

    public float getVolume() {
        return volume;
    }

    /**
     * On mobile the Music pauses at once. On desktop it fades out over one second and then only
     * pauses. fadeInterrupt is set after fadeOut because fade clears it.
     */
    void interrupt() {
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            pauseOnly();
        } else {
            fadeOut(1, false);
            fadeInterrupt = true;
        }
    }

    public boolean isLooping() {
        return isLooping;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Unlike pauseOnly, this drops the play intent and cancels any pending delay or fade.
     */
    public void pause() {
        isPlaying = false;
        playDelay = -1;
        fadeDuration = 0;
        fadeTime = 0;
        pauseOnly();
    }

    void pauseOnly() {
        data.pause();
    }

    public void play(float volume) {
        this.volume = volume;
        play();
    }

    /**
     * The volume applies now; playback starts in update once delay seconds have passed.
     */
    public void playDelayed(float delay, float volume) {
        this.volume = volume;
        playDelay = delay;
    }

    /**
     * Only tracks still flagged as playing restart. On desktop they fade in over one second from
     * their current volume to the default, since isPlaying is true.
     */
    void resumeFromInterruption() {
        fadeInterrupt = false;
        if (isPlaying) {
            playOnly();
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                fadeIn(1);
            }
        }
    }

    void setDefaultVolume(float volume) {
        defaultVolume = volume;
        this.volume = volume;
        data.setVolume(volume);
    }

    public void setLooping(boolean isLooping) {
        this.isLooping = isLooping;
        data.setLooping(isLooping);
    }

    public void setPosition(float position) {
        this.position = position;
        data.setPosition(position);
    }

    public void setVolume(float volume) {
        this.volume = volume;
        data.setVolume(volume);
    }

    /**
     * A null asset puts back the placeholder. The completion listener is attached only when the
     * Music instance changes, and clears isPlaying when a non-looping track ends by itself.
     */
    void setup() {
        Music m = Assets.getInstance().get(path, Music.class, false);
        if (m != null) {
            if (data != m) {
                data = m;
                m.setOnCompletionListener(music -> {
                    if (isPlaying) {
                        isPlaying = false;
                    }
                });
            }
        } else {
            data = EMPTY_DATA;
        }
    }

    public void stop() {
        isPlaying = false;
        playDelay = -1;
        fadeDuration = 0;
        fadeTime = 0;
        data.stop();
    }

    void update(float delta) {
        // Counts down per frame. With a delay of 0.5 and frames of 0.3, 0.2 remains after the
        // first frame and -0.1 after the second, which starts playback.
        if (playDelay >= 0 && (playDelay -= delta) <= 0) {
            playDelay = -1;
            isPlaying = true;
            playOnly();
        }

        // Volume is interpolated linearly: fading from 1 to 0 over 1.5 seconds gives 0.5 at
        // fadeTime 0.75.
        if (fadeDuration > 0) {
            fadeTime += delta;
            if (fadeTime >= fadeDuration) {
                fadeDuration = 0;
                fadeTime = 0;
                if (fadeOut) {
                    data.setVolume(0);
                    if (fadeStop) {
                        stop();
                    } else if (fadeInterrupt) {
                        pauseOnly();
                    } else {
                        pause();
                    }
                } else {
                    // A finished fade-in leaves the Music at fadeTo and marks the track as
                    // playing.
                    isPlaying = true;
                    data.setVolume(fadeTo);
                }
            } else {
                data.setVolume(fadeFrom + (fadeTime / fadeDuration) * (fadeTo - fadeFrom));
            }
        }
    }

    /**
     * The direction decides fadeOut, and fading up from a stopped track starts it first. Only the
     * Music's volume moves; the volume field stays as it was. fadeDuration is set last, and that
     * value is what makes update run the fade.
     */
    public void fade(float fromVolume, float toVolume, float duration) {
        fadeOut = toVolume < fromVolume;
        if (!fadeOut && !isPlaying()) {
            isPlaying = true;
            playOnly();
        }
        data.setVolume(fadeFrom = fromVolume);
        fadeInterrupt = false;
        fadeTo = toVolume;
        fadeTime = 0;
        fadeDuration = duration;
    }

    public void fadeIn(float duration) {
        fade(isPlaying ? volume : 0, defaultVolume, duration);
    }

    public void fadeOut(float duration) {
        fadeOut(duration, true);
    }

    /**
     * With stopMusic false the fade ends in pause, which drops the play intent but leaves the
     * track loaded.
     */
    public void fadeOut(float duration, boolean stopMusic) {
        fadeStop = stopMusic;
        fade(volume, 0, duration);
    }

    public void play(boolean looping) {
        isLooping = looping;
        play();
    }

    public void playDelayed(float delay, boolean looping) {
        isLooping = looping;
        playDelay = delay;
    }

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
     * Any running fade is cancelled, so playback continues at the Music's current volume.
     */
    public void play() {
        isPlaying = true;
        fadeDuration = 0;
        playOnly();
    }
}
