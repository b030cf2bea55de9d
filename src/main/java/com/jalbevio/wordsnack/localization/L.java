/*
 * Collects the string keys used to look up translated text, plus static helpers that resolve them
 * through the shared Localization instance. Callers pass a constant to loc for the text in the
 * current language, or to locU for its upper-case form. The varargs overloads pass extra arguments
 * on to Localization's get and getUpperCase. The class keeps no lookup state of its own: each call
 * asks Localization.getInstance(), so results follow the language active at call time, such as
 * after GraphicsLocalizer.changeLanguage switches it.
 */
package com.jalbevio.wordsnack.localization;

import com.jalbevio.commons.localization.Localization;

/**
 * The key constants are static final Strings set from literals, so Java treats them as
 * compile-time constants and copies their values into calling classes. Changing a key value
 * therefore means recompiling every class that uses it.
 */
public final class L {

    ///////////////////////////
    //Localization keys
    //////////////////////////



    public static final String APP_NAME                    = "app.name";
    /**
     * Key values follow their constant names. Dot-separated segments match the name's parts in
     * lower case, and a multiword part keeps its underscore, as DIALOG_NO_THANKS maps to
     * "dialog.no_thanks". Lookups match the key text exactly, so a typo here finds no translation.
     */
    public static final String WORD                        = "word";
    /**
     * Each sign-in provider has its own key under menu.button., so every provider label can be
     * translated separately.
     */
    public static final String MENU_BUTTON_PLAY            = "menu.button.play";
    public static final String MENU_BUTTON_LOGIN           = "menu.button.login";
    public static final String MENU_BUTTON_CONNECT         = "menu.button.connect";
    public static final String MENU_BUTTON_FACEBOOK_SIGNIN = "menu.button.facebook.signin";
    public static final String MENU_BUTTON_APPLE_SIGNIN    = "menu.button.apple.signin";
    /**
     * Keys under the status. prefix; a number to show with them can be passed through the varargs
     * loc overloads.
     */
    public static final String STATUS_LEVEL                = "status.level";
    public static final String STATUS_PRIZE                = "status.prize";
    public static final String STATUS_BONUS                = "status.bonus";
    public static final String STATUS_EXTRA                = "status.extra";
    /**
     * General button and action captions whose keys name no particular dialog, unlike the
     * dialog-specific groups that follow.
     */
    public static final String DIALOG_YES                  = "dialog.yes";
    public static final String DIALOG_NO                   = "dialog.no";
    public static final String DIALOG_OK                   = "dialog.ok";
    public static final String DIALOG_NO_THANKS            = "dialog.no_thanks";
    public static final String DIALOG_CLOSE                = "dialog.close";
    public static final String DIALOG_CANCEL               = "dialog.cancel";
    public static final String DIALOG_NEXT                 = "dialog.next";
    public static final String DIALOG_BACK                 = "dialog.back";
    public static final String DIALOG_CONTINUE             = "dialog.continue";
    public static final String DIALOG_DELAY                = "dialog.delay";
    /**
     * Settings keys all share dialog.settings., and deeper segments nest under their parent:
     * language.select.title sits under language, and wrong_word.confirm.title and .message under
     * wrong_word.
     */
    public static final String DIALOG_SETTINGS_TITLE               = "dialog.settings.title";
    public static final String DIALOG_SETTINGS_SOUND               = "dialog.settings.sound";
    public static final String DIALOG_SETTINGS_MUSIC               = "dialog.settings.music";
    public static final String DIALOG_SETTINGS_LANGUAGE            = "dialog.settings.language";
    public static final String DIALOG_SETTINGS_LANGUAGE_SELECT_TITLE = "dialog.settings.language.select.title";
    public static final String DIALOG_SETTINGS_HELP                = "dialog.settings.help";
    public static final String DIALOG_SETTINGS_SUPPORT             = "dialog.settings.support";
    public static final String DIALOG_SETTINGS_CONTACT             = "dialog.settings.contact";
    public static final String DIALOG_SETTINGS_COUPON              = "dialog.settings.coupon";
    public static final String DIALOG_SETTINGS_FACEBOOK            = "dialog.settings.facebook";
    public static final String DIALOG_SETTINGS_APPLE               = "dialog.settings.apple";
    public static final String DIALOG_SETTINGS_NOTIFICATIONS       = "dialog.settings.notifications";
    public static final String DIALOG_SETTINGS_PRIVACY_POLICY      = "dialog.settings.privacy_policy";
    public static final String DIALOG_SETTINGS_PRIVACY_SETTINGS    = "dialog.settings.privacy_settings";
    public static final String DIALOG_SETTINGS_COUPON_INPUT        = "dialog.settings.coupon.input";
    public static final String DIALOG_SETTINGS_PROVIDER_LOGOUT     = "dialog.settings.provider.logout";
    public static final String DIALOG_SETTINGS_PROVIDER_LOGIN      = "dialog.settings.provider.login";
    public static final String DIALOG_SETTINGS_ADVERTISEMENTS      = "dialog.settings.advertisements";
    public static final String DIALOG_SETTINGS_WRONG_WORD          = "dialog.settings.wrong_word";
    public static final String DIALOG_SETTINGS_WRONG_WORD_CONFIRM_TITLE    = "dialog.settings.wrong_word.confirm.title";
    public static final String DIALOG_SETTINGS_WRONG_WORD_CONFIRM_MESSAGE  = "dialog.settings.wrong_word.confirm.message";

