package com.jalbevio.commons.util;

import com.jalbevio.commons.AppConfig;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

class HeadlessAppRateService implements AppRateService {

    @Override
    public boolean rateApp(String appUrl) {
        // On Android the passed URL is replaced with a Play Store link for this app's package.
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            appUrl = "market://details?id=" + AppConfig.getInstance().getPackageName();
        }

        Gdx.net.openURI(appUrl);
        return false;
    }

    @Override
    public boolean isNativeReviewAvailable() {
        return false;
    }

}
