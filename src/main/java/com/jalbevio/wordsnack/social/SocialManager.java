/*
 * Routes in-app sharing, Facebook invites and fan-page likes to social networks, granting credits
 * when a share is incentivized. The public share and shareScreenshot methods first check the
 * per-network cooldown for incentivized shares. They then log into Facebook if needed and hand off
 * to the private doShare and doShareScreenshot pairs, which build a ShareItem and pass it to the
 * one ItemSharer, either directly or through ScreenshotSharer. The result callback records the
 * share time, awards credits, logs events and then invokes the caller's callback. The instance is
 * created lazily, and its constructor installs a Facebook fallback handler on the sharer that
 * re-enters these same share paths.
 */
package com.jalbevio.wordsnack.social;

import com.jalbevio.commons.facebook.FacebookLoginListener;
import com.jalbevio.commons.facebook.FacebookManager;
import com.jalbevio.commons.facebook.FacebookUserProfile;
import com.jalbevio.commons.facebook.invite.FacebookInviteListener;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.notifications.NotificationUtils;
import com.jalbevio.commons.scene.AppNotification;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.util.Debug;
import com.jalbevio.commons.util.ScreenshotSharer;
import com.jalbevio.commons.util.ThreadUtils;
import com.jalbevio.commons.util.TimeFormatUtils;
import com.jalbevio.wordsnack.RemoteConfig;
import com.jalbevio.wordsnack.account.AccountData;
import com.jalbevio.wordsnack.billing.Earnable;
import com.jalbevio.wordsnack.events.Events;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.scene.dialogs.ShareDialog;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.RewardStatus;
import com.jalbevio.wordsnack.status.Settings;
import com.jalbevio.wordsnack.util.AppUtils;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

import org.robovm.pods.Callback1;
import org.robovm.pods.mobile.ItemSharer;
import org.robovm.pods.mobile.ShareItem;
import org.robovm.pods.mobile.ShareResult;
import org.robovm.pods.mobile.SocialNetwork;

public final class SocialManager {
    private static final String TAG = SocialManager.class.getSimpleName();

    /**
     * The single sharer used by direct shares. The Facebook fallback callback is installed on it,
     * and screenshotSharer is built around it.
     */
    private final ItemSharer sharer = new ItemSharer();
    private final ScreenshotSharer screenshotSharer;

    private SocialManager() {
        // The callback is set on the sharer before screenshotSharer is constructed around that
        // same instance.
        setupOtherFacebookCallback(sharer);
        screenshotSharer = new ScreenshotSharer(sharer);
    }

    /**
     * Returns whether the network's share cooldown has passed. When it has not, an info
     * notification shows the remaining wait time, formatted by TimeFormatUtils with 3 as its
     * second argument, before false is returned.
     */
    private boolean canShareIncentivized(final SocialNetwork socialNetwork) {
        final boolean canShare = RewardStatus.getInstance().getShareTimes().canShare(socialNetwork);
        if (!canShare) {
            final long remainingTime = RewardStatus.getInstance().getShareTimes().getRemainingWaitTime(socialNetwork);
            NotificationUtils.showNotification(AppNotification.NotificationType.Info, L.loc("notification.error.share", TimeFormatUtils.formatTime(remainingTime, 3)));
        }
        return canShare;
    }

