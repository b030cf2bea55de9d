package com.jalbevio.commons.util;

import com.jalbevio.commons.AppConfig;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public class AndroidAppRateService implements AppRateService {

    @Override
    public boolean rateApp(String appUrl) {
        // On Android the passed URL is ignored and replaced with a Play Store link built from this
        // app's package name.
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            appUrl = "market://details?id=" + AppConfig.getInstance().getPackageName();
        }

        Gdx.net.openURI(appUrl);
        // Always returns false, so callers cannot tell whether the store page opened.
        return false;
    }

    @Override
    public boolean isNativeReviewAvailable() {
        return false;
    }

}
