/*
 * Asks the user to rate the app: it shows five stars and a message, and may promise a credit
 * reward. rateApp uses the platform's native review when it is available and skips the dialog.
 * Otherwise it shows the dialog and records whether the request came from a game. willShow decides
 * whether the reward is offered. Pressing the button calls doAppRate, which records the first
 * rating and, when the reward was offered, registers a listener that grants it once when the app
 * resumes.
 */
package com.jalbevio.wordsnack.scene.dialogs;

import com.jalbevio.commons.AppConfig;
import com.jalbevio.commons.notifications.NotificationUtils;
import com.jalbevio.commons.scene.Image;
import com.jalbevio.commons.scene.Table;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.util.AppRater;
import com.jalbevio.wordsnack.RemoteConfig;
import com.jalbevio.wordsnack.billing.Earnable;
import com.jalbevio.wordsnack.events.Events;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.status.RewardStatus;
import com.jalbevio.wordsnack.util.AppUtils;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.utils.Align;

public class RateDialog extends AlertDialog {

    private Image[] stars;
    private Table starTable;

    private boolean game;
    private boolean isInRewardLang;

    /**
     * Static and shared by all instances: when the app resumes, it grants the Rate reward, shows
     * how much was earned, and then removes itself.
     */
    private static final LifecycleListener RATE_LISTENER;

    static {
        RATE_LISTENER = new LifecycleListener() {
            @Override
            public void resume() {
                NotificationUtils.showCreditsNotification(Earnable.Rate.earn());
                // only grant the reward the first time
                Gdx.app.removeLifecycleListener(RATE_LISTENER);
            }

            @Override
            public void dispose() {}

            @Override
            public void pause() {}
        };
    }

    /**
     * Only the first rating marks the app as rated, sends the event and may register the reward.
     * Every call, including later ones, opens the store page.
     */
    private void doAppRate() {
        if (!RewardStatus.getInstance().hasRatedApp()) {
            RewardStatus.getInstance().setAppRated();
            Events.ratedApp(game);

            // The reward listener is added only where willShow offered the reward in its text.
            if (isInRewardLang) {
                Gdx.app.addLifecycleListener(RATE_LISTENER);
            }
        }
        AppRater.rateApp(AppUtils.getAppUrl());
    }

    /**
     * The stars are sized before the base layout, and message is placed after it, so these values
     * replace where the base layout put message.
     */
    @Override
    public void layout() {

        starTable.setSizeX(0.8f, 0.16f);
        starTable.setPositionX(0.5f, 0.7f, Align.center);

        for (Image star : stars) {
            star.setSizeX(-1, 1);
        }

        super.layout();

        message.setSizeX(0.85f, 0.22f);
        message.setLineHeight(0.4f);
        message.setPositionX(0.5f, 0.45f, Align.center);
    }

    @Override
    protected void setup() {

        super.setup();

        stars = new Image[5];

        addActor(starTable = new Table());

        // Expanding every cell shares the table's space equally among the five stars.
        starTable.defaults().expand();

        for (int i = 0; i < stars.length; i++) {
            Image star = new Image("star-icon");
            starTable.add(star);

            stars[i] = star;
        }
    }

    public static void rateApp(boolean game) {
        // The native path skips the dialog, so it sets no rated flag, sends no event and gives no
        // reward.
        if (AppRater.isNativeReviewAvailable()) {
            AppRater.rateApp(AppUtils.getAppUrl());
            return;
        }
        RateDialog rateDialog = DialogManager.getInstance().showDialog(RateDialog.class);
        // Assigned after the dialog is shown; doAppRate reads it later, when the button is
        // pressed.
        rateDialog.game = game;
    }

    @Override
    protected void willShow() {
        super.willShow();

        String pkgName = AppConfig.getInstance().getPackageName();

        try {
            // Keeps the text after the last dot, so "x.y.z" becomes "z". With no dot, lastIndexOf
            // gives -1 and +1 gives 0, so the whole name is kept.
            pkgName = pkgName.substring(pkgName.lastIndexOf('.')+1);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // iOS never gets the reward. Elsewhere, remote config decides it by the package-name
        // suffix.
        isInRewardLang = (Gdx.app.getType() != ApplicationType.iOS) && RemoteConfig.getInstance().shouldRewardRateInLanguage(pkgName);
        String title = L.loc("dialog.rate.title");
        String message = L.loc("dialog.rate.message");
        if (isInRewardLang) {
            message = message + " " + L.loc("dialog.rate.reward", RemoteConfig.getInstance().getReward(Earnable.Rate));
        }
        // The button runs doAppRate.
        setContent(title, message, L.loc("dialog.rate.button"), this::doAppRate, null, null, null);
    }
}
