/*
 * A lazily created singleton that caches music and sound tracks under a key that ignores the
 * default folder and the file extension, then drives them each frame. Tracks are created without
 * loading audio. MusicTrack loads its asset through setup on first play, and reloadAllAudio runs
 * setup on every cached track again. render forwards the frame delta to each track so fades and
 * delayed starts advance. pause and resume, overrides from Manager, stop sounds, interrupt music
 * and later restart it. The music and sound on/off flags are read from StorageManager preferences
 * when the singleton is built, and every change is written back and flushed.
 */
package com.jalbevio.commons.audio;

import com.jalbevio.commons.Manager;
import com.jalbevio.commons.storage.StorageManager;
import com.badlogic.gdx.utils.ArrayMap;

import org.apache.commons.lang3.StringUtils;

public class AudioManager extends Manager {
    private static final String PREFS_MUSIC_KEY = "music_on";
    private static final String PREFS_SOUND_KEY = "sound_on";

    /**
     * Created on the first getInstance call; preference-backed fields are read at that moment, so
     * StorageManager must be usable by then.
     */
    private static AudioManager instance;

    /**
     * Keyed by the getPath result; the initial capacity is 32 and the map grows past it.
     */
    private final ArrayMap<String, MusicTrack> musicTracks = new ArrayMap<>(32);
    private final ArrayMap<String, SoundTrack> soundTracks = new ArrayMap<>(32);

    /**
     * Stripped from paths by getPath. Changing it after registration changes later keys: with
     * "snd", "snd/a.ogg" maps to "a", but after switching to "music" it maps to "snd/a" and
     * creates a separate entry.
     */
    private String defaultAudioFolder = "snd";

    /**
     * Both flags default to true when the key has never been stored.
     */
    private boolean soundOn = StorageManager.getInstance().getPreferences().getBoolean(PREFS_SOUND_KEY, true);
    private boolean musicOn = StorageManager.getInstance().getPreferences().getBoolean(PREFS_MUSIC_KEY, true);
    /**
     * Set by pause and cleared by resume; MusicTrack.playOnly checks it so no music starts while
     * the app is paused.
     */
    private boolean interrupted;

    private AudioManager() {
    }

    public static AudioManager getInstance() {
        if (instance == null) {
            instance = new AudioManager();
        }
        return instance;
    }

    /**
     * Builds the cache key by removing the default folder prefix with StringUtils.removeStart and dropping everything
     * from the last dot. For example, "snd/theme.ogg" becomes "theme", so "theme.mp3" and
     * "snd/theme.ogg" share one entry.
     */
    private String getPath(String fullPath) {
        fullPath = StringUtils.removeStart(fullPath, defaultAudioFolder + "/");
        int start = fullPath.lastIndexOf('.');
        if (start == -1) {
            return fullPath;
        } else {
            return fullPath.substring(0, start);
        }
    }

    /**
     * Lookup or create. A new track gets a default volume of 1, and the first path seen for a key
     * is the one kept, so a later "theme.mp3" reuses a track built from "snd/theme.ogg".
     */
    public MusicTrack getMusic(String path) {
        String relativePath = getPath(path);
        MusicTrack m = musicTracks.get(relativePath);
        if (m == null) {
            m = registerMusic(path, 1);
            musicTracks.put(relativePath, m);
        }
        return m;
    }

    public SoundTrack getSound(String path) {
        String relativePath = getPath(path);
        SoundTrack s = soundTracks.get(relativePath);
        if (s == null) {
            s = registerSound(path, 1);
            soundTracks.put(relativePath, s);
        }
        return s;
    }

    protected boolean isInterrupted() {
        return interrupted;
    }

