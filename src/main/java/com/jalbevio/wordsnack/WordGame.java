/*
 * Game entry point that wires the shared engine managers to this game's ads, store, levels,
 * screens and dialogs, then hands control to the splash screen. create() sets up the managers and
 * privacy handling, and the splash screen's completion handler calls start(). start() loads the
 * skin, fonts, dialogs and text before switching to the start or game screen. Consent gates
 * install tracking, ad setup, account authentication and notification scheduling; losing required
 * consent logs the user out, deletes the account and exits the app. Redeemed coupons arrive
 * through handleCoupon, which updates PlayerStatus and shows a notification.
 */
package com.jalbevio.wordsnack;

import com.jalbevio.commons.AppConfig;
import com.jalbevio.commons.CommonsGame;
import com.jalbevio.commons.account.AccountManager;
import com.jalbevio.commons.account.apple.AppleAuthenticationManager;
import com.jalbevio.commons.account.firebase.firestore.FirebaseFirestoreAccountFunctions;
import com.jalbevio.commons.audio.AudioManager;
import com.jalbevio.commons.billing.Coupon;
import com.jalbevio.commons.billing.CouponManager;
import com.jalbevio.commons.events.CrashReporter;
import com.jalbevio.commons.facebook.FacebookManager;
import com.jalbevio.commons.graphics.AppSkin;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.commons.notifications.NotificationUtils;
import com.jalbevio.commons.privacy.ConsentStatus;
import com.jalbevio.commons.privacy.PrivacyManager;
import com.jalbevio.commons.scene.AppNotification;
import com.jalbevio.commons.scene.dialogs.DialogManager;
import com.jalbevio.commons.screens.Navigation;
import com.jalbevio.commons.screens.ScreenManager;
import com.jalbevio.commons.screens.Transition;
import com.jalbevio.commons.storage.StorageManager;
import com.jalbevio.commons.util.AppInstallTracker;
import com.jalbevio.commons.util.TimerUtils;
import com.jalbevio.wordsnack.ads.AdManager;
import com.jalbevio.wordsnack.billing.ShopManager;
import com.jalbevio.wordsnack.level.LevelManager;
import com.jalbevio.wordsnack.localization.GraphicsLocalizer;
import com.jalbevio.wordsnack.localization.L;
import com.jalbevio.wordsnack.notifications.PushNotifications;
import com.jalbevio.wordsnack.scene.GameNotificationPopup;
import com.jalbevio.wordsnack.scene.StatusBar;
import com.jalbevio.wordsnack.scene.dialogs.AdOptionsDialog;
import com.jalbevio.wordsnack.scene.dialogs.AlertDialog;
import com.jalbevio.wordsnack.scene.dialogs.DailyBonusDialog;
import com.jalbevio.wordsnack.scene.dialogs.FreeCoinsDialog;
import com.jalbevio.wordsnack.scene.dialogs.GameCompletionDialog;
import com.jalbevio.wordsnack.scene.dialogs.LanguageSelectDialog;
import com.jalbevio.wordsnack.scene.dialogs.PrivacyConsentDialog;
import com.jalbevio.wordsnack.scene.dialogs.RateDialog;
import com.jalbevio.wordsnack.scene.dialogs.SettingsDialog;
import com.jalbevio.wordsnack.scene.dialogs.ShareDialog;
import com.jalbevio.wordsnack.scene.dialogs.ShopDialog;
import com.jalbevio.wordsnack.scene.dialogs.TutorialDialog;
import com.jalbevio.wordsnack.screens.SplashScreen;
import com.jalbevio.wordsnack.screens.StartScreen;
import com.jalbevio.wordsnack.screens.game.GameScreen;
import com.jalbevio.wordsnack.status.LevelProgress;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.Settings;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public class WordGame extends CommonsGame {

   /**
    * Field names passed to AccountManager.setSyncFields in create().
    */
   private static final String[] ACCOUNT_SYNC_FIELDS = {"login", "randomSeed", "premium", "facebookId", "appleId", "appVersion", "progress"};

   /**
    * Applies a redeemed coupon according to its type string; several aliases map to each effect,
    * and coupon.getNewValue derives the new amount from the current one. An unrecognized type
    * leaves type and message null, so nothing changes and no notification is shown.
    */
   private void handleCoupon(final Coupon coupon) {
      String message = null;
      AppNotification.NotificationType type = null;

      switch (coupon.getType()) {
         case "c":
         case "coins":
         case "hints":
         case "credits": {
            // The long result is narrowed to int when stored, while the notification shows the
            // long value.
            long credits = coupon.getNewValue(PlayerStatus.getInstance().getAvailableCredits());
            PlayerStatus.getInstance().setCredits((int)credits);
            type = AppNotification.NotificationType.Credits;
            message = L.loc("notification.coupon.success.credits", credits);
            break;
         }

         case "a":
         case "p":
         case "ads":
         case "premium":
         case "adfree":
         case "adsfree": {
            // remove ads and add credits because of removed ads
            long credits = coupon.getNewValue(PlayerStatus.getInstance().getAvailableCredits());
            PlayerStatus.getInstance().setCredits((int)credits);
            AdManager.getInstance().removeAds();
            ShopDialog shopDialog =  DialogManager.getInstance().getDialog(ShopDialog.class);
            // The shop dialog is refreshed only when it is visible, so an open shop reflects the
            // removed ads.
            if (shopDialog.isShown())
               shopDialog.update();
            type = AppNotification.NotificationType.Credits;
            message = L.loc("notification.coupon.success.premium", credits);
            break;
         }

         case "l":
         case "lvl":
         case "level": {
            LevelProgress progress = PlayerStatus.getInstance().getLevelProgress();
            // The new level is computed from the current one; the status bar then plays its
            // level-complete animation for that level and the settings dialog is closed.
            int newLevel = (int)coupon.getNewValue(progress.level());
            progress.setLevel(newLevel);
            StatusBar navigationBar = (StatusBar)Navigation.getInstance().getNavigationBar();
            navigationBar.showLevelCompleteAnimation(newLevel);
            DialogManager.getInstance().hideDialog(SettingsDialog.class);
            type = AppNotification.NotificationType.Info;
            message = L.loc("notification.coupon.success.level", newLevel);
            break;
         }
      }

      // Each handled case sets both values, so this check only filters out unknown types.
      if ((type != null) && (message != null))
         NotificationUtils.showNotification(type, message);
   }

   /**
    * Does nothing without a Unity Ads config or once AppInstallTracker reports it has tracked. The
    * game id is picked by platform; on a platform other than iOS or Android, or when the matching
    * id is null, gameId stays null and nothing is tracked.
    */
   private void trackInstall() {
      AppConfig.SingleIdConfig unityAdsConfig = AppConfig.getInstance().getUnityAdsConfig();
      if ((unityAdsConfig != null) && !AppInstallTracker.getInstance().hasTracked()) {
         String gameId = null;
         Application.ApplicationType type = Gdx.app.getType();
         if ((type == Application.ApplicationType.iOS) && (unityAdsConfig.ios != null) && (unityAdsConfig.ios.id != null))
            gameId = unityAdsConfig.ios.id;
         else if ((type == Application.ApplicationType.Android) && (unityAdsConfig.android != null) && (unityAdsConfig.android.id != null))
            gameId = unityAdsConfig.android.id;

         if (gameId != null) {
            AppInstallTracker.getInstance().setConfiguration(new AppInstallTracker.Configuration().addNetwork("unityads", "gameId", gameId));
            AppInstallTracker.getInstance().trackInstall();
         }
      }
   }

   /**
    * The consent upgrade happens before the shared create() runs; managers, screens and the store
    * are registered after it.
    */
   @Override
   public void create() {
      // an existing consent is always upgraded to personalized ads
      if (PrivacyManager.getInstance().hasConsent() && (PrivacyManager.getInstance().getConsentStatus() != ConsentStatus.PERSONALIZED_ADS))
         PrivacyManager.getInstance().setConsentStatus(ConsentStatus.PERSONALIZED_ADS);

      super.create();

      registerManager(AdManager.getInstance());
      PushNotifications.registerNotificationHandler();
      Localization.getInstance().registerLocalizable(LevelManager.getInstance());
      CouponManager.getInstance().setCallback(this::handleCoupon);

      ScreenManager.getInstance().setScreenHandler(this);
      ScreenManager.getInstance().registerScreens(SplashScreen.class, StartScreen.class, GameScreen.class);
      // The splash screen calls start() when it finishes, and start() is where the skin and
      // dialogs are loaded.
      ScreenManager.getInstance().getScreen(SplashScreen.class).setCompletionHandler(this::start);
      ScreenManager.getInstance().setActiveScreen(SplashScreen.class);

      registerManager(ShopManager.getInstance());
      // The store is set up whatever the consent state, unlike ads and accounts below.
      ShopManager.getInstance().setupStore();

      AccountManager.getInstance().setSyncFields(ACCOUNT_SYNC_FIELDS);
      // With consent already given, install tracking, ad setup and authentication run now;
      // otherwise they wait for the listener below.
      if (PrivacyManager.getInstance().hasConsent()) {
         trackInstall();
         AdManager.getInstance().setup();
         AccountManager.getInstance().authenticate();
      }

      PrivacyManager.getInstance().setConsentChangeListener(status -> {
         // If consent is reset to NONE where consent is required, the account is wiped: the app
         // logs out of Facebook and Apple, deletes the user remotely, then clears local
         // preferences and exits. Any other status runs the same three startup steps as an
         // existing consent.
         if ((status == ConsentStatus.NONE) && PrivacyManager.getInstance().isConsentRequired()) {
            FacebookManager.getInstance().logout();
            AppleAuthenticationManager.getInstance().logout();
            FirebaseFirestoreAccountFunctions.deleteUser((userId, throwable) -> {
               if (throwable != null) {
                  System.err.println("Failed to delete user with id: " + userId);
                  throwable.printStackTrace();
               } else {
                  System.out.println("Successfully deleted user with id: " + userId);
               }
               // Preferences are cleared and flushed whether the deletion succeeded or failed.
               StorageManager.getInstance().getPreferences().clear();
               StorageManager.getInstance().getPreferences().flush();
               // The exit is scheduled through TimerUtils instead of running inline; on Android
               // the process is killed before System.exit is called.
               TimerUtils.schedule(() -> {
                  // kill app
                  if (Gdx.app.getType() == Application.ApplicationType.Android)
                     CrashReporter.killAndroid();
                  System.exit(0);
               }, 1);
            });
         } else {
            trackInstall();
            AdManager.getInstance().setup();
            AccountManager.getInstance().authenticate();
         }
      });
      // Called only after the consent listener is registered.
      PrivacyManager.getInstance().setup();

      // Localized graphics are reset here; start() later adds the localized textures and fonts for
      // the current language.
      GraphicsLocalizer.reset();
   }

   /**
    * Notifications are scheduled on pause and cancelled on resume, both only with consent.
    */
   @Override
   public void pause() {
      super.pause();

      // create the notifications for resume
      if (PrivacyManager.getInstance().hasConsent())
         PushNotifications.scheduleNotifications();
   }

   @Override
   public void resume() {
      super.resume();

      // cancel notifications since the app is active
      if (PrivacyManager.getInstance().hasConsent())
         PushNotifications.cancelAllNotifications();
   }

   /**
    * Runs when the splash screen completes, as set up in create(). Every setup step finishes
    * before changeScreen, so the chosen screen already has the skin, navigation bar, dialogs and
    * text.
    */
   public void start() {
      // load from the skin before game screen is loaded
      Language language = Localization.getInstance().getLanguage();
      GraphicsLocalizer.addLocalizedTexturesToSkin(language);
      AppSkin.getInstance().setup(Gdx.files.internal("img/skin.xml"));
      GraphicsLocalizer.updateFonts(language);  // after setting skin

      // The status bar is installed as the navigation bar; handleCoupon later casts it back to
      // StatusBar.
      Navigation.getInstance().setNavigationBar(new StatusBar());
      ScreenManager.getInstance().setupStages();
      AppNotification.getInstance().setPopup(new GameNotificationPopup());
      DialogManager.getInstance().registerDialogs(AlertDialog.class, SettingsDialog.class, LanguageSelectDialog.class, ShopDialog.class, FreeCoinsDialog.class, DailyBonusDialog.class, ShareDialog.class, TutorialDialog.class, RateDialog.class, GameCompletionDialog.class, AdOptionsDialog.class, PrivacyConsentDialog.class);
      Localization.getInstance().setup(Gdx.files.internal("loc/text"));
      // Background music loops at volume 0.9.
      AudioManager.getInstance().playMusic("background", 0.9f, true);

      Class screen;
      Transition transition;
      // The game screen opens only when the game was started before and consent is present; if
      // either is missing, the start screen opens.
      if (!Settings.getInstance().isGameStarted() || !PrivacyManager.getInstance().hasConsent()) {
         // first run or no consent yet: begin on the start screen
         screen = StartScreen.class;
         transition = Transition.none;
      } else {
         // otherwise go straight to the game
         screen = GameScreen.class;
         transition = Transition.fade;
      }

      // Both choices pass the same 0.5f duration, including Transition.none.
      ScreenManager.getInstance().changeScreen(screen, transition, 0.5f);
   }
}
