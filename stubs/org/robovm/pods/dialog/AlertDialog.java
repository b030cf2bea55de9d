/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: a native alert dialog, shown as Android's own android.app.AlertDialog. */
package org.robovm.pods.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robovm.pods.Log;
import org.robovm.pods.Platform;
import org.robovm.pods.android.AndroidConfig;

/**
 * A native alert with a title, a message and buttons, shown on the launch activity. Android's
 * dialog has three button places: a Cancel-style button takes the negative one, the other buttons
 * take positive, neutral and then negative in the order they were added.
 */
public class AlertDialog {
    private final String title;
    private final String message;
    private final boolean closeable;
    private final List<DialogButton> buttons;

    private AlertDialog(Builder builder) {
        this.title = builder.title;
        this.message = builder.message;
        this.closeable = builder.closeable;
        this.buttons = Collections.unmodifiableList(new ArrayList<>(builder.buttons));
    }

    /**
     * Shows the dialog on the UI thread. On a platform without native dialogs it is only logged.
     */
    public void show() {
        Platform platform = Platform.getPlatform();
        if (!platform.isAndroid()) {
            Log.err("No native dialog on this platform: %s / %s", title, message);
            return;
        }
        platform.runOnUIThread(() -> AndroidPresenter.show(this));
    }

    /**
     * The Android calls, kept in their own class so that a JVM without Android never loads them.
     */
    private static final class AndroidPresenter {
        static void show(AlertDialog dialog) {
            Activity activity = AndroidConfig.getLaunchActivity();
            if (activity == null || activity.isFinishing()) {
                Log.err("Cannot show dialog without a running activity: %s / %s", dialog.title, dialog.message);
                return;
            }
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
            if (dialog.title != null) builder.setTitle(dialog.title);
            if (dialog.message != null) builder.setMessage(dialog.message);
            builder.setCancelable(dialog.closeable);

            DialogButton positive = null;
            DialogButton neutral = null;
            DialogButton negative = null;
            for (DialogButton button : dialog.buttons) {
                if (button.getStyle() == DialogButtonStyle.Cancel && negative == null) {
                    negative = button;
                }
            }
            for (DialogButton button : dialog.buttons) {
                if (button == negative) continue;
                if (positive == null) positive = button;
                else if (neutral == null) neutral = button;
                else negative = button;
            }
            if (positive != null) builder.setPositiveButton(positive.getTitle(), listenerFor(dialog, positive));
            if (neutral != null) builder.setNeutralButton(neutral.getTitle(), listenerFor(dialog, neutral));
            if (negative != null) builder.setNegativeButton(negative.getTitle(), listenerFor(dialog, negative));

            builder.create().show();
        }

        private static DialogInterface.OnClickListener listenerFor(AlertDialog dialog, DialogButton button) {
            // Android closes the dialog itself after a button's click.
            return (dialogInterface, which) -> button.click(dialog);
        }
    }

    public static class Builder {
        private String title;
        private String message;
        private boolean closeable;
        private final List<DialogButton> buttons = new ArrayList<>();

        public Builder() {
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Whether the user may close the dialog without pressing a button (back key, touch
         * outside). False unless set.
         */
        public Builder setCloseable(boolean closeable) {
            this.closeable = closeable;
            return this;
        }

        public Builder addButton(DialogButton button) {
            buttons.add(button);
            return this;
        }

        public AlertDialog build() {
            if (buttons.size() > 3) {
                throw new IllegalStateException("An Android dialog holds at most three buttons");
            }
            return new AlertDialog(this);
        }
    }
}
