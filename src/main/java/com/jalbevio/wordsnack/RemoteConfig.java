/*
 * Holds tunable game values (ad pacing, hint prices, rewards, share timing and per-language
 * switches), gives them built-in defaults in its fields and answers queries about them. It is a
 * singleton obtained through the ServerConfig base class. Per-language hint prices and share
 * rewards are looked up by the current Localization language code. The lookup falls back first to
 * the "en" entry of the instance map and then to the static defaults, so a missing or null entry
 * still yields a number.
 */
package com.jalbevio.wordsnack;

import com.jalbevio.commons.ServerConfig;
import com.jalbevio.commons.localization.Language;
import com.jalbevio.commons.localization.Localization;
import com.jalbevio.wordsnack.billing.Earnable;
import com.jalbevio.wordsnack.status.Settings;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ArrayUtils;

public final class RemoteConfig extends ServerConfig {

   /**
    * Static defaults keyed by language code; they are also the last fallback in getHintCost and
    * getReward, so each must keep an "en" entry.
    */
   private static final Map<String, Double> DEFAULT_HINT_PRICES = new HashMap<String, Double>();
   private static final Map<String, Double> DEFAULT_SHARE_REWARDS = new HashMap<String, Double>();

   static {
      DEFAULT_HINT_PRICES.put("en", 120d);
      // Shared price for the listed languages that have no price of their own; "en", "lt", "pl",
      // "ru" and "sl" get their own values.
      Double defaultPrice = 70d;
      DEFAULT_HINT_PRICES.put("be", defaultPrice);
      DEFAULT_HINT_PRICES.put("bg", defaultPrice);
      DEFAULT_HINT_PRICES.put("bs", defaultPrice);
      DEFAULT_HINT_PRICES.put("cs", defaultPrice);
      DEFAULT_HINT_PRICES.put("el", defaultPrice);
      DEFAULT_HINT_PRICES.put("et", defaultPrice);
      DEFAULT_HINT_PRICES.put("hr", defaultPrice);
      DEFAULT_HINT_PRICES.put("hu", defaultPrice);
      DEFAULT_HINT_PRICES.put("id", defaultPrice);
      DEFAULT_HINT_PRICES.put("lt", 50d);
      DEFAULT_HINT_PRICES.put("lv", defaultPrice);
      DEFAULT_HINT_PRICES.put("pl", 100d);
      DEFAULT_HINT_PRICES.put("ro", defaultPrice);
      DEFAULT_HINT_PRICES.put("ru", 80d);
      DEFAULT_HINT_PRICES.put("sk", defaultPrice);
      DEFAULT_HINT_PRICES.put("sl", 80d);
      DEFAULT_HINT_PRICES.put("sr", defaultPrice);
      DEFAULT_HINT_PRICES.put("tr", defaultPrice);
      DEFAULT_HINT_PRICES.put("uk", defaultPrice);
      DEFAULT_SHARE_REWARDS.put("en", 50d);
      DEFAULT_SHARE_REWARDS.put("nl", 70d);
   }

   private int[] interstitialAdFrequencies = {7, 3, 15, 2, 20, 1};
   private int firstBannerLevel = 1;
   private int maxVideoWatchesPerDay = 3;
   private float resumeAdPauseTime = 600;  // 10 minutes

   /**
    * Instance copies of the default maps, so changes to them leave the static fallbacks intact.
    */
   private Map<String, Double> hintPrice = new HashMap<String, Double>(DEFAULT_HINT_PRICES);
   private int starLetterReward = 5;
   private int rateReward = 160;
   private int inviteReward = 10;
   private Map<String, Double> shareRewards = new HashMap<String, Double>(DEFAULT_SHARE_REWARDS);
   private int likeFanpageReward = 100;
   private int videoReward = 5;
   /**
    * 12 hours expressed in milliseconds, i.e. 43,200,000.
    */
   private long shareWaitTime = TimeUnit.HOURS.toMillis(12);

