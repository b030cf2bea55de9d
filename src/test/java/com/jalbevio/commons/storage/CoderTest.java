package com.jalbevio.commons.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.level.LevelSet;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Coder: text encoded with encodeString(s, DEFAULT_KEY), as the shipped level files are, decodes to
 * itself through decodeFile (the level and extra-word files) and through decodeString (the path
 * SecurePreferences takes); the encoded form does not show the text.
 */
@RunWith(RobolectricTestRunner.class)
public class CoderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void textEncodedWithTheDefaultKeyDecodesToItselfThroughDecodeFileAndDecodeString() throws IOException {
        StringBuilder text = new StringBuilder("{\"levels\":[{\"words\":[\"BROOD\",\"ÉÉN\",\"IJS\"]}]}\n");
        text.append("tab\there, a \\ backslash, \"quotes\", CRLF\r\nçà € ß 𝄞 and \\u00e9 written out\n");
        // Long enough for many cipher blocks, with every length from 0 to 7 past a block.
        for (int i = 0; i < 200; i++)
            text.append("woord").append(i).append(i % 3 == 0 ? "\n" : " ");
        // A fixed seed makes a failing tail reproducible.
        Random random = new Random(7);
        for (int length = 0; length < 40; length++) {
            StringBuilder tail = new StringBuilder();
            // Characters from U+0020 to U+026F take one or two UTF-8 bytes, so byte lengths drift
            // from the character counts.
            for (int i = 0; i < length; i++)
                tail.append((char) (' ' + random.nextInt(0x250)));
            assertRoundTrip(text + tail.toString());
        }
    }

    private void assertRoundTrip(String text) throws IOException {
        String encoded = new Coder().encodeString(text, Coder.DEFAULT_KEY);
        // "BROOD" is plain in the text, so it must not show in the encoded form.
        assertFalse(encoded.contains("BROOD"));
        // Only Base64 characters, so the result can be written as text to a file or a preference.
        assertTrue(encoded.matches("[A-Za-z0-9+/=]+"));

        File file = folder.newFile();
        // Written as UTF-8 text, as the shipped files are read by decodeFile.
        Files.write(file.toPath(), encoded.getBytes(StandardCharsets.UTF_8));
        assertEquals(text, new Coder().decodeFile(new FileHandle(file)));
        assertEquals(text, new Coder().decodeString(encoded, Coder.DEFAULT_KEY));
    }

    /** Another key, as each install's SecurePreferences key is, does not give the text back. */
    @Test
    public void anotherKeyDoesNotDecodeTheText() {
        String text = "{\"credits\":250}";
        String encoded = new Coder().encodeString(text, Coder.DEFAULT_KEY);
        // A different key of 24 ASCII bytes.
        byte[] other = "abcdefghijklmnopqrstuvwx".getBytes(StandardCharsets.US_ASCII);
        assertNotEquals(encoded, new Coder().encodeString(text, other));
        assertNotEquals(text, new Coder().decodeString(encoded, other));
    }

    /** Every shipped level file decodes through decodeFile as LevelManager and ExtraWords read them. */
    @Test
    public void theShippedLevelFilesDecodeThroughDecodeFile() {
        // One frame after launch is enough for Gdx.files and StorageManager to be usable.
        GameHost.launch().frames(1);
        FileHandle[] files = Gdx.files.internal("levels").list();
        // The levels folder must hold at least three files.
        assertTrue(files.length >= 3);
        for (FileHandle file : files) {
            String decoded = new Coder().decodeFile(file);
            // Each file must decode to non-empty text that differs from its raw content, so none
            // is kept as plain text.
            assertTrue(file.name(), decoded != null && !decoded.isEmpty() && !decoded.equals(file.readString()));
            if (file.extension().equals("levels"))
                assertTrue(file.name(), StorageManager.getInstance().get(LevelSet.class, file).getLevelCount() >= 10);
        }
    }
}
