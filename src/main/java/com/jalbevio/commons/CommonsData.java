package com.jalbevio.commons;

import com.jalbevio.commons.storage.Storage;
import com.jalbevio.commons.storage.StorageManager;

/**
 * Per-install record, persisted through Storage: when the game was first started on this device
 * and whether an account has been registered from it.
 */
public class CommonsData extends Storage<CommonsData> {

    /**
     * Set only by getInstance, so StorageManager is asked for this record at most once while the
     * process runs.
     */
    private static CommonsData instance;

    private long gameInstallTime;
    private boolean registered;

    private CommonsData() {
    }

    /**
     * Loaded lazily from StorageManager on first use and then cached.
     */
    public static CommonsData getInstance() {
        if (instance == null) {
            instance = StorageManager.getInstance().get(CommonsData.class);
        }
        return instance;
    }

    /**
     * Runs first in CommonsGame.create. The install time is set only on the very first start, so
     * later starts keep the original time.
     */
    public static void install() {
        CommonsData data = getInstance();
        // Zero is the value of a record never stored, so it marks the first start, and store runs
        // only then.
        if (data.gameInstallTime == 0) {
            data.gameInstallTime = System.currentTimeMillis();
            data.store();
        }
    }

    /**
     * Milliseconds since the epoch of the first start on this device.
     */
    public long getGameInstallTime() {
        return gameInstallTime;
    }

    public boolean isRegistered() {
        return registered;
    }

    /**
     * One-way: nothing in this class sets registered back to false.
     */
    public void setRegistered() {
        registered = true;
        store();
    }
}
