/*
 * Android entry activity that installs the splash screen before the shared launcher's onCreate
 * runs, and adds this game's managers and status singletons to the ones the base class resets.
 */
package com.jalbevio.wordsnack;

import android.os.Bundle;

import androidx.core.splashscreen.SplashScreen;

import com.jalbevio.commons.AndroidCommonsLauncher;
import com.jalbevio.wordsnack.ads.AdManager;
import com.jalbevio.wordsnack.billing.ShopManager;
import com.jalbevio.wordsnack.billing.TransactionList;
import com.jalbevio.wordsnack.level.LevelManager;
import com.jalbevio.wordsnack.social.SocialManager;
import com.jalbevio.wordsnack.status.PlayerStatus;
import com.jalbevio.wordsnack.status.Settings;

public class AndroidLauncher extends AndroidCommonsLauncher {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // Installed before super.onCreate, which is the order the AndroidX splash screen library
      // requires.
      SplashScreen.installSplashScreen(this);
      super.onCreate(savedInstanceState);
   }

   @Override
   protected void resetSingletons() {
      // The base class's singletons are reset first, then each game-specific one.
      super.resetSingletons();
      resetSingleton(AdManager.class);
      resetSingleton(ShopManager.class);
      resetSingleton(TransactionList.class);
      resetSingleton(LevelManager.class);
      resetSingleton(SocialManager.class);
      resetSingleton(PlayerStatus.class);
      resetSingleton(Settings.class);
   }
}
