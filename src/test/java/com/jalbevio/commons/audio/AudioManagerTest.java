/*
 * Drives the launched game under Robolectric and checks AudioManager's music and sound tracks. It
 * counts the shadow media players the app creates and the plays recorded in libGDX's Android sound
 * pool. Each test begins from a fresh launch that waits for the start screen, where the background
 * track is already playing. The players list is filled by a create listener registered before the
 * launch, so it holds every player made since. Music checks count the players that are really
 * playing, and sound checks compare the pool's played list with a count taken before each step.
 */
package com.jalbevio.commons.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.android.DefaultAndroidAudio;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.screens.StartScreen;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Music and sounds as the game plays them: the start's looping background music (its file lasts a
 * second here), the settings' switches, delayed plays and looping sounds.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioManagerTest {
    /** Every media player the app makes, in order. */
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
    /**
     * Set before each test; its frame and second helpers advance the game so that delayed plays,
     * fades and loop passes take place.
     */
    private GameHost host;

    @Before
    public void launch() {
        // The listener must be registered before GameHost.launch, or the players made during the
        // start would be missed and playing() would count too few.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        host = GameHost.launch();
        // Waits, with a limit of 3000, for the start screen; the tests expect the background music
        // to be running there.
        host.framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000);
    }

    /**
     * Counts the players playing now, not the players created, because loop passes run on new
     * players; one background track should give 1 even after several passes.
     */
    private long playing() {
        return players.stream().filter(ShadowMediaPlayer::isReallyPlaying).count();
    }

    @Test
    public void backgroundMusicLoopsAtItsVolumeAndTheMusicSwitchTurnsItOffAndOn() {
        // The track the start screen began; the checks that follow expect exactly one player to be
        // playing it.
        MusicTrack music = AudioManager.getInstance().getMusic("background");
        assertTrue(music.isPlaying());
        assertEquals(1, playing());
        // lowered as the chapter end does for its jingle
        music.setVolume(0.7f);
        // 1.5 seconds is longer than the one-second file, so at least one new loop pass has begun
        // by now.
        host.seconds(1.5f);
        // the next passes are on new players, at the music's volume
        for (ShadowMediaPlayer player : players)
            if (player.getDataSource() != null) assertEquals(0.7f, player.getLeftVolume(), 0.001f);
        // Switching off and then on in one step; after two frames the same track must play on a
        // single player, not on one extra player from the restart.
        AudioManager.getInstance().setMusicOn(false);
        AudioManager.getInstance().setMusicOn(true);
        host.frames(2);
        assertTrue(music.isPlaying());
        assertEquals(1, playing());
    }

    @Test
    public void musicFromAFileDescriptorLoopsOnTheSameFile() throws IOException {
        // The bundled background file is copied into the app's files directory so that it can be
        // opened through a real file descriptor.
        File file = new File(host.activity.getFilesDir(), "theme.ogg");
        Gdx.files.internal("snd/background.ogg").copyTo(Gdx.files.absolute(file.getPath()));
        try (FileInputStream in = new FileInputStream(file)) {
            // The cast reaches the Android backend's newMusic overload that takes a
            // FileDescriptor.
            Music music = ((DefaultAndroidAudio) Gdx.audio).newMusic(in.getFD());
            music.setLooping(true);
            // the last player made is the one for the next pass
            assertEquals(players.get(players.size() - 2).getDataSource(), players.get(players.size() - 1).getDataSource());
            // Disposed inside the try, before the stream and its descriptor are closed.
            music.dispose();
        }
    }

    @Test
    public void aDelayedMusicCanBeStoppedBeforeAndAfterItStarts() {
        MusicTrack music = AudioManager.getInstance().getMusic("background");
        // Stopped first so the delayed play starts from silence; the second stop comes before the
        // 0.25 seconds run out and must cancel the pending start.
        music.stop();
        music.playDelayed(0.25f, 0.9f);
        music.stop();
        host.seconds(0.5f);
        assertEquals(0, playing());

        // With no stop, the delay runs out within the 0.5 seconds and one player runs;
        // stopAllMusic must end it at once, with no frame in between.
        music.playDelayed(0.25f, 0.9f);
        host.seconds(0.5f);
        assertEquals(1, playing());
        AudioManager.getInstance().stopAllMusic();
        assertEquals(0, playing());
    }

    @Test
    public void musicFadesInAfterAFadeOut() {
        MusicTrack music = AudioManager.getInstance().getMusic("background");
        // 0.6 seconds is 0.1 seconds past the end of the 0.5-second fade, by which time the player
        // must have stopped.
        music.fadeOut(0.5f);
        host.seconds(0.6f);
        assertEquals(0, playing());
        music.fadeIn(0.5f);
        // One frame into the fade-in, the playing player's volume must still be below 0.1, showing
        // that it begins near silence.
        host.frames(1);
        // findFirst().get() throws when nothing is playing, which fails the test.
        ShadowMediaPlayer player = players.stream().filter(ShadowMediaPlayer::isReallyPlaying).findFirst().get();
        assertTrue("starts at " + player.getLeftVolume(), player.getLeftVolume() < 0.1f);
    }

    /** How many plays and loops the app's sound pool was asked for. */
    private static int soundPlays() throws ReflectiveOperationException {
        // Reads the private soundPool of libGDX's Android audio, then Robolectric's private
        // playedSounds list from that pool's shadow; the list's size counts each play or looped
        // play requested.
        Field pool = DefaultAndroidAudio.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        Field played = ShadowSoundPool.class.getDeclaredField("playedSounds");
        played.setAccessible(true);
        return ((List<?>) played.get(shadowOf((SoundPool) pool.get(Gdx.audio)))).size();
    }

    @Test
    public void delayedAndLoopingSoundsFollowTheSwitchAndTheirTrack() throws ReflectiveOperationException {
        SoundTrack sound = AudioManager.getInstance().getSound("reward");
        // Later counts are compared with this baseline rather than zero, so sounds played before
        // this step do not count.
        int plays = soundPlays();
        // With sound off, a delayed play that comes due at 0.25 seconds must add nothing.
        AudioManager.getInstance().setSoundOn(false);
        sound.playDelayed(0.25f);
        host.seconds(0.5f);
        assertEquals(plays, soundPlays());

        AudioManager.getInstance().setSoundOn(true);
        // Stopped before its 0.25-second delay ends, so the play must be cancelled.
        sound.playDelayed(0.25f);
        sound.stop();
        host.seconds(0.5f);
        assertEquals(plays, soundPlays());

        sound.playDelayed(0.25f);
        host.seconds(0.5f);
        // This time the delay runs out: the track reports playing and exactly one play is added.
        assertTrue(sound.isPlaying());
        assertEquals(plays + 1, soundPlays());

        // A looping play counts as one more play; turning looping off afterwards must not add
        // another, which gives plays + 2.
        sound.play(true);
        sound.setLooping(false);
        assertEquals(plays + 2, soundPlays());
    }
}
