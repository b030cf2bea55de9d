/*
 * Supplies the shared alarm base class with the activity to launch and the app icon resource to
 * show.
 */
package com.jalbevio.wordsnack;

import com.jalbevio.commons.notifications.CommonsAlarm;
import com.jalbevio.wordsnack.nl.R;

public class AlarmReceiver extends CommonsAlarm {

   @Override
   public Class<?> getLauncherClass() {
      return AndroidLauncher.class;
   }

   @Override
   public int getIcon() {
      return R.drawable.app_icon;
   }
}