    /**
     * DIALOG_SHOP ("dialog.shop") and DIALOG_SHOP_TITLE ("dialog.shop.title") are separate keys,
     * each needing its own translation entry.
     */
    public static final String DIALOG_SHOP_TITLE                   = "dialog.shop.title";
    public static final String DIALOG_SHOP                         = "dialog.shop";
    public static final String DIALOG_SHOP_HOT                     = "dialog.shop.hot";
    public static final String DIALOG_SHOP_BEST                    = "dialog.shop.best";
    public static final String DIALOG_SHOP_FREE                    = "dialog.shop.free";
    public static final String DIALOG_SHOP_PREMIUM                 = "dialog.shop.premium";
    public static final String DIALOG_SHOP_REMOVEADS               = "dialog.shop.removeads";
    public static final String DIALOG_SHOP_RESTORE                 = "dialog.shop.restore";
    public static final String DIALOG_SHOP_RESTORE_BUTTON          = "dialog.shop.restore.button";
    /**
     * Earn entries nest under dialog.shop.earn., and INVITE_FRIENDS_REWARD goes one level deeper
     * under invite_friends.
     */
    public static final String DIALOG_SHOP_EARN_OFFERWALL          = "dialog.shop.earn.offerwall";
    public static final String DIALOG_SHOP_EARN_LIKE_FANPAGE       = "dialog.shop.earn.like_fanpage";
    public static final String DIALOG_SHOP_EARN_CONNECT            = "dialog.shop.earn.connect";
    public static final String DIALOG_SHOP_EARN_SHARE              = "dialog.shop.earn.share";
    public static final String DIALOG_SHOP_EARN_INVITE_FRIENDS     = "dialog.shop.earn.invite_friends";
    public static final String DIALOG_SHOP_EARN_INVITE_FRIENDS_REWARD      = "dialog.shop.earn.invite_friends.reward";
    public static final String DIALOG_SHOP_EARN_VIDEO                      = "dialog.shop.earn.video";
    /**
     * The two switch keys sit under dialog.shop.switch., one for buy and one for free.
     */
    public static final String DIALOG_SHOP_SWITCH_BUY               = "dialog.shop.switch.buy";
    public static final String DIALOG_SHOP_SWITCH_FREE              = "dialog.shop.switch.free";

    /**
     * Button, title and message for the skip dialog; GAME_SKIP further down is a different key,
     * "game.skip".
     */
    public static final String DIALOG_SKIP_BUTTON                  = "dialog.skip.button";
    public static final String DIALOG_SKIP_TITLE                  = "dialog.skip.title";
    public static final String DIALOG_SKIP_MESSAGE                  = "dialog.skip.message";

    /**
     * Rate dialog keys under dialog.rate., including separate entries for the reward, the reason
     * and the thank-you text.
     */
    public static final String DIALOG_RATE_TITLE                  = "dialog.rate.title";
    public static final String DIALOG_RATE_MESSAGE                  = "dialog.rate.message";
    public static final String DIALOG_RATE_REWARD                  = "dialog.rate.reward";
    public static final String DIALOG_RATE_BUTTON                  = "dialog.rate.button";
    public static final String DIALOG_RATE_REASON                  = "dialog.rate.reason";
    public static final String DIALOG_RATE_THANKS                  = "dialog.rate.thanks";

