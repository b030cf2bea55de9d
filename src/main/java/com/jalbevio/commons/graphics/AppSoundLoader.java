package com.jalbevio.commons.graphics;

import com.jalbevio.commons.audio.AudioManager;
import com.badlogic.gdx.assets.loaders.e;
import com.badlogic.gdx.assets.loaders.m;
import com.badlogic.gdx.audio.Sound;

public class AppSoundLoader extends m {
    /**
     * Creates a new AppSoundLoader.
     *
     * @param resolver The {@link e} instance responsible for getting the file handle.
     */
    public AppSoundLoader(e resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(com.badlogic.gdx.assets.e manager, String fileName, com.badlogic.gdx.files.a file, m.a parameter) {
        super.loadAsync(manager, fileName, file, parameter);
        AudioManager.getInstance().registerSound(fileName);
    }

    @Override
    public Sound loadSync(com.badlogic.gdx.assets.e manager, String fileName, com.badlogic.gdx.files.a file, m.a parameter) {
        Sound sound = super.loadSync(manager, fileName, file, parameter);
        AudioManager.getInstance().registerSound(fileName);
        return sound;
    }

}
