package com.jalbevio.commons.util;

import com.jalbevio.commons.AppConfig;
import com.badlogic.gdx.c;
import com.badlogic.gdx.i;

public class AndroidAppRateService implements AppRateService {

    @Override
    public boolean rateApp(String iOSAppId) {
        // On Android the passed id is ignored and replaced with a Play Store link built from this
        // app's package name.
        if (i.app.getType() == c.a.Android) {
            iOSAppId = "market://details?id=" + AppConfig.getInstance().getPackageName();
        }

        i.net.openURI(iOSAppId);
        // Always returns false, so callers cannot tell whether the store page opened.
        return false;
    }

    @Override
    public boolean isNativeReviewAvailable() {
        return false;
    }

}
