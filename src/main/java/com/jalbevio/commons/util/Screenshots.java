/*
 * Captures the current framebuffer as a Pixmap, optionally scaled, and hands it to a callback as a
 * Screenshot. When the running listener is a CommonsGame, a one-shot Manager takes the capture in
 * the next render pass and then removes itself; otherwise the capture is posted through
 * ThreadUtils.postRunnable. The make overloads fill in defaults: the whole screen as source, and a
 * scale that multiplies the screen size. The Screenshot owns the pixmap, and savePNG disposes it
 * after writing.
 */
package com.jalbevio.commons.util;

import com.jalbevio.commons.CommonsGame;
import com.jalbevio.commons.Manager;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.Gdx;

import java.io.File;
import java.nio.ByteBuffer;

import org.robovm.pods.Callback1;

public final class Screenshots extends Manager {

    private static Pixmap getPixmap(final int width, final int height, int x, int y, int srcWidth, int srcHeight, boolean flipResult) {
        // Pack alignment 1 keeps read rows tightly packed at width times 4 bytes, matching the
        // RGBA8888 Pixmap buffer.
        Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);

        Pixmap.Format format = Pixmap.Format.RGBA8888;
        Pixmap srcPixmap = new Pixmap(srcWidth, srcHeight, format);
        ByteBuffer srcPixels = srcPixmap.getPixels();
        Gdx.gl.glReadPixels(x, y, srcWidth, srcHeight, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, srcPixels);

        // At equal size, and not on desktop, the source pixmap is returned without a copy; on
        // desktop the scaling copy always runs.
        if (width == srcWidth && height == srcHeight && Gdx.app.getType() != Application.ApplicationType.Desktop) {
            if (flipResult) {
                // GL rows start at the bottom, so row i of the result takes source row h-1-i; with
                // height 3, rows 0,1,2 come from rows 2,1,0.
                byte[] pixels = new byte[srcWidth * srcHeight * 4];
                int numBytes = srcWidth * 4;
                for (int i = 0; i < srcHeight; i++) {
                    srcPixels.position((srcHeight - i - 1) * numBytes);
                    srcPixels.get(pixels, i * numBytes, numBytes);
                }
                // clear resets position to 0 so put overwrites the whole buffer from the start.
                srcPixels.clear();
                srcPixels.put(pixels);
            }

            return srcPixmap;
        }

        // The source is stretched onto a black-filled target of the requested size and then
        // disposed.
        Pixmap pixmap = new Pixmap(width, height, format);
        pixmap.setColor(Color.BLACK);
        pixmap.fill();
        pixmap.drawPixmap(srcPixmap, 0, 0, srcWidth, srcHeight, 0, 0, width, height);
        srcPixmap.dispose();

        if (flipResult) {
            ByteBuffer pixels = pixmap.getPixels();

            byte[] tempPixels = new byte[width * height * 4];
            int numBytes = width * 4;
            for (int i = 0; i < height; i++) {
                pixels.position((height - i - 1) * numBytes);
                pixels.get(tempPixels, i * numBytes, numBytes);
            }
            pixels.clear();
            pixels.put(tempPixels);
        }

        return pixmap;
    }

    public static void make(final Callback1<Screenshot> callback) {
        make(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), callback);
    }

    public static void make(float scale, final Callback1<Screenshot> callback) {
        // Truncates, e.g. scale 0.5 on 1080x1921 gives 540x960.
        int width = (int) (Gdx.graphics.getWidth() * scale);
        int height = (int) (Gdx.graphics.getHeight() * scale);

        make(width, height, callback);
    }

    public static void make(final int width, final int height, final Callback1<Screenshot> callback) {
        make(width, height, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), callback);
    }

    public static void make(final int width, final int height, final int x, final int y, final int srcWidth, final int srcHeight, final Callback1<Screenshot> callback) {
        ApplicationListener game = Gdx.app.getApplicationListener();
        if (game instanceof CommonsGame) {
            final CommonsGame commonsGame = (CommonsGame) game;

            commonsGame.registerManager(new Manager() {
                // Guards against a second capture if render runs again before the removal takes
                // effect.
                private boolean taken;

                @Override
                public void render(float delta) {
                    if (!taken) {
                        taken = true;

                        Screenshots.Screenshot screenshot = new Screenshots.Screenshot(Screenshots.getPixmap(width, height, x, y, srcWidth, srcHeight, true));
                        callback.invoke(screenshot);

                        commonsGame.removeManager(this);
                    }
                }
            });
        } else {
            // Without a CommonsGame, the capture happens whenever the posted runnable runs.
            ThreadUtils.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Screenshot screenshot = new Screenshot(Screenshots.getPixmap(width, height, x, y, srcWidth, srcHeight, true));
                    callback.invoke(screenshot);
                }
            });
        }
    }

    public static class Screenshot {

        private final Pixmap pixmap;

        private Screenshot(Pixmap pixmap) {
            this.pixmap = pixmap;
        }

        public Pixmap getPixmap() {
            return pixmap;
        }

        public void savePNG(String file) {
            savePNG(new FileHandle(file));
        }

        public void savePNG(File file) {
            savePNG(new FileHandle(file));
        }

        /**
         * Disposes the pixmap after writing, so a Screenshot can be saved only once, and its
         * pixmap must not be used afterwards.
         */
        public void savePNG(FileHandle file) {
            PixmapIO.writePNG(file, pixmap);
            pixmap.dispose();
        }

    }

}
