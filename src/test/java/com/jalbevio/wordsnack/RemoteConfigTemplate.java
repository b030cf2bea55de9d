package com.jalbevio.wordsnack;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * A Remote Config template that a test publishes (each value a string holding the JSON of the
 * game's setting), read at the next fetch. Nothing stays published for the next test: after it the
 * template is withdrawn and that is activated.
 */
public class RemoteConfigTemplate extends ExternalResource {
    private final TemporaryFolder folder = new TemporaryFolder();

    @Override
    protected void before() throws IOException {
        folder.create();
    }

    public void publish(String json) throws IOException {
        // newFile fails if the file already exists, so publish can be called only once per test.
        File template = folder.newFile("template.json");
        Files.write(template.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.remoteconfig.template", template.getPath());
    }

    @Override
    protected void after() {
        // The property is cleared before the fetch, so the fetch finds no template; fetch(0) skips
        // the minimum interval and activate makes the defaults current again.
        System.clearProperty("firebase.remoteconfig.template");
        FirebaseRemoteConfig.getInstance().fetch(0);
        FirebaseRemoteConfig.getInstance().activate();
        folder.delete();
    }
}
