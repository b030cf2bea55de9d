/*
 * Loads Music through the standard libGDX MusicLoader and, after each loading step, passes the
 * asset's file name to the shared AudioManager. The AssetManager drives the two steps, and neither
 * step changes what the parent loader produces.
 */
package com.jalbevio.commons.graphics;

import com.jalbevio.commons.audio.AudioManager;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.MusicLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;

public class AppMusicLoader extends MusicLoader {
    /**
     * Creates a new AppMusicLoader.
     *
     * @param resolver The {@link FileHandleResolver} instance responsible for getting the file handle.
     */
    public AppMusicLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, MusicLoader.MusicParameter parameter) {
        super.loadAsync(manager, fileName, file, parameter);
        // Runs only after the parent's async step has returned, so a failure there throws before
        // anything is registered.
        AudioManager.getInstance().registerMusic(fileName);
    }

    @Override
    public Music loadSync(AssetManager manager, String fileName, FileHandle file, MusicLoader.MusicParameter parameter) {
        Music music = super.loadSync(manager, fileName, file, parameter);
        // Registers the name once the Music object exists, then returns that same object to the
        // AssetManager.
        AudioManager.getInstance().registerMusic(fileName);
        return music;
    }

}
