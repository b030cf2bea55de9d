/*
 * Swaps libGDX's Android music players for LoopingMediaPlayer while keeping the superclass's
 * bookkeeping. Reflection reads the private soundPool and musics fields from DefaultAndroidAudio
 * on first use, and each created music is added to that same musics list under its lock. Sound
 * pool absence is treated as audio being disabled by the config.
 */
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.media.SoundPool;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.util.List;

public class FasterAndroidAudio extends DefaultAndroidAudio
{
	/**
	 * Copies of the superclass's private fields, filled lazily by fetchSoundPoolFromSuper.
	 */
	private SoundPool iSoundPool;
	private List<AndroidMusic> iMusics;

	public FasterAndroidAudio(Context context, AndroidApplicationConfiguration config)
	{
		super(context, config);
	}

	/**
	 * Returns early once a non-null pool is cached; if the superclass field is null, lookup
	 * repeats on each call and newMusic then throws. A missing field or denied access becomes a
	 * GdxRuntimeException.
	 */
	private void fetchSoundPoolFromSuper()
	{
		if (this.iSoundPool != null)
			// Already fetched
			return;

		try
		{
			final Class<DefaultAndroidAudio> clazz = DefaultAndroidAudio.class;
			final Field soundPoolField = clazz.getDeclaredField("soundPool");
			soundPoolField.setAccessible(true);
			this.iSoundPool = (SoundPool) soundPoolField.get(this);

			final Field musicsField = clazz.getDeclaredField("musics");
			musicsField.setAccessible(true);
			this.iMusics = (List<AndroidMusic>) musicsField.get(this);
		}
		catch (ReflectiveOperationException e)
		{
			throw new GdxRuntimeException("Cannot access fields of DefaultAndroidAudio!", e);
		}
	}

	@Override
	public Music newMusic (FileHandle file) {
		fetchSoundPoolFromSuper();

		if (iSoundPool == null) throw new GdxRuntimeException("Android audio is not enabled by the application config.");
		// A handle that isn't an AndroidFileHandle fails this cast before the try block, so it
		// surfaces as ClassCastException rather than the loading error.
		AndroidFileHandle aFile = (AndroidFileHandle)file;
		LoopingMediaPlayer mediaPlayer = new LoopingMediaPlayer();
		// Internal files are read from the asset descriptor; all other types go through their
		// filesystem path.
		if (aFile.type() == Files.FileType.Internal) {
			try {
				mediaPlayer.setDataSource(aFile);
				mediaPlayer.prepare();
				AndroidMusic music = new AndroidMusic(this, mediaPlayer);
				synchronized (iMusics) {
					iMusics.add(music);
				}
				return music;
			} catch (Exception ex) {
				throw new GdxRuntimeException("Error loading audio file: " + file
						+ "\nNote: Internal audio files must be placed in the assets directory.", ex);
			}
		} else {
			try {
				mediaPlayer.setDataSource(aFile.file().getPath());
				mediaPlayer.prepare();
				AndroidMusic music = new AndroidMusic(this, mediaPlayer);
				synchronized (iMusics) {
					iMusics.add(music);
				}
				return music;
			} catch (Exception ex) {
				throw new GdxRuntimeException("Error loading audio file: " + file, ex);
			}
		}
	}

	/**
	 * Same flow as the file overload, with the descriptor stored by the player so each looping
	 * pass can reopen it.
	 */
	@Override
	public Music newMusic (FileDescriptor fd) {
		fetchSoundPoolFromSuper();

		if (iSoundPool == null) throw new GdxRuntimeException("Android audio is not enabled by the application config.");
		LoopingMediaPlayer mediaPlayer = new LoopingMediaPlayer();
		try {
			mediaPlayer.setDataSource(fd);
			mediaPlayer.prepare();
			AndroidMusic music = new AndroidMusic(this, mediaPlayer);
			synchronized (iMusics) {
				iMusics.add(music);
			}
			return music;
		} catch (Exception ex) {
			throw new GdxRuntimeException("Error loading audio from FileDescriptor", ex);
		}
	}
}
