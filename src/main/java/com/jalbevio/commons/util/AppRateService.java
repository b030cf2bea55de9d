/*
 * Platform hook for opening an app rating page and asking whether native in-app review exists.
 */
package com.jalbevio.commons.util;

interface AppRateService {

    boolean rateApp(String appUrl);

    boolean isNativeReviewAvailable();

}
