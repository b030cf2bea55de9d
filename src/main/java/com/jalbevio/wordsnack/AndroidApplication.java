/*
 * Extends the shared application class and installs MultiDex once the base context is attached,
 * after the superclass has done its own attachment.
 */
package com.jalbevio.wordsnack;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.jalbevio.commons.AndroidCommonsApplication;

public class AndroidApplication extends AndroidCommonsApplication {

   @Override
   protected void attachBaseContext(Context base) {
      super.attachBaseContext(base);
      MultiDex.install(this);
   }
}
