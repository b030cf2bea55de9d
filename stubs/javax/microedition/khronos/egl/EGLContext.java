/*
 * Stand-in for the device's EGL (android-all's EGLContext, whose static init loads the native
 * com.google.android.gles_jni.EGLImpl). Robolectric never acquires javax.* classes, so this class,
 * ahead of android-all on the class path, is the one loaded. getEGL() returns an EGL10 that reports
 * one ES2 config, so libGDX's AndroidGraphics.checkGL20(), onSurfaceCreated() and logConfig() run
 * unchanged. It draws nothing.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(
            EGLContext.class.getClassLoader(), new Class<?>[] {EGL10.class}, (proxy, m, a) -> {
                switch (m.getName()) {
                    case "eglChooseConfig":
                        // Only the config count is set; real EGL also writes the chosen configs
                        // into the configs array, which stays untouched here.
                        if (a[4] != null) ((int[]) a[4])[0] = 1;
                        return true;
                    case "eglGetDisplay": case "eglGetCurrentDisplay": return EGL10.EGL_NO_DISPLAY;
                    case "eglGetCurrentContext": return EGL10.EGL_NO_CONTEXT;
                    case "eglGetCurrentSurface": return EGL10.EGL_NO_SURFACE;
                    case "eglGetError": return EGL10.EGL_SUCCESS;
                    case "eglQueryString": return "";
                    case "toString": return "StubEGL10";
                    case "hashCode": return System.identityHashCode(proxy);
                    case "equals": return proxy == a[0];
                    case "eglGetConfigAttrib": return false; // AndroidGraphics.logConfig uses defaults
                    default: // eglInitialize, eglTerminate, eglMakeCurrent, ... succeed
                        Class<?> r = m.getReturnType();
                        if (r == boolean.class) return true;
                        if (r == int.class) return 0;
                        return null;
                }
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
