/*
 * Shows a titled message with one or two buttons, each with an optional callback, plus an optional
 * callback for the close button. Every static show overload fills in defaults and ends in the
 * seven-argument one. That overload gets the dialog from DialogManager and passes everything to
 * setContent. setContent writes into the labels and buttons that setup creates, so it has to run
 * after setup; it also decides the button layout.
 */
package com.jalbevio.wordsnack.scene.dialogs;

import com.jalbevio.commons.scene.Label;
import com.jalbevio.commons.scene.TextButton;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.wordsnack.localization.L;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class AlertDialog extends DefaultDialog {
    Label message;
    private TextButton leftButton;
    private TextButton rightButton;
    /**
     * The left and right callbacks are cleared after running, so each fires at most once per
     * setContent.
     */
    private Runnable left;
    private Runnable right;
    private Runnable closeCallback;
    /**
     * Kept so getTitle returns the text passed to setContent.
     */
    private String title;


    public static void show(String title, String message) {
        // With only a title and message, a single button labeled with the localized OK text closes
        // the dialog and runs nothing.
        show(title, message, L.loc("dialog.ok"));
    }


    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void layout() {
        super.layout();
        message.setSizeX(0.85f, 0.35f);
        message.setLineHeight(0.3f);
        message.setPositionX(0.5f, 0.6f, Align.center);
    }

    public void setContent(String title,
                           String message,
                           String leftButtonText,
                           Runnable leftCallback,
                           String rightText,
                           Runnable rightCallback,
                           Runnable closeCallback) {
        this.title = title;
        // The title is written to the label as well as stored, so a dialog that is already showing
        // displays the new title.
        titleLabel.setText(title);
        this.message.setText(message);
        leftButton.setText(leftButtonText);
        left = leftCallback;
        this.closeCallback = closeCallback;

        // A non-null right text gives two buttons anchored at 48% and 52% of the width, meeting at
        // the center. Otherwise the left button is centered and the right one hidden.
        if (rightText != null) {
            rightButton.setText(rightText);
            right = rightCallback;
            leftButton.setSizeX(0.33f, -1f);
            leftButton.setPositionX(0.48f, 0.12f, Align.bottomRight);
            rightButton.setVisible(true);
            rightButton.setSizeX(0.33f, -1f);
            rightButton.setPositionX(0.52f, 0.12f, Align.bottomLeft);
        } else {
            leftButton.setSizeX(0.33f, -1f);
            leftButton.setPositionX(0.5f, 0.12f, Align.bottom);
            rightButton.setVisible(false);
        }
    }

    @Override
    protected void setup() {
        super.setup();
        addActor(message = new Label(null, Align.center, new Color(0x175F02FF), "letter"));
        message.setWrap(true);

        addActor(leftButton = new TextButton(null, "green"));
        leftButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // The callback runs before the dialog is hidden and is then cleared, so a repeated
                // change event does not run it again.
                if (left != null) {
                    left.run();
                    left = null;
                }
                DialogManager.getInstance().hideDialog(AlertDialog.this);
            }
        });

        addActor(rightButton = new TextButton(null, "blue"));
        rightButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                if (right != null) {
                    right.run();
                    right = null;
                }
                DialogManager.getInstance().hideDialog(AlertDialog.this);
            }
        });

        // The close callback is not cleared after running, and this listener does not hide the
        // dialog itself; it only runs the callback when the close button is clicked.
        close.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (closeCallback != null) {
                    closeCallback.run();
                }
            }
        });
    }


    public static void show(String title, String message,
                            String confirmButtonText) {
        // A single confirm button with no callback.
        show(title, message, confirmButtonText, null);
    }

    public static void show(String title, String message,
                            String confirmButtonText,
                            Runnable confirmCallback) {
        // A null right text selects the single centered-button layout.
        show(title, message, confirmButtonText, confirmCallback, null, null);
    }

    public static void show(String title, String message,
                            String leftButtonText,
                            Runnable leftCallback,
                            String rightText,
                            Runnable rightCallback) {
        // No close callback.
        show(title, message, leftButtonText, leftCallback, rightText, rightCallback, null);
    }

    public static void show(String title, String message,
                            String leftButtonText,
                            Runnable leftCallback,
                            String rightText,
                            Runnable rightCallback,
                            Runnable closeCallback) {
        // Content is applied to the instance that showDialog returns, after the show call.
        AlertDialog alertDialog = DialogManager.getInstance().showDialog(AlertDialog.class);
        alertDialog.setContent(title, message, leftButtonText, leftCallback, rightText, rightCallback, closeCallback);
    }

    @Override
    String getTitleDrawable() {
        // Null selects DefaultDialog's generic decor title.
        return null;
    }
}
