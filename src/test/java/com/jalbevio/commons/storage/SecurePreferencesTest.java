package com.jalbevio.commons.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.badlogic.gdx.utils.Array;
import com.jalbevio.commons.AppConfig;
import com.jalbevio.commons.account.AccountProvider;
import com.jalbevio.wordsnack.GameHost;
import com.jalbevio.wordsnack.screens.StartScreen;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game's SecurePreferences (StorageManager's): what is stored through it reads back after a
 * restart, and neither keys nor values are kept as plain text.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurePreferencesTest {
    /**
     * An umlaut and quotes check that non-ASCII text and quoting survive encoding.
     */
    private static final String NAME = "Jürgen \"de\" Vries";

    private static void store(SecurePreferences preferences) {
        preferences.putString("test.name", NAME);
        preferences.putInteger("test.count", 42);
        // 1L << 40 = 1099511627776, outside int range, so a value cut to an int would not read
        // back.
        preferences.putLong("test.time", 1L << 40);
        preferences.putBoolean("test.tracked", true);
        preferences.putFloat("test.volume", 0.25f);
        // 0.1 has no exact float form, and the delta of 0 below requires it to come back as the
        // same double.
        preferences.putDouble("test.ratio", 0.1);
        // as AccountManager.storeLinkedProvider keeps the linked providers
        Array<AccountProvider> providers = new Array<>();
        providers.add(AccountProvider.Facebook);
        preferences.putArray("test.providers", providers);
        // The flush writes the values, so a later instance opened under the same name reads them.
        preferences.flush();
    }

    private static void assertStored(SecurePreferences preferences) {
        assertEquals(NAME, preferences.getString("test.name"));
        assertEquals(Integer.valueOf(42), preferences.getInteger("test.count"));
        assertEquals(Long.valueOf(1L << 40), preferences.getLong("test.time"));
        assertEquals(Boolean.TRUE, preferences.getBoolean("test.tracked"));
        assertEquals(0.25f, preferences.getFloat("test.volume"), 0f);
        assertEquals(0.1, preferences.getDouble("test.ratio"), 0.0);
        // as AccountManager.isLinkedWithProvider reads them
        Array providers = preferences.getArray("test.providers", AccountProvider.class);
        assertNotNull(providers);
        assertTrue(providers.contains(AccountProvider.Facebook, true));
        assertFalse(providers.contains(AccountProvider.Apple, true));
        // A key that was never stored reads as FALSE, not null.
        assertEquals(Boolean.FALSE, preferences.getBoolean("test.unknown"));
    }

    private static GameHost started() {
        return GameHost.launch().framesUntil(() -> GameHost.screen() instanceof StartScreen, 3000);
    }

    /** The name StorageManager opens its preferences under at each start. */
    private static String name() {
        // Depends on AppConfig's package name; any other name opens an empty store.
        return AppConfig.getInstance().getPackageName() + ".prefs";
    }

    @Test
    public void valuesReadBackInTheSameRunAndAfterARestart() {
        GameHost host = started();
        SecurePreferences preferences = StorageManager.getInstance().getPreferences();
        store(preferences);
        // Frames pass before the values are read back, as they would in play.
        host.frames(2);
        assertStored(preferences);

        // Opened again as StorageManager opens it at the next start.
        assertStored(new SecurePreferences(name()));
    }

    @Test
    public void keysAndValuesAreNotStoredAsPlainText() {
        GameHost host = started();
        SecurePreferences preferences = StorageManager.getInstance().getPreferences();
        store(preferences);
        host.frames(2);

        // The underlying preference map, with keys and values as they are written.
        Map<String, ?> raw = preferences.getPreferences().get();
        // The seven values from store(), plus whatever else the game has stored.
        assertTrue(raw.size() >= 7);
        for (Map.Entry<String, ?> entry : raw.entrySet()) {
            // The entry under Coder.KEY_NAME is left out of these checks.
            if (entry.getKey().equals(Coder.KEY_NAME)) continue;
            String key = entry.getKey(), value = String.valueOf(entry.getValue());
            assertFalse(key, key.contains("test.") || key.contains("accountId"));
            // "42" and "true" are matched whole, so encoded text that happens to contain those
            // characters does not fail.
            assertFalse(value, value.contains("Vries") || value.contains("Facebook") || value.equals("42") || value.equals("true"));
            // Not the shared key of the shipped files either: each install has its own.
            assertFalse(key, String.valueOf(new Coder().decodeString(key, Coder.DEFAULT_KEY)).startsWith("test."));
        }
    }

    /** A transfer moves the old account's entries, and leaves those of an account whose id begins with the old id. */
    @Test
    public void transferMovesOnlyTheOldAccountsEntries() {
        GameHost host = started();
        SecurePreferences preferences = StorageManager.getInstance().getPreferences();
        // "user1" is a prefix of "user12": the transfer must match the whole id, not the start of
        // it.
        preferences.setAccountId("user12");
        preferences.putInteger("test.count", 7);
        preferences.setAccountId("user1");
        preferences.putInteger("test.count", 3);
        preferences.flush();
        host.frames(2);

        // Only the entries of "user1" move to "user9"; those of "user12" stay where they are.
        preferences.transfer("user1", "user9");

        preferences.setAccountId("user9");
        assertEquals(Integer.valueOf(3), preferences.getInteger("test.count"));
        preferences.setAccountId("user12");
        assertEquals(Integer.valueOf(7), preferences.getInteger("test.count"));
    }

    /** Lost preferences come back at the next start from the backup that each flush keeps. */
    @Test
    public void lostPreferencesComeBackFromTheBackup() {
        GameHost host = started();
        store(StorageManager.getInstance().getPreferences());
        host.frames(2);

        // Clears Android's preferences file directly, bypassing SecurePreferences; commit writes
        // before returning.
        RuntimeEnvironment.getApplication().getSharedPreferences(name(), Context.MODE_PRIVATE).edit().clear().commit();
        // A new instance finds the file empty and must restore all values from the backup.
        assertStored(new SecurePreferences(name()));
    }
}