    /**
     * "dialog.removeads.*" is a separate prefix from DIALOG_SHOP_REMOVEADS
     * ("dialog.shop.removeads"), so each has its own entry.
     */
    public static final String DIALOG_REMOVEADS_TITLE              = "dialog.removeads.title";
    public static final String DIALOG_REMOVEADS_MESSAGE              = "dialog.removeads.message";
    /**
     * Earn dialogs use the dialog.earn. prefix, which is different from the shop's
     * dialog.shop.earn. entries; promo, video, login and invite each have a title and message.
     */
    public static final String DIALOG_EARN_PROMO_TITLE              = "dialog.earn.promo.title";
    public static final String DIALOG_EARN_PROMO_MESSAGE              = "dialog.earn.promo.message";
    public static final String DIALOG_EARN_VIDEO_TITLE              = "dialog.earn.video.title";
    public static final String DIALOG_EARN_VIDEO_MESSAGE              = "dialog.earn.video.message";
    public static final String DIALOG_EARN_VIDEO_BUTTON              = "dialog.earn.video.button";
    public static final String DIALOG_EARN_LOGIN_TITLE              = "dialog.earn.login.title";
    public static final String DIALOG_EARN_LOGIN_MESSAGE              = "dialog.earn.login.message";

    /**
     * The invite offer nests one level below invite, as dialog.earn.invite.offer.title and
     * .message.
     */
    public static final String DIALOG_EARN_LOGIN_CONNECT              = "dialog.earn.login.connect";
    public static final String DIALOG_EARN_INVITE_TITLE              = "dialog.earn.invite.title";
    public static final String DIALOG_EARN_INVITE_MESSAGE              = "dialog.earn.invite.message";
    public static final String DIALOG_EARN_INVITE_OFFER_TITLE              = "dialog.earn.invite.offer.title";
    public static final String DIALOG_EARN_INVITE_OFFER_MESSAGE              = "dialog.earn.invite.offer.message";

    /**
     * Title and message for the notification-enable dialog.
     */
    public static final String DIALOG_NOTIFICATION_ENABLE_TITLE              = "dialog.notification.enable.title";
    public static final String DIALOG_NOTIFICATION_ENABLE_MESSAGE              = "dialog.notification.enable.message";


    /**
     * The survey text is split into two keys, message1 and message2, beside the title and button
     * keys.
     */
    public static final String DIALOG_SURVEY_TITLE              = "dialog.survey.title";
    public static final String DIALOG_SURVEY_MESSAGE1              = "dialog.survey.message1";
    public static final String DIALOG_SURVEY_MESSAGE2              = "dialog.survey.message2";
    public static final String DIALOG_SURVEY_BUTTON              = "dialog.survey.button";
    /**
     * Keys under the game. prefix for in-game captions.
     */
    public static final String GAME_ASK_FRIENDS            = "game.ask_friends";
    public static final String GAME_HINT                   = "game.hint";
    public static final String GAME_SHUFFLE                = "game.shuffle";
    public static final String GAME_SKIP                = "game.skip";
    /**
     * Tutorial text comes as title and message pairs for pages 1 to 6, plus extra_words. The intro
     * has only a title key.
     */
    public static final String GAME_TUTORIAL_PAGE1_TITLE   = "game.tutorial.page1.title";
    public static final String GAME_TUTORIAL_PAGE1_MESSAGE = "game.tutorial.page1.message";
    public static final String GAME_TUTORIAL_PAGE2_TITLE   = "game.tutorial.page2.title";
    public static final String GAME_TUTORIAL_PAGE2_MESSAGE = "game.tutorial.page2.message";
    public static final String GAME_TUTORIAL_PAGE3_TITLE   = "game.tutorial.page3.title";
    public static final String GAME_TUTORIAL_PAGE3_MESSAGE = "game.tutorial.page3.message";
    public static final String GAME_TUTORIAL_PAGE4_TITLE   = "game.tutorial.page4.title";
    public static final String GAME_TUTORIAL_PAGE4_MESSAGE = "game.tutorial.page4.message";
    public static final String GAME_TUTORIAL_PAGE5_TITLE   = "game.tutorial.page5.title";
    public static final String GAME_TUTORIAL_PAGE5_MESSAGE = "game.tutorial.page5.message";
    public static final String GAME_TUTORIAL_PAGE6_TITLE   = "game.tutorial.page6.title";
    public static final String GAME_TUTORIAL_PAGE6_MESSAGE = "game.tutorial.page6.message";
    public static final String GAME_TUTORIAL_EXTRA_WORDS_TITLE   = "game.tutorial.extra_words.title";
    public static final String GAME_TUTORIAL_EXTRA_WORDS_MESSAGE = "game.tutorial.extra_words.message";
    public static final String GAME_TUTORIAL_INTRO_TITLE   = "game.tutorial.intro.title";
    /**
     * Completion captions at three levels: level, chapter, and the whole game, which also has its
     * own message key.
     */
    public static final String GAME_LEVEL_CONTINUE         = "game.level.continue";
    public static final String GAME_LEVEL_COMPLETE         = "game.level.complete";
    public static final String GAME_CHAPTER_COMPLETE         = "game.chapter.complete";
    public static final String GAME_COMPLETE_TITLE   = "game.complete.title";
    public static final String GAME_COMPLETE_MESSAGE = "game.complete.message";