    /**
     * Starts from the default subject and app URL. If remote config supplies a share token that
     * differs from the one stored in Settings, it switches to the alternate subject, trims the
     * message at its last '#' and points the URL at a page chosen by language code. The callback
     * is wrapped so the token is saved only after a Done result. Once a token is saved, later
     * shares use the defaults again until remote config changes the token.
     */
    private void doShare(final SocialNetwork network, String message, final boolean incentivized, final Callback1<ShareResult> callback) {
        String subject = L.loc("app.name");
        String url = AppUtils.getAppUrl();
        Callback1<ShareResult> wrappedCallback = callback;
        boolean useWordPark = false;
        // Any exception from remote config, settings or localization is printed. The share still
        // goes ahead with whatever values were assigned before the throw.
        try {
            final String currentShareToken = RemoteConfig.getInstance().getAppShareToken();
            if (currentShareToken != null && !currentShareToken.equals(Settings.getInstance().getAppShareToken())) {
                // the token is stored only once a share has been completed
                final Callback1<ShareResult> originalCallback = callback;
                wrappedCallback = new Callback1<ShareResult>() {
                    @Override
                    public void invoke(ShareResult arg) {
                        if (arg == ShareResult.Done) {
                            Settings.getInstance().setAppShareToken(currentShareToken);
                        }
                        if (originalCallback != null)
                            originalCallback.invoke(arg);
                    }
                };
                // The flag only changes the event label recorded in the five-argument doShare.
                useWordPark = true; // flag to know in which server is the share pointing at
                Language l = Localization.getInstance().getLanguage();

                subject = L.loc("share.game.name");
                if (message != null) {
                    // For example, "Play now #wordgame" has its last '#' at index 9 and becomes
                    // "Play now ". A message whose only '#' is at index 0 is kept whole because
                    // the index must be above 0.
                    int idxOfHash = message.lastIndexOf("#");
                    if (idxOfHash > 0 && idxOfHash < message.length()) {
                        message = message.substring(0, idxOfHash);
                    }
                }
                url = "https://share-site.example/" + l.getCode();
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        doShare(network, new ShareItem()
                        .setSubject(subject)
                        .setMessage(message)
                        .setUrl(url),
                incentivized,
                useWordPark,
                wrappedCallback
        );
    }

    /**
     * The screenshot variant always uses the default subject and app URL, with no share-token
     * handling.
     */
    private void doShareScreenshot(final SocialNetwork network, final String message, final boolean incentivized, final Callback1<ShareResult> callback) {
        doShareScreenshot(network, new ShareItem()
                        .setSubject(L.loc("app.name"))
                        .setMessage(message)
                        .setUrl(AppUtils.getAppUrl()),
                incentivized,
                callback
        );
    }

    /**
     * Picks a fan-page name from the current language. CS and SK share one page, HU and RO share
     * another, and unlisted languages get the default. The name is URL-encoded as UTF-8, and the
     * raw name is appended only if that encoding is reported unsupported.
     */
    public static String getFacebookFanpageLink() {
        String fanpageName;
        switch (Localization.getInstance().getLanguage()) {
            case CS:
            case SK:
                fanpageName = "example-fanpage-cs";
                break;
            case DA:
                fanpageName = "example-fanpage-da";
                break;
            case DE:
                fanpageName = "example-fanpage-de";
                break;
            case HU:
            case RO:
                fanpageName = "example-fanpage-hu";
                break;
            case NL:
                fanpageName = "example-fanpage-nl";
                break;
            case PL:
                fanpageName = "example-fanpage-pl";
                break;
            case SV:
                fanpageName = "example-fanpage-sv";
                break;
            default:
                fanpageName = "example-fanpage";
                break;
        }

        try {
            return "https://www.facebook.com/" + URLEncoder.encode(fanpageName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "https://www.facebook.com/" + fanpageName;
        }
    }

    private static SocialManager instance = null;

    /**
     * Created on first call. Construction also installs the sharer's Facebook fallback callback.
     */
    public static SocialManager getInstance() {
        if (instance == null) {
            instance = new SocialManager();
        }
        return instance;
    }

    private boolean isIOSFacebookAppInstalled() {
        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            try {
                final Class<?> applicationClass = Class.forName("org.robovm.apple.uikit.UIApplication");
                final Class<?> urlClass = Class.forName("org.robovm.apple.foundation.NSURL");
                final Object sharedApplication = applicationClass.getDeclaredMethod("getSharedApplication").invoke(null);
                final Object url = urlClass.getDeclaredConstructor(String.class).newInstance("fb://");
                final Object result = applicationClass.getDeclaredMethod("canOpenURL", urlClass).invoke(sharedApplication, url);
                return (Boolean) result;
            }
            catch (Throwable t) {
                t.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public void askShare() {
        if (shouldAskShare()) {
            DialogManager.getInstance().showDialog(ShareDialog.class);
        }
    }

    /**
     * Each check that fails suppresses the dialog. Passing requires remote config to allow the
     * dialog, the Facebook cooldown to be over, no purchases, and fewer than 500 credits. The
     * level must then satisfy level % 20 == 15 and be at most 200, so qualifying levels are 15,
     * 35, 55 … 195. For example, level 35 gives 35 % 20 = 15 and passes, while level 40 gives 0
     * and fails.
     */
    private boolean shouldAskShare() {
        if (!RemoteConfig.getInstance().shouldShowShareDialog())
            return false;

        if (!RewardStatus.getInstance().getShareTimes().canShare(SocialNetwork.Facebook))
            return false;

        if (AccountData.getInstance().getPurchases() > 0)
            return false;

        final int level = PlayerStatus.getInstance().getLevelProgress().level();
        if (level < 14)
            return false;

        if (PlayerStatus.getInstance().getAvailableCredits() >= 500)
            return false;

        return level <= 200 && level % 20 == 15;
    }

    public boolean canLikeFacebookFanPage() {
        return !RewardStatus.getInstance().isFacebookFanPageLiked();
    }

    /**
     * Cancel, error and success all run completion when it is non-null. Only success logs the
     * event and grants credits.
     */
    public void invite(final Runnable completion) {
        final String title = L.loc("invite.title");
        final String message = L.loc("invite.message");

        FacebookManager.getInstance().getInviteManager().invite(title, message, true,
                new FacebookInviteListener() {
                    @Override
                    public void onCancel() {
                        if (completion != null)
                            completion.run();
                    }

                    @Override
                    public void onError() {
                        if (completion != null)
                            completion.run();
                    }

                    @Override
                    public void onSuccess(int requestsSent, int notificationSent) {
                        Events.invite(SocialNetwork.Facebook, requestsSent, notificationSent);
                        // The reward scales with notificationSent, not requestsSent. If the Invite
                        // reward were 10 and 3 notifications were sent, 30 credits would be added.
                        int credits = Earnable.Invite.getReward() * (notificationSent);
                        PlayerStatus.getInstance().addCredits(credits);
                        NotificationUtils.showNotification(AppNotification.NotificationType.Credits, L.loc("notification.invite.success", notificationSent, credits));
                        if (completion != null)
                            completion.run();
                    }
                });

    }

    /**
     * The page is marked as liked before the URL opens, so canLikeFacebookFanPage returns false
     * from then on whatever the user does. Credits are granted on the next resume, when the app
     * comes back to the foreground.
     */
    public void likeFacebookFanpage(final Runnable onComplete) {
        RewardStatus.getInstance().setFacebookFanPageLiked();
        Gdx.app.addLifecycleListener(new LifecycleListener() {
            @Override
            public void pause() {
            }

            @Override
            public void resume() {
                if (onComplete != null)
                    onComplete.run();
                NotificationUtils.showCreditsNotification(Earnable.Fanpage.earn());
                // The listener removes itself after its first resume, so each call grants the
                // fan-page reward once.
                Gdx.app.removeLifecycleListener(this);
            }

            @Override
            public void dispose() {
            }
        });
        Events.likedFacebookFanpage();
        Gdx.net.openURI(getFacebookFanpageLink());
    }

    public void share(final SocialNetwork network, final boolean incentivized, final Callback1<ShareResult> callback) {
        share(network, L.loc("share.message"), incentivized, callback);
    }

    /**
     * An incentivized request still on cooldown reports Cancelled without sharing. Facebook needs
     * a login first: a cancelled login reports Cancelled and a failed one reports Failed. On these
     * paths completion is invoked without a null check, unlike the private doShare methods.
     */
    public void shareScreenshot(final SocialNetwork network, final String message, final boolean incentivized, final Callback1<ShareResult> completion) {
        if (incentivized) {
            if (!canShareIncentivized(network)) {
                completion.invoke(ShareResult.Cancelled);
                return;
            }
        }
        if (network == SocialNetwork.Facebook && !FacebookManager.getInstance().isLoggedIn()) {
            FacebookManager.getInstance().login(new FacebookLoginListener() {
                @Override
                public void onSuccess(FacebookUserProfile profile, Set<String> permissions) {
                    doShareScreenshot(network, message, incentivized, completion);
                }

                @Override
                public void onCancel() {
                    completion.invoke(ShareResult.Cancelled);
                }

                @Override
                public void onError() {
                    completion.invoke(ShareResult.Failed);
                }
            });
        } else {
            doShareScreenshot(network, message, incentivized, completion);
        }
    }

    /**
     * Follows the same gate-then-login flow as shareScreenshot, but ends in the text share path,
     * which applies the remote-config share-token logic.
     */
    public void share(final SocialNetwork network, final String message, final boolean incentivized, final Callback1<ShareResult> completion) {
        if (incentivized) {
            if (!canShareIncentivized(network)) {
                completion.invoke(ShareResult.Cancelled);
                return;
            }
        }
        if (network == SocialNetwork.Facebook && !FacebookManager.getInstance().isLoggedIn()) {
            FacebookManager.getInstance().login(new FacebookLoginListener() {
                @Override
                public void onSuccess(FacebookUserProfile profile, Set<String> permissions) {
                    doShare(network, message, incentivized, completion);
                }

                @Override
                public void onCancel() {
                    completion.invoke(ShareResult.Cancelled);
                }

                @Override
                public void onError() {
                    completion.invoke(ShareResult.Failed);
                }
            });
        } else {
            doShare(network, message, incentivized, completion);
        }
    }

    private void doShareScreenshot(final SocialNetwork network, final ShareItem item, final boolean incentivized, final Callback1<ShareResult> callback) {
        // Screens under 1500 pixels tall share at full size and taller ones at half. For example,
        // a height of 2436 gives a ratio of 0.5.
        float sizeRatio = Gdx.graphics.getHeight() < 1500 ? 1.0f : 0.5f;
        // Only a Done result on an incentivized share records the cooldown and grants credits,
        // though every Done logs a "Screenshot" event. Failed shows a warning. Any other result is
        // only logged and forwarded to the callback.
        screenshotSharer.share(network, item, sizeRatio, result -> {
            if (result == ShareResult.Done) {
                if (incentivized) {
                    RewardStatus.getInstance().getShareTimes().share(network);
                    NotificationUtils.showCreditsNotification(Earnable.Share.earn());
                }
                Events.shared(network, "Screenshot");
            } else if (result == ShareResult.Failed) {
                NotificationUtils.showNotification(AppNotification.NotificationType.Warning, L.loc("notification.error"));
            }

            Debug.log(TAG, "Did share screenshot with result: " + result);

            if (callback != null)
                callback.invoke(result);
        });
    }

    private void doShare(final SocialNetwork network, final ShareItem item, final boolean incentivized, final boolean useWordPark, final Callback1<ShareResult> callback) {
        // The result is handled inside ThreadUtils.postRunnable rather than directly in the
        // sharer's callback, unlike the screenshot path. The Done, Failed and other branches
        // otherwise mirror doShareScreenshot.
        sharer.share(item, network, result -> ThreadUtils.postRunnable(() -> {
            if (result == ShareResult.Done) {
                if (incentivized) {
                    RewardStatus.getInstance().getShareTimes().share(network);
                    NotificationUtils.showCreditsNotification(Earnable.Share.earn());
                }
                Events.shared(network, useWordPark ? "Word Park" : "Default");
            } else if (result == ShareResult.Failed) {
                NotificationUtils.showNotification(AppNotification.NotificationType.Warning, L.loc("notification.error"));
            }

            Debug.log(TAG, "Did share with result: " + result);

            if (callback != null)
                callback.invoke(result);
        }));
    }

    /**
     * Runs when the sharer hands a Facebook share back through its fallback callback. After
     * logging in if needed, an installed iOS Facebook app leads to a screenshot share of the given
     * item. Otherwise the item's message goes through the public text share. Both paths are
     * non-incentivized with a null callback, and a cancelled or failed login does nothing.
     */
    private void setupOtherFacebookCallback(ItemSharer sharer) {
        sharer.setOtherFacebookCallback(shareItem -> {
            if (!FacebookManager.getInstance().isLoggedIn()) {
                FacebookManager.getInstance().login(new FacebookLoginListener() {
                    @Override
                    public void onSuccess(FacebookUserProfile profile, Set<String> permissions) {
                        if (isIOSFacebookAppInstalled()) {
                            doShareScreenshot(SocialNetwork.Facebook, shareItem, false, null);
                        }
                        else {
                            // Calling the public share re-checks the login and sends the message
                            // through doShare's share-token logic, so the item's own subject and
                            // URL are not reused.
                            share(SocialNetwork.Facebook, shareItem.getMessage(), false, null);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError() {
                    }
                });
            } else {
                if (isIOSFacebookAppInstalled()) {
                    doShareScreenshot(SocialNetwork.Facebook, shareItem, false, null);
                }
                else {
                    share(SocialNetwork.Facebook, shareItem.getMessage(), false, null);
                }
            }
        });
    }
}