   private String[] noRateReward = {"csk", "da", "hu", "nl", "ro"};
   private String appShareToken;
   private String[] crossPromoLanguages = {"bg", "bs", "cs", "el", "et", "hr", "hu", "in", "is", "lt", "lv", "ro", "sl", "sk", "sr", "tr", "uk"};
   private Boolean showShareDialog = true;
   private Boolean verifyTransactions = true;

   @SuppressWarnings("unused")   // used by reflection
   private RemoteConfig() {
      // Runs the legacy check while the config is built; getHintCost later reads
      // isUsingLegacyHintCost from the same Settings singleton.
      Settings.getInstance().checkLegacy();
   }

   public static RemoteConfig getInstance() {
      // The cast assumes the base class's singleton is a RemoteConfig; any other instance would
      // throw ClassCastException.
      return (RemoteConfig)ServerConfig.getInstance();
   }

   public String getAppShareToken() {
      return appShareToken;
   }

   public int getFirstBannerLevel() {
      return firstBannerLevel;
   }

   public int getHintCost() {
      // Legacy players keep a fixed price of 70, whatever the language or map contents.
      if (Settings.getInstance().isUsingLegacyHintCost())
         return 70;
      Language language = Localization.getInstance().getLanguage();
      // The containsKey and null checks together mean that a code mapped to null falls through to
      // the "en" price, as an unknown code does. With the built-in map "lt" gives 50 and "fr"
      // gives 120; intValue truncates fractional prices.
      if (hintPrice.containsKey(language.getCode())) {
         Double price = hintPrice.get(language.getCode());
         if (price != null)
            return price.intValue();
      }
      Double price = hintPrice.get("en");
      if (price != null)
         return price.intValue();
      // Reached only if the instance map's "en" entry is missing or null.
      return DEFAULT_HINT_PRICES.get("en").intValue();
   }

   public int[] getInterstitialAdFrequencies() {
      return interstitialAdFrequencies;
   }

   public int getMaxVideoWatchesPerDay() {
      return maxVideoWatchesPerDay;
   }

   public double getResumeAdPauseTime() {
      return resumeAdPauseTime;
   }

   public int getReward(Earnable earnable) {
      // A null earnable earns nothing instead of failing in the switch on an enum.
      if (earnable == null)
         return 0;

      switch (earnable) {
         case StarLetter:
            return starLetterReward;

         case Share:
            // Uses the same fallback chain as getHintCost: with the built-in map, "nl" gives 70
            // and any other language gives 50.
            Language language = Localization.getInstance().getLanguage();
            if (shareRewards.containsKey(language.getCode())) {
               Double reward = shareRewards.get(language.getCode());
               if (reward != null)
                  return reward.intValue();
            }
            Double reward = shareRewards.get("en");
            if (reward != null)
               return reward.intValue();
            return DEFAULT_SHARE_REWARDS.get("en").intValue();

         case Rate:
            return rateReward;

         case Invite:
            return inviteReward;

         case Fanpage:
            return likeFanpageReward;

         case Video:
            return videoReward;

         default:
            return 0;
      }
   }

   public long getShareWaitTime() {
      return shareWaitTime;
   }
   public boolean shouldRewardRateInLanguage(String language) {
      // Takes the language code from the caller and rewards rating unless that code is in
      // noRateReward; unlike shouldShowCrossPromo, it does not read the current language.
      return !ArrayUtils.contains(noRateReward, language);
   }

   public boolean shouldShowCrossPromo() {
      return ArrayUtils.contains(crossPromoLanguages, Localization.getInstance().getLanguage().getCode());
   }

   public boolean shouldShowShareDialog() {
      // A null flag counts as true, so only an explicit false disables it;
      // shouldVerifyTransactions applies the same rule.
      return (showShareDialog == null) || showShareDialog;
   }

   public boolean shouldVerifyTransactions() {
      return (verifyTransactions == null) || verifyTransactions;
   }
}