    /**
     * Extra-word keys under game.extra_words.; GAME_EXTRA_WORDS_WORD ends in .word and is a
     * different key from the top-level WORD ("word").
     */
    public static final String GAME_EXTRA_WORDS_TITLE   = "game.extra_words.title";
    public static final String GAME_EXTRA_WORDS_DESCRIPTION   = "game.extra_words.description";
    public static final String GAME_EXTRA_WORDS_COLLECT   = "game.extra_words.collect";
    public static final String GAME_EXTRA_WORDS_WORD   = "game.extra_words.word";
    /**
     * The celebration keys run from celebration1 to celebration14 with no gaps. Appending a number
     * from 1 to 14 to "game.win.celebration" matches one of these constants, but 0 or 15 matches
     * none.
     */
    public static final String GAME_WIN_CHAPTER_SHARE    = "game.win.chapter.share";
    public static final String GAME_WIN_CELEBRATION1    = "game.win.celebration1";
    public static final String GAME_WIN_CELEBRATION2   = "game.win.celebration2";
    public static final String GAME_WIN_CELEBRATION3   = "game.win.celebration3";
    public static final String GAME_WIN_CELEBRATION4   = "game.win.celebration4";
    public static final String GAME_WIN_CELEBRATION5   = "game.win.celebration5";
    public static final String GAME_WIN_CELEBRATION6   = "game.win.celebration6";
    public static final String GAME_WIN_CELEBRATION7   = "game.win.celebration7";
    public static final String GAME_WIN_CELEBRATION8   = "game.win.celebration8";
    public static final String GAME_WIN_CELEBRATION9   = "game.win.celebration9";
    public static final String GAME_WIN_CELEBRATION10   = "game.win.celebration10";
    public static final String GAME_WIN_CELEBRATION11   = "game.win.celebration11";
    public static final String GAME_WIN_CELEBRATION12   = "game.win.celebration12";
    public static final String GAME_WIN_CELEBRATION13   = "game.win.celebration13";

    public static final String GAME_WIN_CELEBRATION14   = "game.win.celebration14";

