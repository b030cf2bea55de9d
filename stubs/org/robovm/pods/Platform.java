/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: the platform (Android, iOS or headless JVM) and the lookup of its implementations. */
package org.robovm.pods;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The platform the code runs on. Implementations of cross-platform types are found by name: for a
 * type {@code a.b.Foo} the implementation is {@code a.b.<Prefix>Foo}, where the prefix is
 * "Android", "IOS" or "Headless". A type named {@code NativeFoo} is also served by
 * {@code a.b.<Prefix>Foo}.
 */
public abstract class Platform {
    private static Platform platform;

    private final String prefix;

    Platform(String prefix) {
        this.prefix = prefix;
    }

    public static synchronized Platform getPlatform() {
        if (platform == null) {
            platform = detect();
        }
        return platform;
    }

    private static Platform detect() {
        String vmName = String.valueOf(System.getProperty("java.vm.name"));
        if (vmName.contains("RoboVM")) {
            return new IOSPlatform();
        }
        String runtime = System.getProperty("java.vm.vendor") + " " + System.getProperty("java.runtime.name") + " " + vmName;
        if (runtime.contains("Android") || runtime.contains("Dalvik")) {
            return new AndroidPlatform();
        }
        // Android classes on the class path are not enough (android-all is a plain jar): Android
        // is running only when its main looper exists, as on a device or under Robolectric.
        try {
            Class<?> looper = Class.forName("android.os.Looper");
            if (looper.getMethod("getMainLooper").invoke(null) != null) {
                return new AndroidPlatform();
            }
        } catch (Throwable ignored) {
        }
        return new HeadlessPlatform();
    }

    /**
     * "Android", "IOS" or "Headless".
     */
    public String getPrefix() {
        return prefix;
    }

    public boolean isAndroid() {
        return this instanceof AndroidPlatform;
    }

    /**
     * Runs the runnable on the platform's UI thread: posted to the main looper on Android, to the
     * main queue on iOS, and at once on a headless JVM.
     */
    public abstract void runOnUIThread(Runnable runnable);

    /**
     * Creates this platform's implementation of the type, choosing its constructor by the classes
     * of the arguments.
     *
     * @return the new instance, or null when this platform has no implementation of the type.
     */
    public <T> T getInstance(Class<T> type, Object... args) {
        String name = type.getName();
        String packagePrefix = name.substring(0, name.lastIndexOf('.') + 1);
        String simpleName = type.getSimpleName();

        Class<?> impl = findClass(packagePrefix + prefix + simpleName, type.getClassLoader());
        if (impl == null && simpleName.startsWith("Native")) {
            impl = findClass(packagePrefix + prefix + simpleName.substring("Native".length()), type.getClassLoader());
        }
        if (impl == null) {
            return null;
        }
        return type.cast(construct(impl, type, args));
    }

    /**
     * Creates an instance of the named class, which must be a subtype of the given type.
     *
     * @return the new instance, or null when no class of that name exists.
     */
    public <T> T newInstance(String className, Class<T> type, Object... args) {
        Class<?> impl = findClass(className, type.getClassLoader());
        if (impl == null) {
            return null;
        }
        return type.cast(construct(impl, type, args));
    }

    private static Class<?> findClass(String name, ClassLoader loader) {
        try {
            return Class.forName(name, true, loader != null ? loader : Platform.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static Object construct(Class<?> impl, Class<?> type, Object[] args) {
        if (!type.isAssignableFrom(impl)) {
            throw new IllegalStateException(impl.getName() + " does not implement " + type.getName());
        }
        if (args == null) {
            args = new Object[0];
        }
        Constructor<?> constructor = findConstructor(impl, args);
        if (constructor == null) {
            throw new IllegalStateException("No constructor of " + impl.getName() + " takes " + args.length + " argument(s) of these classes");
        }
        constructor.setAccessible(true);
        try {
            return constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException("Could not create " + impl.getName(), cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create " + impl.getName(), e);
        }
    }

    private static Constructor<?> findConstructor(Class<?> impl, Object[] args) {
        Class<?>[] argClasses = new Class<?>[args.length];
        boolean noNulls = true;
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                noNulls = false;
            } else {
                argClasses[i] = args[i].getClass();
            }
        }
        if (noNulls) {
            try {
                return impl.getDeclaredConstructor(argClasses);
            } catch (NoSuchMethodException ignored) {
            }
        }
        for (Constructor<?> constructor : impl.getDeclaredConstructors()) {
            Class<?>[] parameters = constructor.getParameterTypes();
            if (parameters.length != args.length) {
                continue;
            }
            boolean matches = true;
            for (int i = 0; i < parameters.length && matches; i++) {
                Class<?> parameter = box(parameters[i]);
                matches = args[i] == null ? !parameters[i].isPrimitive() : parameter.isAssignableFrom(argClasses[i]);
            }
            if (matches) {
                return constructor;
            }
        }
        return null;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return Void.class;
    }

    private static final class AndroidPlatform extends Platform {
        AndroidPlatform() {
            super("Android");
        }

        @Override
        public void runOnUIThread(Runnable runnable) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(runnable);
        }
    }

    private static final class IOSPlatform extends Platform {
        IOSPlatform() {
            super("IOS");
        }

        @Override
        public void runOnUIThread(Runnable runnable) {
            try {
                Class<?> queueClass = Class.forName("org.robovm.apple.foundation.NSOperationQueue");
                Object mainQueue = queueClass.getMethod("getMainQueue").invoke(null);
                Method addOperation = queueClass.getMethod("addOperation", Runnable.class);
                addOperation.invoke(mainQueue, runnable);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not reach the iOS main queue", e);
            }
        }
    }

    private static final class HeadlessPlatform extends Platform {
        HeadlessPlatform() {
            super("Headless");
        }

        @Override
        public void runOnUIThread(Runnable runnable) {
            // A headless JVM has no UI thread of its own.
            runnable.run();
        }
    }
}