    public boolean isMusicOn() {
        return musicOn;
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    /**
     * Skips the cache: each call builds a new SoundTrack and runs setup at once. The track is not
     * stored, so render, pause and stopAll never reach it.
     */
    public SoundTrack newSound(String path) {
        SoundTrack sound = new SoundTrack(path);
        sound.setup();
        return sound;
    }

    @Override
    public void pause() {
        // The flag is set before the tracks are interrupted so playOnly cannot restart anything
        // during the pause.
        interrupted = true;
        stopAllSounds();

        // Music is interrupted rather than stopped, which keeps each track's isPlaying flag so
        // resume knows what to restart.
        for (int i = 0; i < musicTracks.size; i++) {
            MusicTrack m = musicTracks.getValueAt(i);
            if (m != null) {
                m.interrupt();
            }
        }
    }

    public MusicTrack playMusic(String path) {
        return playMusic(path, false);
    }

    public SoundTrack playSound(String path) {
        return playSound(path, false);
    }

    /**
     * A volume of -1 tells the overload to leave the track's current default volume alone.
     */
    public MusicTrack registerMusic(String path) {
        return registerMusic(path, -1);
    }

    public SoundTrack registerSound(String path) {
        return registerSound(path, -1);
    }

    /**
     * Each cached track's setup runs again so it picks up the asset Assets currently holds; a
     * music track whose asset is absent falls back to its silent placeholder.
     */
    public void reloadAllAudio() {
        for (int i = 0; i < musicTracks.size; i++) {
            MusicTrack m = musicTracks.getValueAt(i);
            if (m != null) {
                m.setup();
            }
        }
        for (int i = 0; i < soundTracks.size; i++) {
            SoundTrack s = soundTracks.getValueAt(i);
            if (s != null) {
                s.setup();
            }
        }
    }

    /**
     * Must be called every frame for fades and delayed starts to progress.
     */
    @Override
    public void render(float delta) {
        for (int i = 0; i < musicTracks.size; i++) {
            MusicTrack m = musicTracks.getValueAt(i);
            if (m != null) {
                m.update(delta);
            }
        }
        for (int i = 0; i < soundTracks.size; i++) {
            SoundTrack s = soundTracks.getValueAt(i);
            if (s != null) {
                s.update(delta);
            }
        }
    }

    @Override
    public void resume() {
        interrupted = false;
        // With music off, tracks stay paused here; a later setMusicOn(true) restarts those still
        // flagged as playing.
        if (isMusicOn()) {
            for (int i = 0; i < musicTracks.size; i++) {
                MusicTrack m = musicTracks.getValueAt(i);
                if (m != null) {
                    m.resumeFromInterruption();
                }
            }
        }
    }

    public void setDefaultAudioFolder(String defaultAudioFolder) {
        this.defaultAudioFolder = defaultAudioFolder;
    }

    /**
     * The field is assigned before the loop because MusicTrack.play checks isMusicOn. Tracks
     * flagged playing are played again, and every other track only has its Music paused, so
     * isPlaying is kept. For example, with A playing and B stopped, turning music off pauses both;
     * turning it on plays A and only pauses B.
     */
    public void setMusicOn(boolean musicOn) {
        this.musicOn = musicOn;
        StorageManager.getInstance().getPreferences().putBoolean(PREFS_MUSIC_KEY, musicOn);
        StorageManager.getInstance().flush();
        for (int i = 0; i < musicTracks.size; i++) {
            MusicTrack mt = musicTracks.getValueAt(i);
            if (mt != null) {
                if (musicOn && mt.isPlaying()) {
                    mt.play();
                } else {
                    mt.pauseOnly();
                }
            }
        }
    }

    /**
     * Only the flag is stored; sounds that are already running are not touched here.
     */
    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
        StorageManager.getInstance().getPreferences().putBoolean(PREFS_SOUND_KEY, soundOn);
        StorageManager.getInstance().flush();
    }

    public void stopAll() {
        stopAll(false);
    }

    public void stopAllMusic() {
        stopAllMusic(false);
    }

    public void stopAllSounds() {
        stopAllSounds(false);
    }

    public MusicTrack playMusic(String path, boolean looping) {
        MusicTrack m = getMusic(path);
        m.play(m.getDefaultVolume(), looping);
        return m;
    }

    public SoundTrack playSound(String path, boolean looping) {
        SoundTrack s = getSound(path);
        s.play(s.getDefaultVolume(), looping);
        return s;
    }

    /**
     * If the key already exists the existing track is returned with its original path; only the
     * default volume may change.
     */
    public MusicTrack registerMusic(String path, float defaultVolume) {
        String relativePath = getPath(path);
        MusicTrack m = musicTracks.get(relativePath);
        if (m == null) {
            m = new MusicTrack(path);
            musicTracks.put(relativePath, m);
        }
        // A negative value keeps whatever default the track already has.
        if (defaultVolume >= 0) {
            m.setDefaultVolume(defaultVolume);
        }
        return m;
    }

    public SoundTrack registerSound(String path, float defaultVolume) {
        String relativePath = getPath(path);
        SoundTrack s = soundTracks.get(relativePath);
        if (s == null) {
            s = new SoundTrack(path);
            soundTracks.put(relativePath, s);
        }
        if (defaultVolume >= 0) {
            s.setDefaultVolume(defaultVolume);
        }
        return s;
    }

    public void stopAll(boolean fadeOut) {
        stopAllSounds(fadeOut);
        stopAllMusic(fadeOut);
    }

    /**
     * Only tracks flagged as playing are affected. With fadeOut each one fades over one second and
     * then stops.
     */
    public void stopAllMusic(boolean fadeOut) {
        for (int i = 0; i < musicTracks.size; i++) {
            MusicTrack m = musicTracks.getValueAt(i);
            if (m != null && m.isPlaying()) {
                if (fadeOut) {
                    m.fadeOut(1, true);
                } else {
                    m.stop();
                }
            }
        }
    }

    public void stopAllSounds(boolean fadeOut) {
        for (int i = 0; i < soundTracks.size; i++) {
            SoundTrack s = soundTracks.getValueAt(i);
            if (s != null && s.isPlaying()) {
                if (fadeOut) {
                    s.fadeOut(1, true);
                } else {
                    s.stop();
                }
            }
        }
    }

    public MusicTrack playMusic(String path, float volume) {
        return playMusic(path, volume, false);
    }

    public SoundTrack playSound(String path, float volume) {
        return playSound(path, volume, false);
    }

    /**
     * The given volume becomes the track's current volume but not its default.
     */
    public MusicTrack playMusic(String path, float volume, boolean looping) {
        MusicTrack m = getMusic(path);
        m.play(volume, looping);
        return m;
    }

    public SoundTrack playSound(String path, float volume, boolean looping) {
        SoundTrack s = getSound(path);
        s.play(volume, looping);
        return s;
    }
}
