package com.jalbevio.commons.util;

import com.jalbevio.commons.AppConfig;
import com.badlogic.gdx.c;
import com.badlogic.gdx.i;

class HeadlessAppRateService implements AppRateService {

    @Override
    public boolean rateApp(String iOSAppId) {
        // On Android the passed id is replaced with a Play Store link for this app's package.
        if (i.app.getType() == c.a.Android) {
            iOSAppId = "market://details?id=" + AppConfig.getInstance().getPackageName();
        }

        i.net.openURI(iOSAppId);
        return false;
    }

    @Override
    public boolean isNativeReviewAvailable() {
        return false;
    }

}
