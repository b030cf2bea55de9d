/*
 * Installs a process-wide uncaught exception handler that chains to the handler it replaced and
 * then ends the process. Separately, it uploads handled exceptions as documents in a Firestore
 * "crashes" collection. registerCrashReporter must run for the handler to take effect. Uncaught
 * exceptions are only printed, not uploaded. On Android the process is killed through reflection,
 * so this class compiles without Android classes.
 */
package com.jalbevio.commons.events;

import com.jalbevio.commons.server.firebase.firestore.Firestore;
import com.jalbevio.commons.server.firebase.firestore.FirestoreFieldValue;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.lang.reflect.Method;
import java.util.Map;

public final class CrashReporter {

    /**
     * The handler that was installed before registerCrashReporter ran; null if none was set or if
     * registration has not run.
     */
    private static Thread.UncaughtExceptionHandler defaultUEH;

    public static void handleUncaughtException(Thread thread, Throwable throwable) {
        throwable.printStackTrace();
        if (defaultUEH != null) {
            // The earlier handler runs first so it can record the crash before the process ends.
            defaultUEH.uncaughtException(thread, throwable);
        }
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            killAndroid();
        }
        System.exit(0);
    }

    public static void killAndroid() {
        try {
            Class<?> process = Class.forName("android.os.Process");
            Method myPid = process.getDeclaredMethod("myPid");
            Method killProcess = process.getDeclaredMethod("killProcess", int.class);
            Object pid = myPid.invoke(null);
            // myPid returns a boxed Integer, which reflection unboxes for the int parameter.
            killProcess.invoke(null, pid);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    public static void logException(Throwable t) {
        sendException(t);
    }

    public static void registerCrashReporter() {
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(CrashReporter::handleUncaughtException);
    }

    private static void sendException(Throwable t) {
        CrashInfo crashInfo = new CrashInfo(t);
        String timestampKey = Firestore.getTimestampKey(crashInfo.user.id);
        Map<String, Object> data = Firestore.convertDataToMap(crashInfo);
        // The server sets the timestamp, not the device clock.
        data.put("createdAt", FirestoreFieldValue.serverTimestamp());
        Firestore.getDatabase("company").collection("crashes").document(timestampKey)
                .set(data, e -> System.out.println("Crash report sent!"));
    }
}
