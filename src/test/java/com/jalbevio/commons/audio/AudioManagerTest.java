package com.jalbevio.commons.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.android.DefaultAndroidAudio;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.screens.StartScreen;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Music and sounds as the game plays them: the start's looping background music (its file lasts a
 * second here), the settings' switches, delayed plays and looping sounds.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioManagerTest {
    /** Every media player the app makes, in order. */
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
    private GameHost host;

    @Before
    public void launch() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        host = GameHost.launch();
        host.framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000);
    }

    private long playing() {
        return players.stream().filter(ShadowMediaPlayer::isReallyPlaying).count();
    }

    @Test
    public void backgroundMusicLoopsAtItsVolumeAndTheMusicSwitchTurnsItOffAndOn() {
        MusicTrack music = AudioManager.getInstance().getMusic("background");
        assertTrue(music.isPlaying());
        assertEquals(1, playing());
        // lowered as the chapter end does for its jingle
        music.setVolume(0.7f);
        host.seconds(1.5f);
        // the next passes are on new players, at the music's volume
        for (ShadowMediaPlayer player : players)
            if (player.getDataSource() != null) assertEquals(0.7f, player.getLeftVolume(), 0.001f);
        AudioManager.getInstance().setMusicOn(false);
        AudioManager.getInstance().setMusicOn(true);
        host.frames(2);
        assertTrue(music.isPlaying());
        assertEquals(1, playing());
    }

    @Test
    public void musicFromAFileDescriptorLoopsOnTheSameFile() throws IOException {
        File file = new File(host.activity.getFilesDir(), "theme.ogg");
        Gdx.files.internal("snd/background.ogg").copyTo(Gdx.files.absolute(file.getPath()));
        try (FileInputStream in = new FileInputStream(file)) {
            Music music = ((DefaultAndroidAudio) Gdx.audio).newMusic(in.getFD());
            music.setLooping(true);
            // the last player made is the one for the next pass
            assertEquals(players.get(players.size() - 2).getDataSource(), players.get(players.size() - 1).getDataSource());
            music.dispose();
        }
    }

    @Test
    public void aDelayedMusicCanBeStoppedBeforeAndAfterItStarts() {
        MusicTrack music = AudioManager.getInstance().getMusic("background");
        music.stop();
        music.playDelayed(0.25f, 0.9f);
        music.stop();
        host.seconds(0.5f);
        assertEquals(0, playing());

        music.playDelayed(0.25f, 0.9f);
        host.seconds(0.5f);
        assertEquals(1, playing());
        AudioManager.getInstance().stopAllMusic();
        assertEquals(0, playing());
    }

    @Test
    public void musicFadesInAfterAFadeOut() {
        MusicTrack music = AudioManager.getInstance().getMusic("background");
        music.fadeOut(0.5f);
        host.seconds(0.6f);
        assertEquals(0, playing());
        music.fadeIn(0.5f);
        host.frames(1);
        ShadowMediaPlayer player = players.stream().filter(ShadowMediaPlayer::isReallyPlaying).findFirst().get();
        assertTrue("starts at " + player.getLeftVolume(), player.getLeftVolume() < 0.1f);
    }
}
