/*
 * Captures the app version, platform type and bundle identifier once, when an instance is created,
 * for crash reports.
 */
package com.jalbevio.commons.events;

import com.jalbevio.commons.AppConfig;
import com.badlogic.gdx.Gdx;

public final class AppInfo {

    public final String version = AppConfig.getInstance().getAppVersion();
    public final String platform = Gdx.app.getType().name();
    public final String bundleId = AppConfig.getInstance().getPackageName();
}
