/*
 * Stand-in for the device's GPU under Robolectric: a GL20 (and GL10) that hands out object ids,
 * reports shader compile and program link success, answers the size queries libGDX makes, and
 * draws nothing. With it ShaderProgram, SpriteBatch, Texture, BitmapFont and Stage work.
 */
package com.jalbevio.device;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Each gl20 or gl10 call builds a proxy with its own handler and counter, so object ids start at 1
 * per context and are never reused, even after a delete. Unrecognised calls answer zero, false or
 * null. glGetIntegerv gives fixed numbers: 4096 for the maximum texture size, 16 for texture image
 * units and 0 for anything else, where a real GPU reports its own limits.
 */
public final class StubGL implements InvocationHandler {
    private int nextId = 1;

    public static GL20 gl20() {
        return create(GL20.class);
    }

    /** For the GLSurfaceView.Renderer callbacks (AndroidGraphics.setupGL reads glGetString). */
    public static GL10 gl10() {
        return create(GL10.class);
    }

    @SuppressWarnings("unchecked")
    private static <T> T create(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new StubGL());
    }

    @Override
    public synchronized Object invoke(Object proxy, Method m, Object[] a) {
        switch (m.getName()) {
            case "toString": return "StubGL";
            case "hashCode": return System.identityHashCode(proxy);
            case "equals": return proxy == a[0];
            case "glGetString":
                switch ((Integer) a[0]) {
                    case GL20.GL_VERSION: return "OpenGL ES 2.0 StubGL";
                    case GL20.GL_EXTENSIONS: return "";
                    default: return "StubGL";
                }
            case "glCreateShader": case "glCreateProgram": case "glGenTexture": case "glGenBuffer":
            case "glGenFramebuffer": case "glGenRenderbuffer":
                return nextId++;
            case "glGenTextures": case "glGenBuffers": case "glGenFramebuffers": case "glGenRenderbuffers": {
                IntBuffer ids = (IntBuffer) a[1];
                for (int i = 0; i < (Integer) a[0]; i++) ids.put(ids.position() + i, nextId++);
                return null;
            }
            case "glGetShaderiv": case "glGetProgramiv": {
                int pname = (Integer) a[1];
                boolean ok = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
                IntBuffer out = (IntBuffer) a[2];
                out.put(out.position(), ok ? 1 : 0);
                return null;
            }
            case "glGetIntegerv": {
                IntBuffer out = (IntBuffer) a[1];
                int pname = (Integer) a[0];
                out.put(out.position(), pname == GL20.GL_MAX_TEXTURE_SIZE ? 4096
                        : pname == GL20.GL_MAX_TEXTURE_IMAGE_UNITS ? 16 : 0);
                return null;
            }
            case "glGetShaderInfoLog": case "glGetProgramInfoLog": return "";
            case "glCheckFramebufferStatus": return GL20.GL_FRAMEBUFFER_COMPLETE;
            default:
                return defaultValue(m.getReturnType());
        }
    }

    private static Object defaultValue(Class<?> t) {
        if (t == void.class || !t.isPrimitive()) return null;
        if (t == boolean.class) return false;
        if (t == int.class) return 0;
        if (t == float.class) return 0f;
        if (t == long.class) return 0L;
        if (t == double.class) return 0d;
        if (t == short.class) return (short) 0;
        if (t == byte.class) return (byte) 0;
        return (char) 0;
    }
}
