package com.jalbevio.wordsnack.util;

import com.jalbevio.commons.AppConfig;
import com.jalbevio.commons.account.AuthenticationData;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;

import org.robovm.pods.mobile.MailComposer;

/**
 * Store link and support mail of the app.
 */
public final class AppUtils {

    /**
     * The App Store page on iOS, the Play Store page everywhere else.
     */
    public static String getAppUrl() {
        AppConfig appConfig = AppConfig.getInstance();
        // Every type but iOS, desktop included, gets the Play Store link.
        if (Gdx.app.getType() == ApplicationType.iOS) {
            return "https://apps.apple.com/app/id" + appConfig.getIOSAppId();
        }
        return "https://play.google.com/store/apps/details?id=" + appConfig.getPackageName();
    }

    /**
     * App name, version and user id, so support can tell which install a mail comes from.
     */
    public static String getDefaultEmailSubject() {
        AppConfig appConfig = AppConfig.getInstance();
        // Gives "<name> <version> | UserID: <id>"; a null id appears as the text null.
        return String.format("%s %s | UserID: %s", appConfig.getAppName(), appConfig.getAppVersion(),
                AuthenticationData.getInstance().getUserId());
    }

    /**
     * Opens the platform's mail composer with the mail filled in; the player sends it.
     */
    public static void writeEmail(String to, String subject, String body) {
        new MailComposer()
                .setTo(to)
                .setSubject(subject)
                .setMessage(body)
                .show();
    }
}
