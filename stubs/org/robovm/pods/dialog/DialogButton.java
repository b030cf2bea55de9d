/* Replaces the missing part of RoboPods (org.robovm.pods, the cross-platform layer), which no registry serves, for this build: a button of a native dialog. */
package org.robovm.pods.dialog;

/**
 * A button of an {@link AlertDialog}. Pressing it closes the dialog and runs its listener on the
 * UI thread.
 */
public class DialogButton {

    public interface ClickListener {
        void onClick(AlertDialog dialog, DialogButton button);
    }

    private final String title;
    private final DialogButtonStyle style;
    private final ClickListener listener;

    public DialogButton(String title, DialogButtonStyle style, ClickListener listener) {
        this.title = title;
        this.style = style != null ? style : DialogButtonStyle.Default;
        this.listener = listener;
    }

    public String getTitle() {
        return title;
    }

    public DialogButtonStyle getStyle() {
        return style;
    }

    void click(AlertDialog dialog) {
        if (listener != null) {
            listener.onClick(dialog, this);
        }
    }
}
