/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: composing a mail through Android's mail intent on the launch activity. */
package org.robovm.pods.mobile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import org.robovm.pods.Log;
import org.robovm.pods.Platform;
import org.robovm.pods.android.AndroidConfig;

/**
 * Opens the user's mail app with a prepared mail; the user sends it.
 */
public class MailComposer {
    private String to;
    private String subject;
    private String message;

    public MailComposer() {
    }

    public MailComposer setTo(String to) {
        this.to = to;
        return this;
    }

    public MailComposer setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public MailComposer setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Opens the mail app on the UI thread. On a platform without one the mail is only logged.
     */
    public void show() {
        Platform platform = Platform.getPlatform();
        if (!platform.isAndroid()) {
            Log.err("No mail app on this platform; mail to %s: %s", to, subject);
            return;
        }
        platform.runOnUIThread(() -> AndroidMail.show(this));
    }

    /**
     * The Android calls, kept in their own class so that a JVM without Android never loads them.
     */
    private static final class AndroidMail {
        static void show(MailComposer mail) {
            Activity activity = AndroidConfig.getLaunchActivity();
            if (activity == null) {
                Log.err("Cannot compose a mail without a launch activity");
                return;
            }
            // A mailto: Uri lets only mail apps answer the intent.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            if (mail.to != null) intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mail.to});
            if (mail.subject != null) intent.putExtra(Intent.EXTRA_SUBJECT, mail.subject);
            if (mail.message != null) intent.putExtra(Intent.EXTRA_TEXT, mail.message);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.err("No mail app to write to %s", mail.to);
            }
        }
    }
}
