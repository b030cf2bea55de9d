/*
 * Shares a screenshot with a share item's text to a social network through ItemSharer, and posts
 * the result to the callback through ThreadUtils.postRunnable. On iOS, for any network but
 * WhatsApp, it first tries a native screenshot built by reflection and copies subject, message and
 * URL into it. Otherwise, or if that fails, it captures through Screenshots, writes a PNG into the
 * sharer's image folder and sets its path on the given item.
 */
package com.jalbevio.commons.util;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.Gdx;

import java.io.File;

import org.robovm.pods.Callback1;
import org.robovm.pods.mobile.ItemSharer;
import org.robovm.pods.mobile.ShareItem;
import org.robovm.pods.mobile.ShareResult;
import org.robovm.pods.mobile.SocialNetwork;

public final class ScreenshotSharer {

    private final ItemSharer sharer;

    public ScreenshotSharer() {
        this(new ItemSharer());
    }

    public ScreenshotSharer(ItemSharer sharer) {
        this.sharer = sharer;
    }

    public void share(SocialNetwork network, ShareItem item, float scale, Callback1<ShareResult> callback) {
        if (network != SocialNetwork.WhatsApp && Gdx.app.getType() == Application.ApplicationType.iOS) {
            ShareItem screenshotItem = makeIOSScreenshot(scale);
            // A null result falls through to the Screenshots path below.
            if (screenshotItem != null) {
                screenshotItem.setSubject(item.getSubject()).setMessage(item.getMessage()).setUrl(item.getUrl());
                sharer.share(screenshotItem, network, (result) -> ThreadUtils.postRunnable(() -> callback.invoke(result)));
                return;
            }
        }

        Screenshots.make(scale, (screenshot) -> {
            // The fixed file name means each share replaces the last file; deleting first removes
            // the stale file, and savePNG then disposes the pixmap.
            FileHandle file = new FileHandle(new File(sharer.getImageShareFolder(), "screenshot.png"));
            file.delete();
            screenshot.savePNG(file);
            item.setImageUrl(file.file().getAbsolutePath());

            sharer.share(item, network, (result) -> ThreadUtils.postRunnable(() -> callback.invoke(result)));
        });
    }

    /**
     * Size is the screen times scale, truncated, e.g. 1080x1920 at 0.5 gives 540x960; any failure,
     * such as missing iOS classes, returns null.
     */
    private static ShareItem makeIOSScreenshot(float scale) {
        try {
            int width = (int) (Gdx.graphics.getWidth() * scale);
            int height = (int) (Gdx.graphics.getHeight() * scale);

            Class<?> imageClass = Class.forName("org.robovm.apple.uikit.UIImage");
            Class<?> sharerClass = Class.forName("org.robovm.pods.mobile.IOSItemSharer");
            Class<?> shareItemClass = Class.forName("org.robovm.pods.mobile.IOSShareItem");

            Object image = sharerClass.getDeclaredMethod("createScreenshot", int.class, int.class).invoke(null, width, height);
            ShareItem item = (ShareItem) shareItemClass.getDeclaredConstructor().newInstance();
            shareItemClass.getDeclaredMethod("setImage", imageClass).invoke(item, image);

            return item;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

}
