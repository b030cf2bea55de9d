package com.badlogic.gdx.backends.android;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * A MediaPlayer implementation that allows gapless looping.
 */
public final class LoopingMediaPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener {

	/**
	 * The source is kept so each replacement player can be loaded with the same audio.
	 */
	private AndroidFileHandle fileHandle;
	private String path;
	private FileDescriptor fd;
	/**
	 * currentPlayer plays now; nextPlayer is prepared ahead and chained with setNextMediaPlayer so
	 * looping has no gap.
	 */
	private MediaPlayer currentPlayer;
	private MediaPlayer nextPlayer;
	private boolean looping;
	private float leftVolume = 1, rightVolume = 1;
	private OnCompletionListener onCompletionListener;
	
	public LoopingMediaPlayer() {
		currentPlayer = new MediaPlayer();
		currentPlayer.setOnCompletionListener(this);
	}
	
	/**
	 * Sets the data source from AndroidFileHandle
	 * 
	 * @param fileHandle file handle
	 * @throws IOException
	 */
	public void setDataSource(AndroidFileHandle fileHandle) throws IOException {
		this.fileHandle = fileHandle;
		applyFileHandleDataSource(currentPlayer);
	}
	
	/**
	 * Sets the data source given a file path
	 * 
	 * @param path file path
	 * @throws IOException
	 */
	@Override
	public void setDataSource(String path) throws IOException {
		this.path = path;
		if (currentPlayer != null) {
			currentPlayer.setDataSource(path);
		}
	}

	/**
	 * The descriptor is kept, like the path, so each next player can be loaded from it.
	 */
	@Override
	public void setDataSource(FileDescriptor fd) throws IOException {
		this.fd = fd;
		if (currentPlayer != null) {
			currentPlayer.setDataSource(fd);
		}
	}

	/**
	* Prepares the player for playback, synchronously.
	* 
	* @see android.media.MediaPlayer#prepare()
	*/
	@Override
	public void prepare() throws IOException {
		if (currentPlayer != null) currentPlayer.prepare();
	}

	/**
	* Starts or resumes playback.
	* 
	* @see android.media.MediaPlayer#start()
	*/
	@Override
	public void start() throws IllegalStateException {
		if (currentPlayer != null) currentPlayer.start();
	}

	/**
	* Stops playback.
	* 
	* @see android.media.MediaPlayer#stop()
	*/
	@Override
	public void stop() throws IllegalStateException {
		if (currentPlayer != null) currentPlayer.stop();
	}

	/**
	* Pauses playback. Call start() to resume.
	* 
	* @see android.media.MediaPlayer#pause()
	*/
	@Override
	public void pause() throws IllegalStateException {
		if (currentPlayer != null) currentPlayer.pause();
	}

	/**
	* Checks whether the MediaPlayer is playing.
	* 
	* @return true if currently playing, false otherwise
	* @see android.media.MediaPlayer#isPlaying()
	*/
	@Override
	public boolean isPlaying() throws IllegalStateException {
		if (currentPlayer != null) return currentPlayer.isPlaying();
		return false;
	}

	/**
	* Registers a callback to be invoked when the end of a media source has been reached during playback.
	* 
	* @see android.media.MediaPlayer#setOnCompletionListener(android.media.MediaPlayer.OnCompletionListener)
	*/
	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		// Stored rather than passed on, since currentPlayer's own listener must stay this object
		// to rotate players.
		this.onCompletionListener = listener;
	}

	/**
	* Sets the volume of this player to a specified value.
	* 
	* @param leftVolume left volume scalar
	* @param rightVolume right volume scalar
	* @see android.media.MediaPlayer#setVolume(float, float)
	*/
	@Override
	public void setVolume(float leftVolume, float rightVolume) throws IllegalStateException {
		this.leftVolume = leftVolume;
		this.rightVolume = rightVolume;
		if (currentPlayer != null) currentPlayer.setVolume(leftVolume, rightVolume);
		if (nextPlayer != null) nextPlayer.setVolume(leftVolume, rightVolume);
	}

	/**
	* Seeks to specified time position.
	* 
	* @param msec the offset in milliseconds from the start to seek to
	* @see android.media.MediaPlayer#seekTo(int)
	*/
	@Override
	public void seekTo(int msec) throws IllegalStateException {
		if (currentPlayer != null) currentPlayer.seekTo(msec);
	}

	/**
	* Gets the current playback position.
	* 
	* @return the current position in milliseconds
	* @see android.media.MediaPlayer#getCurrentPosition()
	*/
	@Override
	public int getCurrentPosition() {
		if (currentPlayer != null) {
			return currentPlayer.getCurrentPosition();
		} else {
			return 0;
		}
	}

	/**
	* Gets the duration of the file.
	* 
	* @return the duration in milliseconds, or 0 if there is no current player.
	* @see android.media.MediaPlayer#getDuration()
	*/
	@Override
	public int getDuration() {
		if (currentPlayer != null) {
			return currentPlayer.getDuration();
		} else {
			return 0;
		}
	}

	/**
	* Releases resources associated with this MediaPlayer object. Call it when you are sure the use of this MediaPlayer object is no
	* longer needed.
	* 
	* @see android.media.MediaPlayer#release()
	*/
	@Override
	public void release() {
		if (currentPlayer != null) {
			currentPlayer.release();
		}
		// Both fields are nulled so the null-checked methods above become no-ops after release.
		currentPlayer = null;
		if (nextPlayer != null) {
			nextPlayer.release();
		}
		nextPlayer = null;
		super.release();
	}

	/**
	* @return true if looping
	*/
	@Override
	public boolean isLooping() {
		return looping;
	}

	/**
	* Sets the player to be looping or non-looping.
	* 
	* @param looping whether to loop or not
	*/
	@Override
	public void setLooping(boolean looping) {
		this.looping = looping;
		if (looping) {
			try {
				if (nextPlayer != null) nextPlayer.release();
				createNextMediaPlayer();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		} else {
			// Clearing the chain makes the current pass the last; a nextPlayer already prepared is
			// kept until looping is enabled again or release().
			currentPlayer.setNextMediaPlayer(null);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Like a looping MediaPlayer, only the end of the last pass is reported.
		if (onCompletionListener != null && !looping) {
			onCompletionListener.onCompletion(mp);
		}
		// On completion the prepared next player is already playing; it becomes current, the old
		// one is released, and a fresh next is chained.
		if (looping) {
			MediaPlayer mediaPlayerToRelease = currentPlayer;
			currentPlayer = nextPlayer;
			try {
				mediaPlayerToRelease.release();
			} catch (Throwable th) {
				th.printStackTrace();
			}

			try {
				createNextMediaPlayer();
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
	}

	private void createNextMediaPlayer() throws IOException {
		nextPlayer = new MediaPlayer();
		if (fileHandle != null) {
			applyFileHandleDataSource(nextPlayer);
		} else {
			if (path != null) {
				nextPlayer.setDataSource(path);
			} else if (fd != null) {
				nextPlayer.setDataSource(fd);
			}
		}
		nextPlayer.prepare();
		nextPlayer.setVolume(leftVolume, rightVolume);

		// Each new currentPlayer needs this object as its listener, or the rotation stops after
		// one loop.
		currentPlayer.setOnCompletionListener(this);
		currentPlayer.setNextMediaPlayer(nextPlayer);
	}

	private void applyFileHandleDataSource(MediaPlayer mp) throws IOException {
		AssetFileDescriptor descriptor = fileHandle.getAssetFileDescriptor();
		mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
		// Closing is allowed once setDataSource returns, since the player holds its own reference
		// to the data.
		descriptor.close();
	}

}
