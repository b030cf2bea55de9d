/*
 * Loads Sound through the standard libGDX SoundLoader and, after each loading step, passes the
 * asset's file name to the shared AudioManager. The AssetManager drives the two steps, and neither
 * step changes what the parent loader produces.
 */
package com.jalbevio.commons.graphics;

import com.jalbevio.commons.audio.AudioManager;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SoundLoader;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

public class AppSoundLoader extends SoundLoader {
    /**
     * Creates a new AppSoundLoader.
     *
     * @param resolver The {@link FileHandleResolver} instance responsible for getting the file handle.
     */
    public AppSoundLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, SoundLoader.SoundParameter parameter) {
        super.loadAsync(manager, fileName, file, parameter);
        // Runs only after the parent's async step has returned, so a failure there throws before
        // anything is registered.
        AudioManager.getInstance().registerSound(fileName);
    }

    @Override
    public Sound loadSync(AssetManager manager, String fileName, FileHandle file, SoundLoader.SoundParameter parameter) {
        Sound sound = super.loadSync(manager, fileName, file, parameter);
        // Registers the name once the Sound object exists, then returns that same object to the
        // AssetManager.
        AudioManager.getInstance().registerSound(fileName);
        return sound;
    }

}
