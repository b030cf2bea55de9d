package com.jalbevio.commons.util;

import com.jalbevio.commons.AppConfig;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public class AndroidAppRateService implements AppRateService {

    @Override
    public boolean rateApp(String iOSAppId) {
        // On Android the passed id is ignored and replaced with a Play Store link built from this
        // app's package name.
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            iOSAppId = "market://details?id=" + AppConfig.getInstance().getPackageName();
        }

        Gdx.net.openURI(iOSAppId);
        // Always returns false, so callers cannot tell whether the store page opened.
        return false;
    }

    @Override
    public boolean isNativeReviewAvailable() {
        return false;
    }

}
