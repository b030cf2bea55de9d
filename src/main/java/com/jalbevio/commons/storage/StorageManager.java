/*
 * Lazily created singleton that saves whole objects as Gson JSON inside an encrypted
 * SecurePreferences store named after the app package. Keys are the class name or a given string.
 * Deferred stores serialize on a new thread and start flushTimer. render then advances the timer
 * each frame and flushes once FLUSH_DELAY has passed. Immediate stores serialize and flush on the
 * calling thread. Reads fall back to a new instance from the no-argument constructor when nothing
 * parses.
 */
package com.jalbevio.commons.storage;

import com.jalbevio.commons.AppConfig;
import com.jalbevio.commons.Manager;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.TimerUtils;
import com.badlogic.gdx.files.FileHandle;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Constructor;
import java.util.ConcurrentModificationException;

import org.robovm.pods.Util;

public class StorageManager extends Manager {
    /**
     * Seconds that render waits before flushing; it is also the delay before a failed deferred
     * store is tried again.
     */
    private static final float FLUSH_DELAY = 1f;
    private static StorageManager instance;
    /**
     * Has no key store set, so only its DEFAULT_KEY file methods can be used.
     */
    private final Coder coder = new Coder();
    private final SecurePreferences preferences;
    /**
     * Negative means no flush is pending; 0 or more counts seconds since the last deferred store.
     */
    private float flushTimer = -1f;
    private Gson gson = new Gson();
    /**
     * Gson used by background store threads; setGsonBuilder rebuilds it from the same builder as
     * gson.
     */
    private Gson threadedGson = new Gson();

    private StorageManager() {
        String name = AppConfig.getInstance().getPackageName() + ".prefs";
        preferences = new SecurePreferences(name);
    }

    public static StorageManager getInstance() {
        if (instance == null) {
            instance = new StorageManager();
        }
        return instance;
    }

    /**
     * Checks the class name under the current account prefix.
     */
    public <T> boolean contains(Class<T> clazz) {
        Util.requireNonNull(clazz, "type");
        return preferences.contains(clazz.getName());
    }

    /**
     * Cancels any pending timed flush, since this flush covers it.
     */
    public synchronized void flush() {
        preferences.flush();
        flushTimer = -1;
    }

    public <T> T get(Class<T> clazz) {
        return get(clazz.getName(), clazz);
    }

    public SecurePreferences getPreferences() {
        return preferences;
    }

    @Override
    public void pause() {
        flush();
    }

    @Override
    public void render(float delta) {
        if (flushTimer >= 0) {
            flushTimer += delta;
            // Example: at a delta of 0.016 seconds the timer reaches 1 after about 63 frames.
            if (flushTimer >= FLUSH_DELAY) {
                flushTimer = -1;
                flush();
            }
        }
    }

    public void setGsonBuilder(GsonBuilder builder) {
        gson = builder.create();
        threadedGson = builder.create();
    }

    public <T> void store(T object) {
        store(object, false);
    }

    /**
     * Uses the runtime class name, so a subclass instance is stored under its own name, not its
     * parent's.
     */
    public <T> void store(T object, boolean immediate) {
        String key = object.getClass().getName();
        store(key, object, immediate);
    }

    public <T> void store(String key, T object) {
        store(key, object, false);
    }

    /**
     * A null object is ignored. Immediate stores print errors and don't retry. Deferred stores
     * that fail, including a ConcurrentModificationException from serializing an object that is
     * being changed, are stored again as deferred after FLUSH_DELAY.
     */
    public <T> void store(String key, T object, boolean immediate) {
        if (object != null) {
            if (immediate) {
                try {
                    synchronized (this) {
                        String serialized = gson.toJson(object);
                        preferences.putString(key, serialized);
                        flush();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else {
                Thread thread = new Thread(() -> {
                    try {
                        synchronized (StorageManager.this) {
                            String serialized = threadedGson.toJson(object);
                            preferences.putString(key, serialized);
                            // Restarts the countdown, so a run of stores flushes once, FLUSH_DELAY
                            // after the last one.
                            flushTimer = 0;
                        }
                    } catch (ConcurrentModificationException e) {
                        TimerUtils.schedule(() -> store(key, object), FLUSH_DELAY);
                    } catch (Throwable e) {
                        Debug.err("Failed to serialize storage object: " + key);
                        e.printStackTrace();
                        TimerUtils.schedule(() -> store(key, object), FLUSH_DELAY);
                    }
                });
                thread.start();
            }
        }
    }

    /**
     * A missing key gives a null string, which ends in a freshly constructed instance.
     */
    public <T> T get(String key, Class<T> clazz) {
        Util.requireNonNull(clazz, "type");
        String serialized = preferences.getString(key);
        return get(clazz, serialized);
    }

    /**
     * Decodes with the DEFAULT_KEY, matching text produced by Coder.encodeFile.
     */
    public <T> T get(Class<T> clazz, FileHandle file) {
        Util.requireNonNull(file, "file");
        String serialized = coder.decodeFile(file);
        return get(clazz, serialized);
    }

    /**
     * Gson returns null for empty input; in that case, and on a parse error, execution falls
     * through to the constructor.
     */
    public <T> T get(Class<T> clazz, String serialized) {
        Util.requireNonNull(clazz, "type");
        T obj = null;
        if (serialized != null) {
            try {
                synchronized (this) {
                    obj = gson.fromJson(serialized, clazz);
                    if (obj != null) {
                        return obj;
                    }
                }
            } catch (Throwable t) {
                Debug.err("Failed to serialize json!");
                t.printStackTrace();
            }
        }
        try {
            //If no object was created above, simply create the class without data
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
        // Reached only when construction fails; obj is still null here.
        return obj;
    }
}
