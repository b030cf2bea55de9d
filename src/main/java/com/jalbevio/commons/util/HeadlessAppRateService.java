package com.jalbevio.commons.util;

import com.jalbevio.commons.AppConfig;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

class HeadlessAppRateService implements AppRateService {

    @Override
    public boolean rateApp(String iOSAppId) {
        // On Android the passed id is replaced with a Play Store link for this app's package.
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            iOSAppId = "market://details?id=" + AppConfig.getInstance().getPackageName();
        }

        Gdx.net.openURI(iOSAppId);
        return false;
    }

    @Override
    public boolean isNativeReviewAvailable() {
        return false;
    }

}