    /**
     * Bonus, offer, invite and share keys, each under its own top-level prefix and without the
     * dialog. or game. prefixes.
     */
    public static final String BONUS_TITLE                 = "bonus.title";
    public static final String BONUS_COLLECT               = "bonus.collect";
    public static final String BONUS_SPIN                  = "bonus.spin";
    public static final String OFFER_TITLE                  = "offer.title";
    public static final String OFFER_MESSAGE                  = "offer.message";
    public static final String INVITE_TITLE                  = "invite.title";
    public static final String INVITE_MESSAGE                  = "invite.message";
    public static final String SHARE_MESSAGE               = "share.message";
    public static final String SHARE_GAME_NAME               = "share.game.name";
    public static final String SHARE_HELP                    = "share.help";
    /**
     * Numbered notification keys: game1 to game4, video1 and video2, and bonus1 to bonus3.
     */
    public static final String NOTIFICATION_GAME1          = "notification.game1";
    public static final String NOTIFICATION_GAME2          = "notification.game2";
    public static final String NOTIFICATION_GAME3          = "notification.game3";
    public static final String NOTIFICATION_GAME4          = "notification.game4";
    public static final String NOTIFICATION_VIDEO1         = "notification.video1";
    public static final String NOTIFICATION_VIDEO2         = "notification.video2";
    public static final String NOTIFICATION_BONUS1         = "notification.bonus1";
    public static final String NOTIFICATION_BONUS2         = "notification.bonus2";
    public static final String NOTIFICATION_BONUS3         = "notification.bonus3";
    /**
     * "notification.error" is also the parent prefix of the more specific error keys below, but as
     * a key it is a separate entry of its own.
     */
    public static final String NOTIFICATION_ERROR          = "notification.error";
    /**
     * Coupon results: three success keys by reward kind (level, credits, premium) and one invalid
     * key.
     */
    public static final String NOTIFICATION_COUPON_SUCCESS_LEVEL         = "notification.coupon.success.level";
    public static final String NOTIFICATION_COUPON_SUCCESS_CREDITS         = "notification.coupon.success.credits";
    public static final String NOTIFICATION_COUPON_SUCCESS_PREMIUM         = "notification.coupon.success.premium";
    public static final String NOTIFICATION_COUPON_INVALID  = "notification.coupon.invalid";
    public static final String NOTIFICATION_INVITE_SUCCESS          = "notification.invite.success";
    /**
     * Shop notifications under notification.shop.: incentive limits and earnings, restore results,
     * and purchase results by product.
     */
    public static final String NOTIFICATION_SHOP_INCENTIVE_VIDEO_MAX = "notification.shop.incentive.video.max";
    public static final String NOTIFICATION_SHOP_INCENTIVE_EARN_MULTIPLE = "notification.shop.incentive.earn.multiple";
    public static final String NOTIFICATION_SHOP_INCENTIVE_EARN_SINGLE = "notification.shop.incentive.earn.single";
    public static final String NOTIFICATION_SHOP_RESTORE_SUCCESS   = "notification.shop.restore.success";
    public static final String NOTIFICATION_SHOP_RESTORE_ERROR   = "notification.shop.restore.error";
    public static final String NOTIFICATION_SHOP_PURCHASE_ERROR   = "notification.shop.purchase.error";
    public static final String NOTIFICATION_SHOP_PURCHASE_CREDITS_SUCCESS   = "notification.shop.purchase.credits.success";
    public static final String NOTIFICATION_SHOP_PURCHASE_PREMIUM_SUCCESS   = "notification.shop.purchase.premium.success";
    public static final String NOTIFICATION_SHOP_PURCHASE_REMOVEADS_SUCCESS   = "notification.shop.purchase.removeads.success";
    /**
     * In-game notifications under notification.game.; the extra_word bubble key nests one level
     * below extra_word.
     */
    public static final String NOTIFICATION_GAME_INSTRUCTION          = "notification.game.instruction";
    public static final String NOTIFICATION_GAME_WORD                 = "notification.game.word";
    public static final String NOTIFICATION_GAME_ALL_WORDS            = "notification.game.all_words";
    public static final String NOTIFICATION_GAME_EXTRA_WORD          = "notification.game.extra_word";
    public static final String NOTIFICATION_GAME_EXTRA_WORD_BUBBLE          = "notification.game.extra_word.bubble";

    /**
     * Login provider errors under notification.error.facebook., kept apart from the general
     * "notification.error" text.
     */
    public static final String NOTIFICATION_ERROR_FACEBOOK_LOGIN = "notification.error.facebook.login";
    public static final String NOTIFICATION_ERROR_FACEBOOK_PERMISSIONS = "notification.error.facebook.permissions";

    /**
     * Share error key, a sibling of the provider errors under notification.error.
     */
    public static final String NOTIFICATION_ERROR_SHARE = "notification.error.share";


    /**
     * Returns the translation of key for the language currently set in Localization. With one
     * argument Java picks this fixed-arity overload over the varargs one, so loc(L.WORD) never
     * builds an empty argument array.
     */
    public static String loc(String key) {
        return Localization.getInstance().get(key);
    }

    /**
     * Same lookup as loc(String), but through Localization.getUpperCase, for text needed in upper
     * case.
     */
    public static String locU(String key) {
        return Localization.getInstance().getUpperCase(key);
    }

    /**
     * Final, so it is set once in the constructor and then only read through value().
     */
    private final String value;

    /**
     * Package-private, so instances can only be created inside this package; it just stores the
     * given string.
     */
    L(String value) {
        this.value = value;
    }


    /**
     * Returns the string given to the constructor.
     */
    public String value() {
        return value;
    }
    /**
     * Passes the key and args to Localization.get, for translations that take parameters. A call
     * with no extra arguments goes to the one-argument loc instead.
     */
    public static String loc(String key, Object... args) {
        return Localization.getInstance().get(key, args);
    }

    /**
     * Upper-case counterpart of the varargs loc; it forwards key and args to
     * Localization.getUpperCase.
     */
    public static String locU(String key, Object... args) {
        return Localization.getInstance().getUpperCase(key, args);
    }
}
