/*
 * Static facade that resolves the platform's AppRateService on first use and forwards calls to it.
 */
package com.jalbevio.commons.util;

import org.robovm.pods.Platform;

public final class AppRater {

    private static AppRateService service;

    public static boolean isNativeReviewAvailable() {
        setupService();
        return service.isNativeReviewAvailable();
    }

    public static boolean rateApp(String appUrl) {
        setupService();
        return service.rateApp(appUrl);
    }

    private static void setupService() {
        // Resolved once; later calls reuse the cached instance.
        if (service == null) {
            service = Platform.getPlatform().getInstance(AppRateService.class);
        }
    }

}
